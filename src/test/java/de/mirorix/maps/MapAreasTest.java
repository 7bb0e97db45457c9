/*
 * Checks the arithmetic of zoom `Range` objects and the polygon sets that `MapPolygons` returns
 * for each `MapLayerType`. The first test unites, intersects and clamps ranges. The second tests
 * whether fixed sample coordinates fall inside the inner, outer, positive and negative polygons of
 * the regional layers.
 */
package de.mirorix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/**
 * Zoom ranges of the layers and the areas that the regional layers cover.
 */
public class MapAreasTest {

	@Test
	public void zoomRanges() {
		Range summer = new Range(10, 17);
		Range osm = new Range(3, 17);
		// `add` yields the bounds that span both ranges: the minimum of 10 and 3 is 3, and the
		// maximum stays 17.
		assertEquals(3, summer.add(osm).getMinimum());
		assertEquals(17, summer.add(osm).getMaximum());
		assertEquals(16, summer.intersect(new Range(10, 16)).getMaximum());
		assertTrue(summer.contains(10));
		// `contains` also takes floats, and 9.5 lies below the minimum of 10.
		assertFalse(summer.contains(9.5f));
		// `match` clamps a zoom into the range and rounds it inside it: 8.2 rises to 10, 19 falls
		// to 17, and 12.6 rounds to 13.
		assertEquals(10, summer.match(8.2f));
		assertEquals(17, summer.match(19f));
		assertEquals(13, summer.match(12.6f));
	}

	@Test
	public void regionalLayersCoverTheirAreas() {
		LatLng garmisch = new LatLng(47.49, 11.09);
		LatLng zurich = new LatLng(47.37, 8.54);
		LatLng paris = new LatLng(48.85, 2.35);
		assertTrue(MapPolygons.contains(MapPolygons.getInnerPolygons(MapLayerType.OUTDOORACTIVE_SUMMER), garmisch));
		assertFalse(MapPolygons.contains(MapPolygons.getOuterPolygons(MapLayerType.OUTDOORACTIVE_SUMMER), paris));
		assertTrue(MapPolygons.contains(MapPolygons.getInnerPolygons(MapLayerType.SWISSTOPO), zurich));
		assertFalse(MapPolygons.contains(MapPolygons.getPositivePolygons(MapLayerType.SWISSTOPO), garmisch));
		// The negative polygons asked for with the summer and OSM layers together contain
		// Garmisch, which lies inside the summer layer's inner area.
		assertTrue(MapPolygons.contains(
				MapPolygons.getNegativePolygons(MapLayerType.OUTDOORACTIVE_SUMMER, MapLayerType.MIRORIX_OSM), garmisch));
		// The OSM layer has no positive polygons, so the result is null rather than an empty set.
		assertNull(MapPolygons.getPositivePolygons(MapLayerType.MIRORIX_OSM));
	}
}
