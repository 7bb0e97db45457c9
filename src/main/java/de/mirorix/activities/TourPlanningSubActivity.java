package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MenuLayoutType;
import de.mirorix.bundles.MapLocation;
import de.mirorix.fragments.LocationSelectionFragment;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.Routing;

/**
 * Sets a route point of the tour planner: by an address, the current position or a place on the
 * map (LocationSelectionFragment, the map in LocationSelectionMapActivity). The extra
 * ROUTING_LISTPOSITION is the point's index in the planner's whole list; an index past its end
 * adds a new point at the end of the route.
 */
public class TourPlanningSubActivity extends ActionBarActivity implements LocationSelectionFragment.ILocationSelectionListener {

	private static final String FRAGMENT_TAG = "locationselection";
	private static final int REQUEST_MAP_LOCATION = 1;

	private int mListPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_planning_sub_activity);

		mListPosition = getIntent().getIntExtra(Routing.ROUTING_LISTPOSITION_KEY, Integer.MAX_VALUE);
		RoutingAddress point = getPoint();
		int pointPosition = point != null ? RoutingContainer.instance().getDifferentOepnvPosition(mListPosition)
				: RoutingContainer.instance().getItemsSize();
		String letter = Character.toString((char) ('A' + pointPosition));
		setTitle(getString(R.string.Wegpunkt) + " " + letter);

		TextView currentText = (TextView) findViewById(R.id.tour_planning_sub_current);
		currentText.setText(point != null ? DnDListAdapter.convertAddressToString(point) : getString(R.string.Neuer_Wegpunkt));

		if (savedInstanceState == null) {
			boolean adacLayout = MenuLayoutType.getMenuLayoutType() == MenuLayoutType.ICONGRIDADAC;
			LocationSelectionFragment fragment = LocationSelectionFragment.newInstance(adacLayout);
			fragment.getArguments().putInt(LocationSelectionFragment.OPEN_MAP_TEXT_RESID_KEY, R.string.In_der_Karte_waehlen);
			getSupportFragmentManager().beginTransaction().add(R.id.tour_planning_sub_container, fragment, FRAGMENT_TAG).commit();
		}
	}

	/**
	 * Sets the point (or adds it) and closes the screen.
	 */
	@Override
	public void onLocationSelected(RoutingAddress address) {
		RoutingContainer container = RoutingContainer.instance();
		if (getPoint() != null) {
			container.setItem(container.getDifferentOepnvPosition(mListPosition), address);
		} else {
			container.addItem(address);
		}
		finish();
	}

	@Override
	public void onOpenMapRequested() {
		Intent intent = new Intent(this, LocationSelectionMapActivity.class);
		intent.putExtra(EXTRA_HEADER_TEXT, getTitle().toString());
		RoutingAddress point = getPoint();
		if (point != null) {
			intent.putExtra(LocationSelectionMapActivity.EXTRA_MAP_LOCATION, new MapLocation(point));
		}
		startActivityForResult(intent, REQUEST_MAP_LOCATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MAP_LOCATION && resultCode == RESULT_OK && data != null) {
			MapLocation location = data.getParcelableExtra(LocationSelectionMapActivity.EXTRA_MAP_LOCATION);
			if (location != null && location.isValid()) {
				onLocationSelected(location.getRoutingAddress());
			}
		}
	}

	/**
	 * @return the route point at the list position, null for a new point
	 */
	private RoutingAddress getPoint() {
		RoutingContainer container = RoutingContainer.instance();
		if (mListPosition < 0 || mListPosition >= container.getOepnvItemsSize()) {
			return null;
		}
		RoutingAddress entry = container.getOepnvItems().get(mListPosition);
		return entry != null && !entry.isOepnvRouting() ? entry : null;
	}
}
