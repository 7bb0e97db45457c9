/*
 * Base fragment for the tour-planning list. newInstance picks the ADAC or the default subclass
 * from the menu layout type, and subclasses supply the list and trash-can view ids and updateUI.
 * Edits go through the DnDListAdapter and the shared RoutingContainer singleton, and each finishes
 * with notifyDataSetChanged and updateUI. onCreate selects the only network directly; with several
 * networks in landscape it builds an action-bar drop-down instead. Taps, long taps, map, details
 * and way-option actions start other activities through intents, and onResume reloads the list
 * when the fragment returns.
 */
package de.mirorix.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GMapActivity;
import de.mirorix.activities.TourPlanningOptionsActivity;
import de.mirorix.activities.TourPlanningSubActivity;
import de.mirorix.activities.TourPlanningWayOptionsActivity;
import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MenuLayoutType;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.utils.DnDTrashcanListener;
import de.mirorix.utils.DnDTrashcanListener.DnDListItemMoveListener;
import de.mirorix.views.DnDListView;
import de.mirorix.views.TitleInputDialog;
import de.mirorix.views.TitleInputDialog.ITitleInputListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public abstract class TourPlanningFragmentBase extends SherlockFragment {

	/**
	 * Networks offered for routing, in the order used by the action-bar drop-down.
	 */
	protected List<RoutingNetwork> mAvailableNetworks;
	/**
	 * Becomes true only after the action-bar drop-down has been built.
	 */
	protected boolean mHasActionBarNetworkSelection = false;
	protected DnDListAdapter mListAdapter;

	public static TourPlanningFragmentBase newInstance() {
		TourPlanningFragmentBase fragment;

		final MenuLayoutType layoutType = MenuLayoutType.getMenuLayoutType();
		switch (layoutType) {
		case ICONGRIDADAC:
			fragment = new ADACTourPlanningFragment();
			break;
		default:
			fragment = new DefaultTourPlanningFragment();
		}

		return fragment;
	}

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		mAvailableNetworks = RoutingNetwork.getSelectedNetworks();
		mListAdapter = new DnDListAdapter(this);

		// With several networks in portrait, nothing is selected here. With one network it is
		// selected at once, and get(0) requires the list to be non-empty.
		if (mAvailableNetworks.size() > 1) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				enableActionBarNetworkSelection();
			}
		} else {
			networkSelected(mAvailableNetworks.get(0));
		}
	}

	private void enableActionBarNetworkSelection() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		List<String> networks = new ArrayList<String>();

		for (RoutingNetwork network : mAvailableNetworks) {
			networks.add(network.getHint());
		}

		// Hints are added in the same order as mAvailableNetworks, so a drop-down position indexes
		// straight into that list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, android.R.id.text1, networks);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				networkSelected(mAvailableNetworks.get(itemPosition));
				return true;
			}
		});
		// Preselects the entry that equals the globally selected network.
		actionBar.setSelectedNavigationItem(mAvailableNetworks.indexOf(Routing.getSelectedRoutingNetwork()));

		mHasActionBarNetworkSelection = true;
	}

	public abstract int getListViewId();

	public abstract int getTrashcanViewId();

	public abstract void updateUI();

	@Override
	public void onViewCreated(View view, Bundle instanceState) {
		super.onViewCreated(view, instanceState);
		setUpListView(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows changes made to the container by activities started from
		// this fragment.
		resetItems();
	}

	private void setUpListView(View rootView) {

		DnDListView listView = (DnDListView) rootView.findViewById(getListViewId());
		listView.setCacheColorHint(0);
		// setCacheColorHint(0) keeps the list background transparent while scrolling.
		listView.setDivider(null); // remove listview separator.
		listView.setAdapter(mListAdapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position in the adapter.
				showOptions(arg2);
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				showPreOptionsDialog(arg2);
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});

		View trashcanView = rootView.findViewById(getTrashcanViewId());
		DnDTrashcanListener trashcanListener = new DnDTrashcanListener(trashcanView);
		trashcanListener.addDnDListItemMoveListener(new DnDListItemMoveListener() {

			public void onItemRemoved(int index) {
				deleteItem(index);
			}

			public void onItemMoved(int itemFrom, int itemTo) {
				moveItem(itemFrom, itemTo);
			}
		});

		// Drag positions go to the trash-can listener, whose callbacks send removals to deleteItem
		// and reorders to moveItem.
		listView.setDragPixelListener(trashcanListener);
	}

	/**
	 * Resets the list items and updates the UI
	 */
	protected final void resetItems() {
		mListAdapter.resetItems();
		mListAdapter.notifyDataSetChanged();
		updateUI();
	}

	/**
	 * Deletes the item at <b>index</b> from the RoutingContainer and updates
	 * the navigation
	 * 
	 * @param index
	 *            - the array index of the item
	 */
	protected final void deleteItem(int index) {
		mListAdapter.deleteItem(index);
		// Deleting any item changes the order of the route, so Oepnv items are dropped as well.
		removeOepnvItems();

		mListAdapter.notifyDataSetChanged();
		updateUI();
	}

	/**
	 * Moves an item to another position and removes the public transport
	 * items if the position changed
	 * 
	 * @param itemFrom
	 * @param itemTo
	 */
	protected final void moveItem(int itemFrom, int itemTo) {
		mListAdapter.moveItem(itemFrom, itemTo);

		// Dropping an item back at its own position leaves the Oepnv items in place.
		if (itemFrom - itemTo != 0) {
			removeOepnvItems();
		}

		mListAdapter.notifyDataSetChanged();
		updateUI();
	}

	private void removeOepnvItems() {
		Vector<RoutingAddress> items = RoutingContainer.instance().getOepnvItems();
		// Walks backwards so that deleting entry i does not shift the indexes still to be checked.
		// The indexes from getOepnvItems go straight to the adapter, so both must use the same
		// positions. clearOptions runs once for each removed item.
		for (int i = items.size() - 1; i >= 0; --i) {
			if (items.get(i) != null && items.get(i).isOepnvRouting()) {
				mListAdapter.deleteItem(i);
				RoutingContainer.instance().clearOptions();
			}
		}
	}

	/**
	 * Called whenever a new RoutingNetwork has been set. Sets the network
	 * globally and clears any results.
	 * 
	 * @param network
	 */
	protected final void networkSelected(RoutingNetwork network) {
		// Results computed for the previous network are discarded so they are not mixed with the
		// new one.
		Routing.setSelectedRoutingNetwork(network.getConfigName());
		RoutingContainer.instance().clearResults();
		updateUI();
	}

	/** Asks for a title and stores the route as a routing tour */
	protected final void save() {
		showSaveRouteDialog();
	}

	public final void showWayOptions() {
		Intent intent = new Intent(getActivity(), TourPlanningWayOptionsActivity.class);
		startActivity(intent);
	}

	/**
	 * Deletes all points from the RoutingContainer and resets the listview
	 */
	protected final void clear() {
		RoutingContainer.instance().clear();
		// The emptied plan receives a new object id: the current time in milliseconds as text.
		RoutingContainer.instance().setObjectId(Long.toString(System.currentTimeMillis()));
		resetItems();
	}

	protected final void calculateRoute() {
		Routing.calculateRouting(getActivity(), RoutingContainer.instance());
	}

	/**
	 * Switches to the map view and displays the currently plotted route
	 */
	public final void showMap() {
		Intent mapIntent = new Intent(getActivity(), GMapActivity.class);
		mapIntent.putExtra("ROUTING_MODE", true);
		mapIntent.putExtra("headerText", AppProperties.getTourPlanningTitle());
		startActivity(mapIntent);
	}

	/** Shows the details for the current tour-plan */
	public final void showDetails() {
		Runnable callback = new Runnable() {

			public void run() {
				final Intent intent = new Intent(getActivity(), DetailsTabActivity.class);
				// Untitled plans are opened under the id "temp" rather than their own object id.
				intent.putExtra("objectId", (RoutingContainer.instance().getTitle() == null ? "temp" : RoutingContainer.instance().getObjectId()));
				intent.putExtra("objectType", DetailedTourOrPoiType.routingTour.name());
				intent.putExtra("fromTourPlanning", true);

				startActivity(intent);
			}
		};

		// The details screen starts only from the callback, after the plan has been stored as a
		// routing tour.
		Routing.storeAsRoutingTour(getActivity(), RoutingContainer.instance(), callback);
	}

	public final void showOepnvOptions(int position) {
		Intent intent = new Intent(getActivity(), TourPlanningOptionsActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * Opens the options screen when clicking on a tourplanning item
	 * 
	 * @param position
	 *            - the item's array index
	 */
	protected final void showOptions(int position) {
		Intent intent = new Intent(getActivity(), TourPlanningSubActivity.class);
		intent.putExtra("ROUTING_LISTPOSITION", position);
		startActivity(intent);
	}

	/**
	 * Shows the preoptions dialog when long clicking on a tourplanning item
	 * 
	 * @param position
	 *            - the item's array index
	 */
	protected final void showPreOptionsDialog(final int position) {
		final int pos = position;

		// Option 0 is edit and option 1 is delete, matching the order of the item array.
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Optionen)).setItems(new CharSequence[] { getString(R.string.Bearbeiten), getString(R.string.Loeschen) },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							showOptions(pos);
						} else if (item == 1) {
							deleteItem(pos);
						}
					}
				}).show();
	}

	public final void setOepnvEnabled(boolean enabled, int position) {
		if (enabled) {
			RoutingAddress routingAddress = new RoutingAddress(Locale.getDefault());
			routingAddress.setOepnvRouting(true);
			// Enabling inserts a new Oepnv address directly after the chosen item.
			RoutingContainer.instance().addItem(position + 1, routingAddress);
			resetItems();
		} else {
			RoutingContainer.instance().removeOepnvItem(position);

			// The container looks up the position related to the preceding item.
			int pos = RoutingContainer.instance().getDifferentOepnvPosition(position - 1);

			// The result index is 2 * pos + 1, e.g. pos 2 removes result 5.
			RoutingContainer.instance().removeResult(pos + pos + 1);

			resetItems();
			// The option is removed only after the list has been reset.
			RoutingContainer.instance().removeOption(position);
		}
	}

	/**
	 * Shows a dialog to enter a name and saves the route once a title is
	 * entered.
	 */
	private void showSaveRouteDialog() {
		TitleInputDialog dialog = TitleInputDialog.create(getActivity(), new ITitleInputListener() {

			public void onTitleEntered(String title) {
				RoutingContainer.instance().setTitle(title);
				// The title is set before storing, so the stored tour carries it.
				Routing.storeAsRoutingTour(getActivity(), RoutingContainer.instance());
			}
		}).setCaption(R.string.Tourname);

		// If a title already exists, it is prefilled so saving again can keep or edit it.
		if (RoutingContainer.instance().getTitle() != null) {
			dialog.setEditText(RoutingContainer.instance().getTitle());
		}

		dialog.show();
	}
}
