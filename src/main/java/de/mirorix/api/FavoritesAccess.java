/*
 * Static entry point for favourites. It creates a single IFavoritesManager on first use, choosing
 * FavoritesManager or OldFavoritesManager from AppProperties.enableNewFavorites(). When it creates
 * the new manager, it first migrates the old memo file unless a stored flag says this is done. The
 * other methods turn list names into FavoriteCategory objects through getCategoryByName and pass
 * the work to the manager. deleteElements also removes local files or backend content, and it
 * collects every element's outcome in a counting listener before reporting once. The resource-id
 * helpers pick their wording using the same feature flag.
 */
package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.community.CommunityAccess;
import de.mirorix.community.Property;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FavoritesAccess {

    
    /**
     * Created by the first getManager call and reused afterwards, so the feature flag is read only
     * at that moment.
     */
    private static IFavoritesManager favoritesManager;
	
    public static IFavoritesManager getManager(Context context) {
    	if (favoritesManager == null) {
        	if (AppProperties.enableNewFavorites()) {
                FavoritesManager manager = new FavoritesManager(context);
                // If the migration fails, the flag stays false. The next time a manager is
                // created, the migration is tried again, while the unmigrated manager is used
                // meanwhile.
                if (!Setting.favorites().convertedToNewFavorites()) {
                	if (convertToNewFavorites(context, manager)) {
                		Setting.favorites().setConvertedToNewFavorites(true);
                	}
                }
                favoritesManager = manager;
        	} else {
        		// Clearing the flag means that switching back to the new favourites runs the
        		// migration again.
        		Setting.favorites().setConvertedToNewFavorites(false);
        		favoritesManager = new OldFavoritesManager(context);
        	}
    	}
        return favoritesManager;
    }
    
    public static void addPlannedRoute(Context context, DetailedTourOrPoi route) {
        IFavoritesManager manager = FavoritesAccess.getManager(context);
        manager.addToMyContent(route);
    	// The route is cached under its id, so it can be loaded in detail later.
    	OAApiV1.instance(context).cacheDetailedGsonToInternalStorage(route.getId(), route);
    }
    
    public static Property getCategoriesToSelect(Context context, 
			String sourceCategory) {
    	// Builds a selection tree. The root has one child with id -1 for each target list, plus,
    	// if editing is allowed, one child with id 1 for creating a new list. Children are
    	// identified by shown name.
    	Property result = new Property(0, "root");
    	IFavoritesManager manager = getManager(context);
        // If the name is not found, source is null. Then no list is skipped as the source, since
        // equals(null) is false.
        FavoriteCategory source = getCategoryByName(context, sourceCategory);
        for (FavoriteCategory category : manager.getFavoriteCategories()) {
        	if (!category.equals(source)) {
        		if (!category.equals(FavoriteCategory.RECENT) && 
        				!category.equals(FavoriteCategory.MYCONTENT)) {
            		result.addChild(new Property(-1, 
                    		category.getFriendlyName()));
            		
        		}
        	}
        }
        if (AppProperties.canEditFavoriteLists()) {
            result.addChild(new Property(1, 
            		context.getString(R.string.Neue_Liste) + " ..."));
        }
        return result;
    }
    
    public static void copyElements(Context context, List<TourOrPoi> elements, 
			String targetCategory) {
    	IFavoritesManager manager = getManager(context);
    	manager.addToFavoritesCategory(elements, 
				getCategoryByName(context, targetCategory));
    }
    
    /**
     * Items are added to the target before they are removed from the source. The result reflects
     * only the removal, and a failed add is not reported.
     */
    public static boolean moveElements(Context context, List<TourOrPoi> elements, 
			String sourceCategory, String targetCategory) {
    	IFavoritesManager manager = getManager(context);
    	manager.addToFavoritesCategory(elements, 
    			getCategoryByName(context, targetCategory));
    	return manager.removeFromFavoritesCategory(elements, 
    			getCategoryByName(context, sourceCategory));
    }
    
    public static void removeElements(Activity activity, List<TourOrPoi> elements, 
    		String sourceCategory, IDeleteElementsListener listener) {
		IFavoritesManager manager = FavoritesAccess.getManager(activity);
		FavoriteCategory category = getCategoryByName(activity, sourceCategory);
		boolean result = manager.removeFromFavoritesCategory(elements, category);
		// The listener is optional. If it is null, the removal still happens and nothing is
		// reported.
		if (listener != null) {
			if (result) {
				listener.onElementsDeleted();
			} else {
				listener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
			}
		}
    }
    
    public static void deleteElements(Activity activity, List<TourOrPoi> elements, 
    		String sourceCategory, final IDeleteElementsListener listener) {
    	// Expects exactly one success or failure callback per element. Once the count reaches
    	// elements.size(), the caller's listener is told once. With an empty list, no callback is
    	// made at all.
    	CommunityAccess.IContentDeletionListener deletionListener = 
    			createDeletionListener(elements.size(), listener);
        for (TourOrPoi element : elements) {
        	// Elements of any other type get no callback from this chain; their local removal is
        	// counted below instead.
        	boolean counted = true;
        	if (element.isOfType(DetailedTourOrPoiType.gpxtrack)) {
        		OAApiV1.instance(activity).removeFromMyTracks(element.generateFilename());
        		deletionListener.onContentDeleted(); // no server interaction
        	} else if (element.isOfType(DetailedTourOrPoiType.routingTour)) {
        		OAApiV1.instance(activity).removeDetailedGsonFromInternalStorage(element.getId());
        		deletionListener.onContentDeleted(); // no server interaction
        	} else if (AppProperties.enableNewFavorites() &&
        			element.isOfType(DetailedTourOrPoiType.condition)) {
        		// remove condition from backend
        		CommunityAccess.deleteCondition(element.getId(), activity, deletionListener);
        	} else if (AppProperties.enableNewFavorites() &&
        			element.isOfType(DetailedTourOrPoiType.tour)) {
        		// remove tour from backend
        		CommunityAccess.deleteTour(element, activity, deletionListener);
        	} else {
        		counted = false;
        	}
        	// Local removal runs for every element. For elements already counted above, its result
        	// does not change the reported outcome.
        	IFavoritesManager manager = FavoritesAccess.getManager(activity);
        	boolean removed = manager.removeFromAllFavorites(element);
        	// Without a server call or other callback, the local removal itself counts as
        	// the deletion.
        	if (!counted) {
        		// error handling has to be done here!
        		if (removed) {
        			deletionListener.onContentDeleted();
        		} else {
        			deletionListener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
        		}
        	}
        }
    }
    
    /**
     * Each helper returns a string resource id. It picks the memo wording when new favourites are
     * enabled, and the older favourites wording otherwise.
     */
    public static int addToMemosResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Zum_Merkzettel_hinzufuegen :
    		R.string.Zu_Favoriten_hinzufuegen;
    }
    
    public static int addToMemosQuestionResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_zum_Merkzettel_hinzufuegen_ :
    		R.string.Wollen_Sie_das_Objekt_zu_Ihren_Favoriten_hinzufuegen_;
    }
    
    public static int removeMemosQuestionResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Wollen_Sie_das_Objekt_vom_Merkzettel_entfernen_ :
    		R.string.Wollen_Sie_das_Objekt_von_Ihren_Favoriten_entfernen_;
    }
    
    public static int emptyCategoryCaptionResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Diese_Liste_ist_leer :
    		R.string.Ihr_Merkzettel_ist_leer;
    }
    
    public static int emptyCategoryDescriptionResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Sie_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_Inhalte_zum_Merkzettel_hinzufuegen_ :
    		R.string.Sie_koennen_den_Merkzettel_ueber_den_Menuepunkt__Mehr__in_der_Touren__bzw__POI_Detailansicht_befuellen_;
    }
    
    public static int addedToMemosResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_zum_Merkzettel_hinzugefuegt_ :
    		R.string.Das_Objekt_wurde_zu_Ihren_Favoriten_hinzugefuegt_;
    }
    
    public static int removedFromMemosResId() {
    	return AppProperties.enableNewFavorites() ? R.string.Das_Objekt_wurde_vom_Merkzettel_entfernt_ :
    		R.string.Das_Objekt_wurde_von_Ihren_Favoriten_entfernt_;
    }
    
    /**
     * Looks up by shown name or by identifier (the lists' screens get the identifier); returns
     * null when no list has that name.
     */
    public static FavoriteCategory getCategoryByName(Context context, String friendlyName) {
    	IFavoritesManager manager = getManager(context);
    	List<FavoriteCategory> categories = manager.getAllCategories();
    	if (categories != null) {
    		for (FavoriteCategory category : categories) {
    			if (category.getFriendlyName().equals(friendlyName) || category.getIdentifier().equals(friendlyName)) {
    				return category;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Implemented by FavoritesManager and OldFavoritesManager, and getManager picks one of them.
     * Most methods report success as a boolean.
     */
    public interface IFavoritesManager {
    	
    	public boolean addToMemo(TourOrPoi tour);
    	public void addToMemo(ArrayList<TourOrPoi> toteArrayList);
    	public boolean removeFromMemo(TourOrPoi tour);
    	public boolean isInMemos(TourOrPoi tour);
    	
    	public boolean addToTodo(TourOrPoi tour);
    	public boolean removeFromTodo(TourOrPoi tour);
    	public boolean isInTodo(TourOrPoi tour);
    	public boolean hasTodoCategory();
    	
    	public boolean addToDone(TourOrPoi tour);
    	public boolean removeFromDone(TourOrPoi tour);
    	public boolean isInDone(TourOrPoi tour);
    	public boolean hasDoneCategory();
    	
    	public boolean addToRecent(TourOrPoi tour);
    	
    	public boolean addToMyContent(TourOrPoi tour);
    	
    	public boolean hasCustomCategory();
    	public List<FavoriteCategory> getAllCategories();
    	public List<FavoriteCategory> getFavoriteCategories();
    	public boolean hasCategory(String category);
    	public boolean addNewCustomCategory(String category);
    	public boolean removeCustomCategory(String category);
    	
    	public Set<TourOrPoi> getFavorites(String category);
    	public boolean addToFavoritesCategory(List<TourOrPoi> items, FavoriteCategory category);    	
    	public boolean removeFromFavoritesCategory(TourOrPoi tour, FavoriteCategory category);
    	public boolean removeFromFavoritesCategory(List<TourOrPoi> items, FavoriteCategory category);
    	public boolean removeFromAllFavorites(TourOrPoi tour);
    	public void clearSynchronizedContent();
    	
    }
    
    /**
     * The failure callback gets a string resource id for the message to show.
     */
    public interface IDeleteElementsListener {
    	public void onElementsDeleted();
    	public void onDeletionFailed(int resId);
    }
    
    /**
     * Reads the old memo list, puts routing tours into MYCONTENT and everything else into MEMOS,
     * merging with what the manager already stores there. The conversion succeeds only if both
     * lists are stored. An empty old list counts as success straight away.
     */
    private static boolean convertToNewFavorites(Context context, FavoritesManager manager) {
		// load old favorites from file
		List<TourOrPoi> oldFavs = OAApiV1.instance(context).recieveMerkzettelListElements();
		Log.e(FavoritesAccess.class, "Loaded old favorites 'merkzettel': " + "size = " + oldFavs.size());
		boolean conversionSucceeded = false;
		if (oldFavs.size() > 0) {
			// filter mycontent from memos
			List<TourOrPoi> mycontent = new ArrayList<TourOrPoi>();
			Iterator<TourOrPoi> iterator = oldFavs.iterator();
			while (iterator.hasNext()) {
				TourOrPoi element = iterator.next();
				// Routing tours are removed from oldFavs here, so only the remaining elements go
				// into MEMOS.
				if (element.isOfType(DetailedTourOrPoiType.routingTour)) {
					mycontent.add(element);
					iterator.remove();
				}
			}
			// add old favorites to new favorite lists
			Map<FavoriteCategory, Set<TourOrPoi>> favorites = 
					new HashMap<FavoriteCategory, Set<TourOrPoi>>();
			// The map starts empty, so both lists are loaded from the manager here before the old
			// entries are added to them.
			boolean tempAddedMyContent = !favorites.containsKey(FavoriteCategory.MYCONTENT);
			if (tempAddedMyContent) {
				favorites.put(FavoriteCategory.MYCONTENT, 
						manager.loadFavorites(FavoriteCategory.MYCONTENT));
			}
			favorites.get(FavoriteCategory.MYCONTENT).addAll(mycontent);
			boolean tempAddedMemos = !favorites.containsKey(FavoriteCategory.MEMOS);
			if (tempAddedMemos) {
				favorites.put(FavoriteCategory.MEMOS, 
						manager.loadFavorites(FavoriteCategory.MEMOS));
			}
			favorites.get(FavoriteCategory.MEMOS).addAll(oldFavs);	
			// && short-circuits. If storing MYCONTENT fails, MEMOS is not stored and the
			// conversion is marked failed.
			if (manager.storeFavorites(FavoriteCategory.MYCONTENT, 
					favorites.get(FavoriteCategory.MYCONTENT)) && 
					manager.storeFavorites(FavoriteCategory.MEMOS, 
							favorites.get(FavoriteCategory.MEMOS))) {
				conversionSucceeded = true;
				// The counts are taken after the split. For example, 10 old entries with 3 routing
				// tours log "added 7 to memo and 3 to mycontent".
				Log.e(FavoritesAccess.class, "Loaded old favorites: " +
						"added " + oldFavs.size() + " to memo and " + 
						mycontent.size() + " to mycontent");
				
				if (tempAddedMemos) {
					favorites.remove(FavoriteCategory.MEMOS);
				}
				if (tempAddedMyContent) {
					favorites.remove(FavoriteCategory.MYCONTENT);
				}
			}
		} else {
			conversionSucceeded = true;
		}
		// cleanup old file if conversion was successful 
		if (conversionSucceeded && AppProperties.deleteOldFavorites()) {
			// The old file is deleted only after a successful conversion, and only when
			// AppProperties.deleteOldFavorites() allows it. A failed delete is silently ignored.
			File oldFavorites = new File(context.getFilesDir(), 
					"oids-merkzettel");
			if (oldFavorites.delete()) {
				Log.e(FavoritesAccess.class, "Deleted old favorites file");
			}
		}
		// Returns false when storing failed, so the conversion is tried again later.
		return conversionSucceeded;
    }
    
    /**
     * Counts successes and failures until their sum reaches toDeleteCount, then reports once. It
     * reports success if there were no failures, and the generic failure message otherwise. For
     * example, with 3 elements, 2 deletions and 1 failure trigger onDeletionFailed after the third
     * callback. Failure message ids from single elements are not passed on.
     */
    private static CommunityAccess.IContentDeletionListener createDeletionListener(final int toDeleteCount, 
    		final IDeleteElementsListener resultListener) {
    	return new CommunityAccess.IContentDeletionListener() {
    		
    		int mToDeleteCount = toDeleteCount;
    		int mDeletionCount = 0;
    		int mFailedDeletionCount = 0;
    		final IDeleteElementsListener mResultListener = resultListener;
    		
    		@Override
    		public void onDeletionFailed(int messageResId) {
    			mFailedDeletionCount++;
    			checkProgress();
    		}
    		
    		@Override
    		public void onContentDeleted() {
    			mDeletionCount++;
    			checkProgress();
    		}
    		
    		private void checkProgress() {
    			if (mDeletionCount + mFailedDeletionCount >= mToDeleteCount) {
    				// resultListener is the same object as mResultListener, so a null listener
    				// skips only the report, not the counting.
    				if (resultListener != null) {
    	    			if (mFailedDeletionCount == 0) {
    	    				mResultListener.onElementsDeleted();
    	    			} else {
    	    				mResultListener.onDeletionFailed(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
    	    			}
    				}
    			}
    		}
    	};
    }
}
