package com.dranolio.seniorSingle.Utils;

/**
 * One chat message as the Realtime Database stores it under Messages/<owner>/<peer>/<mID>. The
 * accessors map to the keys me, im, ty, fr, to, mID, tm, da and ti; every value is a string, tm
 * included, because the chat writes String.valueOf(millis) there.
 */
public class Mensajes {
    private String me, im, ty, fr, to, mID, tm, da, ti;

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getmID() {
        return mID;
    }

    public void setmID(String mID) {
        this.mID = mID;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    /**
     * Two messages are the same message when their mID is, so a node read again is found by
     * contains and remove even though the database builds a new object for every event.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Mensajes)) return false;
        Mensajes other = (Mensajes) o;
        return mID == null ? other.mID == null : mID.equals(other.mID);
    }

    @Override
    public int hashCode() {
        return mID == null ? 0 : mID.hashCode();
    }
}
