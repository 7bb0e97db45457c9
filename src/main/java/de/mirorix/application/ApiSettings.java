/*
 * Reads the API credentials and the content-language settings from app resources through the
 * inherited getString and getBoolean helpers. Each value is cached in an instance field on first
 * access. getLanguage compares the device locale with the allowed-language list and falls back to
 * "de" when the locale is not in that list.
 */
package de.mirorix.application;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ApiSettings extends PropertyLoader {

    private String mProjectId;
    private String mApiKey;
    private List<String> mLanguages;
    private Boolean mLanguageFallback = null;

    public String getProjectId() {
        if (mProjectId == null) {
            mProjectId = getString(R.string.project_id);
        }
        return mProjectId;
    }

    public String getApiKey() {
        if (mApiKey == null) {
            mApiKey = getString(R.string.api_key);
        }
        return mApiKey;
    }

    public String getLanguage() {
        String preferredLanguage = Locale.getDefault().getLanguage();
        Log.d(getClass(), "current language " + preferredLanguage);
        // Matching is exact against the split entries, so with "de,en" a device language "fr"
        // yields "de", while "en" is kept.
        if ( getAllowedLanguages().contains(preferredLanguage) ) {
            Log.d( getClass() , "getLanguage: takes allowed content language" );
        } else {
            Log.d( getClass() , "getLanguage: takes de" );
            preferredLanguage = "de";
        }
        return preferredLanguage;
    }

    /**
     * return a list of language codes that content language accepts
     *
     * @return list of allowed language codes
     */
    public List<String> getAllowedLanguages() {
        if (mLanguages == null) {
            String languagesStr = getString(R.string.allowed_content_language_codes);
            // Entries are split on commas without trimming, so "de, en" gives " en", which never
            // matches a locale code. A null resource gives an empty list, which makes getLanguage
            // always answer "de".
            mLanguages = Arrays.asList(languagesStr !=  null ? languagesStr.split(",") : new String[0]);
        }
        return mLanguages;
    }

    public boolean getLanguageFallback() {
        // The Boolean wrapper uses null to mean not yet loaded, so a configured false is cached
        // too.
        if (mLanguageFallback == null) {
            mLanguageFallback = getBoolean(R.bool.use_language_fallback);
        }
        return mLanguageFallback;
    }
}
