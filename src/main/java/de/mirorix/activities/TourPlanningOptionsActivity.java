package de.mirorix.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.RoutingContainer;

import java.util.ArrayList;

/**
 * The options of a public transport connection of the tour planner: bike take-along and the
 * included means of transport. The extra "position" is the connection's index in the planner's
 * whole list; a change drops the routing result of its leg.
 */
public class TourPlanningOptionsActivity extends ActionBarActivity {

	public static final String EXTRA_POSITION = "position";

	/** the index of the option of bike take-along */
	private static final int BIKE_TAKE_ALONG = 0;
	/** the index of the option of the included means of transport */
	private static final int INCLUDED_MEANS = 1;

	private int mPosition;
	private CheckBox mBikeTakeAlong;
	private CheckBox mIncludedMeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_planning_options_activity);
		setTitle(R.string.Oeffentliche_Verkehrsmittel);

		mPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
		mBikeTakeAlong = (CheckBox) findViewById(R.id.tour_planning_options_bike);
		mIncludedMeans = (CheckBox) findViewById(R.id.tour_planning_options_means);

		ArrayList<Boolean> option = RoutingContainer.instance().getOption(mPosition);
		if (option != null) {
			mBikeTakeAlong.setChecked(option.get(BIKE_TAKE_ALONG));
			mIncludedMeans.setChecked(option.get(INCLUDED_MEANS));
		}

		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				storeOption();
			}
		};
		mBikeTakeAlong.setOnCheckedChangeListener(listener);
		mIncludedMeans.setOnCheckedChangeListener(listener);
	}

	private void storeOption() {
		RoutingContainer container = RoutingContainer.instance();
		if (mPosition < 1 || mPosition >= container.getOepnvItemsSize()) {
			return;
		}
		ArrayList<Boolean> option = new ArrayList<Boolean>();
		option.add(BIKE_TAKE_ALONG, mBikeTakeAlong.isChecked());
		option.add(INCLUDED_MEANS, mIncludedMeans.isChecked());
		container.setOption(mPosition, option);

		// the leg from the point before the connection is routed again
		int point = container.getDifferentOepnvPosition(mPosition - 1);
		container.removeResult(point + point + 1);
	}
}
