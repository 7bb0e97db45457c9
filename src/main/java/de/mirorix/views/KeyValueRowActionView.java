/*
 * Shows a key text, a value text and an image button in one row, inflated from a layout into this
 * LinearLayout. The setters change texts, typeface and visibility. setValueInvisible hides the
 * value and lets the key take its space, and clicks go to an inner layout rather than to this
 * view.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoader;
import de.mirorix.utils.DimensionUtils;

/**
 * Key/Value TextView plus Button.
 */
public class KeyValueRowActionView extends LinearLayout {

	private TextView mKeyTextView;
	private TextView mValueTextView;
	private LinearLayout mLayout;
	private ImageButton mImageButton;

	public KeyValueRowActionView(Context context) {
		super(context);
		init(context);
	}

	public KeyValueRowActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setKeyText(String keyText) {
		mKeyTextView.setText(keyText);
	}

	/**
	 * Keeps the key's current typeface family and adds bold to it.
	 */
	public void setKeyTextBold() {
		mKeyTextView.setTypeface(mKeyTextView.getTypeface(),
				android.graphics.Typeface.BOLD);
	}

	public void setValueText(String value) {
		mValueTextView.setText(value);
	}

	public void setValueInvisible() {
		mValueTextView.setVisibility(GONE);

		// A width of 0 with weight 85 lets the key's width come from its weight now that the value
		// is gone; 15 dp is turned into pixels for the left margin.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				85);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = DimensionUtils.dpToPx(getContext(), 15);
		mKeyTextView.setLayoutParams(params);
	}

	public void setImage(int resolveableId) {
		// An id of 0 is ignored, so the button keeps the visibility the layout gives it.
		if (resolveableId != 0) {
			mImageButton.setVisibility(VISIBLE);
			ImageLoader.setImage(mImageButton, resolveableId);
		}
	}

	/**
	 * The listener goes to the inner layout, so taps on that layout fire it, and this view's own
	 * click listener is left unset.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		mLayout.setOnClickListener(listener);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.key_value_row_action_view, this,
				true);
		mKeyTextView = (TextView) view
				.findViewById(R.id.key_value_row_action_key);
		mValueTextView = (TextView) view
				.findViewById(R.id.key_value_row_action_value);
		mImageButton = (ImageButton) view
				.findViewById(R.id.key_value_row_action_image_button);
		mLayout = (LinearLayout) view
				.findViewById(R.id.key_value_row_action_layout);
	}
}
