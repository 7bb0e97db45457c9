/*
 * Draws one filled circle per page of a view pager, centred in a row, using the active colour for
 * the current page and the inactive colour for the rest. setViewPager registers this view as the
 * pager's page listener, and notifyDataSetChanged must then be called to read the page count,
 * which stays 0 until it is. After that, onPageSelected keeps the current page in step as the user
 * swipes.
 */
package de.mirorix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * A row of dots below a view pager, one a page, the current page's filled.
 */
public class SimpleViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mPageCount;
	private int mCurrentPage;
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivePaint.setColor(getResources().getColor(R.color.indicator_active_color));
		mInactivePaint.setColor(getResources().getColor(R.color.indicator_inactive_color));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Reads the number of pages and the current page from the pager again.
	 */
	public void notifyDataSetChanged() {
		PagerAdapter adapter = mViewPager.getAdapter();
		// A pager without an adapter yields zero pages, so onDraw draws nothing.
		mPageCount = adapter != null ? adapter.getCount() : 0;
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is a quarter of the height, so each dot's diameter is half the height, and a
		// step of four radii leaves a gap as wide as a dot. For example, height 16, width 100 and
		// 3 pages give radius 4, step 16 and start (100 - 32) / 2 = 34, so the centres sit at 34,
		// 50 and 66.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float start = (getWidth() - step * (mPageCount - 1)) / 2f;
		for (int i = 0; i < mPageCount; i++) {
			canvas.drawCircle(start + i * step, getHeight() / 2f, radius, i == mCurrentPage ? mActivePaint : mInactivePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
