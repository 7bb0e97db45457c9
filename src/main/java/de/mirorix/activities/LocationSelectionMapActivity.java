package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.LocationSelectionMapFragment;

/**
 * Chooses a place on the map (LocationSelectionMapFragment): a long press sets it, a tap on a
 * tour or POI's info window takes that object's place. Started for a result; the extra
 * "mapLocation" (a MapLocation) gives a place to start with, and the result RESULT_OK carries the
 * chosen place under the same key (RESULT_CANCELED without one).
 */
public class LocationSelectionMapActivity extends ActionBarActivity implements BaseMapFragment.MapFragmentContainerHolder {

	public static final String EXTRA_MAP_LOCATION = "mapLocation";

	private static final String FRAGMENT_TAG = "locationselectionmap";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_selection_map_activity);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Standort);
		}
		setResult(RESULT_CANCELED);

		// after a recreation the fragment manager restores the map
		if (savedInstanceState == null) {
			LocationSelectionMapFragment fragment = new LocationSelectionMapFragment();
			if (getIntent().hasExtra(EXTRA_MAP_LOCATION)) {
				Bundle args = new Bundle();
				args.putParcelable(EXTRA_MAP_LOCATION, getIntent().getParcelableExtra(EXTRA_MAP_LOCATION));
				fragment.setArguments(args);
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.location_selection_map_container, fragment, FRAGMENT_TAG).commit();
		}
	}

}
