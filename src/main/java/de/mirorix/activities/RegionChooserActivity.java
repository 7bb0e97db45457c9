package de.mirorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.comparators.StringAlphabetComparator;
import de.mirorix.fragments.IRegionChooserFragment;
import de.mirorix.fragments.RegionListFragment;
import de.mirorix.fragments.RegionSearchFragment;
import de.mirorix.fragments.RegionSpinnerFragment;
import de.mirorix.fragments.TabListener;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.location.LocationLoader;
import de.mirorix.objects.Region;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.DetailListPreselectedTab;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user choose a region of the content API's region tree, in tabs that
 * AppProperties.getRegionTreeMode() (resource integer region_tree) chooses:
 * <ul>
 * <li>1: the list of all regions by name (RegionListFragment, with "current position" and "all
 * regions") and the search for a place (RegionSearchFragment, which first shows the regions used
 * last);</li>
 * <li>2: spinners for country, province and region (RegionSpinnerFragment) and the search;</li>
 * <li>3: the list, the spinners and the search;</li>
 * <li>any other value: the list alone.</li>
 * </ul>
 * With a category ("categoryIds", comma separated, of the tree "treeType") the screen checks
 * which regions have objects of it (restricted to the data sources "source_ids"); the others are
 * shown dimmed and cannot be chosen, or are left out when the resource bool
 * region_chooser_hide_empty_regions is set. "selectedRegionId" preselects the spinners.
 * <p>
 * The choice is "regionId" and "regionName" (and "regionGeocoderResult" for a searched place);
 * "useUserLocationAsRegion" stands for the current position, "useAllRegions" for all. Started for
 * a result the screen returns it; else it opens the object list of the category in the chosen
 * region. A chosen region becomes the first of the regions used last.
 */
public class RegionChooserActivity extends ActionBarActivity {

	public static final String REGION_ID = "regionId";
	public static final String REGION_NAME = "regionName";
	public static final String REGION_GEOCODER_RESULT = "regionGeocoderResult";
	public static final String USE_USER_LOCATION_AS_REGION = "useUserLocationAsRegion";
	public static final String USE_ALL_REGIONS = "useAllRegions";

	public static final int MODE_LIST = 1;
	public static final int MODE_SPINNERS = 2;
	public static final int MODE_LIST_AND_SPINNERS = 3;

	private static final String TAB_LIST = "regionList";
	private static final String TAB_SPINNERS = "regionSpinners";
	private static final String TAB_SEARCH = "regionSearch";

	private final List<IRegionChooserFragment> mFragments = new ArrayList<IRegionChooserFragment>();
	private TreeType mTreeType;
	private List<Region> mRegionTree;
	private List<Region> mAllRegions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent_activity);
		String treeType = getIntent().getStringExtra(DetailListTabActivity.EXTRA_TREE_TYPE);
		// An unknown tree name makes valueOf throw. Without a tree type, no region is stored as
		// last used and no content check runs.
		mTreeType = treeType != null ? TreeType.valueOf(treeType) : null;
		createTabs();
		// Loading starts after the tabs exist. onPostExecute hands the regions only to fragments
		// whose view exists; until then getAllRegions() and getRegionTree() return null.
		new LoadRegionsTask(this).runOnThreadPool();
	}

	private void createTabs() {
		ActionBar bar = getSupportActionBar();
		int mode = AppProperties.getRegionTreeMode();
		// The list tab is left out only in MODE_SPINNERS, so modes 1, 3 and any unknown value show
		// it.
		if (mode != MODE_SPINNERS) {
			getActionBarManager().addABNavigationItem(bar.newTab().setText(R.string.Liste),
					new TabListener<RegionListFragment>(this, TAB_LIST, RegionListFragment.class, null));
		}
		if (mode == MODE_SPINNERS || mode == MODE_LIST_AND_SPINNERS) {
			Bundle args = new Bundle();
			args.putString("selectedRegionId", getIntent().getStringExtra("selectedRegionId"));
			getActionBarManager().addABNavigationItem(bar.newTab().setText(R.string.Auswahl),
					new TabListener<RegionSpinnerFragment>(this, TAB_SPINNERS, RegionSpinnerFragment.class, args));
		}
		// The search tab appears only for the three known modes; any other value gets the list
		// alone.
		if (mode == MODE_LIST || mode == MODE_SPINNERS || mode == MODE_LIST_AND_SPINNERS) {
			getActionBarManager().addABNavigationItem(bar.newTab().setText(R.string.Suche),
					new TabListener<RegionSearchFragment>(this, TAB_SEARCH, RegionSearchFragment.class, null));
		}
		// Runs after every tab is added, so init sees the full set of tabs.
		getActionBarManager().init(bar);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The contains check keeps a fragment that is attached again to one entry, so it is not
		// notified twice.
		if (fragment instanceof IRegionChooserFragment && !mFragments.contains(fragment)) {
			mFragments.add((IRegionChooserFragment) fragment);
		}
	}

	/**
	 * @return the regions of every level sorted by name, null until they are loaded
	 */
	public List<Region> getAllRegions() {
		return mAllRegions;
	}

	/**
	 * @return the top regions with their sub regions, null until they are loaded
	 */
	public List<Region> getRegionTree() {
		return mRegionTree;
	}

	/**
	 * @return true when the regions are chosen for a category
	 */
	public boolean isCategorySelected() {
		String categoryIds = getIntent().getStringExtra(DetailListTabActivity.EXTRA_CATEGORY_IDS);
		// A blank or whitespace-only id string counts as no category.
		return categoryIds != null && categoryIds.trim().length() > 0;
	}

	/**
	 * @return true to leave out the regions without objects
	 */
	public boolean shouldHideEmptyRegions() {
		return getResources().getBoolean(R.bool.region_chooser_hide_empty_regions);
	}

	/**
	 * Takes the user's choice (REGION_ID, REGION_NAME and perhaps REGION_GEOCODER_RESULT).
	 */
	public void setSelection(Intent data) {
		String regionId = data.getStringExtra(REGION_ID);
		// Without an id nothing was chosen and the screen stays open.
		if (regionId == null) {
			return;
		}
		// The two pseudo ids name no region, so they are never stored as the last used region.
		if (mTreeType != null && !USE_USER_LOCATION_AS_REGION.equals(regionId) && !USE_ALL_REGIONS.equals(regionId)) {
			Setting.wwFilter(mTreeType).setAsLastUsedRegion(regionId, data.getStringExtra(REGION_GEOCODER_RESULT));
		}
		// Started for a result, or without a category, the choice goes back to the caller.
		// Otherwise the object list opens, and this screen stays open.
		if (getCallingActivity() != null || !isCategorySelected()) {
			setResult(RESULT_OK, data);
			finish();
			return;
		}

		final Intent list = new Intent(this, DetailListTabActivity.class);
		Intent intent = getIntent();
		String categoryName = intent.getStringExtra(DetailListTabActivity.EXTRA_CATEGORY_NAME);
		list.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_CATEGORY);
		list.putExtra(DetailListTabActivity.EXTRA_CATEGORY_IDS, intent.getStringExtra(DetailListTabActivity.EXTRA_CATEGORY_IDS));
		list.putExtra(DetailListTabActivity.EXTRA_CATEGORY_NAME, categoryName);
		list.putExtra(DetailListTabActivity.EXTRA_TREE_TYPE, intent.getStringExtra(DetailListTabActivity.EXTRA_TREE_TYPE));
		list.putExtra(EXTRA_HEADER_TEXT, categoryName);
		if (intent.hasExtra(DetailListTabActivity.EXTRA_SOURCE_IDS)) {
			list.putExtra(DetailListTabActivity.EXTRA_SOURCE_IDS, intent.getStringArrayExtra(DetailListTabActivity.EXTRA_SOURCE_IDS));
		}
		if (intent.hasExtra(DetailListTabActivity.EXTRA_START_TAB_KEY)) {
			list.putExtra(DetailListTabActivity.EXTRA_START_TAB_KEY, intent.getStringExtra(DetailListTabActivity.EXTRA_START_TAB_KEY));
		}
		// The list starts only once the position is loaded. Its DISTANCE start tab replaces any
		// start tab that was passed on.
		if (USE_USER_LOCATION_AS_REGION.equals(regionId)) {
			LocationLoader locationLoader = new LocationLoader(this);
			locationLoader.setListener(new LocationLoader.ILocationLoaderListener() {
				@Override
				public void onLocationLoaded(Location location) {
					list.putExtra(DetailListTabActivity.EXTRA_USER_LOCATION, location);
					list.putExtra(DetailListTabActivity.EXTRA_START_TAB_KEY, DetailListPreselectedTab.DISTANCE.name());
					startActivity(list);
				}
			});
			locationLoader.loadUserLocation();
		} else {
			// For all regions, EXTRA_REGIONS is left out so the list is not restricted.
			if (!USE_ALL_REGIONS.equals(regionId)) {
				list.putExtra(DetailListTabActivity.EXTRA_REGIONS, new String[] { regionId });
			}
			startActivity(list);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getActionBarManager().handleHomeAsUp(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads the region tree and, with a category, checks which regions have its objects.
	 */
	private class LoadRegionsTask extends LoadWithProgressTask<Void, Void, List<Region>> {

		private boolean mContentChecked;

		LoadRegionsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDialogCancelled() {
			// cancel(false) lets doInBackground run on; the isFinishing check in onPostExecute
			// then drops its result.
			cancel(false);
			finish();
		}

		@Override
		protected List<Region> doInBackground(Void... params) {
			List<Region> tree = OAApiV1.instance(getActivity()).getRegionTree();
			// If the content check fails (null), the tree is still shown. Nothing is marked and
			// mContentChecked stays false, so fragments are not told of a check.
			if (tree != null && isCategorySelected() && mTreeType != null) {
				Set<String> withContent = loadRegionsWithContent();
				if (withContent != null) {
					markContent(tree, withContent);
					mContentChecked = true;
				}
			}
			return tree;
		}

		@Override
		protected void onPostExecute(List<Region> tree) {
			super.onPostExecute(tree);
			if (isFinishing()) {
				return;
			}
			if (tree == null) {
				new AlertDialog.Builder(RegionChooserActivity.this).setTitle(R.string.Hinweis)
						.setMessage(R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_)
						.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
				return;
			}
			mRegionTree = tree;
			mAllRegions = flatten(tree);
			for (IRegionChooserFragment fragment : mFragments) {
				// Fragments without a view are skipped here.
				if (((Fragment) fragment).getView() != null) {
					fragment.onElementsLoaded(mAllRegions, mRegionTree, shouldHideEmptyRegions());
					if (mContentChecked) {
						fragment.onRegionContentChecked();
					}
				}
			}
		}
	}

	/**
	 * @return the ids of the regions that objects of the category lie in, null when the objects
	 *         cannot be loaded
	 */
	private Set<String> loadRegionsWithContent() {
		OAApiV1 api = OAApiV1.instance(this);
		String[] sourceIds = getIntent().getStringArrayExtra(DetailListTabActivity.EXTRA_SOURCE_IDS);
		List<String> sources = sourceIds != null ? Arrays.asList(sourceIds) : null;
		Set<String> regionIds = new HashSet<String>();
		// "12, 34" yields the ids "12" and "34"; each is trimmed before use.
		for (String categoryId : getIntent().getStringExtra(DetailListTabActivity.EXTRA_CATEGORY_IDS).split(",")) {
			String[] requests = api.createObjectsRequestString(categoryId.trim(), mTreeType, null, null);
			// One failing category or request makes the whole check null, so no region is marked.
			if (requests == null) {
				return null;
			}
			ArrayList<TourOrPoi> objects = new ArrayList<TourOrPoi>();
			for (String request : requests) {
				Set<TourOrPoi> loaded = api.getFullDataGsonsFromWeb(request);
				if (loaded == null) {
					return null;
				}
				objects.addAll(loaded);
			}
			for (TourOrPoi object : objects) {
				// An object counts only with regions, when published or own content, and from an
				// allowed source. Null or empty source ids allow every source.
				if (object.getRegions() != null && (object.isPublished() || object.isOwnContent())
						&& (sources == null || sources.isEmpty() || sources.contains(object.getSourceId()))) {
					regionIds.addAll(object.getRegions());
				}
			}
			// The objects are cached per category, except for CONDITION and when there are none.
			if (mTreeType != TreeType.CONDITION && !objects.isEmpty()) {
				// the object list of the category reads them from here
				api.cacheGsonsToInternalStorage(categoryId.trim(), objects);
			}
		}
		return regionIds;
	}

	/**
	 * Sets which regions have content: those with objects and those above them.
	 * 
	 * @return true when one of the regions has content
	 */
	private static boolean markContent(List<Region> regions, Set<String> withContent) {
		// Sub regions are marked first, so a parent counts as having content when any descendant
		// has it. Example: A > B > C with only C in the set marks C, B and A.
		boolean any = false;
		for (Region region : regions) {
			if (region != null) {
				boolean below = markContent(region.getRegion(), withContent);
				region.setHasContent(below || withContent.contains(region.getId()));
				any |= region.hasContent();
			}
		}
		return any;
	}

	/**
	 * @return the regions of every level, sorted by name
	 */
	private static List<Region> flatten(List<Region> tree) {
		List<Region> all = new ArrayList<Region>();
		addAll(tree, all);
		final StringAlphabetComparator nameComparator = new StringAlphabetComparator();
		// Sorting by name mixes levels, so sub regions do not follow their parent.
		Collections.sort(all, new Comparator<Region>() {
			@Override
			public int compare(Region region1, Region region2) {
				return nameComparator.compare(region1.getName(), region2.getName());
			}
		});
		Log.d(RegionChooserActivity.class, all.size() + " regions");
		return all;
	}

	private static void addAll(List<Region> regions, List<Region> all) {
		for (Region region : regions) {
			// Null entries are skipped at every level.
			if (region != null) {
				all.add(region);
				addAll(region.getRegion(), all);
			}
		}
	}
}
