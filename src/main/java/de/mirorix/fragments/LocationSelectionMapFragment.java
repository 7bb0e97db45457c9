/*
 * Lets the user pick one location on a map and hands it back to the hosting activity. The fragment
 * adds a child map fragment under a tag and registers itself as that map's marker listener when it
 * resumes. It reacts to tap, named-place, move and delete events by replacing its single marker
 * and keeping the chosen address in mSelectedLocation. Each event starts a background task that
 * reverse-geocodes addresses flagged for update and builds marker options. On the UI thread the
 * task then places the marker, animates the map and refreshes the menu, so the finish item shows
 * only once a location exists.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.MapLocation;
import de.mirorix.clustering.QuadTreeNode;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.maps.Geocoder;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapClusterInfoWindowClickListener;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routing.RoutingUtils;
import de.mirorix.utils.Convert;
import de.mirorix.utils.Log;

import java.util.List;
import java.util.Locale;

/**
 * A fragment to select a location from the map
 * 
 * you may start with a predefined location by passing it in the parameters from the calling activity
 *
 * Hosting activity will get result with following results 
 * Result(RESULT_OK, Extra(mapLocation)) on success (extra is of type MapLocation) 
 * Result(RESULT_CANCELED) otherwise
 */
public class LocationSelectionMapFragment extends SherlockFragment implements MarkerMapFragment.MarkerListener {

	/**
	 * The chosen location; null means nothing is chosen, which hides the finish item and makes
	 * finishing set no result. It is written both on the UI thread and from the task's
	 * doInBackground.
	 */
	private RoutingAddress mSelectedLocation;
	/**
	 * The same tag is used to add the child map in onCreateView and to find it in getMapFragment,
	 * so the two must match.
	 */
	private static final String MARKERMAP_TAG = "markermap";
	/**
	 * The one marker shown; setMarker removes it before adding a new one.
	 */
	private Marker mMarker;
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The initial location arrives under the key "mapLocation", the same key
		// onLocationSelected writes. Whether the task geocodes it depends on the address's own
		// needsUpdate flag.
		if(getArguments() != null && getArguments().containsKey("mapLocation")){
			MapLocation initialLocation = getArguments().getParcelable("mapLocation");
			mSelectedLocation = initialLocation.getRoutingAddress();
			// perform geo tagging, just in case
			new LocationSearchTask(getActivity()).runOnThreadPool(mSelectedLocation);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.progress_fragment_holder, container, false);

		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		
		if (savedInstanceState == null) {// only load once, or else it will keep being added
			MarkerMapFragment markerMapFragment = new LocationMapFragment();
			getSherlockActivity().getSupportFragmentManager().beginTransaction().add(R.id.progress_fragment_container, markerMapFragment,
					MARKERMAP_TAG).commit();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map fragment is looked up by tag here, after the add transaction from onCreateView,
		// and the listener is attached again on every resume.
		getMapFragment().setMarkerListener(this); 

		// Centres the map on a preselected location, but only when the map is ready.
		if (mSelectedLocation != null) {
			if (getMap().mapAvailable())
				getMap().moveWithStandardZoomTo(Convert.toLatLng(mSelectedLocation));
		}
	}

	@Override
	public void onDestroyView() {
	    // Takes the marker off the map when this fragment's view goes away.
	    if(mMarker!=null){
			mMarker.remove();
		}
		Log.e(getClass(), "onDestroyView() removed marker");
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.finish_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem checkItem = menu.findItem(R.id.finish_menu_item);
		if (checkItem != null) {
			// onPostExecute calls supportInvalidateOptionsMenu, which re-runs this check once a
			// location has been chosen.
			checkItem.setVisible(mSelectedLocation != null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.finish_menu_item:
			// With no selection, onLocationSelected only finishes without setting a result, so the
			// host receives Android's default RESULT_CANCELED.
			onLocationSelected(mSelectedLocation);
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Shows a marker at once at the given point, then replaces the selection. A null title sets
	 * needsUpdate, so the task reverse-geocodes. A named place keeps its title, and the task only
	 * rebuilds the marker with an address snippet.
	 */
	private void handleMarkerRequest(LatLng latLng, String title) {
		MarkerOptions newmarkerOptions = new MarkerOptions();
		newmarkerOptions.position(latLng);
		newmarkerOptions.draggable(true);
		newmarkerOptions.title(getString(R.string.Standort));
		newmarkerOptions.icon(MarkerIconFactory.newCategoryMarkerIcon("currentCondition"));

		setMarker(newmarkerOptions);

		mSelectedLocation = new RoutingAddress(Locale.getDefault());
		mSelectedLocation.setLatitude(latLng.latitude);
		mSelectedLocation.setLongitude(latLng.longitude);
		mSelectedLocation.setFeatureName(title);
		mSelectedLocation.setNeedsUpdate(title == null); 

		// The task later swaps this marker for one that carries the address snippet.
		new LocationSearchTask(getActivity()).runOnThreadPool(mSelectedLocation);
	}

	@Override
	public void onNewNamedMarkerRequested(TourOrPoi tourOrPoi) {
		LatLng latLng = tourOrPoi.asLatLng();
		String title = tourOrPoi.getTitle();
		handleMarkerRequest(latLng, title);
	}
	
	@Override
	public void onNewMarkerRequested(LatLng latLng) {
		handleMarkerRequest(latLng, null);
	}

	@Override
	public void onMarkerDeleted(Marker marker) {
		// Only the selection is cleared; the menu is not refreshed here.
		mSelectedLocation = null;
	}

	@Override
	public void onMarkerMoved(Marker marker) {
		// Builds a fresh address at the dropped position, always flagged for update.
		// mSelectedLocation is replaced only inside the task's doInBackground.
		RoutingAddress delayedAddress = new RoutingAddress(Locale.getDefault());
		delayedAddress.setLatitude(marker.getPosition().latitude);
		delayedAddress.setLongitude(marker.getPosition().longitude);
		delayedAddress.setNeedsUpdate(true); 
    	new LocationSearchTask(getActivity()).runOnThreadPool(delayedAddress);
	}

	private class LocationSearchTask extends AsynchronousTask<RoutingAddress, Void, String> {

		/**
		 * Built in doInBackground and read in onPostExecute or onCancelled. It stays null when the
		 * task gets a null address, and then setMarker only removes the old marker.
		 */
		private MarkerOptions mMarkerOptions;
		private Geocoder mGeocoder;

		public LocationSearchTask(Context c) {
			this.mGeocoder = new Geocoder(c);
		}

		@Override
		protected void onPreExecute() {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(RoutingAddress... params) {
			// Only the first argument is used.
			RoutingAddress address = params[0];

			if (address != null) {
				mMarkerOptions = new MarkerOptions();
				mMarkerOptions.title(getString(R.string.Standort));
				mMarkerOptions.draggable(true);
				mMarkerOptions.icon(MarkerIconFactory.newCategoryMarkerIcon("currentCondition"));
				// Flagged addresses are geocoded and become the selection. Others already are the
				// selection, set by the caller, and keep their own coordinates.
				if (address.needsUpdate()) {
					RoutingAddress updatedAddress = performGeocodeUpdate(address);
					if (updatedAddress != null) {
						mSelectedLocation = updatedAddress;
						mMarkerOptions.snippet(DnDListAdapter.convertAddressToString(updatedAddress));
						mMarkerOptions.position(Convert.toLatLng(updatedAddress));
					}
				} else {
					mMarkerOptions.snippet(DnDListAdapter.convertAddressToString(address));
					mMarkerOptions.position(Convert.toLatLng(address));
				}
			}

			return null;
		}
		
		/**
		 * Asks the geocoder for one result at the given coordinates. On an exception or an empty
		 * list it cancels the task and returns the given address unchanged, so the marker stays at
		 * the original point. A result that is not near the location is replaced by an address
		 * built from the location itself.
		 */
		private RoutingAddress performGeocodeUpdate(RoutingAddress givenAddress){
			Address address;
			Location loc = Convert.toLocation(givenAddress);
			try {
				List<Address> addresses = mGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				if(addresses == null || addresses.size() == 0)
					throw new Exception("Empty result from geocorder");
				address = addresses.get(0);
			} catch (Exception e) {
				e.printStackTrace();
				// cancel(false) does not stop doInBackground; execution continues and returns the
				// given address.
				cancel(false); // silently
				return givenAddress;
			}
			
			// check if the new address is useful, otherwise create from
			// location
			if (!RoutingUtils.addressNearbyLocation(address, loc)) {
				address = RoutingUtils.createAddressFromLocation(loc);
				Log.d(getClass(), "Geocoder - not useful");
			}
			return RoutingAddress.convertAddress(address);
		}

		@Override
		protected void onPostExecute(String result) {
			// cancel(false) from doInBackground lets execution finish, so a cancelled task can
			// still reach this method; it is routed to onCancelled to hide the progress bar and
			// place the marker. A fragment that has left its activity in the meantime (turned or
			// finished) has no map to place it on.
			if (isCancelled()) {
				this.onCancelled();
			} else if (isAdded()) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.GONE);
				}

				SherlockFragmentActivity context = getSherlockActivity();
				if (context != null)
					context.supportInvalidateOptionsMenu();

				setMarker(mMarkerOptions);

				// mMarkerOptions is null when the task got a null address.
				if (mMarkerOptions != null && getMap().mapAvailable()) {
					getMap().animateTo(mMarkerOptions.getPosition());
				}
			}
		}

		@Override
		public void onCancelled() {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (isAdded())
				setMarker(mMarkerOptions);
		}
	}

	/**
	 * Null options leave the map without this fragment's marker.
	 */
	private void setMarker(MarkerOptions markerOptions) {
		if (mMarker != null)
			mMarker.remove();
		if (markerOptions != null) {
			mMarker = getMap().addMarker(markerOptions);
		}
	}

	private MapAccess getMap() {
		return getMapFragment().getMap();
	}

	private MarkerMapFragment getMapFragment() {
		return (MarkerMapFragment) getSherlockActivity().getSupportFragmentManager().findFragmentByTag(MARKERMAP_TAG);
	}

	/**
	 * The result extra uses the key "mapLocation", matching the argument key read in onCreate.
	 */
	private void onLocationSelected(RoutingAddress locationSelected) {
		if (locationSelected != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("mapLocation", new MapLocation(locationSelected));

			getSherlockActivity().setResult(Activity.RESULT_OK, resultIntent);
		}
		getSherlockActivity().finish();
	}

	/**
	 * The map. A named class, so the fragment manager can create it again when the activity is
	 * recreated; its marker listener is the LocationSelectionMapFragment.
	 */
	public static class LocationMapFragment extends MarkerMapFragment {
		@Override
		public MapClusterInfoWindowClickListener.InfoWindowOption[] getAdditionalOptions(final Marker marker) {
			return new MapClusterInfoWindowClickListener.InfoWindowOption[] { new MapClusterInfoWindowClickListener.InfoWindowOption(getString(R.string.Als_Standort_verwenden),
					new Runnable() {
						@Override
						public void run() {
							QuadTreeNode node = getClusterEngine().tryGetQuadTreeNodeByMarker(marker);
							if (node != null && node.hasSingleClusterable())
								getMarkerListener().onNewNamedMarkerRequested(node.getFirstClusterable());
						}
					}) };
		}
	}
}
