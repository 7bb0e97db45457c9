/*
 * End-to-end tests of the community screens, driven through ScreenDriver against the server
 * StandInServer starts. Helpers fill in forms, click buttons and then use until() to idle the main
 * looper until a profile view or an answer dialog appears. The tests then compare UserData, the
 * shown texts and the dialog message with the strings of CommunityMessage. Some state outlives a
 * test, namely the in-memory user, the stored login data and the server's accounts. loggedOut()
 * therefore resets the first two before each test, and the assertions allow for counts that other
 * tests raise. open, until and press are also used by ConditionAndCommentTest.
 */
package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import de.mirorix.views.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.MainActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import standin.StandInServer;

/**
 * The community (job 14): login, profile, newsletter, logout and the automatic login; registration,
 * password reset and change, and the profile editing.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void loggedOut() {
		// Drops the user held in memory, so each test begins logged out.
		UserData.clearUser();
		// the setting keeps what an earlier test saved
		de.mirorix.application.Setting.community().saveLoginData(new de.mirorix.bundles.LoginData());
	}

	/** the community screen, opened from the main menu */
	static ScreenDriver open() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("Community"));
		// Fails at once if the main menu entry opened any other screen.
		assertEquals(CommunityActivity.class, driver.current().getClass());
		return driver;
	}

	/**
	 * keep sets the switch that decides whether the login data is stored for an automatic login
	 * later.
	 */
	private static void login(ScreenDriver driver, String user, String password, boolean keep) {
		((EditText) driver.current().findViewById(R.id.community_login_user)).setText(user);
		((EditText) driver.current().findViewById(R.id.community_login_password)).setText(password);
		((Switch) driver.current().findViewById(R.id.community_login_keep_data)).setChecked(keep);
		// After the click, login waits for either of the two outcomes, so it returns on success
		// and on a refused login alike.
		driver.current().findViewById(R.id.community_login_button).performClick();
		driver.settle();
		// the profile, or the message why not
		until(driver, () -> driver.current().findViewById(R.id.community_profile_user) != null || messageShown());
	}

	/** idles the main looper until the condition holds, for at most ten seconds */
	static void until(ScreenDriver driver, java.util.function.BooleanSupplier condition) {
		// Waits at most 500 rounds of 20 ms without failing. Callers must assert afterwards, and
		// an interrupt returns at once without the final settle.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		driver.settle();
	}

	private static boolean messageShown() {
		// A ProgressDialog shown during a request is excluded, so only an answer counts as a
		// message.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}

	/** clicks the button inside a list button (it may lie below the visible part of the screen) */
	static void press(ScreenDriver driver, int id) {
		// Clicks the inner list_button_layout directly. performClick needs no visible hit, so this
		// works even when the button is scrolled out of view.
		driver.current().findViewById(id).findViewById(R.id.list_button_layout).performClick();
		driver.settle();
	}

	private static String text(ScreenDriver driver, int id) {
		return ((TextView) driver.current().findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// Assumes the latest dialog is an AlertDialog; any other kind fails the cast.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void enter(ScreenDriver driver, int id, String text) {
		((EditText) driver.current().findViewById(id)).setText(text);
	}

	/** closes the last message, taps the button and checks the answer's message */
	private static void send(ScreenDriver driver, int button, CommunityMessage expected) {
		// The previous dialog is closed first, because while it still shows, messageShown() would
		// be true before the new answer arrives.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		driver.current().findViewById(button).performClick();
		until(driver, CommunityActivityTest::messageShown);
		// driver.describe() serves as the assertion message, so a failure shows the whole screen.
		assertEquals(driver.describe(), driver.current().getString(expected.getResourceIdentifier()), dialogMessage());
	}

	/** the link of the stand-in's last mail to the address */
	private static String link(String email, String path) {
		String link = null;
		// Scans every sent mail and keeps the last one whose first line names the address and
		// whose text contains the path. The link is taken as that mail's last line.
		for (String mail : StandInServer.start().sentMails()) {
			link = mail.startsWith("An: " + email + "\n") && mail.contains(path) ? mail.substring(mail.lastIndexOf('\n') + 1) : link;
		}
		// The address is the failure message if no matching mail was sent.
		assertTrue(email, link != null);
		return link;
	}

	private static void loggedIn(ScreenDriver driver, String user, String password) {
		// Expects a dialog, here the earlier not-activated message, to still be present, since
		// getLatestDialog() is dereferenced without a check.
		ShadowDialog.getLatestDialog().dismiss();
		login(driver, user, password, true);
		until(driver, () -> driver.current().findViewById(R.id.community_profile_user) != null);
		assertTrue(text(driver, R.id.community_profile_user).contains(user));
	}

	@Test
	public void aUserLogsInSeesTheProfileChangesTheNewsletterAndLogsOut() {
		ScreenDriver driver = open();
		login(driver, "bergfex", "Gipfel2026", true);
		assertTrue(driver.describe(), UserData.userLoggedIn());
		assertTrue(driver.describe(), text(driver, R.id.community_profile_user).contains("bergfex"));
		assertEquals("Anna Huber", text(driver, R.id.community_profile_name));
		// other tests add comments and conditions to the stand-in's
		UserData.User user = UserData.getUser();
		// Other tests add comments and conditions for this account, so only a lower bound holds.
		// The list labels below are built from the same counts.
		assertTrue(driver.describe(), user.getCommentsCount() >= 1 && user.getConditionsCount() >= 1);
		assertTrue(driver.describe(), driver.texts().containsAll(java.util.List.of(driver.current().getString(R.string.Eigene_Touren) + " (1)",
				driver.current().getString(R.string.Eigene_Kommentare) + " (" + user.getCommentsCount() + ")",
				driver.current().getString(R.string.Eigene_aktuelle_Bedingungen) + " (" + user.getConditionsCount() + ")")));

		Switch newsletter = (Switch) driver.current().findViewById(R.id.community_profile_newsletter);
		assertTrue(newsletter.isChecked());
		// Toggling the switch updates the user in UserData once the looper settles, with no
		// separate save step.
		newsletter.setChecked(false);
		driver.settle();
		assertFalse(UserData.getUser().getNewsletter());
		assertFalse(((Switch) driver.current().findViewById(R.id.community_profile_newsletter)).isChecked());
		// and back, as the stand-in had it
		newsletter.setChecked(true);
		driver.settle();
		assertTrue(UserData.getUser().getNewsletter());

		// Logging out clears UserData, shows a toast and returns to the login form on the same
		// screen.
		press(driver, R.id.community_profile_logout);
		assertFalse(UserData.userLoggedIn());
		assertEquals(driver.current().getString(R.string.Sie_haben_sich_abgemeldet_), ShadowToast.getTextOfLatestToast());
		assertTrue(driver.current().findViewById(R.id.community_login_button).isShown());
		// the logout forgets the kept login: the next visit asks again
		ScreenDriver again = open();
		assertFalse(UserData.userLoggedIn());
		assertTrue(again.current().findViewById(R.id.community_login_button).isShown());
	}

	@Test
	public void failedLoginsShowTheirReasonAndAKeptLoginComesBackByItself() {
		ScreenDriver driver = open();
		// A wrong password and an account that is not yet activated each give their own message
		// and leave the user logged out.
		login(driver, "bergfex", "falsch", true);
		assertEquals(driver.current().getString(CommunityMessage.LOGIN_FAILED.getResourceIdentifier()), dialogMessage());
		login(driver, "neuling", "Anfang123", true);
		assertEquals(driver.current().getString(CommunityMessage.LOGIN_USER_NOT_ACTIVATED.getResourceIdentifier()), dialogMessage());
		assertFalse(UserData.userLoggedIn());
		assertTrue(driver.current().findViewById(R.id.community_login_button).isShown());

		// kept: the next start of the app logs in without asking
		login(driver, "bergfex", "Gipfel2026", true);
		assertTrue(UserData.userLoggedIn());
		// Clearing only the in-memory user imitates a restart: the stored login data remains, and
		// a new MainActivity logs in from it without any input.
		UserData.clearUser();
		ScreenDriver again = new ScreenDriver(MainActivity.class);
		until(again, UserData::userLoggedIn);
		assertTrue(UserData.userLoggedIn());
		assertTrue(again.tap("Community"));
		until(again, () -> again.current().findViewById(R.id.community_profile_user) != null);
		assertTrue(again.describe(), text(again, R.id.community_profile_user).contains("bergfex"));

		// not kept: the login screen again, with nothing filled in
		press(again, R.id.community_profile_logout);
		// The same login with keep off stores nothing, so after clearing the user, the next visit
		// shows an empty user field.
		login(again, "bergfex", "Gipfel2026", false);
		UserData.clearUser();
		ScreenDriver third = open();
		assertFalse(UserData.userLoggedIn());
		assertEquals("", text(third, R.id.community_login_user));
	}

	@Test
	public void aNewUserRegistersEditsTheProfileAndChangesAndResetsThePassword() throws Exception {
		// nanoTime in base 36 makes the name unique per run, so registering again against the same
		// server does not hit REGISTER_USER_EXISTS.
		String name = "wanderer" + Long.toString(System.nanoTime(), 36);
		String email = name + "@example.org";
		ScreenDriver driver = open();
		press(driver, R.id.community_login_register);
		enter(driver, R.id.community_register_user, "bergfex");
		enter(driver, R.id.community_register_email, email);
		enter(driver, R.id.community_register_password, "Wandern1");
		enter(driver, R.id.community_register_password_repeat, "Wandern1");
		enter(driver, R.id.community_register_first_name, "Wanda");
		enter(driver, R.id.community_register_last_name, "Weg");
		((Switch) driver.current().findViewById(R.id.community_register_newsletter)).setChecked(true);
		// The three sends check the answers in turn: a taken name, then a valid name with
		// passwords that differ, then matching passwords, which succeed.
		send(driver, R.id.community_register_button, CommunityMessage.REGISTER_USER_EXISTS);
		enter(driver, R.id.community_register_user, name);
		enter(driver, R.id.community_register_password_repeat, "Wandern2");
		send(driver, R.id.community_register_button, CommunityMessage.INVALID_DATA);
		enter(driver, R.id.community_register_password_repeat, "Wandern1");
		send(driver, R.id.community_register_button, CommunityMessage.REGISTER_SUCCEEDED);

		// known to the stand-in; logs in after the activation mail's link
		login(driver, name, "Wandern1", true);
		assertEquals(driver.current().getString(CommunityMessage.LOGIN_USER_NOT_ACTIVATED.getResourceIdentifier()), dialogMessage());
		// Fetching the activation mail's link activates the account; the stream is opened only to
		// make the request.
		new java.net.URL(link(email, "activate?hash=")).openStream().close();
		loggedIn(driver, name, "Wandern1");
		assertEquals("Wanda Weg", text(driver, R.id.community_profile_name));
		assertTrue(((Switch) driver.current().findViewById(R.id.community_profile_newsletter)).isChecked());

		press(driver, R.id.community_profile_edit);
		assertEquals("Wanda", text(driver, R.id.community_edit_profile_first_name));
		enter(driver, R.id.community_edit_profile_first_name, "Wilma");
		enter(driver, R.id.community_edit_profile_about, "Gern am Berg");
		// Saving the edited profile returns to the profile, whose shown name takes the new first
		// name.
		send(driver, R.id.community_edit_profile_save, CommunityMessage.UPDATE_PROFILE_SUCCESS);
		assertEquals("Wilma Weg", text(driver, R.id.community_profile_name));

		press(driver, R.id.community_profile_change_password);
		enter(driver, R.id.community_password_old, "Wandern9");
		enter(driver, R.id.community_password_new, "Gewandert2");
		enter(driver, R.id.community_password_new_repeat, "Gewandert2");
		// A wrong old password is refused before the correct one succeeds and returns to the
		// profile.
		send(driver, R.id.community_password_button, CommunityMessage.CHANGE_PASSWORD_WRONG_PASSWORD);
		enter(driver, R.id.community_password_old, "Wandern1");
		send(driver, R.id.community_password_button, CommunityMessage.CHANGE_PASSWORD_SUCCEEDED);
		assertTrue(driver.current().findViewById(R.id.community_profile_user).isShown());
		// the kept login takes the new password; the stand-in kept the profile
		UserData.clearUser();
		ScreenDriver next = open();
		until(next, () -> next.current().findViewById(R.id.community_profile_name) != null);
		assertEquals("Wilma Weg", text(next, R.id.community_profile_name));
		assertEquals("Gern am Berg", UserData.getUser().getAbout());

		press(next, R.id.community_profile_logout);
		press(next, R.id.community_login_forgot_password);
		enter(next, R.id.community_password_email, "niemand@example.org");
		// An unknown address is refused, while the registered one gets RESET_SUCCEEDED and leaves
		// the login form showing.
		send(next, R.id.community_password_button, CommunityMessage.UNKNOWN_EMAIL);
		enter(next, R.id.community_password_email, email);
		send(next, R.id.community_password_button, CommunityMessage.RESET_SUCCEEDED);
		assertTrue(next.current().findViewById(R.id.community_login_button).isShown());

		// the link of the mail, opened from the mail app, asks for the new password, which logs in then
		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link(email, "changepassword?hash="))).addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo app = next.current().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		ScreenDriver reset = new ScreenDriver(view.setClassName(app.packageName, app.name));
		assertEquals(reset.current().getString(R.string.Bitte_vergeben_Sie_ein_neues_Passwort_), text(reset, R.id.community_password_caption));
		enter(reset, R.id.community_password_new, "Erneuert3");
		enter(reset, R.id.community_password_new_repeat, "Erneuert3");
		send(reset, R.id.community_password_button, CommunityMessage.CHANGE_PASSWORD_SUCCEEDED);
		// The password set through the link is the one that logs in now.
		loggedIn(reset, name, "Erneuert3");
	}
}
