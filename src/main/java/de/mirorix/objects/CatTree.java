/*
 * Holds the root categories of a category tree and resolves ids, positions and names within it.
 * getCategoryId and getPositionInTree look only two levels deep: roots and their direct sub
 * categories. getCategoryNameById searches every depth.
 */
package de.mirorix.objects;

import java.util.List;

/**
 * A category tree as the object lists read it ({"category": [root categories]}). A category's
 * position in the tree is given as its parent's position among the roots and its own position
 * among the parent's sub categories; a root has the position -1 below itself.
 */
public class CatTree {

	private List<Category> category;

	/**
	 * @return the root categories, or null
	 */
	public List<Category> getCategory() {
		return category;
	}

	/**
	 * @param parentPosition the position of the root category
	 * @param position the position of the sub category below the root, -1 for the root itself
	 * @return the category's id, or null when there is no category at that position
	 */
	public String getCategoryId(int parentPosition, int position) {
		// An out-of-range parent index gives null instead of an exception; with three roots,
		// parentPosition 3 returns null.
		if (category == null || parentPosition < 0 || parentPosition >= category.size()) {
			return null;
		}
		Category parent = category.get(parentPosition);
		// Any negative position selects the root, not only -1. For example, (1, -1) gives the
		// second root's id and (1, 2) gives its third sub category's id.
		if (position < 0) {
			return parent.getId();
		}
		List<Category> children = parent.getCategory();
		return children != null && position < children.size() ? children.get(position).getId() : null;
	}

	/**
	 * Finds a root category or a sub category of a root by its name, ignoring case.
	 * 
	 * @param parentName null, or the name of the root category that the category must lie below
	 * @return the positions {position, parent position} as LoadBundle holds them, {-1, -1} when
	 *         there is no such category
	 */
	public int[] getPositionInTree(String name, String parentName) {
		if (category != null && name != null) {
			for (int i = 0; i < category.size(); i++) {
				Category parent = category.get(i);
				// The search goes root by root, checking each root's sub categories before moving
				// on. With roots A (holding sub category X) and X, the name "x" returns {0, 0},
				// A's sub category, before root X is reached. A root itself only matches when no
				// parent name is given.
				if (parentName == null && name.equalsIgnoreCase(parent.getName())) {
					return new int[] { -1, i };
				}
				if (parent.getCategory() != null && (parentName == null || parentName.equalsIgnoreCase(parent.getName()))) {
					for (int j = 0; j < parent.getCategory().size(); j++) {
						if (name.equalsIgnoreCase(parent.getCategory().get(j).getName())) {
							return new int[] { j, i };
						}
					}
				}
			}
		}
		return new int[] { -1, -1 };
	}

	/**
	 * @return the name of the category with the id at any depth, or null
	 */
	public String getCategoryNameById(String id) {
		Category found = findById(category, id);
		return found != null ? found.getName() : null;
	}

	private static Category findById(List<Category> categories, String id) {
		if (categories != null && id != null) {
			// Searches depth-first in list order, so when ids repeat, the first match of a
			// pre-order walk wins.
			for (Category next : categories) {
				if (id.equals(next.getId())) {
					return next;
				}
				Category found = findById(next.getCategory(), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
