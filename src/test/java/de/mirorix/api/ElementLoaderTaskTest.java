/*
 * Tests ElementLoaderTask against the server that StandInServer.start() runs once for the class.
 * Each test builds a LoadBundle and runs it through load(), which starts the task and pumps the
 * main looper until the Screen callback reports the end. The test then checks either the element
 * ids collected in mObjects or the message ids the task finished with. mObjects is an instance
 * field, and JUnit makes a new instance per test method, so successive loads within one test share
 * the container unless it is cleared between them.
 */
package de.mirorix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.bundles.LoadBundle;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ElementLoaderTaskTest {

	@BeforeClass
	public static void startServer() {
		// The server is started once before any test in the class, because every load here reaches
		// it.
		StandInServer.start();
	}

	/** Records what the task reports to its screen. */
	private static class Screen implements ElementLoaderTask.ElementLoaderActivityCallbacks {
		/**
		 * Stays null unless onTaskPostExecute passes an array; the first test expects null after a
		 * load that found elements.
		 */
		int[] messageIds;
		boolean done;

		@Override
		public void onTaskPreExecute(ElementLoaderTask task) {
		}

		@Override
		public void onTaskUpdated(ElementLoaderTask task, boolean lastUpdate, String headerText) {
		}

		@Override
		public void onTaskPostExecute(ElementLoaderTask task, int[] messageIds) {
			this.messageIds = messageIds;
			// load() polls this flag, so setting it is what ends the wait.
			done = true;
		}
	}

	private final DetailListObjectContainer mObjects = new DetailListObjectContainer();

	private Screen load(LoadBundle bundle) {
		Screen screen = new Screen();
		ElementLoaderTask task = new ElementLoaderTask(MyApplication.getAppContext(), screen, mObjects, bundle);
		task.loadElements(false, false);
		// The wait is bounded at 2000 rounds of idling the main looper and sleeping 5 ms, which is
		// about ten seconds plus the idle time. The sleep lets work done off the main thread post
		// its results before the next idle delivers them.
		for (int i = 0; i < 2000 && !screen.done; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// An interrupt stops waiting early, and the assertion below then fails if the task
				// had not finished.
				break;
			}
		}
		assertTrue(screen.done);
		return screen;
	}

	/**
	 * Collects the ids as a set, so the assertions ignore order and duplicates.
	 */
	private Set<String> ids() {
		Set<String> ids = new HashSet<String>();
		for (TourOrPoi element : mObjects.getElements()) {
			ids.add(element.getId());
		}
		return ids;
	}

	private static Set<String> set(String... ids) {
		return new HashSet<String>(java.util.Arrays.asList(ids));
	}

	@Test
	public void categoriesLoadFromTheWebThenFromTheCacheWithinTheRegions() throws Exception {
		LoadBundle bundle = new LoadBundle().setMode(LoadBundle.Mode.CATEGORY).setTreeType(TreeType.TOUR).setCategoryIds("101");
		assertNull(load(bundle).messageIds);
		assertEquals(set("1001", "1008", "1009"), ids());
		// The web load leaves three oids stored for category 101, which matches the three
		// elements. The region-filtered load below is expected to draw on them.
		assertEquals(3, OAApiV1.instance(MyApplication.getAppContext()).getOids("101", null, null, null).size());

		// Cleared so that only the second load's elements are compared.
		mObjects.clearElements();
		load(new LoadBundle().setMode(LoadBundle.Mode.CATEGORY).setTreeType(TreeType.TOUR).setCategoryIds("101")
				.setRegions(new String[] { "r5" }));
		// Of the three tours in category 101, only 1008 lies in region r5.
		assertEquals(set("1008"), ids());
	}

	@Test
	public void objectIdListsAndFavoritesLoadTheirElements() {
		load(new LoadBundle().setMode(LoadBundle.Mode.OBJECT_ID_LIST).setTreeType(TreeType.POI).setExternObjectList("2003,2004"));
		assertEquals(set("2003", "2004"), ids());

		// The first loaded POI is stored as a memo, and the FAVORITES load with the MEMOS
		// identifier must then return exactly that element.
		TourOrPoi lake = mObjects.first();
		FavoritesAccess.getManager(MyApplication.getAppContext()).addToMemo(lake);
		mObjects.clearElements();
		load(new LoadBundle().setMode(LoadBundle.Mode.FAVORITES).setTreeType(TreeType.POI)
				.setCategoryName(FavoriteCategory.MEMOS.getIdentifier()));
		assertEquals(set(lake.getId()), ids());
	}

	@Test
	public void missingInputsAndEmptyResultsEndInMessages() {
		// Four failing inputs are checked: a category load without a tree type, an id-list load
		// without ids, category 122 with no tours, and a search with no hit. Each ends with
		// Kein_Ergebnis followed by the message that gives the reason.
		assertArrayEquals(new int[] { R.string.Kein_Ergebnis, R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ },
				load(new LoadBundle().setMode(LoadBundle.Mode.CATEGORY).setCategoryIds("101")).messageIds);
		assertArrayEquals(new int[] { R.string.Kein_Ergebnis, R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ },
				load(new LoadBundle().setMode(LoadBundle.Mode.OBJECT_ID_LIST).setTreeType(TreeType.TOUR)).messageIds);
		assertArrayEquals(new int[] { R.string.Kein_Ergebnis,
				R.string.In_dieser_Region_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_ },
				load(new LoadBundle().setMode(LoadBundle.Mode.CATEGORY).setTreeType(TreeType.TOUR).setCategoryIds("122")).messageIds);
		assertArrayEquals(new int[] { R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos },
				load(new LoadBundle().setMode(LoadBundle.Mode.OBJECT_ID_LIST).setTreeType(TreeType.TOUR).setSearchString("Mondlandung")).messageIds);
	}
}
