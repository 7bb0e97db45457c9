/*
 * Opens a ski resort list in DetailListTabActivity, either as the snow report or as a plain resort
 * list, depending on which factory built the instance. Each factory sets the scheme, the
 * snowreport flag and the header resource. createIntent ignores the header text and uri it is
 * given and fills the list with the ids from the ski resort category tree.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

public final class SkiResortUri extends NavigationUri
{

	private boolean mIsSnowReport;
	private int mHeaderResId;
	

	private SkiResortUri(String schemeExtension)
	{
		super("menu://" + schemeExtension);
	}
	
	public static SkiResortUri createSnowReportUri()
	{
		SkiResortUri retVal = new SkiResortUri("snowreport");
		retVal.mIsSnowReport = true;
		retVal.mHeaderResId = R.string.Schneebericht;
		return retVal;
	}
	
	/**
	 * Creates an uri which starts a list of all ski resorts without snow report.
	 */
	public static SkiResortUri createSkiResortListUri()
	{
		SkiResortUri retVal = new SkiResortUri("skiresortsList");
		retVal.mIsSnowReport = false;
		retVal.mHeaderResId = R.string.Skigebiete;
		return retVal;
	}

	@Override
	public boolean canHandleUri(String uri)
	{
		return mScheme.equals(uri);
	}


	@Override
	public Intent createIntent(Activity activity, String headerText, String uri)
	{
		Log.e(getClass(), "trying to find positions for snowreport");
		Intent retVal = null;
		OAApiV2 api = OAApiV2.instance(activity);
		CategoryItem parsedRootCategory = api.getCategoryTree(activity, TreeType.SKIRESORT);
		String skiresorIds = (parsedRootCategory == null ? null : parsedRootCategory.getIdOrChildIds());
		retVal = new Intent(activity, DetailListTabActivity.class);
		// An intent is returned even when the tree is unavailable, but it then carries no extras
		// at all.
		if (skiresorIds != null)
		{
			retVal.putExtra("categoryIds", skiresorIds);
			retVal.putExtra("snowreport", mIsSnowReport);
			retVal.putExtra("treeType", TreeType.SKIRESORT.name());
			retVal.putExtra("headerText", activity.getString(mHeaderResId));
		}
		return retVal;
	}

}
