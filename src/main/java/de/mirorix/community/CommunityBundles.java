package de.mirorix.community;

import de.mirorix.application.Setting;
import de.mirorix.bundles.LoginData;

/**
 * Store of the community's saved data, kept in the community user settings.
 */
public class CommunityBundles {

    /**
     * @return The saved login data; empty user and password when none is saved
     */
    public LoginData loadLoginData() {
        // Reads the same store that CommunityActivity writes through
        // Setting.community().saveLoginData.
        return Setting.community().loadLoginData();
    }
}
