package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.api.OAApiV2;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

/**
 * Opens the list of the top tips: the objects of the categories in the top tip tree.
 */
public final class TopTipUri extends NavigationUri {

	public TopTipUri() {
		super("menu://toptips");
	}

	@Override
	public Intent createIntent(Activity activity, String headerText, String uri) {
		CategoryItem root = OAApiV2.instance(activity).getCategoryTree(activity, TreeType.TOPTIP);
		Intent intent = new Intent(activity, DetailListTabActivity.class);
		// When no tree is loaded, no categoryIds extra is set, and the list opens with only the
		// header, tree type and mode.
		if (root != null) {
			intent.putExtra("categoryIds", root.getIdOrChildIds());
		}
		intent.putExtra("headerText", headerText);
		intent.putExtra("treeType", TreeType.TOPTIP.name());
		intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_CATEGORY);
		return intent;
	}
}
