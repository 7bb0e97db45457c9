/*
 * Resolves a shortcut link for one tree type to the screen that fits the category it names, and
 * falls back to a single object. createIntent reads a category id and name from the last two path
 * segments. It looks the category up in the type's category tree, first by id and then by name or
 * tag. The activity it picks depends on whether the category has children and which filters
 * AppProperties enables.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.activities.WWFilterActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;

import java.util.Locale;

/**
 * An uri used for shortcuts. It opens a category of one type (or an object, if no
 * matching category is found) directly.
 * 
 */
public final class ShortcutUri extends NavigationUri
{

	private TreeType mTreeType;
	
	
	public ShortcutUri(TreeType type)
	{
		super("shortcut://" + type.name().toLowerCase(Locale.GERMAN));
		mTreeType = type;
	}

	@Override
	public Intent createIntent(Activity activity, String headerText, String uri)
	{
		String catName = uri.substring(uri.lastIndexOf('/') + 1);
		String catId = uri.replace("/" + catName, "");
		catId = catId.substring(catId.lastIndexOf('/') + 1);

		Intent retVal = null;
		OAApiV2 api = OAApiV2.instance(activity);
		CategoryItem searchedCategory = null;
		CategoryItem parsedRootCategory = api.getCategoryTree(activity, mTreeType);
		if (parsedRootCategory != null)
		{
			searchedCategory = parsedRootCategory.findById(catId);
		}
		if(searchedCategory == null && parsedRootCategory != null)
		{
			searchedCategory = parsedRootCategory.findByNameOrTag(catName);
		}
		// This branch also runs when the category tree could not be loaded, so the name is then
		// used as an object id with ACTIVITY_MODE 10.
		if (searchedCategory == null)
		{
			// no category found, try to open a object with the given name
			retVal = new Intent(activity, DetailsTabActivity.class);
			retVal.putExtra("objectId", catName);
			retVal.putExtra("ACTIVITY_MODE", 10);
		}
		else
		{
			if(searchedCategory.hasChildren())
			{
				if (AppProperties.includeWhatWhereFilter())
				{
					retVal = new Intent(activity, WWFilterActivity.class);
					retVal.putExtra("categoryRootId", searchedCategory.getId());
				}
				else
				{
					retVal = new Intent(activity, CategoryChooserActivity.class);
					retVal.putExtra("addAllOption", AppProperties.showAllObjectsOptionInLists());
					retVal.putExtra("categoryRootId", searchedCategory.getId());
				}
			}
			else
			{
				// A leaf category goes to region selection only when that filter is on and the
				// leaf is not the root. This branch returns early so that its Region_waehlen
				// header is not replaced by headerText below.
				if (AppProperties.includeRegionFilter() && !searchedCategory.isRoot())
				{
					retVal = new Intent(activity, RegionChooserActivity.class);
					retVal.putExtra("treeType", mTreeType.name());
					retVal.putExtra("categoryName", catName);
					retVal.putExtra("categoryIds", searchedCategory.getId());
					retVal.putExtra("headerText", activity.getString(R.string.Region_waehlen));
					return retVal;
				}
				else
				{
					retVal = new Intent(activity, DetailListTabActivity.class);
					retVal.putExtra("categoryIds", searchedCategory.getId());
					retVal.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_CATEGORY);
				}
			}
		}
		// Every other branch reaches these lines, so each one gets the caller's header and the
		// tree type.
		retVal.putExtra("headerText", headerText);
		retVal.putExtra("treeType", mTreeType.name());

		return retVal;
	}

}
