/*
 * Lets the user build a route on a map. Tapping, dragging, deleting or picking markers changes the
 * waypoints held in RoutingContainer. A background LoadRoutingTask then geocodes the new point,
 * routes each leg that has no stored result and returns the whole tour geometry. The fragment
 * keeps every marker and polyline it creates in mMarkers and mPolylines, so later task runs and
 * onDestroyView can remove them. Waypoint markers carry letter titles from "A" that encode their
 * index in the container, while travel step markers carry titles padded with spaces, and several
 * methods tell the two kinds apart by that first character. Each task run waits for the child map,
 * then redraws markers and polylines, moves the camera and refreshes the info bar, elevation
 * profile and save menu item.
 */
package de.mirorix.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.MyApplication;
import de.mirorix.clustering.QuadTreeNode;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.maps.Geocoder;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapClusterInfoWindowClickListener;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.routing.Routing;
import de.mirorix.routing.RoutingNetwork;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingResult.Step;
import de.mirorix.routing.RoutingResultExtractor;
import de.mirorix.routing.RoutingUtils;
import de.mirorix.utils.Convert;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A map fragment specialized on routing. It hosts a MarkerMapFragment and adds routing markers, route polylines and a routing info bar.
 * 
 */
public class TourPlanningMapFragment extends SherlockFragment implements MarkerMapFragment.MarkerListener {
    /**
     * The child map that draws everything. onCreateView finds it again by MARKERMAP_TAG after
     * recreation and creates it only when it is missing. Its map is read through this class's
     * getMap(), which returns null until the map is available.
     */
    private MarkerMapFragment mMapFragment;

    /**
     * Made visible in onPreExecute and hidden again in onPostExecute or onCancelled, so it shows
     * while a routing task is running.
     */
    private ProgressBar mProgressBar;

    /**
     * Every marker this fragment put on the map. The values are always null, so the map serves as
     * a set of keys. Waypoint markers and travel step markers share it and are told apart by their
     * titles.
     */
    private HashMap<Marker, Object> mMarkers;
    /**
     * Polylines drawn for the current route. They are removed from the map before a new geometry
     * is drawn, when a run returns no geometry, and in onDestroyView.
     */
    private List<Polyline> mPolylines;

    /**
     * Tag for the child map in the child fragment manager. Looking it up first stops a recreated
     * fragment from adding a second map.
     */
    private static final String MARKERMAP_TAG = "markermap";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets onCreateOptionsMenu add the save item and onPrepareOptionsMenu toggle it.
        setHasOptionsMenu(true);

        // Both collections live as long as the fragment instance, while onDestroyView only empties
        // them. They must exist before any marker callback or task result adds to them.
        mPolylines = new ArrayList<Polyline>();
        mMarkers = new HashMap<Marker, Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the progress bar and the container that the child map is added into.
        View view = inflater.inflate(R.layout.progress_fragment_holder, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The child fragment manager restores the map under this tag after recreation, so only a
        // missing map is created and added here.
        mMapFragment = (MarkerMapFragment) getChildFragmentManager().findFragmentByTag(MARKERMAP_TAG);
        if (mMapFragment == null) {
            // WaypointMapFragment adds one extra info window action that turns a single clustered
            // item into a named waypoint.
            mMapFragment = new WaypointMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.progress_fragment_container, mMapFragment, MARKERMAP_TAG).commit();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume before the init task starts, so taps, drags and
        // deletions reach this fragment.
        mMapFragment.setMarkerListener(this);
        // Each resume rebuilds the waypoint markers from the RoutingContainer, routes any leg that
        // lacks a stored result and redraws the route.
        new LoadRoutingTask().start(LoadRoutingTask.TYPE_INIT);
    }

    @Override
    public void onDestroyView() {
        // Each marker and polyline is removed from the map, then both collections are emptied, so
        // the next onResume redraws from an empty state in this fragment.
        Iterator<Marker> it = mMarkers.keySet().iterator();
        while (it.hasNext()) {
            Marker m = it.next();
            m.remove();
        }
        mMarkers.clear();

        Iterator<Polyline> it2 = mPolylines.iterator();
        while (it2.hasNext()) {
            Polyline p = it2.next();
            p.remove();
        }
        mPolylines.clear();
        Log.e(this.getClass(), "onDestroyView() removed markers and polylines");
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // save_menu supplies save_menu_item, whose title is replaced with the route-saving string
        // resource.
        inflater.inflate(R.menu.save_menu, menu);

        MenuItem item = menu.findItem(R.id.save_menu_item);
        if (item != null) {
            item.setTitle(R.string.Route_speichern);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.save_menu_item);

        if (item != null) {
            // The save item shows only when the container holds more than one waypoint, because a
            // single waypoint has no leg to route. supportInvalidateOptionsMenu in onPostExecute
            // reruns this after every completed task.
            item.setVisible(RoutingContainer.instance().getItemsSize() > 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is consumed. Any other id returns false and is left to other
        // handlers.
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.save_menu_item:
                displaySaveRouteDialog();
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    @Override
    public void onNewMarkerRequested(LatLng newLatLng) {
        // A plain map tap carries no name. The null name fails the instanceof check in
        // doInBackground, so the task takes the reverse geocoding path.
        handleMarkerRequest(newLatLng, null);
    }

    @Override
    public void onNewNamedMarkerRequested(TourOrPoi value) {
        // A picked item passes its own title as the waypoint name, so the task builds the address
        // straight from the position and skips geocoding.
        LatLng latLng = value.asLatLng();
        String title = value.getTitle();
        handleMarkerRequest(latLng, title);
    }

    /**
     * Places the new waypoint marker at once, before routing finishes, then starts the task that
     * stores the waypoint and routes to it.
     */
    private void handleMarkerRequest(LatLng latLng, String name) {
        Location mLocation = Convert.toLocation(latLng);
        char START_VALUE = 65;
        // The new marker's letter is 'A' plus the current waypoint count, which is the index the
        // task will append at. Example: with two waypoints, 65 + 2 = 67 gives "C". The task reads
        // back 'C' - 65 = 2, which is past the last index 1, so it calls addItem.
        String title = Character.toString((char) (RoutingContainer.instance().getItemsSize() + START_VALUE));

        // Without an available map no marker is drawn here. The task still runs, because start
        // waits for the map or for missing play services.
        if (getMap() != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            options.draggable(true);
            options.title(title);
            options.icon(BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.newRoutingMarkerIcon(title)));
            mMarkers.put(getMap().addMarker(options), null);
        }
        // The title carries the waypoint index to the task, the location is the tapped point, and
        // the name may be null.
        new LoadRoutingTask().start(LoadRoutingTask.TYPE_UPDATE_NEW_OR_MOVED_ITEM, title, mLocation, name);
    }

    @Override
    public void onMarkerMoved(Marker m) {
        // A dragged marker keeps its title, so the task maps the letter back to the same index and
        // replaces that waypoint with an address for the new position.
        Location loc = Convert.toLocation(m.getPosition());
        new LoadRoutingTask().start(LoadRoutingTask.TYPE_UPDATE_NEW_OR_MOVED_ITEM, m.getTitle(), loc);
    }

    @Override
    public void onMarkerDeleted(Marker marker) {
        // Titles that are empty or start with a space belong to travel step markers and leave the
        // container unchanged. Example: deleting marker "B" gives 'B' - 65 = 1 as the index to
        // remove.
        if (!marker.getTitle().equals("") && marker.getTitle().charAt(0) != ' ') {
            int position = marker.getTitle().charAt(0) - LoadRoutingTask.START_VALUE;
            // This call uses execute instead of start, so it does not go through start's wait for
            // an available map.
            new LoadRoutingTask().execute(LoadRoutingTask.TYPE_UPDATE_REMOVED_ITEM, position);
        }
    }

    /**
     * Displays a routing info bar, that shows distance and duration of the routes
     */
    private void showRoutingInfoBar() {
        RoutingContainer routeContainer = RoutingContainer.instance();

        // With no stored leg results there is nothing to summarize, so the bar is hidden.
        // Otherwise it shows distance and duration plus ascent and descent, and the middle text is
        // left empty.
        if (routeContainer.getResultSize() > 0) {
            RoutingResultExtractor resultExtractor = new RoutingResultExtractor(routeContainer);
            mMapFragment.showInfoBar(resultExtractor.getDistanceDurationString(), "", resultExtractor.getAscentDescentString());
        }
        else {
            mMapFragment.hideInfoBar();
        }
    }

    /**
     * Displays a dialog. If the user approves, the currently routed route is stored.
     */
    private void displaySaveRouteDialog() {
        TitleInputDialog.create(getActivity(), new TitleInputDialog.ITitleInputListener() {

            @Override
            public void onTitleEntered(String title) {
                // The route is saved only when checkResults reports no missing positions. While a
                // leg is still being routed, the user gets the wait message and nothing is stored.
                RoutingContainer route = RoutingContainer.instance();
                ArrayList<Integer> missingPositions = route.checkResults();
                if (missingPositions.size() == 0) {
                    DetailedTourOrPoi tour = new DetailedTourOrPoi();
                    // The saved tour takes the container's object id and the title typed in the
                    // dialog. The extractor fills its remaining values from the stored leg results
                    // before FavoritesAccess stores it as a planned route.
                    tour.setId(route.getObjectId());
                    tour.setTitle(title);
                    RoutingResultExtractor resultExtractor = new RoutingResultExtractor(route);
                    resultExtractor.fillAllTourValues(tour);

                    FavoritesAccess.addPlannedRoute(getActivity(), tour);

                    Toast.makeText(getActivity(), R.string.Route_gespeichert__Sie_finden_die_gespeicherte_Route_in_Ihrem_Merkzettel_, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), R.string.Bitte_warten_Sie_einen_Augenblick__Ihre_Route_wird_noch_berechnet_, Toast.LENGTH_LONG).show();
                }
            }
        }).setCaption(R.string.Tourname).show();
    }

    private MapAccess getMap() {
        // Returns null both when there is no child map and when its map is not yet available.
        // Drawing code uses null to skip map work, and start uses it to keep waiting.
        return (mMapFragment != null && mMapFragment.getMap().mapAvailable()) ? mMapFragment.getMap() : null;
    }

    private boolean playServicesMissing() {
        // Without a child map this reports false, so start keeps polling instead of running.
        return mMapFragment != null ? mMapFragment.playServicesMissing() : false;
    }

    /**
     * One instance handles one change. Its type decides what doInBackground changes in the
     * RoutingContainer and what onPostExecute redraws. The leg from waypoint position to position
     * + 1 is stored under key 2 * position + 1, and the leg closing a round tour under -1. A leg
     * between consecutive waypoints is requested only when its key holds no result. A failed
     * request calls cancel(false), and onPostExecute then shows an error instead of drawing.
     */
    private class LoadRoutingTask extends AsynchronousTask<Object, Void, String> {
        /**
         * Types details: TYPE_INIT: Init routing objects and perform routing requests on startup (if required route information is missing) TYPE_UPDATE_NEW_OR_MOVED_ITEM: Update map and perform routing request to new/moved item.
         * TYPE_UPDATE_REMOVED_ITEM: Update map and perform routing requests between the remaining points.
         */

        private int type;

        /**
         * params[0] carries one of these values. doInBackground stores it in type, and
         * onPostExecute switches on it again to choose what to redraw.
         */
        private static final int TYPE_INIT = 1;
        private static final int TYPE_UPDATE_NEW_OR_MOVED_ITEM = 2;
        private static final int TYPE_UPDATE_REMOVED_ITEM = 3;

        /**
         * Bounds of the drawn geometry, widened point by point in onPostExecute and passed to
         * animateToBounds. They start inverted: any latitude below 81 lowers the minimum and any
         * above -81 raises the maximum, and likewise 181 and -181 for longitude.
         */
        private double minLatitude = 81;
        private double maxLatitude = -81;
        private double minLongitude = 181;
        private double maxLongitude = -181;

        /**
         * Travel mode drawable ids, one per travel step marker in creation order. The per-step
         * polyline branch reads them by segment index to color each segment. A value of -1 makes
         * the step icon fall back to the selected travel mode's drawable.
         */
        private ArrayList<Integer> colors = new ArrayList<Integer>();

        /**
         * Taken once in the constructor and used by both doInBackground and onPostExecute, so both
         * phases read the same container object.
         */
        private RoutingContainer routingContainer;

        /**
         * Reverse geocoder for unnamed waypoints. The constructor builds it from getActivity().
         */
        private Geocoder mGeocoder;
        /**
         * Marker options are built in doInBackground and added to the map in onPostExecute. The
         * list stays null for TYPE_INIT with an empty container, and onPostExecute checks for that
         * before drawing.
         */
        private List<MarkerOptions> mInitMarkers;

        /**
         * Index of the waypoint changed by TYPE_UPDATE_NEW_OR_MOVED_ITEM, taken from the marker
         * letter; -1 means no such update ran. After drawing, it selects the marker to move and
         * the point to animate to.
         */
        private int itemPosition = -1;

        /**
         * Character code of 'A'. Index n maps to the title (char) (65 + n), and a title's first
         * character minus 65 gives the index back. The same value is used in handleMarkerRequest
         * and onMarkerDeleted, so markers and the container agree.
         */
        private static final char START_VALUE = 65;

        public LoadRoutingTask() {
            mGeocoder = new Geocoder(getActivity());
            routingContainer = RoutingContainer.instance();
        }

        /**
         * delays execution until the map is available or play services are missing
         *
         * @param params
         */
        public void start(final Object... params) {
            // The no-argument Handler binds to the calling thread's Looper, so start must be
            // called from a thread that has one. The first check is posted with no delay, and the
            // runnable then repeats every 500 ms.
            final Handler handler = new Handler();

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The task runs once the map is available or play services are missing. In the
                    // latter case getMap() stays null: routing still happens, but every step
                    // guarded by getMap() is skipped.
                    if (getMap() == null && !playServicesMissing()) {
                        handler.postDelayed(this, 500);
                    }
                    else {
                        // Drops any other pending posts on this handler before running, so the
                        // task is started a single time.
                        handler.removeCallbacksAndMessages(null);
                        runOnThreadPool(params);
                    }
                }
            }, 0);
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Positions of waypoints flagged as oepnv items, read once before the switch. Each leg
            // request passes whether its start position is in this list.
            ArrayList<Integer> oepnvItems = routingContainer.getPositionsOfOepnvItems();

            // params[0] is always the type. The remaining params depend on the type, as the
            // callers in this class set them.
            type = (Integer) params[0];
            switch (type) {

                case TYPE_INIT:

                    // With no waypoints nothing is built or routed: mInitMarkers stays null and
                    // the method reaches the final return of null.
                    if (routingContainer.getItemsSize() > 0) {
                        mInitMarkers = new ArrayList<MarkerOptions>();
                        if (getMap() != null) {
                            // Waypoint markers get letters from 'A' in container order, the same
                            // index rule the marker callbacks use.
                            char letter = START_VALUE;

                            for (int pos = 0; pos < routingContainer.getItemsSize(); pos++) {
                                Address item = routingContainer.getItem(pos);

                                MarkerOptions options = new MarkerOptions();
                                options.title(Character.toString(letter));
                                options.snippet(DnDListAdapter.convertAddressToString(item));
                                options.draggable(true);
                                options.position(Convert.toLatLng(item));
                                options.icon(BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.newRoutingMarkerIcon(Character.toString(letter))));
                                mInitMarkers.add(options);
                                letter++;
                            }
                        }

                        // Routes each leg whose stored result is missing; the last waypoint has no
                        // next point, so it is only checked. Example: with three waypoints the
                        // legs use keys 1 (A to B) and 3 (B to C). Unlike the update cases, this
                        // loop continues after a failure, so later missing legs are still
                        // requested.
                        for (int position = 0; position < routingContainer.getItemsSize(); position++) {
                            RoutingResult result = routingContainer.getResult(position + position + 1);

                            if (result == null && position + 1 < routingContainer.getItemsSize()) {

                                result = Routing.getRoutingGeometry(routingContainer.getItem(position), routingContainer.getItem(position + 1), oepnvItems.contains(position), position);

                                if (result != null) {
                                    routingContainer.putResult(position + position + 1, result);
                                }
                                else {
                                    // Marks the task cancelled. onPostExecute then sees
                                    // isCancelled() and takes the error path instead of drawing.
                                    cancel(false);
                                }
                            }
                        }

                        // The closing leg of a round tour runs from the last waypoint back to the
                        // first under key -1. It is requested here only when missing, and without
                        // the oepnv flag or position arguments.
                        RoutingResult result = routingContainer.getResult(-1);
                        if (result == null && routingContainer.isRoundTour()) {
                            result = Routing.getRoutingGeometry(routingContainer.getItem(routingContainer.getItemsSize() - 1), routingContainer.getItem(0));
                            if (result != null) {
                                routingContainer.putResult(-1, result);
                            }
                            else {
                                cancel(false);
                            }
                        }
                    }

                    break;
                case TYPE_UPDATE_NEW_OR_MOVED_ITEM:
                    // The title letter minus 65 gives the waypoint index: "A" is 0. A new marker's
                    // letter equals the waypoint count, so its index lands one past the end.
                    itemPosition = ((String) params[1]).charAt(0) - START_VALUE;
                    Address adress = null;
                    Location mLocation = (Location) params[2];
                    // Only onNewNamedMarkerRequested passes a String as the fourth param. A null
                    // name fails instanceof, so plain taps take the geocoding branch.
                    boolean looksLikeTourScannerAndWantsName = params.length > 3 && params[3] instanceof String;
                    if (looksLikeTourScannerAndWantsName) {
                        String name = (String) params[3];
                        // A named waypoint uses the exact position with the item's title as
                        // feature name, and no geocoder request is made.
                        adress = new Address(Locale.getDefault());
                        adress.setLatitude(mLocation.getLatitude());
                        adress.setLongitude(mLocation.getLongitude());
                        adress.setFeatureName(name);
                    }
                    else {

                        try {
                            // Asks for at most one address. A null or empty result is turned into
                            // an exception so it shares the failure path.
                            List<Address> loadedAddresses = mGeocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
                            if (loadedAddresses == null || loadedAddresses.size() == 0) {
                                throw new Exception("Empty result from geocorder");
                            }
                            adress = loadedAddresses.get(0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // On a geocoding failure the task is cancelled and break leaves the
                            // switch, so no waypoint or leg changes and the method returns null.
                            cancel(false);
                            break;
                        }

                        if (!RoutingUtils.addressNearbyLocation(adress, mLocation)) {
                            /** The geocoder might return an address far away from the marker position. In that case the marker position itself is used. */
                            adress = RoutingUtils.createAddressFromLocation(mLocation);
                            Log.d(this.getClass(), "Geocoder - not useful");
                        }
                    }

                    // position ArrayIndex vs letter title ( +65)
                    if (itemPosition >= 0 && itemPosition < routingContainer.getItemsSize()) {
                        // An index inside the list replaces the dragged waypoint; any other index,
                        // including the count a new marker carries, appends. Example: with A and B
                        // stored, dragging "B" gives 1 and replaces it, while a new "C" gives 2
                        // and is appended.
                        routingContainer.setItem(itemPosition, RoutingAddress.convertAddress(adress));
                    }
                    else {
                        routingContainer.addItem(RoutingAddress.convertAddress(adress));
                    }

                    // Left empty so onPostExecute adds only travel step markers. The waypoint
                    // marker already exists and is moved rather than added again.
                    mInitMarkers = new ArrayList<MarkerOptions>();

                    // Stops after the first failed leg, because the loop checks isCancelled().
                    // Only legs whose key holds no result are requested; which keys are empty
                    // after setItem or addItem is up to RoutingContainer.
                    for (int position = 0; position < routingContainer.getItemsSize() && !isCancelled(); position++) {
                        if (position + 1 < routingContainer.getItemsSize() && routingContainer.getResult(position + position + 1) == null) {
                            RoutingResult result = Routing.getRoutingGeometry(routingContainer.getItem(position), routingContainer.getItem(position + 1), oepnvItems.contains(position), position);
                            if (result != null) {
                                routingContainer.putResult(position + position + 1, result);
                            }
                            else {
                                cancel(false);
                            }
                        }
                    }

                    // Unlike TYPE_INIT, the closing leg of a round tour is requested again on
                    // every update, without checking for a stored result.
                    if (!isCancelled() && routingContainer.isRoundTour()) {
                        RoutingResult result = Routing.getRoutingGeometry(routingContainer.getItem(routingContainer.getItemsSize() - 1), routingContainer.getItem(0));
                        if (result != null) {
                            routingContainer.putResult(-1, result);
                        }
                        else {
                            cancel(false);
                        }
                    }
                    break;

                case TYPE_UPDATE_REMOVED_ITEM:
                    // Casting the boxed Integer param to int unboxes it. The value is the index
                    // computed from the deleted marker's letter.
                    int pos = (int) params[1];
                    routingContainer.removeItemFromMap(pos);

                    /**  create icons **/
                    mInitMarkers = new ArrayList<MarkerOptions>();
                    // All waypoint markers are rebuilt, because onPostExecute removes every marker
                    // for this type, and letters are recomputed from the new positions. Example:
                    // deleting "B" from A, B, C moves the old "C" to index 1, now titled "B".
                    if (getMap() != null) {

                        for (int position = 0; position < routingContainer.getItemsSize(); position++) {
                            char letter = START_VALUE;
                            letter += position;
                            Address item = routingContainer.getItem(position);

                            MarkerOptions options = new MarkerOptions();
                            options.title(Character.toString(letter));
                            options.snippet(DnDListAdapter.convertAddressToString(item));
                            options.draggable(true);
                            options.position(Convert.toLatLng(item));
                            options.icon(BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.newRoutingMarkerIcon(Character.toString(letter))));
                            mInitMarkers.add(options);
                        }
                    }

                    // As in the update case, missing legs are routed until the first failure, then
                    // the round tour's closing leg is requested again.
                    for (int position = 0; position < routingContainer.getItemsSize() && !isCancelled(); position++) {
                        if (position + 1 < routingContainer.getItemsSize() && routingContainer.getResult(position + position + 1) == null) {
                            RoutingResult result = Routing.getRoutingGeometry(routingContainer.getItem(position), routingContainer.getItem(position + 1), oepnvItems.contains(position), position);
                            if (result != null) {
                                routingContainer.putResult(position + position + 1, result);
                            }
                            else {
                                cancel(false);
                            }
                        }
                    }

                    if (!isCancelled() && routingContainer.isRoundTour()) {
                        RoutingResult result = Routing.getRoutingGeometry(routingContainer.getItem(routingContainer.getItemsSize() - 1), routingContainer.getItem(0));
                        if (result != null) {
                            routingContainer.putResult(-1, result);
                        }
                        else {
                            cancel(false);
                        }
                    }
                    break;
            }

            // Geometry is returned only when nothing failed and at least one leg result exists. An
            // empty geometry string also becomes null, which onPostExecute treats as no route and
            // clears the polylines.
            if (!isCancelled() && routingContainer.getResultSize() > 0) {
                RoutingResultExtractor resultExtractor = new RoutingResultExtractor(routingContainer);

                String routeGeometryString = resultExtractor.getTourGeometryString();
                if (routeGeometryString.length() > 0) {
                    return routeGeometryString;
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Hides the progress bar and picks the message. No network gives the connection
            // message, the LiftsAndPists network gives the ski-area message, and any other case
            // gives the no-result message.
            mProgressBar.setVisibility(View.INVISIBLE);

            int msg = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
            if (!NetworkUtils.isNetworkAvailable()) {
                msg = R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_;
            }
            else if (Routing.getSelectedRoutingNetwork() == RoutingNetwork.LiftsAndPists) {
                msg = R.string.Das_Routing_ist_nur_innerhalb_des_Skigebiets_moeglich_;
            }
            else {
                msg = R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_;
            }

            // The toast is shown only while the fragment is attached, since getActivity() supplies
            // its context.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String points) {
            // A cancelled run gets the error handling here, and no drawing happens.
            if (isCancelled()) {
                onCancelled();
            }
            else {
                SherlockFragmentActivity activity = getSherlockActivity();
                if (activity != null) {
                    // Rebuilding the options menu reruns onPrepareOptionsMenu, so the save item
                    // follows the new waypoint count.
                    activity.supportInvalidateOptionsMenu();
                }
                mProgressBar.setVisibility(View.INVISIBLE);

                // Without an available map nothing is drawn, although doInBackground may already
                // have changed the container.
                if (getMap() != null) {

                    switch (type) {
                        case TYPE_INIT:

                            if (mInitMarkers != null) {
                                // Travel step markers are built only when at least one waypoint is
                                // an oepnv item. Otherwise only the waypoint markers from
                                // doInBackground are added.
                                if (routingContainer.getPositionsOfOepnvItems().size() > 0) {

                                    int markersInitPosition = 0;
                                    // markersInitPosition counts results in iteration order and
                                    // serves as the start waypoint index of the current leg.
                                    Collection<RoutingResult> results = routingContainer.getResultValues();

                                    for (RoutingResult result : results) {
                                        // Steps come only from the first route and its first leg
                                        // of each result.
                                        ArrayList<Step> steps = result.getRoutes().get(0).getLegs().get(0).getSteps();
                                        int stepsPos = 0;

                                        for (Step step : steps) {
                                            MarkerOptions option = new MarkerOptions();

                                            String title = step.getTravelLine();
                                            if (title == null || title.equals("")) {
                                                title = Routing.getTravelModeFromNetwork();
                                            }
                                            // Padding the title with spaces marks a travel step
                                            // marker. onMarkerDeleted ignores titles that start
                                            // with a space, and the update case removes such
                                            // markers before redrawing.
                                            option.title(" " + title + " ");
                                            // Anchors the icon near its top left corner, 5% in
                                            // from each edge, at the step's start point.
                                            option.anchor(0.05F, 0.05F);

                                            String from = null;
                                            String to = null;

                                            // The first step of a leg starts at the leg's waypoint
                                            // and the last step ends at the next one; middle steps
                                            // keep null ends. Example: on the last result,
                                            // markersInitPosition + 1 equals results.size(), so
                                            // the end becomes waypoint 0, closing a round tour.
                                            if (stepsPos == 0) {
                                                from = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition));
                                            }
                                            else if (stepsPos == steps.size() - 1) {
                                                if (markersInitPosition + 1 >= results.size()) {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(0));
                                                }
                                                else {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1));
                                                }
                                            }

                                            // Ends not taken from waypoints are filled from the
                                            // step's own from and to names.
                                            if (step.getMentzInfo() != null) { // name from api

                                                if (from == null) {
                                                    from = step.getMentzInfo().getFrom().getName();
                                                }

                                                if (to == null) {
                                                    to = step.getMentzInfo().getTo().getName();
                                                }

                                                option.snippet(MyApplication.getStringValue(R.string.von) + " " + from + "\n" + MyApplication.getStringValue(R.string.bis) + " " + to);
                                            }
                                            else {

                                                // Without step info the snippet names the whole leg:
                                                // from this waypoint to the next, or to waypoint 0
                                                // when this is the last waypoint.
                                                if (markersInitPosition + 1 >= routingContainer.getItemsSize()) { // name from last item => first item
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition))
                                                            + "\n" + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(0)));
                                                }
                                                else { // name from the routing items
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition)) + "\n"
                                                            + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1)));
                                                }
                                            }

                                            // Step markers are not draggable, since their titles
                                            // do not map back to a waypoint index.
                                            option.draggable(false);
                                            option.position(step.getStartLocation().getLatLng());

                                            Log.d(this.getClass(), "TravelMode: " + step.getTravelMode());
                                            // The step's travel mode chooses its icon and, through
                                            // colors, its polyline color. A value of -1 falls back
                                            // to the selected travel mode's drawable.
                                            int icon = Routing.getTravelModeDrawable(step.getTravelMode());
                                            colors.add(icon);

                                            if (icon == -1) {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), Routing.getSelectedTravelModeDrawable())));
                                            }
                                            else {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), icon)));
                                            }

                                            mInitMarkers.add(option);
                                            stepsPos++;
                                        }
                                        markersInitPosition++;
                                    }
                                }
                                // Adds the waypoint and step markers together, then clears the
                                // list so the same options are not added twice.
                                for (MarkerOptions options : mInitMarkers) {
                                    mMarkers.put(getMap().addMarker(options), null);
                                }
                                mInitMarkers.clear();
                            }

                            break;

                        case TYPE_UPDATE_NEW_OR_MOVED_ITEM:
                            Address address = null;

                            // With a valid index, the stored address of that waypoint is applied
                            // to its marker. Otherwise the mismatch is logged and no marker moves.
                            if (itemPosition > -1 && routingContainer.getItemsSize() > itemPosition) {
                                address = routingContainer.getItem(itemPosition);
                            }
                            else {
                                Log.e(this.getClass(), "asked for itemPosition " + itemPosition + ", but only " + routingContainer.getItemsSize() + " items are available");
                            }

                            // Letter of the updated waypoint, by the same 'A' + index rule.
                            char letter = START_VALUE;
                            letter += itemPosition;
                            Iterator<Marker> it = mMarkers.keySet().iterator();
                            while (it.hasNext()) {
                                Marker m = it.next();

                                if (m.getTitle().equals(Character.toString(letter)) && address != null) {
                                    m.setSnippet(DnDListAdapter.convertAddressToString(address));
                                    // Moves the marker to the stored position, which is the
                                    // geocoded address when it lay near the dropped point.
                                    m.setPosition(Convert.toLatLng(address));
                                }
                                // Step markers are removed from the map because the route changed.
                                // New ones are built below from the current results.
                                if (m.getTitle().equals("") || m.getTitle().startsWith(" ")) { // remove all travel step markers
                                    m.remove();
                                }
                            }

                            // Same step marker building as TYPE_INIT. mInitMarkers was emptied in
                            // doInBackground, so only step markers are added.
                            if (mInitMarkers != null) {
                                if (routingContainer.getPositionsOfOepnvItems().size() > 0) {

                                    int markersInitPosition = 0;
                                    Collection<RoutingResult> results = routingContainer.getResultValues();

                                    for (RoutingResult result : results) {
                                        ArrayList<Step> steps = result.getRoutes().get(0).getLegs().get(0).getSteps();
                                        int stepsPos = 0;

                                        for (Step step : steps) {
                                            MarkerOptions option = new MarkerOptions();

                                            String title = step.getTravelLine();
                                            if (title == null || title.equals("")) {
                                                title = Routing.getTravelModeFromNetwork();
                                            }
                                            option.title(" " + title + " ");
                                            option.anchor(0.05F, 0.05F);

                                            String from = null;
                                            String to = null;

                                            if (stepsPos == 0) {
                                                from = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition));
                                            }
                                            else if (stepsPos == steps.size() - 1) {
                                                if (markersInitPosition + 1 >= results.size()) {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(0));
                                                }
                                                else {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1));
                                                }
                                            }

                                            if (step.getMentzInfo() != null) { // name from api

                                                if (from == null) {
                                                    from = step.getMentzInfo().getFrom().getName();
                                                }

                                                if (to == null) {
                                                    to = step.getMentzInfo().getTo().getName();
                                                }

                                                option.snippet(MyApplication.getStringValue(R.string.von) + " " + from + "\n" + MyApplication.getStringValue(R.string.bis) + " " + to);
                                            }
                                            else {

                                                if (markersInitPosition + 1 >= routingContainer.getItemsSize()) { // name from last item => first item
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition))
                                                            + "\n" + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(0)));
                                                }
                                                else { // name from the routing items
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition)) + "\n"
                                                            + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1)));
                                                }
                                            }

                                            option.draggable(false);
                                            option.position(step.getStartLocation().getLatLng());

                                            Log.d(this.getClass(), "TravelMode: " + step.getTravelMode());
                                            int icon = Routing.getTravelModeDrawable(step.getTravelMode());
                                            colors.add(icon);

                                            if (icon == -1) {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), Routing.getSelectedTravelModeDrawable())));
                                            }
                                            else {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), icon)));
                                            }

                                            mInitMarkers.add(option);
                                            stepsPos++;
                                        }
                                        markersInitPosition++;
                                    }
                                }

                                for (MarkerOptions options : mInitMarkers) {
                                    mMarkers.put(getMap().addMarker(options), null);
                                }
                                mInitMarkers.clear();
                            }

                            break;

                        case TYPE_UPDATE_REMOVED_ITEM:
                            // Every marker is removed, waypoints included, because letters shift
                            // after a removal. mInitMarkers already holds the renumbered waypoint
                            // markers built in doInBackground.
                            Iterator<Marker> it3 = mMarkers.keySet().iterator();
                            while (it3.hasNext()) {
                                Marker m = it3.next();
                                m.remove();
                            }
                            mMarkers.clear();

                            // Same step marker building as TYPE_INIT, appended after the rebuilt
                            // waypoint markers.
                            if (mInitMarkers != null) {
                                if (routingContainer.getPositionsOfOepnvItems().size() > 0) {

                                    int markersInitPosition = 0;
                                    Collection<RoutingResult> results = routingContainer.getResultValues();

                                    for (RoutingResult result : results) {
                                        ArrayList<Step> steps = result.getRoutes().get(0).getLegs().get(0).getSteps();
                                        int stepsPos = 0;

                                        for (Step step : steps) {
                                            MarkerOptions option = new MarkerOptions();

                                            String title = step.getTravelLine();
                                            if (title == null || title.equals("")) {
                                                title = Routing.getTravelModeFromNetwork();
                                            }
                                            option.title(" " + title + " ");
                                            option.anchor(0.05F, 0.05F);

                                            String from = null;
                                            String to = null;

                                            if (stepsPos == 0) {
                                                from = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition));
                                            }
                                            else if (stepsPos == steps.size() - 1) {
                                                if (markersInitPosition + 1 >= results.size()) {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(0));
                                                }
                                                else {
                                                    to = DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1));
                                                }
                                            }

                                            if (step.getMentzInfo() != null) { // name from api

                                                if (from == null) {
                                                    from = step.getMentzInfo().getFrom().getName();
                                                }

                                                if (to == null) {
                                                    to = step.getMentzInfo().getTo().getName();
                                                }

                                                option.snippet(MyApplication.getStringValue(R.string.von) + " " + from + "\n" + MyApplication.getStringValue(R.string.bis) + " " + to);
                                            }
                                            else {

                                                if (markersInitPosition + 1 >= routingContainer.getItemsSize()) { // name from last item => first item
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition))
                                                            + "\n" + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(0)));
                                                }
                                                else { // name from the routing items
                                                    option.snippet(MyApplication.getStringValue(R.string.von) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition)) + "\n"
                                                            + MyApplication.getStringValue(R.string.bis) + " " + DnDListAdapter.convertAddressToString(routingContainer.getItem(markersInitPosition + 1)));
                                                }
                                            }

                                            option.draggable(false);
                                            option.position(step.getStartLocation().getLatLng());

                                            Log.d(this.getClass(), "TravelMode: " + step.getTravelMode());
                                            int icon = Routing.getTravelModeDrawable(step.getTravelMode());
                                            colors.add(icon);

                                            if (icon == -1) {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), Routing.getSelectedTravelModeDrawable())));
                                            }
                                            else {
                                                option.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(), icon)));
                                            }

                                            mInitMarkers.add(option);
                                            stepsPos++;
                                        }
                                        markersInitPosition++;
                                    }
                                }

                                for (MarkerOptions options : mInitMarkers) {
                                    mMarkers.put(getMap().addMarker(options), null);
                                }
                                mInitMarkers.clear();
                            }

                            break;
                    }

                    // A geometry string replaces the drawn route. A null string means there is no
                    // route, handled in the else branch.
                    if (points != null) {
                        // remove old polyline
                        Iterator<Polyline> it2 = mPolylines.iterator();
                        while (it2.hasNext()) {
                            Polyline p = it2.next();
                            p.remove();
                        }

                        // The geometry string is a list of "lon,lat" pairs separated by spaces.
                        // This is why lonLat[1] is read as latitude and lonLat[0] as longitude.
                        String[] coordinates = points.split(" ");

                        // With oepnv items the geometry is split into one polyline per step so
                        // each can get its own color. Otherwise one red line draws the whole
                        // route.
                        if (routingContainer.getPositionsOfOepnvItems().size() > 0) {
                            RoutingResultExtractor resultExtractor = new RoutingResultExtractor(routingContainer);
                            // Each size acts as an exclusive end index into coordinates. help
                            // carries a segment's last index into the next one, so adjacent
                            // segments share their joining point. Example: sizes 3 and 6 draw
                            // coordinates 0 to 2, then 2 to 5.
                            ArrayList<Integer> sizes = resultExtractor.getRoutingStepSizes();
                            int help = 0;

                            for (int pos = 0; pos < sizes.size(); pos++) {
                                PolylineOptions polOptions = new PolylineOptions();
                                // A z-index of 2 draws the route above map overlays that have a
                                // lower z-index.
                                polOptions.zIndex(2f);
                                // Segment pos gets the color of the travel mode recorded for step
                                // pos while the markers were built.
                                polOptions.color(Routing.getPolyLineColor(colors.get(pos)));

                                for (int i = help; i < sizes.get(pos); i++) {
                                    String[] lonLat = coordinates[i].split(",");

                                    double lat = Double.valueOf(lonLat[1]);
                                    double lon = Double.valueOf(lonLat[0]);

                                    // Widens the bounding box with every drawn point; the camera
                                    // move below uses the box.
                                    minLatitude = minLatitude > lat ? lat : minLatitude;
                                    maxLatitude = maxLatitude < lat ? lat : maxLatitude;
                                    minLongitude = minLongitude > lon ? lon : minLongitude;
                                    maxLongitude = maxLongitude < lon ? lon : maxLongitude;

                                    polOptions.add(new LatLng(lat, lon));
                                    help = i;
                                }

                                mPolylines.add(getMap().addPolyline(polOptions));
                            }
                        }
                        else {
                            PolylineOptions polOptions = new PolylineOptions();
                            polOptions.zIndex(2f);
                            // The single route line is red at alpha 200 of 255, so the map shows
                            // through slightly.
                            polOptions.color(Color.argb(200, 255, 50, 50));

                            for (int i = 0; i < coordinates.length; i++) {
                                String[] lonLat = coordinates[i].split(",");

                                double lat = Double.valueOf(lonLat[1]);
                                double lon = Double.valueOf(lonLat[0]);

                                minLatitude = minLatitude > lat ? lat : minLatitude;
                                maxLatitude = maxLatitude < lat ? lat : maxLatitude;
                                minLongitude = minLongitude > lon ? lon : minLongitude;
                                maxLongitude = maxLongitude < lon ? lon : maxLongitude;

                                polOptions.add(new LatLng(lat, lon));
                            }

                            mPolylines.add(getMap().addPolyline(polOptions));
                        }

                        // After a waypoint is added or moved, the camera centers on it. After init
                        // or removal, it fits the whole route using the collected bounds.
                        if (type == TYPE_UPDATE_NEW_OR_MOVED_ITEM) {
                            // animate to new point
                            if (itemPosition < routingContainer.getItemsSize()) {
                                Address item = routingContainer.getItem(itemPosition);
                                getMap().animateTo(Convert.toLatLng(item));
                            }
                        }
                        else {
                            // Skips the bounds animation while the activity is absent or
                            // finishing.
                            if (activity != null && !activity.isFinishing()) {
                                getMap().animateToBounds(minLatitude, minLongitude, maxLatitude, maxLongitude);
                            }
                        }
                    }

                    else {
                        // With no geometry, any drawn route is removed. If exactly one marker
                        // exists, as after the first waypoint, the camera centers on it at
                        // standard zoom.
                        Iterator<Polyline> it4 = mPolylines.iterator();
                        while (it4.hasNext()) {
                            Polyline p = it4.next();
                            p.remove();
                        }
                        if (mMarkers.size() == 1) {
                            Marker m = mMarkers.keySet().iterator().next();
                            getMap().animateWithStandardZoomTo(m.getPosition());
                        }
                    }

                    // enable or disable the elevation profile fragment
                    mMapFragment.enableElevationProfileFragment(routingContainer);

                    // Refreshes the info bar from the stored results after every run that was not
                    // cancelled and found a map.
                    showRoutingInfoBar();
                }
            }
        }
    }

    /**
     * The child map. A named class, so the fragment manager can create it again when the activity
     * is recreated; its marker listener is the TourPlanningMapFragment.
     */
    public static class WaypointMapFragment extends MarkerMapFragment {

        /**
         * Adds one info window action. Its runnable looks up the quad tree node behind the tapped
         * marker and goes on only if that node holds a single item. That item goes to
         * onNewNamedMarkerRequested of the marker listener, which TourPlanningMapFragment sets on
         * resume, so the item's title becomes the waypoint name.
         */
        @Override
        public MapClusterInfoWindowClickListener.InfoWindowOption[] getAdditionalOptions(final Marker marker) {
            return new MapClusterInfoWindowClickListener.InfoWindowOption[] { new MapClusterInfoWindowClickListener.InfoWindowOption(getString(R.string.Als_Wegpunkt_verwenden), new Runnable() {

                @Override
                public void run() {
                    QuadTreeNode node = getClusterEngine().tryGetQuadTreeNodeByMarker(marker);
                    // A null node or a cluster of several items does nothing, since there is no
                    // single position and title to use.
                    if (node != null && node.hasSingleClusterable()) {
                        getMarkerListener().onNewNamedMarkerRequested(node.getFirstClusterable());
                    }
                }
            }) };
        }
    }
}
