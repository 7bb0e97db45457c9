package de.mirorix.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of a category tree, with its sub categories ("category" in the API's JSON). The
 * tree's root has the id "0" and the name "root".
 */
public class CategoryItem {

	public static final String ROOT_ID = "0";
	public static final String ROOT_NAME = "root";

	private String id;
	private String name;
	private String iconName;
	private List<String> tags;
	private List<CategoryItem> category;
	/**
	 * Transient, so Gson neither reads nor writes it, which keeps serialisation from looping
	 * through parent links. Only linkChildren sets it.
	 */
	private transient CategoryItem parent;

	/**
	 * @return a root holding the given categories
	 */
	public static CategoryItem createRoot(List<CategoryItem> categories) {
		CategoryItem root = new CategoryItem();
		root.id = ROOT_ID;
		root.name = ROOT_NAME;
		// The list is kept as given, not copied; items added to it later get no parent link.
		root.category = categories;
		root.linkChildren();
		return root;
	}

	private void linkChildren() {
		if (category != null) {
			for (CategoryItem child : category) {
				child.parent = this;
				child.linkChildren();
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconName() {
		return iconName;
	}

	public boolean hasIconName() {
		return iconName != null && iconName.length() > 0;
	}

	public boolean hasChildren() {
		return category != null && !category.isEmpty();
	}

	/**
	 * Also true for any item that was never linked through createRoot, since parent stays null.
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * @return the id of a category without sub categories, else its children's ids, comma
	 *         separated
	 */
	public String getIdOrChildIds() {
		if (!hasChildren()) {
			return id;
		}
		StringBuilder ids = new StringBuilder();
		for (CategoryItem child : category) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(child.id);
		}
		return ids.toString();
	}

	/**
	 * @return this category or the first one below it with the id, or null
	 */
	public CategoryItem findById(String searchedId) {
		// searchedId must not be null. The search is depth first, each category before its
		// children.
		if (searchedId.equals(id)) {
			return this;
		}
		if (category != null) {
			for (CategoryItem child : category) {
				CategoryItem found = child.findById(searchedId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return this category or the first one below it whose name or one of whose tags is the
	 *         given text, ignoring case, or null
	 */
	public CategoryItem findByNameOrTag(String nameOrTag) {
		// nameOrTag must not be null; a null name or tag never matches.
		if (nameOrTag.equalsIgnoreCase(name) || (tags != null && containsIgnoreCase(tags, nameOrTag))) {
			return this;
		}
		if (category != null) {
			for (CategoryItem child : category) {
				CategoryItem found = child.findByNameOrTag(nameOrTag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean containsIgnoreCase(List<String> values, String value) {
		for (String next : values) {
			if (value.equalsIgnoreCase(next)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the categories without sub categories below the given one, in tree order; the
	 *         given one itself when it has none
	 */
	public static List<CategoryItem> getLeaves(CategoryItem item) {
		// Example: A with children B (children C, D) and E gives [C, D, E]; null gives an empty
		// list.
		List<CategoryItem> leaves = new ArrayList<CategoryItem>();
		if (item != null) {
			if (!item.hasChildren()) {
				leaves.add(item);
			} else {
				for (CategoryItem child : item.category) {
					leaves.addAll(getLeaves(child));
				}
			}
		}
		return leaves;
	}
}
