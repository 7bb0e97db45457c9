/*
 * Turns a collector menu URI into an intent for the content collector screen, carrying a set
 * definition and an object count. It returns null when no category is found.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.ContentCollectorActivity;
import de.mirorix.api.OAApiV2;
import de.mirorix.bundles.SetDefinition;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

public class ContentCollectorUri extends NavigationUri {

	public ContentCollectorUri() {
		super("menu://collector");
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		int count = Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
		String idString = uri.substring(0, uri.lastIndexOf('/'));
		String categoryId = idString.substring(idString.lastIndexOf('/') + 1);
		TreeType baseType = TreeType.POI;
		String typeString = uri.replace("menu://collector/", "");
		typeString = typeString.substring(0, typeString.lastIndexOf('/'));
		typeString = typeString.indexOf('/') > -1 ? typeString.substring(0, typeString.lastIndexOf('/')) : "";
		boolean collectObjects = !typeString.equals("");
		if (collectObjects) {
			baseType = TreeType.getByName(typeString);
		}
		CategoryItem category = OAApiV2.instance(parent).getCategoryTree(parent, baseType);
		// When collecting objects, the tree root supplies the category id, and the parsed id is
		// used as the object id instead.
		if (!collectObjects) {
			category = category != null ? category.findById(categoryId) : null;
		}
		if (category != null) {
			SetDefinition set = new SetDefinition(headerText, baseType);
			set.setCategoryIds(category.getId());
			if (collectObjects) {
				set.setObjectIds(categoryId);
			}
			Intent intent = new Intent(parent, ContentCollectorActivity.class);
			intent.putExtra("objectSetDefinition", set);
			intent.putExtra("objectsCount", count);
			return intent;
		}
		return null;
	}
}
