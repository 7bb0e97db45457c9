package de.mirorix.images;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;

/**
 * ColoredIcon is a Drawable that is made of one image and changed colors to set
 * the state.
 */
public class ColoredIcon extends LayerDrawable {

	/**
	 * Resolved ARGB values, not resource ids.
	 */
	private int mActiveColor;
	private int mInactiveColor;

	public ColoredIcon(final int iconResourceId) {
		this(MyApplication.getAppResources().getDrawable(iconResourceId));
	}

	public ColoredIcon(final int iconResourceId, final int activeColorResourceId, final int inactiveColorResourceId) {
		this(MyApplication.getAppResources().getDrawable(iconResourceId), activeColorResourceId, inactiveColorResourceId);
	}

	public ColoredIcon(final Drawable icon) {
		this(icon, R.color.activetable_text_color, R.color.table_text_color);
	}

	/**
	 * Creates a new colored icon with an icon and two colors
	 *
	 * @param icon          The icon to color
	 * @param activeColor   The resource id of the active state color
	 * @param inactiveColor The resource id of the inactive state color
	 */
	private ColoredIcon(final Drawable icon, final int activeColor, final int inactiveColor) {
		// The icon is mutated first so that its color filter does not change other drawables
		// sharing the same resource state.
		super(new Drawable[]{icon.mutate()});
		mActiveColor = MyApplication.getAppResources().getColor(activeColor);
		mInactiveColor = MyApplication.getAppResources().getColor(inactiveColor);
		// Starts in the inactive color until a state change reports pressed.
		icon.setColorFilter(mInactiveColor, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * With equal colors a state change would show no difference, so the drawable reports itself as
	 * not stateful.
	 */
	@Override
	public boolean isStateful() {
		return mActiveColor != mInactiveColor;
	}

	@Override
	protected boolean onStateChange(final int[] state) {
		// Only the pressed state switches to the active color; any state set without it falls back
		// to the inactive color.
		boolean handled = false;
		if (isStateful()) {
			final Drawable icon = super.getDrawable(0);
			for (final int aState : state) {
				if (aState == android.R.attr.state_pressed) {
					icon.setColorFilter(mActiveColor, PorterDuff.Mode.MULTIPLY);
					return true;
				}
			}
			icon.setColorFilter(mInactiveColor, PorterDuff.Mode.MULTIPLY);
			handled = true;
		} else {
			handled = super.onStateChange(state);
		}
		return handled;
	}
}
