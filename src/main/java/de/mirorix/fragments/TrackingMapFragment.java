/*
 * Extends the base map with track-recording buttons and draws the host activity's current track.
 * onAttach binds the host as ITrackingActivity. onCreateView adds a button layer whose start,
 * pause, stop and resume clicks call that host, and setRecordingStatus decides which of those
 * buttons is visible. Track data comes in through onNewTrackData, which empties the
 * MapObjectContainer and starts a LoadTrackTask. That task builds marker and polyline options in
 * the background, publishes them as progress, adds them to the map on the main thread, and finally
 * animates to the first marker. Live points come in through setTrackpoints. The container is
 * cleared in onDestroyView and refilled in onResume when it has no markers.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.maps.MapObjectContainer;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.tracking.ITrackingActivity;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.utils.Log;
import de.mirorix.views.MapButton;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends {@link BaseMapFragment} to show tracking specific content
 * 
 * 
 */
public class TrackingMapFragment extends BaseMapFragment implements
        ITrackingFragment
{
    /**
     * At most one load is tracked; onNewTrackData will not start a new one while this one is
     * running and not cancelled.
     */
    private LoadTrackTask mLoadTrackTask;
    /**
     * Set in onAttach and cleared in onDetach; the click handlers check it for null.
     */
    private ITrackingActivity mActivity;
    /**
     * Created in onCreate, so it outlives view recreation; it holds the objects added by the load
     * task and the recorded track points.
     */
    private MapObjectContainer mMapObjects;
    private ProgressBar mProgressBar;
    private MapButton mBtnStart;
    private MapButton mBtnStop;
    private MapButton mBtnPause;
    private MapButton mBtnResume;
    /**
     * The waypoint and image buttons stay disabled until a location is available while recording.
     */
    private ImageView mBtnAddWaypoint;
    private ImageView mBtnAddImage;

    @Override
    public void onCreate(Bundle instanceState)
    {
        super.onCreate(instanceState);
        // Created before any view exists, so onResume, onDestroyView and onNewTrackData can use
        // it.
        mMapObjects = new MapObjectContainer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle instanceState)
    {
        View rootView = super.onCreateView(inflater, container, instanceState);
        Log.e(getClass(), "OnCreateView TrackingMapFragment");

        mProgressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBarMap);

        // The recording layer is inflated without attaching it and is added to the root only after
        // its buttons are wired and the status is applied.
        RelativeLayout recordView = (RelativeLayout) inflater.inflate(
                R.layout.mapfragment_container_trackrecording_button_layer,
                container, false);

        // The button is shown but disabled; setTrackpoints or setRecordingStatus(STARTED) enables
        // it once a point exists.
        mBtnAddImage = (ImageView) rootView.findViewById(R.id.btnAddImage);
        mBtnAddImage.setVisibility(View.VISIBLE);
        mBtnAddImage.setEnabled(false);
        mBtnAddImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mActivity != null)
                {
                    mActivity.createGPXImage();
                }
            }
        });

        mBtnAddWaypoint = (ImageView) rootView.findViewById(R.id.btnAddWaypoint);
        mBtnAddWaypoint.setVisibility(View.VISIBLE);
        mBtnAddWaypoint.setEnabled(false);
        mBtnAddWaypoint.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mActivity != null)
                {
                    mActivity.createGPXWaypoint();
                }
            }
        });

        mBtnStart = (MapButton) recordView.findViewById(R.id.btnTrackRecordStart);
        mBtnStart.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Starting needs GPS to be active as well as a host activity; resume below uses
                // the same check.
                if (gpsActivated() && mActivity != null)
                {
                    mActivity.startTracking();
                }
            }
        });

        mBtnPause = (MapButton) recordView.findViewById(R.id.btnTrackRecordPause);
        mBtnPause.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mActivity != null)
                {
                    mActivity.pauseTracking();
                }
            }
        });

        mBtnStop = (MapButton) recordView.findViewById(R.id.btnTrackRecordStop);
        mBtnStop.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mActivity != null)
                {
                    mActivity.stopTracking();
                }
            }
        });

        mBtnResume = (MapButton) recordView.findViewById(R.id.btnTrackRecordResume);
        mBtnResume.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (gpsActivated() && mActivity != null)
                {
                    mActivity.resumeTracking();
                }
            }
        });

        // Applies the activity's current status, so the visible buttons match a recording already
        // in progress when the view is rebuilt.
        if (mActivity != null)
        {
            setRecordingStatus(mActivity.getRecordingStatus());
        }

        ((RelativeLayout) rootView).addView(recordView);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // Both the logo adjustment and the marker reload depend on the map being available.
        if (getMap().mapAvailable())
        {
            adjustMapLogoHeight();

            // reload if the markers have disappeared
            if (!mMapObjects.hasMarker()) {
                // After onDestroyView has emptied the container, returning to the fragment redraws
                // the activity's current track; onNewTrackData ignores null data.
                onNewTrackData(mActivity.getCurrentObjectData());
            }
            Log.e(getClass(), "onResume()");
        }
    }

    @Override
    public void onDestroyView()
    {
        // Asks the load to stop; the waypoint loop in doInBackground checks isCancelled between
        // markers.
        if (mLoadTrackTask != null) {
            mLoadTrackTask.cancel(false);
        }
        // Emptied along with the view, which lets onResume see that there are no markers and
        // reload.
        mMapObjects.clear();
        Log.e(getClass(), "onDestroyView() removed markers");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host must implement ITrackingActivity; otherwise attaching fails right away with
            // a message naming the interface.
            mActivity = (ITrackingActivity) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ITrackingActivity");
        }
    }

    @Override
    public void onDetach()
    {
        // Dropping the reference makes any later button clicks do nothing.
        mActivity = null;

        super.onDetach();
    }

    @Override
    public void onNewTrackData(GPXTrack newTrackData)
    {
        // A new load starts only when the map is ready, the data is non-null, and no uncancelled
        // load is running; a call made while a load runs is dropped, not queued, so two quick
        // updates draw only the first.
        if (getMap().mapAvailable() && newTrackData != null
                && (mLoadTrackTask == null 
                    || mLoadTrackTask.getStatus() != AsyncTask.Status.RUNNING
                    || mLoadTrackTask.isCancelled()))
        {
            // The container is emptied before the new task refills it.
            mMapObjects.clear();
            Log.e(getClass(), "onNewTrackData()");
            mLoadTrackTask = new LoadTrackTask();
            mLoadTrackTask.load(newTrackData);
        }
    }

    /**
     * STOPPED shows only start and disables the add buttons, STARTED shows only pause and enables
     * them if the activity has a last track point, and PAUSED shows stop and resume and leaves the
     * add buttons unchanged; any other status changes nothing.
     */
    public void setRecordingStatus(TrackRecorder.RecordingStatus newStatus)
    {
        switch (newStatus)
        {
            case STOPPED:
                mBtnStart.setVisibility(View.VISIBLE);
                mBtnPause.setVisibility(View.GONE);
                mBtnStop.setVisibility(View.GONE);
                mBtnResume.setVisibility(View.GONE);

                mBtnAddImage.setEnabled(false);
                mBtnAddWaypoint.setEnabled(false);
                break;

            case STARTED:
                mBtnStart.setVisibility(View.GONE);
                mBtnPause.setVisibility(View.VISIBLE);
                mBtnStop.setVisibility(View.GONE);
                mBtnResume.setVisibility(View.GONE);
                if (mActivity != null && mActivity.hasLastTrackPoint())
                {
                    mBtnAddImage.setEnabled(true);
                    mBtnAddWaypoint.setEnabled(true);
                }
                break;

            case PAUSED:
                mBtnStart.setVisibility(View.GONE);
                mBtnPause.setVisibility(View.GONE);
                mBtnStop.setVisibility(View.VISIBLE);
                mBtnResume.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setTrackpoints(Vector<Location> trackPoints)
    {
        // Enables the buttons only when exactly one point has arrived, meaning the first location;
        // later calls leave them as they are.
        if (trackPoints.size() == 1)
        {
            // enable function buttons if we got a location
            mBtnAddImage.setEnabled(true);
            mBtnAddWaypoint.setEnabled(true);
        }
        mMapObjects.addTrackPoints(trackPoints);
    }

    private void adjustMapLogoHeight()
    {
        // Posting defers the work until after layout, when the button layer's height is known.
        getMapLogoImageView().post(new Runnable()
        {

            @Override
            public void run()
            {
                // only do the calculation once
                if (getMapLogoImageView().getTag() == null)
                {
                    int buttonHeight = ((View) mBtnStart.getParent())
                            .getHeight();

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getMapLogoImageView()
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, lp.bottomMargin + buttonHeight);
                    getMapLogoImageView().setLayoutParams(lp);
                    getMapLogoImageView().setTag(true);
                }
            }
        });
    }

    /**
     * Builds map options in the background and applies them to the map in onProgressUpdate,
     * because only that step touches the map.
     */
    private class LoadTrackTask extends AsynchronousTask<Void, Object, Object>
    {
        /**
         * Progress codes travel as params[0]; UPDATE_LAST_POLYLINE also animates to the collected
         * bounds, while UPDATE_POLYLINE only draws.
         */
        private static final int UPDATE_POLYLINE = 1;
        private static final int UPDATE_MARKER = 2;
        private static final int UPDATE_LAST_POLYLINE = 3;

        private GPXTrack mTrack;

        /**
         * Each load uses a new task, because onNewTrackData creates one per call.
         */
        public void load(GPXTrack track)
        {
            mTrack = track;
            runOnThreadPool();
        }

        @Override
        protected void onPreExecute()
        {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Void... params)
        {
            // Track Geometry/Marker
            mMapObjects.setCurrentLocation(getLastKnownLocation());

            String geometry = mTrack.getGeometry();
            if (geometry != null)
            {
                // add startmarker
                MarkerOptions startMarker = mMapObjects
                        .createStartMarker(mTrack);
                // The third value becomes the TourOrPoi passed to addMarker, which is null for the
                // start marker.
                publishProgress(UPDATE_MARKER, startMarker, null);

                // add track geometry
                PolylineOptions geometryPolyline = mMapObjects.createGeometry(
                        geometry, mTrack.getPolylineColor());
                // The track geometry is published as the last polyline, so the camera moves to the
                // bounds once it has been added.
                publishProgress(UPDATE_LAST_POLYLINE, geometryPolyline);

                // add gpx items
                ArrayList<GPXWaypoint> items = mTrack.getGpxItems();
                if (items != null)
                {
                    // Cancellation is checked per waypoint, so a cancelled load stops adding
                    // markers early.
                    for (int i = 0; i < items.size() && !isCancelled(); i++)
                    {
                        GPXWaypoint item = items.get(i);

                        MarkerOptions gpxMarker = mMapObjects
                                .createGpxMarker(item);
                        publishProgress(UPDATE_MARKER, gpxMarker, null);
                    }
                }

            }

            // Template Geometry
            if (mTrack.getGeometryTemplate() != null)
            {
                // The boolean tells the container whether the template is the only line, which is
                // true when the track has no geometry of its own.
                PolylineOptions polylineOptions = mMapObjects
                        .createGeometryTemplate(mTrack.getGeometryTemplate(),
                                mTrack.getGeometry() == null);

                // Without track geometry, the template takes the bounds role; with it, the
                // template is only drawn and the camera keeps the track's bounds.
                if (mTrack.getGeometry() == null)
                {
                    publishProgress(UPDATE_LAST_POLYLINE, polylineOptions);
                }
                else
                {
                    publishProgress(UPDATE_POLYLINE, polylineOptions);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... params)
        {
            // params[0] holds the code, params[1] the options, and params[2] the TourOrPoi for
            // markers.
            switch ((Integer) params[0])
            {
                case UPDATE_POLYLINE:
                    mMapObjects.addPolyline(getMap().addPolyline(
                            (PolylineOptions) params[1]));
                    break;
                case UPDATE_LAST_POLYLINE:
                    mMapObjects.addPolyline(getMap().addPolyline(
                            (PolylineOptions) params[1]));
                    // The animation is skipped when the container has collected no bounds.
                    if (mMapObjects.hasBounds())
                    {
                        getMap().animateTrackToBounds(
                                mMapObjects.getBounds(),
                                mTrack.isSavedOffline());
                    }
                    break;
                case UPDATE_MARKER:
                    mMapObjects.addMarker(getMap().addMarker(
                            (MarkerOptions) params[1]), (TourOrPoi) params[2]);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            mProgressBar.setVisibility(View.GONE);

            // When the track has geometry, the start marker is the first marker published; if
            // there are no markers, the map is not moved.
            LatLng position = mMapObjects.getFirstMarkerPosition();

            if (position != null)
            {
                getMap().animateWithStandardZoomTo(position);
            }
        }
    }

}
