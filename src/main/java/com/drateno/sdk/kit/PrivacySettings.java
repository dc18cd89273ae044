package com.drateno.sdk.kit;

/**
 * The user's privacy answers, as the host app sets them. Each is false until it is set.
 */
public class PrivacySettings {
    /**
     * Java's false default means consent is absent until the host sets it. Without it, the tests
     * show cached load errors are not posted.
     */
    private boolean userConsent;
    /**
     * False until the host sets it.
     */
    private boolean ageRestrictedUser;
    /**
     * False until the host sets it.
     */
    private boolean dataCollectionRestricted;

    public boolean hasUserConsent() {
        return userConsent;
    }

    public void setUserConsent(boolean userConsent) {
        this.userConsent = userConsent;
    }

    public boolean isAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setAgeRestrictedUser(boolean ageRestrictedUser) {
        this.ageRestrictedUser = ageRestrictedUser;
    }

    public boolean isDataCollectionRestricted() {
        return dataCollectionRestricted;
    }

    public void setDataCollectionRestricted(boolean dataCollectionRestricted) {
        this.dataCollectionRestricted = dataCollectionRestricted;
    }
}
