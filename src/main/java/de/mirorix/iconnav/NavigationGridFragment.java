/*
 * Shows the navigation menu as pages of a grid in a ViewPager, with a page indicator below it.
 * onCreateView inflates the layout and restores the saved page index. onResume posts the adapter
 * setup to the pager, so it runs after layout, when the pager and indicator have real heights.
 * onPause records the visible page so the rebuilt adapter can return to it. setUseTransparentGrid
 * and setScreenOrientation only take effect if called before onCreateView and onResume
 * respectively.
 */
package de.mirorix.iconnav;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;
import de.mirorix.views.SimpleViewPagerIndicator;

public class NavigationGridFragment extends NavigationFragment {

	private SimpleViewPagerIndicator mIndicator;

	/**
	 * Read both in onCreateView for the layout background and in getBackgroundColor for the cells
	 * handed to the adapter.
	 */
	private boolean mUseTransparentGrid = false;

	private ViewPager mPager;

	private int mCurrentScreenOrienation = Configuration.ORIENTATION_PORTRAIT;

	/**
	 * -1 means no page to restore; onResume also rejects values outside the rebuilt adapter's page
	 * count.
	 */
	private int mCurrentPage = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.navigation_grid_fragment, container, false);
		layout.setBackgroundResource(mUseTransparentGrid ? R.color.transparent : R.color.list_background_selector);

		mPager = (ViewPager) layout.findViewById(R.id.navigation_grid_fragment_viewpager);
		mIndicator = (SimpleViewPagerIndicator) layout.findViewById(R.id.navigation_grid_fragment_viewpager_indicator);

		if (savedInstanceState != null) {
			// The key is missing on a first start, so the -1 default leaves the pager on its first
			// page.
			mCurrentPage = savedInstanceState.getInt("current_page", -1);
		}
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("current_page", mCurrentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPager != null) {
			// Recorded here so the adapter rebuilt in onResume can jump back to this page.
			mCurrentPage = mPager.getCurrentItem();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNavigationMenu != null && mPager != null) {
			// Posting defers the work until the pager has been laid out; run directly here, the
			// first getHeight calls could still return 0.
			mPager.post(new Runnable() {

				@Override
				public void run() {
					Log.e(getClass(), "PagerHeight: " + mPager.getHeight());
					Log.e(getClass(), "IndicatorHeight: " + mIndicator.getHeight());
					// The indicator's height is added because it is hidden below when there is
					// only one page, leaving that space to the grid.
					int pagerHeight = mPager.getHeight() + mIndicator.getHeight();
					MirorixGridPagerAdapter adapter = new MirorixGridPagerAdapter(getChildFragmentManager(), pagerHeight, mNavigationMenu.asList(), mCurrentScreenOrienation);
					adapter.setBackgroundColor(getBackgroundColor());
					adapter.setNavigationItemClickListener(mNavigationItemClickListener);
					mPager.setAdapter(adapter);
					mIndicator.setViewPager(mPager);
					mIndicator.notifyDataSetChanged();
					// With zero or one page there is nothing to navigate, so the indicator is
					// removed from the layout.
					if (adapter.getCount() <= 1) {
						mIndicator.setVisibility(View.GONE);
					}

					// Guards against a saved page that no longer exists, e.g. page 3 saved but
					// only 2 pages after rotation leaves the pager on page 0.
					if (mCurrentPage >= 0 && mCurrentPage < adapter.getCount()) {
						mPager.setCurrentItem(mCurrentPage);
					}
				}
			});
		}

	}

	public void setUseTransparentGrid(boolean useTransparent) {
		mUseTransparentGrid = useTransparent;
	}

	public void setScreenOrientation(int orientation) {
		mCurrentScreenOrienation = orientation;
	}

	/**
	 * Cell background passed to the adapter, distinct from the layout background chosen in
	 * onCreateView.
	 */
	private int getBackgroundColor() {
		return mUseTransparentGrid ? R.color.grid_background_selector_with_border : R.color.grid_background_selector;
	}

}
