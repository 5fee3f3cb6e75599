/*
 * Serializable holder for one profile card, carrying identity, profile text, location,
 * last-message details, presence and unread state for a user. Every field is read and written
 * through plain getters and setters, several with short names that each map to one field. The two
 * constructors leave different defaults, so code that reads a field must know which constructor
 * built the object.
 */
package com.dranolio.seniorSingle.Utils;

import java.io.Serializable;

public class Cartas implements Serializable {
    /**
     * Age, distance and the last-message time in milliseconds are kept as strings, not numbers.
     * Neither constructor sets lastTimeVue, so it stays null until its setter runs.
     */
    private String idBd, userId, name, sex, profileImageUrl, bio, interest, lastMessage,
            lastMessageTime, lastMessageDate, lastMessageTimeMillis, paysCode, ville, age,
            distance, lastTimeVue;

    private boolean visible, online, seen;
    private int unreadCount;
    private String blocked, image;
    private String matchId;

    /**
     * Every string starts empty except age, which starts at "18", and lastTimeVue, which is left
     * null. visible starts true, online and seen start false, and the unread count starts at 0.
     */
    public Cartas () {
        idBd = "";
        userId = "";
        name = "";
        sex = "";
        profileImageUrl = "";
        bio = "";
        interest = "";
        lastMessage = "";
        lastMessageTime = "";
        lastMessageDate = "";
        lastMessageTimeMillis = "";
        paysCode = "";
        ville = "";
        age = "18";
        distance = "";
        visible = true;
        online = false;
        seen = false;
        unreadCount = 0;
        blocked = "";
        image = "";
        matchId = "";
    }
    /**
     * Sets only the eleven listed fields. sex, paysCode, ville, the four last-message fields and
     * lastTimeVue stay null; visible, online and seen stay false; the unread count stays 0.
     */
    public Cartas(String idBd, String userId, String name, String age, String profileImageUrl, String bio, String interest,
                  String distance, String blocked, String image, String matchId) {
        this.idBd = idBd;
        this.userId = userId;
        this.name = name;
        this.age = age;
        this.profileImageUrl = profileImageUrl;
        this.bio = bio;
        this.interest = interest;
        this.distance = distance;
        this.blocked = blocked;
        this.image = image;
        this.matchId=matchId;
    }
    public String getIdBd() {
        return idBd;
    }
    public void setIdBd(String idBd) {
        this.idBd = idBd;
    }
    public String getDistance() {
        return distance;
    }
    public String getBio() {
        return bio;
    }
    public String getInterest() {
        return interest;
    }
    public String getAge() {
        return age;
    }
    public void setAge(String age) {
        this.age = age;
    }
    /**
     * getpIU and setpIU read and write profileImageUrl.
     */
    public String getpIU() {
        return profileImageUrl;
    }
    public void setpIU(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }
    /**
     * getuI and setuI read and write userId.
     */
    public String getuI() {
        return userId;
    }
    public void setuI(String userId) {
        this.userId = userId;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setBio(String bio) {
        this.bio = bio;
    }
    public void setInterest(String interest) {
        this.interest = interest;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }
    /**
     * getlM, getlMT and getlMD, with their setters, read and write lastMessage, lastMessageTime
     * and lastMessageDate.
     */
    public String getlM() { return lastMessage; }
    public void setlM(String lastMessage) { this.lastMessage = lastMessage; }
    public String getlMT() { return lastMessageTime; }
    public void setlMT(String lastMessageTime) { this.lastMessageTime = lastMessageTime; }
    public String getlMD() { return lastMessageDate; }
    public void setlMD(String lastMessageDate) { this.lastMessageDate = lastMessageDate; }

    /**
     * ismL and setmL read and write the visible flag, which the no-argument constructor sets true
     * and the other constructor leaves false.
     */
    public boolean ismL() {
        return visible;
    }

    public void setmL(boolean visible) {
        this.visible = visible;
    }

    /**
     * getcMNL and setcMNL read and write the unread-message count.
     */
    public int getcMNL() {
        return unreadCount;
    }

    public void setcMNL(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getPaysCode() {
        return paysCode;
    }

    public void setPaysCode(String paysCode) {
        this.paysCode = paysCode;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLastTimeVue() {
        return lastTimeVue;
    }

    public void setLastTimeVue(String lastTimeVue) {
        this.lastTimeVue = lastTimeVue;
    }

    /**
     * isSe and setSe read and write the seen flag.
     */
    public boolean isSe() {
        return seen;
    }

    public void setSe(boolean seen) {
        this.seen = seen;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * getBlq and setBlq read and write the blocked string.
     */
    public String getBlq() {
        return blocked;
    }

    public void setBlq(String blocked) {
        this.blocked = blocked;
    }

    /**
     * getIm and setIm read and write the image string.
     */
    public String getIm() {
        return image;
    }

    public void setIm(String image) {
        this.image = image;
    }

    /**
     * Returns the last-message time in milliseconds as a string; CustomComparator orders cards by
     * comparing these strings as text.
     */
    public String getlMTM() {
        return lastMessageTimeMillis;
    }

    public void setlMTM(String lastMessageTimeMillis) {
        this.lastMessageTimeMillis = lastMessageTimeMillis;
    }

    /**
     * getmID and setmID read and write matchId.
     */
    public String getmID() {
        return matchId;
    }

    public void setmID(String matchId) {
        this.matchId = matchId;
    }
}
