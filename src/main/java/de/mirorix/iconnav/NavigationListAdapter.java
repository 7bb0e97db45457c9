/*
 * Backs a ListView of navigation items whose rows show a title, an optional icon, an arrow and, in
 * checkbox mode, a checkbox. Checked and uncheckable flags live in two boolean arrays indexed by
 * position, sized once from the item list in the constructor. setCheckBoxModeEnabled seeds those
 * arrays, each checkbox writes its toggles back through onCheckedChanged using the position stored
 * in its tag, and getCheckedItems and getCheckedIndices read the checked array in list order.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.images.ColoredIcon;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class NavigationListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<NavigationItem> elements;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	private boolean mCheckBoxModeEnabled;

	private boolean mDisplayIcons;

	/**
	 * List with checked state of items
	 */
	private boolean[] mCheckedItems;
	/**
	 * Parallel to mCheckedItems; the shown code only ever sets entries to true, so an item stays
	 * uncheckable across later calls.
	 */
	private boolean[] mUncheckableItems;

	public NavigationListAdapter(Context context, List<NavigationItem> items, boolean displayIcons) {
		mInflater = LayoutInflater.from(context);
		elements = items;
		mDisplayIcons = displayIcons;
		mCheckBoxModeEnabled = false;
		// Both arrays are fixed at construction, so the item list must keep its length for the
		// adapter's lifetime.
		mCheckedItems = new boolean[items.size()];
		mUncheckableItems = new boolean[items.size()];
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// In checkbox mode every row is disabled, so the ListView delivers no item clicks and only
		// the checkboxes respond.
		return !mCheckBoxModeEnabled;
	}

	/**
	 * Sets the checkbox mode to enabled.
	 * 
	 * @param uncheckable items, which cannot be checked
	 */
	public void setCheckBoxModeEnabled(boolean enabled, ArrayList<Integer> checkedIndices, NavigationItem... uncheckable) {
		mCheckBoxModeEnabled = enabled;

		if (uncheckable != null && uncheckable.length > 0) {
			Log.e(getClass(), "Has " + uncheckable.length + " uncheckable items");
			for (int i = 0; i < uncheckable.length; i++) {
				// indexOf matches by equals, so each uncheckable item is expected to be one of the
				// adapter's elements.
				mUncheckableItems[elements.indexOf(uncheckable[i])] = true;
			}
		} else {
			Log.e(getClass(), "uncheckable is null or empty");
		}

		// A null list keeps the previous checked state; otherwise the whole array is rewritten,
		// e.g. indices [0, 2] over four items gives true, false, true, false.
		if (checkedIndices != null) {
			for (int i = 0; i < elements.size(); i++) {
				mCheckedItems[i] = checkedIndices.contains(i);
			}
		}

	}

	/**
	 * Returns all checked menu items.
	 */
	public List<NavigationItem> getCheckedItems() {
		List<NavigationItem> result = new ArrayList<NavigationItem>();
		for (int i = 0; i < elements.size(); i++) {
			if (mCheckedItems[i]) {
				result.add(elements.get(i));
			}
		}
		return result;
	}
	
	/**
	 * Positions are collected in ascending order, matching the form setCheckBoxModeEnabled
	 * accepts.
	 */
	public ArrayList<Integer> getCheckedIndices() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < elements.size(); i++) {
			if (mCheckedItems[i]) {
				result.add(i);
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.navigation_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.navigation_list_item_icon);
			holder.text = (TextView) convertView.findViewById(R.id.navigation_list_item_title);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.navigation_list_item_checkbox);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.navigation_list_item_arrow);
			// Set only when a row is inflated; recycled rows keep the arrow they already have.
			arrow.setImageDrawable(new ColoredIcon(R.drawable.ic_pfeil_white));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final NavigationItem item = elements.get(position);
		holder.text.setText(item.getTitle());

		if (mDisplayIcons && item.hasIcon()) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(item.getIcon());
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// add checkbox if needed
		if (mCheckBoxModeEnabled) {
			// Only the checkbox is hidden; a position listed in checkedIndices still stays true in
			// mCheckedItems and is returned by the getters.
			if (mUncheckableItems[position]) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				// The listener is removed before setChecked and attached again afterwards, so restoring
				// the state of a recycled row does not write another row's position back into mCheckedItems.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(mCheckedItems[position]);
				// The tag carries this row's current position so onCheckedChanged updates the
				// right entry after recycling.
				holder.checkBox.setTag(position);
				holder.checkBox.setOnCheckedChangeListener(this);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		((View) holder.text.getParent()).setBackgroundResource(AppProperties.getMenuBackground(position));

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores any button without an Integer tag, so only checkboxes bound in getView can
		// change the checked state.
		if (buttonView instanceof CheckBox && buttonView.getTag() != null && buttonView.getTag() instanceof Integer) {
			Integer position = (Integer) buttonView.getTag();
			mCheckedItems[position] = isChecked;
		}
	}

	private static class ViewHolder {
		ImageView icon;
		TextView text;
		CheckBox checkBox;
	}

}
