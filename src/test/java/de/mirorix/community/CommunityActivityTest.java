package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
 * The community (job 14): login, profile, newsletter, logout and the automatic login.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void loggedOut() {
		UserData.clearUser();
		// the setting keeps what an earlier test saved
		de.mirorix.application.Setting.community().saveLoginData(new de.mirorix.bundles.LoginData());
	}

	/** the community screen, opened from the main menu */
	private static ScreenDriver open() {
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		assertTrue(driver.tap("Community"));
		assertEquals(CommunityActivity.class, driver.current().getClass());
		return driver;
	}

	private static void login(ScreenDriver driver, String user, String password, boolean keep) {
		((EditText) driver.current().findViewById(R.id.community_login_user)).setText(user);
		((EditText) driver.current().findViewById(R.id.community_login_password)).setText(password);
		((Switch) driver.current().findViewById(R.id.community_login_keep_data)).setChecked(keep);
		driver.current().findViewById(R.id.community_login_button).performClick();
		driver.settle();
		until(driver, () -> driver.current().findViewById(R.id.community_login_button) == null || ShadowDialog.getLatestDialog() != null);
	}

	/** idles the main looper until the condition holds, for at most ten seconds */
	static void until(ScreenDriver driver, java.util.function.BooleanSupplier condition) {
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

	/** clicks the button inside a list button (it may lie below the visible part of the screen) */
	static void press(ScreenDriver driver, int id) {
		driver.current().findViewById(id).findViewById(R.id.list_button_layout).performClick();
		driver.settle();
	}

	private static String text(ScreenDriver driver, int id) {
		return ((TextView) driver.current().findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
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
		assertTrue(driver.describe(), user.getCommentsCount() >= 1 && user.getConditionsCount() >= 1);
		assertTrue(driver.describe(), driver.texts().containsAll(java.util.List.of(driver.current().getString(R.string.Eigene_Touren) + " (1)",
				driver.current().getString(R.string.Eigene_Kommentare) + " (" + user.getCommentsCount() + ")",
				driver.current().getString(R.string.Eigene_aktuelle_Bedingungen) + " (" + user.getConditionsCount() + ")")));

		Switch newsletter = (Switch) driver.current().findViewById(R.id.community_profile_newsletter);
		assertTrue(newsletter.isChecked());
		newsletter.setChecked(false);
		driver.settle();
		assertFalse(UserData.getUser().getNewsletter());
		assertFalse(((Switch) driver.current().findViewById(R.id.community_profile_newsletter)).isChecked());
		// and back, as the stand-in had it
		newsletter.setChecked(true);
		driver.settle();
		assertTrue(UserData.getUser().getNewsletter());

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
		login(driver, "bergfex", "falsch", true);
		assertEquals(driver.current().getString(CommunityMessage.LOGIN_FAILED.getResourceIdentifier()), dialogMessage());
		login(driver, "neuling", "Anfang123", true);
		assertEquals(driver.current().getString(CommunityMessage.LOGIN_USER_NOT_ACTIVATED.getResourceIdentifier()), dialogMessage());
		assertFalse(UserData.userLoggedIn());
		assertTrue(driver.current().findViewById(R.id.community_login_button).isShown());

		// kept: the next start of the app logs in without asking
		login(driver, "bergfex", "Gipfel2026", true);
		assertTrue(UserData.userLoggedIn());
		UserData.clearUser();
		ScreenDriver again = open();
		until(again, UserData::userLoggedIn);
		until(again, () -> again.current().findViewById(R.id.community_profile_user) != null);
		assertTrue(again.describe(), text(again, R.id.community_profile_user).contains("bergfex"));

		// not kept: the login screen again, with nothing filled in
		press(again, R.id.community_profile_logout);
		login(again, "bergfex", "Gipfel2026", false);
		UserData.clearUser();
		ScreenDriver third = open();
		assertFalse(UserData.userLoggedIn());
		assertEquals("", text(third, R.id.community_login_user));
	}
}
