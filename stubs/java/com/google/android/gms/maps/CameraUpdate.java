/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.CameraUpdate, which no registry serves
 * (a renderer): a camera move that CameraUpdateFactory builds and GoogleMap applies to its camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** A whole camera position; the other fields are unused then. */
	private final CameraPosition mPosition;
	/** A new target, or null to keep the current one. */
	private final LatLng mTarget;
	/** A new zoom, or NaN to keep the current one. */
	private final float mZoom;
	/** Bounds to fit, or null. */
	private final LatLngBounds mBounds;
	/** Size of the area to fit the bounds in, 0 for the map's own size. */
	private final int mWidth;
	private final int mHeight;
	private final int mPadding;

	private CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int width,
			int height, int padding) {
		mPosition = position;
		mTarget = target;
		mZoom = zoom;
		mBounds = bounds;
		mWidth = width;
		mHeight = height;
		mPadding = padding;
	}

	static CameraUpdate position(CameraPosition position) {
		return new CameraUpdate(position, null, Float.NaN, null, 0, 0, 0);
	}

	static CameraUpdate targetAndZoom(LatLng target, float zoom) {
		return new CameraUpdate(null, target, zoom, null, 0, 0, 0);
	}

	static CameraUpdate bounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(null, null, Float.NaN, bounds, width, height, padding);
	}

	/**
	 * The camera position that results from this update on a camera at current, for a map of the
	 * given size in pixels and tile scale (pixels per tile side at zoom 0).
	 */
	CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float tileSize) {
		if (mPosition != null) {
			return new CameraPosition(mPosition.target, GoogleMap.clampZoom(mPosition.zoom), mPosition.tilt, mPosition.bearing);
		}
		if (mBounds != null) {
			if (mWidth == 0 && mHeight == 0 && (mapWidth <= 0 || mapHeight <= 0)) {
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			}
			int width = (mWidth > 0 ? mWidth : mapWidth) - 2 * mPadding;
			int height = (mHeight > 0 ? mHeight : mapHeight) - 2 * mPadding;
			LatLngBounds b = mBounds;
			double lonSpan = b.northeast.longitude - b.southwest.longitude;
			if (lonSpan < 0) {
				lonSpan += 360;
			}
			double centerLon = b.southwest.longitude + lonSpan / 2;
			if (centerLon > 180) {
				centerLon -= 360;
			}
			double north = Projection.mercatorY(b.northeast.latitude);
			double south = Projection.mercatorY(b.southwest.latitude);
			LatLng center = new LatLng(Projection.latitudeOf((north + south) / 2), centerLon);
			// fractions of the world (0..1) that the bounds span across and down
			double fractionX = lonSpan / 360;
			double fractionY = south - north;
			double zoomX = fractionX > 0 ? log2(Math.max(1, width) / (tileSize * fractionX)) : GoogleMap.MAX_ZOOM;
			double zoomY = fractionY > 0 ? log2(Math.max(1, height) / (tileSize * fractionY)) : GoogleMap.MAX_ZOOM;
			float zoom = (float) Math.min(zoomX, zoomY);
			return new CameraPosition(center, GoogleMap.clampZoom(zoom), 0, 0);
		}
		LatLng target = mTarget != null ? mTarget : current.target;
		float zoom = Float.isNaN(mZoom) ? current.zoom : GoogleMap.clampZoom(mZoom);
		return new CameraPosition(target, zoom, current.tilt, current.bearing);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
