/*
 * Checks TourOrPoiGsonAdapter registered on Gson: nested rating and elevation objects set the flat
 * fields, unset optional fields are left out on writing, and writing then reading back gives an
 * equal object.
 */
package de.mirorix.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import de.mirorix.objects.TourOrPoi;

public class TourOrPoiGsonAdapterTest {

	private final Gson mGson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiGsonAdapter()).create();

	@Test
	public void elevationAndRatingObjectsFillTheFlatFields() {
		TourOrPoi tour = mGson.fromJson("{\"id\":\"1\",\"difficulty\":2,\"rating\":{\"difficulty\":3},"
				+ "\"elevation\":{\"ascent\":500,\"descent\":400,\"minAltitude\":800,\"maxAltitude\":1300},\"unknown\":[1,2]}",
				TourOrPoi.class);
		// rating.difficulty 3 is used rather than the top-level 2, and the unknown key is ignored.
		assertEquals(3, tour.getDifficulty());
		assertEquals(500, tour.getAscent());
		assertEquals(1300, tour.getMaxAltitude(), 0);

		TourOrPoi empty = mGson.fromJson("{\"id\":\"2\",\"ascent\":7,\"elevation\":null,\"rating\":null}", TourOrPoi.class);
		// With null elevation and rating, the top-level ascent 7 is not used: ascent stays 0 and
		// difficulty is -1.
		assertEquals(0, empty.getAscent());
		assertEquals(-1, empty.getDifficulty());
	}

	@Test
	public void unsetOptionalFieldsAreLeftOut() {
		TourOrPoi poi = mGson.fromJson("{\"id\":\"3\",\"title\":\"Eibsee\",\"regions\":[]}", TourOrPoi.class);
		String json = mGson.toJson(poi, TourOrPoi.class);
		assertFalse(json, json.contains("favicon"));
		assertFalse(json, json.contains("price"));
		// An empty regions array is left out of the output too, and reads back as null.
		assertFalse(json, json.contains("regions"));
		assertTrue(json, json.contains("\"title\":\"Eibsee\""));
		TourOrPoi back = mGson.fromJson(json, TourOrPoi.class);
		assertEquals(poi, back);
		assertNull(back.getRegions());
	}
}
