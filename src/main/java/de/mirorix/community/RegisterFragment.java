/*
 * Collects the registration form, builds the JSON body of the registration request and sends it
 * through a task from the hosting CommunityActivity. The password field has the same safety
 * watcher as the password screen. Each answer is shown as a message; only a successful
 * registration closes the screen, so after a failure the entries stay in place for correction.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.views.Switch;

/**
 * The registration for the community: user name, e-mail address, password (with its safety),
 * name and the newsletter. The community then mails the link that activates the account.
 * <p>
 * Body: {"username", "email", "password", "passwordRepeat", "firstName", "lastName",
 * "newsletter"}; empty names are left out.
 */
public class RegisterFragment extends CommunityFragment {

    private EditText mUser;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mPasswordRepeat;
    private EditText mFirstName;
    private EditText mLastName;
    private Switch mNewsletter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_register, container, false);

        mUser = (EditText) view.findViewById(R.id.community_register_user);
        mEmail = (EditText) view.findViewById(R.id.community_register_email);
        mPassword = (EditText) view.findViewById(R.id.community_register_password);
        mPasswordRepeat = (EditText) view.findViewById(R.id.community_register_password_repeat);
        mFirstName = (EditText) view.findViewById(R.id.community_register_first_name);
        mLastName = (EditText) view.findViewById(R.id.community_register_last_name);
        mNewsletter = (Switch) view.findViewById(R.id.community_register_newsletter);
        // Only on a fresh creation is the newsletter switched off; a restored state keeps the
        // user's choice.
        if (savedInstanceState == null) {
            mNewsletter.setChecked(false);
        }
        CommunityActivity.watchPasswordSafety(mPassword, (TextView) view.findViewById(R.id.community_register_password_safety));

        Button register = (Button) view.findViewById(R.id.community_register_button);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return view;
    }

    private void register() {
        final CommunityActivity activity = (CommunityActivity) getActivity();
        String user = CommunityActivity.textOf(mUser);
        String email = CommunityActivity.textOf(mEmail);
        // The passwords are read raw, not through textOf, so they are sent exactly as typed.
        String password = mPassword.getText().toString();
        JSONObject registerData = new JSONObject();
        try {
            registerData.put("username", user);
            registerData.put("email", email);
            registerData.put("password", password);
            registerData.put("passwordRepeat", mPasswordRepeat.getText().toString());
            // An optional name goes in only when its textOf result is not empty: with an empty
            // first name and "Meier" as last name, the body has "lastName" but no "firstName" key.
            if (CommunityActivity.textOf(mFirstName).length() > 0) {
                registerData.put("firstName", CommunityActivity.textOf(mFirstName));
            }
            if (CommunityActivity.textOf(mLastName).length() > 0) {
                registerData.put("lastName", CommunityActivity.textOf(mLastName));
            }
            // "newsletter" is always sent, as a JSON boolean.
            registerData.put("newsletter", mNewsletter.isChecked());
        } catch (JSONException e) {
            // Literal keys with String and boolean values do not make put throw in practice, so a
            // JSONException is treated as an unchecked error.
            throw new IllegalStateException(e);
        }
        activity.createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                activity.showMessage(message);
                // The identity check lets only the REGISTER_SUCCEEDED constant close the screen;
                // the activation mail then has to be confirmed before logging in.
                if (message == CommunityMessage.REGISTER_SUCCEEDED) {
                    activity.closeScreen();
                }
            }
        }, R.string._Bitte_warten___).register(registerData);
    }
}
