/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.GoogleMap, which no registry serves
 * (a renderer): a plain class with the members that the app calls. It keeps the map's state
 * (markers, polylines, tile overlays, camera, map type, listeners, controls, location source) and
 * draws nothing. Camera updates take effect at once; as on a device, the camera listener and the
 * callback of an animation hear of it afterwards on the main thread (callback first). Starting a
 * camera move or stopAnimation before that cancels the animation (its callback's onCancel).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	/** Side of a map tile in dp, as the maps render them. */
	private static final int TILE_SIZE_DP = 256;

	/**
	 * Hears of the end of a camera animation.
	 */
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	/**
	 * Makes the views of the info windows of markers.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/**
		 * @return true if the click was handled (the map then neither centres the marker nor shows
		 *         its info window)
		 */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
	private final UiSettings mUiSettings = new UiSettings();

	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mMapType = MAP_TYPE_NORMAL;
	private int mWidth;
	private int mHeight;
	/** Side of a tile in pixels at zoom 0. */
	private final float mTileSize;

	private CancelableCallback mRunningAnimation;
	private boolean mCameraChangePending;

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;

	private boolean mMyLocationEnabled;
	private LocationSource mLocationSource;
	private Location mMyLocation;
	private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			mMyLocation = location;
		}
	};

	/**
	 * A map filling the screen until SupportMapFragment tells the size of its view.
	 */
	GoogleMap(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		mTileSize = TILE_SIZE_DP * metrics.density;
	}

	void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * The range is fixed here, while the real map's maximum zoom varies with map type and place.
	 */
	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkers);
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline(options, mPolylines);
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		return new TileOverlay(options, mTileOverlays);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	/**
	 * Moves the camera; the callback, if any, hears onFinish before the camera listener hears of
	 * the move, or onCancel if another move or stopAnimation comes first.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// durationMs is ignored here; the real map throws IllegalArgumentException unless it is
		// above 0.
		cancelAnimation();
		mCamera = update.apply(mCamera, mWidth, mHeight, mTileSize);
		mRunningAnimation = callback;
		announceCameraChange();
	}

	public void moveCamera(CameraUpdate update) {
		cancelAnimation();
		mCamera = update.apply(mCamera, mWidth, mHeight, mTileSize);
		announceCameraChange();
	}

	public void stopAnimation() {
		cancelAnimation();
	}

	/** Removes all markers, polylines and tile overlays. */
	public void clear() {
		for (Marker marker : new ArrayList<Marker>(mMarkers)) {
			marker.remove();
		}
		for (Polyline polyline : new ArrayList<Polyline>(mPolylines)) {
			polyline.remove();
		}
		for (TileOverlay overlay : new ArrayList<TileOverlay>(mTileOverlays)) {
			overlay.remove();
		}
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public int getMapType() {
		return mMapType;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	/** A projection for the current camera and view size; it does not follow later moves. */
	public Projection getProjection() {
		return new Projection(mCamera, mWidth, mHeight, mTileSize);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	/**
	 * Replaces the source of the my-location position; while my location is enabled the old
	 * source is deactivated and the new one activated.
	 */
	public void setLocationSource(LocationSource source) {
		if (mMyLocationEnabled && mLocationSource != null) {
			mLocationSource.deactivate();
		}
		mLocationSource = source;
		if (mMyLocationEnabled && mLocationSource != null) {
			mLocationSource.activate(mMyLocationListener);
		}
	}

	/** Shows the my-location position: activates the location source, or deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		// Without a location source nothing is shown here, where the real map would fall back on
		// its own location provider.
		if (enabled == mMyLocationEnabled) {
			return;
		}
		mMyLocationEnabled = enabled;
		if (mLocationSource != null) {
			if (enabled) {
				mLocationSource.activate(mMyLocationListener);
			} else {
				mLocationSource.deactivate();
				mMyLocation = null;
			}
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	/**
	 * These listeners and the info window adapter are kept but never called, as this map takes no
	 * touches.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	private void cancelAnimation() {
		CancelableCallback running = mRunningAnimation;
		mRunningAnimation = null;
		if (running != null) {
			running.onCancel();
		}
	}

	/** Tells the animation callback and the camera listener of the move, once per main loop turn. */
	private void announceCameraChange() {
		if (!mCameraChangePending) {
			mCameraChangePending = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCameraChangePending = false;
					CancelableCallback finished = mRunningAnimation;
					mRunningAnimation = null;
					if (finished != null) {
						finished.onFinish();
					}
					if (mOnCameraChangeListener != null) {
						mOnCameraChangeListener.onCameraChange(mCamera);
					}
				}
			});
		}
	}
}
