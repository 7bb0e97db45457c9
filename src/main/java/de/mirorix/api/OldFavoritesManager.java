package de.mirorix.api;

import android.content.Context;

import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Provides data access and manipulation for merkzettel favorites.
 * 
 */
public class OldFavoritesManager implements FavoritesAccess.IFavoritesManager {
	private Context mContext;
	private OAApiV1 mApi;

	public OldFavoritesManager(Context context) {
		mContext = context;
		mApi = OAApiV1.instance(mContext);
	}

	@Override
	public List<FavoriteCategory> getFavoriteCategories() {
		// not supported
		return null;
	}

	@Override
	public List<FavoriteCategory> getAllCategories() {
		// not supported
		return null;
	}

	@Override
	public boolean removeCustomCategory(String name) {
		return false;
	}

	@Override
	public boolean addNewCustomCategory(String name) {
		return false;
	}

	@Override
	public boolean hasCategory(String name) {
		return false;
	}

	@Override
	public boolean hasCustomCategory() {
		return false;
	}

	@Override
	public boolean hasTodoCategory() {
		return false;
	}

	@Override
	public boolean hasDoneCategory() {
		return false;
	}

	@Override
	public Set<TourOrPoi> getFavorites(String favCategory) {
		Set<TourOrPoi> favorites = new HashSet<TourOrPoi>();
		
		// get local gpx stored tracks
		try {
			favorites.addAll(GPXUtils.getGPXTracks(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// cached merkzettel elements
		try {
			favorites.addAll(mApi.getFavorites());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return favorites;
	}

	@Override
	public boolean isInTodo(TourOrPoi tourOrPoi) {
		// not used and not supported
		return false;
	}

	@Override
	public boolean isInDone(TourOrPoi tourOrPoi) {
		// not supported
		return false;
	}

	@Override
	public boolean isInMemos(TourOrPoi tourOrPoi) {
		// gpx tracks and routing tours are always treated as contained
		if ((tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack))
				|| tourOrPoi.isOfType(DetailedTourOrPoiType.routingTour)) {
			return true;
		}

		// load merkzettel elements
		ArrayList<TourOrPoi> merkzettelElements = mApi
				.recieveMerkzettelListElements();

		// return on association
		for (TourOrPoi merkzettelElement : merkzettelElements) {
			if (merkzettelElement.equals(tourOrPoi)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean addToMyContent(TourOrPoi tourOrPoi) {
		addToMerkzettel(tourOrPoi);
		return true;
	}

	@Override
	public boolean addToRecent(TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean addToMemo(TourOrPoi tourOrPoi) {
		// check for association
		if (!isInMemos(tourOrPoi)) {
			// add to merkzettel
			addToMerkzettel(tourOrPoi);
			return true;
		}
		return false;
	}

	@Override
	public void addToMemo(ArrayList<TourOrPoi> tourOrPois) {
		ArrayList<TourOrPoi> merkzettelElements = mApi
				.recieveMerkzettelListElements();
		for (TourOrPoi top : tourOrPois) {
			// gpxtracks are skipped, and elements already listed are not added twice; the list is
			// re-sorted alphabetically before caching.
			if (!top.isOfType(DetailedTourOrPoiType.gpxtrack)
					&& !merkzettelElements.contains(top)) {
				merkzettelElements.add(top);
			}
		}
		Collections.sort(merkzettelElements, new TourOrPoiAlphabetComparator());
		mApi.cacheGsonsToInternalStorage("merkzettel", merkzettelElements);
	}


	@Override
	public boolean addToTodo(TourOrPoi tourOrPoi) {
		// not supported
		return false;
	}

	@Override
	public boolean addToDone(TourOrPoi tourOrPoi) {
		// not supported
		return false;
	}

	@Override
	public boolean addToFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {
		// cannot add items to folder
		return false;
	}

	@Override
	public boolean removeFromMemo(TourOrPoi tourOrPoi) {
		// check for association
		if (isInMemos(tourOrPoi)) {
			// load merkzettel elements
			ArrayList<TourOrPoi> merkzettelElements = mApi
					.recieveMerkzettelListElements();

			// remove element
			merkzettelElements.remove(tourOrPoi);

			// check for saveoffline and remove
			mApi.removeFromSaveOfflineSet(tourOrPoi);

			// remove cached tour gpx
			Log.e(getClass(), "Removing: " + tourOrPoi.getId() + " "
					+ tourOrPoi.getType());
			// Only gpxtrack entries also have their stored track file removed by generated
			// filename.
			if (tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
				mApi.removeFromMyTracks(tourOrPoi.generateFilename());
			}

			// store again
			mApi.cacheGsonsToInternalStorage("merkzettel", merkzettelElements);
			return true;
		}
		return false;
	}

	@Override
	public boolean removeFromTodo(TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean removeFromDone(TourOrPoi tourOrPoi) {
		return false;
	}

	@Override
	public boolean removeFromFavoritesCategory(TourOrPoi tourOrPoi, FavoriteCategory category) {
		return removeFromMemo(tourOrPoi);
	}

	@Override
	public boolean removeFromFavoritesCategory(List<TourOrPoi> tourOrPois, FavoriteCategory category) {
		boolean result = false;
		
		// function does not take category into consideration as there is only memo category
		for (TourOrPoi tourOrPoi : tourOrPois) {
			if (isInMemos(tourOrPoi)) {
				// load merkzettel elements
				ArrayList<TourOrPoi> merkzettelElements = mApi.recieveMerkzettelListElements();

				// remove element
				merkzettelElements.remove(tourOrPoi);

				// check for saveoffline and remove
				mApi.removeFromSaveOfflineSet(tourOrPoi);

				// remove cached tour gpx
				Log.e(getClass(), "Removing: " + tourOrPoi.getId() + " " + tourOrPoi.getType());
				if (tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
					mApi.removeFromMyTracks(tourOrPoi.generateFilename());
				}

				// store again
				mApi.cacheGsonsToInternalStorage("merkzettel", merkzettelElements);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean removeFromAllFavorites(TourOrPoi tourOrPoi) {
		return removeFromMemo(tourOrPoi);
	}
	
	@Override
	public void clearSynchronizedContent() {
		// nothing to be done
	}

	private void addToMerkzettel(TourOrPoi toAdd) {
		// gpx tracks are not supported on merkzettel list
		if (toAdd.isOfType(DetailedTourOrPoiType.gpxtrack)) {
			return;
		}

		// load current Elements
		ArrayList<TourOrPoi> merkzettelElements = mApi
				.recieveMerkzettelListElements();
		// Removing before re-adding keeps one copy per equal element and replaces it with the
		// passed instance.
		if (merkzettelElements.contains(toAdd)) {
			merkzettelElements.remove(toAdd);
		}

		// add item
		merkzettelElements.add(toAdd);

		// sort list again
		Collections.sort(merkzettelElements, new TourOrPoiAlphabetComparator());

		// store results
		mApi.cacheGsonsToInternalStorage("merkzettel", merkzettelElements);
	}

}
