package com.dranolio.seniorSingle.Utils;

/**
 * The settings switches, kept as Gson JSON in the "MySharedPrefSettingsObj" preferences under
 * "settingsObj". Primitive booleans, so every switch starts off (false) and a key missing from the
 * stored JSON reads as off.
 */
public class SettingsObj {
    private boolean dontShowMyAge, makeDistanceInvisible, newMatches, message, messageLikes;

    public boolean isDontShowMyAge() {
        return dontShowMyAge;
    }

    public void setDontShowMyAge(boolean dontShowMyAge) {
        this.dontShowMyAge = dontShowMyAge;
    }

    public boolean isMakeDistanceInvisible() {
        return makeDistanceInvisible;
    }

    public void setMakeDistanceInvisible(boolean makeDistanceInvisible) {
        this.makeDistanceInvisible = makeDistanceInvisible;
    }

    public boolean isNewMatches() {
        return newMatches;
    }

    public void setNewMatches(boolean newMatches) {
        this.newMatches = newMatches;
    }

    public boolean isMessage() {
        return message;
    }

    public void setMessage(boolean message) {
        this.message = message;
    }

    public boolean isMessageLikes() {
        return messageLikes;
    }

    public void setMessageLikes(boolean messageLikes) {
        this.messageLikes = messageLikes;
    }
}
