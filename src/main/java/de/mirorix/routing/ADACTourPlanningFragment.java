package de.mirorix.routing;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * The tour planner's list screen in the ADAC look (menu layout ICONGRIDADAC): the same screen as
 * DefaultTourPlanningFragment in the ADAC layout.
 */
public class ADACTourPlanningFragment extends DefaultTourPlanningFragment {

	/**
	 * This layout must hold every id that DefaultTourPlanningFragment looks up.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.tour_planning_fragment_adac;
	}
}
