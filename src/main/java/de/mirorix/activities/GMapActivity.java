package de.mirorix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.Window;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.StandardMapFragment;
import de.mirorix.fragments.TourPlanningMapFragment;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorQRCode;

/**
 * The map screen (menu "menu://map"): the map with its layers, content panel, compass, position
 * and saving of the visible area. With the extra ROUTING_MODE it shows the route of the tour
 * planner instead. The extra "headerText" gives the title; the extra QR_CODE, the link of a QR
 * code read, chooses the map's layers.
 */
public class GMapActivity extends ActionBarActivity implements BaseMapFragment.MapFragmentContainerHolder {

	public static final String EXTRA_ROUTING_MODE = "ROUTING_MODE";
	public static final String EXTRA_QR_CODE = "QR_CODE";

	private static final String MAP_TAG = "map";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the content panel shows its loading in the action bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gmap_activity);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Karte);
		}
		setSupportProgressBarIndeterminateVisibility(false);

		// after a recreation the fragment manager restores the map
		if (savedInstanceState == null) {
			Fragment map = getIntent().getBooleanExtra(EXTRA_ROUTING_MODE, false) ? new TourPlanningMapFragment()
					: new StandardMapFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.gmap_activity_container, map, MAP_TAG).commit();
		}
	}

	/**
	 * The map, created in onStart, has chosen the user's layers; a QR code's link chooses them
	 * instead, before the map shows them.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String qrCode = getIntent().getStringExtra(EXTRA_QR_CODE);
		if (savedInstanceState == null && qrCode != null) {
			MapLayerContainer.instance(this).applyMapLayerSelector(new MapLayerSelectorQRCode(qrCode));
		}
	}
}
