/*
 * Checks the geometry strings of space-separated longitude,latitude[,altitude[,time]] points:
 * parsing them to Location lists, writing them back, and summing altitude gain and loss.
 */
package de.mirorix.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryCalculatorTest {

	@Test
	public void geometryStringRoundTrip() {
		// The token bad is skipped and a missing or empty altitude reads as 0, so three points
		// remain.
		ArrayList<Location> locations = GeometryCalculator.getLocations("11.5,47.2,800 11.6,47.3 bad 11.7,47.4,,");
		assertEquals(3, locations.size());
		assertEquals(800, locations.get(0).getAltitude(), 0);
		assertEquals(0, locations.get(1).getAltitude(), 0);
		assertEquals(47.4, locations.get(2).getLatitude(), 0);
		assertEquals("11.5,47.2,800", GeometryCalculator.getGeometry(locations.subList(0, 1)));

		Location timed = new Location("test");
		timed.setLongitude(1);
		timed.setLatitude(2);
		timed.setTime(5000);
		// A point with a time gets it as a fourth field, after an altitude of 0 when none was set.
		assertEquals("1.0,2.0,0,5000", GeometryCalculator.getGeometry(timed));
	}

	@Test
	public void ascentAndDescentWithHysteresis() {
		String geometry = "11.0,47.0,1000 11.0,47.01,1100 11.0,47.02,1080 11.0,47.03,1200";
		assertEquals(1000, GeometryCalculator.getMinAltitude(GeometryCalculator.getLocations(geometry)), 0);
		assertEquals(1200, GeometryCalculator.getMaxAltitude(GeometryCalculator.getLocations(geometry)), 0);
		// Ascent is 200 rather than 100 + 120 = 220, and descent is 0 rather than 20, so the 20 m
		// dip between 1100 and 1080 is not counted. Points without altitude give no ascent.
		assertEquals(200, GeometryCalculator.getAscent(geometry), 0.001);
		assertEquals(0, GeometryCalculator.getDescent(geometry), 0.001);
		assertEquals(0, GeometryCalculator.getAscent("11.0,47.0 11.0,47.1"), 0);
	}

	@Test
	public void pointsWithin50MetresFormOneSegment() {
		Vector<Location> points = new Vector<Location>();
		double[][] values = { { 47.0, 100 }, { 47.0001, 140 }, { 47.01, 120 }, { 47.02, 110 } };
		for (double[] value : values) {
			Location location = new Location("test");
			location.setLatitude(value[0]);
			location.setLongitude(11);
			location.setAltitude(value[1]);
			points.add(location);
		}
		double[] ascentAndDescent = GeometryCalculator.getAscentAndDescent(points);
		// The first two points are about 11 m apart; with 140 left out of the sum, 100 to 120
		// gives ascent 20 and 120 to 110 gives descent 10.
		assertEquals(20, ascentAndDescent[0], 0.001);
		assertEquals(10, ascentAndDescent[1], 0.001);
	}
}
