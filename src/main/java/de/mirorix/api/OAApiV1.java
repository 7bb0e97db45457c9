package de.mirorix.api;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.mirorix.adapters.TourOrPoiGsonAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.IdList;
import de.mirorix.objects.ProjectConfiguration.VersionInfo;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.saveoffline.StreamUtils;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.Log;

/**
 * Access to the content API: requests to the API host that the settings name, with the app's key,
 * language, project and user agent, and the caches of the answers in the app's internal storage:
 * "oids-KEY" holds the objects of a category (or of the old favorites, KEY "merkzettel"),
 * "details-ID" the details of an object, "saveoffline" the ids of the objects saved offline.
 */
public class OAApiV1 {

	/**
	 * Told about the background update of the cached categories (CategoryUpdateService).
	 */
	public interface UpdateListener {
		void onUpdateStarted(String[] categoryIds);

		void onCategoryUpdateDone(String categoryId, Set<TourOrPoi> updateElements);

		void onNoCategoryUpdateNeeded(String categoryId);

		void onCategoryUpdateFailed(String categoryId);

		void onUpdateFinished(String[] categoryIds);
	}

	/**
	 * removeCondition finds category caches by this prefix, so no other internal file may start
	 * with it.
	 */
	private static final String OIDS_PREFIX = "oids-";
	private static final String DETAILS_PREFIX = "details-";
	private static final String SAVE_OFFLINE_SET = "saveoffline";
	private static final String REGIONS_PREFIX = "regions-";
	private static final String OLD_FAVORITES_KEY = "merkzettel";

	private static OAApiV1 sInstance;

	private final Context mContext;
	/**
	 * The oids caches are read and written only through mListGson, because their format depends on
	 * the TourOrPoi adapter. Details, regions and ids use the plain mGson.
	 */
	private final Gson mListGson = new GsonBuilder().registerTypeAdapter(TourOrPoi.class, new TourOrPoiGsonAdapter()).create();
	private final Gson mGson = new Gson();
	private String mUserAgent;

	private OAApiV1(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * @return the access of the context's application
	 */
	public static synchronized OAApiV1 instance(Context context) {
		// Only the application context is kept, so no activity is held. The instance is replaced
		// when asked with another application context.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new OAApiV1(context);
		}
		return sInstance;
	}

	public String getUserAgentHeaderValue() {
		// Built on first use and then reused.
		if (mUserAgent == null) {
			mUserAgent = WebUtils.getUserAgentValue(mContext);
		}
		return mUserAgent;
	}

	// ---------------------------------------------------------------- web

	/**
	 * The answer with a list of objects.
	 */
	private static class ItemsJson<T> {
		/**
		 * Gson fills this by name, so it must match the answer's "items" key.
		 */
		List<T> items;
	}

	/**
	 * @param regions null, or the regions that the objects must lie in
	 * @param sinceDate null, or the date that the objects must be new or inspected since
	 * @return the ids of the category's objects in groups of 40, comma separated, or null when they
	 *         cannot be loaded
	 */
	public String[] createObjectsRequestString(String categoryId, TreeType treeType, String[] regions, String sinceDate) {
		Uri.Builder request = createRequest("v1/category/" + categoryId + "/oois");
		// A fixed locale keeps the lower case independent of the device. Under a Turkish locale,
		// for example, "I" would lower to a dotless i.
		request.appendQueryParameter("type", treeType.name().toLowerCase(Locale.GERMAN));
		if (regions != null && regions.length > 0) {
			request.appendQueryParameter("region", join(Arrays.asList(regions)));
		}
		if (sinceDate != null) {
			request.appendQueryParameter("since", sinceDate);
		}
		List<String> ids = loadIds(request);
		// For example, 95 ids give three strings holding 40, 40 and 15 ids.
		return ids != null ? WebUtils.requestifyIdCollection(ids) : null;
	}

	/**
	 * @param ids up to 40 comma separated ids
	 * @return the objects, or null when they cannot be loaded
	 */
	public Set<TourOrPoi> getFullDataGsonsFromWeb(String ids) {
		try {
			ItemsJson<TourOrPoi> items = mListGson.fromJson(loadObjects(ids), new TypeToken<ItemsJson<TourOrPoi>>() {
			}.getType());
			// A missing list gives an empty set. Null means only that loading or parsing failed.
			return items.items != null ? new LinkedHashSet<TourOrPoi>(items.items) : new LinkedHashSet<TourOrPoi>();
		} catch (IOException e) {
			Log.e(getClass(), "cannot load objects " + ids + ": " + e.getMessage());
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid objects " + ids + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * @param ids comma separated ids, any number
	 * @return the details of the objects that could be loaded
	 */
	public Set<DetailedTourOrPoi> receiveDetailedTourOrPoisFromWeb(String ids) {
		Set<DetailedTourOrPoi> result = new LinkedHashSet<DetailedTourOrPoi>();
		// A group that fails is logged and skipped, so the result may hold only part of the
		// objects.
		for (String request : WebUtils.requestifyIdArray(ids.split(","))) {
			try {
				ItemsJson<DetailedTourOrPoi> items = mGson.fromJson(loadObjects(request),
						new TypeToken<ItemsJson<DetailedTourOrPoi>>() {
						}.getType());
				if (items.items != null) {
					result.addAll(items.items);
				}
			} catch (IOException e) {
				Log.e(getClass(), "cannot load details " + request + ": " + e.getMessage());
			} catch (JsonParseException e) {
				Log.e(getClass(), "invalid details " + request + ": " + e.getMessage());
			}
		}
		return result;
	}

	private String loadObjects(String ids) throws IOException {
		return loadFromWeb(createRequest("v1/oois/" + ids).build().toString());
	}

	/**
	 * @param categoryOrType a category id, or the name of a tree type
	 * @return the ids of the objects whose texts contain the text, empty when the search fails
	 */
	public ArrayList<String> searchOnWeb(String text, String categoryOrType) {
		Uri.Builder request = createRequest("v1/search").appendQueryParameter("q", text);
		// A known tree type name is sent as "type", anything else as "category".
		request.appendQueryParameter(TreeType.getByName(categoryOrType) != null ? "type" : "category", categoryOrType);
		List<String> ids = loadIds(request);
		// A failed search looks the same as one without hits.
		return ids != null ? new ArrayList<String>(ids) : new ArrayList<String>();
	}

	/**
	 * @param regions the regions to keep when the lookup fails
	 * @return the ids of the regions that contain the location
	 */
	public String[] getRegionsFromUserLocation(Location location, String[] regions) {
		List<String> ids = loadIds(createRequest("v1/regions/location")
				.appendQueryParameter("lat", Double.toString(location.getLatitude()))
				.appendQueryParameter("lon", Double.toString(location.getLongitude())));
		// The given regions come back unchanged when the lookup fails.
		return ids != null ? ids.toArray(new String[ids.size()]) : regions;
	}

	/**
	 * The answer with the region tree.
	 */
	private static class RegionsJson {
		/**
		 * Gson fills this by name, so it must match the answer's "region" key.
		 */
		List<Region> region;
	}

	/**
	 * Loads the region tree from the web and caches it ("regions-LANGUAGE" in the internal
	 * storage); without an answer the cached tree is used.
	 * 
	 * @return the top regions with their sub regions, or null when the tree is neither loadable
	 *         nor cached
	 */
	public List<Region> getRegionTree() {
		String cacheName = regionsCacheName();
		String json;
		try {
			json = loadFromWeb(createRequest("v1/regions").build().toString());
			// Each answer overwrites the cache, so the cache holds the tree last loaded in this
			// language.
			writeInternalFile(cacheName, json);
		} catch (IOException e) {
			Log.e(getClass(), "cannot load regions: " + e.getMessage());
			try {
				json = readInternalFile(cacheName);
			} catch (IOException notCached) {
				return null;
			}
		}
		return parseRegions(json);
	}

	private String regionsCacheName() {
		// The cache is per language, so the names in a cached tree match the language of the
		// current requests.
		return REGIONS_PREFIX + AppProperties.getApiSettings().getLanguage();
	}

	/**
	 * @return the top regions of the region tree's JSON, null when it is invalid
	 */
	private List<Region> parseRegions(String json) {
		try {
			RegionsJson regions = mGson.fromJson(json, RegionsJson.class);
			// An answer without regions gives an empty list. Null is kept for invalid JSON.
			return regions != null && regions.region != null ? regions.region : new ArrayList<Region>();
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid regions: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the region with the id in the region tree that getRegionTree cached last (the region
	 *         chooser has loaded it), or null when it is not cached or has no such region
	 */
	public Region getCachedRegion(String id) {
		try {
			List<Region> regions = parseRegions(readInternalFile(regionsCacheName()));
			return regions != null ? findRegion(regions, id) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static Region findRegion(List<Region> regions, String id) {
		for (Region region : regions) {
			// The search is depth first, so the first match in tree order wins. A null entry is
			// passed over.
			Region found = region == null || id.equals(region.getId()) ? region : findRegion(region.getRegion(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * @return the newest version of the app, or null when it cannot be loaded
	 */
	public VersionInfo getVersionInfoFromWeb() {
		try {
			return mGson.fromJson(loadFromWeb(createRequest("v1/project/version").build().toString()), VersionInfo.class);
		} catch (IOException e) {
			Log.e(getClass(), "cannot load version info: " + e.getMessage());
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid version info: " + e.getMessage());
		}
		return null;
	}

	/**
	 * @return the address of the object's page on the web
	 */
	public String getLinkForTourOrPoi(DetailedTourOrPoi tourOrPoi) {
		// The link format takes the type first and then the id.
		return String.format(MyApplication.getStringValue(R.string.object_link_url), tourOrPoi.getType(), tourOrPoi.getId());
	}

	private List<String> loadIds(Uri.Builder request) {
		String url = request.build().toString();
		try {
			IdList ids = mGson.fromJson(loadFromWeb(url), IdList.class);
			// An answer without ids gives an empty list. Null means only that loading or parsing
			// failed.
			return ids.getIds() != null ? ids.getIds() : new ArrayList<String>();
		} catch (IOException e) {
			Log.e(getClass(), "cannot load " + url + ": " + e.getMessage());
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid ids from " + url + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * @return a builder for the url of the path below the API host, with key, language and
	 *         project
	 */
	Uri.Builder createRequest(String path) {
		// The paths used here have no leading slash, so the host url has to end with one.
		Uri.Builder builder = Uri.parse(MyApplication.getApiHostUrl() + path).buildUpon();
		WebUtils.appendLangAndKey(mContext, builder);
		builder.appendQueryParameter("project", AppProperties.getApiSettings().getProjectId());
		return builder;
	}

	/**
	 * @return the body of the answer to a GET of the url
	 * @throws IOException when there is no answer or its status is not 200
	 */
	String loadFromWeb(String url) throws IOException {
		HttpGet get = new HttpGet(url);
		get.setHeader("User-Agent", getUserAgentHeaderValue());
		try {
			HttpResponse response = MyApplication.getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			String body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
			// A non-200 status or a missing body both count as no answer. Callers then use their
			// fallbacks or caches.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || body == null) {
				throw new IOException("status " + response.getStatusLine().getStatusCode() + " for " + url);
			}
			return body;
		} catch (IOException e) {
			// Aborting releases the connection in the shared client before the failure is passed
			// on.
			get.abort();
			throw e;
		}
	}

	// ---------------------------------------------------------------- objects of categories

	/**
	 * Stores the objects under the key (a category id, or "merkzettel" for the old favorites).
	 */
	public void cacheGsonsToInternalStorage(String key, ArrayList<TourOrPoi> elements) {
		try {
			// The key may carry a suffix, such as "-DAYS" for conditions, giving its own file per
			// suffix.
			writeInternalFile(OIDS_PREFIX + key, mListGson.toJson(elements, new TypeToken<List<TourOrPoi>>() {
			}.getType()));
		} catch (IOException e) {
			Log.e(getClass(), "cannot cache objects of " + key + ": " + e.getMessage());
		}
	}

	/**
	 * @return the cached objects of the category that lie in one of the regions, come from one of
	 *         the sources and have one of the ids; null arrays do not restrict
	 * @throws IOException when the category is not cached
	 */
	public List<TourOrPoi> getOids(String categoryId, String[] regions, String[] sourceIds, String[] objectIds) throws IOException {
		// The filters combine: an object must pass every one that is given. A null or empty array
		// lets all objects through.
		List<TourOrPoi> result = readOids(categoryId);
		Iterator<TourOrPoi> iterator = result.iterator();
		while (iterator.hasNext()) {
			TourOrPoi element = iterator.next();
			if ((objectIds != null && objectIds.length > 0 && !Arrays.asList(objectIds).contains(element.getId()))
					|| (sourceIds != null && sourceIds.length > 0 && !Arrays.asList(sourceIds).contains(element.getSourceId()))
					|| (regions != null && regions.length > 0 && !inRegions(element, regions))) {
				iterator.remove();
			}
		}
		return result;
	}

	private static boolean inRegions(TourOrPoi element, String[] regions) {
		// An object without regions never passes a region filter.
		if (element.getRegions() != null) {
			for (String region : regions) {
				if (element.getRegions().contains(region)) {
					return true;
				}
			}
		}
		return false;
	}

	private ArrayList<TourOrPoi> readOids(String key) throws IOException {
		try {
			List<TourOrPoi> elements = mListGson.fromJson(readInternalFile(OIDS_PREFIX + key), new TypeToken<List<TourOrPoi>>() {
			}.getType());
			// A file holding JSON null gives an empty list, not null.
			return elements != null ? new ArrayList<TourOrPoi>(elements) : new ArrayList<TourOrPoi>();
		} catch (JsonParseException e) {
			// A corrupt cache is reported like a missing one, so callers such as
			// CategoryUpdateService rebuild it from the web.
			throw new IOException("invalid cache of " + key, e);
		}
	}

	/**
	 * @return the elements of the old favorites list, empty when there is none
	 */
	public ArrayList<TourOrPoi> recieveMerkzettelListElements() {
		try {
			return readOids(OLD_FAVORITES_KEY);
		} catch (IOException e) {
			return new ArrayList<TourOrPoi>();
		}
	}

	/**
	 * @return the elements of the old favorites list, marked when they are saved offline
	 */
	public List<TourOrPoi> getFavorites() {
		List<TourOrPoi> favorites = recieveMerkzettelListElements();
		Set<String> saveOfflineSet = getSaveOfflineSet();
		for (TourOrPoi element : favorites) {
			if (saveOfflineSet.contains(element.getId())) {
				element.setSavedOffline(true);
			}
		}
		return favorites;
	}

	/**
	 * Removes a condition from every cached category and its details.
	 */
	public void removeCondition(String id) {
		String[] files = mContext.getFilesDir().list();
		// list() gives null when the directory cannot be read; no file is then visited.
		for (String file : files != null ? files : new String[0]) {
			if (file.startsWith(OIDS_PREFIX)) {
				String key = file.substring(OIDS_PREFIX.length());
				try {
					ArrayList<TourOrPoi> elements = readOids(key);
					// The probe holds only the id; it removes whatever cached object TourOrPoi's
					// equals matches to it.
					TourOrPoi condition = new TourOrPoi();
					condition.setId(id);
					if (elements.remove(condition)) {
						// A cache is rewritten only when it actually held the condition.
						cacheGsonsToInternalStorage(key, elements);
					}
				} catch (IOException e) {
					Log.e(getClass(), "cannot read " + file + ": " + e.getMessage());
				}
			}
		}
		// The details are deleted even when no category held the condition.
		removeDetailedGsonFromInternalStorage(id);
	}

	// ---------------------------------------------------------------- details

	public void cacheDetailedGsonToInternalStorage(String id, DetailedTourOrPoi details) {
		try {
			writeInternalFile(DETAILS_PREFIX + id, mGson.toJson(details));
		} catch (IOException e) {
			Log.e(getClass(), "cannot cache details of " + id + ": " + e.getMessage());
		}
	}

	public void cacheDetailedGsonsToInternalStorage(Set<DetailedTourOrPoi> details) {
		for (DetailedTourOrPoi element : details) {
			cacheDetailedGsonToInternalStorage(element.getId(), element);
		}
	}

	/**
	 * @throws IOException when the details are not cached
	 */
	public DetailedTourOrPoi receiveDetailedGsonFromInternalStorage(String id) throws IOException {
		try {
			DetailedTourOrPoi details = mGson.fromJson(readInternalFile(DETAILS_PREFIX + id), DetailedTourOrPoi.class);
			// Gson gives null for an empty file, which is treated as not cached.
			if (details == null) {
				throw new IOException("empty details of " + id);
			}
			return details;
		} catch (JsonParseException e) {
			throw new IOException("invalid details of " + id, e);
		}
	}

	public void removeDetailedGsonFromInternalStorage(String id) {
		// A missing file is no error; the result of delete is not looked at.
		getInternalFile(DETAILS_PREFIX + id).delete();
	}

	// ---------------------------------------------------------------- tracks

	/**
	 * Stores the object (a recorded track or a planned tour being exported) as JSON in the file,
	 * the "tour" file of its ".tour" folder. A directory in the file's place (left there by
	 * mkdirs) is replaced.
	 * 
	 * @throws IOException when the file cannot be written
	 */
	public void cacheGPXTrackToFile(DetailedTourOrPoi tourOrPoi, File file) throws IOException {
		writeJsonFile(file, mGson.toJson(tourOrPoi));
	}

	/**
	 * Stores the track as JSON in the file, the "tour" file of its ".tour" folder. A directory in
	 * the file's place (left there by mkdirs) is replaced.
	 * 
	 * @throws IOException when the file cannot be written
	 */
	public void cacheGPXTrackToFile(GPXTrack track, File file) throws IOException {
		writeJsonFile(file, mGson.toJson(track, GPXTrack.class));
	}

	/**
	 * @return the track stored in the file by cacheGPXTrackToFile, null when the file cannot be
	 *         read or holds no track
	 */
	public GPXTrack receiveGPXGsonFromFile(File file) {
		// A missing file or a directory gives null without logging.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				StreamUtils.copy(in, bytes);
				return mGson.fromJson(bytes.toString("UTF-8"), GPXTrack.class);
			} finally {
				StreamUtils.closeStream(in);
			}
		} catch (IOException e) {
			Log.e(getClass(), "cannot read track " + file + ": " + e.getMessage());
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid track " + file + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * Deletes a track of the tracks directory: "filename.gpx" and the folder "filename.tour".
	 */
	public void removeFromMyTracks(String filename) {
		File tracksDirectory = MyApplication.getTracksDirectory();
		new File(tracksDirectory, filename + ".gpx").delete();
		FileUtils.deleteFolder(new File(tracksDirectory, filename + ".tour"));
	}

	private static void writeJsonFile(File file, String json) throws IOException {
		// mkdirs may have left a directory at the file's path; it is removed before writing, or
		// the write would fail.
		if (file.isDirectory() && !FileUtils.deleteFolder(file)) {
			throw new IOException("cannot replace the directory " + file);
		}
		File parent = file.getParentFile();
		// The ".tour" folder is created when it does not exist yet.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(json.getBytes("UTF-8"));
		} finally {
			StreamUtils.closeStream(out);
		}
	}

	// ---------------------------------------------------------------- saved offline

	/**
	 * @return the ids of the objects saved offline
	 */
	public HashSet<String> getSaveOfflineSet() {
		try {
			List<String> ids = mGson.fromJson(readInternalFile(SAVE_OFFLINE_SET), new TypeToken<List<String>>() {
			}.getType());
			// The ids are stored as a JSON array, written from a set, so they hold no duplicates.
			return ids != null ? new HashSet<String>(ids) : new HashSet<String>();
		} catch (IOException e) {
			// A missing file just means nothing is saved offline yet.
			return new HashSet<String>();
		} catch (JsonParseException e) {
			Log.e(getClass(), "invalid save offline set: " + e.getMessage());
			return new HashSet<String>();
		}
	}

	public void addToSaveOfflineSet(ArrayList<TourOrPoi> elements) {
		HashSet<String> ids = getSaveOfflineSet();
		for (TourOrPoi element : elements) {
			ids.add(element.getId());
		}
		storeSaveOfflineSet(ids);
	}

	public void removeFromSaveOfflineSet(TourOrPoi element) {
		HashSet<String> ids = getSaveOfflineSet();
		// The file is rewritten only when it held the id.
		if (ids.remove(element.getId())) {
			storeSaveOfflineSet(ids);
		}
	}

	public void deleteSaveOfflineSet() {
		getInternalFile(SAVE_OFFLINE_SET).delete();
	}

	private void storeSaveOfflineSet(Set<String> ids) {
		try {
			writeInternalFile(SAVE_OFFLINE_SET, mGson.toJson(ids));
		} catch (IOException e) {
			Log.e(getClass(), "cannot store the save offline set: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- internal storage

	/**
	 * @return the cache file of this name in the internal storage
	 */
	File getInternalFile(String name) {
		return new File(mContext.getFilesDir(), name);
	}

	String readInternalFile(String name) throws IOException {
		InputStream in = new FileInputStream(getInternalFile(name));
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamUtils.copy(in, bytes);
			return bytes.toString("UTF-8");
		} finally {
			StreamUtils.closeStream(in);
		}
	}

	void writeInternalFile(String name, String content) throws IOException {
		// The whole file is overwritten, not appended to.
		OutputStream out = new FileOutputStream(getInternalFile(name));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			StreamUtils.closeStream(out);
		}
	}

	private static String join(List<String> values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			// Puts a comma between values, none before the first: ["a","b"] gives "a,b".
			if (joined.length() > 0) {
				joined.append(",");
			}
			joined.append(value);
		}
		return joined.toString();
	}
}
