package de.mirorix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.AToBBackendFragment;
import de.mirorix.fragments.AToBMapFragment;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.MarkerMapFragment;
import de.mirorix.maps.MapGeocodingResult;
import de.mirorix.maps.MapRoutingResult;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.routeguidance.GuidanceInput;
import de.mirorix.routeguidance.RouteGuidanceActivity;

import java.util.ArrayList;

/**
 * The route from A to B (menu "menu://aToB"): start and destination are typed as addresses or set
 * on the map (a long press sets A, then B; markers can be dragged and deleted; A starts at the
 * current position). The retained AToBBackendFragment looks the points up and routes between
 * them, AToBMapFragment shows them; once there is a route, the menu starts route guidance along
 * it.
 */
public class AToBActivity extends ActionBarActivity implements AToBBackendFragment.AToBRoutingListener,
		BaseMapFragment.MapFragmentContainerHolder {

	/**
	 * The backend fragment has no view and is found again by this tag after the screen is
	 * recreated.
	 */
	private static final String BACKEND_TAG = "atobbackend";
	private static final String MAP_TAG = "atobmap";
	private static final String TAG_A = "A";
	private static final String TAG_B = "B";

	private AToBBackendFragment mBackend;
	private EditText mEditA;
	private EditText mEditB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atob_activity);

		mEditA = (EditText) findViewById(R.id.atob_edit_a);
		mEditB = (EditText) findViewById(R.id.atob_edit_b);
		setUpAddressEdit(mEditA, TAG_A);
		setUpAddressEdit(mEditB, TAG_B);

		// the backend keeps the points and the route over a recreation
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A recreated screen finds the restored backend here, so there is only ever one backend,
		// holding the points and the route.
		mBackend = (AToBBackendFragment) fragmentManager.findFragmentByTag(BACKEND_TAG);
		if (mBackend == null) {
			mBackend = new AToBBackendFragment();
			fragmentManager.beginTransaction().add(mBackend, BACKEND_TAG).commit();
		}
		// The map fragment is added only on first creation; after a recreation the fragment
		// manager restores it, and adding it again would stack a second map in the container.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(R.id.atob_map_container, new AToBMapFragment(), MAP_TAG).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.atob_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.atob_menu_route_guidance);
		if (item != null) {
			MapRoutingResult route = mBackend != null ? mBackend.getRoutingResult() : null;
			// Guidance is offered only for a route with a non-empty geometry; applyRoute rebuilds
			// the menu, so this check runs again whenever the route changes.
			item.setVisible(route != null && route.getGeometry() != null && route.getGeometry().length() > 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.atob_menu_route_guidance) {
			startRouteGuidance();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// ------------------------------------------------------------------ AToBRoutingListener

	@Override
	public void onNewWaypointRequested(RoutingAddress address) {
		mBackend.setNewWaypoint(address);
	}

	@Override
	public void onWaypointChangeRequested(RoutingAddress address, String tag) {
		// Any tag other than "A", null included, changes B.
		if (TAG_A.equals(tag)) {
			mBackend.setA(address);
		} else {
			mBackend.setB(address);
		}
	}

	@Override
	public void onWaypointDeletionRequested(String tag) {
		// Deleting a point is changing it to null.
		onWaypointChangeRequested(null, tag);
	}

	@Override
	public void onMapRefreshRequested() {
		mBackend.loadWaypointsAndRoute();
	}

	/**
	 * Shows the points as markers and their addresses in the fields.
	 */
	@Override
	public void applyGeocodedWaypoints(MapGeocodingResult[] result) {
		// The result holds A at index 0 and B at index 1; a null entry clears its field.
		mEditA.setText(result[0] != null ? DnDListAdapter.convertAddressToString(result[0].getAddress()) : "");
		mEditB.setText(result[1] != null ? DnDListAdapter.convertAddressToString(result[1].getAddress()) : "");

		// before the map is ready, its first refresh shows the points
		if (isMapAvailable()) {
			ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
			for (MapGeocodingResult waypoint : result) {
				if (waypoint != null && waypoint.getMarkerOptions() != null) {
					markers.add(waypoint.getMarkerOptions());
				}
			}
			getMapFragment().updateMarkers(markers);
		}
	}

	@Override
	public void applyRoute(MapRoutingResult result) {
		if (isMapAvailable()) {
			getMapFragment().applyRoute(result);
		}
		// The menu is rebuilt so that the guidance item follows the new route.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void showProgress(boolean enable) {
		// Unlike markers and route, progress needs only the fragment, not a map that can be drawn
		// on.
		if (getMapFragment() != null) {
			getMapFragment().showProgress(enable);
		}
	}

	// ------------------------------------------------------------------ MapFragmentContainerHolder

	/**
	 * The action bar and the address fields give their room to the map in fullscreen.
	 */
	@Override
	public void onFragmentFullscreenToggled(boolean enabled) {
		// The fields are hidden here; the base class then hides the action bar.
		findViewById(R.id.atob_addresses).setVisibility(enabled ? View.GONE : View.VISIBLE);
		super.onFragmentFullscreenToggled(enabled);
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * The enter key looks the typed address up for the point of the tag.
	 */
	private void setUpAddressEdit(final EditText edit, final String tag) {
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, done or the hardware enter key count; only the key-down event does, so
				// one press looks up once. Returning true consumes the event.
				boolean enter = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
				if (enter) {
					resolveAddress(edit, tag);
				}
				return enter;
			}
		});
	}

	private void resolveAddress(EditText edit, String tag) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard closes even when the text is blank; blank text starts no lookup.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

		String text = edit.getText().toString().trim();
		if (text.length() > 0) {
			mBackend.resolveAddress(tag, text);
		}
	}

	private void startRouteGuidance() {
		MapRoutingResult route = mBackend.getRoutingResult();
		if (route != null) {
			Intent intent = new Intent(this, RouteGuidanceActivity.class);
			intent.putExtra(RouteGuidanceActivity.EXTRA_GUIDANCE_INPUT, GuidanceInput.createBundle(route));
			// The guidance screen shows this screen's title as its header.
			intent.putExtra(EXTRA_HEADER_TEXT, getTitle().toString());
			startActivity(intent);
		}
	}

	private AToBMapFragment getMapFragment() {
		return (AToBMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
	}

	/**
	 * @return true when the map of the map fragment can be drawn on
	 */
	private boolean isMapAvailable() {
		MarkerMapFragment markerMap = (MarkerMapFragment) getSupportFragmentManager().findFragmentByTag(AToBMapFragment.MARKERMAP_TAG);
		// All must hold: the map fragment exists, its inner marker map is attached with a view,
		// and that map reports itself available.
		return getMapFragment() != null && markerMap != null && markerMap.getView() != null && markerMap.getMap().mapAvailable();
	}
}
