/*
 * Lists either the images or the waypoints of the current track held by the hosting
 * TrackingTabActivity, chosen by the "IDetailsFragment-tabtype" argument. Data arrives through
 * onNewTrackData, both when pushed and on each onResume. It is copied into mGPXItems, the same
 * list instance the adapter was given. The edit menu item turns on checkbox mode and starts an
 * action mode. Deleting there removes checked items from mGPXItems and from the track's own list,
 * and closing the action mode turns checkbox mode back off.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.GalleryPager;
import de.mirorix.adapters.GPXWaypointListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This fragment-class shows a list (a ListView) with data from the current gpx file.
 * It can be configured to either show gpx waypoints or images (list-type). It updates
 * on new track data (IMAGES or WAYPOINTS) and forwards the data to the attached GPXWaypointListAdapter. <br/>
 * This fragment needs to be attached to a TrackingTabActivity.
 */

public class GPXListFragment extends SherlockListFragment implements ITrackingFragment, ActionMode.Callback {

	private GPXWaypointListAdapter mAdapter;
	private ArrayList<GPXWaypoint> mGPXItems;
	/**
	 * Set once in onCreate from the arguments; valueOf throws on a missing or unknown name.
	 */
	private IDetailsFragment.DetailsTabType mListType;
	/**
	 * Whether row checkboxes are shown; toggleCheckBoxMode flips it and keeps the adapter's flag
	 * in step.
	 */
	private boolean mCheckBoxModeEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the list type
		mListType = IDetailsFragment.DetailsTabType.valueOf(getArguments().getString("IDetailsFragment-tabtype"));

		mGPXItems = new ArrayList<GPXWaypoint>();
		// The adapter receives mGPXItems itself, so later in-place changes plus
		// notifyDataSetChanged refresh the list. The cast requires a TrackingTabActivity host.
		mAdapter = new GPXWaypointListAdapter((TrackingTabActivity) getActivity(), mGPXItems);

		setHasOptionsMenu(true);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each new activity starts outside checkbox mode.
		mCheckBoxModeEnabled = false;
		mAdapter.setCheckBoxModeEnabled(false);
		final int bgColor = getResources().getColor(android.R.color.white);
		getListView().setBackgroundColor(bgColor);
		getListView().setCacheColorHint(bgColor);
		getListView().setAdapter(mAdapter);
		setListShown(true);
		switch (mListType) {
		case IMAGES:
			setEmptyText(getString(R.string.Noch_keine_Bilder_vorhanden));
			break;
		case WAYPOINTS:
			setEmptyText(getString(R.string.Noch_keine_Wegpunkte_vorhanden));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pulls the current data, so the list is filled even if no update was pushed while paused.
		final TrackingTabActivity activity = (TrackingTabActivity) getActivity();
		if (activity.getCurrentObjectData() != null) {
			onNewTrackData(activity.getCurrentObjectData());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detaillistfragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.findItem(R.id.detaillistfragment_menu_edit);
		if (item != null) {
			// Edit is offered only when there is something to select; the country item is always
			// hidden here.
			item.setVisible(mGPXItems != null && mGPXItems.size() > 0);
		}
		item = menu.findItem(R.id.detaillistfragment_menu_country);
		if (item != null) {
			item.setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.detaillistfragment_menu_edit) {
			toggleCheckBoxMode();
			// Checkboxes are shown before the action mode starts; closing the mode calls
			// onDestroyActionMode, which hides them again.
			getSherlockActivity().startActionMode(this);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Toggles the visibility of the checkboxes (whether in delete-mode or not) 
	 */
	private void toggleCheckBoxMode() {
		ViewGroup layoutTmp;
		ViewGroup rootLayoutTmp;

		if (!mCheckBoxModeEnabled) {
			//Enable checkbox-mode for all visible list-items
			for (int i = 0; i < getListView().getChildCount() && i < mGPXItems.size(); i++) {
				rootLayoutTmp = (ViewGroup) getListView().getChildAt(i);
				layoutTmp = (ViewGroup) rootLayoutTmp.getChildAt(0);
				layoutTmp.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_row_right_slide));
				CheckBox checkBox = (CheckBox) layoutTmp.getChildAt(0);
				checkBox.setTag(Integer.valueOf(i));
				checkBox.setOnCheckedChangeListener(mAdapter);
				layoutTmp.setVisibility(View.VISIBLE);
			}
			mAdapter.setCheckBoxModeEnabled(true);
		} else {
			//Disable checkbox-mode for all visible list-items in the listview
			for (int i = 0; i < getListView().getChildCount() && i < mGPXItems.size(); i++) {
				rootLayoutTmp = (LinearLayout) getListView().getChildAt(i);
				if (rootLayoutTmp != null) {
					layoutTmp = (LinearLayout) rootLayoutTmp.getChildAt(0);
					layoutTmp.setVisibility(View.GONE);
					// Unchecking clears the visible selection on leaving the mode.
					CheckBox checkBox = (CheckBox) layoutTmp.getChildAt(0);
					checkBox.setChecked(false);
				}
			}
			mAdapter.setCheckBoxModeEnabled(false);
		}
		mCheckBoxModeEnabled = !mCheckBoxModeEnabled;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GPXWaypoint item = mGPXItems.get(position);
		//If the list contains no images (so, are the list-items showing GPXWaypoints) then this needs not to be handled
		if (item instanceof GPXImage) {
			// The gallery gets every image id and description from the adapter and opens at the
			// clicked position.
			Intent i = new Intent(getActivity(), GalleryPager.class);
			i.putExtra("extra_items", mAdapter.getImageIds());
			i.putExtra("extra_descs", mAdapter.getImageDescriptions());
			i.putExtra("extra_index", position);
			startActivity(i);
		}
	}

	@Override
	public void onNewTrackData(GPXTrack newTrackData) {
		// Reloads only when the item count differs, so a change that keeps the count is not shown;
		// other list types are ignored.
		switch (mListType) {
		case IMAGES:
			if (newTrackData.getGpxImages() != null && newTrackData.getGpxImages().size() != mGPXItems.size()) {
				//Reload data (update list)
				mGPXItems.clear();
				mGPXItems.addAll(newTrackData.getGpxImages());
				mAdapter.notifyDataSetChanged();
			}
			break;

		case WAYPOINTS:
			if (newTrackData.getGpxWaypoints() != null && newTrackData.getGpxWaypoints().size() != mGPXItems.size()) {
				//Reload data (update list)
				mGPXItems.clear();
				mGPXItems.addAll(newTrackData.getGpxWaypoints());
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.trackingtabactivity_actionmode_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False: the menu needs no update after it is created.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.trackingtabactivity_actionmode_delete) {
			List<GPXWaypoint> toDelete = new ArrayList<GPXWaypoint>();
			GPXWaypoint tmp;
			// Iterator.remove drops checked items during the walk without a
			// ConcurrentModificationException; removed items are collected so they can also be
			// deleted from the track.
			Iterator<GPXWaypoint> iter = mGPXItems.iterator();
			while (iter.hasNext()) {
				tmp = iter.next();
				if (tmp.isCheckedInListView()) {
					toDelete.add(tmp);
					iter.remove();
				}
			}
			mAdapter.notifyDataSetChanged();
			// removeAll deletes the same items, matched by equals, from the track's own list, so
			// the deletion reaches the shared data and not just this copy.
			switch (mListType) {
			case IMAGES:
				((TrackingTabActivity) getActivity()).getCurrentObjectData().getGpxImages().removeAll(toDelete);
				break;
			case WAYPOINTS:
				((TrackingTabActivity) getActivity()).getCurrentObjectData().getGpxWaypoints().removeAll(toDelete);
				break;
			}
			// finish ends the mode and triggers onDestroyActionMode; any other item also finishes
			// the mode but reports false.
			mode.finish();
		} else {
			mode.finish();
			result = false;
		}
		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// The guard keeps a mode that is already off from being switched on again.
		if (mCheckBoxModeEnabled) {
			toggleCheckBoxMode();
		}
	}
}
