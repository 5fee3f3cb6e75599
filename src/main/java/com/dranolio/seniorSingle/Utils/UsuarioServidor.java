/*
 * Holds the user's own profile as one flat bean of strings that Gson turns into and out of JSON
 * for the shared preferences; screens read it back with fromJson and write it with toJson. Gson
 * builds it through the no-argument constructor and then overwrites only the keys present, so the
 * defaults fill any field the stored JSON lacks. The accessors do no checks or conversion: every
 * format rule, such as the date layout or the exact flag values, is kept by the code that reads or
 * writes them.
 */
package com.dranolio.seniorSingle.Utils;

/**
 * The signed-in user's own profile, kept as Gson JSON in the "MySharedPref" preferences under
 * "usuarioServidor_seniorSingle". Every value is a string; the field names are the JSON keys, and
 * the password is never stored.
 */
public class UsuarioServidor {
    /**
     * Gson names keys after these fields, so renaming one changes its key, and a profile saved
     * earlier then reads that field back as its constructor default; spellings such as longtitude
     * and imgesSospechosas must stay as they are for that reason.
     */
    private String idBd, user_id, email, username, description, sex, preferSex, age,
            dateOfBirth, profileImageUrl, profileImageUrl2, profileImageUrl3, profileImageUrl4,
            profileImageUrl5, profileImageUrl6, imgesSospechosas, latitude, longtitude, rue,
            numAdress, ville, municipio, comunidad, cp, paysCode, paysName, etat, taille, poids,
            occupation, niveau, enfants, fumer, alcool, user_token, idAndroid,
            appInstaladaDesdePlayOAmazon, emulator, userBloque;
    /** Kept in memory only: Gson neither writes it to the preferences nor reads it back. */
    private transient String password;

    /**
     * Gson also calls this constructor, so these values stay for keys missing from the stored JSON.
     * Every text value starts empty, because the screens compare them with "" or call methods on
     * them and send them as form values. The date of birth starts as a real yyyy-MM-dd date and
     * height (cm) and weight (kg) as whole numbers, because the pickers parse them.
     */
    public UsuarioServidor() {
        idBd = "";
        user_id = "";
        email = "";
        // Since password is transient, this empty string is also what an object read back from the
        // preferences holds.
        password = "";
        username = "";
        description = "";
        sex = "";
        preferSex = "";
        age = "";
        // PerfilActivity splits this on "-" into 1960, 01 and 01 to work out the age, so a fresh
        // profile shows an age rather than none.
        dateOfBirth = "1960-01-01";
        profileImageUrl = "";
        profileImageUrl2 = "";
        profileImageUrl3 = "";
        profileImageUrl4 = "";
        profileImageUrl5 = "";
        profileImageUrl6 = "";
        imgesSospechosas = "";
        latitude = "";
        longtitude = "";
        rue = "";
        numAdress = "";
        ville = "";
        municipio = "";
        comunidad = "";
        cp = "";
        paysCode = "";
        paysName = "";
        etat = "";
        taille = "170";
        poids = "70";
        occupation = "";
        niveau = "";
        enfants = "";
        fumer = "";
        alcool = "";
        user_token = "";
        idAndroid = "";
        appInstaladaDesdePlayOAmazon = "";
        emulator = "";
        userBloque = "";
    }

    public String getIdBd() {
        return idBd;
    }

    public void setIdBd(String idBd) {
        this.idBd = idBd;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * After a read from the preferences this returns "" from the constructor, never the value
     * given to setPassword before saving.
     */
    public String getPassword() {
        return password;
    }

    /**
     * The value lives only in this object and is dropped by toJson, so it has to be taken from
     * here before the profile is saved and read again.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only "F" picks the woman placeholder in Utils.cargarFoto; any other value, the empty default
     * included, gets the man placeholder.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPreferSex() {
        return preferSex;
    }

    public void setPreferSex(String preferSex) {
        this.preferSex = preferSex;
    }

    /**
     * age has a setter but no getter here; its value still reaches the stored JSON, because Gson
     * reads the field directly.
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Expected as yyyy-MM-dd; PerfilActivity parses the middle part as the month and leaves the
     * age out if the split gives other than three parts.
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * An empty value makes Utils.cargarFoto load the placeholder instead of a remote photo.
     */
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getProfileImageUrl2() {
        return profileImageUrl2;
    }

    public void setProfileImageUrl2(String profileImageUrl2) {
        this.profileImageUrl2 = profileImageUrl2;
    }

    public String getProfileImageUrl3() {
        return profileImageUrl3;
    }

    public void setProfileImageUrl3(String profileImageUrl3) {
        this.profileImageUrl3 = profileImageUrl3;
    }

    public String getProfileImageUrl4() {
        return profileImageUrl4;
    }

    public void setProfileImageUrl4(String profileImageUrl4) {
        this.profileImageUrl4 = profileImageUrl4;
    }

    public String getProfileImageUrl5() {
        return profileImageUrl5;
    }

    public void setProfileImageUrl5(String profileImageUrl5) {
        this.profileImageUrl5 = profileImageUrl5;
    }

    public String getProfileImageUrl6() {
        return profileImageUrl6;
    }

    public void setProfileImageUrl6(String profileImageUrl6) {
        this.profileImageUrl6 = profileImageUrl6;
    }

    public String getImgesSospechosas() {
        return imgesSospechosas;
    }

    public void setImgesSospechosas(String imgesSospechosas) {
        this.imgesSospechosas = imgesSospechosas;
    }

    /**
     * Kept as text like every other field, so any code doing distance math has to parse it.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getRue() {
        return rue;
    }

    public void setRue(String rue) {
        this.rue = rue;
    }

    public String getNumAdress() {
        return numAdress;
    }

    public void setNumAdress(String numAdress) {
        this.numAdress = numAdress;
    }

    /**
     * PerfilActivity appends ", " and this city only when it is not empty.
     */
    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getComunidad() {
        return comunidad;
    }

    public void setComunidad(String comunidad) {
        this.comunidad = comunidad;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getPaysCode() {
        return paysCode;
    }

    public void setPaysCode(String paysCode) {
        this.paysCode = paysCode;
    }

    public String getPaysName() {
        return paysName;
    }

    public void setPaysName(String paysName) {
        this.paysName = paysName;
    }

    public String getEtat() {
        return etat;
    }

    public void setEtat(String etat) {
        this.etat = etat;
    }

    public String getTaille() {
        return taille;
    }

    public void setTaille(String taille) {
        this.taille = taille;
    }

    public String getPoids() {
        return poids;
    }

    public void setPoids(String poids) {
        this.poids = poids;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getNiveau() {
        return niveau;
    }

    public void setNiveau(String niveau) {
        this.niveau = niveau;
    }

    public String getEnfants() {
        return enfants;
    }

    public void setEnfants(String enfants) {
        this.enfants = enfants;
    }

    public String getFumer() {
        return fumer;
    }

    public void setFumer(String fumer) {
        this.fumer = fumer;
    }

    public String getAlcool() {
        return alcool;
    }

    public void setAlcool(String alcool) {
        this.alcool = alcool;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }

    public String getIdAndroid() {
        return idAndroid;
    }

    public void setIdAndroid(String idAndroid) {
        this.idAndroid = idAndroid;
    }

    /**
     * AdsBanner places a banner only when this is exactly "si", getEmulator() is "no" and
     * getUserBloque() is not "bl"; the empty default does not count as "si".
     */
    public String getAppInstaladaDesdePlayOAmazon() {
        return appInstaladaDesdePlayOAmazon;
    }

    public void setAppInstaladaDesdePlayOAmazon(String appInstaladaDesdePlayOAmazon) {
        this.appInstaladaDesdePlayOAmazon = appInstaladaDesdePlayOAmazon;
    }

    /**
     * Must equal "no" for AdsBanner to load an ad; the empty default keeps the ad from loading.
     */
    public String getEmulator() {
        return emulator;
    }

    public void setEmulator(String emulator) {
        this.emulator = emulator;
    }

    /**
     * Only the value "bl" blocks the banner in AdsBanner; the empty default does not.
     */
    public String getUserBloque() {
        return userBloque;
    }

    public void setUserBloque(String userBloque) {
        this.userBloque = userBloque;
    }
}
