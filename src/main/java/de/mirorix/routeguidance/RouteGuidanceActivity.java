/*
 * Runs the guidance screen. onCreate reads the route bundle and hands it to an
 * InitRouteGuidanceTask, which builds a RouteCourse off the UI thread. Its answer in
 * onRouteGuidanceInitialized stores the course, starts the track recorder and fills the panel, and
 * the map lines follow once the map fragment is ready. After that, each recorder callback is moved
 * onto the UI thread, where the course places the user anew and the position layer and panel are
 * redrawn. mCourse stays null until the task answers, and every update step checks for that.
 * onDestroy stops pending posts, the task and the recorder.
 */
package de.mirorix.routeguidance;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.maps.MapAccess;
import de.mirorix.tracking.ITrackRecorderListener;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;
import de.mirorix.utils.UnitUtils.IValueWithUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Route guidance along a route (RouteGuidance.start for a tour, the A-to-B screen for its route):
 * the extra "guidanceinput" (GuidanceInput.createBundle) gives the route, "headerText" the title.
 * The map shows the route, its crossings and the user's position on it; the panel shows the turn
 * and distance at the next crossing (and at the one after it when that follows closely), the
 * remaining way, the way and time gone so far, and the distance to the route when the user has
 * left it. The position comes from a track recorder of its own, which runs while the screen is
 * open.
 */
public class RouteGuidanceActivity extends ActionBarActivity implements BaseMapFragment.MapFragmentContainerHolder,
        InitRouteGuidanceTask.IInitRouteGuidanceListener, ITrackRecorderListener {

    /**
     * Holds a bundle made by GuidanceInput.createBundle. Without it, or with a blank geometry, the
     * screen closes at once.
     */
    public static final String EXTRA_GUIDANCE_INPUT = "guidanceinput";

    /**
     * getMap and isMapMissing look the fragment up by this tag, which also finds the fragment that
     * the fragment manager restores after a recreation.
     */
    private static final String MAP_TAG = "routeguidancemap";
    /** how often the map is checked for being ready, in milliseconds */
    private static final long MAP_POLL_MILLIS = 500;

    private GuidanceInput mInput;
    /**
     * Null until the init task delivers a route, so position callbacks that come earlier change
     * nothing.
     */
    private RouteCourse mCourse;
    private TrackRecorder mTrackRecorder;
    /**
     * Cleared when the task answers, so onDestroy only cancels a task that is still running.
     */
    private InitRouteGuidanceTask mInitTask;
    /**
     * Created with the activity on the UI thread, so its posted runnables run there too.
     */
    private final Handler mHandler = new Handler();

    /**
     * Position layers are drawn by updatePosition only after this is set. Before that, drawRoute
     * draws the position itself the first time.
     */
    private boolean mRouteDrawn;
    /**
     * Map objects are kept so that drawPosition can remove the old ones before adding new ones.
     */
    private final List<Polyline> mRouteLines = new ArrayList<Polyline>();
    private final List<Marker> mWaypointMarkers = new ArrayList<Marker>();
    private Marker mMyLocationMarker;
    private Polyline mNearestLegLine;
    private Polyline mBeeline;

    private View mPanel;
    private View mProgress;
    private ImageView mNextDirectionImage;
    private TextView mNextDistanceText;
    private View mAfterNextLayout;
    private ImageView mAfterNextDirectionImage;
    private TextView mAfterNextDistanceText;
    private TextView mRemainingText;
    private TextView mRecentText;
    private TextView mOffRouteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_guidance_activity);
        if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
            setTitle(R.string.Navigation_starten);
        }

        Bundle inputBundle = getIntent().getBundleExtra(EXTRA_GUIDANCE_INPUT);
        mInput = inputBundle != null ? new GuidanceInput(inputBundle) : null;
        // hasGeometry is false both for a missing geometry and for one of only blanks.
        if (mInput == null || !mInput.hasGeometry()) {
            Toast.makeText(this, R.string.Fuer_diese_Tour_ist_keine_Route_vorhanden_, Toast.LENGTH_LONG).show();
            // The return skips the rest of onCreate, so no recorder or task exists; onDestroy
            // checks both for null for this reason.
            finish();
            return;
        }

        // guidance is looked at while walking
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPanel = findViewById(R.id.route_guidance_panel);
        mProgress = findViewById(R.id.route_guidance_progress);
        mNextDirectionImage = (ImageView) findViewById(R.id.route_guidance_next_direction);
        mNextDistanceText = (TextView) findViewById(R.id.route_guidance_next_distance);
        mAfterNextLayout = findViewById(R.id.route_guidance_after_next);
        mAfterNextDirectionImage = (ImageView) findViewById(R.id.route_guidance_after_next_direction);
        mAfterNextDistanceText = (TextView) findViewById(R.id.route_guidance_after_next_distance);
        mRemainingText = (TextView) findViewById(R.id.route_guidance_remaining);
        mRecentText = (TextView) findViewById(R.id.route_guidance_recent);
        mOffRouteText = (TextView) findViewById(R.id.route_guidance_off_route);

        // after a recreation the fragment manager restores the map
        if (savedInstanceState == null) {
            BaseMapFragment map = new BaseMapFragment();
            Bundle args = new Bundle();
            args.putString(BaseMapFragment.TRACKING_MODE_KEY, BaseMapFragment.LocationTrackingMode.ROUTE_GUIDANCE.name());
            args.putBoolean(BaseMapFragment.HIDE_POSITION_KEY, true);
            args.putBoolean(BaseMapFragment.HIDE_CONTENT_PANEL_KEY, true);
            map.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.route_guidance_map_container, map, MAP_TAG).commit();
        }

        // The listener is registered now, but tracking starts only once the course exists.
        mTrackRecorder = new TrackRecorder();
        mTrackRecorder.addTrackRecorderListener(this);

        mProgress.setVisibility(View.VISIBLE);
        // The result comes back through onRouteGuidanceInitialized; null there means no route
        // could be built.
        mInitTask = new InitRouteGuidanceTask(this);
        mInitTask.runOnThreadPool(mInput);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending map poll, so drawRoute cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mInitTask != null) {
            // cancel(false) does not interrupt work already running, so the callback still checks
            // isFinishing.
            mInitTask.cancel(false);
        }
        if (mTrackRecorder != null) {
            mTrackRecorder.stopTracking();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ guidance

    @Override
    public void onRouteGuidanceInitialized(RouteCourse route) {
        mInitTask = null;
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        if (route == null) {
            Toast.makeText(this, R.string.Die_Routinganfrage_lieferte_kein_Ergebnis_, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mCourse = route;
        // If tracking cannot start, guidance goes on anyway: the panel shows the route without a
        // position.
        if (!mTrackRecorder.startOrResumeTracking()) {
            Toast.makeText(this, R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
        }
        updatePanel();
        drawRouteWhenMapIsReady();
    }

    /**
     * The map fragment's map comes after its view: the route is drawn once it can be drawn on.
     */
    private void drawRouteWhenMapIsReady() {
        // The first check runs at once, and further checks follow every MAP_POLL_MILLIS. Polling
        // ends when the map is ready or known to be missing; in the missing case mRouteDrawn stays
        // false, so only the panel keeps updating.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MapAccess map = getMap();
                if (map != null) {
                    drawRoute(map);
                } else if (!isMapMissing()) {
                    mHandler.postDelayed(this, MAP_POLL_MILLIS);
                }
            }
        });
    }

    private void drawRoute(MapAccess map) {
        mRouteLines.add(map.addPolyline(mCourse.createRoute()));
        ArrayList<MarkerOptions> waypoints = mCourse.createWaypoints();
        if (waypoints != null) {
            for (MarkerOptions waypoint : waypoints) {
                mWaypointMarkers.add(map.addMarker(waypoint));
            }
        }
        mRouteDrawn = true;
        // A position may already be known when the map becomes ready, so it is drawn right away.
        drawPosition(map);

        // without a position the route is shown from its start
        if (!mCourse.hasPosition() && waypoints != null && !waypoints.isEmpty()) {
            map.moveWithStandardZoomTo(waypoints.get(0).getPosition());
        }
    }

    /**
     * Draws the user's position, the leg the user is on and the beeline back to the route anew.
     */
    private void drawPosition(MapAccess map) {
        // Each call removes every old layer before adding new ones, so repeated updates never
        // stack lines or markers.
        if (mMyLocationMarker != null) {
            mMyLocationMarker.remove();
            mMyLocationMarker = null;
        }
        if (mNearestLegLine != null) {
            mNearestLegLine.remove();
            mNearestLegLine = null;
        }
        if (mBeeline != null) {
            mBeeline.remove();
            mBeeline = null;
        }

        // Either layer may be absent: both create methods can return null, and then nothing is
        // added.
        PolylineOptions nearestLeg = mCourse.createNearestLeg();
        if (nearestLeg != null) {
            mNearestLegLine = map.addPolyline(nearestLeg);
        }
        PolylineOptions beeline = mCourse.createBeeline();
        if (beeline != null) {
            mBeeline = map.addPolyline(beeline);
        }
        mMyLocationMarker = map.addMarker(mCourse.createMyLocation());
    }

    /**
     * Places the user on the route anew and shows it.
     */
    private void updatePosition() {
        if (mCourse == null || isFinishing()) {
            return;
        }
        // The map layers are redrawn only when updateUserPosition returns true, and only once the
        // route is drawn. The panel is refreshed on every call, whatever that returns.
        if (mCourse.updateUserPosition(mTrackRecorder)) {
            MapAccess map = getMap();
            if (map != null && mRouteDrawn) {
                drawPosition(map);
            }
        }
        updatePanel();
    }

    private void updatePanel() {
        if (mCourse == null) {
            mPanel.setVisibility(View.GONE);
            return;
        }
        mPanel.setVisibility(View.VISIBLE);

        // Without a position, the direction and distance stay null, so showDirection hides the
        // image and empties the text.
        Direction next = mCourse.hasPosition() ? mCourse.getDirectionAtNextCrossing() : null;
        IValueWithUnit nextDistance = mCourse.hasPosition() ? mCourse.getDistanceToNextCrossing() : null;
        showDirection(mNextDirectionImage, mNextDistanceText, next, nextDistance);

        Direction afterNext = mCourse.hasPosition() ? mCourse.getDirectionAtCrossingAfterNext() : null;
        IValueWithUnit afterNextDistance = mCourse.hasPosition() ? mCourse.getDistanceCrossingAfterNext() : null;
        // The second crossing's row is shown only when the course gives a direction for it.
        mAfterNextLayout.setVisibility(afterNext != null ? View.VISIBLE : View.GONE);
        showDirection(mAfterNextDirectionImage, mAfterNextDistanceText, afterNext, afterNextDistance);

        mRemainingText.setText(getString(R.string.Noch_uebrig) + ": "
                + UnitUtils.getLengthValue(mCourse.getRemainingDistance()).getValueWithUnit());
        // The recent time is divided by 60 before formatting; for example, 5400 becomes 90.0.
        mRecentText.setText(getString(R.string.Bisher) + ": "
                + UnitUtils.getLengthValue(mCourse.getRecentDistance()).getValueWithUnit() + ", "
                + TimeFormat.format(TimeFormat.Format.HH_h_MM_min, mCourse.getRecentTime() / 60d));

        // The distance to the route is shown only when a position exists and the course reports
        // that the user has left the route.
        if (mCourse.hasPosition() && mCourse.userLeavedRoute()) {
            mOffRouteText.setText(getString(R.string.Abstand_zur_Route) + ": " + mCourse.getDistanceToRoute().getValueWithUnit());
            mOffRouteText.setVisibility(View.VISIBLE);
        } else {
            mOffRouteText.setVisibility(View.GONE);
        }
    }

    private static void showDirection(ImageView image, TextView text, Direction direction, IValueWithUnit distance) {
        if (direction != null) {
            image.setImageResource(direction.getDrawableResId());
            image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space, so the distance text next to it does not shift.
            image.setVisibility(View.INVISIBLE);
        }
        text.setText(distance != null ? distance.getValueWithUnit() : "");
    }

    /**
     * @return the map when it can be drawn on, else null
     */
    private MapAccess getMap() {
        BaseMapFragment fragment = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        // Null when the fragment is not found, has no map yet, or its map is not yet available.
        return fragment != null && fragment.getMap() != null && fragment.getMap().mapAvailable() ? fragment.getMap() : null;
    }

    /**
     * @return true when the map cannot be shown at all
     */
    private boolean isMapMissing() {
        BaseMapFragment fragment = (BaseMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
        // False while the fragment cannot be found, so polling goes on until it appears.
        return fragment != null && fragment.playServicesMissing();
    }

    // ------------------------------------------------------------------ ITrackRecorderListener

    @Override
    public void onRecordingStatusChanged(TrackRecorder.RecordingStatus status) {
        // guidance follows the positions only
    }

    @Override
    public void onNewTrackPoint(Vector<Location> trackPoints, Location newPoint) {
        // Track points, estimated locations and ticks all lead to the same position update.
        postPositionUpdate();
    }

    @Override
    public void onNewEstimatedLocation(Location location) {
        postPositionUpdate();
    }

    /**
     * The recorder ticks in a thread of its own: the position is taken anew once a second.
     */
    @Override
    public void onTick(int recordingTimeInSeconds) {
        postPositionUpdate();
    }

    private void postPositionUpdate() {
        // Recorder callbacks may come from another thread, and the views and map may only be
        // changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePosition();
            }
        });
    }
}
