/*
 * Builds a vertical, clickable button from the adac_icon_button layout and keeps its image and
 * text views in protected fields for subclasses and classes of the same package.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * A button of the ADAC style: an icon above a text.
 */
public class ADACIconButton extends LinearLayout {

	protected ImageView mImageView;
	protected TextView mTextView;

	public ADACIconButton(Context context) {
		this(context, null);
	}

	public ADACIconButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ADACIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setClickable(true);
		// Inflating with attachToRoot true makes the image and text children of this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.adac_icon_button, this, true);
		mImageView = (ImageView) findViewById(R.id.adac_icon_button_image);
		mTextView = (TextView) findViewById(R.id.adac_icon_button_text);
	}
}
