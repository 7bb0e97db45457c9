/*
 * A toggle control that inflates a layout holding one CompoundButton into this FrameLayout and
 * passes checked state and the change listener straight through to that button. Construction
 * inflates first and then, when XML attributes are given, applies an optional label and text size
 * from them. Every instance starts checked until a caller changes it.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DimensionUtils;

public class Switch extends FrameLayout {

	private CompoundButton mCompoundButton;

	/**
	 * Both attribute-taking constructors end in init(context, attrs), so the label and size from
	 * XML are applied; the Context-only constructor below skips them.
	 */
	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Switch(Context context) {
		super(context);
		init(context);
	}

	public boolean isChecked() {
		return mCompoundButton.isChecked();
	}

	public void setChecked(boolean checked) {
		mCompoundButton.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mCompoundButton.setOnCheckedChangeListener(listener);
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflating first is required, because mCompoundButton is null until the one-argument init
		// has run, and the setters below would throw.
		init(context);

		// index 0: text, index 1: text size
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Common);
		String text = ta.getString(0);
		// A missing size attribute yields 0 here, which the check below treats as "keep the
		// layout's own size".
		float fontSize = ta.getDimension(1, 0);
		ta.recycle();
		if (text != null) mCompoundButton.setText(text);
		if (fontSize > 0)
		{
			// getDimension gives pixels as a float; it is truncated to int and passed through
			// pxToDp, and TextView.setTextSize(float) reads its argument as scaled pixels.
			mCompoundButton.setTextSize(DimensionUtils.pxToDp(getContext(), (int) fontSize));
		}
	}

	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.support_switch, this, true);
		mCompoundButton = (CompoundButton) v.findViewById(R.id.support_switch_compound_button);
		// Every Switch starts checked, so callers wanting it off must call setChecked(false).
		mCompoundButton.setChecked(true);
	}

}
