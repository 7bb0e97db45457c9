package de.mirorix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationFormat;
import de.mirorix.location.LocationManagement;

/**
 * The emergency call: what to say, a button per emergency number (R.array.emergency_numbers,
 * pairs of name and number) that opens the phone's dialer with it, and the user's position to
 * tell the rescuers.
 */
public class EmergencyCallActivity extends ActionBarActivity implements LocationManagement.OnNewLocationListener {

	private TextView mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Notruf);
		}
		setContentView(R.layout.emergency_call_activity);
		mPosition = (TextView) findViewById(R.id.emergency_call_activity_position);

		LinearLayout numbers = (LinearLayout) findViewById(R.id.emergency_call_activity_numbers);
		String[] entries = getResources().getStringArray(R.array.emergency_numbers);
		for (int i = 0; i + 1 < entries.length; i += 2) {
			final String number = entries[i + 1];
			Button button = new Button(this);
			button.setText(entries[i] + " " + number);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dial(number);
				}
			});
			numbers.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationManagement locationManagement = LocationManagement.instance();
		boolean gpsEnabled = locationManagement.enableAccurateTracking(this);
		Location location = locationManagement.getLastKnownLocation();
		if (location != null) {
			showLocation(location);
		} else {
			mPosition.setText(gpsEnabled ? R.string.Standort_wird_bestimmt___ : R.string.GPS_ist_deaktiviert_);
		}
	}

	@Override
	protected void onPause() {
		LocationManagement.instance().removeLocationListener(this);
		super.onPause();
	}

	/**
	 * Opens the dialer with the number; the user starts the call there.
	 */
	private void dial(String number) {
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNewGPSLocation(Location location) {
		// GPS fixes come to onNewNetworkLocation as well
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		showLocation(location);
	}

	private void showLocation(Location location) {
		mPosition.setText(LocationFormat.getCoordinateDegreesWithAltitudeString(location));
	}
}
