package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.utils.Log;

/**
 * A NavigationUri that leads directly to a detail view of an object, e.g.
 * menu://tour/2841
 */
public final class DirectObjectUri extends NavigationUri {

	public DirectObjectUri(String objectType) {
		super("menu://" + objectType + "/");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		// get objectId from menu://poi/3345
		if (uri.endsWith("/")) {
			uri = uri.substring(0, uri.length() - 1);
		}
		Intent intent = new Intent(parent, DetailsTabActivity.class);
		String objectId = uri.substring(uri.lastIndexOf("/") + 1);
		String objectType = uri.replace("menu://", "").replace("/" + objectId, "");
		intent.putExtra("objectType", objectType);
		intent.putExtra("objectId", objectId);
		Log.e(DirectObjectUri.class, "Direct link " + uri + ": objectId=" + objectId + " objectType=" + objectType);
		return intent;
	}
}
