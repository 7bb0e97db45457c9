package de.mirorix.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.Setting;
import de.mirorix.bundles.LoginData;
import de.mirorix.views.PasswordSafety;

/**
 * The community: login (automatic with the saved login data, AutoLoginFragment), registration,
 * a forgotten password, and for the logged-in user the profile with the own content, the
 * newsletter, profile changes, the password change and the logout. Each screen is a
 * CommunityFragment in the screen's container; the requests run as CommunityRequestTasks against
 * the community API (CommunityApi) and their messages (CommunityMessage) are shown in dialogs.
 * <p>
 * Started with the link of a password reset mail (data with the query parameter "hash") the
 * screen asks for the new password.
 */
public class CommunityActivity extends ActionBarActivity implements CommunityFragment.ICommunityListener {

    private static final String KEY_LOGIN_DATA = "loginData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity);
        if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
            setTitle(R.string.Community);
        }

        // Runs only on a fresh start. After recreation the fragment manager restores the screen
        // that was shown.
        if (savedInstanceState == null) {
            String resetHash = getResetHash(getIntent());
            // A reset link takes precedence over everything else, so it also works for a user who
            // is logged in.
            if (resetHash != null) {
                showScreen(PasswordFragment.newInstance(PasswordFragment.MODE_RESET, resetHash), false);
            } else if (UserData.userLoggedIn()) {
                loadProfile();
            } else {
                LoginData loginData = new CommunityBundles().loadLoginData();
                if (loginData.autoLogin()) {
                    Fragment autoLogin = new AutoLoginFragment();
                    Bundle arguments = new Bundle();
                    arguments.putParcelable(KEY_LOGIN_DATA, loginData);
                    autoLogin.setArguments(arguments);
                    showScreen(autoLogin, false);
                } else {
                    showLogin();
                }
            }
        }
    }

    /**
     * @return the hash of a password reset link the screen was started with, else null
     */
    private static String getResetHash(Intent intent) {
        Uri data = intent.getData();
        // Uri.getQueryParameter throws UnsupportedOperationException for an opaque URI, hence this
        // check.
        if (data == null || !data.isHierarchical()) {
            return null;
        }
        String hash = data.getQueryParameter("hash");
        // An empty hash counts as no hash.
        return hash != null && hash.length() > 0 ? hash : null;
    }

    // CommunityFragment.ICommunityListener ========================================================

    @Override
    public void onAutoLoginRequest(LoginData loginData) {
        // Passing null leaves the saved login data unchanged.
        login(loginData.getUser(), loginData.getPassword(), null);
    }

    // Actions of the screens ======================================================================

    /**
     * Logs in; on success the profile is loaded and shown, else the message and the login screen.
     *
     * @param keepData the login data to save after a successful login (whether they are kept
     *                 for the next start), null to leave the saved data as they are
     */
    void login(String user, String password, final LoginData keepData) {
        CommunityRequestTask task = createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                // The login data are saved only after a successful login.
                if (message == CommunityMessage.LOGIN_SUCCEEDED) {
                    if (keepData != null) {
                        Setting.community().saveLoginData(keepData);
                    }
                    loadProfile();
                } else {
                    showMessage(message);
                    // Any other message, including a failed connection, ends on the login screen.
                    showLogin();
                }
            }
        }, R.string._Anmeldung___);
        task.login(user, password);
    }

    /**
     * Loads the details of the logged-in user and shows the profile.
     */
    void loadProfile() {
        CommunityRequestTask task = createTask(new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                // the profile answer brings no message; the profile shows what could be loaded
                if (UserData.userLoggedIn()) {
                    showProfile();
                } else {
                    showLogin();
                }
            }
        }, R.string._Wird_geladen_____);
        task.loadUserData();
    }

    /**
     * Logs out (locally at once, whatever the server answers) and forgets the saved login data, so
     * the next visit does not log in again.
     */
    void logout() {
        // Sent without a listener. The local logout below does not wait for the answer.
        new CommunityRequestTask(new CommunityApi(this)).logout();
        Setting.community().saveLoginData(new LoginData());
        Toast.makeText(this, R.string.Sie_haben_sich_abgemeldet_, Toast.LENGTH_SHORT).show();
        showLogin();
    }

    void showLogin() {
        showScreen(new LoginFragment(), false);
    }

    void showProfile() {
        showScreen(new ProfileFragment(), false);
    }

    /**
     * Shows the screen in the container.
     *
     * @param addToBackStack true to come back to the current screen with the back key; false
     *                       starts afresh with this screen
     */
    void showScreen(Fragment fragment, boolean addToBackStack) {
        // A callback that arrives while the activity is finishing shows nothing.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clears the back stack, so the back key does not lead to screens from an earlier state,
        // such as the login after logging in.
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.community_fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows state loss because request callbacks can arrive after onSaveInstanceState, where
        // commit() would throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Leaves the current screen for the one before.
     */
    void closeScreen() {
        if (!isFinishing()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * @param progressResId text of the progress dialog while the request runs, 0 for none
     * @return a request task whose messages go to the listener
     */
    CommunityRequestTask createTask(ApiRequestTask.IMessageListener listener, int progressResId) {
        CommunityRequestTask task = new CommunityRequestTask(new CommunityApi(this), listener);
        // With 0, the request runs without a progress dialog.
        if (progressResId != 0) {
            task.enableProgressDialog(progressResId);
        }
        return task;
    }

    /**
     * Shows the message in a dialog. An expired login (INVALID_TOKEN) also logs the user out
     * locally and shows the login.
     */
    void showMessage(ApiRequestTask.IMessage message) {
        if (message == null) {
            return;
        }
        showMessage(message.getResourceIdentifier());
    }

    /**
     * @see #showMessage(ApiRequestTask.IMessage)
     */
    void showMessage(int messageResId) {
        if (isFinishing()) {
            return;
        }
        // The dialog is shown first, and only then is an expired login handled.
        new AlertDialog.Builder(this).setMessage(messageResId).setPositiveButton(R.string.ok, null).show();
        // Compared by string resource, so any message that shares this text counts as an expired
        // login.
        if (messageResId == CommunityMessage.INVALID_TOKEN.getResourceIdentifier()) {
            UserData.clearUser();
            showLogin();
        }
    }

    /**
     * Shows how safe the password typed into the field is.
     */
    static void watchPasswordSafety(EditText password, final TextView safety) {
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is rated after every change, including when the field is emptied.
                PasswordSafety passwordSafety = PasswordSafety.getSafety(s.toString());
                safety.setText(passwordSafety.getDescriptionId());
                safety.setTextColor(passwordSafety.getColor());
            }
        });
    }

    /**
     * @return the text of the field, trimmed
     */
    static String textOf(EditText field) {
        // A null text gives "".
        return field.getText() != null ? field.getText().toString().trim() : "";
    }
}
