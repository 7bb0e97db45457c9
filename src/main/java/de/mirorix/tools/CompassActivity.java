package de.mirorix.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.maps.CompassLayer;

/**
 * The compass: the compass rose, the direction and the degrees of the map's compass layer, on a
 * screen of its own. Without a compass sensor it says so.
 */
public class CompassActivity extends ActionBarActivity {

	private CompassLayer mCompassLayer;
	private boolean mHasCompass;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Kompass);
		}
		setContentView(R.layout.compass_activity);
		mCompassLayer = new CompassLayer(this);
		ViewGroup container = (ViewGroup) findViewById(R.id.compass_activity_container);
		container.addView(mCompassLayer.getView(), 0);

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// the compass layer reads the orientation sensor
		mHasCompass = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null;
		TextView message = (TextView) findViewById(R.id.compass_activity_message);
		message.setVisibility(mHasCompass ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mHasCompass) {
			mCompassLayer.activate();
		}
	}

	@Override
	protected void onPause() {
		if (mHasCompass) {
			mCompassLayer.deactivate();
		}
		super.onPause();
	}
}
