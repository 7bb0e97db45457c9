package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.AltitudeCollectorActivity;

public class AltitudeCollectorUri extends NavigationUri {

	public AltitudeCollectorUri() {
		super("menu://altitudeCollector");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		int heightSum = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
		Intent intent = new Intent(parent, AltitudeCollectorActivity.class);
		intent.putExtra("headerKey", headerText);
		intent.putExtra("altitudeSum", heightSum);
		return intent;
	}

}
