/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.Projection, which no registry serves
 * (a renderer): converts between positions and view pixels for the camera and view size that the
 * map had when GoogleMap.getProjection was called, in Web-Mercator (the camera's bearing turns the
 * view about its centre; tilt is not drawn and so not applied).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	/** Web-Mercator leaves out the poles beyond this latitude. */
	private static final double MAX_LATITUDE = 85.05112877980659;

	private final CameraPosition mCamera;
	private final int mWidth;
	private final int mHeight;
	/** Side of the whole world in pixels at the camera's zoom. */
	private final double mWorldSize;
	private final double mCos;
	private final double mSin;

	Projection(CameraPosition camera, int width, int height, float tileSize) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
		mWorldSize = tileSize * Math.pow(2, camera.zoom);
		double bearing = Math.toRadians(camera.bearing);
		mCos = Math.cos(bearing);
		mSin = Math.sin(bearing);
	}

	/** The view pixel of the position (it may lie outside the view). */
	public Point toScreenLocation(LatLng location) {
		double dx = (mercatorX(location.longitude) - mercatorX(mCamera.target.longitude)) * mWorldSize;
		// the nearer way round the globe
		if (dx > mWorldSize / 2) {
			dx -= mWorldSize;
		} else if (dx < -mWorldSize / 2) {
			dx += mWorldSize;
		}
		double dy = (mercatorY(location.latitude) - mercatorY(mCamera.target.latitude)) * mWorldSize;
		double x = dx * mCos + dy * mSin;
		double y = -dx * mSin + dy * mCos;
		return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
	}

	/** The position shown at the view pixel. */
	public LatLng fromScreenLocation(Point point) {
		double x = point.x - mWidth / 2.0;
		double y = point.y - mHeight / 2.0;
		double dx = x * mCos - y * mSin;
		double dy = x * mSin + y * mCos;
		double longitude = mCamera.target.longitude + dx / mWorldSize * 360;
		double worldY = mercatorY(mCamera.target.latitude) + dy / mWorldSize;
		return new LatLng(latitudeOf(Math.max(0, Math.min(1, worldY))), normalizeLongitude(longitude));
	}

	/** What the view shows: its bottom corners and the bounds around all four corners. */
	public VisibleRegion getVisibleRegion() {
		Point[] corners = { new Point(0, 0), new Point(mWidth, 0), new Point(0, mHeight), new Point(mWidth, mHeight) };
		double south = 90, north = -90, west = Double.POSITIVE_INFINITY, east = Double.NEGATIVE_INFINITY;
		for (Point corner : corners) {
			double x = corner.x - mWidth / 2.0;
			double y = corner.y - mHeight / 2.0;
			// longitude offsets from the target, unwrapped
			double offset = (x * mCos - y * mSin) / mWorldSize * 360;
			west = Math.min(west, offset);
			east = Math.max(east, offset);
			double latitude = fromScreenLocation(corner).latitude;
			south = Math.min(south, latitude);
			north = Math.max(north, latitude);
		}
		LatLngBounds bounds;
		if (east - west >= 360) {
			bounds = new LatLngBounds(new LatLng(south, -180), new LatLng(north, 180));
		} else {
			double longitude = mCamera.target.longitude;
			bounds = new LatLngBounds(new LatLng(south, normalizeLongitude(longitude + west)),
					new LatLng(north, normalizeLongitude(longitude + east)));
		}
		return new VisibleRegion(fromScreenLocation(new Point(0, mHeight)), fromScreenLocation(new Point(mWidth, mHeight)),
				bounds);
	}

	/** Web-Mercator x of a longitude: 0 at the 180th meridian west, 1 at 180° east. */
	static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Web-Mercator y of a latitude: 0 at the north edge of the map, 1 at the south edge. */
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** The latitude at Web-Mercator y. */
	static double latitudeOf(double mercatorY) {
		return 90 - 360 * Math.atan(Math.exp((mercatorY - 0.5) * 2 * Math.PI)) / Math.PI;
	}

	private static double normalizeLongitude(double longitude) {
		double result = ((longitude + 180) % 360 + 360) % 360 - 180;
		// keep the east edge of the world at 180 rather than -180
		return result == -180 && longitude > 0 ? 180 : result;
	}
}
