/*
 * Holds the filter state shared by the two filter screens: category ids and name, region id and
 * name, root category, source ids and tree type. That state comes from the arguments that
 * newInstance writes and onCreate reads. what and where start chooser activities for a result.
 * onActivityResult sends the results to whatSelected and whereSelected, which keep each id and
 * name pair either both set or both null, call the subclass's updateUI and then tell the listener.
 * find builds the intent for the detail list. When the region is the user's location, find starts
 * the list only after a location has been loaded.
 */
package de.mirorix.uifilter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.CategoryChooserActivity;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MenuLayoutType;
import de.mirorix.location.LocationLoader;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.DetailListPreselectedTab;
import de.mirorix.utils.Log;

public abstract class WWFilterFragmentBase extends SherlockFragment {
    /**
     * These request codes tell onActivityResult which chooser answered.
     */
    public static final int REQUEST_CODE_WHAT = 11;
    public static final int REQUEST_CODE_WHERE = 12;
    /**
     * A region id that means no region filter; find then opens the list on the distance tab.
     */
    public static final String KEY_USE_ALL_REGIONS = "useAllRegions";
    /**
     * Serves as a region id meaning the user's position, and find also uses it as the extra key
     * for the loaded Location.
     */
    public static final String KEY_USE_USER_LOCATION_AS_REGION = "useUserLocationAsRegion";

    /**
     * After whatSelected and whereSelected each pair is either fully set or fully null. The
     * initial argument values are not checked.
     */
    protected String mSelectedCategoryIds = null;
    protected String mSelectedRegionId = null;
    protected String mSelectedCategoryName = null;
    protected String mSelectedRegionName = null;
    protected String mCategoryRootId;
    protected String[] mSourceIds;
    /**
     * Set only in onCreate, and only when arguments exist; it falls back to TOUR when the
     * "treeType" key is missing.
     */
    protected TreeType mTreeType;
    private IWWFilterFragmentListener mListener;

    public static WWFilterFragmentBase newInstance(TreeType treeType, String rootCategoryId, String[] sourceIds, String categoryId,
            String categoryName, String regionId, String regionName) {
        WWFilterFragmentBase fragment;
        MenuLayoutType menuLayoutType = MenuLayoutType.getMenuLayoutType();

        // ICONGRIDADAC gets the ADAC variant; every other layout type gets the default one.
        switch (menuLayoutType) {
            case ICONGRIDADAC:
                fragment = new ADACWWFilterFragment();
                break;
            default:
                fragment = new DefaultWWFilterFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("treeType", treeType.name());
        bundle.putString("categoryRootId", rootCategoryId);
        bundle.putStringArray("source_ids", sourceIds);
        bundle.putString("selected_category_ids", categoryId);
        bundle.putString("selected_category_name", categoryName);
        bundle.putString("selected_region_id", regionId);
        bundle.putString("selected_region_name", regionName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String treeTypeString = arguments.getString("treeType");
            // valueOf needs an exact enum name and throws on an unknown string.
            mTreeType = (treeTypeString != null) ? TreeType.valueOf(treeTypeString) : TreeType.TOUR;
            mCategoryRootId = arguments.getString("categoryRootId");
            mSourceIds = arguments.getStringArray("source_ids");
            mSelectedCategoryIds = arguments.getString("selected_category_ids");
            mSelectedCategoryName = arguments.getString("selected_category_name");
            mSelectedRegionId = arguments.getString("selected_region_id");
            mSelectedRegionName = arguments.getString("selected_region_name");
        }

        Log.e(getClass(), "OnCreate");
    }

    public void setWWFilterFragmentListener(IWWFilterFragmentListener listener) {
        this.mListener = listener;
    }

    protected String getDefaultBtnWhatText() {
        // TOUR asks for an activity; every other tree type asks for a category.
        return getString(mTreeType == TreeType.TOUR ? R.string.Aktivitaet_waehlen : R.string.Kategorie_waehlen);
    }

    protected int getTitleResId() {
        return mTreeType == TreeType.TOUR ? R.string.Touren_finden : R.string.Finden;
    }

    /**
     * Restores the initial state of the WW filter.
     */
    public void reset() {
        // Each call runs updateUI and notifies the listener, so a reset gives the listener two
        // callbacks, category first.
        whatSelected(null, null);
        whereSelected(null, null, null);
    }

    public void what() {
        Intent intent = new Intent(getActivity(), CategoryChooserActivity.class);
        intent.putExtra("headerText", getDefaultBtnWhatText());
        intent.putExtra("addAllOption", AppProperties.showAllObjectsOptionInLists());
        intent.putExtra("treeType", mTreeType.name());
        intent.putExtra("categoryRootId", mCategoryRootId);

        // The chooser's answer comes back through onActivityResult with categoryIds and
        // categoryName.
        startActivityForResult(intent, REQUEST_CODE_WHAT);
    }

    /**
     * Updates mSelectedCategoryIds and mSelectedCategoryName. They are set to null, if
     * selectedCategoryIds or selectedCategoryName is null.
     */
    protected final void whatSelected(String selectedCategoryIds, String selectedCategoryName) {
        // If either value is null, both are cleared, so a name without ids never survives.
        if ((selectedCategoryIds == null) || (selectedCategoryName == null)) {
            mSelectedCategoryIds = null;
            mSelectedCategoryName = null;
        } else {
            mSelectedCategoryIds = selectedCategoryIds;
            mSelectedCategoryName = selectedCategoryName;
        }
        // The state is updated, then the UI, then the listener, so the listener sees the
        // normalised values.
        updateUI();

        if (mListener != null) {
            mListener.onWhatSelected(mSelectedCategoryIds, mSelectedCategoryName);
        }
    }

    public void where() {
        Intent intent = new Intent(getActivity(), RegionChooserActivity.class);
        // Passes the current category ids and the selected region along with the request, so a
        // category change before opening the chooser is included.
        intent.putExtra("categoryIds", mSelectedCategoryIds);

        intent.putExtra("headerText", getString(R.string.Region_waehlen));
        intent.putExtra("source_ids", mSourceIds);
        intent.putExtra("treeType", mTreeType.name());
        intent.putExtra("selectedRegionId", mSelectedRegionId);
        startActivityForResult(intent, REQUEST_CODE_WHERE);
    }

    /**
     * Updates mSelectedRegionId and mSelectedRegionName. They are set to null, if selectedRegionId or
     * selectedRegionName is null.
     */
    protected final void whereSelected(String selectedRegionId, String selectedRegionName, String selectedGeocoderResult) {
        // Same pairing rule as whatSelected. The geocoder result is passed to the listener
        // unchanged even when the region is cleared.
        if ((selectedRegionId == null) || (selectedRegionName == null)) {
            mSelectedRegionId = null;
            mSelectedRegionName = null;
        } else {
            mSelectedRegionId = selectedRegionId;
            mSelectedRegionName = selectedRegionName;
        }
        updateUI();

        if (mListener != null) {
            mListener.onWhereSelected(mSelectedRegionId, mSelectedRegionName, selectedGeocoderResult);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves the selection as it was.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_WHAT)) {
            whatSelected(data.getStringExtra("categoryIds"),
                    data.getStringExtra("categoryName"));
        } else if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_WHERE)) {
            whereSelected(data.getStringExtra("regionId"),
                    data.getStringExtra("regionName"), data.getStringExtra("regionGeocoderResult"));
        }
    }

    public void find(String searchString) {
        Intent intent = new Intent(getActivity(), DetailListTabActivity.class);

        // Only text without a category uses object-id mode: a null category with "alm" opens
        // MODE_OBJECT_IDS. A category with or without text, or neither, opens MODE_CATEGORY.
        if ((mSelectedCategoryIds == null) && (searchString != null)) {
            // text search without a category
            intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_OBJECT_IDS);
        } else {
            intent.putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_CATEGORY);
        }

        intent.putExtra("categoryIds", mSelectedCategoryIds);
        intent.putExtra("searchString", searchString);
        intent.putExtra("treeType", mTreeType.name());
        intent.putExtra("headerText", mSelectedCategoryName);
        intent.putExtra("source_ids", mSourceIds);
        // Ranking is the default tab; the location and no-region paths below switch it to
        // distance.
        intent.putExtra("startTabKey", DetailListPreselectedTab.RANKING.name());
        // The location path is asynchronous. The listener holds this intent and fills in the
        // location before starting the list.
        if ((mSelectedRegionId != null) && (mSelectedRegionId.equals(KEY_USE_USER_LOCATION_AS_REGION))) {
            LocationLoader locationLoader = new LocationLoader(getActivity());
            locationLoader.setListener(new LocationLoader.ILocationLoaderListener() {
                @Override
                public void onLocationLoaded(Location location) {
                    // The list starts only after a location has arrived, so nothing opens until
                    // onLocationLoaded is called, and only while this screen is still shown.
                    intent.putExtra("startTabKey", DetailListPreselectedTab.DISTANCE.name());
                    intent.putExtra(KEY_USE_USER_LOCATION_AS_REGION, location);
                    if (isAdded())
                        startActivity(intent);
                }
            });
            locationLoader.loadUserLocation();
        } else {
            // Only a concrete region id is sent as a one-element regions array. No region and all
            // regions send none and open on the distance tab.
            if ((mSelectedRegionId != null) && (!mSelectedRegionId.equals(KEY_USE_ALL_REGIONS))) {
                intent.putExtra("regions", new String[]{mSelectedRegionId});
            } else {
                intent.putExtra("startTabKey", DetailListPreselectedTab.DISTANCE.name());
            }
            startActivity(intent);
        }
    }

    /**
     * Updates the UI of the WW filter.
     */
    public abstract void updateUI();
}
