package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.AToBActivity;

/**
 * Opens the route search from a start to a destination.
 */
public final class AToBUri extends NavigationUri {

	public AToBUri() {
		super("menu://aToB");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		// The uri argument is not used; only the header text is passed on.
		Intent intent = new Intent(parent, AToBActivity.class);
		intent.putExtra("headerText", headerText);
		return intent;
	}
}
