package de.mirorix.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * The slope angle: laid with its back on the slope, the device shows how steep the slope is, the
 * angle between its screen and the horizontal, from the direction of gravity. Without an
 * accelerometer it says so.
 */
public class SlopeAngleActivity extends ActionBarActivity implements SensorEventListener {

	/** Weight of a new reading against the previous ones. */
	private static final float SMOOTHING = 0.2f;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private float[] mGravity;
	private TextView mValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Hangneigung);
		}
		setContentView(R.layout.slope_angle_activity);
		mValue = (TextView) findViewById(R.id.slope_angle_activity_value);
		TextView hint = (TextView) findViewById(R.id.slope_angle_activity_hint);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		hint.setText(mAccelerometer != null ? R.string.Legen_Sie_das_Geraet_mit_der_Rueckseite_auf_den_Hang_
				: R.string.Dieses_Geraet_hat_keinen_Lagesensor_);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mGravity == null) {
			mGravity = event.values.clone();
		} else {
			for (int i = 0; i < 3; i++) {
				mGravity[i] += SMOOTHING * (event.values[i] - mGravity[i]);
			}
		}
		double length = Math.sqrt(mGravity[0] * mGravity[0] + mGravity[1] * mGravity[1] + mGravity[2] * mGravity[2]);
		if (length > 0) {
			// the screen is level when gravity runs along its normal (z), else tilted by the angle between them
			double angle = Math.toDegrees(Math.acos(Math.min(1, Math.abs(mGravity[2]) / length)));
			mValue.setText(Math.round(angle) + "°");
		}
	}
}
