/*
 * Builds the community login screen, fills in the stored user name on a fresh start, and wires
 * four actions: log in, register, request a new password and resend the activation mail. The login
 * itself goes to the hosting CommunityActivity, together with a LoginData that carries the user
 * name, the password and the keep-data switch. Every action casts getActivity() to
 * CommunityActivity, so the fragment only works inside that activity.
 */
package de.mirorix.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.bundles.LoginData;
import de.mirorix.views.ListButton;
import de.mirorix.views.Switch;

/**
 * The community login: user name and password, whether they are kept for the next start, and the
 * ways to register, to get a new password and to have the activation mail sent again.
 */
public class LoginFragment extends CommunityFragment {

    private EditText mUser;
    private EditText mPassword;
    private Switch mKeepData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_login, container, false);

        mUser = (EditText) view.findViewById(R.id.community_login_user);
        mPassword = (EditText) view.findViewById(R.id.community_login_password);
        mKeepData = (Switch) view.findViewById(R.id.community_login_keep_data);
        // The name is only filled in on a fresh creation, so text that the field got back from the
        // saved state is not overwritten.
        if (savedInstanceState == null) {
            mUser.setText(new CommunityBundles().loadLoginData().getUser());
        }

        Button login = (Button) view.findViewById(R.id.community_login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        ((ListButton) view.findViewById(R.id.community_login_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration opens as a further screen through the activity, like the
                // password screen below.
                community().showScreen(new RegisterFragment(), true);
            }
        });
        ((ListButton) view.findViewById(R.id.community_login_forgot_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgotten mode has no reset link yet, so the hash argument is null.
                community().showScreen(PasswordFragment.newInstance(PasswordFragment.MODE_FORGOTTEN, null), true);
            }
        });
        ((ListButton) view.findViewById(R.id.community_login_resend_activation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForActivationMail();
            }
        });
        return view;
    }

    /**
     * Every screen change and request goes through this cast; it returns null while the fragment
     * is detached and fails for any other host activity.
     */
    private CommunityActivity community() {
        return (CommunityActivity) getActivity();
    }

    /**
     * The user name goes through textOf, but the password is read straight from its field, so it
     * reaches the login exactly as typed.
     */
    private void login() {
        String user = CommunityActivity.textOf(mUser);
        String password = mPassword.getText().toString();
        // The LoginData is passed along with the plain user and password, so the activity can keep
        // it after the login.
        LoginData loginData = new LoginData();
        loginData.setUser(user);
        loginData.setPassword(password);
        loginData.setKeepData(mKeepData.isChecked());
        community().login(user, password, loginData);
    }

    /**
     * Asks for the e-mail address of the account and has its activation mail sent again.
     */
    private void askForActivationMail() {
        final CommunityActivity activity = community();
        // The address field is built in code for the dialog; its input type asks for an e-mail
        // keyboard.
        final EditText email = new EditText(activity);
        email.setHint(R.string.E_Mail_Adresse);
        email.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Aktivierungs_E_Mail_erneut_senden)
                .setView(email)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is read when OK is pressed, so an empty field still sends a
                        // request with an empty "email".
                        String address = CommunityActivity.textOf(email);
                        JSONObject emailData = new JSONObject();
                        // put with a literal key and a String value does not throw in practice, so
                        // a JSONException is turned into an unchecked error instead of being
                        // handled.
                        try {
                            emailData.put("email", address);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        // The listener only shows each message; there is no screen to close, since
                        // the dialog closes itself on OK.
                        activity.createTask(new ApiRequestTask.IMessageListener() {
                            @Override
                            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                                activity.showMessage(message);
                            }
                        }, R.string._Bitte_warten___).requestConfirmation(emailData);
                    }
                })
                .setNegativeButton(R.string.Abbrechen, null)
                .show();
    }
}
