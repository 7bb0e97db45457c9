/*
 * Shows on the map either a clustered list of tours and points of interest or one detailed tour or
 * point, with a progress bar while LoadDetailsTask builds that object's markers and polylines.
 * Detail data from onNewDetailedData or onResume starts the task; doInBackground creates marker
 * and polyline options and passes each through publishProgress to onProgressUpdate, which adds it
 * to the map and records it in mMapObjects. List callbacks instead feed the cluster engine and
 * move the camera. The flag mCameraInitialized is shared by the resume, last-polyline and
 * post-execute paths, so the first automatic camera move happens only once per fragment instance,
 * and onDestroyView cancels the task and clears mMapObjects.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.adapters.DnDListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.clustering.QuadTreeNode;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorCategory;
import de.mirorix.maps.MapObjectContainer;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.Pois;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.routing.Routing;
import de.mirorix.routing.RoutingNetwork;
import de.mirorix.routing.RoutingResult;
import de.mirorix.routing.RoutingResultExtractor;
import de.mirorix.tracking.TrackingTabActivity;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapFragmentContainer extends BaseMapFragment implements IDetailListFragment, IDetailsFragment,
        GoogleMap.InfoWindowAdapter {

    private ProgressBar mProgressBar;
    private LoadDetailsTask mLoadDetailsTask;
    /**
     * Holds the markers and polylines drawn for the current detail object, plus their bounds; it
     * is created in onCreate, so it outlives view recreation, and is cleared in onDestroyView and
     * before each new load.
     */
    private MapObjectContainer mMapObjects;
    /**
     * Set once the camera has been moved automatically and checked before each such move; nothing
     * here sets it back to false.
     */
    private boolean mCameraInitialized = false;

    @Override
    public void onCreate(final Bundle instanceState) {
        super.onCreate(instanceState);
        mMapObjects = new MapObjectContainer();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle instanceState) {
        final View rootView = super.onCreateView(inflater, container, instanceState);
        Log.e(this.getClass(), "OnCreateView MapFragmentContainer");

        this.mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarMap);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getMap().mapAvailable()) {
            this.getMap().setInfoWindowAdapter(this);

            // Rebuilds only when no marker is present. In the list activity the camera is fitted
            // to the clusterables on the first resume only; in the details activity the activity's
            // current object is loaded again.
            if (!this.mMapObjects.hasMarker()) {
                final Activity activity = this.getActivity();

                if (activity instanceof DetailListTabActivity) {
                    if (mCameraInitialized) {
                        return;
                    } else {
                        mCameraInitialized = true;
                    }

                    this.getClusterEngine().moveCameraToClusterablesBounds();
                } else if (activity instanceof DetailsTabActivity) {
                    onNewDetailedData(((DetailsTabActivity) activity).getCurrentObjectData());
                }
            }

            Log.e(this.getClass(), "onResume()");
        }

    }

    @Override
    public void onDestroyView() {
        // The task is cancelled without interrupting it, and the recorded markers and polylines
        // are removed before the base class tears the view down, so the next onResume rebuilds
        // them.
        if (this.mLoadDetailsTask != null) {
            this.mLoadDetailsTask.cancel(false);
        }

        this.mMapObjects.clear();
        Log.e(this.getClass(), "onDestroyView() removed markers");
        super.onDestroyView();
    }

    @Override
    public View getInfoContents(final Marker marker) {
        return this.getInfoWindow().getContents(marker);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return this.getInfoWindow().getWindow(marker);
    }

    @Override
    public void onInfoWindowClickedCallback(final Marker marker) {
        // The marker is looked up first among the detail markers in mMapObjects and then in the
        // cluster engine, where only a node holding exactly one item counts; clicks on clusters of
        // several items do nothing.
        TourOrPoi clickedTourOrPoi = this.mMapObjects.getObject(marker);

        if (clickedTourOrPoi == null) {
            final QuadTreeNode node = this.getClusterEngine().tryGetQuadTreeNodeByMarker(marker);

            if (node != null && node.hasSingleClusterable()) {
                clickedTourOrPoi = node.getFirstClusterable();
            }
        }

        if (clickedTourOrPoi != null) {
            // start the object detail activity
            if (clickedTourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
                final Intent trackingIntent = new Intent(this.getActivity(), TrackingTabActivity.class);
                trackingIntent.putExtra("headerText", clickedTourOrPoi.getTitle());
                this.startActivity(trackingIntent);
            } else {
                final String objectId = clickedTourOrPoi.getId();
                final String type = clickedTourOrPoi.getType();
                final String title = clickedTourOrPoi.getTitle();

                final Intent detailIntent = new Intent(this.getActivity(), DetailsTabActivity.class);
                detailIntent.putExtra("headerText", title);
                detailIntent.putExtra("objectId", objectId);
                detailIntent.putExtra("objectType", type);
                this.startActivity(detailIntent);
            }
        }
    }

    @Override
    public IDetailListFragment.DetailListTabType getTabType() {
        return IDetailListFragment.DetailListTabType.MAP;
    }

    @Override
    public void onNewDetailedData(final DetailedTourOrPoi newDetailed) {
        if (this.getMap().mapAvailable() && newDetailed != null) {

            // A new load starts only if there is no task, the last one is no longer running, or it
            // was cancelled; data that arrives while a load runs is dropped, together with the
            // elevation and bounds updates below.
            if (this.mLoadDetailsTask == null || this.mLoadDetailsTask.getStatus() != AsyncTask.Status.RUNNING
                    || this.mLoadDetailsTask.isCancelled()) {
                // Remove all markers and polylines from previous tasks
                this.mMapObjects.clear();

                // load markers and polylines of the object in the background
                this.mLoadDetailsTask = new LoadDetailsTask();
                this.mLoadDetailsTask.runOnThreadPool(newDetailed);

                // enable the fragment for the elevation profile if the object
                // is a routing tour
                if (newDetailed.isOfType(DetailedTourOrPoiType.routingTour)) {
                    // check if geometry is provided
                    if (newDetailed.hasGeometry()) {
                        this.enableElevationProfileFragment(newDetailed.getRoutingContainer());
                    }
                }

                // Set new bounding box to mapcontentpanelfragment
                if (newDetailed.hasGeometry()) {
                    // The content panel is a child fragment; if it isn't attached, the
                    // bounding-box update is skipped.
                    final MapContentPanelFragment mapContentPanel =
                            (MapContentPanelFragment) this.getChildFragmentManager().findFragmentById(
                                    R.id.map_content_panel_fragment_container);
                    if (mapContentPanel != null) {
                        mapContentPanel.limitToBounds(newDetailed.getGeometry());
                        Log.e(this.getClass(), "Limited MapContentPanel to BoundingBox");
                    }
                }

            }
        }
    }

    /**
     * Each progress value is an array of update kind, options and an extra, where the extra is the
     * TourOrPoi linked to a marker (or null) or the offline flag that comes with the last
     * polyline.
     */
    private class LoadDetailsTask extends AsynchronousTask<DetailedTourOrPoi, Object, Object> {

        private static final int UPDATE_POLYLINE = 1;
        private static final int UPDATE_MARKER = 2;
        private static final int UPDATE_LAST_POLYLINE = 3;
        /**
         * Receives one drawable id per routing step, in the order the steps are visited, including
         * -1 for steps without one; the polyline loop reads it by segment index to pick each
         * segment's color.
         */
        private ArrayList<Integer> colors = new ArrayList<Integer>();

        @Override
        protected void onPreExecute() {
            MapFragmentContainer.this.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(final DetailedTourOrPoi... params) {
            MapFragmentContainer.this.mMapObjects.setCurrentLocation(MapFragmentContainer.this.getLastKnownLocation());

            final DetailedTourOrPoi objectData = params[0];

            if (objectData.isTour()) {

                final String geometry = objectData.getGeometry();

                // A tour without geometry gets no marker or polyline at all and the task ends at
                // once.
                if (geometry == null) {
                    return null;
                }

                // add startmarker:
                final MarkerOptions marker = MapFragmentContainer.this.mMapObjects.createStartMarker(objectData);
                this.publishProgress(UPDATE_MARKER, marker, null);

                // Tours whose routing container lists any positions from getPositionsOfOepnvItems
                // are drawn step by step with travel-mode icons and colors; all others get one
                // polyline in the object's color, sent as the last polyline so the camera can be
                // fitted to it.
                if (objectData.getRoutingContainer() != null
                        && objectData.getRoutingContainer().getPositionsOfOepnvItems().size() > 0) {
                    markRoutingPolylineByTravelType(objectData, this.colors);
                } else {
                    final PolylineOptions polyline =
                            MapFragmentContainer.this.mMapObjects.createGeometry(geometry,
                                    objectData.getPolylineColor());
                    this.publishProgress(UPDATE_LAST_POLYLINE, polyline, objectData.isSavedOffline());
                }

                final OAApiV1 api = OAApiV1.instance(MapFragmentContainer.this.getActivity());

                // poi
                final Pois pois = objectData.getPois();
                if (pois != null) {

                    final ArrayList<String> poiIds = pois.getPoiIds();
                    String invalidIds = new String("");
                    Set<DetailedTourOrPoi> poiSet = new HashSet<DetailedTourOrPoi>();

                    // POI ids are handled in batches: each id is read from internal storage first,
                    // ids that fail are joined with commas, fetched from the web when the batch
                    // closes, and cached. Cancelling stops the loop before the next id.
                    for (int i = 0; i < poiIds.size() && !this.isCancelled(); i++) {
                        final String id = poiIds.get(i);

                        // load the poi from internal storage, collect the ids that fail for the web request
                        try {
                            DetailedTourOrPoi data = api.receiveDetailedGsonFromInternalStorage(id);
                            poiSet.add(data);
                        } catch (Exception e) {
                            if (invalidIds.length() > 0) {
                                invalidIds = invalidIds.concat("," + id);
                            } else {
                                invalidIds = invalidIds.concat(id);
                            }
                        }

                        // A batch closes at every tenth id and at the last one. With 23 ids it
                        // closes at i = 9, 19 and 22, giving batches of 10, 10 and 3; then the
                        // batch's markers are published and both buffers are reset.
                        if (i == poiIds.size() - 1 || (i + 1) % 10 == 0) {
                            if (invalidIds.length() > 0) {
                                Set<DetailedTourOrPoi> loadedDetails = api.receiveDetailedTourOrPoisFromWeb(invalidIds);
                                api.cacheDetailedGsonsToInternalStorage(loadedDetails);
                                poiSet.addAll(loadedDetails);
                            }

                            // Null entries from either source are skipped, and because poiSet is a
                            // HashSet, entries equal to one already in the batch are added to the
                            // set only once.
                            for (final TourOrPoi poi : poiSet) {

                                if (poi != null) {

                                    // An object with a latitude or longitude of exactly 0 is
                                    // treated as having no position and gets no marker.
                                    if (poi.getLatitude() != 0 && poi.getLongitude() != 0) {

                                        final MarkerOptions poiMarker =
                                                MapFragmentContainer.this.mMapObjects.createPoiMarker(poi);
                                        this.publishProgress(UPDATE_MARKER, poiMarker, poi);
                                    }
                                }
                            }
                            invalidIds = new String("");
                            poiSet.clear();
                        }
                    }
                }

            } else {
                // A point rather than a tour gets a single marker, published without a linked
                // TourOrPoi.
                if (objectData.getLatitude() != 0 && objectData.getLongitude() != 0) {
                    final MarkerOptions poiMarker = MapFragmentContainer.this.mMapObjects.createPoiMarker(objectData);
                    this.publishProgress(UPDATE_MARKER, poiMarker, null);
                }
            }
            return null;
        }

        private void markRoutingPolylineByTravelType(final DetailedTourOrPoi objectData, ArrayList<Integer> colors) {
            /*
             * Adds a marker at the start of every routing step and a polyline segment per step,
             * colored by the step's travel mode.
             */
            //get Routes from all legs combined in a single RoutingContainer
            final RoutingContainer rc = objectData.getRoutingContainer();
            Collection<RoutingResult> values = rc.getResultValues();
            // The index i counts routing results and doubles as the waypoint index into the
            // routing container; j counts the steps of the first leg of the first route of each
            // result.
            int i = 0;
            for (RoutingResult iterate : values) {
                //first route
                RoutingResult.Route r = iterate.getRoutes().get(0);
                //first leg
                RoutingResult.Leg leg = r.getLegs().get(0);
                //steps contain the waypoints to be marked
                ArrayList<RoutingResult.Step> steps = leg.getSteps();
                int j = 0;
                for (RoutingResult.Step step : steps) {
                    final MarkerOptions labelMarker = new MarkerOptions();
					/*
					 * Set the markers title to the travel line of the step or
					 * the travel mode of the routing network
					 */
                    String travelMode = step.getTravelLine();
                    // Steps without a travel line are titled with the travel mode name of the
                    // tour's routing network.
                    if (travelMode == null || travelMode.equals("")) {
                        String objectNetwork = objectData.getRoutingNetwork();
                        RoutingNetwork network = RoutingNetwork.getNetworkByName(objectNetwork);
                        travelMode = network.getTravelMode().getName();
                    }
                    labelMarker.title(" " + travelMode + " ");
                    labelMarker.anchor(0.05f, 0.05f);

                    String startAdress = null;
                    String endAdress = null;
                    // The first step starts at waypoint i and the last step ends at waypoint i +
                    // 1, wrapping to waypoint 0 after the last result; with 3 results, the last
                    // step of result 2 ends at waypoint 0. Middle steps get no waypoint address,
                    // and a leg with one step gets only the start address here.
                    if (j == 0) {
                        startAdress = DnDListAdapter.convertAddressToString(rc.getItem(i));
                    } else if (j == steps.size() - 1) {
                        if (i + 1 >= values.size()) {
                            endAdress = DnDListAdapter.convertAddressToString(rc.getItem(0));
                        } else {
                            endAdress = DnDListAdapter.convertAddressToString(rc.getItem(i + 1));
                        }
                    }
                    // Addresses still missing are filled from the names of the origin and
                    // destination in the step's getMentzInfo data.
                    if (step.getMentzInfo() != null) {
                        if (startAdress == null) {
                            startAdress = step.getMentzInfo().getFrom().getName();
                        }
                        if (endAdress == null) {
                            endAdress = step.getMentzInfo().getTo().getName();
                        }

                        labelMarker.snippet(MyApplication.getStringValue(R.string.von)
                                + " " + startAdress + "\n"
                                + MyApplication.getStringValue(R.string.bis)
                                + " " + endAdress);
                    } else {
                        // Without transport info every step shows waypoints i and i + 1 as its
                        // range, or waypoint 0 instead of i + 1 after the last result.
                        labelMarker.snippet(MyApplication.getStringValue(R.string.von) + " "
                                + DnDListAdapter.convertAddressToString(rc.getItem(i))
                                + "\n"
                                + MyApplication.getStringValue(R.string.bis) + " "
                                + DnDListAdapter.convertAddressToString(rc.getItem(i + 1 >= values.size() ? 0 : i + 1)));
                    }
                    labelMarker.draggable(false);


                    //set marker position to the startLocation
                    labelMarker.position(step.getStartLocation().getLatLng());

                    // drawable for the travel mode, -1 if there is none
                    Log.d(getClass(), "TravelMode: " + step.getTravelMode());
                    int drawable = Routing.getTravelModeDrawable(step.getTravelMode());
                    // Added before the -1 check, so the list keeps exactly one entry per step even
                    // when no drawable exists.
                    colors.add(drawable);
                    // With no drawable for the step's travel mode, the icon falls back to the
                    // default drawable of the tour's routing network.
                    if (drawable == -1) {
                        labelMarker.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(),
                                Routing.getDefaultTravelModeDrawable(objectData.getRoutingNetwork()))));
                    } else {
                        labelMarker
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApplication.getAppResources(),
                                        drawable)));
                    }
                    this.publishProgress(UPDATE_MARKER, labelMarker, null);

                    ++j;
                }
                ++i;
            }
            final String geometry = objectData.getGeometry();
            // The geometry is a space-separated list of coordinate pairs; the parsing below takes
            // index 0 of each pair as longitude and index 1 as latitude.
            String[] array = geometry.split(" ");
            // Each breakpoint is used as an exclusive end index into the coordinate array, and
            // segment k takes its color from colors.get(k), so there must be at least as many
            // colors as breakpoints.
            ArrayList<Integer> breakpoints = new RoutingResultExtractor(rc).getRoutingStepSizes();
            int cntr = 0;
            int old = 0;
            for (int breakpoint : breakpoints) {
                final PolylineOptions polyline = new PolylineOptions();
                //set Z-Index of the polyline
                polyline.zIndex(2);
                polyline.color(Routing.getPolyLineColor(colors.get(cntr)));

                for (int n = old; n < breakpoint; n++) {
                    final String string = array[n];
                    final String[] latLon = string.split(",");
                    final double lat = Double.valueOf(latLon[1]);
                    final double lon = Double.valueOf(latLon[0]);

                    // Every point widens the container's bounds, which the last polyline update
                    // uses to fit the camera.
                    MapFragmentContainer.this.mMapObjects.updateBounds(lat, lon);
                    polyline.add(new LatLng(lat, lon));
                    // After the loop old equals breakpoint - 1, so the next segment starts on the
                    // last point of this one and consecutive segments join; with breakpoints 5 and
                    // 9 the segments cover points 0 to 4 and 4 to 8.
                    old = n;
                }
                // Only the final segment goes out as the last polyline, which carries the offline
                // flag and may trigger the camera move.
                if (cntr == breakpoints.size() - 1) {
                    this.publishProgress(UPDATE_LAST_POLYLINE, polyline,
                            objectData.isSavedOffline());
                } else {
                    this.publishProgress(UPDATE_POLYLINE, polyline);
                }
                cntr++;
            }

        }

        @Override
        protected void onProgressUpdate(final Object... params) {
            // The map objects returned by addPolyline and addMarker are kept in mMapObjects so
            // they can be found on click and cleared later.
            switch ((Integer) params[0]) {
                case UPDATE_POLYLINE:
                    MapFragmentContainer.this.mMapObjects.addPolyline(
                            MapFragmentContainer.this.getMap().addPolyline(((PolylineOptions) params[1])));
                    break;
                case UPDATE_MARKER:
                    MapFragmentContainer.this.mMapObjects.addMarker(
                            MapFragmentContainer.this.getMap().addMarker((MarkerOptions) params[1]),
                            (TourOrPoi) params[2]);
                    break;
                case UPDATE_LAST_POLYLINE:
                    // do all stuff like create a new polyline and move the
                    // camera
                    MapFragmentContainer.this.mMapObjects.addPolyline(
                            MapFragmentContainer.this.getMap().addPolyline(((PolylineOptions) params[1])));
                    final Boolean offlineMode = (Boolean) params[2];

                    // The camera moves to the collected bounds only if no earlier automatic move
                    // happened; the offline flag is passed on to the animation.
                    if (MapFragmentContainer.this.mMapObjects.hasBounds() && !mCameraInitialized) {
                        mCameraInitialized = true;
                        MapFragmentContainer.this.getMap().animateTrackToBounds(MapFragmentContainer.this.mMapObjects.getBounds(), offlineMode);
                    }
                    break;
            }
        }

        @Override
        protected void onPostExecute(final Object result) {
            MapFragmentContainer.this.mProgressBar.setVisibility(View.GONE);
            final LatLng firstMarker = MapFragmentContainer.this.mMapObjects.getFirstMarkerPosition();

            // When no last-polyline update moved the camera, as for a single point, the camera
            // zooms to the first marker instead.
            if (firstMarker != null && !mCameraInitialized) {
                mCameraInitialized = true;
                MapFragmentContainer.this.getMap().animateWithStandardZoomTo(firstMarker);
            }
        }
    }

    @Override
    public void onNewDetailedDataAsync(final DetailedTourOrPoi newDetailed) {
        // do nothing
    }

    @Override
    public void onLoadingCompleted() {
        // do nothing
    }

    @Override
    public void onDetailListElementAdded(final Collection<? extends TourOrPoi> newElements,
                                         final TourOrPoi added) {
        // A single element is wrapped in a list so the plural handler does the work.
        final List<TourOrPoi> wrapper = new ArrayList<TourOrPoi>();
        wrapper.add(added);
        this.onDetailListElementsAdded(newElements, wrapper);
    }

    @Override
    public void onDetailListElementsAdded(final Collection<? extends TourOrPoi> newElements,
                                          final Collection<? extends TourOrPoi> added) {
        // A null or empty collection is ignored and leaves the camera where it is.
        if (added != null && added.size() > 0) {
            this.getClusterEngine().addClusterables(added);

            this.updateCameraAfterElementsChanged();
        }
    }

    @Override
    public void onDetailListElementRemoved(final Collection<? extends TourOrPoi> newElements,
                                           final TourOrPoi removed) {
        final List<TourOrPoi> wrapper = new ArrayList<TourOrPoi>();
        wrapper.add(removed);
        this.onDetailListElementsRemoved(newElements, wrapper);
    }

    @Override
    public void onDetailListElementsRemoved(final Collection<? extends TourOrPoi> newElements,
                                            final Collection<? extends TourOrPoi> removed) {
        // Removal only updates the clusters and does not move the camera.
        this.getClusterEngine().removeClusterables(removed);
    }

    @Override
    public void onDetailListSearchResult(final Collection<? extends TourOrPoi> searchedElements) {
        // A search result replaces every clusterable rather than adding to them.
        this.getClusterEngine().clearClusterables();
        this.getClusterEngine().addClusterables(searchedElements);
        this.updateCameraAfterElementsChanged();
    }

    @Override
    public void onDetailListSearchResultCleared(final Collection<? extends TourOrPoi> newElements) {
        // Clearing first keeps the full list from being added on top of the search result; the
        // added handler also moves the camera when the list isn't empty, and this method moves it
        // once more.
        this.getClusterEngine().clearClusterables();
        this.onDetailListElementsAdded(null, newElements);
        this.updateCameraAfterElementsChanged();
    }

    @Override
    public void onDetailListElementsCleared() {
        this.getClusterEngine().clearClusterables();
    }

    @Override
    public void onCategoryObjectsLoaded(final List<Category> categories, final TreeType treeType) {
        // get an instance of the map layer container. note that this class is not our member object but a
        // global static singleton
        final MapLayerContainer containerInstance = MapLayerContainer.instance(MapFragmentContainer.this.getActivity());

        if (treeType == TreeType.TOUR || treeType == TreeType.SKIRESORT && categories.size() > 0) {
            // add a map layer selector for category based filtering to the container
            final MapLayerSelectorCategory categoryLayerSelector = new MapLayerSelectorCategory(categories);
            containerInstance.applyMapLayerSelector(categoryLayerSelector);
        }

        // Layers are reorganized only when the map is available; the selector stays in the shared
        // container either way.
        if (this.getMap().mapAvailable()) {
            this.organizeLayers();
        }
    }

    private void updateCameraAfterElementsChanged() {
        // The camera moves only while the fragment is resumed with a view and a map; posting the
        // move to the view's queue runs it after the current work on the UI thread instead of
        // inline.
        if (this.isResumed() && this.getView() != null) {
            if (this.getMap().mapAvailable()) {
                this.getView().post(new Runnable() {

                    @Override
                    public void run() {
                        MapFragmentContainer.this.getClusterEngine().moveCameraToClusterablesBounds();
                    }
                });
            }
        }
    }
}
