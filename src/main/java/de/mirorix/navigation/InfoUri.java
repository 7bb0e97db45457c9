package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.SubmenuNavigationActivity;
import de.mirorix.application.AppProperties;

public final class InfoUri extends NavigationUri {

	public InfoUri() {
		super("menu://impressum");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		
		NavigationItem navigationMenu = AppProperties.getInfoMenu();
		Intent intent = new Intent(parent, SubmenuNavigationActivity.class);
		intent.putExtra("navigationMenu", navigationMenu);
		intent.putExtra("headerText", headerText);
		return intent;
	}

}
