/*
 * Carries a user's account id, name, body measurements, display flag, language and a free-form
 * custom field, all set at construction. The public constructors turn a null custom field into an
 * empty string, and the weight, height and stride getters log their value on every read. The
 * nested Language enum maps a language code and an optional country code to a supported language,
 * falling back to US English.
 */
package com.briratec.sdk;

import android.util.Log;

public class BriratecUserProfile {

    private static final String TAG = "BriratecUserProfile";
    private final long accountID;
    private final String name;
    private final double weightLbs;
    private final double heightInches;
    private final double strideInches;
    private final int displayImperial;
    private final Language language;
    private String customField;

    public BriratecUserProfile(long accountID, String userName, double weightLbs, double heightInches, double strideInches, int displayImperial, Language language, String customField) {

        this.accountID = accountID;
        this.name = userName;
        this.weightLbs = weightLbs;
        this.heightInches = heightInches;
        this.strideInches = strideInches;
        this.displayImperial = displayImperial;
        this.language = language;
        Log.v(TAG, "User language is " + this.language);

        // Because of this, getCustomField returns a non-null string for every profile built by the
        // public constructors.
        if (customField == null) {
            customField = "";
        }

        this.customField = customField;

    }

    @Deprecated
    public BriratecUserProfile(long accountID, String userName, double weightLbs, double heightInches, double strideInches, int displayImperial, Language language) {
        // Delegates with an empty custom field, so a profile built here matches one built with ""
        // as the last argument.
        this(accountID, userName, weightLbs, heightInches, strideInches, displayImperial, language, "");
    }

    /**
     * Fills fixed sample values; customField is not assigned here, so getCustomField returns null
     * for a profile built this way.
     */
    private BriratecUserProfile() {
        this.accountID = 999999999;
        this.name = "test";
        this.weightLbs = 150.0;
        this.heightInches = 66.0;
        this.strideInches = 20.0;
        this.displayImperial = 1;
        this.language = Language.BRIRATEC_LANG_ENGLISH_US;
    }

    public long getAccountID() {
        return accountID;
    }

    public String getName() {
        return name;
    }

    /**
     * Logs at info level on every call, as the height and stride getters also do, so frequent
     * reads add a log line each time.
     */
    public double getWeightLbs() {
        Log.i(TAG, "new user weight is " + weightLbs);
        return weightLbs;
    }

    public double getHeightInches() {
        Log.i(TAG, "new user height is " + heightInches);
        return heightInches;
    }

    public double getStrideInches() {
        Log.i(TAG, "new user stride is " + strideInches);
        return strideInches;
    }

    public int getDisplayImperial() {
        return displayImperial;
    }

    @Override
    public String toString() {
        String space = " ";
        return accountID + space + name + space + "" + weightLbs + "" + heightInches + " in., Stride: " + strideInches + " in.,  Imperial " + displayImperial + ", Lang:" + language;
    }

    public Language getLanguage() {
        return language;
    }

    private int getLangIndex() {
        return language.ordinal();
    }

    public String getCustomField() {
        return customField;
    }

    /**
     * Lookups return the first constant in declaration order whose iso code matches, so the order
     * of the constants decides ties.
     */
    public enum Language {
        BRIRATEC_LANG_ENGLISH_US(""),
        BRIRATEC_LANG_DUTCH(""),
        BRIRATEC_LANG_FRENCH(""),
        BRIRATEC_LANG_GERMAN(""),
        BRIRATEC_LANG_ITALIAN(""),
        BRIRATEC_LANG_PORTUGUESE(""),
        BRIRATEC_LANG_SPANISH(""),
        BRIRATEC_LANG_SWEDISH(""),
        BRIRATEC_LANG_RUSSIAN(""),
        BRIRATEC_LANG_CHINESE(""),
        BRIRATEC_LANG_CZECH(""),
        BRIRATEC_LANG_HUNGARIAN(""),
        BRIRATEC_LANG_ROMANIAN(""),
        BRIRATEC_LANG_SLOVAKIAN(""),
        BRIRATEC_LANG_CROATIAN(""),
        BRIRATEC_LANG_POLISH(""),
        BRIRATEC_LANG_SPANISH_MX(""),
        BRIRATEC_LANG_PORTUGUESE_BR("");

        final String isoCode;

        Language(String languageCode) {
            this.isoCode = languageCode;
        }

        public static Language getLanguageFromIso(String languageCode) {
            // Passes an empty country code, which skips the combined-code pass and matches the
            // language code alone.
            return getLanguageFromIso(languageCode, "");
        }

        public static Language getLanguageFromIso(String languageCode, String countryCode) {

            // Tries the combined form first: for ("pt", "BR") it compares "pt_BR" before falling
            // back to "pt" alone below.
            if (countryCode != null && countryCode.length() > 0) {
                for (Language lang : Language.values()) {
                    if (lang.isoCode.equalsIgnoreCase(languageCode + "_" + countryCode)) {
                        return lang;
                    }
                }
            }
            for (Language lang : Language.values()) {
                if (lang.isoCode.equalsIgnoreCase(languageCode)) {
                    return lang;
                }
            }
            // Reached when neither pass matches, so an unknown code yields US English and never
            // null.
            return BRIRATEC_LANG_ENGLISH_US;
        }

        public String getIsoCode() {
            return isoCode;
        }

    }

}
