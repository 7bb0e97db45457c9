/*
 * Builds a `Route` from a `GuidanceInput` bundle that holds a geometry string and crossings, and
 * checks how it cuts the route into linked legs. It also checks the distance of each leg and the
 * remaining distance in both directions. One test reads crossings from a JSON routing answer with
 * Gson.
 */
package de.mirorix.routeguidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import com.google.gson.Gson;

import de.mirorix.objects.DetailedTourOrPoi;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Route guidance's route: the geometry cut into legs at its crossings, and the way left on a leg.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/** five points eastwards and then northwards; the third is a crossing */
	private static final String GEOMETRY = "11.0,47.0,500 11.001,47.0,510 11.002,47.0,520 11.002,47.001,530 11.002,47.002,540";

	private static Location location(double latitude, double longitude) {
		Location location = new Location("test");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void crossingsCutTheGeometryIntoLinkedLegs() {
		ArrayList<Crossing> crossings = new ArrayList<Crossing>();
		// A crossing is given as latitude and then longitude, the reverse of the geometry's
		// "longitude,latitude,altitude" order. This one matches the geometry's third point.
		crossings.add(new Crossing(47.0, 11.002));
		// far from the route: left out
		crossings.add(new Crossing(46.0, 10.0));
		Bundle bundle = new Bundle();
		bundle.putString("geometry", GEOMETRY);
		bundle.putParcelableArrayList("crossings", crossings);
		Route route = new Route(new GuidanceInput(bundle));

		// start, crossing, end
		assertEquals(3, route.getWaypoints().size());

		Location onFirstLeg = location(47.0001, 11.0005);
		Leg first = route.getNearestLeg(onFirstLeg);
		// `getNextLeg(false)` is the neighbour towards the start, and `true` the one towards the
		// end. The first leg has none before it, and the second has none after it.
		assertNull(first.getNextLeg(false));
		Leg second = first.getNextLeg(true);
		assertSame(first, second.getNextLeg(false));
		assertNull(second.getNextLeg(true));
		// Both legs have three points because they share the crossing: points one to three, and
		// three to five.
		assertEquals(3, first.getWaypoints().size());
		assertEquals(3, second.getWaypoints().size());
		// The legs' distances add up to the whole route within 1 cm.
		assertEquals(route.getDistance(), first.getDistance() + second.getDistance(), 0.01);

		// the way left forwards and backwards adds up to the leg
		float forwards = first.getRemainingDistance(onFirstLeg, true);
		float backwards = first.getRemainingDistance(onFirstLeg, false);
		assertEquals(first.getDistance(), forwards + backwards, 1.0);
		// The point sits a quarter of the way along a 0.002° leg at 47° N. That leg is about 152 m
		// long, so about 114 m lie ahead and 38 m behind.
		assertTrue(forwards > backwards);
	}

	@Test
	public void aTourWithoutCrossingsIsOneLeg() {
		DetailedTourOrPoi tour = new DetailedTourOrPoi();
		// The geometry's altitude is optional: here the points have only longitude and latitude.
		tour.setGeometry("11.0,47.0 11.01,47.0");
		GuidanceInput input = new GuidanceInput(GuidanceInput.createBundle(tour));
		assertFalse(input.hasCrossings());

		Route route = new Route(input);
		assertEquals(2, route.getWaypoints().size());
		// Without crossings there is one leg, so it has no following leg.
		Leg leg = route.getNearestLeg(location(47.001, 11.005));
		assertNull(leg.getNextLeg(true));
		// about 760 m at this latitude
		assertEquals(760, route.getDistance(), 10);
	}

	@Test
	public void crossingsAreReadFromTheRoutingAnswer() {
		// An answer with status "OK" and one crossing counts as valid, and its coordinates come
		// back as a location.
		Crossings crossings = new Gson().fromJson("{\"status\":\"OK\",\"crossings\":[{\"lat\":47.0,\"lng\":11.002}]}", Crossings.class);
		assertTrue(crossings.isValid());
		assertEquals(47.0, crossings.getCrossings().get(0).getLocation().getLatitude(), 1e-9);
	}
}
