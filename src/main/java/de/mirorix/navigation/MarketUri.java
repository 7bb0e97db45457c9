package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.application.MyApplication;

public final class MarketUri extends NavigationUri {
	
	public MarketUri() {
		super("market://");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		String updateUri = uri;
		//is the publisher defined as shortform
		if(uri.equals("market://mirorix")){
			updateUri = "market://search?q=pub%3A%22Example%20Publisher%22";
		}else if(uri.equals("market://myapp")){
			updateUri = "market://details?id=" + MyApplication.getAppContext().getPackageName();
		}
		Intent result = new Intent(Intent.ACTION_VIEW);
		result.setData(Uri.parse(updateUri));	
		return result;
	}

}
