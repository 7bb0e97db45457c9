package de.mirorix.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.Routing;

/**
 * The way options of the tour planner: how the route is chosen (along the network, shortest,
 * fastest or flattest way), the speed in km/h that the durations are reckoned with, and whether
 * the route leads back to its start. A change drops the routing results it affects.
 */
public class TourPlanningWayOptionsActivity extends ActionBarActivity {

	/** the ids of the choices of the cost function, in the order of its values 0 to 3 */
	private static final int[] COSTF_IDS = { R.id.tour_planning_way_options_network, R.id.tour_planning_way_options_shortest,
			R.id.tour_planning_way_options_fastest, R.id.tour_planning_way_options_flat };

	private EditText mSpeedEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_planning_way_options_activity);
		setTitle(R.string.Wegoptionen);

		final RoutingContainer container = RoutingContainer.instance();

		RadioGroup costfGroup = (RadioGroup) findViewById(R.id.tour_planning_way_options_costf);
		int costf = container.getCostf();
		costfGroup.check(COSTF_IDS[costf >= 0 && costf < COSTF_IDS.length ? costf : 0]);
		costfGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < COSTF_IDS.length; i++) {
					if (COSTF_IDS[i] == checkedId && RoutingContainer.instance().getCostf() != i) {
						RoutingContainer.instance().setCostf(i);
						RoutingContainer.instance().clearResults();
					}
				}
			}
		});

		mSpeedEdit = (EditText) findViewById(R.id.tour_planning_way_options_speed);
		// the speed of the selected network unless one was set
		int speed = container.getSpeed() != 0 ? container.getSpeed() : Routing.getSelectedRoutingNetwork().getSpeed();
		mSpeedEdit.setText(Integer.toString(speed));
		mSpeedEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int speed = parseSpeed(s.toString());
				if (speed > 0 && speed != RoutingContainer.instance().getSpeed()) {
					RoutingContainer.instance().setSpeed(speed);
					RoutingContainer.instance().clearResults();
				}
			}
		});

		CheckBox roundTour = (CheckBox) findViewById(R.id.tour_planning_way_options_round_tour);
		roundTour.setChecked(container.isRoundTour());
		roundTour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RoutingContainer.instance().setRoundTour(isChecked);
			}
		});
	}

	/**
	 * @return the speed in km/h, 0 for a text that is not a whole number
	 */
	private static int parseSpeed(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
