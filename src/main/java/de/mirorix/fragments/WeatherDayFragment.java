/*
 * Shows one day's forecast from a WeatherDay read from the saved state or the arguments under
 * "weatherDay". initView fills the fixed text views and then builds the row list in a fixed order:
 * wind, precipitation, snowfall and snow line, followed by one WeatherItemView per period.
 * onSaveInstanceState writes the day back under the same key, so a recreated fragment shows the
 * same day.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.WeatherDay;
import de.mirorix.bundles.WeatherPeriod;
import de.mirorix.views.KeyValueRowView;
import de.mirorix.views.WeatherItemView;

public class WeatherDayFragment extends SherlockFragment
{
    private WeatherDay mWeatherDay;

    private TextView mLabelView;
    private TextView mDateView;
    private TextView mLocationView;
    private TextView mMaxTemperatureView;
    private TextView mMinTemperatureView;
    private LinearLayout mPeriodLayoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_weather_day, container,
                false);

        mLabelView = (TextView) view.findViewById(R.id.weather_label);
        mDateView = (TextView) view.findViewById(R.id.weather_date);
        mLocationView = (TextView) view.findViewById(R.id.weather_location);
        mMaxTemperatureView = (TextView) view
                .findViewById(R.id.weather_max_temperature);
        mMinTemperatureView = (TextView) view
                .findViewById(R.id.weather_min_temperature);

        mPeriodLayoutView = (LinearLayout) view
                .findViewById(R.id.weather_period_layout);

        // Saved state wins over the arguments; if neither holds a day, the views keep their layout
        // contents.
        if (savedInstanceState != null)
        {
            mWeatherDay = savedInstanceState.getParcelable("weatherDay");
        }
        else if (getArguments() != null)
        {
            mWeatherDay = getArguments().getParcelable("weatherDay");
        }

        if (mWeatherDay != null)
        {
            initView(mWeatherDay);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores whatever is held, which is null if no day was ever supplied.
        outState.putParcelable("weatherDay", mWeatherDay);
        super.onSaveInstanceState(outState);
    }

    private void initView(WeatherDay weatherDay)
    {
        mLabelView.setText(weatherDay.getLabel());
        mDateView.setText(weatherDay.getDate());
        mLocationView.setText(weatherDay.getLocation());
        mMaxTemperatureView.setText(weatherDay.getMaxTemperature());
        mMinTemperatureView.setText(weatherDay.getMinTemperature());

        // Clearing first means a rebuild does not append a second set of rows.
        mPeriodLayoutView.removeAllViews();

        // The wind row alone gets a direction image and the speed as extra text.
        KeyValueRowView windView = createKeyValueRow(R.string.Wind,
                weatherDay.getWindDirection());
        windView.setImage(weatherDay.getWindDirectionImageId());
        windView.setMoreInfoText(weatherDay.getWindSpeed());
        mPeriodLayoutView.addView(windView);

        mPeriodLayoutView.addView(createKeyValueRow(R.string.Niederschlag,
                weatherDay.getPrecipitation()));

        mPeriodLayoutView.addView(createKeyValueRow(R.string.Schneefall,
                weatherDay.getSnowfall()));

        mPeriodLayoutView.addView(createKeyValueRow(R.string.Schneefallgrenze,
                weatherDay.getSnowLine()));

        // Adds one view per period, in the order getPeriods returns them, after the four fixed
        // rows.
        for (WeatherPeriod period : weatherDay.getPeriods())
        {
            View periodView = createPeriodItem(getActivity(), period);
            mPeriodLayoutView.addView(periodView);
        }
    }

    /**
     * Uses the activity as the view context, so it must be called while the fragment is attached.
     */
    private KeyValueRowView createKeyValueRow(int keyResId, String value)
    {
        KeyValueRowView keyValueView = new KeyValueRowView(this.getActivity());
        keyValueView.setKeyText(keyResId);
        keyValueView.setValueText(value);
        return keyValueView;
    }

    /**
     * Copies the period's time, forecast text, forecast image and value set into a new item view.
     */
    private View createPeriodItem(Context context, WeatherPeriod period)
    {
        WeatherItemView periodView = new WeatherItemView(context);
        periodView.setTime(period.getTime());
        periodView.setForecast(period.getForecast());

        periodView.setForecastImage(period.getForecastImageId());

        periodView.setWeatherValues(period.getWeatherValues());

        return periodView;
    }
}
