/*
 * Supplies a pager with one fragment per day of a Weather object. The page count is read once at
 * construction, and each page's fragment receives that day together with the location as a
 * parcelable argument.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.mirorix.bundles.WeatherDay;
import de.mirorix.fragments.WeatherDayFragment;
import de.mirorix.objects.Weather;

public class WeatherDayPagerAdapter extends FragmentStatePagerAdapter {
	private Weather mWeather;
	private int mPageCount;

	public WeatherDayPagerAdapter(Context context, FragmentManager fm, Weather weather) {
		super(fm);

		mWeather = weather;

		// Read only once here, so a later change in the day count is not reflected by getCount.
		mPageCount = mWeather.getCountOfDays();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// Pager positions run from 0 to getCount() - 1 and are passed unchanged to getDay.
		WeatherDay weatherDay = new WeatherDay(mWeather.getLocation(), mWeather.getDay(position));

		bundle.putParcelable("weatherDay", weatherDay);

		Fragment fragment = new WeatherDayFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}
}
