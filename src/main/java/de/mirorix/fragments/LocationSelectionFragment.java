/*
 * Lets the user pick a routing location in one of three ways: by typing an address that is
 * geocoded, by using the current position, or by asking the host to open a map. The chosen point
 * reaches the host activity through ILocationSelectionListener, which the host must implement. For
 * the current position, the last known location is used at once if there is one. Otherwise the
 * fragment registers with LocationManagement and waits for a GPS fix behind a cancellable progress
 * dialog. It unregisters when the fix arrives, when the dialog is cancelled and when the fragment
 * is destroyed.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.location.LocationManagement;
import de.mirorix.maps.GeocoderTask;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.utils.Convert;
import de.mirorix.utils.NetworkUtils;
import de.mirorix.views.ADACSelectionView;
import de.mirorix.views.ListButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationSelectionFragment extends SherlockFragment implements LocationManagement.OnNewLocationListener {
    public interface ILocationSelectionListener {
        void onLocationSelected(RoutingAddress address);

        void onOpenMapRequested();
    }

    public static final String OPEN_MAP_REQUEST_KEY = "openmaprequest";

    public static final String OPEN_MAP_TEXT_RESID_KEY = "openmaptext";

    /**
     * The flag chooses between the ADAC layout and the standard layout in onCreateView.
     */
    public static LocationSelectionFragment newInstance(boolean adacLayout) {
        LocationSelectionFragment fragment = new LocationSelectionFragment();
        Bundle args = new Bundle();
        args.putBoolean("adac_layout", adacLayout);
        fragment.setArguments(args);
        return fragment;
    }

    private ProgressDialog mGpsProgressDialog;
    
    private EditText mLocationEdit;
    private View mOpenMapButton;
    private View mCurrentPositionButton;

    private boolean mUseAdacLayout;

    private ILocationSelectionListener mListener;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        
        // Without arguments the standard layout is used.
        mUseAdacLayout = getArguments() != null && getArguments().getBoolean("adac_layout", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(mUseAdacLayout ? R.layout.location_selection_fragment_adac : R.layout.location_selection_fragment, container, false);
        
        mLocationEdit = (EditText) view.findViewById(R.id.location_selection_location_edit);
        mOpenMapButton = view.findViewById(R.id.location_selection_open_map);
        mCurrentPositionButton = view.findViewById(R.id.location_selection_current_position);

        mLocationEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchLocation();
                }
                return false;
            }
        });

        mOpenMapButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The host is notified only while the fragment is attached.
                if (mListener != null) {
                    mListener.onOpenMapRequested();
                }
            }
        });

        mCurrentPositionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                useCurrentPosition();
            }
        });
        
        if (getArguments() != null) {
            // getInt yields 0 when the key is absent, so the test below leaves the layout's
            // default text in place.
            int openMapTextResId = getArguments().getInt(OPEN_MAP_TEXT_RESID_KEY);
            if (openMapTextResId > 0) {
                // The custom text is applied only if the button is a ListButton or an
                // ADACSelectionView; other view types keep their layout text.
                if (mOpenMapButton instanceof ListButton) {
                    ((ListButton) mOpenMapButton).setText(getActivity().getString(openMapTextResId));
                } else if (mOpenMapButton instanceof ADACSelectionView) {
                    ((ADACSelectionView) mOpenMapButton).setSelectionText(getActivity().getString(openMapTextResId));
                }
            }
        }
        
        return view;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails here with a message naming the activity.
            mListener = (ILocationSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILocationSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
    
    @Override
    public void onDestroy() {
        // Unregisters so that a GPS request still pending when the fragment goes away does not
        // call back into it.
        LocationManagement.instance().removeLocationListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewGPSLocation(Location location) {
        // A fix is acted on only while the GPS dialog is showing, which means a request from
        // useCurrentPosition is still pending. Fixes arriving after a cancel are ignored.
        if (location != null && mGpsProgressDialog != null && mGpsProgressDialog.isShowing()) {
            mGpsProgressDialog.dismiss();
            RoutingAddress waypoint = new RoutingAddress(Locale.getDefault());
            waypoint.setLatitude(location.getLatitude());
            waypoint.setLongitude(location.getLongitude());
            waypoint.setFeatureName(getString(R.string.Aktuelle_Position));
            // The listener is removed before the waypoint is applied, so one request yields
            // exactly one selection.
            LocationManagement.instance().removeLocationListener(this);
            applyWayPoint(waypoint);
        }
    }

    @Override
    public void onNewNetworkLocation(Location location) {}

    private void applyWayPoint(RoutingAddress address) {
        // A null address, or a host that has already detached, drops the selection silently.
        if (address != null && mListener != null) {
            mListener.onLocationSelected(address);
        }
    }

    private void searchLocation() {
        // hide soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLocationEdit.getWindowToken(), 0);

        // Empty input starts no geocoding; only the keyboard is hidden.
        if (mLocationEdit.getText().length() > 0) {
            // Start attempt to define latlng by address
            new MyGeocoderTask(getActivity()).execute(1, mLocationEdit.getText().toString());
        }
    }

    private void useCurrentPosition() {
        // Checks run in this order: a known last location is applied immediately, then a GPS query
        // if GPS is enabled, and otherwise a toast asks the user to enable GPS.
        if (LocationManagement.instance().hasLastKnownLocation()) {
            RoutingAddress waypoint = Convert.toRoutingAddress(LocationManagement.instance()
                    .getLastKnownLocation());
            waypoint.setFeatureName(getString(R.string.Aktuelle_Position));
            applyWayPoint(waypoint);
        } else if (LocationManagement.instance().isGpsProviderEnabled()) {
            // The progress dialog has an empty title, is indeterminate and can be cancelled. Its
            // showing state is what onNewGPSLocation checks.
            mGpsProgressDialog = ProgressDialog.show(getActivity(), "",
                    getString(R.string._GPS_wird_abgefragt___), true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            // Cancelling also unregisters the listener, so a later fix is not
                            // applied.
                            LocationManagement.instance().removeLocationListener(
                                    LocationSelectionFragment.this);
                        }
                    });

            // The fragment hands itself to LocationManagement here, and the fix comes back through
            // onNewGPSLocation.
            LocationManagement.instance().enableAccurateTracking(this);
        } else {
            Toast.makeText(
                    getActivity().getApplicationContext(),
                    R.string.GPS_ist_deaktiviert__Bitte_aktivieren_Sie_GPS_fuer_eine_exakte_Positionsbestimmung_,
                    Toast.LENGTH_LONG).show();
        }
    }

    private class MyGeocoderTask extends GeocoderTask {
        public MyGeocoderTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPostExecuteWrapped(final List<Address> addresses) {
            // A null list counts as a failure. The message says the geocoding service is
            // unavailable when the network is up, and asks the user to check the connection
            // otherwise.
            if (addresses == null) {
                int resId = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
                if (NetworkUtils.isNetworkAvailable()) {
                    resId = R.string.Der_Google_Geocoding_Service_ist_gerade_nicht_verfuegbar;
                }
                Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
            }
            // more than 1 result -> begin selection in an alert dialog/box
            else if (addresses.size() > 1) {
                ArrayList<CharSequence> listResults = new ArrayList<CharSequence>();

                // Entries with a null or empty feature name are removed from addresses, and i is
                // stepped back so the element that shifts into slot i is not skipped. This keeps
                // listResults and addresses aligned by index. Example: [A, unnamed, B] ends as [A,
                // B], and dialog item 1 picks B.
                for (int i = 0; i < addresses.size(); i++) {
                    Address tmpAddress = addresses.get(i);
                    if (tmpAddress.getFeatureName() != null
                            && !tmpAddress.getFeatureName().equals("")) {
                        listResults.add(DnDListAdapter.convertAddressToString(tmpAddress));
                    } else {
                        addresses.remove(tmpAddress);
                        i--;
                    }
                }

                // setItems takes an array, so the labels are copied from the list.
                CharSequence[] results = new CharSequence[listResults.size()];
                for (int i = 0; i < results.length; i++)
                    results[i] = listResults.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Wegpunkt_auswaehlen);
                builder.setItems(results, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog item index picks the matching address, which holds because of
                        // the alignment kept by the filtering loop above.
                        applyWayPoint(RoutingAddress.convertAddress(addresses.get(item)));
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // there exists exactly one result, use this one
            else if (addresses.size() == 1) {
                // A single result is applied directly, without the feature-name check used for
                // multiple results.
                applyWayPoint(RoutingAddress.convertAddress(addresses.remove(0)));
            }
            // there are no results or something is wrong
            else {
                // An empty result list means the search found nothing.
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.Die_Suche_war_leider_erfolglos, Toast.LENGTH_LONG).show();
            }
        }
    }
}
