package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.Locale;

public class ObjectListUri extends NavigationUri
{

	private TreeType mTreeType;
	private String mObjectIds;
	private String mStartTabKey;

	private ObjectListUri(String scheme, TreeType type)
	{
		super(scheme + "://" + type.name().toLowerCase(Locale.GERMAN) + "s");
		mTreeType = type;
	}

	public static ObjectListUri createObjectListUri(TreeType type)
	{
		return new ObjectListUri("menu", type);
	}

	public static ObjectListUri createExternObjectListUri(TreeType type)
	{
		return new ObjectListUri(AppProperties.getApiSettings().getApiKey(), type);
	}

	@Override
	public boolean canHandleUri(String uri)
	{
		// Links without ?sort are not claimed here, so UriContainer goes on to its later entries.
		return super.canHandleUri(uri) && uri.contains("?sort");
	}

	@Override
	public Intent createIntent(Activity activity, final String headerText, String uri)
	{
		Uri listUri = Uri.parse(uri);
		Log.e(ObjectListUri.class, "parsed Uri: " + listUri.toString());
		// Every slash is stripped from the path, so /123 becomes the id string 123.
		mObjectIds = listUri.getPath().replace("/", "");
		mStartTabKey = listUri.getQueryParameter("sort");
		Intent retVal = null;
		if (mObjectIds != null)
		{
			retVal = new Intent(activity, DetailListTabActivity.class);
			retVal.putExtra("externObjectIds", mObjectIds);
			if (mStartTabKey != null)
			{
				retVal.putExtra("startTabKey", mStartTabKey);
			}
			retVal.putExtra("headerText", headerText);
			retVal.putExtra("treeType", mTreeType.name());
			retVal.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_OBJECT_IDS);
		}
		return retVal;
	}
}
