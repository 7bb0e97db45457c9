/*
 * One password screen serves three modes, chosen by the "mode" argument: a forgotten password, a
 * reset through a mailed link, and a change by the logged-in user. onCreateView shows or hides the
 * fields for the mode. send() then makes the matching request through a task from
 * CommunityActivity. The forgotten mode sends the e-mail address. Reset and change send a Bundle
 * with both new passwords; reset adds the link's hash, change adds the old password. On success
 * the forgotten and change modes close the screen and the reset mode returns to the login; the
 * change mode first updates stored login data that logs in automatically.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.Setting;
import de.mirorix.bundles.LoginData;

/**
 * The password screens: a forgotten password (the community mails a reset link to the e-mail
 * address), the new password of such a link (its hash), and the change of the password of the
 * logged-in user.
 */
public class PasswordFragment extends CommunityFragment {

    /** asks for the e-mail address to send the reset link to */
    public static final int MODE_FORGOTTEN = 1;
    /** asks for the new password of a reset link */
    public static final int MODE_RESET = 2;
    /** asks the logged-in user for the old and the new password */
    public static final int MODE_CHANGE = 3;

    /**
     * Argument keys; the mode and the hash live in the arguments, so they survive when the
     * fragment is recreated.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_HASH = "hash";

    private int mMode;
    private EditText mEmail;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mNewPasswordRepeat;

    /**
     * @param hash the hash of the reset link (MODE_RESET), else null
     */
    public static PasswordFragment newInstance(int mode, String hash) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_MODE, mode);
        arguments.putString(KEY_HASH, hash);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_password, container, false);
        // Missing arguments or a missing mode fall back to MODE_FORGOTTEN; for example, a fragment
        // made with new PasswordFragment() shows the e-mail request.
        mMode = getArguments() != null ? getArguments().getInt(KEY_MODE, MODE_FORGOTTEN) : MODE_FORGOTTEN;

        TextView caption = (TextView) view.findViewById(R.id.community_password_caption);
        mEmail = (EditText) view.findViewById(R.id.community_password_email);
        mOldPassword = (EditText) view.findViewById(R.id.community_password_old);
        mNewPassword = (EditText) view.findViewById(R.id.community_password_new);
        mNewPasswordRepeat = (EditText) view.findViewById(R.id.community_password_new_repeat);
        TextView safety = (TextView) view.findViewById(R.id.community_password_safety);
        Button send = (Button) view.findViewById(R.id.community_password_button);

        // The field visibility per mode: forgotten shows only the e-mail; reset shows the new
        // password, its repeat and the safety text; change also shows the old password.
        boolean forgotten = mMode == MODE_FORGOTTEN;
        caption.setText(forgotten ? R.string.Bitte_geben_Sie_die_E_Mail_Adresse_Ihres_Benutzerkontos_ein_
                : mMode == MODE_RESET ? R.string.Bitte_vergeben_Sie_ein_neues_Passwort_ : R.string.Passwort_aendern);
        mEmail.setVisibility(forgotten ? View.VISIBLE : View.GONE);
        mOldPassword.setVisibility(mMode == MODE_CHANGE ? View.VISIBLE : View.GONE);
        mNewPassword.setVisibility(forgotten ? View.GONE : View.VISIBLE);
        mNewPasswordRepeat.setVisibility(forgotten ? View.GONE : View.VISIBLE);
        safety.setVisibility(forgotten ? View.GONE : View.VISIBLE);
        send.setText(forgotten ? R.string.Neues_Passwort_anfordern : R.string.Speichern);
        // The safety watcher is attached in every mode; in the forgotten mode the field and the
        // text are hidden, so it has no visible effect.
        CommunityActivity.watchPasswordSafety(mNewPassword, safety);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        final CommunityActivity activity = (CommunityActivity) getActivity();
        if (mMode == MODE_FORGOTTEN) {
            String email = CommunityActivity.textOf(mEmail);
            // no captcha service can be asked here: the request goes without one
            activity.createTask(new ApiRequestTask.IMessageListener() {
                @Override
                public void onMessageOccurred(ApiRequestTask.IMessage message) {
                    activity.showMessage(message);
                    // The == compares identity, so only the CommunityMessage.RESET_SUCCEEDED
                    // constant closes the screen; any other message leaves the form open for
                    // another try.
                    if (message == CommunityMessage.RESET_SUCCEEDED) {
                        activity.closeScreen();
                    }
                }
            }, R.string._Bitte_warten___).requestNewPassword(email, null);
            return;
        }

        // The new password is kept in a final local, so the listener can write it into the stored
        // login data after a successful change.
        final String newPassword = mNewPassword.getText().toString();
        Bundle passwords = new Bundle();
        passwords.putString(EntityFactory.KEY_NEW_PASSWORD, newPassword);
        // Both entries are passed on as typed; this method does not compare them.
        passwords.putString(EntityFactory.KEY_NEW_PASSWORD_REPEAT, mNewPasswordRepeat.getText().toString());
        CommunityRequestTask task = activity.createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                activity.showMessage(message);
                if (message == CommunityMessage.CHANGE_PASSWORD_SUCCEEDED) {
                    // After a reset the user has no valid session yet, so the login screen follows
                    // instead of a plain close.
                    if (mMode == MODE_RESET) {
                        activity.showLogin();
                    } else {
                        // saved login data log in with the new password from now on
                        LoginData saved = new CommunityBundles().loadLoginData();
                        if (saved.autoLogin()) {
                            saved.setPassword(newPassword);
                            // Keep-data is set to true with the new password, so the saved data
                            // stays complete for the next automatic login; saved data without auto
                            // login is left as it is.
                            saved.setKeepData(true);
                            Setting.community().saveLoginData(saved);
                        }
                        activity.closeScreen();
                    }
                }
            }
        }, R.string._Bitte_warten___);
        if (mMode == MODE_RESET) {
            // The reset mode can only come from the arguments (without them the mode is
            // forgotten), so getArguments() is not null here.
            task.resetPassword(getArguments().getString(KEY_HASH), passwords);
        } else {
            // The old password is added only for a change; a reset proves the account through the
            // hash instead.
            passwords.putString(EntityFactory.KEY_OLD_PASSWORD, mOldPassword.getText().toString());
            task.changePassword(passwords);
        }
    }
}
