/*
 * Keeps community login credentials in the shared "ApplicationPreferences" file, with both the
 * preference keys and the values passed through CryptoUtils encryption. saveLoginData writes a
 * plain keep-data flag and then either stores or removes the encrypted name and password, and
 * loadLoginData finds them again by encrypting the same key names.
 */
package de.mirorix.application;

import android.content.Context;

import de.mirorix.bundles.LoginData;
import de.mirorix.framework.Preferences;
import de.mirorix.framework.UserSetting;
import de.mirorix.utils.CryptoUtils;

public class UserCommunitySetting extends de.mirorix.framework.UserSetting {
    private final static String KEY_LOGIN = "communityPassword";
    private final static String KEY_NAME = "communityUserName";
    private final static String KEY_KEEP_DATA = "keepLoginData";

    public UserCommunitySetting(Context context) {
        super(context, "ApplicationPreferences");
    }

    public LoginData loadLoginData() {
        LoginData data = new LoginData();
        // The lookup only finds what saveLoginData wrote if encryptString gives the same output
        // for the same key name on each call. Any crypto failure is printed, and the partly filled
        // LoginData is still returned.
        try {
            CryptoUtils utils = CryptoUtils.getInstance();
            data.setUser(utils.decryptString(getString(utils.encryptString(KEY_NAME), "")));
            data.setPassword(utils.decryptString(getString(utils.encryptString(KEY_LOGIN), "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void saveLoginData(LoginData data) {
        Preferences.PreferencesEditor editor = getPreferences().edit();
        editor.putBoolean(KEY_KEEP_DATA, data.getKeepData());
        try {
            CryptoUtils utils = CryptoUtils.getInstance();
            if (data.getKeepData()) {
                editor.putString(utils.encryptString(KEY_NAME), utils.encryptString(data.getUser()));
                editor.putString(utils.encryptString(KEY_LOGIN),
                        utils.encryptString(data.getPassword()));
            } else {
                editor.remove(utils.encryptString(KEY_NAME));
                editor.remove(utils.encryptString(KEY_LOGIN));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The commit runs even after a crypto exception, so the keep-data flag and any entry put
        // before the failure are still written.
        editor.commit();
    }
}
