/*
 * Shows the navigation menu as a ListView backed by NavigationListAdapter and forwards row clicks
 * to the inherited click listener. Checkbox mode can be requested before the view exists. The
 * request's uncheckable items and checked indices are then kept and replayed when onCreateView
 * builds the adapter. Once the adapter exists, requests go straight to it and the list is
 * refreshed. getCheckedItems and getCheckedIndices return null until onCreateView has created an
 * adapter.
 */
package de.mirorix.iconnav;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationListFragment extends NavigationFragment implements ListView.OnItemClickListener {

	private boolean mDisplayIcons;

	private NavigationListAdapter mAdapter;

	/**
	 * Readonly array will only be set if the checkbox mode is enabled while the adapter is not
	 * present.
	 */
	private NavigationItem[] mReadonlyNavigationItems;
	/**
	 * Stored together with mReadonlyNavigationItems and consumed only in onCreateView.
	 */
	private ArrayList<Integer> mCheckedIndices;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.navigation_list_fragment, container, false);

		// A divider color of 0 keeps the layout's own divider; any other value gives a one-dp
		// divider in that color.
		if (getDividerColor() != 0) {
			listView.setDivider(new ColorDrawable(getResources().getColor(getDividerColor())));
			listView.setDividerHeight(DimensionUtils.dpToPx(getActivity(), 1));
		}

		if (mNavigationMenu != null) {
			mAdapter = new NavigationListAdapter(getActivity(), mNavigationMenu.asList(), mDisplayIcons);
			// A new adapter is built on each onCreateView, so a pending checkbox request is
			// reapplied to it here.
			if (mReadonlyNavigationItems != null) {
				mAdapter.setCheckBoxModeEnabled(true, mCheckedIndices, mReadonlyNavigationItems);
			}
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
			mAdapter.notifyDataSetChanged();
		}

		return listView;
	}

	public void setDisplayIcons(boolean displayIcons) {
		mDisplayIcons = displayIcons;
	}

	/**
	 * 
	 * @param uncheckable menu items, which cannot be checked
	 */
	public void setCheckBoxModeEnabled(boolean enabled, ArrayList<Integer> checkedIndices, NavigationItem... uncheckable) {
		// Cleared first so that a call with enabled false before the view exists cancels an
		// earlier pending enable.
		mReadonlyNavigationItems = null;

		if (mAdapter != null) {
			mAdapter.setCheckBoxModeEnabled(enabled, checkedIndices, uncheckable);
			mAdapter.notifyDataSetChanged();
		} else if (enabled) {
			mReadonlyNavigationItems = uncheckable;
			mCheckedIndices = checkedIndices;
		}
	}

	public List<NavigationItem> getCheckedItems() {
		return mAdapter != null ? mAdapter.getCheckedItems() : null;
	}
	
	public ArrayList<Integer> getCheckedIndices() {
		return mAdapter != null ? mAdapter.getCheckedIndices() : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Not reached in checkbox mode, because the adapter then reports every row as disabled.
		final NavigationItem item = (NavigationItem) parent.getAdapter().getItem(position);
		if (mNavigationItemClickListener != null) {
			mNavigationItemClickListener.onNavigationItemClicked(item);
		}
	}

}
