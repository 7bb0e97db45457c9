package de.mirorix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * A button of the ADAC style that shows only a text: bold dark text on the customer colour.
 */
public class ADACTextButton extends Button {

	public ADACTextButton(Context context) {
		super(context);
		init();
	}

	public ADACTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADACTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this after super, so these settings override background, text
	 * colour, typeface and gravity given in the layout.
	 */
	private void init() {
		setBackgroundResource(R.drawable.adac_text_button);
		setTextColor(getResources().getColor(R.color.table_text_color));
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
	}
}
