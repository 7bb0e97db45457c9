package de.mirorix.bundles;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.mirorix.objects.TreeType;

/**
 * A set of objects to collect: a title, the tree type, its categories and, optionally, the ids
 * of the objects themselves.
 */
public class SetDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mTitle;
	private final TreeType mTreeType;
	private List<String> mCategoryIds = new ArrayList<String>();
	private List<String> mObjectIds = new ArrayList<String>();

	public SetDefinition(String title, TreeType treeType) {
		mTitle = title;
		mTreeType = treeType;
	}

	public String getTitle() {
		return mTitle;
	}

	public TreeType getTreeType() {
		return mTreeType;
	}

	public List<String> getCategoryIds() {
		return mCategoryIds;
	}

	/**
	 * @param categoryIds comma separated ids
	 */
	public void setCategoryIds(String categoryIds) {
		// A null string throws NullPointerException. "" gives a single empty id, and trailing
		// empty ids are dropped ("a,b," gives "a" and "b"). Spaces are kept, so "a, b" gives "a"
		// and " b". The result is copied into an ArrayList so the list can still grow.
		mCategoryIds = new ArrayList<String>(Arrays.asList(categoryIds.split(",")));
	}

	public List<String> getObjectIds() {
		return mObjectIds;
	}

	/**
	 * @param objectIds comma separated ids
	 */
	public void setObjectIds(String objectIds) {
		// Splits the same way as setCategoryIds, with the same results for "", trailing commas and
		// spaces.
		mObjectIds = new ArrayList<String>(Arrays.asList(objectIds.split(",")));
	}
}
