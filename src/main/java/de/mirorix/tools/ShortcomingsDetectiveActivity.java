/*
 * onCreate wires the photo and send buttons and restores a chosen photo URI. onResume enables
 * location tracking and shows the last known position or a status text, and onPause removes the
 * listener. The latest location and the photo URI live in fields that send reads when it builds an
 * ACTION_SEND intent. Only onNewNetworkLocation stores locations; onNewGPSLocation does nothing.
 */
package de.mirorix.tools;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.location.LocationFormat;
import de.mirorix.location.LocationManagement;

/**
 * The trail-fault report: the user describes damage to a trail or a sign, may add a photo from
 * the gallery, and sends it by e-mail to the trail management (R.string.shortcomings_detective_recipient),
 * with the current position and, when opened for an object, its id (extra "objectId"). The
 * subject is the screen's title, the title of the menu entry.
 */
public class ShortcomingsDetectiveActivity extends ActionBarActivity implements
		LocationManagement.OnNewLocationListener {

	/**
	 * Read by send; when it is absent, the report has no object line.
	 */
	public static final String EXTRA_OBJECT_ID = "objectId";

	/**
	 * Checked in onActivityResult together with RESULT_OK.
	 */
	private static final int REQUEST_PHOTO = 1;
	private static final String STATE_PHOTO = "photo";

	private EditText mDescription;
	private TextView mPosition;
	private TextView mPhotoLabel;
	/**
	 * Null until the first location arrives. It is not saved in the instance state, so after
	 * recreation it is filled again in onResume.
	 */
	private Location mLocation;
	/**
	 * Survives recreation through STATE_PHOTO.
	 */
	private Uri mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set only when no header text was passed and the detective is enabled; send
		// uses the title as the mail subject.
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null && AppProperties.hasShortcomingsDetective()) {
			setTitle(AppProperties.getShortcomingsDetectiveTitle());
		}
		setContentView(R.layout.shortcomings_detective_activity);
		mDescription = (EditText) findViewById(R.id.shortcomings_detective_activity_description);
		mPosition = (TextView) findViewById(R.id.shortcomings_detective_activity_position);
		mPhotoLabel = (TextView) findViewById(R.id.shortcomings_detective_activity_photo_label);

		findViewById(R.id.shortcomings_detective_activity_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});
		findViewById(R.id.shortcomings_detective_activity_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The photo is restored before showPhoto, so the label matches the restored pick.
		if (savedInstanceState != null) {
			mPhoto = savedInstanceState.getParcelable(STATE_PHOTO);
		}
		showPhoto();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PHOTO, mPhoto);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationManagement locationManagement = LocationManagement.instance();
		// The listener passed here is the one removed in onPause.
		boolean gpsEnabled = locationManagement.enableAccurateTracking(this);
		// The last known location is routed through onNewNetworkLocation, so it is both stored in
		// mLocation and displayed.
		if (locationManagement.getLastKnownLocation() != null) {
			onNewNetworkLocation(locationManagement.getLastKnownLocation());
		} else {
			mPosition.setText(gpsEnabled ? R.string.Standort_wird_bestimmt___ : R.string.GPS_ist_deaktiviert_);
		}
	}

	@Override
	protected void onPause() {
		LocationManagement.instance().removeLocationListener(this);
		super.onPause();
	}

	@Override
	public void onNewGPSLocation(Location location) {
		// GPS fixes come to onNewNetworkLocation as well
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		mLocation = location;
		mPosition.setText(LocationFormat.getCoordinateDegreesWithAltitudeString(location));
	}

	/**
	 * Lets the user pick a picture from the gallery (like ImageIntentFactory's gallery chooser).
	 */
	private void choosePhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result carrying a URI replaces mPhoto; a cancel keeps the earlier
		// pick.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			mPhoto = data.getData();
			showPhoto();
		}
	}

	private void showPhoto() {
		// At most one photo is held, so the label shows the count 1 or is empty.
		mPhotoLabel.setText(mPhoto != null ? getResources().getString(R.string.Anzahl_Fotos, 1) : "");
	}

	/**
	 * Opens the user's mail app with the report.
	 */
	private void send() {
		// The description is trimmed; an empty description is still sent with the position lines.
		String description = mDescription.getText().toString().trim();
		StringBuilder text = new StringBuilder(description).append("\n\n");
		text.append(getString(R.string.Standort)).append(": ");
		text.append(mLocation != null ? LocationFormat.getCoordinateDegreesWithAltitudeString(mLocation)
				: getString(R.string.Keine_Angabe));
		if (mLocation != null) {
			// After the formatted position, the raw coordinates are added in decimal degrees, for
			// example "47.42, 10.98".
			text.append("\n").append(mLocation.getLatitude()).append(", ").append(mLocation.getLongitude());
		}
		String objectId = getIntent().getStringExtra(EXTRA_OBJECT_ID);
		if (objectId != null) {
			text.append("\n").append(getString(R.string.Objekt_ID)).append(": ").append(objectId);
		}

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.shortcomings_detective_recipient) });
		email.putExtra(Intent.EXTRA_SUBJECT, getTitle().toString());
		email.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (mPhoto != null) {
			email.putExtra(Intent.EXTRA_STREAM, mPhoto);
			// The read grant lets the receiving app open the content URI returned by the picker.
			email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// The message/rfc822 type asks the system for apps that handle e-mail messages.
		email.setType("message/rfc822");
		try {
			// Started directly without a chooser; if no app can handle it, a toast is shown
			// instead.
			startActivity(email);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}
}
