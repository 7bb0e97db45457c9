package de.mirorix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.LocationSource;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

import java.util.ArrayList;

/**
 * Class to handle all location provider related things. This will handle
 * subscription on the location provider update events for all objects that need
 * updates.
 */
public class LocationManagement implements LocationSource {

	/**
	 * interface that clients will need to implement to register to location
	 * updates. Location management is a singleton and holds all registered
	 * listeners. A listener is only registered once, even if added repeatedly.
	 * 
	 */
	public interface OnNewLocationListener {
		public void onNewGPSLocation(Location location);

		public void onNewNetworkLocation(Location location);
	}

	/**
	 * decides whether a new location is accepted and how listeners are informed
	 * about it.
	 */
	private interface LocationHandler {
		public boolean acceptLocation(Location location);

		public void informListener(OnNewLocationListener listener, Location location);
	}

	// static data stuff
	/** Singleton instance. */
	private static LocationManagement unique = null;
	/**
	 * Minimum gap between two accepted GPS fixes. The clock restarts on every fix, even a rejected
	 * one, so fixes arriving more often than this are all dropped.
	 */
	private static final long GPS_INTERVALL = 500; // between accepted gps fixes in ms
	/**
	 * Update interval used for coarse observing: 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
	 */
	private static final long MINTIME_LONG = 5 * 60 * 1000; // between Fixes in ms
	/**
	 * Update interval used for fine observing: one second.
	 */
	private static final long MINTIME_SHORT = 1000; // between Fixes in ms

	/**
	 * NONE: no updates requested. COARSE: GPS and network at the long interval. FINE: GPS at the
	 * short interval. The start methods use this to avoid re-registering.
	 */
	private enum ObservingState {
		NONE, COARSE, FINE;
	}

	private LocationManager mLocationManager;
	private LocationSource.OnLocationChangedListener mMapLocationListener;
	private Location mCurrentLocation;

	private ArrayList<OnNewLocationListener> mListeners = new ArrayList<OnNewLocationListener>();

	private ArrayList<OnNewLocationListener> mAccurateListeners = new ArrayList<OnNewLocationListener>();

	private ObservingState mState;

	private LocationListener mGpsListener;
	LocationHandler mGpsLocationHandler;
	private LocationListener mNetworkListener;

	/**
	 * Private Constructor to implement singleton pattern. Will set up the
	 * location manager and the location listeners.
	 */
	private LocationManagement() {
		// The constructor runs on first use of instance(), so the application context must already
		// exist by then.
		mLocationManager = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		initCurrentLocation();
		initGpsListener();
		initNetworkListener();
		mState = ObservingState.NONE;
	}

	/**
	 * Return the singleton object for the location management class. Will create
	 * an initialize global memeber in case it ist the first call.
	 * 
	 * @return the singleton object.
	 */
	public static LocationManagement instance() {
		// Initialize the management if its the first call
		if (unique == null) {
			// Lazy creation with no synchronization, so instance() is only safe when called from a
			// single thread.
			unique = new LocationManagement();
		}
		return unique;
	}

	/**
	 * method to enable tracking of location updates
	 * 
	 * @param listener
	 *            OnLocationChangedListener that listens for location updates
	 */
	@Override
	public void activate(final LocationSource.OnLocationChangedListener listener) {
		mMapLocationListener = listener;
		Location lastKnownLocation = getLastKnownLocation();
		if (lastKnownLocation != null) {
			// The map gets a position right away instead of waiting for the first fix.
			mMapLocationListener.onLocationChanged(lastKnownLocation);
		}
		startFineLocationObserving();
		logListenerState("activating map");
	}

	/**
	 * method to disable tracking of location updates
	 */
	@Override
	public void deactivate() {
		mMapLocationListener = null;
		// Without the map, fall back to coarse observing while plain listeners remain, keep fine
		// observing while accurate listeners remain, and stop once nobody listens.
		if (mListeners.size() > 0) {
			if (mAccurateListeners.size() == 0) {
				startCoarseLocationObserving();
			}
		} else {
			stopLocationObserving();
		}
		logListenerState("deactivating map");

	}

	/**
	 * register new object to location updates
	 * 
	 * @param locationListener
	 *            object that should get location updates
	 */
	public void addLocationListener(final OnNewLocationListener locationListener) {
		if (!mListeners.contains(locationListener)) {
			mListeners.add(locationListener);
		}
		// The new listener gets the current location at once. This goes through the GPS throttle,
		// so it is skipped if a fix arrived within GPS_INTERVALL.
		handleLocation(mGpsLocationHandler, getLastKnownLocation());
		// The map and accurate listeners need fine observing, so coarse observing is only started
		// when neither is present.
		if (mMapLocationListener == null && mAccurateListeners.size() == 0) {
			startCoarseLocationObserving();
		}
		logListenerState("adding coarse listener");
	}

	/**
	 * remove object from location updates
	 * 
	 * @param locationListener
	 *            object that should be removed from location updates
	 */
	public void removeLocationListener(final OnNewLocationListener locationListener) {
		// Runs before removal so the fine-to-coarse switch still sees the remaining listeners.
		disableAccurateTracking(locationListener);
		mListeners.remove(locationListener);
		if (mListeners.size() == 0 && mMapLocationListener == null) {
			stopLocationObserving();
		}
		logListenerState("removing coarse listener");
	}

	/**
	 * registers listener for more accurate tracking than default value. If
	 * more then one object has enabled this, more accurate tracking will be
	 * enabled until all objects diabled it. Make shure to disable accurate
	 * tracking if you previously enabled it.
	 * 
	 * @return flag, if gps enabled by user (informing - nothing more)
	 */
	public boolean enableAccurateTracking(final OnNewLocationListener caller) {
		addLocationListener(caller);
		// No duplicate check here, so each enable must be matched by one disable. A second enable
		// without a disable keeps fine observing on.
		mAccurateListeners.add(caller);
		if (mAccurateListeners.size() >= 1) {
			startFineLocationObserving();
		}
		logListenerState("adding fine listener");
		return isGpsProviderEnabled();
	}

	/**
	 * removes an object or listener class from accurate tracking registration.
	 * This should be called whenever a class enabled accurate tracking before
	 * and no longer needs it. If more then one objects enabled accurate
	 * tracking, gps will only be disabled when all objects disabled it.
	 * 
	 * @param caller
	 *            the listener that enabled accurate tracking
	 */
	public void disableAccurateTracking(final OnNewLocationListener caller) {
		// remove() drops only one entry, so a caller that enabled twice must also disable twice.
		if (mAccurateListeners.remove(caller)) {
			if (mAccurateListeners.size() == 0 && mMapLocationListener == null) {
				startCoarseLocationObserving();
			}
		}
		logListenerState("removing fine listener");
	}

	/**
	 * sets the current location.
	 */
	public void setCurrentLocation(final Location location) {
		mCurrentLocation = location;
	}

	/**
	 * Checks if a valid location could be retrived.
	 */
	public boolean hasLastKnownLocation() {
		return getLastKnownLocation() != null;
	}

	/**
	 * method to get the last known location.
	 * 
	 * @return last known location
	 */
	public Location getLastKnownLocation() {
		if (mCurrentLocation == null)
			initCurrentLocation();
		return mCurrentLocation;
	}

	/**
	 * method to get the last known GPS location.
	 * 
	 * @return last known gps location
	 */
	public Location getLastKnownGpsLocation() {
		// A current location with altitude is treated as a GPS location.
		if (mCurrentLocation != null && mCurrentLocation.hasAltitude()) {
			return mCurrentLocation;
		}
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	/**
	 * return the flag if GPS provider has been enabled. This method is for
	 * information only.
	 * 
	 * @return flag if gps provide has been enabled.
	 */
	public boolean isGpsProviderEnabled() {
		return isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * return the flag if network provider has been enabled. This method is for
	 * information only.
	 * 
	 * @return flag if network provide has been enabled.
	 */

	public boolean isNetworkProviderEnabled() {
		return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// private helper methods
	private boolean isProviderEnabled(String name) {
		// isProviderEnabled is only asked for providers present on the device. A missing provider
		// counts as disabled.
		if (name != null && mLocationManager.getAllProviders() != null && mLocationManager.getAllProviders().contains(name)
				&& mLocationManager.isProviderEnabled(name)) {
			return true;
		} else {
			return false;
		}
	}

	private void initCurrentLocation() {
		// The GPS last fix is preferred. The network fix is used only when GPS has none, and the
		// result may still be null.
		Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		setCurrentLocation(location);
	}

	private void initGpsListener() {
		mGpsLocationHandler = new LocationHandler() {
			private long lastGpsFix = -1;

			@Override
			public boolean acceptLocation(Location location) {
				boolean result = false;
				if (location != null) {
					long now = System.currentTimeMillis();
					// The first fix is always accepted because lastGpsFix starts at -1. Example: a
					// fix at t and another at t+400 ms, the second is rejected because 400 < 500.
					if (lastGpsFix < now - GPS_INTERVALL) {
						result = true;
					}
					lastGpsFix = now;
				}
				return result;
			}

			@Override
			public void informListener(OnNewLocationListener listener, Location location) {
				listener.onNewGPSLocation(location);
				// GPS fixes are also delivered as network locations, so listeners that only handle
				// network updates still receive them.
				listener.onNewNetworkLocation(location);

			}
		};
		mGpsListener = createLocationListener(mGpsLocationHandler);
	}

	private void initNetworkListener() {
		final LocationHandler locationHandler = new LocationHandler() {
			@Override
			public boolean acceptLocation(Location location) {
				// A network fix is accepted when there is no location yet, or when it has an
				// accuracy and the current one does not, or when its radius is smaller. A coarser
				// network fix only replaces a better one once that is at least MINTIME_LONG older.
				if (mCurrentLocation == null) {
					return true;
				} else if (location.getTime() - mCurrentLocation.getTime() >= MINTIME_LONG) {
					return true;
				} else if (location.hasAccuracy() && !mCurrentLocation.hasAccuracy()) {
					return true;
				} else if (location.hasAccuracy() && mCurrentLocation.hasAccuracy() && location.getAccuracy() < mCurrentLocation.getAccuracy()) {
					return true;
				}
				return false;
			}

			@Override
			public void informListener(OnNewLocationListener listener, Location location) {
				listener.onNewNetworkLocation(location);
			}
		};
		mNetworkListener = createLocationListener(locationHandler);
	}

	private void startCoarseLocationObserving() {
		// When already coarse nothing is done. Both listeners are removed first because switching
		// from FINE leaves the short-interval GPS request active.
		if (mState != ObservingState.COARSE) {
			mLocationManager.removeUpdates(mGpsListener);
			mLocationManager.removeUpdates(mNetworkListener);
			boolean gpsEnabled = isGpsProviderEnabled();
			boolean networkEnabled = isNetworkProviderEnabled();
			if (!gpsEnabled && !networkEnabled) {
				Log.d(getClass(), "asked for coarse observing, but no provider is enabled");
			} else {
				if (gpsEnabled) {
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINTIME_LONG, 0, mGpsListener);
				}
				if (networkEnabled) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MINTIME_LONG, 0, mNetworkListener);
				}
				// The state stays unchanged when no provider is enabled, so a later call retries.
				mState = ObservingState.COARSE;
				Log.d(getClass(), "started coarse observing");
			}
		}
	}

	private void startFineLocationObserving() {
		if (mState != ObservingState.FINE) {
			// Only GPS is re-registered. When switching from COARSE, the network listener keeps
			// its long-interval request.
			mLocationManager.removeUpdates(mGpsListener);
			if (isGpsProviderEnabled()) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINTIME_SHORT, 0, mGpsListener);
				mState = ObservingState.FINE;
				Log.d(getClass(), "started fine observing");
			} else {
				Log.d(getClass(), "asked for fine observing, but gps provider is not enabled");
			}
		}
	}

	private void stopLocationObserving() {
		mLocationManager.removeUpdates(mGpsListener);
		mLocationManager.removeUpdates(mNetworkListener);
		mState = ObservingState.NONE;
		Log.d(getClass(), "stopped observing");
	}

	private void logListenerState(String caller) {
		// Counts how many plain and accurate listeners there are.
		Log.i(getClass(), "after " + caller + ": " + mListeners.size() + " coarse listeners, " + mAccurateListeners.size() + " fine listeners, "
				+ (mMapLocationListener == null ? "map listener disabled" : "map listener enabled"));
	}

	private LocationListener createLocationListener(final LocationHandler handler) {
		return new LocationListener() {
			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onLocationChanged(Location location) {
				handleLocation(handler, location);
			}

		};
	}

	private void handleLocation(final LocationHandler handler, Location location) {
		if (handler.acceptLocation(location)) {
			Log.d(getClass(), "accepting new location");
			setCurrentLocation(location);
			if (mMapLocationListener != null) {
				mMapLocationListener.onLocationChanged(location);
			}
			for (OnNewLocationListener listener : new ArrayList<OnNewLocationListener>(mListeners)) {
				if (listener != null) {
					handler.informListener(listener, location);
				}
			}
		}
	}
}
