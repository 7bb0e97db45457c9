package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.LoginData;

/**
 * Community fragment that, on first creation, forwards the supplied login data to the
 * listener as an auto-login request if that login data allows automatic login.
 */
public class AutoLoginFragment extends CommunityFragment {

    /**
     * Reads the login data only on first creation; when restored from saved state, the auto-login
     * request is not sent again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);

        if (savedInstanceState == null) {
            LoginData loginData;

            if (getArguments() != null) {
                loginData = getArguments().getParcelable("loginData");
            } else {
                loginData = new LoginData();
            }

            // Without arguments a default LoginData is used, so auto-login fires only if that
            // default allows it.
            if (loginData.autoLogin() && mListener != null) {
                mListener.onAutoLoginRequest(loginData);
            }
        }
        return view;
    }
}
