package de.mirorix.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.fragments.ActionBarManager;

/**
 * Base of the app's screens: shows the "headerText" extra as title, goes back with the home
 * button (on all but the first screen) and tells whether the screen is started.
 */
public class ActionBarActivity extends SherlockFragmentActivity {

	public static final String EXTRA_HEADER_TEXT = "headerText";

	private boolean mActive = false;

	private ActionBarManager mActionBarManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves the title from the manifest.
		String headerText = getIntent().getStringExtra(EXTRA_HEADER_TEXT);
		if (headerText != null) {
			setTitle(headerText);
		}
		// The up arrow shows only when another screen lies below; home then finishes this one.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
	}

	@Override
	protected void onStart() {
		super.onStart();
		mActive = true;
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop, so isActive is already false while the rest of the stop
		// runs.
		mActive = false;
		super.onStop();
	}

	/**
	 * @return true from onStart until onStop
	 */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * @return the manager of the navigation (tabs or spinner) in this screen's action bar,
	 *         created on first use
	 */
	public ActionBarManager getActionBarManager() {
		// Created on first use, one per screen.
		if (mActionBarManager == null) {
			mActionBarManager = new ActionBarManager(this);
		}
		return mActionBarManager;
	}

	// ---------------------------------------------------------------- screens that host a map
	// (what BaseMapFragment.MapFragmentContainerHolder asks of them)

	/**
	 * The action bar gives its room to the map in fullscreen.
	 */
	public void onFragmentFullscreenToggled(boolean enabled) {
		if (enabled) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	public void onCompassToggled(boolean visible) {
		// the map fragment shows the compass itself
	}

	/**
	 * The options may depend on the map's layer, so the menu is built again.
	 */
	public void onSelectedLayerChanged() {
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home only finishes this screen; the screen below shows again.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
