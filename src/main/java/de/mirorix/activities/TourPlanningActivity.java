package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.routing.TourPlanningFragmentBase;

/**
 * The tour planner (menu "menu://tourPlanner", and "edit tour" in the details of a planned tour,
 * which makes that tour's route the shared RoutingContainer first): the list of route points of
 * the menu layout's kind (TourPlanningFragmentBase.newInstance()).
 */
public class TourPlanningActivity extends ActionBarActivity {

	private static final String FRAGMENT_TAG = "tourplanning";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_planning_activity);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Tourenplaner);
		}

		// after a recreation the fragment manager restores the list
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.tour_planning_activity_container, TourPlanningFragmentBase.newInstance(), FRAGMENT_TAG).commit();
		}
	}
}
