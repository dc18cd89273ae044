package com.drateno.advert.open;

import com.drateno.sdk.kit.PrivacySettings;

public class Yodo1Advert {
    /**
     * Made once with the class and never replaced, so every caller of getPrivacy shares it.
     */
    private static final PrivacySettings PRIVACY = new PrivacySettings();

    /** Whether ads that need it load on a mobile network as well as on Wi-Fi. */
    public static boolean loadAdForTypeMobile = true;

    /**
     * The one PrivacySettings of the process, which the host app sets.
     */
    public static PrivacySettings getPrivacy() {
        return PRIVACY;
    }
}
