package de.mirorix.ar;

import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationManagement;
import de.mirorix.objects.TourOrPoiParcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The augmented reality screen: the camera picture with markers where places lie in it, a zoom
 * bar for the visibility range (AugmentedRealityFragment), and a map of the same markers
 * (ARMapFragment) that the options menu or a tap on a peak opens.
 * <p>
 * The extra "armode" (an ARMode name) chooses what it shows: PEAKFINDER (the default, from the
 * menu) the peaks of the mountain database around the user, TOURORPOIS the objects of the extra
 * "ar_tourorpois" (TourOrPoiParcelable list); tapping one of those ends the screen with the
 * result extra "objectId".
 * <p>
 * The direction of the camera comes from the rotation vector sensor (or accelerometer and
 * magnetic field), the location from LocationManagement; without them the screen shows the zoom
 * bar and waits.
 */
public class AugmentedReality extends ActionBarActivity implements SensorEventListener,
		LocationManagement.OnNewLocationListener {

	public enum ARMode {
		PEAKFINDER, TOURORPOIS;
	}

	public static final String EXTRA_AR_MODE = "armode";
	public static final String EXTRA_TOUR_OR_POIS = "ar_tourorpois";
	public static final String EXTRA_OBJECT_ID = "objectId";

	/** Near and far limit of the peak icons in metres: foreground, middleground, background. */
	private static final float[] AR_RANGE_LIMITS = { 15000.0f, 50000.0f };

	private static final String TAG_AR = "augmentedReality";
	private static final String TAG_MAP = "augmentedRealityMap";
	/** Weight of a new value of the accelerometer or magnetic field against the previous ones. */
	private static final float SMOOTHING = 0.15f;

	private ARMode mMode;
	private ArrayList<TourOrPoiParcelable> mElements;
	private AugmentedRealityFragment mARFragment;
	private ARMapFragment mMapFragment;

	private CacheDataSource mDataSource;
	private AsyncTask<Void, Void, List<ARMarker>> mMarkerLoader;

	private SensorManager mSensorManager;
	private final float[] mRotation = new float[9];
	private float[] mGravity;
	private float[] mGeomagnetic;
	private GeomagneticField mGeomagneticField;

	/**
	 * @return the distances in metres from which on the peaks get the middleground icon (index
	 *         0) and the background icon (index 1)
	 */
	public static float[] getARRangeLimits() {
		// A copy, so callers cannot change the limits.
		return AR_RANGE_LIMITS.clone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMode = ARMode.PEAKFINDER;
		String mode = getIntent().getStringExtra(EXTRA_AR_MODE);
		if (mode != null) {
			// valueOf throws for a name that is not an ARMode.
			mMode = ARMode.valueOf(mode);
		}
		// A header text from the caller titles the screen; only without one does the mode choose
		// the title.
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(mMode == ARMode.PEAKFINDER ? R.string.Gipfelfinder : R.string.Live_Ansicht);
		}
		mElements = getIntent().getParcelableArrayListExtra(EXTRA_TOUR_OR_POIS);
		if (mElements == null) {
			mElements = new ArrayList<TourOrPoiParcelable>();
		}
		setContentView(R.layout.augmented_reality_activity);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a restart the fragment manager restores the fragments; looking them up by tag
		// keeps a second copy from being made.
		mARFragment = (AugmentedRealityFragment) fragmentManager.findFragmentByTag(TAG_AR);
		if (mARFragment == null) {
			mARFragment = new AugmentedRealityFragment();
		}
		mMapFragment = (ARMapFragment) fragmentManager.findFragmentByTag(TAG_MAP);
		if (mMapFragment == null) {
			mMapFragment = ARMapFragment.newInstance(mMode);
		}
		// set before the fragment makes its view, which takes it over
		mARFragment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onAugmentedViewTouched(event);
			}
		});
		// Added only on the first creation; otherwise the restored fragment is already in the
		// container.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(R.id.augmented_reality_container, mARFragment, TAG_AR).commit();
		}
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (!isMapShown()) {
					// the map titles the screen with its highlighted marker
					getSupportActionBar().setTitle(getTitle());
				}
				supportInvalidateOptionsMenu();
			}
		});

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// ARData is static, so markers of an earlier screen would show until the first load ends.
		ARData.setMarkers(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The rotation vector is preferred; without it both accelerometer and magnetic field are
		// needed, and with neither no orientation ever arrives.
		Sensor rotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotationVector != null) {
			mSensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
		} else {
			Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor magneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (accelerometer != null && magneticField != null) {
				mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
				mSensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		LocationManagement locationManagement = LocationManagement.instance();
		locationManagement.enableAccurateTracking(this);
		// The last known location starts the marker load without waiting for a new fix.
		if (locationManagement.getLastKnownLocation() != null) {
			onLocation(locationManagement.getLastKnownLocation());
		}
	}

	@Override
	protected void onPause() {
		// Sensors and location stay off while the screen is not in front.
		mSensorManager.unregisterListener(this);
		LocationManagement.instance().removeLocationListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMarkerLoader != null) {
			// A cancelled AsyncTask does not run onPostExecute, so the finished load no longer
			// touches this destroyed activity.
			mMarkerLoader.cancel(false);
			mMarkerLoader = null;
		}
		ARData.setMarkers(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.augmented_reality_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showsMap = isMapShown();
		menu.findItem(R.id.augmented_reality_menu_map).setVisible(!showsMap);
		menu.findItem(R.id.augmented_reality_menu_camera).setVisible(showsMap);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.augmented_reality_menu_map) {
			showMap(null);
			return true;
		} else if (item.getItemId() == R.id.augmented_reality_menu_camera) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isMapShown() {
		// Only showMap puts entries on the back stack, so any entry means the map is showing.
		return getSupportFragmentManager().getBackStackEntryCount() > 0;
	}

	/**
	 * Shows the map instead of the camera; back returns to the camera.
	 *
	 * @param selectedMarkerTitle the marker to highlight on the map, or null
	 */
	private void showMap(String selectedMarkerTitle) {
		if (selectedMarkerTitle != null) {
			mMapFragment.setSelectedMarkerTitle(selectedMarkerTitle);
		}
		// A second tap only changes the highlighted marker; it never stacks a second map.
		if (!isMapShown()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.augmented_reality_container, mMapFragment, TAG_MAP).addToBackStack(TAG_MAP).commit();
		}
	}

	/**
	 * A tap on an object ends the screen with its id, a tap on a peak shows it on the map.
	 */
	private boolean onAugmentedViewTouched(MotionEvent event) {
		AugmentedView view = mARFragment.getAugmentedView();
		ARMarker marker = view != null ? view.getMarkerAt(event.getX(), event.getY()) : null;
		if (marker == null) {
			return false;
		}
		// True is returned for every action on a marker so the gesture keeps arriving here; only
		// ACTION_UP acts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only an IdIconARMarker carries an object id to hand back.
			if (marker instanceof IdIconARMarker) {
				Intent result = new Intent();
				result.putExtra(EXTRA_OBJECT_ID, ((IdIconARMarker) marker).getId());
				setResult(RESULT_OK, result);
				finish();
			} else {
				showMap(marker.getName());
			}
		}
		return true;
	}

	@Override
	public void onNewGPSLocation(Location location) {
		// GPS fixes come to onNewNetworkLocation as well
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		onLocation(location);
	}

	private void onLocation(Location location) {
		ARData.setCurrentLocation(location);
		// Made anew for every location so that the declination added in updateOrientation fits
		// where the user is.
		mGeomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
				(float) location.getAltitude(), System.currentTimeMillis());
		mARFragment.setAltitudeString(location.hasAltitude() ? Math.round(location.getAltitude()) + " m"
				: getString(R.string.k_A_));
		// Only one load runs at a time; a new one starts only when the source of the shown markers
		// asks for it, or before the first load has finished.
		if (mMarkerLoader == null && (mDataSource == null || mDataSource.shouldRefreshMarkers(location))) {
			loadMarkers();
		}
		redraw();
	}

	/**
	 * Loads the markers for the current location in the background and hands them to the
	 * augmented view and the map.
	 */
	private void loadMarkers() {
		// mDataSource is set only when the load finishes, so shouldRefreshMarkers always asks the
		// source whose markers are shown.
		final CacheDataSource source = mMode == ARMode.PEAKFINDER ? new MountainDataSource(this)
				: new TourOrPoiDataSource(this, mElements);
		mMarkerLoader = new AsyncTask<Void, Void, List<ARMarker>>() {
			@Override
			protected List<ARMarker> doInBackground(Void... params) {
				return source.getMarkers();
			}

			@Override
			protected void onPostExecute(List<ARMarker> markers) {
				mMarkerLoader = null;
				mDataSource = source;
				ARData.setMarkers(markers);
				mMapFragment.setMarkers(markers);
				redraw();
			}
		};
		// The thread pool keeps the load from waiting behind other AsyncTasks on the serial
		// executor.
		mMarkerLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void redraw() {
		AugmentedView view = mARFragment.getAugmentedView();
		if (view != null) {
			// postInvalidate may be called from any thread.
			view.postInvalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean haveRotation;
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ROTATION_VECTOR:
			// some devices give more than the four values that the conversion takes
			SensorManager.getRotationMatrixFromVector(mRotation,
					event.values.length > 4 ? Arrays.copyOf(event.values, 4) : event.values);
			haveRotation = true;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			mGravity = smooth(event.values, mGravity);
			// The matrix needs both readings; getRotationMatrix also returns false, e.g. in free
			// fall, and nothing is updated then.
			haveRotation = mGeomagnetic != null
					&& SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mGeomagnetic = smooth(event.values, mGeomagnetic);
			haveRotation = mGravity != null && SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic);
			break;
		default:
			haveRotation = false;
			break;
		}
		if (haveRotation) {
			updateOrientation();
			redraw();
		}
	}

	/**
	 * Low-pass filter: previous + 0.15 × (new - previous); e.g. 9.0 and a new 10.0 give 9.15. The
	 * first reading is copied because the sensor may reuse its values array.
	 */
	private static float[] smooth(float[] values, float[] previous) {
		if (previous == null) {
			return values.clone();
		}
		for (int i = 0; i < previous.length && i < values.length; i++) {
			previous[i] += SMOOTHING * (values[i] - previous[i]);
		}
		return previous;
	}

	/**
	 * Works out from the rotation matrix (device to world: east, north, up) where the camera on
	 * the back looks and how the screen is turned, and stores it in ARData.
	 */
	private void updateOrientation() {
		float[] r = mRotation;
		// the camera looks along the device's -z axis
		double lookX = -r[2];
		double lookY = -r[5];
		double lookZ = -r[8];
		// atan2(east, north) counts clockwise from north; e.g. looking due east, (1, 0), gives 90.
		double azimuth = Math.toDegrees(Math.atan2(lookX, lookY));
		if (mGeomagneticField != null) {
			// magnetic to true north
			azimuth += mGeomagneticField.getDeclination();
		}
		// Brings the angle into 0..360 after the declination; e.g. -30 becomes 330.
		azimuth = (azimuth + 360) % 360;
		// Rounding can put lookZ just beyond ±1, where asin would give NaN.
		double pitch = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, lookZ))));

		// the screen's up direction in device axes depends on how the screen is turned
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		double upX;
		double upY;
		double upZ;
		// Each case takes the device axis that points to the top of the screen at that display
		// rotation, as a column of the matrix.
		switch (rotation) {
		case Surface.ROTATION_90:
			upX = r[0];
			upY = r[3];
			upZ = r[6];
			break;
		case Surface.ROTATION_180:
			upX = -r[1];
			upY = -r[4];
			upZ = -r[7];
			break;
		case Surface.ROTATION_270:
			upX = -r[0];
			upY = -r[3];
			upZ = -r[6];
			break;
		default:
			upX = r[1];
			upY = r[4];
			upZ = r[7];
			break;
		}
		// right = look x world up, level up = right x look
		double rightX = lookY;
		double rightY = -lookX;
		double length = Math.sqrt(rightX * rightX + rightY * rightY);
		double roll = 0;
		// Looking almost straight up or down leaves no horizontal right direction and roll stays
		// 0; 1e-3 means within about 0.06 degrees of vertical.
		if (length > 1e-3) {
			rightX /= length;
			rightY /= length;
			double levelUpX = rightY * lookZ;
			double levelUpY = -rightX * lookZ;
			double levelUpZ = rightX * lookY - rightY * lookX;
			// The angle of the screen's up direction from the level up direction, positive towards
			// the right.
			roll = Math.toDegrees(Math.atan2(upX * rightX + upY * rightY, upX * levelUpX + upY * levelUpY + upZ
					* levelUpZ));
		}
		ARData.setOrientation((float) azimuth, (float) pitch, (float) roll);
	}
}
