package de.mirorix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.location.LocationManagement;

/**
 * The altitude collector: counts the metres of ascent that the user climbs while the screen is
 * open, from the altitudes of the GPS fixes, and adds them to the collected altitude kept in
 * UserCollectorSetting, towards the goal "altitudeSum" (metres). The title is the extra
 * "headerKey". Once the goal is reached, the result can be sent by e-mail.
 */
public class AltitudeCollectorActivity extends ActionBarActivity implements LocationManagement.OnNewLocationListener {

	public static final String EXTRA_HEADER_KEY = "headerKey";
	public static final String EXTRA_ALTITUDE_SUM = "altitudeSum";

	/** A change of altitude counts once it exceeds this many metres, so that GPS noise does not. */
	private static final double ALTITUDE_STEP = 10.0;
	/** Fixes less accurate than this many metres are left out. */
	private static final float MAX_ACCURACY = 50.0f;
	/** Fixes older than this (e.g. the last known one at the start) are left out. */
	private static final long MAX_AGE_MILLIS = 2 * 60 * 1000;

	private int mGoal;
	private int mCollected;
	/** The altitude that the next ascent is counted from; NaN until the first fix. */
	private double mReferenceAltitude = Double.NaN;

	private TextView mCollectedText;
	private TextView mRemainingText;
	private ProgressBar mProgress;
	private TextView mStatus;
	private View mSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String header = getIntent().getStringExtra(EXTRA_HEADER_KEY);
		if (header != null) {
			setTitle(header);
		}
		// Without the extra the goal is 0: the send button never shows and the progress bar keeps
		// a maximum of 1.
		mGoal = getIntent().getIntExtra(EXTRA_ALTITUDE_SUM, 0);
		// Counting goes on from the stored total of earlier visits.
		mCollected = Setting.collector().getRecentCollectedAltitude();

		setContentView(R.layout.altitude_collector_activity);
		((TextView) findViewById(R.id.altitude_collector_activity_goal)).setText(getString(R.string.Ziel) + ": "
				+ mGoal + " m");
		mCollectedText = (TextView) findViewById(R.id.altitude_collector_activity_collected);
		mRemainingText = (TextView) findViewById(R.id.altitude_collector_activity_remaining);
		mProgress = (ProgressBar) findViewById(R.id.altitude_collector_activity_progress);
		mStatus = (TextView) findViewById(R.id.altitude_collector_activity_status);
		mSendButton = findViewById(R.id.altitude_collector_activity_send);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResult();
			}
		});
		showCollected();

		// counts on while the screen is in the background
		boolean gpsEnabled = LocationManagement.instance().enableAccurateTracking(this);
		mStatus.setText(gpsEnabled ? R.string.Standort_wird_bestimmt___ : R.string.GPS_ist_deaktiviert_);
	}

	@Override
	protected void onDestroy() {
		LocationManagement.instance().removeLocationListener(this);
		super.onDestroy();
	}

	@Override
	public void onNewGPSLocation(Location location) {
		// A fix is skipped when it has no altitude, when its accuracy is known and worse than 50
		// m, or when it is older than 2 minutes.
		if (!location.hasAltitude() || (location.hasAccuracy() && location.getAccuracy() > MAX_ACCURACY)
				|| System.currentTimeMillis() - location.getTime() > MAX_AGE_MILLIS) {
			return;
		}
		double altitude = location.getAltitude();
		mStatus.setText(getString(R.string.Hoehe) + ": " + Math.round(altitude) + " m");
		// The first usable fix only sets the reference.
		if (Double.isNaN(mReferenceAltitude)) {
			mReferenceAltitude = altitude;
		} else if (altitude - mReferenceAltitude >= ALTITUDE_STEP) {
			mCollected += (int) Math.round(altitude - mReferenceAltitude);
			mReferenceAltitude = altitude;
			// Stored at every step, so the total survives the screen closing.
			Setting.collector().setRecentCollectedAltitude(mCollected);
			showCollected();
		} else if (mReferenceAltitude - altitude >= ALTITUDE_STEP) {
			// descents do not count; the next ascent starts from here
			mReferenceAltitude = altitude;
		}
	}

	@Override
	public void onNewNetworkLocation(Location location) {
		// has no altitude; GPS fixes come to onNewGPSLocation
	}

	private void showCollected() {
		mCollectedText.setText(getString(R.string.Bisher_gesammelt) + ": " + mCollected + " m");
		// Remaining never goes below 0 once the goal is passed.
		mRemainingText.setText(getString(R.string.Noch_uebrig) + ": " + Math.max(0, mGoal - mCollected) + " m");
		// The maximum is kept at 1 or more, even for a goal of 0.
		mProgress.setMax(Math.max(mGoal, 1));
		// Capped, so the bar stays full past the goal.
		mProgress.setProgress(Math.min(mCollected, mGoal));
		mSendButton.setVisibility(mGoal > 0 && mCollected >= mGoal ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the user's mail app with the collected altitude.
	 */
	private void sendResult() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT, AppProperties.getAltitudeCollectorSubject());
		email.putExtra(Intent.EXTRA_TEXT, getTitle() + ": " + getString(R.string.Bisher_gesammelt) + " " + mCollected
				+ " m, " + getString(R.string.Ziel) + " " + mGoal + " m");
		// This type offers the text to mail apps; without one the toast below shows.
		email.setType("message/rfc822");
		try {
			startActivity(email);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_activity_found_msg, Toast.LENGTH_LONG).show();
		}
	}
}
