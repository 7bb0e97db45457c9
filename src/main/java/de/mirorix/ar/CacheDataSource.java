/*
 * Data source base that loads markers through loadMarkers once a current location is known, then
 * caches them along with that location. shouldRefreshMarkers tells callers when a fresh load is
 * due.
 */
package de.mirorix.ar;

import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public abstract class CacheDataSource extends DataSource
{
	protected List<ARMarker>	mMarkers;
	protected Location mLastUsedLocation;

	@Override
	public List<ARMarker> getMarkers()
	{
		if (mMarkers == null && ARData.getCurrentLocation() != null)
		{
			mLastUsedLocation = ARData.getCurrentLocation();
			mMarkers = loadMarkers();
		}
		return mMarkers;
	}

	protected abstract List<ARMarker> loadMarkers();
	protected abstract int getMaxDistanceUntilRefresh();

	public void resetMarkers()
	{
		if (mMarkers != null)
		{
			// The list is emptied but stays non-null, so getMarkers returns it without loading
			// again.
			mMarkers.clear();
		}
	}

	public int size()
	{
		return mMarkers != null ? mMarkers.size() : 0;
	}

	public synchronized boolean shouldRefreshMarkers(Location location)
	{
		// True when nothing is loaded, no location was used, a GPS fix replaces a non-GPS one, or
		// the device has moved beyond the limit, for example 600 m against a limit of 500.
		return (mMarkers == null || mLastUsedLocation == null ||
				(!mLastUsedLocation.getProvider().equals(LocationManager.GPS_PROVIDER)
					&& location.getProvider().equals(LocationManager.GPS_PROVIDER)) ||
				mLastUsedLocation.distanceTo(location) > getMaxDistanceUntilRefresh());
	}
}
