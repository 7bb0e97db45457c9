/*
 * Picks the favorites screen for a memos or favourites menu URI. With new favorites enabled, the
 * text left after stripping those prefixes and slashes selects a list in recent, my-content or
 * favorites mode, and an empty remainder opens the category overview. Without that setting, every
 * URI opens the plain favorites list.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.FavoritesCategoryActivity;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.TreeType;

public final class FavoritesUri extends NavigationUri {
	
	public FavoritesUri(String uriEnding){
		super("menu://" + uriEnding);
	}
	
	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		Intent intent;
		if (AppProperties.enableNewFavorites()) {
			uri = uri.replace("menu://memos","").replace("menu://favourites", "").replace("/", "");
			if(uri.length() > 0) {
				intent = new Intent(parent, DetailListTabActivity.class);
				if (uri.equals(FavoriteCategory.RECENT.getIdentifier())) {
					intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_RECENT_OR_DYNAMIC);
				} else if (uri.equals(FavoriteCategory.MYCONTENT.getIdentifier())) {
					intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_MY_CONTENT);
				} else {
					// Any remainder that is neither the recent nor the my-content identifier is
					// treated as a favorites category name.
					intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES);
				}
				intent.putExtra("headerText", headerText);				
				intent.putExtra("treeType", TreeType.POI.name());
				intent.putExtra("categoryName", uri);
				intent.putExtra("ACTIVITY_RESULT_KEY", AppProperties.SHOW_DETAILS_REQUEST);
			}else {
				intent = new Intent(parent, FavoritesCategoryActivity.class);
			}
		} else {
			intent = new Intent(parent, DetailListTabActivity.class);
			intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES);
			intent.putExtra("headerText", headerText);
			intent.putExtra("treeType",TreeType.POI.name());
		}
		return intent;
	}
}
