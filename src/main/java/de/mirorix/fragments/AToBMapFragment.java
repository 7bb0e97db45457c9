/*
 * Lets the user build a route between waypoints on a map. It adds a WaypointMapFragment under
 * MARKERMAP_TAG to the activity's fragment manager and registers itself as that map's marker
 * listener. Map taps, picks of a named tour or POI, marker drags and deletions become
 * RoutingAddress requests or deletion requests for the hosting activity, which must implement
 * AToBRoutingListener. The activity answers through updateMarkers, applyRoute and showProgress,
 * and this fragment draws the markers and the route line and shows distance and time in the map's
 * info bar. On each resume it polls until the map is ready and then asks the activity for a
 * refresh.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.clustering.QuadTreeNode;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapClusterInfoWindowClickListener;
import de.mirorix.maps.MapRoutingResult;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AToBMapFragment extends SherlockFragment implements MarkerMapFragment.MarkerListener
{
    /**
     * The hosting activity, cast in onAttach; every waypoint, deletion and refresh request from
     * this fragment goes to it.
     */
    private AToBBackendFragment.AToBRoutingListener mListener;
    /**
     * Markers drawn by updateMarkers. The values are always null, so the map only serves as a set
     * that clearMarkers and onMarkerDeleted remove from.
     */
    private HashMap<Marker, Object> mMarkers;
    /**
     * Route lines on the map. Each applyRoute empties the list before adding, so afterwards it
     * holds at most one line.
     */
    private List<Polyline> mPolylines;
    private ProgressBar mProgressBar;
    /**
     * The handler from the latest onResume, kept so onPause can cancel its pending poll.
     */
    private Handler mPollHandler;

    /**
     * Tag used both to add the map fragment and to find it again in getMapFragment.
     */
    public static final String MARKERMAP_TAG = "markermap";

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        // Both collections are created before any view exists, so clearMarkers and clearRoute in
        // onDestroyView always find them.
        mPolylines = new ArrayList<Polyline>();
        mMarkers = new HashMap<Marker, Object>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         View view = inflater.inflate(R.layout.progress_fragment_holder, container, false);
         mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

         // Only a fresh start adds the map. After recreation the fragment manager restores the
         // earlier map fragment under the same tag, and adding another would stack a second map.
         if(savedInstanceState == null){
             getSherlockActivity().getSupportFragmentManager().beginTransaction().add(R.id.progress_fragment_container, new WaypointMapFragment(), MARKERMAP_TAG).commit();
         }
         return view; 
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Fails at attach time, with a clear message, when the activity cannot receive routing
            // requests.
            mListener = (AToBBackendFragment.AToBRoutingListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement AToBRoutingListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set again on every resume so that a map fragment restored by the fragment manager also
        // reports to this fragment.
        getMapFragment().setMarkerListener(this);
        // A new handler is created on every resume. The first check runs after 500 ms and then
        // repeats every 500 ms until the map is available or the fragment pauses. The refresh is
        // therefore requested at most once per resume, and never if the map never becomes available.
        final Handler handler = new Handler();
        mPollHandler = handler;
        // Poll until the map is available, then request a refresh
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (getMap().mapAvailable())
                {
                    if(mListener != null)
                    {
                        mListener.onMapRefreshRequested();
                    }
                    handler.removeCallbacksAndMessages(null);
                }
                else
                {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    public void onPause()
    {
        // Drops the pending poll so no refresh request fires while the fragment is paused.
        if (mPollHandler != null)
        {
            mPollHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        // Markers and polylines live on the map, so they are removed before the view goes away.
        clearMarkers();
        clearRoute();
        Log.e(getClass(),"onDestroyView() removed markers and polylines");
        super.onDestroyView();
    }


    /**
     * A null name means a plain map tap, and the address is then flagged as needing an update. A
     * name from a tour or POI leaves the flag false.
     */
    private void handleMarkerRequest(LatLng position, String name) {
        RoutingAddress address = new RoutingAddress(Locale.getDefault());
        address.setLatitude(position.latitude);
        address.setLongitude(position.longitude);
        address.setFeatureName(name);
        address.setNeedsUpdate(name == null);

        if (mListener != null) {
            mListener.onNewWaypointRequested(address);
        }
    }

    @Override
    public void onNewNamedMarkerRequested(TourOrPoi tourOrPoi) {
        // The tour's or POI's position and title become the waypoint, so this address is not
        // flagged for update.
        final LatLng position = tourOrPoi.asLatLng();
        final String name = tourOrPoi.getTitle();

        handleMarkerRequest(position, name);
    }

    @Override
    public void onNewMarkerRequested(LatLng position) {
        handleMarkerRequest(position, null);
    }

    /**
     * The marker's title identifies which waypoint to replace. The new address has only the drop
     * position and no name, so it is always flagged for update.
     */
    @Override
    public void onMarkerMoved(Marker marker)
    {
        RoutingAddress address = new RoutingAddress(Locale.getDefault());
        address.setLatitude(marker.getPosition().latitude);
        address.setLongitude(marker.getPosition().longitude);
        address.setNeedsUpdate(true);

        if (mListener != null)
        {
            mListener.onWaypointChangeRequested(address, marker.getTitle());
        }
    }

    @Override
    public void onMarkerDeleted(Marker marker)
    {
        // The listener hears of the deletion by title before the marker leaves the map and the
        // set.
        if (mListener != null)
        {
            mListener.onWaypointDeletionRequested(marker.getTitle());
        }
        mMarkers.remove(marker);
        marker.remove();
    }

    /**
     * Ignored until onCreateView has found the progress bar.
     */
    public void showProgress(boolean value){
        if(mProgressBar != null){
            mProgressBar.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces every marker with the given options. The caller's list is emptied afterwards, so it
     * cannot be reused for a second call.
     */
    public void updateMarkers(ArrayList<MarkerOptions> markerOptionList)
    {
        clearMarkers();
        for (MarkerOptions options : markerOptionList)
        {
            mMarkers.put(getMap().addMarker(options), null);
        }
        markerOptionList.clear();
    }

    /**
     * Every call first clears the old route and the info bar, so a null result leaves the map
     * without a route. For geometry "11.5,47.2 11.6,47.3" two points are added, LatLng(47.2, 11.5)
     * and LatLng(47.3, 11.6). A pair without a comma or with non-numeric text throws while
     * parsing.
     */
    public void applyRoute(MapRoutingResult routingResult)
    {
        clearRoute();
            
        if (routingResult != null)
        {
            String geometry = routingResult.getGeometry();
            if(geometry != null && geometry.length() > 0)
            {
                for(Polyline poly : mPolylines)
                {
                    poly.remove();
                }
                PolylineOptions polylineOptions = new PolylineOptions();
                // Alpha 200 of 255 makes the red line slightly see-through, and z-index 2 draws it
                // above map items with a lower z-index.
                polylineOptions.zIndex(2);
                polylineOptions.color(Color.argb(200, 255, 50, 50));
                
                // Geometry is a space separated list of "lon,lat" pairs
                String[] geometryLatLon = geometry.split(" ");
                
                for(int i = 0; i < geometryLatLon.length; i++)
                {
                    String[] latlon = geometryLatLon[i].split(",");
                    // The pair order is longitude first, so index 1 is the latitude.
                    double lat = Double.valueOf(latlon[1]);
                    double lon = Double.valueOf(latlon[0]);
                    polylineOptions.add(new LatLng(lat, lon));
                }
                mPolylines.add(getMap().addPolyline(polylineOptions));
            }
            
            // The camera moves to the result's bounds only when the map is ready. The info bar is
            // shown even when the geometry is empty.
            if (getMap().mapAvailable())
            {
                getMap().animateToBounds(routingResult.getBounds());
            }
            
            showRoutingInfoBar(routingResult);
        }
    }

    private void clearMarkers()
    {
        for (Marker m : mMarkers.keySet())
        {
            m.remove();
        }
        mMarkers.clear();
    }

    private void clearRoute()
    {
        // Hiding the info bar here makes the distance and time disappear together with the route
        // line.
        getMapFragment().hideInfoBar();
        for(final Polyline poly : mPolylines)
        {
            poly.remove();
        }
        mPolylines.clear();
    }

    private void showRoutingInfoBar(final MapRoutingResult routingResult)
    {

        if (routingResult != null)
        {
            // Each text is a localized label, a space and the value: the distance with its unit
            // from UnitUtils, and the overall time rounded to a whole number and formatted as
            // hours and minutes.
            final String distanceString = MyApplication.getStringValue(R.string.Strecke__) + " " + UnitUtils.getLengthValue(routingResult.getOverallDistance()).getValueWithUnit();
            final String timeString     = MyApplication.getStringValue(R.string.Dauer__) + " " + TimeFormat.format(TimeFormat.Format.HH_HOURS_MM_MINUTES, Math.round(routingResult.getOverallTime()));
            getMapFragment().showInfoBar(distanceString, "", timeString);
        }
        else
        {
            getMapFragment().hideInfoBar();
        }
    }

    private MapAccess getMap()
    {
        return getMapFragment().getMap();
    }

    private MarkerMapFragment getMapFragment()
    {
        // Looked up by tag on each call instead of stored, so it always returns the instance the
        // fragment manager currently holds.
        return (MarkerMapFragment)getSherlockActivity().getSupportFragmentManager().findFragmentByTag(MARKERMAP_TAG);
    }

    /**
     * The map. A named class, so the fragment manager can create it again when the activity is
     * recreated; its marker listener is the AToBMapFragment.
     */
    public static class WaypointMapFragment extends MarkerMapFragment {
        /**
         * Adds one info window option that makes the tapped marker a named waypoint. The marker
         * may stand for a cluster. Only when its quadtree node reports a single clusterable is
         * that item passed to onNewNamedMarkerRequested; in every other case the option does
         * nothing.
         */
        @Override
        public MapClusterInfoWindowClickListener.InfoWindowOption[] getAdditionalOptions(final Marker marker) {
            return new MapClusterInfoWindowClickListener.InfoWindowOption[] {
                    new MapClusterInfoWindowClickListener.InfoWindowOption(getString(R.string.Als_Wegpunkt_verwenden), new Runnable() {
                        @Override
                        public void run() {

                            QuadTreeNode potentialNode = getClusterEngine().tryGetQuadTreeNodeByMarker(marker);

                            if(potentialNode != null && potentialNode.hasSingleClusterable()){
                                getMarkerListener().onNewNamedMarkerRequested(potentialNode.getFirstClusterable());
                            }
                        }
                    })
            };
        }
    }
}
