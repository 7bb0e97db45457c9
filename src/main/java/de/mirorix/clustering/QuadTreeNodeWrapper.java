/*
 * A single-item node used when clustering is off. Its centre is the item's own position, and
 * createClusters returns null instead of building clusters.
 */
package de.mirorix.clustering;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.objects.TourOrPoi;

import java.util.List;

public class QuadTreeNodeWrapper extends QuadTreeNode{


    public QuadTreeNodeWrapper(TourOrPoi clusterable) {
        super(clusterable);
    }

    @Override
    public LatLng getClusterCenter() {
        return getFirstClusterable().asLatLng();
    }

    @Override
    public List<QuadTreeNode> createClusters(List<TourOrPoi> clusterables, int clusterThreshold, LatLngE6 prioPoint,
                                             ClusteringListener listener, Object recursionStopper) {
        //wrapped Node should not be able to make up clusters
        return null;
    }
}
