/*
 * Shows a list of AR markers on a Google map inside a child SupportMapFragment, moves the camera
 * so all markers are in view, and fills a bottom info panel and the action bar title for the
 * tapped marker. The map fragment is added in onActivityCreated, and the map is set up on the
 * first onResume that can obtain it. Markers passed in earlier are kept in mARMarkers and applied
 * at that point. setMarkers builds the marker options on a background AsyncTask and adds them on
 * the UI thread, storing "altitude,distance" in each snippet for highlightMarker to parse. The
 * selected title is kept across reloads so the chosen marker is highlighted again.
 */
package de.mirorix.ar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationFormat;
import de.mirorix.location.LocationManagement;
import de.mirorix.location.LocationUtils;
import de.mirorix.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ARMapFragment extends SherlockFragment implements GoogleMap.OnMarkerClickListener {
	private GoogleMap mMap;
	/**
	 * Holds the markers currently on the map, so the previously highlighted one can be found by
	 * title and reset.
	 */
	private List<Marker> mMapMarkers;
	private AugmentedReality.ARMode mARMode;
	private TextView mTextViewAltitude;
	private TextView mTextViewDistance;
	private TextView mTextViewLatitude;
	private TextView mTextViewLongitude;
	private List<ARMarker> mARMarkers;
	private BitmapDescriptor mDefaultMarkerIcon;
	private BitmapDescriptor mHighlightedMarkerIcon;
	/**
	 * Holds the title of the highlighted marker. It is set by highlightMarker or
	 * setSelectedMarkerTitle and compared against each marker as markers are added again.
	 */
	private String mSelectedMarkerTitle = null;
	/**
	 * Holds the current marker-building task. A new setMarkers call cancels it, so an older list
	 * cannot finish after a newer one.
	 */
	private AsyncTask<Void, Void, List<MarkerOptions>> mMarkerLoaderTask;

	public static ARMapFragment newInstance(AugmentedReality.ARMode arMode) {
		ARMapFragment fragment = new ARMapFragment();
		// Add arMode to arguments, to instantiate it later in onCreate()
		Bundle args = new Bundle();
		// The mode is stored by its enum name so it survives fragment re-creation; onCreate turns
		// it back into the enum with valueOf.
		args.putString("armode", arMode.name());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		// Get arMode from fragments arguments
		if (getArguments() != null) {
			// valueOf throws if the stored name matches no ARMode constant. Without arguments the
			// mode falls back to PEAKFINDER.
			mARMode = AugmentedReality.ARMode.valueOf(getArguments().getString("armode"));
		} else {
			mARMode = AugmentedReality.ARMode.PEAKFINDER;
		}
		mMapMarkers = new ArrayList<Marker>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
		// Create view layout from xml file
		View rootView = inflater.inflate(R.layout.mountain_map_fragment, container, false);
		// Map the bottom values
		mTextViewAltitude = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_altitude);
		mTextViewDistance = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_distance);
		mTextViewLatitude = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_latitude);
		mTextViewLongitude = (TextView) rootView.findViewById(R.id.textview_mountain_map_fragment_longitude);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		FragmentManager fManager = getChildFragmentManager();

		// Add the map fragment only if it is not attached yet.
		SupportMapFragment fragment = (SupportMapFragment) fManager.findFragmentByTag("mapFragment");
		// On re-creation the child manager already holds the tagged map fragment, so no second one
		// is added. mMap is reset here so onResume fetches the map again.
		if (fragment == null) {
			mMap = null;
			fragment = SupportMapFragment.newInstance();
			fManager.beginTransaction().add(R.id.mountain_map_fragment_container, fragment, "mapFragment").commit();
		}
	}

	@Override
	public void onDetach() {
		// Reset the private child fragment manager via reflection
		super.onDetach();
		try {
			// Sets the support library's private child fragment manager field of this fragment to
			// null by reflection. A missing or inaccessible field is rethrown as an unchecked
			// exception.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Setup map only once
		if (mMap == null)
		{
			Log.e(getClass(), "mMap was null");
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(
					"mapFragment");
			// getMap returns null while Google Play Services are unavailable. Setup is then
			// skipped, and because mMap stays null it is tried again on the next resume.
			mMap = mapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap == null) {
				Log.e(getClass(), "GoogleMap cant be obtained -> Google Play Services not installed.");
				return;
			}
			else {
				// Icons depend on the mode and must be set before any markers are built, because
				// the loader task reads mDefaultMarkerIcon.
				switch (mARMode) {
				case PEAKFINDER:
					mHighlightedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_highlighted);
					mDefaultMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.mountain_foreground);
					break;
				case TOURORPOIS:
					mHighlightedMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_highlighted);
					mDefaultMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ar_eye_black);
					break;
				}
				// The map's own location dot is fed from the app's LocationManagement instance
				// rather than the map's default source.
				mMap.setLocationSource(LocationManagement.instance());
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.getUiSettings().setCompassEnabled(true);
				mMap.setOnMarkerClickListener(this);
			}
		}
		// Re-applies markers that arrived while the map was missing, or that were cleared when the
		// view was destroyed.
		if (mARMarkers != null && mARMarkers.size() > 0) {
			setMarkers(mARMarkers);
		}
	}

	@Override
	public void onDestroyView() {
		// Clear all markers on map, before destroying view
		super.onDestroyView();
		// Removes everything from the map when the view goes away; onResume adds the markers back
		// from mARMarkers.
		if (mMap != null) {
			mMap.clear();
		}
	}

	/**
	 * Always keeps the list, but only updates the map when the map exists and the list is
	 * non-empty, so passing an empty list leaves the old markers shown.
	 */
	public void setMarkers(List<ARMarker> markers) {
		mARMarkers = markers;

		if (mMap != null && mARMarkers != null && mARMarkers.size() > 0) {
			// Stop old task
			if (mMarkerLoaderTask != null) {
				// cancel(false) does not interrupt the worker thread; instead the loop polls
				// isCancelled, stops and returns null.
				mMarkerLoaderTask.cancel(false);
			}

			mMarkerLoaderTask = new AsyncTask<Void, Void, List<MarkerOptions>>() {

				// The start values are replaced by the first marker inside them. For markers at
				// (47.1, 11.2) and (47.5, 10.9), the box becomes south-west (47.1, 10.9) and
				// north-east (47.5, 11.2).
				private double	minLatitude		= 81;
				private double	maxLatitude		= -81;
				private double	minLongitude	= 181;
				private double	maxLongitude	= -181;

				@Override
				protected void onPreExecute() {
					// Clear existing markers from map
					for (Marker m : mMapMarkers) {
						// Runs on the UI thread before the background work starts, since the map
						// may only be changed on that thread.
						m.remove();
					}
					mMapMarkers.clear();
					mMap.clear();
				}

				@Override
				protected List<MarkerOptions> doInBackground(Void... params) {
					List<MarkerOptions> markersToAdd = new ArrayList<MarkerOptions>();

					for (ARMarker marker : mARMarkers) {
						if (isCancelled()) {
							markersToAdd = null;
							break;
						}
						double latitude = marker.getLatitude();
						double longitude = marker.getLongitude();

						// Calculate bounding box of all markers by
						// measuring and storing the extremes of coordinates:
						minLatitude = (minLatitude > latitude) ? latitude : minLatitude;
						maxLatitude = (maxLatitude < latitude) ? latitude : maxLatitude;
						minLongitude = (minLongitude > longitude) ? longitude : minLongitude;
						maxLongitude = (maxLongitude < longitude) ? longitude : maxLongitude;

						MarkerOptions o = new MarkerOptions();
						o.title(marker.getName());
						o.position(new LatLng(latitude, longitude));
						o.icon(mDefaultMarkerIcon);
						// Snippet format is "altitude,distance", for example "2962.0,1534.5",
						// which highlightMarker splits at the comma.
						o.snippet(Double.toString(marker.getAltitude()) + "," + Double.toString(marker.getDistance()));

						markersToAdd.add(o);
					}

					return markersToAdd;
				}

				@Override
				protected void onPostExecute(List<MarkerOptions> markersToAdd) {
					if (!isCancelled() && markersToAdd != null) {
						for (MarkerOptions o : markersToAdd) {
							Marker marker = mMap.addMarker(o);

							// Highlight marker again if this is the last
							// selected
							// marker title, for example after map was opened
							// again in landscape orientation after change from
							// portrait.
							if (mSelectedMarkerTitle != null && marker.getTitle().equals(mSelectedMarkerTitle)) {
								highlightMarker(marker);
							}

							mMapMarkers.add(marker);
						}

						// Move the camera instantly to a position with all
						// markers in the scene through surroundbound:
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude,
										maxLongitude)), 40));
					}
				}
			};

			mMarkerLoaderTask.execute();
		}
	}

	public void setSelectedMarkerTitle(String selectedMarkerTitle) {
		mSelectedMarkerTitle = selectedMarkerTitle;
	}

	private void highlightMarker(Marker marker) {
		// The info panel is the parent of the altitude text view. It is faded in only when it is
		// currently GONE.
		LinearLayout infoLayout = (LinearLayout) mTextViewAltitude.getParent();
		if (infoLayout.getVisibility() == View.GONE) {
			// fade in animation.
			Animation animationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
				});
			infoLayout.setVisibility(LinearLayout.VISIBLE);
			infoLayout.startAnimation(animationFadeIn);
		}

		// Highlight marker
		marker.setIcon(mHighlightedMarkerIcon);

		mSelectedMarkerTitle = marker.getTitle();

		// Set altitude and distance to bottom menu
		int altitude = (int) Double.parseDouble(marker.getSnippet().split(",")[0]);
		String distanceString = LocationUtils.asReadableDistance(Double.parseDouble(marker.getSnippet().split(",")[1]));
		mTextViewAltitude.setText(altitude + " m");
		mTextViewDistance.setText(distanceString);
		// Set latitude and longitude to bottom menu
		String latString = LocationFormat.getCoordinateDegreesString(marker.getPosition().latitude);
		String lonString = LocationFormat.getCoordinateDegreesString(marker.getPosition().longitude);
		mTextViewLatitude.setText(latString);
		mTextViewLongitude.setText(lonString);

		// Set Title:
		try {
			String s;
			// Text from the last "(" onward is dropped, so "Peak (Tyrol)" becomes "Peak " with its
			// trailing space. Any failure while setting the action bar title is only printed.
			if (marker.getTitle().contains("(")) {
				s = marker.getTitle().substring(0, marker.getTitle().lastIndexOf("("));
			} else {
				s = marker.getTitle();
			}
			this.getSherlockActivity().getSupportActionBar().setTitle(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning true consumes the click, so the map skips its default reaction of centring the
	 * camera and opening the info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// First, reset previous selected marker if it exists:
		if (mSelectedMarkerTitle != null) {
			for (Marker m : mMapMarkers) {
				if (m.getTitle().equals(mSelectedMarkerTitle)) {
					m.setIcon(mDefaultMarkerIcon);
					break;
				}
			}
		}
		// Then highlight the new selected marker:
		highlightMarker(marker);
		// Notify event was consumed
		return true;
	}
}
