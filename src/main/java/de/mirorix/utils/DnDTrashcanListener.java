package de.mirorix.utils;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows an item that is dragged in a DnDListView (its drag pixel listener): shows the trashcan
 * view while an item is dragged, marks it (selected state) while the finger is over it, and on the
 * drop tells its listeners that the item was removed (dropped on the trashcan) or moved to another
 * position.
 */
public class DnDTrashcanListener {

	/**
	 * Told about the result of a drag and drop in the list.
	 */
	public interface DnDListItemMoveListener {
		/**
		 * The item at the index was dropped on the trashcan.
		 */
		void onItemRemoved(int index);

		/**
		 * The item at itemFrom was dropped at the position itemTo.
		 */
		void onItemMoved(int itemFrom, int itemTo);
	}

	private final View mTrashcan;
	private final List<DnDListItemMoveListener> mListeners = new ArrayList<DnDListItemMoveListener>();
	/**
	 * Reused by every hit test so that drag moves do not allocate.
	 */
	private final int[] mTrashcanLocation = new int[2];

	/**
	 * @param trashcan
	 *            the view to drop items on for removal; hidden until an item is dragged (may be
	 *            null: then items can only be moved)
	 */
	public DnDTrashcanListener(View trashcan) {
		mTrashcan = trashcan;
		if (mTrashcan != null) {
			mTrashcan.setVisibility(View.GONE);
		}
	}

	public void addDnDListItemMoveListener(DnDListItemMoveListener listener) {
		// Null and duplicate listeners are ignored, so each listener is told once per drop.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * An item started to be dragged: the trashcan shows.
	 */
	public void onDragStarted(int position) {
		if (mTrashcan != null) {
			// Clears a mark left from an earlier drag before showing the trashcan.
			mTrashcan.setSelected(false);
			mTrashcan.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The dragged item is at the screen position: the trashcan is marked while it is under it.
	 */
	public void onDragged(int screenX, int screenY) {
		if (mTrashcan != null) {
			mTrashcan.setSelected(isOverTrashcan(screenX, screenY));
		}
	}

	/**
	 * The item from the position was dropped at the screen position over the position to (-1 when
	 * there is none): on the trashcan it is removed, else it is moved there.
	 */
	public void onDropped(int from, int to, int screenX, int screenY) {
		// The hit test must run before hideTrashcan: a GONE trashcan never counts as hit, so every
		// drop would become a move.
		boolean remove = isOverTrashcan(screenX, screenY);
		hideTrashcan();
		// A copy is iterated so that a listener may add listeners while being told.
		for (DnDListItemMoveListener listener : new ArrayList<DnDListItemMoveListener>(mListeners)) {
			if (remove) {
				listener.onItemRemoved(from);
			} else if (to >= 0) {
				listener.onItemMoved(from, to);
			}
		}
	}

	/**
	 * The drag ended without a drop.
	 */
	public void onDragCancelled() {
		hideTrashcan();
	}

	private void hideTrashcan() {
		if (mTrashcan != null) {
			mTrashcan.setSelected(false);
			mTrashcan.setVisibility(View.GONE);
		}
	}

	private boolean isOverTrashcan(int screenX, int screenY) {
		if (mTrashcan == null || mTrashcan.getVisibility() != View.VISIBLE) {
			return false;
		}
		mTrashcan.getLocationOnScreen(mTrashcanLocation);
		// Right and bottom edges are exclusive. For a trashcan at x 100 that is 50 wide, x 100 to
		// 149 hits.
		return screenX >= mTrashcanLocation[0] && screenX < mTrashcanLocation[0] + mTrashcan.getWidth()
				&& screenY >= mTrashcanLocation[1] && screenY < mTrashcanLocation[1] + mTrashcan.getHeight();
	}
}
