package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.GalleryFullscreenFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows images full screen, one page each, swiped sideways: the addresses (or file paths)
 * "extra_items" (String[]), their descriptions "extra_descs" (String[], optional) and the page to open first
 * "extra_index". The pages (GalleryFullscreenFragment) hear of the pager's scrolling to show or
 * hide their descriptions.
 */
public class GalleryPager extends ActionBarActivity {

	public static final String EXTRA_ITEMS = "extra_items";
	public static final String EXTRA_DESCRIPTIONS = "extra_descs";
	public static final String EXTRA_INDEX = "extra_index";

	/**
	 * Told when the pager starts or stops scrolling.
	 */
	public interface OnGalleryPageChangeListener {
		/**
		 * @param itemPosition the page shown (when idle) or left (when dragging)
		 * @param scrollState one of ViewPager's SCROLL_STATE_ constants
		 */
		void onGalleryPageScrollStateChanged(int itemPosition, int scrollState);
	}

	private final List<OnGalleryPageChangeListener> mListeners = new ArrayList<OnGalleryPageChangeListener>();
	private ViewPager mPager;
	private String[] mItems;
	private String[] mDescriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_pager);

		mItems = getIntent().getStringArrayExtra(EXTRA_ITEMS);
		if (mItems == null) {
			mItems = new String[0];
		}
		// the image loader takes addresses: a file's path becomes its file:// address
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i] != null && mItems[i].startsWith("/")) {
				mItems[i] = "file://" + mItems[i];
			}
		}
		mDescriptions = getIntent().getStringArrayExtra(EXTRA_DESCRIPTIONS);

		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mPager.setAdapter(new GalleryAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				int position = mPager.getCurrentItem();
				for (OnGalleryPageChangeListener listener : new ArrayList<OnGalleryPageChangeListener>(mListeners)) {
					listener.onGalleryPageScrollStateChanged(position, state);
				}
			}
		});

		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		if (savedInstanceState == null && index > 0 && index < mItems.length) {
			mPager.setCurrentItem(index, false);
		}
		showPosition(mPager.getCurrentItem());
	}

	/**
	 * Shows "2 / 5" as subtitle.
	 */
	private void showPosition(int position) {
		if (mItems.length > 1) {
			getSupportActionBar().setSubtitle((position + 1) + " / " + mItems.length);
		}
	}

	/**
	 * Adds a page that wants to hear of the scrolling (once).
	 */
	public void addGalleryOnPageChangeListener(OnGalleryPageChangeListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private class GalleryAdapter extends FragmentStatePagerAdapter {

		GalleryAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			String description = mDescriptions != null && position < mDescriptions.length ? mDescriptions[position] : null;
			return GalleryFullscreenFragment.newInstance(mItems[position], description, position);
		}

		@Override
		public int getCount() {
			return mItems.length;
		}
	}
}
