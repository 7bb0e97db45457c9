/*
 * Describes one update to a list of tours or points of interest as a message: a type from
 * ActionType and, depending on that type, a filter, a collection of elements or a list of
 * categories. The constructors are private, so instances come only from the static factories, and
 * no field changes after construction.
 */
package de.mirorix.api;

import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.views.ConditionFilterView;

import java.util.Collection;
import java.util.List;

public class UpdateAction {
	/**
	 * Every other constructor chains here, so mType is always set; payload fields left unassigned
	 * stay null.
	 */
	private UpdateAction(ActionType type) {
		mType = type;
	}
	
	private UpdateAction(ActionType type, Collection<? extends TourOrPoi> elements) {
		this(type);
		mElements = elements;
	}
	
	private UpdateAction(List<Category> categories) {
		this(ActionType.CATEGORIES_LOADED);
		mCategories = categories;
	}

	private UpdateAction(ConditionFilterView.TimeFilterValue filter) {
		this(ActionType.FILTER);
		mFilter = filter;
	}
	
	public static UpdateAction clearElements() {
		return new UpdateAction(ActionType.CLEAR);
	}
	
	public static UpdateAction filterElements(ConditionFilterView.TimeFilterValue filter) {
		return new UpdateAction(filter);
	}
	
	public static UpdateAction onTaskUpdated() {
		return new UpdateAction(ActionType.ON_TASK_UPDATED);
	}
	
	public static UpdateAction categoriesLoaded(List<Category> categories) {
		return new UpdateAction(categories);
	}

	public static UpdateAction loadCategoryIcon() {
		return new UpdateAction(ActionType.LOAD_CATEGORY_ICON);
	}
	
	public static UpdateAction addAll(Collection<? extends TourOrPoi> elements) {
		return new UpdateAction(ActionType.ADD_ALL, elements);
	}
	
	public static UpdateAction addPublishedOrOwn(Collection<? extends TourOrPoi> elements) {
		return new UpdateAction(ActionType.ADD_PUBLISHED_OR_OWN, elements);
	}
	
	public enum ActionType {
		CLEAR,
		FILTER,
		ADD_ALL,
		ADD_PUBLISHED_OR_OWN,
		ON_TASK_UPDATED,
		CATEGORIES_LOADED,
		LOAD_CATEGORY_ICON
	};
	
	private ActionType mType;
	private ConditionFilterView.TimeFilterValue mFilter;
	private Collection<? extends TourOrPoi> mElements;
	private List<Category> mCategories;

	public ActionType getActionType() {
		return mType;
	}
	
	/**
	 * Null unless the action came from filterElements.
	 */
	public ConditionFilterView.TimeFilterValue getFilter() {
		return mFilter;
	}
	
	/**
	 * Null unless the action came from addAll or addPublishedOrOwn; the collection is the caller's
	 * own, not a copy.
	 */
	public Collection<? extends TourOrPoi> getElements() {
		return mElements;
	}
	
	/**
	 * Null unless the action came from categoriesLoaded.
	 */
	public List<Category> getCategories() {
		return mCategories;
	}

}
