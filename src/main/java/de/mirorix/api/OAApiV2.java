package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import de.mirorix.application.AppProperties;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

/**
 * Access to the category trees of the content API, cached per tree type and language.
 */
public class OAApiV2 {

	private static OAApiV2 sInstance;

	private final OAApiV1 mApi;
	private final Gson mGson = new Gson();

	private OAApiV2(Context context) {
		mApi = OAApiV1.instance(context);
	}

	public static synchronized OAApiV2 instance(Context context) {
		if (sInstance == null) {
			sInstance = new OAApiV2(context);
		}
		return sInstance;
	}

	/**
	 * The JSON of a category tree: its top categories.
	 */
	private static class CategoryTreeJson {
		List<CategoryItem> category;
	}

	public CategoryItem getCategoryTree(Context context, TreeType treeType) {
		return getCategoryTree(context, treeType, false);
	}

	/**
	 * @param localOnly true to read the cache only, false to load the tree from the web when it is
	 *            not cached
	 * @return the tree, or null when it is neither cached nor loadable
	 */
	public CategoryItem getCategoryTree(Context context, TreeType treeType, boolean localOnly) {
		String json = getCategoryTreeJson(treeType, localOnly);
		if (json == null) {
			return null;
		}
		try {
			return CategoryItem.createRoot(mGson.fromJson(json, CategoryTreeJson.class).category);
		} catch (JsonSyntaxException e) {
			Log.e(getClass(), "invalid category tree " + treeType + ": " + e.getMessage());
			return null;
		}
	}

	private String getCategoryTreeJson(TreeType treeType, boolean localOnly) {
		String type = treeType.name().toLowerCase(Locale.GERMAN);
		String cacheName = "categorytree-" + type + "-" + AppProperties.getApiSettings().getLanguage();
		try {
			return mApi.readInternalFile(cacheName);
		} catch (IOException notCached) {
			if (localOnly) {
				return null;
			}
		}
		try {
			String json = mApi.loadFromWeb(mApi.createRequest("v2/categories/" + type).build().toString());
			mApi.writeInternalFile(cacheName, json);
			return json;
		} catch (IOException e) {
			Log.e(getClass(), "cannot load category tree " + type + ": " + e.getMessage());
			return null;
		}
	}
}
