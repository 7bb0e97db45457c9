/*
 * Inflates a layout of three radio buttons (two weeks, one month, one year) and an apply button,
 * and hands the chosen time span to a listener when apply is clicked. setFilterValue checks the
 * radio for a preset, and getFilterValue reads the checked radio back into a TimeFilterValue. Each
 * TimeFilterValue turns its day count into a cutoff time of now minus that many days. Both
 * constructors run init first, because every other method uses the views it looks up.
 */
package de.mirorix.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DateParser;

public class ConditionFilterView extends LinearLayout {

	private RadioButton mTwoWeeksButton;
	private RadioButton mOneMonthButton;
	private RadioButton mOneYearButton;
	private Button mApplyButton;

	public interface FilterListener {

		public void onApplyFilterRequest(TimeFilterValue value);
	}

	/**
	 * Each constant holds a span in days; getDate subtracts it from the current time, e.g.
	 * ONE_MONTH gives now minus 30 * 86,400,000 ms, computed in long arithmetic because
	 * DAY_IN_MILLIS is a long.
	 */
	public enum TimeFilterValue {
		TWO_WEEKS(14), ONE_MONTH(30), ONE_YEAR(365);

		private int mDateRange;

		TimeFilterValue(int dateRange) {
			mDateRange = dateRange;
		}

		public int getRange() {
			return mDateRange;
		}

		public long getDate() {
			long today = System.currentTimeMillis();
			return today - mDateRange * DateUtils.DAY_IN_MILLIS;
		}

		public String getFilterDate() {
			return DateParser.fromMillis(getDate());
		}
	};

	public ConditionFilterView(Context context) {
		super(context);
		init(context);
	}

	public ConditionFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Used to set initial value
	 * 
	 * @param filter
	 */
	public void setFilterValue(TimeFilterValue filter) {
		// A null filter throws NullPointerException here, since switching on a null enum does.
		switch (filter) {
		case TWO_WEEKS:
			mTwoWeeksButton.setChecked(true);
			break;
		case ONE_MONTH:
			mOneMonthButton.setChecked(true);
			break;
		case ONE_YEAR:
			mOneYearButton.setChecked(true);
			break;
		default:
			mTwoWeeksButton.setChecked(true);
		}
	}

	/**
	 * Sets the listener that is notified when the filter is applied
	 * 
	 * @param listener
	 */
	public void setFilterListener(final FilterListener listener) {
		// With a null listener the apply button keeps whatever click listener it had before.
		if (listener != null) {
			mApplyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The filter is read when the button is clicked, not when the listener is set.
					listener.onApplyFilterRequest(getFilterValue());
				}
			});
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.condition_filter, this, true);
		mTwoWeeksButton = (RadioButton) view
				.findViewById(R.id.condition_filter_date_twoweeks);
		mOneMonthButton = (RadioButton) view
				.findViewById(R.id.condition_filter_date_onemonth);
		mOneYearButton = (RadioButton) view
				.findViewById(R.id.condition_filter_date_oneyear);
		mApplyButton = (Button) view
				.findViewById(R.id.condition_filter_apply_filter);
	}

	/**
	 * The one-year radio wins over one month; if neither is checked the result is TWO_WEEKS.
	 */
	private TimeFilterValue getFilterValue() {
		return mOneYearButton.isChecked() ? TimeFilterValue.ONE_YEAR
				: mOneMonthButton.isChecked() ? TimeFilterValue.ONE_MONTH
						: TimeFilterValue.TWO_WEEKS;
	}
}
