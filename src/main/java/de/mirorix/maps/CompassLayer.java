package de.mirorix.maps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.LanguageUtils;
import de.mirorix.utils.OrientationUtils;

/**
 * This offline layer displays following information: <br>
 * <br>
 * - compass <br>
 * - geographic direction (exact) <br>
 * - rotated degrees phone<br>
 * <br>
 */
public class CompassLayer implements SensorEventListener {

	private Context mContext;
	private SensorManager mSensorManager;
	private CompassView mCompassView;

	private TextView mTextViewDirection;
	private TextView mTextViewDegrees;

	private View mRootView;

	public CompassLayer(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		mRootView = View.inflate(context, R.layout.compass_layer, null);

		mCompassView = (CompassView) mRootView.findViewById(R.id.compassLayerCompassView);
		mTextViewDirection = (TextView) mRootView.findViewById(R.id.compassLayerDirection);
		mTextViewDegrees = (TextView) mRootView.findViewById(R.id.compassLayerDegrees);
	}

	/** Activates this layer to receive compass updates. */
	public CompassLayer activate() {
		// Uses the deprecated orientation sensor. values[0] is the azimuth in degrees.
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
		return this;
	}

	/** Deactivates this layer and no more compass updates. */
	public CompassLayer deactivate() {
		// Must be called when the layer is hidden, otherwise the sensor keeps running.
		mSensorManager.unregisterListener(this);
		return this;
	}

	public View getView() {
		return mRootView;
	}

	/**
	 * Is called when the accuracy of the registered sensor has changed. Unlike
	 * onSensorChanged(), this is only called when this accuracy value changes.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing to do.
	}

	/** Is called if sensor provides new values. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// event.values[0]: Azimuth, rotation around the Z axis
		// event.values[1]: Pitch, rotation around X axis
		// event.values[2]: Roll, rotation around Y axis

		int degree = OrientationUtils.getRotatedDegree(mContext, event.values[0]);

		// The heading is adjusted for the display rotation by OrientationUtils before it is turned
		// into a direction name.
		String direction = LanguageUtils.getGeographicDirection(degree);

		mTextViewDegrees.setText(Integer.toString(degree).concat("°"));
		mTextViewDirection.setText(direction);

		// The compass is turned by the negative heading so north stays aligned with real north.
		mCompassView.setCompassRotation(-degree);
		mCompassView.invalidate();
	}

}
