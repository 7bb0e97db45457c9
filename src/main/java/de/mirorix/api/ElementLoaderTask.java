/*
 * Loads tours or points of interest in the background for one of four modes held in a LoadBundle,
 * and feeds them into a DetailListObjectContainer through UpdateAction progress steps.
 * doInBackground resolves category ids, reads elements through OAApiV1 and publishes actions;
 * onProgressUpdate applies each action to the container and notifies the activity callbacks. If
 * the mode code throws, loadDataFromWeb fetches the same data from the web, and for categories it
 * also caches the result to internal storage. After a category load, startCategoryUpdate launches
 * CategoryUpdateService, whose results arrive through CategoryUpdateResultReceiver at the
 * UpdateListener methods. Every loaded set passes through the static filterElements, which applies
 * the bundle's id, source, region and condition filters.
 */
package de.mirorix.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.bundles.LoadBundle;
import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.objects.CatTree;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailListObjectContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The task takes two Boolean run flags, publishes UpdateAction steps and returns either null or an
 * early-exit pair of string resource ids (caption, then text), which onPostExecute passes on when
 * not null.
 */
public class ElementLoaderTask extends AsynchronousTask<Boolean, UpdateAction, int[]> implements
        OAApiV1.UpdateListener {

    private Context mContext;
    private OAApiV1 mApi;
    private OAApiV2 mApiV2;

    private ElementLoaderActivityCallbacks mActivityCallbacks;
    /**
     * Set from the name of the first category id or from the search string, and otherwise left
     * null; it is handed to every onTaskUpdated call.
     */
    private String headerText;

    private DetailListObjectContainer mObjectContainer;

    private LoadBundle mLoadBundle;

    /**
     * Set to true once loadDataFromWeb runs and never reset; onProgressUpdate passes its negation
     * as lastUpdate, so updates during web loading are not reported as final.
     */
    private boolean receivingDataFromWeb;

    /**
     * Created in onPreExecute, so startCategoryUpdate relies on onPreExecute having run first.
     */
    private CategoryUpdateResultReceiver mCategoryUpdateResultReceiver;

    /**
     * The API objects come from their instance factories; loadBundle may be null, in which case
     * loadElements never starts the task.
     */
    public ElementLoaderTask(Context context, ElementLoaderActivityCallbacks activityCallbacks,
            DetailListObjectContainer objectContainer, LoadBundle loadBundle) {
        mContext = context;
        mApi = OAApiV1.instance(mContext);
        mApiV2 = OAApiV2.instance(mContext);
        mObjectContainer = objectContainer;
        mActivityCallbacks = activityCallbacks;
        mLoadBundle = loadBundle;
    }

    // copy constructor
    public ElementLoaderTask(ElementLoaderTask other) {
        mContext = other.mContext;
        mApi = other.mApi;
        mApiV2 = other.mApiV2;
        mObjectContainer = other.mObjectContainer;
        mActivityCallbacks = other.mActivityCallbacks;
        mLoadBundle = other.mLoadBundle;
    }

    /**
     * convenience method
     */
    public void loadElements() {
        loadElements(false, true);
    }

    /**
     * convenience method
     */
    public void loadElements(boolean forceRefresh) {
        loadElements(forceRefresh, true);
    }

    /**
     * Packs the flags into the array that doInBackground reads as params[0] (forceRefresh) and
     * params[1] (background category update).
     */
    public void loadElements(boolean forceRefresh, boolean doCategoryUpdate) {
        if (mLoadBundle != null) {
            runOnThreadPool(new Boolean[] { forceRefresh, doCategoryUpdate });
        }
    }

    public LoadBundle getLoadBundle() {
        return mLoadBundle;
    }

    @Override
    protected void onPreExecute() {
        mActivityCallbacks.onTaskPreExecute(this);
        // new Handler() binds to the looper of the thread that runs onPreExecute; the receiver is
        // given this task.
        mCategoryUpdateResultReceiver = new CategoryUpdateResultReceiver(new Handler(), this);
    }

    @Override
    protected int[] doInBackground(Boolean... params) {

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        boolean forceRefresh = params[0];
        boolean doBackgroundUpdate = params[1];

        // Replaces the bundle's regions with those the API derives from the user location and the
        // current regions, before any mode reads them.
        if (mLoadBundle.hasUserLocation()) {
            mLoadBundle.setRegions(mApi.getRegionsFromUserLocation(mLoadBundle.getUserLocation(),
                    mLoadBundle.getRegions()));
        }
        try {
            // Each early return below yields a resource-id pair; the paths that break fall through
            // to return null, which leaves onPostExecute to choose a message from the container's
            // state.
            switch (mLoadBundle.getMode()) {

            case CATEGORY:
                if (mLoadBundle.getTreeType() == null) {
                    Log.e(getClass(), "Aborted Loading elements cause treetype is missing");
                    return new int[] { R.string.Kein_Ergebnis, R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
                }
                Log.e(getClass(), "MODE CATEGORY: " + mLoadBundle.getTreeType().name() + " "
                        + (mLoadBundle.hasCategoryIds() ? mLoadBundle.getCategoryIds() : "no category ids")
                        + " " + mLoadBundle.getCategoryName());

                CatTree tree = mApiV2.getCatTree(mContext, mLoadBundle.getTreeType());

                // try to get the catIds in different ways
                if (!mLoadBundle.hasCategoryIds()) {
                    if (mLoadBundle.hasTreePositions()) {
                        Log.e(getClass(), "parentCatPos " + mLoadBundle.getParentCategoryTreePosition() + " catPos "
                                + mLoadBundle.getCategoryTreePosition());
                        mLoadBundle.setCategoryIds(tree.getCategoryId(mLoadBundle.getParentCategoryTreePosition(),
                                mLoadBundle.getCategoryTreePosition()));
                    }
                    if (!mLoadBundle.hasCategoryIds() && mLoadBundle.hasCategoryName()) {
                        Log.e(getClass(), "trying to get catId by catname");
                        // This fallback passes the parent and child positions to getCategoryId in
                        // the same order as the tree-position branch above.
                        mLoadBundle.setTreePositions(tree.getPositionInTree(mLoadBundle.getCategoryName(), null));

                        mLoadBundle.setCategoryIds(tree.getCategoryId(mLoadBundle.getParentCategoryTreePosition(),
                                mLoadBundle.getCategoryTreePosition()));
                    }

                    if (!mLoadBundle.hasCategoryIds()) {
                        Log.e(getClass(), "Aborted Loading elements cause categoryId is missing");
                        return new int[] { R.string.Kein_Ergebnis, R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
                    }
                }
                List<String> categoryIds = mLoadBundle.getCategoryIds();

                // For each requested id the top-level categories are searched, and one level of
                // subcategories below each; the first match is taken and unknown ids are skipped.
                // For example, ids [a, b] with a at the top level and b under top category X yield
                // [a, b]. Deeper levels are not searched, and the list is published even if it is
                // empty.
                if (mObjectContainer != null) {
                    List<Category> loadedCategories = new ArrayList<Category>();
                    for (int i = 0; i < categoryIds.size(); i++) {
                        for (Category cat : tree.getCategory()) {
                            if (cat != null && cat.getId() != null && cat.getId().equals(categoryIds.get(i))) {
                                loadedCategories.add(cat);
                                break;
                            } else if (cat.getCategory() != null) {
                                boolean match = false;
                                for (Category subCat : cat.getCategory()) {
                                    if (subCat != null && subCat.getId() != null
                                            && subCat.getId().equals(categoryIds.get(i))) {
                                        loadedCategories.add(subCat);
                                        match = true;
                                        break;
                                    }
                                }
                                // The inner break only leaves the subcategory loop, so the match
                                // flag carries it out of the top-level loop as well.
                                if (match) {
                                    break;
                                }
                            }
                        }
                    }
                    publishProgress(UpdateAction.categoriesLoaded(loadedCategories));
                }

                // The header is set only once per task, from the name of the first category id.
                if (headerText == null && categoryIds != null && categoryIds.size() > 0) {
                    headerText = tree.getCategoryNameById(categoryIds.get(0));
                }

                // The URL-encoded search string is decoded as UTF-8 and searched in each category;
                // no hits end the task with the no-result pair, otherwise the hits become the
                // object-id filter that both getOids and filterElements apply.
                if (mLoadBundle.hasSearchString()) {
                    ArrayList<String> ids = new ArrayList<String>();
                    for (int i = 0; i < categoryIds.size(); i++) {
                        ids.addAll(mApi.searchOnWeb(URLDecoder.decode(mLoadBundle.getSearchString(), "UTF-8"),
                                categoryIds.get(i)));
                    }
                    if (ids.size() == 0) {
                        return new int[] { R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos };
                    }
                    mLoadBundle.setObjectIds(ids.toArray(new String[ids.size()]));
                }

                // The clear step is published before the filter and add steps, so a forced refresh
                // starts from an empty container.
                if (forceRefresh) {
                    publishProgress(UpdateAction.clearElements());
                }

                // apply new filter to reset mark old filtered elements
                publishProgress(UpdateAction.filterElements(mLoadBundle.getConditionFilterValue()));

                // Elements are read per category under a key that is the id alone, or the id plus
                // "-" and the condition range when a condition filter is set; for example, id
                // "123" with range 3 gives "123-3".
                for (int i = 0; i < categoryIds.size(); i++) {
                    String category = categoryIds.get(i);
                    // condition related tours/pois are stored per range
                    if (mLoadBundle.hasConditionFilterValue()) {
                        category += "-" + mLoadBundle.getConditionFilterValue().getRange();
                    }

                    List<TourOrPoi> loadedElements = mApi.getOids(category, mLoadBundle.getRegions(),
                            mLoadBundle.getSourceIds(), mLoadBundle.getObjectIds());

                    // applay filter may not be neccesarry cause getOids should
                    // not have
                    // returned any 'old' elements
                    filterElements(loadedElements, mLoadBundle);
                    publishProgress(UpdateAction.addPublishedOrOwn(loadedElements));
                }

                // store icon for category in cache if not already availible
                publishProgress(UpdateAction.loadCategoryIcon());

                // Runs last in CATEGORY mode, after all cached elements have been published.
                if (doBackgroundUpdate) {
                    // do category update to get new/changed tours
                    startCategoryUpdate();
                }

                break;

            case FAVORITES:
                // Favorites for the category name are added with addAll, not addPublishedOrOwn,
                // and are not passed through filterElements.
                FavoritesAccess.IFavoritesManager fManager = FavoritesAccess.getManager(mContext);
                Set<TourOrPoi> favorites = fManager.getFavorites(mLoadBundle.getCategoryName());

                if (forceRefresh) {
                    publishProgress(UpdateAction.clearElements());
                }

                publishProgress(UpdateAction.addAll(favorites));
                break;

            case TRACKS:
                // Errors while reading GPX tracks are caught here, so they neither reach the outer
                // catch nor trigger the web fallback; an empty result leads to the TRACKS message
                // in onPostExecute.
                try {
                    Set<TourOrPoi> tracks = GPXUtils.getGPXTracks(mContext);
                    publishProgress(UpdateAction.addPublishedOrOwn(tracks));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case OBJECT_ID_LIST:
                // A web search runs only when no extern list was supplied; its hit ids are joined
                // with commas, so [7, 9] becomes "7,9", and stored as the extern object list.
                if (!mLoadBundle.hasExternObjects() && mLoadBundle.hasSearchString()) {
                    // The header is the resource text, then the raw search string, then a closing
                    // quotation mark.
                    headerText = mContext.getString(R.string.Suche_nach__).concat(mLoadBundle.getSearchString() + "”");
                    // search is restricted to the tree type
                    ArrayList<String> ids = mApi.searchOnWeb(URLDecoder.decode(mLoadBundle.getSearchString(), "UTF-8"),
                            mLoadBundle.getTreeType().name().toLowerCase(Locale.GERMANY));
                    if (ids.size() == 0) {
                        return new int[] { R.string.Kein_Ergebnis, R.string.Die_Suche_war_leider_erfolglos };
                    }

                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append(ids.get(0));
                    for (int i = 1; i < ids.size(); i++) {
                        sBuilder.append(",");
                        sBuilder.append(ids.get(i));
                    }

                    mLoadBundle.setExternObjectList(sBuilder.toString());

                }

                // Also reached directly when the bundle already carried extern objects.
                if (!mLoadBundle.hasExternObjects()) {
                    Log.e(getClass(), "Aborted loading elements cause externobjectlist or treetype is missing");
                    return new int[] { R.string.Kein_Ergebnis, R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_ };
                }

                Log.d(getClass(), "load extern elements from web...");
                loadDataFromWeb();

                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(getClass(), "ElementLoaderTask: file not found -> get data from web");

            if (isCancelled()) {
                return null;
            }
            loadDataFromWeb();
        }

        return null;
    }

    /**
     * Only CATEGORY and OBJECT_ID_LIST have cases here; for the other modes the method only sets
     * the flag.
     */
    private void loadDataFromWeb() {
        receivingDataFromWeb = true;
        switch (mLoadBundle.getMode()) {
        case CATEGORY:
            loadCategoryTourOrPoisFromWeb();
            break;

        case OBJECT_ID_LIST:
            List<String> objectList = mLoadBundle.getExternObjectList();
            List<String> idsToLoad = new ArrayList<String>();

            // first check if gson is cached in internal storage, otherwise load it from web
            List<TourOrPoi> cachedElements = new ArrayList<TourOrPoi>();
            TourOrPoi top;
            // Each id is tried from internal storage first, and any exception moves it to the web
            // list; with ids [1, 2, 3] and only 2 cached, 2 is shown at once and 1 and 3 are
            // requested.
            for (int i = 0; i < objectList.size(); i++) {
                try {
                    top = mApi.receiveDetailedGsonFromInternalStorage(objectList.get(i));
                    cachedElements.add(top);
                } catch (Exception e) {
                    idsToLoad.add(objectList.get(i));
                }
            }

            filterElements(cachedElements, mLoadBundle);
            if (cachedElements.size() > 0) {
                publishProgress(UpdateAction.addPublishedOrOwn(cachedElements));
                publishProgress(UpdateAction.onTaskUpdated());
            }

            // The ids that were not cached are turned into request strings; the returned list is
            // ignored, so objects in this mode are published but not cached.
            String[] requests = WebUtils.requestifyIdCollection(idsToLoad);

            Log.e(getClass(), "Requests " + requests.length);

            loadTourOrPois(requests);

            break;
        }
    }

    /**
     * For each category id, requests are built (with the condition filter date when one is set),
     * loaded and, when not cancelled and not empty, cached under the id, with "-range" appended
     * for the CONDITION tree type.
     */
    private void loadCategoryTourOrPoisFromWeb() {

        Log.init(mContext);

        if (!mLoadBundle.hasCategoryIds()) {
            Log.e(getClass(), "no category ids set");
        } else {
            Log.e(getClass(), mLoadBundle.getCategoryIds() + " " + mLoadBundle.getTreeType());
            List<String> categoryIds = mLoadBundle.getCategoryIds();
            for (int i = 0; i < categoryIds.size(); i++) {
                String[] requests = mApi.createObjectsRequestString(categoryIds.get(i), mLoadBundle.getTreeType(),
                        null,
                        mLoadBundle.hasConditionFilterValue() ? mLoadBundle.getConditionFilterValue().getFilterDate()
                                : null);

                if (requests != null) {
                    ArrayList<TourOrPoi> tourOrPois = loadTourOrPois(requests);
                    if (!isCancelled() && categoryIds.get(i) != null && tourOrPois.size() > 0) {
                        // The elements were already published inside loadTourOrPois, so sorting
                        // only affects the order in which they are cached.
                        Collections.sort(tourOrPois, new TourOrPoiAlphabetComparator());
                        String categoryId = categoryIds.get(i);
                        if (mLoadBundle.getTreeType() == TreeType.CONDITION) {
                            categoryId += "-" + mLoadBundle.getConditionFilterValue().getRange();
                        }
                        mApi.cacheGsonsToInternalStorage(categoryId, tourOrPois);
                        tourOrPois.clear();
                        Log.d(getClass(), "PopulateListTask: data from web cached to internalStorage");
                    }

                }
            }
        }
    }

    /**
     * Runs the requests in order until the task is cancelled; an empty array or null gives an
     * empty list.
     */
    private ArrayList<TourOrPoi> loadTourOrPois(String[] requests) {

        ArrayList<TourOrPoi> result = new ArrayList<TourOrPoi>();

        if (requests == null) {
            return result;
        }

        for (int i = 0; i < requests.length && !isCancelled(); i++) {

            Set<TourOrPoi> fromWeb = mApi.getFullDataGsonsFromWeb(requests[i]);
            if (fromWeb != null && !isCancelled()) {
                // The unfiltered elements go into the result before filtering, so callers that
                // cache the result store the full set while only the filtered ones are published.
                result.addAll(fromWeb);

                // filterElements removes the rejected elements from fromWeb in place; the result
                // list keeps its own copies of all of them.
                filterElements(fromWeb, mLoadBundle);

                if (fromWeb.size() > 0) {
                    publishProgress(UpdateAction.addPublishedOrOwn(fromWeb));
                    publishProgress(UpdateAction.onTaskUpdated());
                }
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(UpdateAction... update) {
        // Only the first action is handled; every publishProgress call in this class passes
        // exactly one.
        if (update != null && update.length > 0) {
            UpdateAction action = update[0];
            switch (action.getActionType()) {
            case CLEAR:
                mObjectContainer.clearElements();
                break;

            case FILTER:
                mObjectContainer.filterElements(action.getFilter());
                break;

            case ADD_ALL:
                mObjectContainer.addAll(action.getElements());
                break;

            case ADD_PUBLISHED_OR_OWN:
                mObjectContainer.addPublishedOrOwn(action.getElements());
                break;

            // An update is skipped while the container is empty; lastUpdate is true until web
            // loading has begun.
            case ON_TASK_UPDATED:
                if (!mObjectContainer.isEmpty()) {
                    mActivityCallbacks.onTaskUpdated(this, !receivingDataFromWeb, headerText);
                }
                break;

            case CATEGORIES_LOADED:
                mObjectContainer.informListenerOnCategoryObjectsLoaded(action.getCategories(),
                        mLoadBundle.getTreeType());
                break;

            // The icon is loaded for the first element's icon name; the returned bitmap itself is
            // not used here, so it is recycled at once.
            case LOAD_CATEGORY_ICON:
                // ensure that there is a category icon in cache
                if (mObjectContainer != null && !mObjectContainer.isEmpty()
                        && mObjectContainer.first().getIconName() != null) {
                    Bitmap bmp = MarkerIconFactory.getCategoryIcon(mObjectContainer.first().getIconName());
                    if (bmp != null) {
                        bmp.recycle();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onPostExecute(int[] result) {
        // A final onTaskUpdated with lastUpdate true is always sent before the message is chosen.
        mActivityCallbacks.onTaskUpdated(this, true, headerText);

        int[] messageIds = null;
        // A mode-specific message is chosen only when the task returned null and the container
        // exists and is empty; otherwise the returned pair is used, which is null after a
        // successful load.
        if (result == null && mObjectContainer != null && mObjectContainer.isEmpty()) {
            switch (mLoadBundle.getMode()) {
            case CATEGORY:
                // Two tests choose among four texts: whether a user location is set (nearby versus
                // in this region) and whether the tree type is TOUR (activity versus category).
                messageIds = new int[] {
                        R.string.Kein_Ergebnis,
                        mLoadBundle.hasUserLocation() ? mLoadBundle.getTreeType() == TreeType.TOUR ? R.string.In_Ihrer_Umgebung_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_
                                : R.string.In_Ihrer_Umgebung_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_
                                : mLoadBundle.getTreeType() == TreeType.TOUR ? R.string.In_dieser_Region_konnte_keine_Tour_der_gewaehlten_Aktivitaet_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Aktivitaet_
                                        : R.string.In_dieser_Region_konnte_kein_Objekt_der_gewaehlten_Kategorie_gefunden_werden__Versuchen_Sie_es_bitte_mit_einer_anderen_Kategorie_ };
                break;

            case FAVORITES:
                messageIds = new int[] { FavoritesAccess.emptyCategoryCaptionResId(),
                        FavoritesAccess.emptyCategoryDescriptionResId() };
                break;

            case TRACKS:
                messageIds = new int[] { R.string.Ihre_Tourenliste_ist_leer,
                        R.string.Sie_koennen_eigene_Touren_aufzeichnen_oder_heruntergeladene_GPX_Tracks_importieren_ };
                break;
            default:
                break;
            }
        } else {
            messageIds = result;
        }

        // A generic pair is used as the last fallback for an empty container, for example in
        // OBJECT_ID_LIST mode, which has no case above.
        if (messageIds == null && mObjectContainer.isEmpty()) {
            messageIds = new int[] { R.string.Hinweis,
                    R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_ };
        }

        mActivityCallbacks.onTaskPostExecute(this, messageIds);
    }

    /**
     * Removes elements in place through the iterator, so the collection must support removal. Each
     * test applies only when the bundle has that value, and an element is kept only if it passes
     * all of them: id among the object ids, source among the source ids, at least one shared
     * region, and in time for the condition filter. With regions [A, B], an element with {B} is
     * kept, one with {C} is removed, and one with null regions is removed.
     */
    public static void filterElements(Collection<TourOrPoi> elements, LoadBundle loadBundle) {
        Iterator<TourOrPoi> iterator = elements.iterator();
        while (iterator.hasNext()) {
            TourOrPoi top = iterator.next();
            boolean hit = true;
            if (loadBundle.hasObjectIds()) {
                hit = false;
                for (int i = 0; i < loadBundle.getObjectIds().length; i++) {
                    if (loadBundle.getObjectIds()[i].equals(top.getId())) {
                        hit = true;
                        break;
                    }
                }
            }

            if (hit && loadBundle.hasSourceIds()) {
                hit = false;
                for (int i = 0; i < loadBundle.getSourceIds().length; i++) {
                    if (loadBundle.getSourceIds()[i].equals(top.getSourceId())) {
                        hit = true;
                        break;
                    }
                }
            }
            if (hit && loadBundle.hasRegions()) {
                hit = false;
                if (top.getRegions() != null) {
                    for (int i = 0; i < loadBundle.getRegions().length; i++) {
                        if (top.getRegions().contains(loadBundle.getRegions()[i])) {
                            hit = true;
                            break;
                        }
                    }
                }
            }

            if (hit && loadBundle.hasConditionFilterValue()) {
                hit = top.isInTime(loadBundle.getConditionFilterValue());
            }

            if (!hit) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns early when the task is cancelled, when no category ids are set or for the TOPTIP
     * tree; the extra listeners are added to the receiver before the service starts.
     */
    public void startCategoryUpdate(OAApiV1.UpdateListener... additionalListeners) {
        if (isCancelled() || !mLoadBundle.hasCategoryIds() || mLoadBundle.getTreeType() == TreeType.TOPTIP) {
            return;
        }
        List<String> categoryIds = mLoadBundle.getCategoryIds();
        if (categoryIds.size() > 0) {
            if (additionalListeners != null) {
                for (int i = 0; i < additionalListeners.length; i++) {
                    mCategoryUpdateResultReceiver.addUpdateListener(additionalListeners[i]);
                }
            }
            // The suffix is "-" plus the condition range for the CONDITION tree and empty
            // otherwise, matching the cache key built in loadCategoryTourOrPoisFromWeb.
            Intent intent = CategoryUpdateService.generateIntent(mContext,
                    categoryIds.toArray(new String[categoryIds.size()]),
                    mLoadBundle.getTreeType(),
                    mLoadBundle.getTreeType() == TreeType.CONDITION ? "-"
                            + mLoadBundle.getConditionFilterValue().getRange() : "", mCategoryUpdateResultReceiver);
            Log.e(getClass(), "updating " + categoryIds.size() + " categories ...");
            mContext.startService(intent);
        }
    }

    @Override
    public void onCategoryUpdateDone(String categoryId, Set<TourOrPoi> updateElements) {
        Log.e(getClass(), "onCategoryUpdateDone() " + categoryId + ", size updateElements=" + updateElements.size());
        if (!isCancelled() && AppProperties.callDelegateAfterAsynchronousUpdates()) {
            // filter elements with this task's load bundle before adding them
            filterElements(updateElements, mLoadBundle);

            mObjectContainer.addPublishedOrOwn(updateElements);
        }
    }

    /**
     * The remaining UpdateListener callbacks only log and change no state.
     */
    @Override
    public void onNoCategoryUpdateNeeded(String categoryId) {
        Log.e(getClass(), "onNoCategoryUpdateNeeded() " + categoryId);
    }

    @Override
    public void onCategoryUpdateFailed(String categoryId) {
        Log.e(getClass(), "onCategoryUpdateFailed() " + categoryId);
    }

    @Override
    public void onUpdateStarted(String[] categoryIds) {
        Log.e(getClass(), "onUpdateStarted() " + Arrays.toString(categoryIds));
    }

    @Override
    public void onUpdateFinished(String[] categoryIds) {
        Log.e(getClass(), "onUpdateFinished() " + Arrays.toString(categoryIds));
    }

    /**
     * onTaskUpdated gets lastUpdate false only while web loading is running, and true from
     * onPostExecute; onTaskPostExecute may get null messageIds when the container holds elements.
     */
    public interface ElementLoaderActivityCallbacks {
        /**
         * called in onPreExecute
         */
        public void onTaskPreExecute(ElementLoaderTask task);

        /**
         * called while publishProgress
         */
        public void onTaskUpdated(ElementLoaderTask task, boolean lastUpdate, String headerText);

        /**
         * called in onPostExecute
         */
        public void onTaskPostExecute(ElementLoaderTask task, int[] messageIds);
    }

}
