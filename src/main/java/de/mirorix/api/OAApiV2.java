package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.mirorix.adapters.TourOrPoiGsonAdapter;
import de.mirorix.application.AppProperties;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

/**
 * Access to the category trees of the content API, cached per tree type and language, and the
 * store of the favorites lists ("favorites-FILENAME" in the internal storage).
 */
public class OAApiV2 {

	private static OAApiV2 sInstance;

	private final OAApiV1 mApi;
	private static final String FAVORITES_PREFIX = "favorites-";

	private final Gson mGson = new Gson();
	/**
	 * Favorites go through the TourOrPoi adapter; the own comments use the plain mGson, so
	 * loadComments and storeFavorites have to pick the same Gson for the same file.
	 */
	private final Gson mListGson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiGsonAdapter()).create();

	private OAApiV2(Context context) {
		mApi = OAApiV1.instance(context);
	}

	/**
	 * @return the access of the context's application
	 */
	public static synchronized OAApiV2 instance(Context context) {
		// OAApiV1.instance hands out a different object for another application, so the access is
		// rebuilt then and mApi always belongs to the given context.
		if (sInstance == null || sInstance.mApi != OAApiV1.instance(context)) {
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
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid category tree " + treeType + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the category tree as the object lists read it, or null when it is neither cached nor
	 *         loadable
	 */
	public CatTree getCatTree(Context context, TreeType treeType) {
		String json = getCategoryTreeJson(treeType, false);
		try {
			return json != null ? mGson.fromJson(json, CatTree.class) : null;
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid category tree " + treeType + ": " + e.getMessage());
			return null;
		}
	}

	private String getCategoryTreeJson(TreeType treeType, boolean localOnly) {
		// A fixed locale makes the cache name and the request path the same on every device,
		// whatever its language setting.
		String type = treeType.name().toLowerCase(Locale.GERMAN);
		// One file per tree type and language, so switching the API language reads or loads a
		// different tree instead of the cached one.
		String cacheName = "categorytree-" + type + "-" + AppProperties.getApiSettings().getLanguage();
		try {
			return mApi.readInternalFile(cacheName);
		} catch (IOException notCached) {
			// A cache miss goes on to the web below unless only the cache may be read.
			if (localOnly) {
				return null;
			}
		}
		try {
			String json = mApi.loadFromWeb(mApi.createRequest("v2/categories/" + type).build().toString());
			// A failing write also lands in the catch below, so the loaded tree is then reported
			// as null.
			mApi.writeInternalFile(cacheName, json);
			return json;
		} catch (IOException e) {
			Log.e(getClass(), "cannot load category tree " + type + ": " + e.getMessage());
			return null;
		}
	}

	// ---------------------------------------------------------------- favorites lists

	/**
	 * @return the elements stored in the favorites list, empty when there are none
	 */
	public Set<TourOrPoi> loadFavorites(String filename) {
		// The set keeps the order of the file and drops elements that equal an earlier one.
		return new LinkedHashSet<TourOrPoi>(load(filename, mListGson));
	}

	/**
	 * @return the comments stored in the list, as a list, each with its "comment"
	 */
	public List<TourOrPoi> loadComments(String filename) {
		return load(filename, mGson);
	}

	private List<TourOrPoi> load(String filename, Gson gson) {
		try {
			List<TourOrPoi> elements = gson.fromJson(mApi.readInternalFile(FAVORITES_PREFIX + filename),
					new TypeToken<List<TourOrPoi>>() {
					}.getType());
			// Gson gives null for an empty file; that, a missing file and invalid JSON all end in
			// an empty list.
			if (elements != null) {
				return elements;
			}
		} catch (IOException notStored) {
			// an empty list
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid favorites " + filename + ": " + e.getMessage());
		}
		return new ArrayList<TourOrPoi>();
	}

	/**
	 * @return true when the elements were stored as the favorites list; the own comments keep
	 *         their "comment"
	 */
	public boolean storeFavorites(String filename, Set<TourOrPoi> elements) {
		// The own comments are written with the plain Gson, as loadComments reads them; every
		// other list goes through the adapter.
		Gson gson = filename.equals(FavoriteCategory.MYCOMMENTS.getFilename()) ? mGson : mListGson;
		try {
			mApi.writeInternalFile(FAVORITES_PREFIX + filename, gson.toJson(new ArrayList<TourOrPoi>(elements),
					new TypeToken<List<TourOrPoi>>() {
					}.getType()));
			return true;
		} catch (IOException e) {
			Log.e(getClass(), "cannot store favorites " + filename + ": " + e.getMessage());
			return false;
		}
	}

	public void deleteFavoritesCategory(String filename) {
		// The result of delete is not checked, so deleting a list that was never stored does
		// nothing.
		mApi.getInternalFile(FAVORITES_PREFIX + filename).delete();
	}
}
