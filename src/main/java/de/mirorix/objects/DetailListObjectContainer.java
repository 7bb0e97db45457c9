package de.mirorix.objects;

import de.mirorix.fragments.IDetailListFragment;
import de.mirorix.views.ConditionFilterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects of an object list, each once (by id) in the order they were added, and the tabs
 * and panels that show them: every listener is told of added, removed and cleared objects, of
 * search results, of the loaded categories and of the end of loading. Listeners get copies, so
 * they may keep what they are given.
 */
public class DetailListObjectContainer {

	/**
	 * Drops duplicates by equals and keeps insertion order; every access holds this set's lock.
	 */
	private final Set<TourOrPoi> mElements = new LinkedHashSet<TourOrPoi>();
	/**
	 * Copy on write lets a listener add listeners while being notified, without a
	 * ConcurrentModificationException.
	 */
	private final List<IDetailListFragment> mListeners = new CopyOnWriteArrayList<IDetailListFragment>();

	public void addListener(IDetailListFragment listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Tells every listener of all objects as added; for listeners that came after the objects.
	 */
	public void refreshListeners() {
		List<TourOrPoi> current = getElementList();
		if (!current.isEmpty()) {
			for (IDetailListFragment listener : mListeners) {
				// The full list is passed both as the current objects and as the added ones.
				listener.onDetailListElementsAdded(current, current);
			}
		}
	}

	/**
	 * Adds the objects that are not in the list yet and tells the listeners of them.
	 */
	public void addAll(Collection<? extends TourOrPoi> elements) {
		if (elements == null) {
			return;
		}
		List<TourOrPoi> added = new ArrayList<TourOrPoi>();
		List<TourOrPoi> current;
		// Changes and the snapshot are taken under the lock, but listeners are called after it, so
		// listener code never runs while the lock is held.
		synchronized (mElements) {
			for (TourOrPoi element : elements) {
				if (element != null && mElements.add(element)) {
					added.add(element);
				}
			}
			current = new ArrayList<TourOrPoi>(mElements);
		}
		// Nothing new means no notification; null entries are skipped silently.
		if (!added.isEmpty()) {
			for (IDetailListFragment listener : mListeners) {
				listener.onDetailListElementsAdded(current, added);
			}
		}
	}

	/**
	 * Adds the published objects and the user's own (see TourOrPoi.isPublished and
	 * TourOrPoi.isOwnContent) like addAll; drafts and other unpublished objects are left out.
	 */
	public void addPublishedOrOwn(Collection<? extends TourOrPoi> elements) {
		if (elements == null) {
			return;
		}
		List<TourOrPoi> shown = new ArrayList<TourOrPoi>();
		for (TourOrPoi element : elements) {
			if (element != null && (element.isPublished() || element.isOwnContent())) {
				shown.add(element);
			}
		}
		addAll(shown);
	}

	/**
	 * Removes those of the objects that are in the list and tells the listeners of them.
	 */
	public void removeAll(Collection<? extends TourOrPoi> elements) {
		if (elements == null) {
			return;
		}
		List<TourOrPoi> removed = new ArrayList<TourOrPoi>();
		List<TourOrPoi> current;
		synchronized (mElements) {
			for (TourOrPoi element : elements) {
				if (element != null && mElements.remove(element)) {
					removed.add(element);
				}
			}
			current = new ArrayList<TourOrPoi>(mElements);
		}
		if (!removed.isEmpty()) {
			for (IDetailListFragment listener : mListeners) {
				listener.onDetailListElementsRemoved(current, removed);
			}
		}
	}

	/**
	 * Empties the list and tells the listeners.
	 */
	public void clearElements() {
		synchronized (mElements) {
			mElements.clear();
		}
		// Listeners are told even when the list was already empty.
		for (IDetailListFragment listener : mListeners) {
			listener.onDetailListElementsCleared();
		}
	}

	/**
	 * Removes the conditions inspected before the filter's time window (see TourOrPoi.isInTime)
	 * and tells the listeners of them; without a filter nothing is removed.
	 */
	public void filterElements(ConditionFilterView.TimeFilterValue filter) {
		if (filter == null) {
			return;
		}
		List<TourOrPoi> outOfTime = new ArrayList<TourOrPoi>();
		// Iteration must stay inside the lock. Here the objects are only collected; removeAll
		// takes the lock again and notifies.
		synchronized (mElements) {
			for (TourOrPoi element : mElements) {
				if (!element.isInTime(filter)) {
					outOfTime.add(element);
				}
			}
		}
		removeAll(outOfTime);
	}

	/**
	 * Tells the listeners that the objects are loaded.
	 */
	public void informListenerOnLoadingCompleted() {
		for (IDetailListFragment listener : mListeners) {
			listener.onLoadingCompleted();
		}
	}

	/**
	 * Tells the listeners of the categories whose objects are loaded.
	 */
	public void informListenerOnCategoryObjectsLoaded(List<Category> categories, TreeType treeType) {
		for (IDetailListFragment listener : mListeners) {
			listener.onCategoryObjectsLoaded(categories, treeType);
		}
	}

	/**
	 * @return a copy of the objects in the order they were added
	 */
	public Collection<TourOrPoi> getElements() {
		return Collections.unmodifiableList(getElementList());
	}

	/**
	 * @return the object added first, or null when the list is empty
	 */
	public TourOrPoi first() {
		synchronized (mElements) {
			// Because of the insertion order, this is the earliest added object still in the set.
			return mElements.isEmpty() ? null : mElements.iterator().next();
		}
	}

	public boolean isEmpty() {
		synchronized (mElements) {
			return mElements.isEmpty();
		}
	}

	private List<TourOrPoi> getElementList() {
		synchronized (mElements) {
			return new ArrayList<TourOrPoi>(mElements);
		}
	}
}
