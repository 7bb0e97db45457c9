/*
 * Runs address lookups as a progress-dialog task, in one of two modes chosen by the first
 * parameter: a Location is turned into addresses, or a search string is. doInBackground and
 * onPostExecute are final. Subclasses hook in through doInBackgroundWrapped, which runs on the
 * worker after geocodingResult is set, and through onPostExecuteWrapped, which runs after the
 * superclass's post-execute handling. addressToString formats one result as multi-line text.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.utils.Log;

import java.util.List;

public class GeocoderTask extends LoadWithProgressTask<Object, Void, List<Address>> {

	public static final int TYPE_FROM_LOCATION = 0;
	public static final int TYPE_FROM_STRING = 1;

	protected Location inputLocation;
	protected String inputString;
	protected List<Address> geocodingResult = null;

	private Geocoder mGeocoder;
	/**
	 * Stays -1 until doInBackground reads the mode from its parameters.
	 */
	private int type = -1;

	public GeocoderTask(Activity owner, int customDialogMessageId) {
		super(owner, customDialogMessageId);
		mGeocoder = new Geocoder(owner);
	}

	public GeocoderTask(Activity owner) {
		this(owner, R.string._Wird_geladen_____);
	}

	@Override
	protected void onDialogCancelled() {
		// Cancelling the progress dialog cancels the task itself.
		cancel(false);
	}

	@Override
	protected final List<Address> doInBackground(Object... params) {
		List<Address> result = null;
		// params[0] must be an Integer (TYPE_FROM_LOCATION or TYPE_FROM_STRING) and params[1] the
		// matching Location or String. Any other mode value skips both cases and yields null.
		type = (Integer) params[0];
		switch (type) {
			case TYPE_FROM_LOCATION:
				inputLocation = (Location) params[1];
				try {
					// Passes 1 as the result count for a coordinate lookup; any exception leaves
					// result null.
					result = mGeocoder.getFromLocation(inputLocation.getLatitude(), inputLocation.getLongitude(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_FROM_STRING:
				inputString = (String) params[1];
				Log.e(getClass(), "inputstring: " + inputString);
				try {
					// Passes 10 as the result count for a name search.
					result = mGeocoder.getFromLocationName(inputString, 10);
					Log.e(getClass(), "got addresses: size = " + result.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		// Stored before the hook runs so a subclass can read it from doInBackgroundWrapped.
		geocodingResult = result;
		doInBackgroundWrapped();
		return result;
	}

	@Override
	protected final void onPostExecute(List<Address> result) {
		super.onPostExecute(result);
		onPostExecuteWrapped(result);
	}

	protected void onPostExecuteWrapped(List<Address> result) {
		// implement me
	}

	protected void doInBackgroundWrapped() {
		// implement me
	}

	/**
	 * returns address as readable string
	 */
	public static String addressToString(Address address) {
		String result = new String();
		// The feature name is dropped when it equals the house number, and later parts are dropped
		// when they equal the feature name. For feature "12", street "Main St", number "12", city
		// "Town" and country "Land", the result is "Main St 12\nTown\nLand".
		if (address.getFeatureName() != null && !address.getFeatureName().equals(address.getSubThoroughfare())) {
			result = result.concat(address.getFeatureName());
		}
		if (address.getThoroughfare() != null && !address.getThoroughfare().equals(address.getFeatureName())) {
			if (result.length() > 0) {
				result = result.concat("\n");
			}
			result = result.concat(address.getThoroughfare());
			if (address.getSubThoroughfare() != null) {
				result = result.concat(" " + address.getSubThoroughfare());
			}
		}
		if (address.getLocality() != null && !address.getLocality().equals(address.getFeatureName())) {
			if (result.length() > 0) {
				result = result.concat("\n");
			}
			result = result.concat(address.getLocality());
			if (address.getSubLocality() != null && !address.getSubLocality().equals(address.getFeatureName())) {
				result = result.concat(" (" + address.getSubLocality() + ")");
			}
		}
		if (address.getAdminArea() != null && !address.getAdminArea().equals(address.getFeatureName())) {
			// The admin area joins the current line with a comma, not a new line.
			result = result.concat(", " + address.getAdminArea());
		}
		if (address.getCountryName() != null && !address.getCountryName().equals(address.getFeatureName())) {
			result = result.concat("\n" + address.getCountryName());
		}
		return result;
	}
}
