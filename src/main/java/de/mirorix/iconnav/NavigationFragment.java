package de.mirorix.iconnav;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemsHelper;

/**
 * Base of the fragments that show a menu and report the taps on its entries.
 */
public abstract class NavigationFragment extends SherlockFragment {

	protected NavigationItem mNavigationMenu;

	/**
	 * GridPageFragment reads this directly, as the fallback for pages that the pager recreated
	 * without a listener.
	 */
	protected NavigationItemsHelper.NavigationItemClickListener mNavigationItemClickListener;

	private int mDividerColor;

	public void setNavigationMenu(NavigationItem navigationMenu) {
		mNavigationMenu = navigationMenu;
	}

	public void setNavigationItemClickListener(NavigationItemsHelper.NavigationItemClickListener listener) {
		mNavigationItemClickListener = listener;
	}

	/**
	 * @param dividerColor a colour resource, or 0 for the default divider
	 */
	public void setDividerColor(int dividerColor) {
		mDividerColor = dividerColor;
	}

	public int getDividerColor() {
		return mDividerColor;
	}
}
