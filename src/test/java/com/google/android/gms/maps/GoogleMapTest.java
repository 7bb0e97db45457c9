package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Google Maps stand-in keeps the map's state and computes its camera and projection.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest {

	private GoogleMap newMap() {
		GoogleMap map = new GoogleMap(RuntimeEnvironment.getApplication());
		map.setSize(400, 600);
		return map;
	}

	@Test
	public void cameraUpdatesApplyAtOnceAndAreReportedAfterwards() {
		GoogleMap map = newMap();
		final List<String> events = new ArrayList<String>();
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				events.add("change " + position.zoom);
			}
		});
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.42, 10.98), 12));
		assertEquals(12f, map.getCameraPosition().zoom, 0);
		assertEquals(47.42, map.getCameraPosition().target.latitude, 1e-9);
		assertTrue(events.isEmpty());

		map.animateCamera(CameraUpdateFactory.zoomTo(14), 500, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				events.add("finish");
			}

			@Override
			public void onCancel() {
				events.add("cancel");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[finish, change 14.0]", events.toString());
		assertEquals(10.98, map.getCameraPosition().target.longitude, 1e-9);

		events.clear();
		map.animateCamera(CameraUpdateFactory.zoomTo(30), 500, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				events.add("finish");
			}

			@Override
			public void onCancel() {
				events.add("cancel");
			}
		});
		map.stopAnimation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel, change 21.0]", events.toString());
	}

	@Test
	public void boundsAreFittedAndProjected() {
		GoogleMap map = newMap();
		LatLngBounds bounds = LatLngBounds.builder().include(new LatLng(47.3, 10.9)).include(new LatLng(47.6, 11.3)).build();
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		VisibleRegion region = map.getProjection().getVisibleRegion();
		assertTrue(region.latLngBounds.contains(new LatLng(47.3, 10.9)));
		assertTrue(region.latLngBounds.contains(new LatLng(47.6, 11.3)));
		assertFalse(region.latLngBounds.contains(new LatLng(48.5, 11.0)));
		assertEquals(region.nearLeft.latitude, region.nearRight.latitude, 1e-9);

		Projection projection = map.getProjection();
		Point center = projection.toScreenLocation(map.getCameraPosition().target);
		assertEquals(new Point(200, 300), center);
		LatLng back = projection.fromScreenLocation(new Point(37, 512));
		assertEquals(new Point(37, 512), projection.toScreenLocation(back));
	}

	@Test
	public void boundsBuilderTakesTheNarrowerWayRoundTheGlobe() {
		LatLngBounds bounds = LatLngBounds.builder().include(new LatLng(0, 170)).include(new LatLng(10, -170)).build();
		assertEquals(170, bounds.southwest.longitude, 0);
		assertEquals(-170, bounds.northeast.longitude, 0);
		assertTrue(bounds.contains(new LatLng(5, 179)));
		assertFalse(bounds.contains(new LatLng(5, 0)));
	}

	@Test
	public void markersRemoveThemselvesAndTheLocationSourceIsActivated() {
		GoogleMap map = newMap();
		Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(47, 11)).title("Hütte"));
		assertEquals("Hütte", marker.getTitle());
		marker.remove();
		map.clear();

		final List<String> calls = new ArrayList<String>();
		LocationSource source = new LocationSource() {
			@Override
			public void activate(OnLocationChangedListener listener) {
				calls.add("activate");
				listener.onLocationChanged(new Location("test"));
			}

			@Override
			public void deactivate() {
				calls.add("deactivate");
			}
		};
		map.setLocationSource(source);
		assertTrue(calls.isEmpty());
		map.setMyLocationEnabled(true);
		map.setLocationSource(null);
		assertEquals("[activate, deactivate]", calls.toString());
	}
}
