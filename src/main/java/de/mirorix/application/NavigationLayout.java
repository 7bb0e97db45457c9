package de.mirorix.application;

/**
 * How a menu screen looks: its background image, footer, menu type, the free space above and
 * below the menu in percent of the screen height, and the divider colour.
 */
public class NavigationLayout extends ScreenLayout {

	private final MenuLayoutType mMenuLayoutType;
	private final float mMarginTopPercent;
	private final float mMarginBottomPercent;
	/**
	 * A colour resource id, not a colour value.
	 */
	private final int mDividerColorResId;

	/**
	 * Both margins are percentages of the screen height; nothing here checks their range.
	 */
	public NavigationLayout(int backgroundResId, boolean alignBackgroundOnTop, boolean showFooter,
			MenuLayoutType menuLayoutType, float marginTopPercent, float marginBottomPercent, int dividerColorResId) {
		super(backgroundResId, alignBackgroundOnTop, showFooter);
		mMenuLayoutType = menuLayoutType;
		mMarginTopPercent = marginTopPercent;
		mMarginBottomPercent = marginBottomPercent;
		mDividerColorResId = dividerColorResId;
	}

	public MenuLayoutType getMenuLayoutType() {
		return mMenuLayoutType;
	}

	public float getMarginTopPercent() {
		return mMarginTopPercent;
	}

	public float getMarginBottomPercent() {
		return mMarginBottomPercent;
	}

	public int getDividerColorResId() {
		return mDividerColorResId;
	}
}
