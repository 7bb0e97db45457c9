package de.mirorix.activities;

import de.mirorix.application.AppProperties;
import de.mirorix.application.NavigationLayout;
import de.mirorix.navigation.NavigationItem;

/**
 * Shows a sub menu (extra "navigationMenu") in the layout of the sub screens.
 */
public class SubmenuNavigationActivity extends MainActivity {

	@Override
	protected NavigationItem getNavigationMenu() {
		return getIntent().getParcelableExtra(EXTRA_NAVIGATION_MENU);
	}

	@Override
	protected NavigationLayout getNavigationLayout() {
		return AppProperties.getMenuLayoutSettings().getSubScreenLayout();
	}
}
