package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.SubMenuListActivity;
import de.mirorix.objects.TreeType;

public final class DynamicMenuUri extends NavigationUri {
	
	public DynamicMenuUri() {
		super("menu://dynamicMenu");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		Intent intent = new Intent(parent, SubMenuListActivity.class);
		intent.putExtra("headerText", headerText);
		intent.putExtra("treeType", TreeType.POI.name());
		// Mode 16 is the same value FavoritesUri sets for the recent category.
		intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_RECENT_OR_DYNAMIC);
		String[] filters = UriParser.parseSourceIds(uri);
		if(filters != null){
			intent.putExtra("source_ids", filters);
		}
		// The rest of the URI after the prefix is passed through as the menu definition.
		intent.putExtra("navigationDynamicMenu", uri.replace("menu://dynamicMenu/", ""));
		return intent;
	}

}
