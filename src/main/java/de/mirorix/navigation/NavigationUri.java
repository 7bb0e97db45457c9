package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * One of the possible URIs that can be opened from the menu.
 *
 */
public abstract class NavigationUri {
	protected String mScheme;
	
	protected NavigationUri(String scheme){
		mScheme = scheme;
	}
	
	public boolean canHandleUri(String uri) {
		// A null URI is never handled; otherwise this is a prefix match on the scheme.
		return uri != null && uri.startsWith(mScheme);
	}
	
	public abstract Intent createIntent(Activity parent, String headerText, String destination);
}
