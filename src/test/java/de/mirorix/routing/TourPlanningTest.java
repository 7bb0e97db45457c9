/*
 * Drives the tour planner through a controller built from the intent the main menu starts, so
 * tests can pause, resume and recreate it. Points are added by setting LocationManagement's
 * current location, opening the point screen, tapping "Aktuelle Position" and resuming the
 * planner. Menu items then calculate, save or clear, and results are read from RoutingContainer,
 * which is reinitialised before each test. settle() drains the main looper until no progress
 * dialog shows, and next() builds whichever activity the planner last started. A Geocoder shadow
 * blocks reverse lookups on a latch, so a test can recreate a screen in the middle of a lookup.
 */
package de.mirorix.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.ScreenDriver;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.LocationSelectionMapActivity;
import de.mirorix.activities.MainActivity;
import de.mirorix.activities.TourPlanningActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.MarkerMapFragment;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import standin.StandInServer;

/**
 * The tour planner (job 11): route points, calculating with the routing engine, way options,
 * saving, details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TourPlanningTest.SlowGeocoder.class)
public class TourPlanningTest {

	/** Robolectric has no geocoding service: this one finds nothing, once let through. */
	@Implements(Geocoder.class)
	public static class SlowGeocoder {
		/**
		 * Starts at count zero, so await() returns at once. A test that needs a pending lookup
		 * replaces it with a latch of one and counts it down after recreating the screen.
		 */
		static CountDownLatch sLetThrough = new CountDownLatch(0);

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
			// While the latch is closed, the calling thread waits here. Every lookup then yields
			// no address.
			sLetThrough.await();
			return new ArrayList<Address>();
		}
	}

	/**
	 * Controller for the planner under test, rebuilt before each test.
	 */
	private ActivityController<TourPlanningActivity> mPlanner;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void openThePlannerFromTheMenu() throws Exception {
		ScreenDriver.freshLocations();
		// Reinitialised before the screen is built, since the tests read results and items from
		// RoutingContainer by index.
		RoutingContainer.initInstance(null);
		ScreenDriver driver = new ScreenDriver(MainActivity.class);
		driver.tap("Tourenplaner");
		// the menu's screen again, with its lifecycle in hand
		mPlanner = Robolectric.buildActivity(TourPlanningActivity.class, driver.current().getIntent()).setup();
	}

	private static void settle() throws InterruptedException {
		// Returns as soon as no progress dialog is showing after an idle, or after 500 rounds of
		// 20 ms (about 10 s). A showing ProgressDialog keeps it sleeping so that other threads can
		// finish.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof android.app.ProgressDialog && dialog.isShowing())) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** the screen that the planner started */
	private Activity next() throws Exception {
		// Requires that the planner has started an activity. The start is removed, so each call
		// sees the next one.
		Intent intent = shadowOf(mPlanner.get()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The activity is built from the intent's component class name and fully set up, so it
		// sees the same extras the planner sent.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return screen;
	}

	/** clicks the view that shows the text, or its clickable parent */
	private static boolean tap(View view, String text) {
		// For a matching TextView, walks up from the view itself to the nearest clickable
		// ancestor. If none in the chain is clickable, the search moves on to later views.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			for (View clicked = view; clicked != null; clicked = clicked.getParent() instanceof View ? (View) clicked.getParent() : null) {
				if (clicked.isClickable()) {
					return clicked.performClick();
				}
			}
		}
		// Searches depth first over children in index order. The first click that performClick
		// reports as handled ends the search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tap(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** sets a point (a new one from "add") at the current position, back in the planner */
	private void setPosition(Runnable open, double latitude, double longitude) throws Exception {
		Location here = new Location("gps");
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// Set before the point screen opens. Tapping "Aktuelle Position" there must finish that
		// screen, which the next assertion checks.
		LocationManagement.instance().setCurrentLocation(here);
		open.run();
		Activity sub = next();
		assertTrue(tap(sub.getWindow().getDecorView(), "Aktuelle Position"));
		assertTrue(sub.isFinishing());
		// No result intent is delivered here; only pausing and resuming connects the finished
		// point screen with the planner before settle() waits out any progress dialog.
		mPlanner.pause().resume();
		settle();
	}

	private void add(double latitude, double longitude) throws Exception {
		// A new point goes through the add button. Moving an existing point uses setPosition with
		// a list row click instead.
		setPosition(() -> mPlanner.get().findViewById(R.id.tour_planning_add).performClick(), latitude, longitude);
	}

	private void menu(int itemId) throws InterruptedException {
		// Clicks the item through the shadow activity, then waits until any progress dialog
		// closes.
		shadowOf(mPlanner.get()).clickMenuItem(itemId);
		settle();
	}

	@Test
	public void aRouteOfTwoPointsIsCalculatedSavedAndShownInTheDetails() throws Exception {
		add(47.42, 10.98);
		add(47.43, 11.0);
		menu(R.id.tour_planning_menu_calculate);
		// checkResults() is compared as a list of indices and is empty after calculating two
		// points.
		assertEquals(0, RoutingContainer.instance().checkResults().size());

		menu(R.id.tour_planning_menu_save);
		// The save item opens a title dialog. The title is typed and saved through its button, and
		// the saved route is the first entry in the MYCONTENT favorites.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.title_input_dialog_edittext)).setText("Meine Runde");
		dialog.findViewById(R.id.title_input_dialog_btn_save).performClick();
		settle();
		assertEquals(mPlanner.get().getString(R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_),
				ShadowToast.getTextOfLatestToast());
		assertEquals("Meine Runde", FavoritesAccess.getManager(MyApplication.getAppContext())
				.getFavorites(FavoriteCategory.MYCONTENT.getIdentifier()).iterator().next().getTitle());

		mPlanner.get().findViewById(R.id.tour_planning_details).performClick();
		settle();
		DetailedTourOrPoi tour = ((DetailsTabActivity) next()).getCurrentObjectData();
		assertEquals("Meine Runde", tour.getTitle());
		// the stand-in engine's straight way
		assertEquals(1871, tour.getLength(), 5);
		// The geometry starts at the first point, longitude first: 47.42, 10.98 appears as
		// "10.98,47.42".
		assertTrue(tour.getGeometry(), tour.getGeometry().startsWith("10.98,47.42"));
	}

	private ListView list() {
		return (ListView) mPlanner.get().findViewById(R.id.tour_planning_list);
	}

	private TourPlanningFragmentBase fragment() {
		return (TourPlanningFragmentBase) mPlanner.get().getSupportFragmentManager().findFragmentByTag("tourplanning");
	}

	/** whether the options menu, as the planner prepares it, shows the item */
	private boolean menuShows(int itemId) {
		// An ActionBarSherlock MenuBuilder is filled by the fragment's own create and prepare
		// methods, so visibility reflects the planner's current points.
		MenuBuilder menu = new MenuBuilder(mPlanner.get());
		fragment().onCreateOptionsMenu(menu, new MenuInflater(mPlanner.get()));
		fragment().onPrepareOptionsMenu(menu);
		return menu.findItem(itemId).isVisible();
	}

	@Test
	public void movingDeletingAndEditingPointsKeepTheResultsOfTheOtherLegs() throws Exception {
		add(47.42, 10.98);
		// With one point, calculate is hidden and clear is shown; by three points calculate shows.
		assertFalse(menuShows(R.id.tour_planning_menu_calculate));
		assertTrue(menuShows(R.id.tour_planning_menu_clear));
		add(47.43, 11.0);
		add(47.44, 11.02);
		assertTrue(menuShows(R.id.tour_planning_menu_calculate));
		menu(R.id.tour_planning_menu_calculate);
		RoutingContainer route = RoutingContainer.instance();
		// Kept by reference so that assertSame proves the same result object survives the move and
		// the delete.
		RoutingResult ab = route.getResult(1);

		// C dragged to the top: the leg A-B stays as the second leg, C-A is new
		fragment().moveItem(2, 0);
		assertEquals(47.44, ((RoutingAddress) list().getAdapter().getItem(0)).getLatitude(), 0);
		assertSame(ab, route.getResult(3));
		assertEquals(Arrays.asList(1), route.checkResults());

		// C deleted by a long press: A-B is all there is
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, list().getAdapter().getCount());
		assertSame(ab, route.getResult(1));
		assertEquals(0, route.checkResults().size());

		// B moved by a tap on it
		setPosition(() -> list().performItemClick(null, 1, 1), 47.45, 11.0);
		assertEquals(47.45, route.getItem(1).getLatitude(), 0);
		assertEquals(Arrays.asList(1), route.checkResults());

		// Clearing empties the list and makes the empty view visible.
		menu(R.id.tour_planning_menu_clear);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, mPlanner.get().findViewById(R.id.tour_planning_empty).getVisibility());
	}

	@Test
	public void aRoundTourAtTheSpeedOfTheWayOptionsLeadsBackToItsStart() throws Exception {
		add(47.42, 10.98);
		add(47.43, 11.0);
		menu(R.id.tour_planning_menu_calculate);
		menu(R.id.tour_planning_menu_way_options);
		Activity options = next();
		((EditText) options.findViewById(R.id.tour_planning_way_options_speed)).setText("8");
		// The results are already gone here, before the round-tour choice is tapped.
		assertEquals(0, RoutingContainer.instance().getResultSize());
		tap(options.getWindow().getDecorView(), options.getString(R.string.Rundtour));
		// After the round-tour tap, checkResults() equals [1, -1] in that order.
		assertEquals(Arrays.asList(1, -1), RoutingContainer.instance().checkResults());

		// Pausing and resuming the planner comes before the details are opened.
		mPlanner.pause().resume();
		mPlanner.get().findViewById(R.id.tour_planning_details).performClick();
		settle();
		DetailedTourOrPoi tour = ((DetailsTabActivity) next()).getCurrentObjectData();
		// Twice the one-way length: 2 × 1871 = 3742, with a tolerance of 10.
		assertEquals(2 * 1871, tour.getLength(), 10);
		// 3.74 km at 8 km/h
		assertEquals(28, tour.getTime());
		String[] points = tour.getGeometry().split(" ");
		// Split on spaces into "longitude,latitude,..." entries. The first and last entries both
		// begin at the start point, so the round tour closes.
		assertTrue(tour.getGeometry(), points[0].startsWith("10.98,47.42,") && points[points.length - 1].startsWith("10.98,47.42,"));
	}

	@Test
	public void theMapsOfThePlannerAreThereAgainWhenTheScreenTurns() throws Exception {
		add(47.42, 10.98);
		mPlanner.get().findViewById(R.id.tour_planning_map).performClick();
		Intent map = shadowOf(mPlanner.get()).getNextStartedActivity();
		// Built from the planner's map intent and recreated. The marker map is a child fragment of
		// the "map" fragment and must exist after the rebuild.
		GMapActivity turned = Robolectric.buildActivity(GMapActivity.class, map).setup().recreate().get();
		settle();
		assertNotNull(turned.getSupportFragmentManager().findFragmentByTag("map").getChildFragmentManager().findFragmentByTag("markermap"));

		// the point's place on the map: the screen turns while the address of a place pressed on
		// the map is looked up
		list().performItemClick(null, 0, 0);
		Activity point = next();
		assertTrue(tap(point.getWindow().getDecorView(), point.getString(R.string.In_der_Karte_waehlen)));
		ActivityController<LocationSelectionMapActivity> selection = Robolectric
				.buildActivity(LocationSelectionMapActivity.class, shadowOf(point).getNextStartedActivity()).setup();
		// A closed latch keeps the reverse lookup started by the long press waiting until after
		// recreate().
		SlowGeocoder.sLetThrough = new CountDownLatch(1);
		((MarkerMapFragment) selection.get().getSupportFragmentManager().findFragmentByTag("markermap")).onMapLongClick(new LatLng(47.41, 11.0));
		selection.recreate();
		SlowGeocoder.sLetThrough.countDown();
		// Waits up to 500 × 20 ms for the AsyncTask pool to have no active thread, so the released
		// lookup has returned. Idling the looper then runs whatever it posted.
		for (int i = 0; i < 500 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0; i++) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Finishing from the recreated screen must still give RESULT_OK, even though the lookup
		// began on the old instance.
		shadowOf(selection.get()).clickMenuItem(R.id.finish_menu_item);
		assertEquals(Activity.RESULT_OK, shadowOf(selection.get()).getResultCode());
	}
}
