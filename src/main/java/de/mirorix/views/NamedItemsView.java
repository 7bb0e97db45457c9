package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.Vector;

/**
 * A vertical list of choices, each a row with a name and an optional description below it; a tap
 * on a row hands its item to the listener. The rows are plain child views, so the view can sit in
 * a dialog or a scroll view.
 */
public class NamedItemsView extends LinearLayout {

	/**
	 * Told when a row is tapped.
	 */
	public interface OnItemClickListener {
		void onItemClick(NamedItem item);
	}

	/**
	 * A choice: an id that the caller gives it, the name shown and an optional description.
	 */
	public static class NamedItem {

		private final int mId;
		private final String mName;
		private final String mDescription;

		public NamedItem(int id, String name) {
			this(id, name, null);
		}

		public NamedItem(int id, String name, String description) {
			mId = id;
			mName = name;
			mDescription = description;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		/**
		 * @return the description, null when the item has none
		 */
		public String getDescription() {
			return mDescription;
		}
	}

	public NamedItemsView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public NamedItemsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Replaces the rows by one row per item, in the order given.
	 * 
	 * @param listener null, or the listener told of taps
	 */
	public void setElements(Vector<NamedItem> items, final OnItemClickListener listener) {
		// Old rows go first, so each call leaves exactly one row per item; an empty vector leaves
		// the view empty.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// item is final, so each row's click listener keeps its own item.
		for (final NamedItem item : items) {
			// With attachToRoot false the row gets this view's layout parameters and is added by
			// addView below.
			View row = inflater.inflate(R.layout.named_items_view_item, this, false);
			((TextView) row.findViewById(R.id.named_items_view_item_name)).setText(item.getName());
			TextView description = (TextView) row.findViewById(R.id.named_items_view_item_description);
			// Null and empty descriptions both hide the line, so the row keeps no gap under the
			// name.
			if (item.getDescription() != null && item.getDescription().length() > 0) {
				description.setText(item.getDescription());
				description.setVisibility(View.VISIBLE);
			} else {
				description.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a null listener the rows are still clickable, but a tap does nothing.
					if (listener != null) {
						listener.onItemClick(item);
					}
				}
			});
			addView(row);
		}
	}
}
