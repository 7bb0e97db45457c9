/*
 * Holds a two-point route planner's state, start A and destination B, and runs its background work
 * while the attached activity draws the results. Setting a waypoint stores it, discards pending
 * task results and starts a geocoding task that turns the address into a lettered map marker;
 * setGeocodedResult stores and pushes each marker and, once both waypoints are set, starts a
 * routing task between them. Typed text is first geocoded into an address, through a choice dialog
 * when several matches return. The fragment is retained across activity recreation, and the
 * attaching activity must implement AToBRoutingListener.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.location.LocationManagement;
import de.mirorix.maps.Geocoder;
import de.mirorix.maps.GeocoderTask;
import de.mirorix.maps.MapGeocodingInput;
import de.mirorix.maps.MapGeocodingResult;
import de.mirorix.maps.MapRoutingResult;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.routing.Routing;
import de.mirorix.routing.RoutingNetwork;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingUtils;
import de.mirorix.utils.Convert;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AToBBackendFragment extends SherlockFragment {
	private interface IGeocodingListener {
		void onGeocodingResultReceived(MapGeocodingResult result);
	}

	private interface IStringGeocodingListener {
		void onGeocodingResultReceived(RoutingAddress result);
	}

	private interface IRoutingListener {
		void onRoutingResultReceived(MapRoutingResult result);
	}

	/**
	 * Implemented by the attached activity; the fragment calls it only after checking that
	 * mListener is not null, so nothing is delivered while detached.
	 */
	public interface AToBRoutingListener {
		public void onNewWaypointRequested(RoutingAddress address);

		public void onWaypointChangeRequested(RoutingAddress address,
				String tag);

		public void onWaypointDeletionRequested(String tag);

		public void onMapRefreshRequested();

		public void applyGeocodedWaypoints(MapGeocodingResult[] result);

		public void applyRoute(MapRoutingResult result);

		public void showProgress(boolean enable);
	}

	private class StringGeocodingTask extends GeocoderTask {
		private Context mContext;
		private IStringGeocodingListener mListener;

		public StringGeocodingTask(Activity activity,
				IStringGeocodingListener listener) {
			super(activity);
			this.mContext = activity;
			this.mListener = listener;
		}

		public void detach() {
			this.mListener = null;
		}

		@Override
		protected void onPostExecuteWrapped(final List<Address> addresses) {
			// Re-read from the fragment because a retained fragment may now belong to a newer
			// activity than the constructor's; null when detached, and then no toast or dialog is
			// shown.
			mContext = AToBBackendFragment.this.getActivity();
			if (addresses == null) {
				// A null list means the lookup failed; the message blames the connection when no
				// network is available, otherwise the geocoding service.
				int informationText = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
				if (NetworkUtils.isNetworkAvailable()) {
					informationText = R.string.Der_Google_Geocoding_Service_ist_gerade_nicht_verfuegbar;
				}
				if (mContext != null) {
					Toast.makeText(mContext, informationText, Toast.LENGTH_LONG)
							.show();
				}
			} else if (addresses.size() > 1) {
				ArrayList<CharSequence> listResults = new ArrayList<CharSequence>();
				for (int i = 0; i < addresses.size(); i++) {
					Address address = addresses.get(i);
					// Matches without a feature name are removed from addresses itself, and i
					// steps back to recheck the slot the next element shifted into: for [a, b
					// without name, c], b is removed at i=1, i becomes 0, then 1 again tests c.
					// Addresses and dialog entries thus stay in the same order, so a tapped item
					// index maps back into addresses.
					if (address.getFeatureName() == null
							|| address.getFeatureName().equals("")) {
						addresses.remove(address);
						i--;
					} else {
						listResults.add(DnDListAdapter
								.convertAddressToString(address));
					}
				}
				CharSequence[] results = new CharSequence[listResults.size()];
				for (int i = 0; i < results.length; ++i) {
					results[i] = listResults.get(i);
				}

				if (mContext == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.Wegpunkt_auswaehlen);
				builder.setItems(results,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								applyAddress(addresses.get(item));
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (addresses.size() == 1) {
				// A single match is applied without a dialog and without the feature-name check.
				applyAddress(addresses.remove(0));
			} else {
				if (mContext != null) {
					Toast.makeText(mContext, R.string.Die_Suche_war_leider_erfolglos,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Does nothing once detach has cleared the listener, so a superseded lookup cannot
		 * overwrite a waypoint.
		 */
		private void applyAddress(Address address) {
			RoutingAddress result = RoutingAddress.convertAddress(address);
			if (mListener != null) {
				mListener.onGeocodingResultReceived(result);
			}
		}

	}

	/**
	 * Turns one waypoint into a MapGeocodingResult: the address plus a draggable marker whose
	 * title and icon carry the waypoint letter.
	 */
	private class GeocodingTask extends
			AsynchronousTask<MapGeocodingInput, Void, MapGeocodingResult> {
		private Geocoder mGeocoder;
		private IGeocodingListener mListener;

		private MapGeocodingResult mResult;

		public GeocodingTask(Context context, IGeocodingListener listener) {
			this.mGeocoder = new Geocoder(context);
			this.mListener = listener;
		}

		public void detach() {
			this.mListener = null;
		}

		@Override
		protected MapGeocodingResult doInBackground(MapGeocodingInput... params) {
			MapGeocodingResult result = null;
			MapGeocodingInput input = params[0];

			RoutingAddress current = input != null ? input.getAddress() : null;
			if (current != null) {
				MarkerOptions destinationOptions = new MarkerOptions();
				destinationOptions.title(input.getLetter());
				destinationOptions.draggable(true);
				destinationOptions
						.icon(BitmapDescriptorFactory
								.fromBitmap(MarkerIconFactory
										.newRoutingMarkerIcon(input.getLetter())));

				// Addresses not flagged for update keep their own coordinates and text; the others
				// are refreshed by reverse geocoding first.
				if (!current.needsUpdate()) {
					// just adapt ui
					destinationOptions.snippet(DnDListAdapter
							.convertAddressToString(current));
					destinationOptions.position(Convert.toLatLng(current));

					result = new MapGeocodingResult(current, destinationOptions);
				} else {
					RoutingAddress address = performGeocodeUpdate(current);
					if (address != null) {
						destinationOptions.snippet(DnDListAdapter
								.convertAddressToString(address));
						destinationOptions.position(Convert.toLatLng(address));

						result = new MapGeocodingResult(address,
								destinationOptions);
					}
				}
			}

			return result;
		}

		/**
		 * Reverse-geocodes the waypoint's position to one address. A failure or empty answer marks
		 * the task cancelled and returns the input unchanged, so onPostExecute reports an error
		 * instead of a marker. An answer that RoutingUtils does not judge near the position is
		 * replaced by an address built from the position itself.
		 */
		private RoutingAddress performGeocodeUpdate(RoutingAddress current) {
			Location location = Convert.toLocation(current);
			Address address = null;

			try {
				List<Address> list = mGeocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);

				if (list == null || list.size() == 0) {
					throw new Exception("Empty result from geocoder");
				}
				address = list.get(0);
			} catch (Exception e) {
				e.printStackTrace();
				cancel(false);
				return current;
			}

			if (!RoutingUtils.addressNearbyLocation(address, location)) {
				address = RoutingUtils.createAddressFromLocation(location);
				Log.d(getClass(), "Geocoder - not useful");
			} 

			current = RoutingAddress.convertAddress(address);
			return current;
		}

		@Override
		protected void onPostExecute(MapGeocodingResult result) {
			// Cancellation set in performGeocodeUpdate ends up here, routed to onCancelled, which
			// shows the error and passes null on.
			if (isCancelled()) {
				onCancelled();
			} else {
				mResult = result;

				if (mListener != null) {
					mListener.onGeocodingResultReceived(mResult);
				}
			}
		}

		/**
		 * Message order: no network first, then the lifts-and-pistes routing network, else a
		 * generic no-result text. The null handed to the listener only hides progress in
		 * setWaypoint; no marker is stored.
		 */
		@Override
		protected void onCancelled() {
			int informationText;
			if (!NetworkUtils.isNetworkAvailable()) {
				informationText = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
			} else if (Routing.getSelectedRoutingNetwork() == RoutingNetwork.LiftsAndPists) {
				informationText = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
			} else {
				informationText = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
			}
			if (getActivity() != null) {
				Toast.makeText(getActivity(), informationText, Toast.LENGTH_LONG)
						.show();
			}

			if (mListener != null) {
				mListener.onGeocodingResultReceived(null);
			}
		}

	}

	private class RoutingTask extends
			AsynchronousTask<RoutingAddress, Void, MapRoutingResult> {
		private IRoutingListener mListener;

		public RoutingTask(IRoutingListener listener) {
			this.mListener = listener;
		}

		public void detach() {
			this.mListener = null;
		}

		@Override
		protected MapRoutingResult doInBackground(RoutingAddress... params) {
			MapRoutingResult result = null;

			// Callers pass mWaypoints, so start is waypoint A and end is waypoint B.
			RoutingAddress start = params[0];
			RoutingAddress end = params[1];

			if (start != null && end != null) {
				RoutingResult routingResult = Routing
						.getRoutingGeometryWithCrossings(start, end);

				// No route marks the task cancelled, so onPostExecute calls onCancelled, which
				// gives the listener null and shows the error toast.
				if (routingResult == null) {
					cancel(false);
				} else {
					result = new MapRoutingResult(
							new RoutingAddress[] { start, end }, routingResult);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(MapRoutingResult result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (mListener != null) {
					mListener.onRoutingResultReceived(result);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mListener != null) {
				mListener.onRoutingResultReceived(null);
			}

			int informationText;
			if (!NetworkUtils.isNetworkAvailable()) {
				informationText = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
			} else if (Routing.getSelectedRoutingNetwork() == RoutingNetwork.LiftsAndPists) {
				informationText = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
			} else {
				informationText = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
			}
			if (getActivity() != null) {
				Toast.makeText(getActivity(), informationText, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private AToBRoutingListener mListener;

	private GeocodingTask mGeocodingTask;
	private StringGeocodingTask mStringGeocodingTask;
	private RoutingTask mRoutingTask;

	/**
	 * Index 0 is waypoint A and index 1 is B in both arrays; a null slot means that waypoint is
	 * unset.
	 */
	private RoutingAddress[] mWaypoints;
	private MapGeocodingResult[] mGeocodedWaypoints;

	private MapRoutingResult mRoutingResult;

	/**
	 * Set by the first setWaypoint call; from then on the current position is no longer put in as
	 * A.
	 */
	private boolean mIsModified;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so waypoints, results and running tasks survive activity recreation; onAttach
		// then binds the new activity as listener.
		setRetainInstance(true);
		mWaypoints = new RoutingAddress[2];
		mGeocodedWaypoints = new MapGeocodingResult[2];
		mIsModified = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.mListener = (AToBRoutingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AToBRoutingListener");
		}
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	public MapRoutingResult getRoutingResult() {
		return mRoutingResult;
	}

	/**
	 * True while any of the three current tasks runs; detached tasks are not counted because
	 * detachTasks drops their references.
	 */
	public boolean isInProgress() {
		return (mStringGeocodingTask != null && mStringGeocodingTask
				.getStatus() == AsyncTask.Status.RUNNING)
				|| (mGeocodingTask != null && mGeocodingTask.getStatus() == AsyncTask.Status.RUNNING)
				|| (mRoutingTask != null && mRoutingTask.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Replays stored state to the activity, for example after recreation. Before any waypoint
	 * change it also starts geocoding the current position as A; the arrays passed here still hold
	 * the earlier state, and the new marker arrives later through setGeocodedResult.
	 */
	public void loadWaypointsAndRoute() {
		if (mListener != null) {
			initWithCurrentPosition();
			mListener.applyGeocodedWaypoints(mGeocodedWaypoints);
			mListener.applyRoute(mRoutingResult);
		}
	}

	/**
	 * Fills A while it is empty, otherwise replaces B.
	 */
	public void setNewWaypoint(RoutingAddress waypoint) {
		if (mWaypoints[0] == null) {
			setA(waypoint);
		} else {
			setB(waypoint);
		}
	}

	public void setA(RoutingAddress address) {
		setWaypoint(0, address, "A");
	}

	public void setB(RoutingAddress address) {
		setWaypoint(1, address, "B");
	}

	/**
	 * Tag "A" updates waypoint A; any other tag updates B.
	 */
	public void resolveAddress(final String tag, String address) {
		if (mListener != null) {
			mListener.showProgress(false);
		}

		IStringGeocodingListener listener = new IStringGeocodingListener() {
			@Override
			public void onGeocodingResultReceived(RoutingAddress result) {
				if (!tag.equals("A")) {
					setB(result);
				} else {
					setA(result);
				}
			}
		};
		mStringGeocodingTask = new StringGeocodingTask(getSherlockActivity(),
				listener);
		mStringGeocodingTask.runOnThreadPool(1, address);
	}

	/**
	 * Index must be 0 or 1. Routing starts only when both waypoint slots are set and uses the
	 * addresses in mWaypoints, not the geocoded ones; with only A set, nothing is routed.
	 */
	public void setGeocodedResult(int index, MapGeocodingResult result) {
		this.mGeocodedWaypoints[index] = result;

		if (mListener != null) {
			mListener.applyGeocodedWaypoints(mGeocodedWaypoints);
		}

		if (mWaypoints[0] != null && mWaypoints[1] != null) {
			if (mListener != null) {
				mListener.showProgress(true);
			}

			IRoutingListener listener = new IRoutingListener() {
				@Override
				public void onRoutingResultReceived(MapRoutingResult result) {
					// Stored even while detached, null on failure, so loadWaypointsAndRoute can
					// hand it to the next activity.
					mRoutingResult = result;

					if (mListener != null) {
						mListener.showProgress(false);
						mListener.applyRoute(result);
					}
				}
			};
			mRoutingTask = new RoutingTask(listener);
			mRoutingTask.runOnThreadPool(mWaypoints);
		}
	}

	private void initWithCurrentPosition() {
		if (!mIsModified) {
			if (LocationManagement.instance().hasLastKnownLocation()) {
				RoutingAddress a = Convert
						.toRoutingAddress(LocationManagement.instance()
								.getLastKnownLocation());
				a.setFeatureName(getString(R.string.Aktuelle_Position));

				setA(a);
			}
		}
	}

	/**
	 * Each change clears the route and detaches all pending tasks, the other waypoint's geocoding
	 * included, so only results started from this call reach the activity. A null address clears
	 * that waypoint's marker and the drawn route.
	 */
	private void setWaypoint(final int index, RoutingAddress address,
			final String letter) {
		mIsModified = true;
		detachTasks();
		mRoutingResult = null;

		mWaypoints[index] = address;

		if (mWaypoints[index] != null) {
			IGeocodingListener listener = new IGeocodingListener() {
				@Override
				public void onGeocodingResultReceived(MapGeocodingResult result) {
					if (mListener != null) {
						mListener.showProgress(false);
					}

					if (result != null) {
						setGeocodedResult(index, result);
					}
				}
			};
			mGeocodingTask = new GeocodingTask(getSherlockActivity(), listener);
			mGeocodingTask
					.runOnThreadPool(new MapGeocodingInput(mWaypoints[index],
							letter));

			if (mListener != null) {
				mListener.showProgress(true);
			}
		} else {
			setGeocodedResult(index, null);
			if (mListener != null) {
				mListener.applyRoute(null);
			}
		}
	}

	/**
	 * The tasks keep running; only their listeners are cleared, so their results are discarded.
	 * Progress stays hidden until a new task shows it.
	 */
	private void detachTasks() {
		if (mStringGeocodingTask != null) {
			mStringGeocodingTask.detach();
			mStringGeocodingTask = null;
		}

		if (mGeocodingTask != null) {
			mGeocodingTask.detach();
			mGeocodingTask = null;
		}

		if (mRoutingTask != null) {
			mRoutingTask.detach();
			mRoutingTask = null;
		}

		if (mListener != null) {
			mListener.showProgress(false);
		}
	}
}
