package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer of the map's content panel: a handle at the edge of the map that slides the panel
 * (the content) over the map and back, telling its listeners when it has opened or closed.
 */
@SuppressWarnings("deprecation")
public class SlidingDrawer extends android.widget.SlidingDrawer {

	/**
	 * These are the two constructors that layout inflation calls. The class only forwards them to
	 * the platform drawer, which is deprecated; that is why the warning is suppressed.
	 */
	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
