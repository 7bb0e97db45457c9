package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A text button shown on top of a map, such as the buttons of the track recorder.
 */
public class MapButton extends Button {

	/**
	 * Behaves as a plain Button; all constructors only pass on.
	 */
	public MapButton(Context context) {
		super(context);
	}

	public MapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
