/*
 * Collects the parameters for a load request through chained setters that each return this. The
 * parameters are mode, category, ids, search text, regions, tree position, time filter and user
 * location. Each optional value has a has* check that treats null as absent, and also treats an
 * empty array, list or search string as absent, so callers test before they read. Comma-separated
 * strings for category ids and extern object ids are split and appended to lists created in the
 * constructor, while the List overloads replace those lists.
 */
package de.mirorix.bundles;

import android.location.Location;
import android.os.Parcelable;

import de.mirorix.objects.TreeType;
import de.mirorix.views.ConditionFilterView;

import java.util.ArrayList;
import java.util.List;

public class LoadBundle {
    private String mCategoryName;
    private String[] mObjectIds;
    private String[] mSourceIds;
    private String mSearchString;
    private int[] mTreePositions;
    private TreeType mTreeType;
    private ConditionFilterView.TimeFilterValue mConditionFilterValue;
    private List<String> mCategoryIdList;
    private List<String> mExternObjectIdList;
    private Mode mMode;
    private String[] mRegions;
    private Location mUserLocation;

    public enum Mode {
        CATEGORY,

        FAVORITES,

        TRACKS,

        OBJECT_ID_LIST
    }

    public LoadBundle() {
        // Both lists start empty so that the String setters can append to them without a null
        // check.
        mCategoryIdList = new ArrayList<String>();
        mExternObjectIdList = new ArrayList<String>();
    }

    public LoadBundle setMode(Mode mode) {
        mMode = mode;
        return this;
    }

    public Mode getMode() {
        return mMode;
    }

    public LoadBundle setRegions(String[] regions) {
        mRegions = regions;
        return this;
    }

    public boolean hasRegions() {
        return mRegions!=null && mRegions.length>0;
    }

    public String[] getRegions() {
        return mRegions;
    }

    public LoadBundle setUserLocation(Parcelable userLocation) {
        // Casts to Location, so any other Parcelable type throws ClassCastException. A null
        // argument leaves a location set earlier unchanged.
        if(userLocation != null)
            mUserLocation = (Location) userLocation;

        return this;
    }

    public boolean hasUserLocation() {
        return mUserLocation!=null;
    }

    public Location getUserLocation() {
        return mUserLocation;
    }

    public LoadBundle setObjectIds(String[] objectIds) {
        mObjectIds = objectIds;
        return this;
    }

    public boolean hasObjectIds() {
        return mObjectIds!=null && mObjectIds.length>0;
    }

    public String[] getObjectIds() {
        return mObjectIds;
    }

    public LoadBundle setSourceIds(String[] sourceIds) {
        mSourceIds = sourceIds;
        return this;
    }

    public boolean hasSourceIds() {
        return mSourceIds!=null && mSourceIds.length>0;
    }

    public String[] getSourceIds() {
        return mSourceIds;
    }

    public LoadBundle setSearchString(String searchString) {
        mSearchString = searchString;
        return this;
    }

    public boolean hasSearchString() {
        return mSearchString!=null && mSearchString.length()>0;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public LoadBundle setTreeType(TreeType treeType) {
        mTreeType = treeType;
        return this;
    }

    public TreeType getTreeType() {
        return mTreeType;
    }

    public LoadBundle setCategoryName(String categoryName) {
        mCategoryName = categoryName;
        return this;
    }

    public boolean hasCategoryName() {
        return mCategoryName != null;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public LoadBundle setTreePositions(int[] treePositions) {
        mTreePositions = treePositions;
        return this;
    }

    public boolean hasTreePositions() {
        // Checks only for null. The two position getters below read indexes 0 and 1, so the array
        // needs at least two elements before both are called.
        return mTreePositions != null;
    }

    public int getCategoryTreePosition() {
        return mTreePositions[0];
    }

    public int getParentCategoryTreePosition() {
        return mTreePositions[1];
    }

    public LoadBundle setConditionFilterValue(ConditionFilterView.TimeFilterValue conditionFilterValue) {
        this.mConditionFilterValue = conditionFilterValue;
        return this;
    }

    public boolean hasConditionFilterValue() {
        // A filter value counts only when the tree type is CONDITION. For any other tree type this
        // returns false even if a value was set.
        return getTreeType() == TreeType.CONDITION && mConditionFilterValue !=null;
    }

    public ConditionFilterView.TimeFilterValue getConditionFilterValue() {
        return mConditionFilterValue;
    }

    public LoadBundle setCategoryIds(String categoryIds) {
        // Appends to the current list instead of replacing it, so calling this twice accumulates
        // the ids from both strings.
        fillList(categoryIds, mCategoryIdList);
        return this;
    }

    public LoadBundle setCategoryIds(List<String> categoryIds) {
        // Replaces the list reference, so later String-based calls append to the list passed in
        // here.
        mCategoryIdList = categoryIds;
        return this;
    }

    public boolean hasCategoryIds() {
        return mCategoryIdList!=null && mCategoryIdList.size()>0;
    }

    public List<String> getCategoryIds() {
        return mCategoryIdList;
    }

    public LoadBundle setExternObjectList(String externObjectList) {
        fillList(externObjectList, mExternObjectIdList);
        return this;
    }

    public LoadBundle setExternObjectList(List<String> externObjectList) {
        mExternObjectIdList = externObjectList;
        return this;
    }

    public boolean hasExternObjects() {
        return mExternObjectIdList != null && mExternObjectIdList.size() > 0;
    }

    public List<String> getExternObjectList() {
        return mExternObjectIdList;
    }

    private static void fillList(String source, List<String> target) {
        // Null or blank input adds nothing. The split does not trim, so "a, b" yields "a" and "
        // b". String.split drops trailing empty entries, so "a,b," yields two ids.
        if (source != null && !source.trim().equals("")) {
            String[] ids = source.split(",");
            for (String id : ids) {
                target.add(id);
            }
        }
    }
}
