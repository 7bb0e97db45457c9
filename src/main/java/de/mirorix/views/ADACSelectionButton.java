package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ColoredIcon;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that allows selecting one of multiple items in a NavigationItem.
 * 
 */
public class ADACSelectionButton extends ADACIconButton {

	private NavigationItem mNavigationMenu;

	private ImageView mImageViewSelectIndicator;

	private int mCurrentSelection;

	private List<ADACSelectionButtonListener> mListeners;

	public interface ADACSelectionButtonListener {
		void onSelected(int index, NavigationItem item);
	}

	public ADACSelectionButton(Context context) {
		this(context, null);
	}

	public ADACSelectionButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ADACSelectionButton(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		boolean hasImageView = mImageView != null;

		Log.e(getClass(), "s constructor: " + hasImageView);

		mListeners = new ArrayList<ADACSelectionButton.ADACSelectionButtonListener>();
		// -1 means nothing is selected yet, so the first selectNext() moves to index 0.
		mCurrentSelection = -1;

		mImageViewSelectIndicator = new ImageView(context);
		mImageViewSelectIndicator.setVisibility(GONE);
		mImageViewSelectIndicator
				.setImageDrawable(new ColoredIcon(
						R.drawable.iconnav_btn_pfeile_links_rechts));
		mImageViewSelectIndicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageViewSelectIndicator);
		// A click on the button steps to the next item and wraps around after the last one.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectNext();
			}
		});
	}

	/**
	 * Adds a listener that will be called when the selected value changes.
	 * Adding the same listener will have no effect.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSelectionListener(ADACSelectionButtonListener listener) {
		// Duplicates are rejected, so each listener gets onSelected at most once per change.
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	/**
	 * Removes a listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeSelectionListener(ADACSelectionButtonListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Sets the items that can be selected.
	 * 
	 * @param menu
	 *            the menu that is shown if the button gets clicked
	 */
	public void setNavigationMenu(NavigationItem menu) {
		mNavigationMenu = menu;

		// The indicator is shown and a selection is made only when there are at least two items;
		// with zero or one item the button stays unchanged.
		if (mNavigationMenu != null && mNavigationMenu.size() > 1) {
			mImageViewSelectIndicator.setVisibility(VISIBLE);
			// Called with mCurrentSelection still -1 only on the first menu, so it selects index
			// 0. A later menu continues from the old index, taken modulo the new size.
			selectNext();
		}
	}

	public void selectNext() {
		if (mNavigationMenu != null && mNavigationMenu.size() > 1) {
			mCurrentSelection++;
			// Wraps to 0 after the last item, e.g. with size 3 the order is 0, 1, 2, 0.
			mCurrentSelection = mCurrentSelection % mNavigationMenu.size();
			setSelectedItemIndex(mCurrentSelection);

		}
	}

	/**
	 * Sets the selected item.
	 * 
	 * @param index
	 *            the index, must be smaller than menu.size()
	 */
	public void setSelectedItemIndex(int index) {
		if (mNavigationMenu != null && mNavigationMenu.size() > 1) {
			// An index out of range is ignored silently, and no listener is notified.
			if (index >= 0 && index < mNavigationMenu.size()) {
				mCurrentSelection = index;
				NavigationItem selected = mNavigationMenu
						.getNavigationItem(mCurrentSelection);

				mImageView.setImageDrawable(selected.getIcon());

				mTextView.setText(selected.getTitle());

				// Listeners are notified even when the index equals the current one.
				for (ADACSelectionButtonListener listener : mListeners) {
					if (listener != null) {
						listener.onSelected(mCurrentSelection, selected);
					}
				}
			}
		}
	}

	/**
	 * Returns the provided item that is currently selected.
	 * 
	 * @return the selected item or null if none can be selected
	 */
	public NavigationItem getSelectedItem() {
		// Before any selection mCurrentSelection is -1, which passes this check and is handed to
		// getNavigationItem.
		return (mNavigationMenu != null && mCurrentSelection < mNavigationMenu
				.size()) ? mNavigationMenu.getNavigationItem(mCurrentSelection)
				: null;
	}

	/**
	 * Returns the index of the selected item
	 * 
	 * @return the selected items index or -1 if none can be selected
	 */
	public int getSelectedItemIndex() {
		// Before any selection this returns -1, because mCurrentSelection itself is -1.
		return (mNavigationMenu != null && mCurrentSelection < mNavigationMenu
				.size()) ? mCurrentSelection : -1;
	}
}
