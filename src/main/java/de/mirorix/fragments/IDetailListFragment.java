/*
 * Defines the callbacks a detail-list fragment receives: bulk and single list changes (each with
 * the current list), search results and their clearing, completed loading and loaded categories.
 * It also reports which tab it serves. The nested DetailListTabType enum ties each tab to a
 * caption string resource, to the fragment that displays it and to the comparator that sorts its
 * TourOrPoi entries.
 */
package de.mirorix.fragments;

import android.support.v4.app.Fragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.comparators.TourOrPoiAlphabetComparator;
import de.mirorix.comparators.TourOrPoiDateComparator;
import de.mirorix.comparators.TourOrPoiDistanceComparator;
import de.mirorix.comparators.TourOrPoiValueComparator;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public interface IDetailListFragment {
	void onDetailListElementsCleared();

	void onDetailListElementsAdded(Collection<? extends TourOrPoi> currentList, Collection<? extends TourOrPoi> addedElements);

	void onDetailListElementsRemoved(Collection<? extends TourOrPoi> currentList, Collection<? extends TourOrPoi> removedElements);

	void onDetailListElementAdded(Collection<? extends TourOrPoi> currentList, TourOrPoi addedElement);

	void onDetailListElementRemoved(Collection<? extends TourOrPoi> currentList, TourOrPoi removedElement);

	void onDetailListSearchResult(Collection<? extends TourOrPoi> searchResult);

	void onDetailListSearchResultCleared(Collection<? extends TourOrPoi> fullList);

	void onLoadingCompleted();

	void onCategoryObjectsLoaded(List<Category> objects, TreeType treeType);

	DetailListTabType getTabType();

	/**
	 * Each constant passes its caption string resource to the constructor.
	 */
	public enum DetailListTabType {
		ALPHABET(R.string.Alphabet),
		MAP(R.string.Karte),
		DISTANCE(R.string.Entfernung),
		DURATION(R.string.Dauer),
		RANKING(R.string.Qualitaet),
		LENGTH(R.string.Strecke),
		DIFFICULTY(R.string.Schwierigkeit),
		MORE(R.string.Mehr),
		DEPTHOFSNOW(R.string.Schneehoehe),
		LASTSNOWFALL(R.string.Letzter_Schneefall),
		DATE(R.string.Datum),
		PRICE(R.string.Preis),
		AR(R.string.Live_Ansicht),
		/**
		 * TEMPORARY passes 0, which is not a string resource, so getCaptionResId returns 0 for it.
		 */
		TEMPORARY(0);

		/**
		 * These public keys name the bundle entries for the tab type, the overflow items and the
		 * list-position reset flag.
		 */
		public static final String BUNDLE_KEY_TABTYPE = "IDetailListFragment-tabtype";
		public static final String BUNDLE_KEY_OVERFLOW_ITEMS = "IDetailListFragment-overflow";
		public static final String BUNDLE_KEY_RESET_LISTPOSITION = "IDetailListFragment-resetListPosition";

		private DetailListTabType(int captionResId){
			this.captionResId = captionResId;
		}

		/**
		 * The key is upper-cased with Locale.US so that a key such as "distance" maps to DISTANCE
		 * on any device locale, including Turkish, where the default locale would turn "i" into a
		 * dotted capital. An unknown key, or a null key, is caught and returns null.
		 */
		public static DetailListTabType fromAlpBuilderKey(String key){
			DetailListTabType t = null;
			try{
				t = DetailListTabType.valueOf(key.toUpperCase(Locale.US));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return t;
		}

		@Deprecated
		public Fragment getFragment(String[] optionalOverflowItems){
			Fragment f;
			// MORE gets an overflow fragment built from the optional items, and MAP gets the map
			// container. Every other tab, including AR and TEMPORARY, gets a DetailListFragment
			// for that tab type.
			switch(this){
				case MORE:
					f = OverflowFragment.newInstance(optionalOverflowItems);
					break;
				case MAP:
					f = new MapFragmentContainer();
					break;
				default:
					f = DetailListFragment.newInstance(this);
					break;
			}
			return f;
		}

		private int captionResId;
		public int getCaptionResId(){
			return captionResId;
		}

		/**
		 * MAP, MORE, AR and TEMPORARY match no case and return null, so callers must handle a tab
		 * without a sort order. Value-based tabs use factory methods on TourOrPoiValueComparator,
		 * and date-based tabs use TourOrPoiDateComparator.
		 */
		public Comparator<TourOrPoi> getComparator(){
			Comparator<TourOrPoi> c = null;
			switch(this){
				case ALPHABET:
					c = new TourOrPoiAlphabetComparator();
					break;
				case DISTANCE:
					c = new TourOrPoiDistanceComparator();
					break;
				case DURATION:
					c = TourOrPoiValueComparator.createTimeComparator();
					break;
				case RANKING:
					c = TourOrPoiValueComparator.createRankingComparator();
					break;
				case LENGTH:
					c = TourOrPoiValueComparator.createLengthComparator();
					break;
				case DIFFICULTY:
					c = TourOrPoiValueComparator.createDifficultyComparator();
					break;
				case DEPTHOFSNOW:
					c = TourOrPoiValueComparator.createDepthOfSnowComparator();
					break;
				case LASTSNOWFALL:
					c = TourOrPoiDateComparator.createLastSnowFallComparator();
					break;
				case DATE:
					c = TourOrPoiDateComparator.createDayOfInspectionComparator();
					break;
				case PRICE:
					c = TourOrPoiValueComparator.createPriceComparator();
					break;
			}
			return c;
		}

	}

}
