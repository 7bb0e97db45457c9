/*
 * Shows the weather forecast of the current details object in a ViewPager, one page per day.
 * onResume takes the object from DetailsTabActivity. onNewDetailedData sets a new adapter only
 * when the view exists, the forecast is valid and it is a different object from the one shown.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.adapters.WeatherDayPagerAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Weather;

/**
 * The weather tab of a details screen: the forecast of the object's place, one page per day
 * (WeatherDayFragment), swiped sideways.
 */
public class WeatherPagerFragment extends SherlockFragment implements IDetailsFragment {

	private ViewPager mPager;
	private Weather mWeather;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPager = (ViewPager) inflater.inflate(R.layout.weather_pager_fragment, container, false);
		// The freshly inflated pager has no adapter yet. Dropping the remembered forecast keeps
		// onNewDetailedData from skipping the same object and leaving the pager empty.
		mWeather = null;
		return mPager;
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		if (activity instanceof DetailsTabActivity) {
			onNewDetailedData(((DetailsTabActivity) activity).getCurrentObjectData());
		}
	}

	@Override
	public void onNewDetailedDataAsync(DetailedTourOrPoi newDetailed) {
	}

	@Override
	public void onNewDetailedData(DetailedTourOrPoi newDetailed) {
		Weather weather = newDetailed != null ? newDetailed.getWeather() : null;
		// the pages are made again only for another forecast
		if (mPager != null && weather != null && weather.isValid() && weather != mWeather) {
			mWeather = weather;
			// Uses the child fragment manager because the day pages are fragments nested in this
			// one.
			mPager.setAdapter(new WeatherDayPagerAdapter(getActivity(), getChildFragmentManager(), weather));
		}
	}
}
