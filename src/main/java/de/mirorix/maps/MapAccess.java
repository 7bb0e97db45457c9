package de.mirorix.maps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.location.LocationManagement;
import de.mirorix.utils.Convert;
import de.mirorix.utils.Log;
import de.mirorix.utils.OrientationUtils;

import java.util.Queue;

public class MapAccess implements GoogleMap.OnCameraChangeListener {

	public static interface LayerInfo {
		Range getZoomRange();
	}

	public static interface MarkerHolder {
		Marker getMarker();
	}

	public static interface OnAnimationFinishListener {
		void onAnimationFinished();
	}

	/**
	 * Is responsible to maintain the changing of the camera of the map. Needed
	 * to toggle the tracking-button or maintain the zoom level to match tile
	 * providers.
	 * 
	 */
	public static interface CameraChangedListener {
		void onCameraChanged();

		void onZoomChanged();
	}

	private static final int STANDARD_ZOOM = 15;

	private Context mContext;
	private LayerInfo mLayerInfo;
	private GoogleMap mMap;
	private LocationManagement mLocationManagement;
	private CameraChangedListener mCameraChangedListener;
	private Boolean mSensorAnimationLock = null;

	private float mCurrentZoom = -1;

	/**
	 * This is a class to handle a given map. This class is responsible for all
	 * map calls.
	 * 
	 */
	public MapAccess(Activity activity) {
		Log.d(getClass(), "Initializing the map");
		MapsInitializer.initialize(activity.getApplicationContext());
		mContext = activity;
	}

	/**
	 * This is the method you MUST call every time the fragment will show the
	 * map to avoid the app to crash.
	 * 
	 * 
	 * @param map
	 *            the GoogleMap to be used; may be null if no map is available.
	 */
	public void setMap(GoogleMap map) {
		mMap = map;
		if (mapAvailable()) {
			// Configuring the map:
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);

			// Listeners:
			mMap.setOnCameraChangeListener(this);
		}
	}

	public boolean mapAvailable() {
		return mMap != null;
	}

	public void setLayerInfo(LayerInfo layerInfo) {
		mLayerInfo = layerInfo;
	}

	public void setCameraChangedListener(CameraChangedListener listener) {
		mCameraChangedListener = listener;
	}

	public void setOnInfoWindowClickListener(
			GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener) {
		mMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
	}

	public void setOnMapLongClickListener(
			GoogleMap.OnMapLongClickListener onMapLongClickListener) {
		mMap.setOnMapLongClickListener(onMapLongClickListener);
	}

	public void setOnMarkerDragListener(
			GoogleMap.OnMarkerDragListener onMarkerDragListener) {
		mMap.setOnMarkerDragListener(onMarkerDragListener);
	}

	public void setOnMarkerClickListener(
			GoogleMap.OnMarkerClickListener onMarkerClickListener) {
		mMap.setOnMarkerClickListener(onMarkerClickListener);
	}

	public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter infoWindowAdapter) {
		mMap.setInfoWindowAdapter(infoWindowAdapter);
	}

	public void setBaseLayer(MapLayerType layerType) {
		mMap.setMapType(layerType.getGoogleMapType());
	}

	public boolean showsCustomLayer() {
		return mMap.getMapType() == GoogleMap.MAP_TYPE_NONE;
	}

	public void setLocationSource(LocationManagement locationManagement) {
		mLocationManagement = locationManagement;
		mMap.setLocationSource(mLocationManagement);
	}

	public float getZoom() {
		return mMap.getCameraPosition().zoom;
	}

	public LatLng getPosition() {
		return mMap.getCameraPosition().target;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions tileOverlayOptions) {
		return mMap.addTileOverlay(tileOverlayOptions);
	}

	public Marker addMarker(MarkerOptions markerOptions) {
		return mMap.addMarker(markerOptions);
	}

	public Polyline addPolyline(PolylineOptions polylineOptions) {
		// Polylines are raised to z-index 10 so they draw above lower layers.
		polylineOptions.zIndex(10);
		return mMap.addPolyline(polylineOptions);
	}

	/**
	 * Check if matching the zoom level.
	 * 
	 * @return True if zoom level has changed.
	 */
	public boolean adjustZoomLevel() {
		// Requires setLayerInfo to have been called; a null layer info fails here and in
		// initRouteGuidance.
		Range matchingZoomRange = mLayerInfo.getZoomRange();
		boolean hasChanged = false;
		if (!matchingZoomRange.contains(getZoom())) {
			// The zoom level is outside the layer's range, so snap it back into it
			hasChanged = true;
			// Range.match is expected to return the nearest zoom inside the range, which is then
			// animated to.
			zoomTo(matchingZoomRange.match(getZoom()));
		}
		return hasChanged;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Custom tile layers need integer zoom levels
		if (showsCustomLayer() && cameraPosition.zoom != Math.ceil(cameraPosition.zoom)) {
			zoomTo(Math.round(cameraPosition.zoom));
		} else if ((mCurrentZoom == cameraPosition.zoom) ||
				!adjustZoomLevel()) {
			// No re-adjusting of the zoom level was needed, so report the change
			if (mCurrentZoom != cameraPosition.zoom) {
				mCurrentZoom = cameraPosition.zoom;
				mCameraChangedListener.onZoomChanged();
			} else {
				mCameraChangedListener.onCameraChanged();
			}
		}
	}

	/**
	 * When changing locationTracking, make sure to update map:
	 * 
	 * @param locationTrackingMode
	 *            The location tracking mode which has been set.
	 */
	public void applyTrackingMode(BaseMapFragment.LocationTrackingMode locationTrackingMode) {
		switch (locationTrackingMode) {
		case TRACK:
			mMap.getUiSettings().setAllGesturesEnabled(true);
			break;
		case TRACK_N_ROTATE:
			mMap.getUiSettings().setAllGesturesEnabled(false);
			// Resetting to null makes the next updateSensorRotation call animate to the new
			// bearing instead of jumping.
			mSensorAnimationLock = null; // Important to enable the next
											// movement-call to update
			// map-angle.
			break;
		case NONE:
			mMap.getUiSettings().setAllGesturesEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Is used to set the start point of the map camera (POSITION): the user
	 * position if configured and known, otherwise the configured start position.
	 */
	public void moveCameraToStartingPoint() {
		// The user position is used only when the app is configured for it and a last location
		// exists; otherwise zoom 12 on the configured start position.
		Location location = mLocationManagement.getLastKnownLocation();
		if (AppProperties.startMapAtUserPosition() && location != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Convert.toLatLng(location),
					STANDARD_ZOOM));
		} else {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AppProperties.getMapStartPosition(), 12));
		}
	}

	public void initRouteGuidance() {
		// Show map at the user location if possible
		mMap.setMyLocationEnabled(false);
		Location location = mLocationManagement.getLastKnownLocation();
		int zoom = mLayerInfo.getZoomRange().getMaximum();
		if (location == null) {
			mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		} else {
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Convert.toLatLng(location), zoom));
		}
	}

	/**
	 * This function is used to hand over the zoom that should be used when
	 * re-adjusting the map to normal view (no tilt, no degree).
	 * 
	 * @param zoom
	 *            Is the zoom that should be used to view the map.
	 */
	public void animateToNormalizedMapWithZoom(float zoom) {
		CameraPosition cameraPosition = CameraPosition.builder()
				.bearing(0).tilt(0)
				.zoom(zoom)
				.target(getPosition())
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	public void animateToNormalizedMap(LatLng latLng) {
		CameraPosition cameraPosition = CameraPosition.builder()
				.bearing(0).tilt(0)
				.zoom(getZoom())
				.target(latLng)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	public void animateTo(LatLng latLng, float zoom) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 200, null);
	}

	public void moveTo(LatLng latLng, float zoom) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	/**
	 * Is called when displaying the map and sets the custom viewpoint for the
	 * current tracking mode.
	 * 
	 * @param locationTrackingMode
	 *            The current location tracking mode.
	 */
	public void initLocationOnMap(BaseMapFragment.LocationTrackingMode locationTrackingMode) {
		Location location = mLocationManagement.getLastKnownLocation();
		switch (locationTrackingMode) {
		case TRACK:
			if (location != null) {
				animateWithStandardZoomTo(Convert.toLatLng(location));
			}
			break;
		case NONE:
			animateToNormalizedMap(location == null ? getPosition()
					: Convert.toLatLng(location));
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * This method takes a queue of camera updates and executes them in a
	 * sequence.
	 * 
	 * @param animations
	 *            List of updates to be executed.
	 */
	public void animateSequence(final Queue<TourFly.CameraAnimation> animations) {
		// Cancelling a step ends the sequence and gives the camera listener back to this class, so
		// zoom adjustment resumes.
		final GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
				mMap.setOnCameraChangeListener(MapAccess.this);
			}
		};

		// While the sequence runs, this class's own zoom handling is replaced; each camera change
		// starts the next queued animation, and an empty queue restores this class as listener.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition pos) {
				if (!animations.isEmpty()) {
					final TourFly.CameraAnimation animation = animations.poll();
					mMap.animateCamera(animation.update, animation.millis, callback);
				} else {
					mMap.setOnCameraChangeListener(MapAccess.this);
				}
			}
		});

		// The first animation is started directly; later ones are chained by camera changes. An
		// empty queue leaves the temporary listener set until the next camera change.
		if (!animations.isEmpty()) {
			final TourFly.CameraAnimation animation = animations.poll();
			mMap.animateCamera(animation.update, animation.millis, callback);
		}
	}

	public void moveToBounds(LatLngBounds bounds) {
		mMap.moveCamera(createUpdateFromBounds(bounds, 20));
	}

	public void animateToBounds(LatLngBounds bounds) {
		mMap.animateCamera(createUpdateFromBounds(bounds, 75));
	}

	public void animateToBounds(double south, double west, double north,
								double east) {
		LatLngBounds bounds = new LatLngBounds(new LatLng(south, west),
				new LatLng(north, east));
		mMap.animateCamera(createUpdateFromBounds(bounds, 20));
	}

	/**
	 * Bounds of offline saved tracks are widened first so a tiny or single-point track does not
	 * force a zoom beyond the stored tiles.
	 */
	public void animateTrackToBounds(LatLngBounds bounds, boolean savedOffline) {
		if (savedOffline) {
			bounds = adjustBoundsForMaxZoomLevel(bounds);
		}
		mMap.animateCamera(createUpdateFromBounds(bounds, 40));
	}

	public void moveWithStandardZoomTo(LatLng position) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, STANDARD_ZOOM));
	}

	public void animateWithStandardZoomTo(LatLng position) {
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, STANDARD_ZOOM));
	}

	public void animateTo(LatLng position) {
		mMap.animateCamera(CameraUpdateFactory.newLatLng(position));
	}

	public void zoomTo(int zoom) {
		mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
	}

	public void updateSensorRotation(float degree, final OnAnimationFinishListener onAnimationFinishListener) {
		// The lock has three states: null means the next call animates the rotation, true means
		// that animation is still running and the call is ignored, false means later calls jump
		// straight to the new bearing.
		if (mapAvailable() && (mSensorAnimationLock == null || !mSensorAnimationLock)) {
			Location lastKnownLocation = mLocationManagement.getLastKnownLocation();
			float orientation = OrientationUtils.getRotatedDegree(mContext, degree);
			LatLng position = lastKnownLocation == null ? getPosition() : Convert.toLatLng(lastKnownLocation);
			CameraPosition cameraPosition = CameraPosition.builder().bearing(orientation).zoom(getZoom())
					.target(position).build();
			// Only the first update after a reset animates over 500 ms; stopping any running
			// animation first keeps the callback order predictable.
			if (mSensorAnimationLock == null) {
				mSensorAnimationLock = true;
				mMap.stopAnimation();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
						500, new GoogleMap.CancelableCallback() {

					@Override
					public void onFinish() {
						mSensorAnimationLock = false;
						// The finish listener is called only for a completed animation, not on
						// cancel, and must not be null here.
						onAnimationFinishListener.onAnimationFinished();
					}

					@Override
					public void onCancel() {
						mSensorAnimationLock = false;
					}
				});
			} else {
				mMap.stopAnimation();
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
	}

	public LatLngBounds getVisibleBounds() {
		return this.getProjection().getVisibleRegion().latLngBounds;
	}

	public LatLng getLatLngFromScreenLocation(Point point) {
		return getProjection().fromScreenLocation(point);
	}

	public Projection getProjection() {
		return mMap.getProjection();
	}

	public int getVisibleScreenWidth() {
		Point nearRight = getProjection().toScreenLocation(
				getProjection().getVisibleRegion().nearRight);
		Point nearLeft = getProjection().toScreenLocation(
				getProjection().getVisibleRegion().nearLeft);
		return nearRight.x - nearLeft.x;
	}

	public float getVisibleDistanceWidth() {
		Location nearRight = Convert.toLocation(getProjection()
				.getVisibleRegion().nearRight);
		Location nearLeft = Convert.toLocation(getProjection()
				.getVisibleRegion().nearLeft);
		return nearRight.distanceTo(nearLeft);
	}

	public void setMarkerToBeOnTop(final Activity activity, final MarkerHolder holder) {
		mMap.setInfoWindowAdapter(new EmptyWindowAdapter(activity));
		// Every marker click only shows the holder's marker info window; returning true suppresses
		// the default centering and info window of the clicked marker.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (holder.getMarker() != null) {
					holder.getMarker().showInfoWindow();
				}
				return true;
			}
		});
		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (holder.getMarker() != null) {
					holder.getMarker().showInfoWindow();
				}
			}
		});
	}

	private class EmptyWindowAdapter implements GoogleMap.InfoWindowAdapter {
		private Activity activity = null;

		public EmptyWindowAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// The info window is an empty zero-sized view, so a marker can be brought to the top
			// without a visible window.
			return activity.getLayoutInflater().inflate(R.layout.zero_dimension_layout, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	private CameraUpdate createUpdateFromBounds(LatLngBounds bounds,
			int padding) {
		DisplayMetrics displayMetrics = mContext
				.getResources().getDisplayMetrics();
		// Use only 80% height
		return CameraUpdateFactory.newLatLngBounds(bounds,
				displayMetrics.widthPixels,
				(int) (displayMetrics.heightPixels * .8f), padding);
	}

	/**
	 * This function shall assure, that a map initially loaded showing a certain
	 * bounding box has the maximal zoom level so that the layer can be loaded
	 * in the current position.
	 * 
	 * @param bounds
	 *            Bounds to be checked and adjusted, if needed.
	 * @return new bounds or bounds if no adjustment was needed.
	 */
	private static LatLngBounds adjustBoundsForMaxZoomLevel(LatLngBounds bounds) {
		LatLng southwest = bounds.southwest;
		LatLng northeast = bounds.northeast;
		// Use 1/400 of a degree as base for zooming ... used when the bounds
		// have a size of 0
		double latDistance = Math.abs(southwest.latitude - northeast.latitude);
		double lonDistance = Math
				.abs(southwest.longitude - northeast.longitude);
		double zoomingStep = 1. / 400;
		if (latDistance < zoomingStep) {
			Log.i(MapAccess.class, "changing zoom for lat");
			// For a single point (distance 0) each side moves out by 1/400 degree, so the span
			// becomes 2/400 degree.
			southwest = new LatLng(southwest.latitude - (zoomingStep - latDistance / 2), southwest.longitude);
			northeast = new LatLng(northeast.latitude + (zoomingStep - latDistance / 2), northeast.longitude);
			bounds =  new LatLngBounds(southwest, northeast);
		} else if (lonDistance < zoomingStep) {
			Log.i(MapAccess.class, "changing zoom for lon");
			southwest = new LatLng(southwest.latitude, southwest.longitude - (zoomingStep - lonDistance / 2));
			northeast = new LatLng(northeast.latitude, northeast.longitude + (zoomingStep - lonDistance / 2));
			bounds =  new LatLngBounds(southwest, northeast);
		}
		return bounds;
	}
}
