/*
 * Shows a set of tours or points of interest on a Google map, either grouped into quad-tree
 * clusters or as one marker per item, and zooms in when a cluster marker is clicked. Items are
 * collected through addClusterables, and updateClusters copies them into a background ClusterTask.
 * The task clears old markers on the UI thread, builds nodes off it, and publishes each node back
 * so that nodes inside the visible bounds get markers as they appear. mVisibleMarkers is keyed by
 * each node's index in mGeneratedClusters, and camera updates and marker lookups rely on that.
 * init must supply a map before updates or camera callbacks run.
 */
package de.mirorix.clustering;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.framework.AsynchronousTask;
import de.mirorix.images.MarkerIconFactory;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapClusterEngine implements GoogleMap.OnMarkerClickListener {

    private Context mContext;
    private MapAccess mMap;
    private boolean mShowClusters;

    private List<TourOrPoi> mClusterables;
    private List<QuadTreeNode> mGeneratedClusters;
    /**
     * Keys are indexes into mGeneratedClusters, and values are the markers currently on the map
     * for those nodes.
     */
    private SparseArray<Marker> mVisibleMarkers;
    private ClusterTask mClusterTask;


    public MapClusterEngine(Context context) {
        mClusterables = new ArrayList<TourOrPoi>();
        mGeneratedClusters = new ArrayList<QuadTreeNode>();
        mVisibleMarkers = new SparseArray<Marker>();
        mContext = context;
        mShowClusters = true;
    }

    public void init(MapAccess map) {
        // Clears markers belonging to any previous map before switching, then shows the already
        // generated clusters that fall in the current view.
        release();
        mMap = map;
        mMap.setOnMarkerClickListener(this);
        onMapAfterCameraChanged();
    }

    public void release() {
        //cancel clustertask
        if (mClusterTask != null) {
            // Cancels without interrupting the thread. isCancelled then makes onProgressUpdate and
            // onClusterGenerated skip their work.
            mClusterTask.cancel(false);
        }
        //remove all markers from map
        for (int i = 0; i < mVisibleMarkers.size(); i++) {
            Marker marker = mVisibleMarkers.valueAt(i);
            marker.remove();
        }

        // mGeneratedClusters is kept, so a later camera change can recreate markers from it.
        mVisibleMarkers.clear();
    }

    public void addClusterables(Collection<? extends TourOrPoi> clusterables) {
        for (TourOrPoi clusterable : clusterables) {
            double lat = clusterable.getLatitude(), lng = clusterable.getLongitude();
            // An exact zero latitude or longitude is treated as missing, so points lying exactly
            // on the equator or the prime meridian are skipped as well.
            if (lat == 0 || lng == 0 || Double.isNaN(lat) || Double.isNaN(lng)) {
                Log.d(getClass(), "Invalid coordinates: " + clusterable.getTitle() + " (id=" + clusterable.getId() + ")");
                continue;
            }
            mClusterables.add(clusterable);
        }
    }

    public void removeClusterables(Collection<? extends TourOrPoi> clusterables) {
        // Matching relies on the items' equals. Markers that are already drawn stay until the next
        // updateClusters.
        mClusterables.removeAll(clusterables);
    }

    public void clearClusterables() {
        mClusterables.clear();
    }

    public void setShowClustersEnabled(boolean showClusters) {
        mShowClusters = showClusters;
    }

    public void moveCameraToClusterablesBounds() {
        if (mClusterables.size() > 0) {
            if (mClusterables.size() == 1) {
                // A single item has no extent to fit bounds to, so the camera centres on it at a
                // fixed zoom of 14.
                mMap.moveTo(mClusterables.get(0).asLatLng(), 14f);
            } else {
                LatLngBounds.Builder bld = new LatLngBounds.Builder();
                for (TourOrPoi clusterable : mClusterables) {
                    bld.include(clusterable.asLatLng());
                }
                mMap.moveToBounds(bld.build());
            }
        }
    }

    public boolean ownsMarker(Marker marker) {
        boolean exists = false;

        for (int i = 0; i < mVisibleMarkers.size(); i++) {
            if (marker.equals(mVisibleMarkers.valueAt(i))) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean handled = false;

        // Item markers get a title and snippet in toMarkerOptions, while cluster markers have
        // neither. So only cluster clicks zoom one level in on the cluster and are consumed.
        // Returning false for item markers leaves them to the map's default click handling.
        if (marker.getTitle() == null && marker.getSnippet() == null) {
            mMap.animateTo(marker.getPosition(), mMap.getZoom() + 1f);
            handled = true;
        }

        return handled;
    }

    public void updateClusters() {
        if (mClusterables.size() > 0) {
            if (mClusterTask != null) {
                // Sets the stop flag and cancels the previous task before starting a new one. The
                // new task works on a snapshot copy, so later edits to mClusterables do not reach
                // it.
                mClusterTask.interuptClustering();
                mClusterTask.cancel(true);
            }

            mClusterTask = new ClusterTask(new ArrayList<TourOrPoi>(mClusterables), mShowClusters);
            mClusterTask.runOnThreadPool();
        } else {
            // With no items, this only clears the markers and cancels any running task.
            release();
        }
    }

    public void onMapAfterCameraChanged() {
        // Skipped while a task is running, because onProgressUpdate and onPostExecute keep the
        // markers in sync during that time. It also requires that a task has been created at least
        // once.
        if (mClusterables.size() > 0 && mClusterTask != null && mClusterTask.getStatus() != AsyncTask.Status.RUNNING) {
            LatLngBounds bounds = mMap.getVisibleBounds();

            for (int i = 0; i < mGeneratedClusters.size(); i++) {
                QuadTreeNode cluster = mGeneratedClusters.get(i);
                if (bounds.contains(cluster.getClusterCenter())) {
                    // Adds markers only for nodes that came into view and removes markers for
                    // nodes that left it, so markers that are still visible are kept.
                    if (mVisibleMarkers.get(i) == null) {
                        mVisibleMarkers.put(i, mMap.addMarker(cluster.toMarkerOptions()));
                    }
                } else {
                    Marker marker = mVisibleMarkers.get(i);
                    if (marker != null) {
                        marker.remove();
                        mVisibleMarkers.remove(i);
                    }
                }
            }
        }
    }

    public QuadTreeNode tryGetQuadTreeNodeByMarker(Marker marker) {
        for (int i = 0; i < mVisibleMarkers.size(); i++) {
            if (mVisibleMarkers.valueAt(i).equals(marker)) {
                try {
                    // The marker's key is its node's index. Any exception, for example an index no
                    // longer in the list, is printed and the method returns null.
                    return mGeneratedClusters.get(mVisibleMarkers.keyAt(i));
                }catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return null;
    }

    private class ClusterTask extends AsynchronousTask<Void, Object, Void> implements QuadTreeNode.ClusteringListener {
        private List<TourOrPoi> mClusterables;
        private boolean mShowClusters;

        /**
         * Projection and camera position are captured in onPreExecute on the UI thread, and
         * doInBackground reads them later on its worker thread.
         */
        private Projection mProjection;
        private LatLng mPosition;

        private QuadTreeNode mQuadTree;

        // Set to a non-null object to stop the running clustering
        private Object mRecursionStopper = null;

        public ClusterTask(List<TourOrPoi> clusterables, boolean showClusters) {
            mClusterables = clusterables;
            // Clustering is turned off near the top of the zoom range. With a layer maximum of 18,
            // clusters form only below zoom 17, and from 17 up every item gets its own marker.
            mShowClusters = showClusters && mMap.getZoom() < (MapLayerContainer.instance(mContext).getSelectedLayer().getZoomRangeLayered().getMaximum() - 1);
        }

        @Override
        protected void onPreExecute() {
            //prepare map for clustering
            {
                // Remove old markers from map
                for (int i = 0; i < mVisibleMarkers.size(); i++) {
                    mVisibleMarkers.valueAt(i).remove();
                }

                // Prepare internal data
                mVisibleMarkers.clear();
                mGeneratedClusters.clear();
                mProjection = mMap.getProjection();
                mPosition = mMap.getPosition();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e(getClass(), " objects size: " + params.length + " ");
            // The threshold is 1.5 cluster-marker widths in pixels. The screen points at 0 and at
            // markerWidth are projected, and their longitude difference in microdegrees is taken.
            int markerWidth = (int) (MarkerIconFactory.getClusterMarkerWidth() * 1.5f), lngSpan;

            LatLng southwest = mProjection.fromScreenLocation(new Point(0, 0));
            LatLng northeast = mProjection.fromScreenLocation(new Point(markerWidth, markerWidth));

            LatLngE6 sw = new LatLngE6(southwest), ne = new LatLngE6(northeast);

            // Calculate longitude span of one marker in microdegrees
            lngSpan = Math.abs(sw.longitude - ne.longitude);
            // Takes the shorter way around the globe, so a span that crosses the antimeridian is
            // not read as almost a full turn. For example, 359,000,000 becomes 1,000,000.
            lngSpan = Math.min(lngSpan, 360000000 - lngSpan);

            Log.e(getClass(), "MarkerWidth = " + markerWidth + " ," + " LonSpan " + lngSpan);
            if (mShowClusters) {
                mQuadTree = new QuadTreeNode(QuadTreeNode.WHOLE_WORLD);

                // Nodes reach the map through onClusterGenerated while the recursion runs, so the
                // returned list is used only for the log line.
                List<QuadTreeNode> quadNodes = mQuadTree.createClusters(mClusterables, lngSpan, new LatLngE6(mPosition), this, mRecursionStopper);
                Log.e(getClass(), "Generated " + quadNodes.size() + " clusters");


            } else {
                for (TourOrPoi tourOrPoi : mClusterables) {
                    // Wraps each item in a single-item node and publishes it, which gives one
                    // marker per item with no grouping.
                    QuadTreeNodeWrapper wrappedNode = new QuadTreeNodeWrapper(tourOrPoi);
                    publishProgress(wrappedNode);
                }

                Log.e(getClass(), "Added points without clustering");
            }

            Log.e(getClass(), "CLUSTERING DONE");

            return null;
        }

        public void interuptClustering() {
            mRecursionStopper = new Object();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (!isCancelled()) {
                QuadTreeNode qtn = (QuadTreeNode)values[0];
                if (mMap.getVisibleBounds().contains(qtn.getClusterCenter())) {
                    // The key is the index this node receives when it is added on the next line,
                    // which keeps the marker keys aligned with mGeneratedClusters.
                    mVisibleMarkers.put(mGeneratedClusters.size(), mMap.addMarker(qtn.toMarkerOptions()));
                }

                mGeneratedClusters.add(qtn);
            }
        }

        @Override
        public void onPostExecute(Void result) {

            //update map once more when clustering of tourOrPois is done
            LatLngBounds bounds = mMap.getVisibleBounds();
            for (int i = 0; i < mGeneratedClusters.size(); i++) {
                QuadTreeNode cluster = mGeneratedClusters.get(i);
                if (bounds.contains(cluster.getClusterCenter())) {
                    if (mVisibleMarkers.get(i) == null) {
                        Marker clusterMarker = mMap.addMarker(cluster.toMarkerOptions());
                        mVisibleMarkers.put(i, clusterMarker);
                    }
                } else {
                    Marker mapMarker = mVisibleMarkers.get(i);
                    if (mapMarker != null) {
                        mapMarker.remove();
                        mVisibleMarkers.remove(i);
                    }
                }
            }
        }

        @Override
        public void onClusterGenerated(QuadTreeNode node) {
            if (!isCancelled()) {
                // Runs on the background thread. publishProgress hands the node to
                // onProgressUpdate on the UI thread.
                publishProgress(node);
            }
        }
    }
}
