/*
 * Splits a latitude/longitude box, held in integer microdegrees, into quadrants until a box's
 * longitude span fits the clustering threshold, then groups the items inside that box into one
 * cluster. createClusters sorts the given items into four child boxes and recurses, first into the
 * child that holds the priority point and then into the others. At the target level it moves the
 * items inside its box from the caller's list into this node. Each non-empty leaf is reported to
 * the listener as soon as it is made and is also returned in the list. A node can turn itself into
 * marker options, using a single item's title and icon or a count icon for several items.
 */
package de.mirorix.clustering;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.mirorix.images.MarkerIconFactory;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuadTreeNode {

    public static final LatLngBoundsE6 WHOLE_WORLD
            = new LatLngBoundsE6(new LatLngE6(-90000000, -180000000), new LatLngE6(90000000, 180000000));
    private LatLngBoundsE6 mBoundingBox;
    private List<TourOrPoi> mClusterables;

    public interface ClusteringListener {
        void onClusterGenerated(QuadTreeNode node);
    }

    public QuadTreeNode(LatLngBoundsE6 boundingBox) {
        mBoundingBox = boundingBox;
        mClusterables = new ArrayList<TourOrPoi>();
    }

    /**
     * Has no bounding box. QuadTreeNodeWrapper uses this constructor and overrides createClusters,
     * which reads the box.
     */
    protected QuadTreeNode(TourOrPoi clusterable) {
        mBoundingBox = null;
        mClusterables = new ArrayList<TourOrPoi>();
        mClusterables.add(clusterable);
    }

    public boolean hasSingleClusterable() {
        return mClusterables.size() == 1;
    }

    public TourOrPoi getFirstClusterable() {
        return mClusterables.get(0);
    }

    public LatLng getClusterCenter() {
        // Plain arithmetic mean of the items' coordinates. With no items, both divisions are 0/0
        // and give NaN.
        double latSum = 0, lngSum = 0;

        for (TourOrPoi clusterable : mClusterables) {
            latSum += clusterable.getLatitude();
            lngSum += clusterable.getLongitude();
        }

        return new LatLng(
                latSum / mClusterables.size(),
                lngSum / mClusterables.size()
        );
    }

    public MarkerOptions toMarkerOptions() {
        MarkerOptions markerOpt = new MarkerOptions();
        LatLng clusterCenter = getClusterCenter();

        markerOpt.position(clusterCenter);

        // Set Icon and Title
        if (hasSingleClusterable()) {
            TourOrPoi tourOrPoi = getFirstClusterable();
            // The title and snippet set here are what MapClusterEngine.onMarkerClick uses to tell
            // item markers from cluster markers.
            markerOpt.title(tourOrPoi.getTitle());
            markerOpt.snippet(tourOrPoi.getSnippetString());

            BitmapDescriptor markerIcon = MarkerIconFactory.newCategoryMarkerIcon(tourOrPoi.getIconName());
            markerOpt.icon(markerIcon);
        } else {
            // The icon text is the item count, for example "7" for seven items.
            BitmapDescriptor clusterIcon = MarkerIconFactory.newClusterMarkerIcon(Integer.toString(mClusterables.size()));
            markerOpt.icon(clusterIcon);
        }


        return markerOpt;
    }

    public List<QuadTreeNode> createClusters(List<TourOrPoi> clusterables, int clusterThreshold, LatLngE6 prioPoint,
                                             ClusteringListener listener, Object recursionStopper) {
        List<QuadTreeNode> clusters = new ArrayList<QuadTreeNode>();
        // Any non-null stop object ends the recursion at this point and returns an empty list.
        if (recursionStopper != null) {
            return clusters;
        }

        // Still need to split up this Node?
        if (!reachedClusterLevel(clusterThreshold)) {
            // Midpoints use integer division, and the sums stay within int range because each
            // coordinate is at most 180,000,000 in size. For the whole world, lngMid is (180000000
            // + -180000000) / 2 = 0 and latMid is 0.
            int lngMid = (mBoundingBox.northeast.longitude + mBoundingBox.southwest.longitude) / 2,
                    latMid = (mBoundingBox.northeast.latitude + mBoundingBox.southwest.latitude) / 2;

            // Careful if changing this: 0 is internal NW; 1 is internal NE, 2 is internal SE; 3 is internal SW
            List<List<TourOrPoi>> childClusterData = new ArrayList<List<TourOrPoi>>();
            for (int i = 0; i < 4; i++) {
                childClusterData.add(new ArrayList<TourOrPoi>());
            }

            // Create child boundaries
            List<LatLngBoundsE6> childQuads = new ArrayList<LatLngBoundsE6>();
            childQuads.add(new LatLngBoundsE6(
                    new LatLngE6(latMid, mBoundingBox.southwest.longitude),
                    new LatLngE6(mBoundingBox.northeast.latitude, lngMid)
            ));
            childQuads.add(new LatLngBoundsE6(
                    new LatLngE6(latMid, lngMid),
                    new LatLngE6(mBoundingBox.northeast.latitude, mBoundingBox.northeast.longitude)
            ));
            childQuads.add(new LatLngBoundsE6(
                    new LatLngE6(mBoundingBox.southwest.latitude, lngMid),
                    new LatLngE6(latMid, mBoundingBox.northeast.longitude)
            ));
            childQuads.add(new LatLngBoundsE6(
                    new LatLngE6(mBoundingBox.southwest.latitude, mBoundingBox.southwest.longitude),
                    new LatLngE6(latMid, lngMid)
            ));


            // Add every clusterable to the corresponding quad
            Iterator<TourOrPoi> clusterIter = clusterables.iterator();
            // Each item goes into only the first child box that contains it, so an item on a
            // shared edge is not counted twice.
            while (clusterIter.hasNext()) {
                TourOrPoi clusterable = clusterIter.next();
                LatLngE6 latLNGE6 = getLatLngE6(clusterable);

                for (int i = 0; i < childQuads.size(); i++) {
                    if (childQuads.get(i).contains(latLNGE6)) {
                        childClusterData.get(i).add(clusterable);
                        break;
                    }
                }
            }

            // First, we generate the clusters in the child where the prioPoint is located
            // (e.g. center of the map). After this is done, we generate the clusters for the
            // remaining children.
            // This should make the central clusters show up first.
            int priority = -1;
            for (int i = 0; i < childQuads.size(); i++) {
                // The priority child must both contain the point and hold items. If no child
                // qualifies, priority stays at -1 and the next loop visits all four children in
                // order.
                if (childQuads.get(i).contains(prioPoint) && childClusterData.get(i).size() > 0) {
                    priority = i;
                    clusters.addAll(
                            new QuadTreeNode(childQuads.get(i))
                                    .createClusters(childClusterData.get(i), clusterThreshold, prioPoint, listener, recursionStopper)
                    );
                    break;
                }
            }


            for (int i = 0; i < childQuads.size(); i++) {
                if (i != priority && childClusterData.get(i).size() > 0) {
                    clusters.addAll(
                            new QuadTreeNode(childQuads.get(i))
                                    .createClusters(childClusterData.get(i), clusterThreshold, prioPoint, listener, recursionStopper)
                    );
                }
            }
        }

        // Add all tourOrPois to our internal stomach _and_ remove them from parent's data, if applicable
        else {

            Iterator<TourOrPoi> clusterIter = clusterables.iterator();
            while (clusterIter.hasNext()) {
                TourOrPoi clusterable = clusterIter.next();

                // Removes the taken items from the caller's list through the iterator, so the list
                // passed in is modified. Only items inside this box are taken.
                if (mBoundingBox.contains(getLatLngE6(clusterable))) {
                    mClusterables.add(clusterable);
                    clusterIter.remove();
                }
            }

            // Do not create empty clusters, just discard them
            if (mClusterables.size() > 0) {
                clusters.add(this);
                if (listener != null) {
                    listener.onClusterGenerated(this);
                }
            }
        }

        return clusters;
    }

    private static LatLngE6 getLatLngE6(TourOrPoi clusterable) {
        return new LatLngE6(MathUtils.toIntE6(clusterable.getLatitude()), MathUtils.toIntE6(clusterable.getLongitude()));
    }

    private boolean reachedClusterLevel(int clusterThreshold) {
        // The level is reached when threshold <= span <= 2 * threshold. For example, with a
        // threshold of 1,000,000 the world span of 360,000,000 is halved eight times to 1,406,250,
        // which is at least 1,000,000 while its half, 703,125, is at most 1,000,000.
        return mBoundingBox.getLngSpan() >= clusterThreshold && (mBoundingBox.getLngSpan() / 2) <= clusterThreshold;
    }
}
