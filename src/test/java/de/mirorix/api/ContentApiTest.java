/*
 * Exercises the content API against the server started before the class. It covers the category
 * tree, object id requests, full and detailed object loading, and search. It then covers the
 * internal storage caches and the save-offline set, and finally the splitting of id lists into
 * request strings.
 */
package de.mirorix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.mirorix.application.MyApplication;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static Context context() {
		return MyApplication.getAppContext();
	}

	@Test
	public void categoryTreeIdsOfARegionAndDetailsFromTheApi() {
		CategoryItem tree = OAApiV2.instance(context()).getCategoryTree(context(), TreeType.TOUR);
		assertEquals("Bergtour", tree.findById("101").getName());
		// getIdOrChildIds of 100 joins its child ids 101 to 103 with commas.
		assertEquals("101,102,103", tree.findById("100").getIdOrChildIds());

		OAApiV1 api = OAApiV1.instance(context());
		// The request for category 100 with the region filter r4 is a single string of three ids.
		assertArrayEquals(new String[] { "1001,1003,1007" },
				api.createObjectsRequestString("100", TreeType.TOUR, new String[] { "r4" }, null));

		Set<TourOrPoi> listed = api.getFullDataGsonsFromWeb("1003,1001");
		// Asked for 1003,1001, the first object of the returned set is Alpspitz-Ferrata.
		assertEquals("Alpspitz-Ferrata", listed.iterator().next().getTitle());

		// Asking for 1001 and 9999 returns only one detailed object.
		Iterator<DetailedTourOrPoi> details = api.receiveDetailedTourOrPoisFromWeb("1001,9999").iterator();
		DetailedTourOrPoi tour = details.next();
		assertFalse(details.hasNext());
		assertEquals(2222, tour.getAscent());
		assertTrue(tour.hasGeometry());
		assertEquals(Arrays.asList("1004", "1008"), api.searchOnWeb("Watzmann", "tour"));
		assertEquals(Arrays.asList("1007"), api.searchOnWeb("klamm", "102"));
	}

	@Test
	public void categoryCacheIsReadOnlyWhenWritten() throws IOException {
		OAApiV1 api = OAApiV1.instance(context());
		try {
			// getOids throws IOException while category 4711 has no cache entry.
			api.getOids("4711", null, null, null);
			fail("not cached yet");
		} catch (IOException expected) {
			// the element loader then loads the category from the web
		}
		ArrayList<TourOrPoi> elements = new ArrayList<TourOrPoi>(api.getFullDataGsonsFromWeb("1001,1005,1002"));
		api.cacheGsonsToInternalStorage("4711", elements);
		assertEquals(3, api.getOids("4711", null, null, null).size());
		// The region filter r3 leaves only 1002 of the three cached objects, and the fourth
		// argument with 1005 leaves one.
		List<TourOrPoi> inAllgaeu = api.getOids("4711", new String[] { "r3" }, null, null);
		assertEquals(1, inAllgaeu.size());
		assertEquals("1002", inAllgaeu.get(0).getId());
		assertEquals(1, api.getOids("4711", null, null, new String[] { "1005" }).size());

		try {
			api.receiveDetailedGsonFromInternalStorage("1001");
			fail("details not cached yet");
		} catch (IOException expected) {
			// loaded from the web instead
		}
		api.cacheDetailedGsonsToInternalStorage(api.receiveDetailedTourOrPoisFromWeb("1001"));
		assertEquals("Zugspitze über das Reintal", api.receiveDetailedGsonFromInternalStorage("1001").getTitle());

		api.addToSaveOfflineSet(elements);
		// Removing the element at index 1 leaves 2 of the 3 in the save-offline set.
		api.removeFromSaveOfflineSet(elements.get(1));
		assertEquals(2, api.getSaveOfflineSet().size());
		// removeCondition of 1002 drops that object from the cached category, so 3 become 2.
		api.removeCondition("1002");
		assertEquals(2, api.getOids("4711", null, null, null).size());
	}

	@Test
	public void idsAreAskedForIn40s() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 85; i++) {
			ids.add(Integer.toString(i));
		}
		// 85 ids go out in chunks of at most 40, giving 40, 40 and 5, so the last request is 80 to
		// 84; 80 ids make exactly 2 requests, and an empty array makes none.
		String[] requests = WebUtils.requestifyIdCollection(ids);
		assertEquals(3, requests.length);
		assertEquals(40, requests[0].split(",").length);
		assertEquals("80,81,82,83,84", requests[2]);
		assertEquals(2, WebUtils.requestifyIdCollection(ids.subList(0, 80)).length);
		assertEquals(0, WebUtils.requestifyIdArray(new String[0]).length);
		// With the last argument set, here to yesterday, the request string is null.
		assertNull(OAApiV1.instance(context()).createObjectsRequestString("100", TreeType.TOUR, null, "yesterday"));
	}
}
