/*
 * IntentService handles one intent at a time on its worker thread. onHandleIntent reports
 * RESULT_STARTED, then one result per category id, then RESULT_FINISHED, all through the optional
 * receiver. update fetches the category's ids in groups through OAApiV1, loads the full objects
 * and compares each with its cached version by Gson JSON. It rewrites the "oids-" cache only when
 * something changed or was dropped. The objects reach the receiver as JSON text in the Bundle, and
 * readElements turns them back into objects.
 */
package de.mirorix.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.mirorix.adapters.TourOrPoiGsonAdapter;
import de.mirorix.application.Setting;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.Log;

/**
 * Brings the cached objects of categories up to date in the background: loads the category's
 * objects from the web, adds the new and changed ones to the cache and, every 12 hours, drops the
 * ones the web no longer has. A CategoryUpdateResultReceiver hears how it went.
 */
public class CategoryUpdateService extends IntentService {

	/**
	 * These result codes are matched by CategoryUpdateResultReceiver, so they must stay distinct.
	 */
	static final int RESULT_STARTED = 1;
	static final int RESULT_DONE = 2;
	static final int RESULT_NO_UPDATE_NEEDED = 3;
	static final int RESULT_FAILED = 4;
	static final int RESULT_FINISHED = 5;

	static final String KEY_CATEGORY_IDS = "categoryIds";
	static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_ELEMENTS = "elements";
	private static final String KEY_TREE_TYPE = "treeType";
	private static final String KEY_SUFFIX = "keySuffix";
	private static final String KEY_RECEIVER = "receiver";

	/**
	 * The same Gson builds the Bundle payload, reads it back and makes the comparison JSON, so all
	 * of them use one form.
	 */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiGsonAdapter()).create();

	public CategoryUpdateService() {
		super("CategoryUpdateService");
	}

	/**
	 * @param keySuffix appended to a category id to give its cache key: "" or, for conditions,
	 *            "-DAYS", the days back that the conditions are kept for
	 * @param receiver null, or the receiver to tell
	 */
	public static Intent generateIntent(Context context, String[] categoryIds, TreeType treeType, String keySuffix,
			CategoryUpdateResultReceiver receiver) {
		Intent intent = new Intent(context, CategoryUpdateService.class);
		intent.putExtra(KEY_CATEGORY_IDS, categoryIds);
		// The tree type travels by name and comes back through valueOf in onHandleIntent.
		intent.putExtra(KEY_TREE_TYPE, treeType.name());
		intent.putExtra(KEY_SUFFIX, keySuffix);
		intent.putExtra(KEY_RECEIVER, receiver);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String[] categoryIds = intent.getStringArrayExtra(KEY_CATEGORY_IDS);
		TreeType treeType = TreeType.valueOf(intent.getStringExtra(KEY_TREE_TYPE));
		String suffix = intent.getStringExtra(KEY_SUFFIX);
		ResultReceiver receiver = intent.getParcelableExtra(KEY_RECEIVER);

		Bundle ids = new Bundle();
		ids.putStringArray(KEY_CATEGORY_IDS, categoryIds);
		// STARTED and FINISHED carry the same id array.
		send(receiver, RESULT_STARTED, ids);
		for (String categoryId : categoryIds) {
			Bundle result = new Bundle();
			result.putString(KEY_CATEGORY_ID, categoryId);
			// A null suffix counts as "", so the cache key is the bare category id.
			Set<TourOrPoi> updated = update(categoryId, treeType, suffix != null ? suffix : "");
			if (updated == null) {
				send(receiver, RESULT_FAILED, result);
			} else if (updated.isEmpty()) {
				send(receiver, RESULT_NO_UPDATE_NEEDED, result);
			} else {
				// The set is copied to a list and sent as JSON text under KEY_ELEMENTS.
				// readElements reads it with the same Gson and type.
				result.putString(KEY_ELEMENTS, GSON.toJson(new ArrayList<TourOrPoi>(updated), new TypeToken<List<TourOrPoi>>() {
				}.getType()));
				send(receiver, RESULT_DONE, result);
			}
		}
		send(receiver, RESULT_FINISHED, ids);
	}

	/**
	 * @return the new and changed objects (empty also when only objects were dropped), or null
	 *         when the web could not be asked
	 */
	private Set<TourOrPoi> update(String categoryId, TreeType treeType, String suffix) {
		OAApiV1 api = OAApiV1.instance(this);
		// For example, id "12" with suffix "-7" gives key "12-7" and a since date 7 days before
		// now. The int day count is multiplied by the long DAY_IN_MILLIS, so the product is
		// computed in long.
		String key = categoryId + suffix;
		String since = suffix.startsWith("-")
				? DateParser.fromMillis(System.currentTimeMillis() - Integer.parseInt(suffix.substring(1)) * DateUtils.DAY_IN_MILLIS)
				: null;
		// A null means the id list could not be loaded, which is reported as RESULT_FAILED.
		String[] requests = api.createObjectsRequestString(categoryId, treeType, null, since);
		if (requests == null) {
			return null;
		}
		Set<TourOrPoi> fromWeb = new LinkedHashSet<TourOrPoi>();
		for (String request : requests) {
			// One failed group fails the whole category and leaves its cache untouched.
			Set<TourOrPoi> loaded = api.getFullDataGsonsFromWeb(request);
			if (loaded == null) {
				return null;
			}
			fromWeb.addAll(loaded);
		}

		List<TourOrPoi> cached;
		// Without a cache the list starts empty, so every loaded object counts as new.
		try {
			cached = api.getOids(key, null, null, null);
		} catch (IOException notCached) {
			cached = new ArrayList<TourOrPoi>();
		}
		// The cached objects are serialized with the same Gson, keyed by id, so an unchanged
		// object gives an equal string.
		Map<String, String> cachedJson = new HashMap<String, String>();
		for (TourOrPoi element : cached) {
			cachedJson.put(element.getId(), GSON.toJson(element, TourOrPoi.class));
		}

		boolean dropped = false;
		if (Setting.app().checkForDeletedObjects(key, treeType)) {
			Set<String> webIds = new HashSet<String>();
			for (String request : requests) {
				// The request strings hold the category's ids separated by commas. With a since
				// date they list only the objects of that period, so cached objects outside it are
				// dropped as well.
				webIds.addAll(Arrays.asList(request.split(",")));
			}
			Iterator<TourOrPoi> iterator = cached.iterator();
			while (iterator.hasNext()) {
				if (!webIds.contains(iterator.next().getId())) {
					iterator.remove();
					dropped = true;
				}
			}
			// The check is recorded for this key and tree type only after the drop has run.
			Setting.app().setCheckedForDeletedObjects(key, treeType);
		}

		Set<TourOrPoi> updated = new LinkedHashSet<TourOrPoi>();
		for (TourOrPoi element : fromWeb) {
			// With no cached entry, get returns null and the comparison fails, so an object is
			// added both when it is new and when its JSON differs.
			if (!GSON.toJson(element, TourOrPoi.class).equals(cachedJson.get(element.getId()))) {
				updated.add(element);
			}
		}
		if (!updated.isEmpty() || dropped) {
			// removeAll takes out the cached entries that TourOrPoi.equals finds equal to the
			// updated ones, so addAll puts the new versions at the end.
			cached.removeAll(updated);
			cached.addAll(updated);
			api.cacheGsonsToInternalStorage(key, new ArrayList<TourOrPoi>(cached));
		}
		Log.d(getClass(), "category " + key + ": " + updated.size() + " new or changed, dropped " + dropped);
		// The set is empty when nothing changed, even if objects were dropped.
		return updated;
	}

	/**
	 * Without a receiver the service still updates the cache.
	 */
	private static void send(ResultReceiver receiver, int resultCode, Bundle data) {
		if (receiver != null) {
			receiver.send(resultCode, data);
		}
	}

	/**
	 * @return the objects that a RESULT_DONE carries
	 */
	static Set<TourOrPoi> readElements(Bundle data) {
		// This decodes what onHandleIntent encoded, and the LinkedHashSet keeps the order in which
		// the objects were sent.
		List<TourOrPoi> elements = GSON.fromJson(data.getString(KEY_ELEMENTS), new TypeToken<List<TourOrPoi>>() {
		}.getType());
		return new LinkedHashSet<TourOrPoi>(elements);
	}
}
