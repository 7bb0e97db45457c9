package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoader;

/**
 * A weather row inflated from a layout with a time label, a forecast label, a forecast image and a
 * values label, filled through one setter each.
 */
public class WeatherItemView extends LinearLayout {

	private TextView mTimeView;
	private TextView mForecastView;
	private ImageView mForecastImageView;
	private TextView mWeatherValuesView;

	public WeatherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WeatherItemView(Context context) {
		super(context);
		init(context);
	}

	public void setTime(String time)
	{
		mTimeView.setText(time);
	}

	public void setForecast(String forecast)
	{
		mForecastView.setText(forecast);
	}

	public void setForecastImage(int res)
	{
		// A resource id of 0 is ignored, so the image keeps whatever it showed before.
		if (res != 0)
			ImageLoader.setImage(mForecastImageView, res);
	}

	public void setWeatherValues(String values)
	{
		mWeatherValuesView.setText(values);
	}

	private void init(Context context)
	{
		// With attachToRoot true, inflate returns this view, so the lookups below search the
		// freshly inflated children.
		View v = LayoutInflater.from(context).inflate(R.layout.weather_item_view, this, true);
		mTimeView = (TextView) v.findViewById(R.id.weather_item_time);
		mForecastView = (TextView) v.findViewById(R.id.weather_item_forecast);
		mForecastImageView = (ImageView) v.findViewById(R.id.weather_item_image);
		mWeatherValuesView = (TextView) v.findViewById(R.id.weather_item_values);
	}

}
