/*
 * Hosts a Google map in a child fragment and surrounds it with overlay buttons, an info bar, a
 * coordinate readout, a scale label and a logo, and wires them to the shared location service, the
 * orientation sensor and the layer selection. The map child fragment is added in
 * onActivityCreated, but the map object is only fetched in onResume; if that fails, the whole view
 * is replaced by an install prompt. Each resume reconnects the location source, cluster engine,
 * listeners and tile overlays that onPause, onStop and onDestroyView take down again. A cycling
 * tracking mode decides whether GPS fixes move the camera and whether compass readings rotate it.
 * The hosting activity must implement MapFragmentContainerHolder and is told about compass,
 * fullscreen and layer changes.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.Setting;
import de.mirorix.clustering.MapClusterEngine;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.location.LocationFormat;
import de.mirorix.location.LocationManagement;
import de.mirorix.location.LocationManagement.OnNewLocationListener;
import de.mirorix.maps.CompassLayer;
import de.mirorix.maps.MainMapLayer;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapAccess.CameraChangedListener;
import de.mirorix.maps.MapAccess.LayerInfo;
import de.mirorix.maps.MapAccess.OnAnimationFinishListener;
import de.mirorix.maps.MapClusterInfoWindowClickListener;
import de.mirorix.maps.MapClusterInfoWindowClickListener.ClusterInfoWindowOptionProvider;
import de.mirorix.maps.MapClusterInfoWindowClickListener.InfoWindowOption;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorUser;
import de.mirorix.maps.MapLayerType;
import de.mirorix.maps.MapPolygons;
import de.mirorix.maps.MapSelectionView;
import de.mirorix.maps.Polygon;
import de.mirorix.maps.Range;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.RoutingResultExtractor;
import de.mirorix.tileproviders.Overlay;
import de.mirorix.tileproviders.OverlayOptions;
import de.mirorix.utils.Convert;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkConnectivityListener;
import de.mirorix.utils.NetworkUtils;
import de.mirorix.utils.OrientationUtils;
import de.mirorix.views.MapInfoWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base fragment which links the map, compass and location display.
 */
public class BaseMapFragment extends SherlockFragment implements OnNewLocationListener, SensorEventListener,
        ClusterInfoWindowOptionProvider {

    /**
     * set bundle argument to hide compass button
     */
    public static final String HIDE_COMPASS_KEY = "hide_compass";

    /**
     * set bundle argument to hide position button
     */
    public static final String HIDE_POSITION_KEY = "hide_position";

    /**
     * set bundle argument to enable offline mode
     */
    public static final String OFFLINE_MODE_KEY = "offline_mode";

    /**
     * set bundle argument to enable location tracking mode
     */
    public static final String TRACKING_MODE_KEY = "tracking_mode";

    /**
     * set bundle argument to disable content panel
     */
    public static final String HIDE_CONTENT_PANEL_KEY = "hide_content_panel";

    /**
     * Tag under which the elevation profile fragment is added to the child fragment manager; every
     * check for whether the profile is showing looks it up by this tag.
     */
    private static final String ELEVATIONPROFILE_TAG = "elevationprofile";

    /**
     * Holder for map fragment container events
     *
     */
    public static interface MapFragmentContainerHolder {
        /**
         * Called when the compass view is toggled.
         * 
         * @param visible
         *            true, if the compass view is visible, false otherwise.
         */
        void onCompassToggled(boolean visible);

        /**
         * Called when the map fragment's fullscreen mode is toggled.
         * 
         * @param enabled
         *            true, if the fullscreen mode is enabled, false otherwise.
         */
        void onFragmentFullscreenToggled(boolean enabled);

        /**
         * Called after the layer selection dialog has been cancelled and the chosen base layer,
         * its overlays and the content panel have been applied again.
         */
        void onSelectedLayerChanged();
    }

    /**
     * A location tracking mode defines how the map interacts with location
     * updates.
     *
     */
    public static enum LocationTrackingMode {
        /**
         * The map does not follow location updates.
         */
        NONE,

        /**
         * The map will be centered on location updates.
         */
        TRACK,

        /**
         * The mode behaves like {@link #TRACK} and also rotates the map
         * according to the compass bearing.
         */
        TRACK_N_ROTATE,

        /**
         * The map is set up for route guidance.
         */
        ROUTE_GUIDANCE;

        /**
         * Get the next tracking mode in a round-robin
         * 
         * @return a tracking mode, never null.
         */
        public LocationTrackingMode getNext() {
            // The location button walks NONE, TRACK, TRACK_N_ROTATE and back to NONE, so three
            // presses return to the start. ROUTE_GUIDANCE maps to itself, so once it is set
            // through TRACKING_MODE_KEY the button cannot leave it.
            LocationTrackingMode mode;
            switch (this) {
            case NONE:
                mode = TRACK;
                break;
            case TRACK:
                mode = TRACK_N_ROTATE;
                break;
            case TRACK_N_ROTATE:
                mode = NONE;
                break;
            case ROUTE_GUIDANCE:
                mode = ROUTE_GUIDANCE;
                break;
            default:
                mode = NONE;
                break;
            }
            return mode;
        }
    }

    /**
     * Created in onAttach; its underlying map is only set in onResume, so mapAvailable() is false
     * before the first resume and stays false when Play Services are missing.
     */
    private MapAccess mMap;
    /**
     * Overlays that organizeLayers creates for the selected layer. Each reorganisation and each
     * onPause removes them from the map and empties the list.
     */
    private List<Overlay> mTileOverlays;
    private MapClusterEngine mClusterEngine;
    private RelativeLayout mInfoBar;
    private TextView mTextViewLeftInfoBar;
    private TextView mTextViewCenterInfoBar;
    private TextView mTextViewRightInfoBar;
    private TextView mTextViewLocationDegrees;
    /**
     * True while the compass layer view is the last child of the fragment's root view.
     */
    private boolean mCompassViewEnabled = false;
    private boolean mFullscreenEnabled = false;
    private ImageView mBtnCompass;
    private ImageView mBtnFullscreen;
    private ImageView mBtnAdditional;
    private ImageView mBtnLocation;
    private ImageView mBtnLayer;
    private ImageView mImageViewMapLogo;
    private ImageView mImageViewMapScale;
    private TextView mTextViewMapScale;
    private LocationManagement mLocationManagement;
    private NetworkConnectivityListener mNetworkListener;
    /**
     * Set only from OFFLINE_MODE_KEY; when true, the zoom range reported to the map is capped at
     * level 16.
     */
    private boolean mOfflineMode;
    private MapInfoWindow mInfoWindow;
    /**
     * Set once onResume fails to obtain a map; reported by playServicesMissing().
     */
    private boolean mPlayServicesMissing = false;
    private ImageView mImageTrackingCourse;
    private MapLayerContainer mMapLayerContainer;
    /** Reference to the SensorManager. */
    private SensorManager mSensorManager;
    /** The current location tracking mode. */
    private LocationTrackingMode mLocationTrackingMode;
    /**
     * Keeps the slow network dialog to at most one showing per fragment instance; it is set before
     * the dialog opens and never reset.
     */
    private boolean mBadNetworkMessageAppeared;
    /**
     * Lets moveCameraToStartingPoint run only on the first resume outside route guidance, so later
     * resumes keep the camera where the user left it.
     */
    private boolean mCameraInitialized = false;
    /**
     * The attached activity itself, cast in onAttach and notified on compass, fullscreen and layer
     * changes.
     */
    private MapFragmentContainerHolder mMapFragmentHolder;

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        mTileOverlays = new ArrayList<Overlay>();
        mMapLayerContainer = MapLayerContainer.instance(getActivity());
        // The user layer selector is applied only on a fresh creation; when the fragment is
        // recreated from saved state it is not applied again.
        if (instanceState == null) {
            mMapLayerContainer.applyMapLayerSelector(new MapLayerSelectorUser());
        }
        mLocationManagement = LocationManagement.instance();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mBadNetworkMessageAppeared = false;
        // The listener only reports bad connections. It is started from onResume and stopped in
        // onPause, and its callback goes through the same once-only dialog logic as the direct
        // check.
        mNetworkListener = new NetworkConnectivityListener(new NetworkConnectivityListener.OnNetworkStateChangedListener() {
            @Override
            public void onBadNetworkConnection() {
                showBadNetworkMessage();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        View view = inflater.inflate(R.layout.mapfragment_container, container, false);
        Log.d(getClass(), "OnCreateView BaseMapFragment");

        mInfoBar = (RelativeLayout) view.findViewById(R.id.infoBarMap);
        mTextViewLeftInfoBar = (TextView) view.findViewById(R.id.textViewLeftInfoBarMap);
        mTextViewCenterInfoBar = (TextView) view.findViewById(R.id.textViewCenterInfoBarMap);
        mTextViewRightInfoBar = (TextView) view.findViewById(R.id.textViewRightInfoBarMap);

        mBtnLocation = (ImageView) view.findViewById(R.id.btnLocation);
        mBtnLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances the mode, applies its sensor and GPS side effects, then lets the map
                // position itself. If accurate tracking cannot start, updateTrackingMode drops the
                // mode back to NONE, and initLocationOnMap then receives NONE.
                mLocationTrackingMode = mLocationTrackingMode.getNext();
                updateTrackingMode();
                mMap.initLocationOnMap(mLocationTrackingMode);
            }
        });

        mBtnFullscreen = (ImageView) view.findViewById(R.id.btnFullscreen);
        mBtnFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });

        mBtnCompass = (ImageView) view.findViewById(R.id.btnCompass);
        mBtnCompass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCompassView();
            }
        });

        mBtnLayer = (ImageView) view.findViewById(R.id.btnLayer);
        mBtnLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showLayerSelectionDialog();
            }
        });

        mBtnAdditional = (ImageView) view.findViewById(R.id.additionalButton);

        mTextViewLocationDegrees = (TextView) view.findViewById(R.id.tvLocationDegrees);

        mTextViewMapScale = (TextView) view.findViewById(R.id.tvMapScale);
        mImageViewMapScale = (ImageView) view.findViewById(R.id.imgMapScale);

        mImageViewMapLogo = (ImageView) view.findViewById(R.id.imgMapLogo);
        mImageTrackingCourse = (ImageView) view.findViewById(R.id.imgLocationCourse);

        // Offline mode and tracking mode are reset each time the view is created, and only the
        // arguments can change them. getBoolean defaults to false, so missing keys leave the
        // buttons visible and offline mode off.
        mOfflineMode = false;
        mLocationTrackingMode = LocationTrackingMode.NONE;

        // process any args
        if (getArguments() != null) {
            mBtnLocation.setVisibility(getArguments().getBoolean(HIDE_POSITION_KEY, false) ? View.GONE : View.VISIBLE);
            mBtnCompass.setVisibility(getArguments().getBoolean(HIDE_COMPASS_KEY, false) ? View.GONE : View.VISIBLE);
            mOfflineMode = getArguments().getBoolean(OFFLINE_MODE_KEY);
            if (getArguments().containsKey(TRACKING_MODE_KEY)) {
                // The string must be the exact name of a LocationTrackingMode constant, for
                // example "TRACK_N_ROTATE"; any other name makes valueOf throw
                // IllegalArgumentException.
                mLocationTrackingMode = LocationTrackingMode.valueOf(getArguments().getString(TRACKING_MODE_KEY));
            }
        }

        // Runs before any map exists; it needs only the selected layer, the arguments and the
        // child fragment manager.
        updateMapContentPanel();

        // Request a transparent region for the map container
        FrameLayout mapContainer = (FrameLayout) view.findViewById(R.id.mapFragmentContainer);
        ((ViewGroup) view).requestTransparentRegion(mapContainer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // check if map is already initialized
        FragmentManager fManager = getChildFragmentManager();
        // After recreation, the child fragment manager restores the map fragment under its tag, so
        // this lookup keeps a second map from being added.
        Fragment fragment = fManager.findFragmentByTag("mapFragment");
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fManager.beginTransaction().add(R.id.mapFragmentContainer, fragment, "mapFragment").commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMap = new MapAccess(activity);
        mClusterEngine = new MapClusterEngine(activity);
        // Throws ClassCastException if the activity does not implement MapFragmentContainerHolder.
        // The map wrapper and the cluster engine are built anew on every attach.
        mMapFragmentHolder = (MapFragmentContainerHolder) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // check if the google play services are installed correctly
        if (!mMap.mapAvailable()) {
            // Reached when no map has been set yet, as on the first resume after attach. The map
            // is then fetched from the child fragment and the one-off listeners are installed. On
            // later resumes only the location source, cleared in onPause, is set again.
            Log.e(getClass(), "mMap was null");
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(
                    "mapFragment");
            // SupportMapFragment.getMap() yields null when Play Services are not available, which
            // leaves mapAvailable() false.
            mMap.setMap(mapFragment.getMap());

            if (!mMap.mapAvailable()) {
                Log.e(getClass(), "GoogleMap cant be obtained -> Google Play Services not installed.");
                mPlayServicesMissing = true;
                handleMissingPlayServices();
                // The view has just been replaced, so the rest of the setup is skipped;
                // mCameraInitialized stays false and organizeLayers is never reached.
                return;
            }

            mMap.setLocationSource(mLocationManagement);
            mMap.setLayerInfo(new LayerInfo() {

                @Override
                public Range getZoomRange() {
                    MainMapLayer currentLayer = mMapLayerContainer.getSelectedLayer();
                    Range range = currentLayer.getZoomRangeLayered();
                    // Example: a layer range of 3 to 18 becomes 3 to 16 in offline mode, while 3
                    // to 14 stays as it is because the smaller maximum is taken.
                    if (mOfflineMode) {
                        range = new Range(range.getMinimum(), Math.min(range.getMaximum(), 16));
                    }
                    return range;
                }
            });
            mMap.setCameraChangedListener(new CameraChangedListener() {

                @Override
                public void onZoomChanged() {
                    // Zoom changes also refresh the scale label and rebuild the clusters; plain
                    // camera moves only refresh the logo and notify the cluster engine.
                    setCopyright();
                    updateMapScaleTextView();
                    mClusterEngine.updateClusters();
                }

                @Override
                public void onCameraChanged() {
                    setCopyright();
                    mClusterEngine.onMapAfterCameraChanged();
                }
            });

        } else {
            // google play services are installed
            mMap.setLocationSource(mLocationManagement);
        }

        // (re-)apply initially
        mClusterEngine.init(mMap);
        // Runs on every resume, so the cluster engine and the info window click listener always
        // point at the current map wrapper; this fragment supplies the extra info window options.
        mMap.setOnInfoWindowClickListener(new MapClusterInfoWindowClickListener(getSherlockActivity(), mClusterEngine, this));

        // Paired with removeLocationListener in onStop.
        mLocationManagement.addLocationListener(this);
        // Shows the cached fix at once instead of waiting for the next location update.
        if (getLastKnownLocation() != null) {
            updateLocationDegreesTextView(getLastKnownLocation());
        }
        // Re-adds the tile overlays that onPause removed.
        organizeLayers();
        // The scale image has no width until it has been laid out, so the scale is computed in a
        // posted runnable instead of right away.
        mImageViewMapScale.post(new Runnable() {

            @Override
            public void run() {
                updateMapScaleTextView();
            }
        });
        // Restores the sensor listener and accurate tracking that onStop dropped, for the mode
        // kept across the pause.
        updateTrackingMode();

        // Route guidance takes precedence over the starting point. In that mode mCameraInitialized
        // is not set, so a later resume in another mode still moves the camera to the starting
        // point.
        if (mLocationTrackingMode == LocationTrackingMode.ROUTE_GUIDANCE) {
            mMap.initRouteGuidance();
        } else if (!mCameraInitialized) {
            mCameraInitialized = true;
            mMap.moveCameraToStartingPoint();
        }

        // unless connectivity is already known and bad, listen to detect the network connection later
        if (AppProperties.getOfflineSettings().offlineSavingEnabled() && !Setting.map().offlineModeEnabled()) {
            // Only runs while the app can save maps offline and the user has not turned offline
            // mode on. A connection that is already bad shows the dialog at once; otherwise the
            // listener watches for a bad one.
            if (NetworkUtils.isBadNetworkConnection()) {
                showBadNetworkMessage();
            } else {
                mNetworkListener.startListening(getActivity());
            }
        }

        Log.d(getClass(), "onResume()");
    }

    @Override
    public void onPause() {
        // Reverses onResume: the network listener stops, the map stops receiving locations, and
        // the tile overlays are removed so organizeLayers can rebuild them.
        mNetworkListener.stopListening();
        mMap.setLocationSource(null);
        clearTileOverlays();
        Log.d(getClass(), "onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stops location, orientation and accurate tracking updates; updateTrackingMode enables
        // them again on the next resume.
        mLocationManagement.removeLocationListener(this);
        mSensorManager.unregisterListener(this);
        mLocationManagement.disableAccurateTracking(this);
        Log.d(getClass(), "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the cluster engine and the shared marker bitmap cache; onResume calls init on
        // the engine again.
        mClusterEngine.release();
        MarkerIconFactory.clearCachedBitmaps();

        Log.d(getClass(), "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onNewGPSLocation(Location location) {
        // Only GPS fixes move the camera, and only while some tracking mode is active; network
        // fixes just update the coordinate text.
        if (mLocationTrackingMode != LocationTrackingMode.NONE) {
            mMap.animateTo(Convert.toLatLng(location));
        }
        updateLocationDegreesTextView(location);
    }

    @Override
    public void onNewNetworkLocation(Location location) {
        updateLocationDegreesTextView(location);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor events can still arrive between onPause and the unregister call in onStop, so
        // they are ignored unless the fragment is resumed.
        if (!isResumed()) {
            return;
        }
        if (mLocationTrackingMode == LocationTrackingMode.TRACK_N_ROTATE) {
            // For the orientation sensor, values[0] is the azimuth in degrees. The course image
            // becomes visible once the rotation animation ends, and the NONE and TRACK modes hide
            // it again.
            mMap.updateSensorRotation(event.values[0], new OnAnimationFinishListener() {
                @Override
                public void onAnimationFinished() {
                    mImageTrackingCourse.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Check if this fragment is in fullscreen mode.
     * 
     * @return true, if the fullscreen mode is enabled, false otherwise
     */
    public boolean isFullscreenEnabled() {
        return mFullscreenEnabled;
    }

    /**
     * Toggle the fullscreen display of this fragment.
     */
    public void toggleFullscreen() {
        Activity activity = getActivity();

        // Entering fullscreen swaps the button to its shrink icon and sets the window's fullscreen
        // flag.
        if (!mFullscreenEnabled) {
            mBtnFullscreen.setBackgroundResource(R.drawable.btn_kleiner);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Leaving fullscreen is refused while the elevation profile is shown in landscape,
            // which matches onConfigurationChanged forcing fullscreen in that case; the flag and
            // the holder stay unchanged.
            if (isElevationProfileFragmentShowing()
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // ignore action
                return;
            }
            mBtnFullscreen.setBackgroundResource(R.drawable.btn_groesser);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The flag flips, and the holder is told, only after the window flags have changed.
        mFullscreenEnabled = !mFullscreenEnabled;
        mMapFragmentHolder.onFragmentFullscreenToggled(mFullscreenEnabled);
    }

    /**
     * Show and fill the info bar of the map with given texts.
     * 
     * @param left
     *            string for left info bar
     * @param center
     *            string for center info bar
     * @param right
     *            string for right info bar
     */
    public void showInfoBar(String left, String center, String right) {
        mTextViewLeftInfoBar.setText(left);
        mTextViewCenterInfoBar.setText(center);
        mTextViewRightInfoBar.setText(right);
        // Only a GONE bar is made visible; an INVISIBLE one keeps its state while its texts are
        // still updated.
        if (mInfoBar.getVisibility() == View.GONE) {
            mInfoBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the previously shown info bar on the map.
     */
    public void hideInfoBar() {
        if (mInfoBar.getVisibility() == View.VISIBLE) {
            mInfoBar.setVisibility(View.GONE);
        }
    }

    /**
     * Simple access to the map object. If the Google Play services are not
     * available on the users phone, the map fragment will be replaced by a
     * fail notification.
     * 
     * @return the map access
     */
    public MapAccess getMap() {
        return mMap;
    }

    /**
     * Get the access to the cluster engine to manage overlay items.
     * 
     * @return a map cluster engine
     */
    public MapClusterEngine getClusterEngine() {
        return mClusterEngine;
    }

    /**
     * Check whether this fragment could not be initialized properly because of
     * missing google play services.
     * 
     * @return true, if google play services are missing, false otherwise.
     */
    public boolean playServicesMissing() {
        return mPlayServicesMissing;
    }

    /**
     * Get the component for displaying infos on the map.
     * 
     * @return a map info component
     */
    protected MapInfoWindow getInfoWindow() {
        // Created on first request and reused afterwards.
        if (mInfoWindow == null) {
            mInfoWindow = new MapInfoWindow(getActivity());
        }
        return mInfoWindow;
    }

    /**
     * Hide all map overlay buttons including additional button and compass
     * button.
     */
    protected void hideAllButtons() {
        // The compass layer is closed first, so the action bar and the orientation are restored
        // before its button disappears.
        if (mCompassViewEnabled) {
            toggleCompassView();
        }
        mBtnCompass.setVisibility(View.GONE);
        mBtnFullscreen.setVisibility(View.GONE);
        mBtnLocation.setVisibility(View.GONE);
        mBtnLayer.setVisibility(View.GONE);
        // The TRUE tag records that the additional button was visible, so showAllButtons restores
        // it only in that case; a button already hidden before this call stays hidden.
        if (mBtnAdditional.getVisibility() == View.VISIBLE) {
            mBtnAdditional.setTag(Boolean.TRUE);
            mBtnAdditional.setVisibility(View.GONE);
        }
    }

    /**
     * Show all previously hidden map overlay buttons including additional
     * button and compass button.
     */
    protected void showAllButtons() {
        mBtnCompass.setVisibility(View.VISIBLE);
        mBtnFullscreen.setVisibility(View.VISIBLE);
        mBtnLocation.setVisibility(View.VISIBLE);
        mBtnLayer.setVisibility(View.VISIBLE);
        if (mBtnAdditional.getTag() != null) {
            mBtnAdditional.setTag(null);
            mBtnAdditional.setVisibility(View.VISIBLE);
        }

        // Refreshes the coordinate text, which stays empty while no fix is known yet.
        Location location = getLastKnownLocation();
        if (location != null) {
            updateLocationDegreesTextView(location);
        } else {
            mTextViewLocationDegrees.setText("");
        }
    }

    /**
     * Get the location fetched recently by {@link #mLocationManagement}.
     * 
     * @return the last known location
     */
    protected Location getLastKnownLocation() {
        return mLocationManagement.getLastKnownLocation();
    }

    /**
     * Check whether the location service is enabled and display error if it is
     * not.
     * 
     * @return true, if the GPS provider is enabled, false otherwise.
     */
    protected boolean gpsActivated() {
        // Shows a short toast and returns false when the GPS provider is off; otherwise returns
        // true without a message.
        if (!mLocationManagement.isGpsProviderEnabled()) {
            Toast.makeText(getActivity(), R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Get the height of the bottom layout containing the location text.
     *
     * @return height of the bottom layout
     */
    protected int getBottomLayoutHeight() {
        // Height of the coordinate text view's parent; it is 0 before the first layout pass.
        return ((View) mTextViewLocationDegrees.getParent()).getHeight();
    }

    /**
     * Get the image view of the map logo. Insert a logo according to the
     * {@link #getMap() map implementation}.
     * 
     * @return the image view of the current logo, not null.
     */
    protected View getMapLogoImageView() {
        return mImageViewMapLogo;
    }

    /**
     * Enable or disable the compass view based on its state.
     */
    private void toggleCompassView() {
        ViewGroup group = (ViewGroup) getView();
        // Opening hides the action bar, locks the screen to its current orientation, and adds the
        // compass layer view above the fragment's other children. Clicking that view deactivates
        // the layer and toggles back.
        if (!mCompassViewEnabled) {
            getSherlockActivity().getSupportActionBar().hide();
            final CompassLayer compassLayer = new CompassLayer(getActivity());
            getSherlockActivity().setRequestedOrientation(OrientationUtils.getScreenOrientation(getActivity()));
            compassLayer.getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    compassLayer.deactivate();
                    toggleCompassView();
                }
            });
            group.addView(compassLayer.activate().getView());
        } else {
            getSherlockActivity().getSupportActionBar().show();
            getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Closing removes the last child, which relies on the compass view still being the
            // most recently added child of the root.
            group.removeViewAt(group.getChildCount() - 1);
        }
        mCompassViewEnabled = !mCompassViewEnabled;
        mMapFragmentHolder.onCompassToggled(mCompassViewEnabled);
    }

    /**
     * Apply the current location tracking mode.
     */
    private void updateTrackingMode() {
        // The map applies the mode first; each case then sets the orientation listener, accurate
        // GPS tracking, the course image and the button icon. ROUTE_GUIDANCE reaches the default
        // branch, so only the map is told.
        mMap.applyTrackingMode(mLocationTrackingMode);

        switch (mLocationTrackingMode) {
        case NONE: {
            // NONE unregisters the orientation listener and drops accurate tracking, which undoes
            // both TRACK and TRACK_N_ROTATE.
            mSensorManager.unregisterListener(this);
            mLocationManagement.disableAccurateTracking(this);
            mImageTrackingCourse.setVisibility(View.GONE);
            mBtnLocation.setBackgroundResource(R.drawable.btn_ort_inact);
            break;
        }
        case TRACK: {
            mImageTrackingCourse.setVisibility(View.GONE);
            mBtnLocation.setBackgroundResource(R.drawable.btn_ort_act);
            enableAccurateTracking();
            break;
        }
        case TRACK_N_ROTATE: {
            mBtnLocation.setBackgroundResource(R.drawable.btn_ort_richtung);
            // The orientation sensor drives onSensorChanged at game rate; the course image stays
            // hidden until the first rotation animation finishes.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME);
            enableAccurateTracking();
            break;
        }
        default:
            break;
        }
    }

    private void enableAccurateTracking() {
        // Any earlier accurate tracking request by this fragment is dropped before a new one is
        // made.
        mLocationManagement.disableAccurateTracking(this);
        // On failure the user sees the GPS toast and the mode falls back to NONE. The nested
        // updateTrackingMode runs the NONE branch, which never calls back here, so the recursion
        // ends after one level.
        if (!mLocationManagement.enableAccurateTracking(this)) {
            Toast.makeText(getActivity(), R.string.GPS_nicht_verfuegbar, Toast.LENGTH_SHORT).show();
            mLocationTrackingMode = LocationTrackingMode.NONE;
            updateTrackingMode();
        }
    }

    /**
     * Update the text view within the bottom layout representing the new
     * location.
     * 
     * @param location
     *            the new location
     */
    private void updateLocationDegreesTextView(Location location) {
        // Callers pass the last known location, which is null until a first fix arrives, so null
        // is ignored.
        if (location == null) {
            return;
        }
        // The readout shows the coordinates in degrees together with the altitude.
        String degrees = LocationFormat.getCoordinateDegreesWithAltitudeString(location);
        mTextViewLocationDegrees.setText(degrees);
    }

    /**
     * Handle the case that Google Play Services are not available. Replaces the
     * map with a instruction description on how to install them.
     */
    private void handleMissingPlayServices() {
        // Removes every child of the fragment root, including the map container, the buttons and
        // the info bar, so the other view fields now point at detached views.
        ViewGroup group = (ViewGroup) getView();
        group.removeAllViews();

        LinearLayout layout = new LinearLayout(getActivity()); 
        layout.setPadding(20, 20, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getActivity()); 
        textView.setText(R.string.Zur_Nutzung_der_Karte_sind_die_Google_Play_Dienste_erforderlich__welche_auf_Ihrem_Telefon_nicht_installiert_sind_);
        layout.addView(textView, lParams);
        
        Button button = new Button(getActivity());
        button.setText(R.string.Google_Play_Dienste_installieren);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store app's page for the Play Services package; if no activity
                    // handles the market scheme, the web store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
            }
        });
        lParams.gravity = Gravity.CENTER_HORIZONTAL;
        lParams.setMargins(0, 20, 0, 0);
        layout.addView(button, lParams);
        
        group.addView(layout);
        group.invalidate();
    }

    /**
     * Display a message about bad network accessibility for the first time.
     */
    private void showBadNetworkMessage() {
        // Shown only when offline mode is off, the dialog has not yet appeared for this fragment,
        // and the user has not turned the hint off.
        if (!Setting.map().offlineModeEnabled() && !mBadNetworkMessageAppeared
                && Setting.mapDialogs().displayBadNetworkMessage()) {

            View contentView = getActivity().getLayoutInflater().inflate(R.layout.map_manual_dialog, null);
            ((TextView) contentView.findViewById(R.id.map_manual_dialog_message))
                    .setText(R.string.Es_werden_Kartendaten_aus_dem_Web_nachgeladen_);
            final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.map_manual_dialog_checkbox);
            checkBox.setText(R.string.Diesen_Hinweis_nicht_mehr_zeigen);

            // Set before the dialog is shown, so another bad network callback while it is open
            // does not stack a second dialog.
            mBadNetworkMessageAppeared = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog cannot be cancelled, so it only closes through a button. Yes also
            // switches offline mode on, and both buttons store the checkbox state.
            builder.setTitle(R.string.Langsame_Netzwerkverbindung)
                    .setCancelable(false)
                    .setView(contentView)
                    .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Setting.map().setOfflineModeEnabled(true);
                            hideBadNetworkMessage(checkBox.isChecked());
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideBadNetworkMessage(checkBox.isChecked());
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    private void hideBadNetworkMessage(boolean value) {
        // Only a checked box changes the setting; leaving it unchecked never turns the hint back
        // on.
        if (value) {
            Setting.mapDialogs().setDisplayBadNetworkMessage(false);
        }
    }

    /**
     * Organize the layers on a selection of the layer button.
     */
    protected void organizeLayers() {
        // Nothing is applied until a map exists, so this does nothing when Play Services are
        // missing.
        if (getMap().mapAvailable()) {
            MainMapLayer selectedLayer = mMapLayerContainer.getSelectedLayer();
            MapLayerType layerType = selectedLayer.getLayerType();
            mMap.setBaseLayer(layerType);
            // The logo is first taken from the layer type; setCopyright may replace it on later
            // camera changes.
            mImageViewMapLogo.setBackgroundResource(layerType.getLogoResId());

            clearTileOverlays();

            // Null entries in the layer's overlay list are skipped, and the overlays are created
            // in list order.
            List<OverlayOptions> selectedOverlays = selectedLayer.getOverlays();
            for (int i = 0; i < selectedOverlays.size(); i++) {
                OverlayOptions toOptions = selectedOverlays.get(i);
                if (toOptions != null) {
                    mTileOverlays.add(toOptions.createOverlay(mMap));
                }
            }
            // Called after the layer swap, so the map can bring the zoom into the new layer's
            // range, which LayerInfo supplies.
            mMap.adjustZoomLevel();
        }
    }

    private void updateMapContentPanel() {

        MapContentPanelFragment panelFragment = (MapContentPanelFragment) getChildFragmentManager().findFragmentById(
                R.id.map_content_panel_fragment_container);

        boolean winter = mMapLayerContainer.getSelectedLayer().isWinterLayer();

        // The panel is rebuilt only when the app has a winter panel and the selected layer's
        // winter flag differs from the panel's content. Example: a summer panel with a newly
        // chosen winter layer is cleared, hidden and removed, and a new one is created with winter
        // set to true.
        boolean clearContentPanel = false;
        if (panelFragment != null && AppProperties.hasWinterMapContentPanel()
                && winter != panelFragment.hasWinterContent()) {
            clearContentPanel = true;
        }

        if (panelFragment != null && clearContentPanel) {
            panelFragment.clearSelection();
            panelFragment.hide();
            getChildFragmentManager().beginTransaction().remove(panelFragment).commit();
        }

        // A panel is created when none exists or the old one was just removed, unless
        // HIDE_CONTENT_PANEL_KEY is true.
        if (panelFragment == null || clearContentPanel) {
            if (getArguments() == null || !getArguments().getBoolean(HIDE_CONTENT_PANEL_KEY, false)) {
                MapContentPanelFragment.initMapContentPanel(this, winter);
            }
        }
    }

    private void clearTileOverlays() {
        // Each overlay is removed from the map before the list is emptied, so none stays drawn
        // without a reference.
        for (Overlay tileOverlay : mTileOverlays) {
            tileOverlay.remove();
        }
        mTileOverlays.clear();
    }

    /**
     * Show a custom dialog with a selection of maps and overlays.
     */
    private void showLayerSelectionDialog() {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        adBuilder.setTitle(R.string.Kartentyp_waehlen_);

        // The selection view changes the selected layer itself; the dialog has no buttons, so it
        // only closes by cancelling, with the back key or a touch outside.
        MapSelectionView selectionView = new MapSelectionView(getActivity());
        adBuilder.setView(selectionView);
        /* the selected layer is applied when the dialog is closed */
        adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Reapplies the base layer and overlays, swaps the content panel if the winter
                // state changed, then tells the holder.
                organizeLayers();
                updateMapContentPanel();
                mMapFragmentHolder.onSelectedLayerChanged();
            }
        }).show();
    }

    /**
     * Set the map logo according to the current zoom value and map position.
     */
    private void setCopyright() {
        // Only custom layers get a zoom dependent logo. At zoom 6 or lower a fixed small-scale
        // logo is shown whatever the layer.
        if (mMap.showsCustomLayer()) {
            if (mMap.getZoom() <= 6) {
                mImageViewMapLogo.setBackgroundResource(R.drawable.img_logo_naturalearth);
            } else {
                MainMapLayer mapLayer = mMapLayerContainer.getSelectedLayer();
                MapLayerType layerType = mapLayer.getLayerType();
                Log.i(getClass(), "containsOSMContent=" + mapLayer.containsOSMContent());
                // Above zoom 6, the logo only changes for layers with OSM content of the three
                // listed types; other layers keep the logo that organizeLayers set.
                if (mapLayer.containsOSMContent() && (layerType == MapLayerType.OUTDOORACTIVE_SUMMER
                        || layerType == MapLayerType.OUTDOORACTIVE_WINTER
                        || layerType == MapLayerType.SWISSTOPO)) {
                    mImageViewMapLogo.setBackgroundResource(getOsmLogoResId(mapLayer, layerType));
                }
            }
        }
    }

    private int getOsmLogoResId(MainMapLayer layer, MapLayerType layerType) {
        int resId;
        // Below the layer's own minimum zoom, only the plain outside logo is used; for example,
        // with a minimum of 8, zoom 7 gets that logo without any polygon test.
        if (mMap.getZoom() < layer.getZoomRange().getMinimum()) {
            resId = R.drawable.img_logo_openstreetmap;
        } else {
            int inside, outside;
            if (layerType == MapLayerType.SWISSTOPO) {
                resId = R.drawable.img_logo_swisstopo;
                inside = R.drawable.img_logo_openstreetmap_swisstopo;
            } else {
                resId = R.drawable.img_logo_outdooractive;
                inside = R.drawable.img_logo_outdooractive_osm;
            }
            outside = R.drawable.img_logo_openstreetmap;

            // Inside the inner polygons the provider's own logo stays. Otherwise, a position
            // inside the outer polygons gets the combined logo, and one beyond both gets the
            // outside logo.
            Polygon[] polygons = MapPolygons.getInnerPolygons(layerType);
            if (!MapPolygons.contains(polygons, mMap.getPosition())) {
                polygons = MapPolygons.getOuterPolygons(layerType);
                if (MapPolygons.contains(polygons, mMap.getPosition())) {
                    resId = inside;
                } else {
                    resId = outside;
                }
            }
        }
        return resId;
    }

    /**
     * Update the visual map scale based on the current visible screen
     * dimensions.
     */
    private void updateMapScaleTextView() {
        // The shown distance is the visible ground width scaled by the image's share of the screen
        // width. Example: 5000 m across 1080 px with a 216 px image gives a share of 0.2, so the
        // label reads "1000 m".
        float distanceGeoPoints = mMap.getVisibleDistanceWidth();
        int distancePixels = mMap.getVisibleScreenWidth();
        double percent = (double) mImageViewMapScale.getWidth() / (double) distancePixels;
        long distance = Math.round((double) distanceGeoPoints * percent);
        String scale;
        // Values above 10000 m switch to whole kilometres by integer division: 15999 m gives "15
        // km", while exactly 10000 stays "10000 m".
        if (distance > 10000) {
            distance /= 1000;
            scale = (Long.toString(distance)).concat(" km");
        } else {
            scale = (Long.toString(distance)).concat(" m");
        }
        mTextViewMapScale.setText(scale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final boolean elevationProfileShowing = isElevationProfileFragmentShowing();
        // Turning to landscape while the profile is shown forces fullscreen; portrait leaves
        // fullscreen as it is.
        if (elevationProfileShowing == true && isFullscreenEnabled() == false && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullscreen();
        }

    }

    private boolean isElevationProfileFragmentShowing() {
        return getChildFragmentManager().findFragmentByTag(ELEVATIONPROFILE_TAG) != null;
    }

    private boolean addElevationProfileFragment(RoutingContainer container) {

        // Returns false without touching any fragment when the container holds no results.
        if (container.getResultSize() > 0) {

            final Vector<RoutingAddress> items = container.getItems();
            ArrayList<Location> waypoints = new ArrayList<Location>();
            // Each routing address becomes one Location waypoint, kept in the container's order.
            for (RoutingAddress i : items) {
                final Location l = Convert.toLocation(i);
                waypoints.add(l);
            }

            final RoutingResultExtractor extractor = new RoutingResultExtractor(container);
            final String geometry = extractor.getTourGeometryString();
            final double length = extractor.getTourDistance();

            // Using replace with the tag keeps at most one profile in the container. The commit
            // runs asynchronously, so a tag lookup made right after may not find the fragment yet.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.additionalFragmentContainer,
                            ElevationProfileFragment.newInstance(geometry, length, waypoints), ELEVATIONPROFILE_TAG)
                    .commit();

            return true;
        } else {
            return false;
        }
    }

    private void removeElevationProfileFragment() {
        // Removes the profile only when it is found by its tag.
        if (isElevationProfileFragmentShowing()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(getChildFragmentManager().findFragmentByTag(ELEVATIONPROFILE_TAG))
                    .commit();
        }
    }

    /**
     * Enable the elevation profile fragment showing a line chart of the
     * elevation progress of a route.
     * 
     * @param container
     *            routing information container
     */
    public void enableElevationProfileFragment(final RoutingContainer container) {
        // Nothing happens without a view or without results.
        if (container.getResultSize() <= 0 || getView() == null) {
            return;
        }
        // Clearing the tag discards any state hideAllButtons recorded; the button is then shown
        // with the profile icon.
        mBtnAdditional.setTag(null);
        mBtnAdditional.setVisibility(View.VISIBLE);
        mBtnAdditional.setBackgroundResource(R.drawable.btn_hoehenprofil);

        mBtnAdditional.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the profile. Removing it also leaves fullscreen, and adding
                // it enters fullscreen, but only when the profile was actually added.
                if (isElevationProfileFragmentShowing()) {
                    removeElevationProfileFragment();
                    if (isFullscreenEnabled()) {
                        toggleFullscreen();
                    }
                } else if (addElevationProfileFragment(container) && !isFullscreenEnabled()) {
                    toggleFullscreen();
                }
            }
        });

        // A profile that is already showing is replaced with one built from the new container.
        if (isElevationProfileFragmentShowing()) {
            if (container.getResultSize() > 0) {
                addElevationProfileFragment(container);
            } else {
                removeElevationProfileFragment();
            }
        }
    }

    @Override
    public InfoWindowOption[] getAdditionalOptions(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClickedCallback(Marker marker) {
    }
}
