/*
 * Handles the tree menu URI of one tree type. It delegates to ShortcutUri with a root shortcut for
 * that type, then adds source id filters and, for conditions, a preselected date tab.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.objects.TreeType;
import de.mirorix.utils.DetailListPreselectedTab;

import java.util.Locale;

public final class CategoryTreeUri extends NavigationUri {
	
	private TreeType mTreeType;
	
	public CategoryTreeUri(TreeType treeType) {
		super("menu://" + (treeType == TreeType.POI ? "categories" : (treeType.name().toLowerCase(Locale.GERMAN) + "s")));
		mTreeType = treeType;
	}
	
	@Override
	public boolean canHandleUri(String uri) {
		// URIs with a ?sort query are refused here even when the prefix matches.
		return super.canHandleUri(uri) && !uri.contains("?sort");
	}
	
	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		ShortcutUri shortcutUri = new ShortcutUri(mTreeType);
		
		String shortcutUriValue = "shortcut://" + mTreeType.name().toLowerCase(Locale.GERMAN) + "/0/root";
		Intent result = shortcutUri.createIntent(parent, headerText, shortcutUriValue);
		
		String[] filters = UriParser.parseSourceIds(uri);
		
		if(filters != null){
			result.putExtra("source_ids", filters);
		}
		
		if (mTreeType == TreeType.CONDITION) {
			result.putExtra("startTabKey", DetailListPreselectedTab.DATE.name());
		}
		
		return result;
	}

}
