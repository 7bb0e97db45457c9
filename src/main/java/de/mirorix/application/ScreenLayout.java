package de.mirorix.application;

/**
 * How a full screen looks: its background image, whether the image sticks to the top, and whether
 * the footer shows.
 */
public class ScreenLayout {

	private final int mBackgroundResId;
	private final boolean mAlignBackgroundOnTop;
	private final boolean mShowFooter;

	/**
	 * All fields are final, so a layout never changes once made.
	 */
	public ScreenLayout(int backgroundResId, boolean alignBackgroundOnTop, boolean showFooter) {
		mBackgroundResId = backgroundResId;
		mAlignBackgroundOnTop = alignBackgroundOnTop;
		mShowFooter = showFooter;
	}

	public int getBackgroundResId() {
		return mBackgroundResId;
	}

	public boolean alignBackgroundOnTop() {
		return mAlignBackgroundOnTop;
	}

	public boolean showFooter() {
		return mShowFooter;
	}
}
