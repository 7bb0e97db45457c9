package de.mirorix.tools;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationManagement;

/**
 * The altimeter: the altitude of the last GPS fix with its accuracy. Until a fix with altitude
 * comes it says that the location is being found, or that GPS is switched off.
 */
public class AltimeterActivity extends ActionBarActivity implements LocationManagement.OnNewLocationListener {

	private TextView mValue;
	private TextView mAccuracy;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Hoehenmesser);
		}
		setContentView(R.layout.altimeter_activity);
		mValue = (TextView) findViewById(R.id.altimeter_activity_value);
		mAccuracy = (TextView) findViewById(R.id.altimeter_activity_accuracy);
		mStatus = (TextView) findViewById(R.id.altimeter_activity_status);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationManagement locationManagement = LocationManagement.instance();
		boolean gpsEnabled = locationManagement.enableAccurateTracking(this);
		mStatus.setText(gpsEnabled ? R.string.Standort_wird_bestimmt___ : R.string.GPS_ist_deaktiviert_);
		showLocation(locationManagement.getLastKnownGpsLocation());
	}

	@Override
	protected void onPause() {
		LocationManagement.instance().removeLocationListener(this);
		super.onPause();
	}

	@Override
	public void onNewGPSLocation(Location location) {
		showLocation(location);
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		// has no altitude; GPS fixes come to onNewGPSLocation
	}

	private void showLocation(Location location) {
		if (location == null || !location.hasAltitude()) {
			return;
		}
		mValue.setText(Math.round(location.getAltitude()) + " m");
		mAccuracy.setText(location.hasAccuracy() ? getString(R.string.Genauigkeit__d_m, Math.round(location.getAccuracy()))
				: "");
		mStatus.setText("");
	}
}
