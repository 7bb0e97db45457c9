/*
 * Draws a separating line with a caption, inflated from separator_view. The two-argument
 * constructor also reads the caption from index 0 of the Common styleable and sets it when
 * present; otherwise the layout's text stays.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 *
 * A separating line with caption between two views.
 *
 */
public class Separator extends LinearLayout {

	private TextView mCaption;
	
	public Separator(Context context) {
		super(context);
		init(context);
	}
	
	public Separator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		init(context);
		// The caption is read before the TypedArray is recycled; a null caption leaves the
		// layout's own text.
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.Common);
		String caption = attributes.getString(0);
		attributes.recycle();
		if (caption != null) {
			mCaption.setText(caption);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.separator_view, this, true);
		mCaption = (TextView) view.findViewById(R.id.separator_caption);
	}
}
