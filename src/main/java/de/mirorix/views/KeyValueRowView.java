/*
 * Shows a key and a value in one row, inflated from a layout, plus an image and an info text that
 * only become visible once they are set. The key is given as a string resource id, and the value
 * and info as plain strings.
 */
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
 * Key/Value TextView, optionally with additional information and an image.
 * 
 */
public class KeyValueRowView extends LinearLayout {

	private TextView mKeyTextView;
	private TextView mValueTextView;
	private ImageView mImageView;
	private TextView mMoreInfoTextView;

	public KeyValueRowView(Context context) {
		super(context);
		init(context);
	}

	public KeyValueRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Takes a string resource id, unlike setValueText, which takes a String.
	 */
	public void setKeyText(int resolveableId) {
		mKeyTextView.setText(resolveableId);
	}

	public void setValueText(String value) {
		mValueTextView.setText(value);
	}

	public void setImage(int resolveableId) {
		// A zero id is ignored; any other id makes the image visible before ImageLoader fills it.
		if (resolveableId != 0) {
			mImageView.setVisibility(VISIBLE);
			ImageLoader.setImage(mImageView, resolveableId);
		}
	}

	public void setMoreInfoText(String info) {
		// The info view is made visible even for null or empty text, and no method here hides it
		// again.
		mMoreInfoTextView.setVisibility(VISIBLE);
		mMoreInfoTextView.setText(info);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.key_value_row_view, this, true);
		mKeyTextView = (TextView) view.findViewById(R.id.key_value_row_key);
		mValueTextView = (TextView) view.findViewById(R.id.key_value_row_value);
		mImageView = (ImageView) view.findViewById(R.id.key_value_row_image);
		mMoreInfoTextView = (TextView) view
				.findViewById(R.id.key_value_row_info);
	}
}
