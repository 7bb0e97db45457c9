package de.mirorix.api;

import android.content.Context;

import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides data access and manipulation for <code>TourOrPoi</code> elements in various categories.
 * 
 */
public class FavoritesManager implements FavoritesAccess.IFavoritesManager {
    private static final int RECENT_MAX_COUNT = 10;

    private Context mContext;
    private FavoriteCategorySet mCategories;

    /**
     * Categories start from a fresh FavoriteCategorySet; all element data is loaded through
     * OAApiV2 on each call.
     */
    public FavoritesManager(Context context) {
        mContext = context;
        mCategories = new FavoriteCategorySet();
    }

    @Override
    public boolean hasTodoCategory() {
        return true;
    }

    @Override
    public boolean hasDoneCategory() {
        return true;
    }

    @Override
    public boolean hasCustomCategory() {
        return mCategories.hasCustomCategory();
    }

    @Override
    public List<FavoriteCategory> getFavoriteCategories() {
        List<FavoriteCategory> result = mCategories.getFavoriteCategories();
        // only show Recent if there are actually recent items available
        if (!hasContent(FavoriteCategory.RECENT)) {
            result.remove(FavoriteCategory.RECENT);
        }

        // only show MyContent if there are actually my items available
        if (!hasContent(FavoriteCategory.MYCONTENT)) {
            result.remove(FavoriteCategory.MYCONTENT);
        }
        return result;
    }

    @Override
    public List<FavoriteCategory> getAllCategories() {
        return mCategories.getAllCategories();
    }

    @Override
    public boolean hasCategory(String name) {
        return mCategories.containsCategory(name);
    }

    @Override
    public boolean addNewCustomCategory(String name) {
        return mCategories.addNewCustomCategory(name);
    }

    @Override
    public boolean removeCustomCategory(String name) {
        boolean removed = false;
        // The server delete is only sent once the local removal succeeded, and its outcome does
        // not affect the return value.
        if (mCategories.removeCustomCategory(name)) {
            // try to remove it from the server
            OAApiV2.instance(mContext).deleteFavoritesCategory(name);
            removed = true;
        }
        return removed;
    }

    @Override
    public Set<TourOrPoi> getFavorites(String favCategory) {
        Set<TourOrPoi> favorites = new HashSet<TourOrPoi>();

        // wrap favorites category in list to load them all
        List<FavoriteCategory> wrapper = new ArrayList<FavoriteCategory>();
        wrapper.add(new FavoriteCategory(favCategory));

        Map<FavoriteCategory, Set<TourOrPoi>> favs = getFavorites(wrapper);
        // The wrapper holds exactly one category, so the map has at most one entry and the first
        // value is the whole result.
        if (favs.size() > 0) {
            favorites.addAll(favs.values().iterator().next());
        }
        return favorites;
    }

    @Override
    public boolean addToMemo(TourOrPoi tourOrPoi) {
        return addToFavoritesCategory(tourOrPoi, FavoriteCategory.MEMOS);
    }

    @Override
    public void addToMemo(ArrayList<TourOrPoi> tourOrPois) {
        addToFavoritesCategory(tourOrPois, FavoriteCategory.MEMOS);
    }


    @Override
    public boolean addToMyContent(TourOrPoi tourOrPoi) {
        return addToFavoritesCategory(tourOrPoi, FavoriteCategory.MYCONTENT);
    }

    @Override
    public boolean addToTodo(TourOrPoi tourOrPoi) {
        return addToFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
    }

    @Override
    public boolean addToDone(TourOrPoi tourOrPoi) {
        return addToFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
    }

    @Override
    public boolean addToRecent(TourOrPoi tourOrPoi) {
        // load all and add new element to recent
        Set<TourOrPoi> current = loadFavorites(FavoriteCategory.RECENT);
        current.add(tourOrPoi);

        // remove elements over max
        int removeCount = Math.max(0, current.size() - RECENT_MAX_COUNT);
        Iterator<TourOrPoi> iterator = current.iterator();
        // The loop stops when either removeCount reaches zero or the set runs out, so a
        // removeCount of 0 removes nothing.
        for (; iterator.hasNext() && removeCount > 0; removeCount--) {
            iterator.next();
            iterator.remove();
        }

        // store new recent elements
        return storeFavorites(FavoriteCategory.RECENT, current);
    }

    @Override
    public boolean removeFromMemo(TourOrPoi tourOrPoi) {
        boolean result = false;

        // check all memo categories
        for (FavoriteCategory memoCategory : mCategories.getMemoCategories()) {
            // The OR keeps the result true if any memo category held the element, and every
            // category is still visited.
            result |= removeFromFavoritesCategory(tourOrPoi, memoCategory);
        }
        return result;
    }

    @Override
    public boolean removeFromTodo(TourOrPoi tourOrPoi) {
        return removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
    }

    @Override
    public boolean removeFromDone(TourOrPoi tourOrPoi) {
        return removeFromFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
    }

    @Override
    public boolean removeFromAllFavorites(TourOrPoi tourOrPoi) {
        boolean result = false;
        List<FavoriteCategory> allCategories = getAllCategories();
        for (FavoriteCategory category : allCategories) {
            result |= removeFromFavoritesCategory(tourOrPoi, category);
        }
        return result;
    }

    @Override
    public boolean isInTodo(TourOrPoi tourOrPoi) {
        return isInFavoritesCategory(tourOrPoi, FavoriteCategory.TODO);
    }

    @Override
    public boolean isInDone(TourOrPoi tourOrPoi) {
        return isInFavoritesCategory(tourOrPoi, FavoriteCategory.DONE);
    }

    @Override
    public boolean isInMemos(TourOrPoi tourOrPoi) {
        // ignore local tracks without id
        if ((tourOrPoi.getId() == null) || tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
            return false;
        }

        // load merkzettel elements
        Map<FavoriteCategory, Set<TourOrPoi>> favorites = getFavorites(mCategories.getMemoCategories());

        // now check all categories if any contains the TourOrPoi
        for (Map.Entry<FavoriteCategory, Set<TourOrPoi>> category : favorites.entrySet()) {
            if (category.getValue().contains(tourOrPoi)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean addToFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {
        // load elements
        Set<TourOrPoi> current = loadFavorites(category);

        // add to set (set prevents duplicates)
        for (TourOrPoi item : tourOrPois) {
            current.add(item);
        }

        // store current
        return storeFavorites(category, current);
    }


    @Override
    public boolean removeFromFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {
        // load current elements
        Set<TourOrPoi> current = loadFavorites(category);

        // The store is skipped when nothing matched, so an empty list or unknown elements return
        // false without writing.
        boolean removed = current.removeAll(tourOrPois);
        if (removed) {
            // elements have been removed -> update favorites
            return storeFavorites(category, current);
        }
        return false;
    }

    @Override
    public boolean removeFromFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
        // load current elements
        Set<TourOrPoi> current = loadFavorites(category);

        // try to remove tour or poi
        boolean removed = current.remove(tourOrPoi);
        if (removed) {
            // elements has been removed -> update favorites
            return storeFavorites(category, current);
        }
        return false;
    }

    @Override
    public void clearSynchronizedContent() {
        // clear comments, conditions and tours
        clearCategoryContent(FavoriteCategory.MYCOMMENTS);
        clearCategoryContent(FavoriteCategory.MYCONDITIONS);
        clearCategoryContent(FavoriteCategory.MYTOURS);
    }

    /**
     * Loads elements of the given FavoriteCategory and handles special cases.
     * <p>
     * Note: Do not use this method directly to modify favorites. Synchronization with server has to be handled as well.
     * Instead use addTo... and removeFrom... methods.
     * 
     * @param category the category to load
     * @return A set of elements that is mutable.
     */
    protected Set<TourOrPoi> loadFavorites(FavoriteCategory category) {
        // load saveoffline set
        HashSet<String> saveOfflineSet = OAApiV1.instance(mContext).getSaveOfflineSet();

        Set<TourOrPoi> result;
        // MyTracks are read from local GPX files and MyComments through the comment loader; every
        // other category goes through the favorites storage that storeFavorites writes.
        if (category.equals(FavoriteCategory.MYTRACKS)) {
            // load local gpx tracks
            result = GPXUtils.getGPXTracks(mContext);

            // mark all gpx tracks that are in save offline set
            for (TourOrPoi element : result) {
                // Only the offline flag is set to true here; elements not in the set keep whatever
                // flag they were loaded with.
                if (saveOfflineSet.contains(element.getId())) {
                    element.setSavedOffline(true);
                }
            }
        } else if (category.equals(FavoriteCategory.MYCOMMENTS)) {
            // load comments with special loading method
            Set<TourOrPoi> comments = new HashSet<TourOrPoi>();
            comments.addAll(OAApiV2.instance(mContext).loadComments(category.getFilename()));
            result = comments;
        } else {
            // load favorites that take part in saveoffline sync
            // load sets
            Set<TourOrPoi> favorites = OAApiV2.instance(mContext).loadFavorites(category.getFilename());

            // mark all TourOrPois that are in save offline set
            for (TourOrPoi element : favorites) {
                if (saveOfflineSet.contains(element.getId())) {
                    element.setSavedOffline(true);
                }
            }

            result = favorites;
        }
        return result;
    }

    /**
     * Stores the set of elements in the given category.
     * <p>
     * Note: Do not use this method directly to store elements as synchronization with server has to be handled by
     * methods in <code>OAApiV2</code>.
     * <p>
     * Note: only predefined categories are supported
     * 
     * @param category the category where the lements are stored
     * @param elements the list of elements to store
     * @return true if store was successful
     */
    protected boolean storeFavorites(FavoriteCategory category, Set<TourOrPoi> elements) {
        return OAApiV2.instance(mContext).storeFavorites(category.getFilename(), elements);
    }

    private void clearCategoryContent(FavoriteCategory category) {
        // The loaded set is copied into a list because the remove method takes a list, and it
        // reloads the category itself.
        List<TourOrPoi> content = new ArrayList<TourOrPoi>(loadFavorites(category));
        removeFromFavoritesCategory(content, category);
    }

    // adds a single element to a favorites category, if it is not already stored
    private boolean addToFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
        // load current Elements
        Set<TourOrPoi> current = loadFavorites(category);

        // add to set.
        current.add(tourOrPoi);

        // store current elements again
        return storeFavorites(category, current);
    }


    // checks, if the given element is in the specified favorites
    private boolean isInFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
        // check if tourOrPoi is valid
        if (tourOrPoi.getId() == null) {
            return false;
        }

        // load elements
        Set<TourOrPoi> favorites = loadFavorites(category);
        return favorites.contains(tourOrPoi);
    }

    // returns a map of a set of TourOrPois and their FavoritesCategory
    private Map<FavoriteCategory, Set<TourOrPoi>> getFavorites(Collection<FavoriteCategory> favCategories) {
        // load and add or download every or the requested favorites list
        Map<FavoriteCategory, Set<TourOrPoi>> favorites = new HashMap<FavoriteCategory, Set<TourOrPoi>>();

        // get all or selected favCategories
        for (FavoriteCategory favCategory : favCategories) {
            // get select favorites from preferences
            Set<TourOrPoi> objects = loadFavorites(favCategory);

            // handle MyContent special case
            if (favCategory.equals(FavoriteCategory.MYCONTENT)) {
                // add my tracks
                objects.addAll(loadFavorites(FavoriteCategory.MYTRACKS));

                // add my tours
                objects.addAll(loadFavorites(FavoriteCategory.MYTOURS));

                // add my comments
                objects.addAll(loadFavorites(FavoriteCategory.MYCOMMENTS));

                // add my conditions
                objects.addAll(loadFavorites(FavoriteCategory.MYCONDITIONS));
            }

            Log.d(getClass(), "Loaded " + objects.size() + " for favorites " + favCategory);

            // store results
            favorites.put(favCategory, objects);
        }
        return favorites;
    }

    // some categories do not have to be shown, so let's check, if they have content to be shown
    private boolean hasContent(FavoriteCategory category) {
        Set<TourOrPoi> content = loadFavorites(category);
        boolean result = content.size() > 0;

        // gpx tracks are not stored yet, so check for them
        if (!result && category.equals(FavoriteCategory.MYCONTENT)) {
            result = GPXUtils.hasGPXTracks();
        }
        return result;
    }
}
