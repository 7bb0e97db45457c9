/*
 * Tests sending a current condition and a comment for tour 1006 as a logged-in user. Before each
 * test, the location state is reset, the user is cleared, and the tour's details are opened so a
 * login as bergfex can be sent directly through CommunityRequestTask. The condition test fills
 * ConditionActivity's form, which it reaches from the details menu. The comment test follows the
 * addcomment link of the details WebView and then finds the comment again through the community
 * profile. Opening, waiting and pressing come from helpers of CommunityActivityTest and
 * DetailsTabActivityTest.
 */
package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.DetailsTabActivityTest;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import standin.StandInServer;

/**
 * Current conditions and comments (job 15): a condition created from the details menu with place,
 * day and weather; a comment written from the link of the details page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionAndCommentTest {

	/** a tour that no other test counts the conditions and comments of */
	private static final String TOUR = "1006";

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void loggedIn() throws Exception {
		ScreenDriver.freshLocations();
		UserData.clearUser();
		ScreenDriver details = DetailsTabActivityTest.open(TOUR, "tour");
		// Logs in without the community screen; the details activity only supplies the context for
		// CommunityApi.
		new CommunityRequestTask(new CommunityApi(details.current()), null).login("bergfex", "Gipfel2026");
		// The login is asynchronous, so this waits for UserData to report it, for at most ten
		// seconds.
		CommunityActivityTest.until(details, UserData::userLoggedIn);
		assertTrue(UserData.userLoggedIn());
	}

	private static void enter(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aConditionWithPlaceDayAndWeatherIsSent() throws Exception {
		ScreenDriver details = DetailsTabActivityTest.open(TOUR, "tour");
		// Selecting the menu entry yields the intent that would start the form, and that intent
		// names the tour as the related object.
		Intent intent = DetailsTabActivityTest.select(details, DetailsTabActivityTest.menu(details), R.id.details_menu_aktuelle_bedingung_anlegen);
		assertEquals(TOUR, intent.getStringExtra(ConditionActivity.EXTRA_RELATED_OBJECT));
		ScreenDriver form = new ScreenDriver(intent);
		Activity screen = form.current();

		// nothing given: the place is asked for first
		screen.findViewById(R.id.condition_activity_send).performClick();
		form.settle();
		assertEquals(screen.getString(CommunityMessage.CONDITION_NO_LOCATION.getResourceIdentifier()), ShadowToast.getTextOfLatestToast());

		// no position known yet: the form waits for the GPS's first fix
		Location here = new Location("gps");
		here.setLatitude(47.41);
		here.setLongitude(11.0);
		// The fresh GPS manager is taken before the current position is chosen, so the fix
		// simulated below reaches the form.
		android.location.LocationManager gps = ScreenDriver.freshGps();
		CommunityActivityTest.press(form, R.id.condition_activity_location);
		View position = screen.findViewById(R.id.location_selection_current_position);
		(position instanceof ViewGroup && position.findViewById(R.id.list_button_layout) != null ? position.findViewById(R.id.list_button_layout) : position).performClick();
		// Idling first lets the form register for updates before simulateLocation delivers the
		// fix.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(gps).simulateLocation(here);
		form.settle();

		CommunityActivityTest.press(form, R.id.condition_activity_date);
		form.tap(screen.getString(R.string.Gestern));

		CommunityActivityTest.press(form, R.id.condition_activity_weather);
		// The surrounding spaces are entered on purpose; the form is expected to show the trimmed
		// text "Sonnig, Wind".
		enter(screen, R.id.weather_edit, " Sonnig, Wind ");
		screen.findViewById(R.id.weather_confirm_button).performClick();
		form.settle();
		assertTrue(form.describe(), form.texts().containsAll(java.util.List.of(screen.getString(R.string.Aktuelle_Position),
				screen.getString(R.string.Gestern), "Sonnig, Wind")));

		enter(screen, R.id.condition_activity_title, "Pulverschnee am Grat");
		screen.findViewById(R.id.condition_activity_send).performClick();
		// Sending succeeds once the form finishes with a toast and RESULT_OK.
		CommunityActivityTest.until(form, screen::isFinishing);
		assertEquals(screen.getString(CommunityMessage.CONDITION_SUCCESS.getResourceIdentifier()), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// the tour's page lists it with the weather given
		assertTrue(DetailsTabActivityTest.open(TOUR, "tour").describe().contains("Sonnig, Wind"));
	}

	/** the first link of the details page with the scheme */
	static String link(ScreenDriver details, String scheme) {
		WebView page = find(details.current().getWindow().getDecorView());
		Matcher link = Pattern.compile("href=\"(" + scheme + "://[^\"]*)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(link.find());
		return link.group(1);
	}

	/**
	 * Searches depth first in child order and returns the first WebView found, or null if the tree
	 * has none.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aCommentIsWrittenFromTheLinkOfThePage() throws Exception {
		ScreenDriver details = DetailsTabActivityTest.open(TOUR, "tour");
		WebView page = find(details.current().getWindow().getDecorView());
		// A true result means the page's client handles the link itself and starts the comment
		// form, which getNextStartedActivity then returns.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(details, "addcomment")));
		Intent intent = shadowOf(details.current()).getNextStartedActivity();
		ScreenDriver form = new ScreenDriver(intent);
		Activity screen = form.current();
		assertEquals(screen.getString(R.string.Kommentar_schreiben), screen.getTitle());
		enter(screen, R.id.comment_activity_title, "Schöne Runde");
		enter(screen, R.id.comment_activity_text, "Gut beschildert, oben etwas ausgesetzt.");
		screen.findViewById(R.id.comment_activity_send).performClick();
		CommunityActivityTest.until(form, screen::isFinishing);
		assertEquals(screen.getString(CommunityMessage.COMMENT_SUCCESS.getResourceIdentifier()), ShadowToast.getTextOfLatestToast());
		// The result asks the details page to reload, so the new comment appears there.
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("FORCE_REFRESH", false));

		// Community > the own comments > the comment: the page of the tour it is about
		ScreenDriver community = CommunityActivityTest.open();
		CommunityActivityTest.until(community, () -> community.current().findViewById(R.id.community_profile_user) != null);
		// The profile entry's label carries the current comment count, so it is built from
		// UserData rather than from a fixed number.
		assertTrue(community.tap(screen.getString(R.string.Eigene_Kommentare) + " (" + UserData.getUser().getCommentsCount() + ")"));
		CommunityActivityTest.until(community, () -> community.texts().contains("Schöne Runde"));
		assertTrue(community.describe(), community.tap("Schöne Runde"));
		// Tapping the comment opens the details of the tour it belongs to, so this waits until
		// that tour's title is shown.
		CommunityActivityTest.until(community, () -> community.describe().contains("Skitour auf den Schneibstein"));
		assertEquals(community.describe(), DetailsTabActivity.class, community.current().getClass());
		assertTrue(community.describe(), community.describe().contains("Skitour auf den Schneibstein"));
	}
}
