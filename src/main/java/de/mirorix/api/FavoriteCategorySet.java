/*
 * Gives the favourites lists in a fixed order, and keeps the user-defined list names in the set
 * read from Setting.favorites() at construction. Each of the three list methods puts a different
 * selection of built-in categories first, then appends the custom names sorted. Adding or removing
 * a custom name changes that set and then writes it back through setCategories, only when the set
 * actually changed.
 */
package de.mirorix.api;

import de.mirorix.application.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FavoriteCategorySet {
	/**
	 * Custom names as plain strings. All lookups and changes in this class go through this set.
	 */
	private Set<String> mCustomCategories;
	
	public FavoriteCategorySet() {
		mCustomCategories = Setting.favorites().getCategories();
	}
	
	/**
	 * Built-in categories come in a fixed order, and the sorted custom ones follow.
	 * getFavoriteCategories and getMemoCategories use the same pattern with fewer built-ins.
	 */
	public List<FavoriteCategory> getAllCategories() {
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.MYCONTENT);
		result.add(FavoriteCategory.MYTRACKS);
		result.add(FavoriteCategory.MYTOURS);
		result.add(FavoriteCategory.MYCOMMENTS);
		result.add(FavoriteCategory.MYCONDITIONS);
		result.add(FavoriteCategory.RECENT);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}
	
	/**
	 * Leaves out MYTRACKS, MYTOURS, MYCOMMENTS and MYCONDITIONS.
	 */
	public List<FavoriteCategory> getFavoriteCategories() {
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.MYCONTENT);
		result.add(FavoriteCategory.RECENT);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}
	
	public List<FavoriteCategory> getMemoCategories() {
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		result.add(FavoriteCategory.MEMOS);
		result.add(FavoriteCategory.DONE);
		result.add(FavoriteCategory.TODO);
		result.addAll(getSortedCustomCategories());
		return result;
	}
	
	public boolean hasCustomCategory() {
		return mCustomCategories.size() > 0;
	}
	
	/**
	 * The check goes through FavoriteCategory.equals, so a match on identifier or on filename
	 * counts. For example, "recent" is found as RECENT.
	 */
	public boolean containsCategory(String category) {
		FavoriteCategory newCategory = new FavoriteCategory(category);
		for (FavoriteCategory item : getAllCategories()) {
			if (item.equals(newCategory)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean containsCustomCategory(String category) {
		return mCustomCategories.contains(category);
	}
	
	/**
	 * Empty names and names already in the custom set are refused. The check looks only at custom
	 * names, not at built-in identifiers. Settings are written only when the set reports a change.
	 */
	public boolean addNewCustomCategory(String name) {
		boolean added = false;
		if (name.length() > 0 && !containsCustomCategory(name)) {
			if (mCustomCategories.add(name)) {
				added = true;
				Setting.favorites().setCategories(mCustomCategories);
			}
		}
		return added;
	}
	
	public boolean removeCustomCategory(String name) {
		boolean removed = false;
		// Names that map to a built-in type are refused before the set is touched. For example,
		// "done" returns false.
		if (FavoriteCategory.isCustomCategory(name)) {
			if (mCustomCategories.remove(name)) {
				removed = true;
				Setting.favorites().setCategories(mCustomCategories);
			}
		}
		return removed;
	}
	
	private List<FavoriteCategory> getSortedCustomCategories() {
		List<FavoriteCategory> result = new ArrayList<FavoriteCategory>();
		// The names are copied into a list so that they can be sorted. Collections.sort uses
		// String.compareTo, so "B" sorts before "a".
		List<String> customCategories = new ArrayList<String>(mCustomCategories);
		Collections.sort(customCategories);
		for (String item : customCategories) {
			result.add(new FavoriteCategory(item));
		}	
		return result;
	}
}
