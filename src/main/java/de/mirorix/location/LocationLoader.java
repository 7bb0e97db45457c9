/*
 * Delivers one user location to a listener. It answers immediately from LocationManagement's last
 * known location if there is one; otherwise it waits for the first fix from a provider request,
 * shown behind a cancelable progress dialog. A fix is stored in LocationManagement first, and the
 * listener then receives whatever LocationManagement reports as the last known location. If the
 * dialog is cancelled or both providers are disabled, no callback happens.
 */
package de.mirorix.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

public class LocationLoader
{

	public interface ILocationLoaderListener
	{
		public void onLocationLoaded(Location location);
	}

	private Activity mActivity;
	private ProgressDialog mProgressDialog;

	/**
	 * Must be set before loadUserLocation, because the known-location path calls it synchronously;
	 * while it is null, results are dropped.
	 */
	private ILocationLoaderListener mListener;

	public LocationLoader(Activity activity)
	{
		mActivity = activity;
	}

	public void setListener(ILocationLoaderListener listener)
	{
		mListener = listener;
	}

	public void loadUserLocation()
	{
		if (LocationManagement.instance().hasLastKnownLocation())
		{
			onGPSReady();
		} else
		{
			// GPS is preferred when enabled, and the network provider is used only as a fallback,
			// with zero minimum time and distance.
			final LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = LocationManagement.instance().isGpsProviderEnabled();
			boolean isNetworkEnabled = LocationManagement.instance().isNetworkProviderEnabled();
			// With both providers off, only a short toast appears and the listener is never
			// called.
			if (!isGPSEnabled && !isNetworkEnabled)
			{
				// no location provider is enabled
				Toast.makeText(mActivity, R.string.GPS_ist_deaktiviert_, Toast.LENGTH_SHORT).show();
			} else
			{
				// Define a listener that responds to location updates
				final LocationListener locationListener = new LocationListener()
				{
					public void onLocationChanged(Location location)
					{
						// Called when a new location is found.
						LocationManagement.instance().setCurrentLocation(location);
						// Unregistered on the first fix, so only one update is handled.
						locationManager.removeUpdates(this);
						if ((mProgressDialog != null) && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}

						onGPSReady();
					}

					public void onStatusChanged(String provider, int status, Bundle extras)
					{
					}

					public void onProviderEnabled(String provider)
					{
					}

					public void onProviderDisabled(String provider)
					{
					}
				};

				// Register the listener with the Location Manager to receive
				// location updates
				locationManager.requestLocationUpdates(isGPSEnabled ? LocationManager.GPS_PROVIDER
						: LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				// The dialog is shown only after registering, which is why onLocationChanged
				// checks it for null. Cancelling it removes the updates and leaves the listener
				// uncalled.
				mProgressDialog = ProgressDialog.show(mActivity, "", MyApplication
						.getStringValue(R.string.Standort_wird_bestimmt___), true, true,
						new DialogInterface.OnCancelListener()
						{

							@Override
							public void onCancel(DialogInterface dialog)
							{
								dialog.dismiss();
								locationManager.removeUpdates(locationListener);
							}
						});
			}
		}
	}

	private void onGPSReady()
	{
		if (mListener != null)
		{
			// Reads the location back from LocationManagement instead of passing the fix directly,
			// so both paths deliver it from the same source.
			mListener.onLocationLoaded(LocationManagement.instance().getLastKnownLocation());
		}
	}
}
