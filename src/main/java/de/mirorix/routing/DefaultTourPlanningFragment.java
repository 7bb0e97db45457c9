package de.mirorix.routing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.RoutingContainer;

/**
 * The tour planner's list screen: the routing networks to choose from (unless the action bar
 * offers them), the list of route points with the trashcan to drag points onto, and the buttons to
 * add a point, to show the route on the map and to show its details. The options menu holds the
 * way options, calculating, saving and clearing the route.
 */
public class DefaultTourPlanningFragment extends TourPlanningFragmentBase {

	private LinearLayout mNetworksLayout;
	private View mEmptyView;
	private View mDetailsButton;

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	/**
	 * @return the layout of the screen, with the views of the ids this class looks up
	 */
	protected int getLayoutId() {
		return R.layout.tour_planning_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(getLayoutId(), container, false);

		mNetworksLayout = (LinearLayout) view.findViewById(R.id.tour_planning_networks);
		mEmptyView = view.findViewById(R.id.tour_planning_empty);
		mDetailsButton = view.findViewById(R.id.tour_planning_details);

		view.findViewById(R.id.tour_planning_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a position after the last entry adds a new point
				showOptions(RoutingContainer.instance().getOepnvItemsSize());
			}
		});
		view.findViewById(R.id.tour_planning_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
		mDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetails();
			}
		});

		// This must come after mNetworksLayout is set, because createNetworkButtons uses it
		// without a check.
		createNetworkButtons(inflater);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Nulled views make a later updateUI skip them; updateUI checks each one.
		mNetworksLayout = null;
		mEmptyView = null;
		mDetailsButton = null;
		super.onDestroyView();
	}

	@Override
	public int getListViewId() {
		return R.id.tour_planning_list;
	}

	@Override
	public int getTrashcanViewId() {
		return R.id.tour_planning_trashcan;
	}

	/**
	 * Shows the selected network, the hint of an empty list and what a route of fewer than two
	 * points cannot do yet.
	 */
	@Override
	public void updateUI() {
		// A route needs at least two points.
		boolean isRoute = RoutingContainer.instance().getItemsSize() > 1;

		if (mNetworksLayout != null) {
			RoutingNetwork selected = Routing.getSelectedRoutingNetwork();
			for (int i = 0; i < mNetworksLayout.getChildCount(); i++) {
				ImageView button = (ImageView) mNetworksLayout.getChildAt(i);
				RoutingNetwork network = (RoutingNetwork) button.getTag();
				// Networks are compared by identity, the same way the click listener compares
				// them.
				boolean isSelected = network == selected;
				button.setSelected(isSelected);
				if (isSelected) {
					button.setImageResource(network.getWhiteIconResourceId());
				} else {
					button.setImageDrawable(network.getGreyIcon());
				}
			}
		}
		if (mEmptyView != null) {
			mEmptyView.setVisibility(mListAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
		if (mDetailsButton != null) {
			mDetailsButton.setEnabled(isRoute);
		}
		if (getSherlockActivity() != null) {
			// This re-runs onPrepareOptionsMenu so the menu items follow the current point count.
			getSherlockActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.tour_planning_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Calculate and save need two points; clear needs one.
		boolean isRoute = RoutingContainer.instance().getItemsSize() > 1;
		setVisible(menu, R.id.tour_planning_menu_calculate, isRoute);
		setVisible(menu, R.id.tour_planning_menu_save, isRoute);
		setVisible(menu, R.id.tour_planning_menu_clear, RoutingContainer.instance().getItemsSize() > 0);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.tour_planning_menu_way_options) {
			showWayOptions();
		} else if (id == R.id.tour_planning_menu_calculate) {
			calculateRoute();
		} else if (id == R.id.tour_planning_menu_save) {
			save();
		} else if (id == R.id.tour_planning_menu_clear) {
			clear();
		} else {
			// Items handled here return true; all others go to the base class.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * One button per network when there is a choice and the action bar does not offer it.
	 */
	private void createNetworkButtons(LayoutInflater inflater) {
		// With one network or none there is nothing to choose, so the row stays hidden.
		if (mHasActionBarNetworkSelection || mAvailableNetworks.size() < 2) {
			mNetworksLayout.setVisibility(View.GONE);
			return;
		}
		mNetworksLayout.setVisibility(View.VISIBLE);
		for (final RoutingNetwork network : mAvailableNetworks) {
			ImageView button = (ImageView) inflater.inflate(R.layout.tour_planning_network_button, mNetworksLayout, false);
			button.setTag(network);
			button.setContentDescription(network.getHint());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on the selected network does nothing.
					if (network != Routing.getSelectedRoutingNetwork()) {
						networkSelected(network);
					}
				}
			});
			mNetworksLayout.addView(button);
		}
	}

	private static void setVisible(Menu menu, int itemId, boolean visible) {
		MenuItem item = menu.findItem(itemId);
		// findItem returns null when the inflated menu has no such item.
		if (item != null) {
			item.setVisible(visible);
		}
	}
}
