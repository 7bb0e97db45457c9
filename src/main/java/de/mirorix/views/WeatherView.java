/*
 * Builds one tappable row per entry of the weather descriptions array, stacked vertically. Each
 * row shows the text and, where the parallel icons array has a resource at that index, its image.
 * Rows are built once, in the constructor. Because the click handler reads the listener only when
 * a row is tapped, setOnItemClickListener may be called after construction.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoader;

/**
 * The weather descriptions to choose from (R.array.weather_descriptions, each with its icon of
 * R.array.weather_description_icons), one row each; a tap on a row hands its description to the
 * listener.
 */
public class WeatherView extends LinearLayout {

	/**
	 * Told when a description is tapped.
	 */
	public interface OnItemClickListener {
		void onItemClick(String weatherDescription);
	}

	private OnItemClickListener mListener;

	public WeatherView(Context context) {
		super(context);
		init(context);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		String[] descriptions = context.getResources().getStringArray(R.array.weather_descriptions);
		TypedArray icons = context.getResources().obtainTypedArray(R.array.weather_description_icons);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < descriptions.length; i++) {
			// This final copy is what the row's click handler captures, so each row reports its
			// own description.
			final String description = descriptions[i];
			// The row is inflated against this layout so it gets fitting layout params, but it is
			// not attached here; addView below adds it.
			View row = inflater.inflate(R.layout.weather_view_item, this, false);
			((TextView) row.findViewById(R.id.weather_view_item_text)).setText(description);
			// Indices past the end of the icons array, and entries that are not resources
			// (getResourceId returns 0), leave the row without an image.
			int icon = i < icons.length() ? icons.getResourceId(i, 0) : 0;
			if (icon != 0) {
				ImageLoader.setImage((ImageView) row.findViewById(R.id.weather_view_item_image), icon);
			}
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap made before any listener is set is ignored.
					if (mListener != null) {
						mListener.onItemClick(description);
					}
				}
			});
			addView(row);
		}
		// The typed array is released only after the loop, because every row reads from it.
		icons.recycle();
	}
}
