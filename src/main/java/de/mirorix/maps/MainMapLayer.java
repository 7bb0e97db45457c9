/*
 * Models a base map layer that carries an ordered list of optional sub-layers, each with its own
 * selected flag. Zoom range, overlay list, saveable set and OSM check look only at selected
 * sub-layers. Before overlays or saveable layers are returned, refreshPolygons recomputes the
 * positive and negative polygons of this layer and its sub-layers, so the result matches the
 * current selection.
 */
package de.mirorix.maps;

import de.mirorix.application.IOfflineSettings;
import de.mirorix.tileproviders.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the main layer. This can have sub-layers <br>
 * 
 */
public class MainMapLayer extends MapLayer {
	private ArrayList<MapLayer> mSubLayers = new ArrayList<MapLayer>();

	public MainMapLayer(String title, String desc, MapLayerType layerType) {
		super(title, desc, layerType);

	}

	/**
	 * Starts from this layer's own range and combines in the range of each selected sub-layer, in
	 * list order.
	 */
	public Range getZoomRangeLayered() {
		Range zoomRange = getZoomRange();
		for (MapLayer mapLayer : mSubLayers) {
			if (mapLayer.isSelected()) {
				zoomRange = zoomRange.add(mapLayer.getZoomRange());
			}
		}
		return zoomRange;
	}

	public void addLayer(MapLayer mapLayer) {
		mSubLayers.add(mapLayer);
	}

	public int getSubLayerCount() {
		return mSubLayers.size();
	}

	public MapLayer getSubLayer(int index) {
		return mSubLayers.get(index);
	}

	public void activateSubLayer(int index, boolean active) {
		getSubLayer(index).setSelected(active);
		// The main layer is marked selected even when a sub-layer is being switched off.
		setSelected(true);
	}

	public boolean isWinterLayer() {
		return getLayerType().isWinterLayer();
	}

	/**
	 * Returns whether the selected sub-layers have osm overlays.
	 */
	public boolean containsOSMContent() {
		for (MapLayer mapLayer : mSubLayers) {
			if (mapLayer.isSelected()) {
				MapLayerType layerType = mapLayer.getLayerType();
				if (layerType == MapLayerType.MIRORIX_OSM || layerType == MapLayerType.MIRORIX_OSM_WINTER) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns this layer and its selected sub-layers, if they are saveable.
	 */
	public ArrayList<MapLayer> getSaveableSelectedLayers(IOfflineSettings offlineSettings) {
		ArrayList<MapLayer> result = new ArrayList<MapLayer>();
		// Returns an empty list when this layer is not saveable. Otherwise this layer comes first,
		// followed by the selected, saveable sub-layers in order.
		if (isSaveable(offlineSettings)) {
			result.add(this);
			for (int i = 0; i < getSubLayerCount(); i++) {
				MapLayer subLayer = getSubLayer(i);
				// only add saveable and selected layers
				if (subLayer.isSelected() && subLayer.isSaveable(offlineSettings)) {
					result.add(subLayer);
				}
			}
		}
		// Polygons are refreshed whether or not anything was added.
		refreshPolygons();
		return result;
	}

	public void refreshPolygons() {
		// Resets this layer first, so the negative polygons below are applied on top of fresh
		// positive ones.
		setPositivePolygons();

		// handle topoLayers
		MapLayer topoLayer = getSelectedLayerByType(MapLayerType.TOPO_LAYER);
		// Only the first selected topo sub-layer is used. Its polygons become this layer's
		// negatives before that sub-layer is reset, and the loop below resets it once more.
		if (topoLayer != null) {
			setNegativePolygons(topoLayer);
			topoLayer.setPositivePolygons();
		}

		// handle osm overlays
		for (int i = 0; i < getSubLayerCount(); i++) {
			MapLayer subLayer = getSubLayer(i);
			subLayer.setPositivePolygons();
			MapLayerType layerType = subLayer.getLayerType();
			if (subLayer.isSelected()) {
				if (layerType == MapLayerType.MIRORIX_OSM || layerType == MapLayerType.MIRORIX_OSM_WINTER) {
					// Each selected OSM or OSM-winter sub-layer takes this main layer as its
					// negative polygon source.
					subLayer.setNegativePolygons(this);
				}
			}
		}

	}

	/**
	 * Returns the overlay options of this layer and its selected sub-layers.
	 */
	public List<OverlayOptions> getOverlays() {
		// Refreshes first so the options reflect the current selection. This layer's overlay comes
		// first, then the selected sub-layers in list order.
		refreshPolygons();
		List<OverlayOptions> result = new ArrayList<OverlayOptions>();
		result.add(createOverlayOptions());
		for (int i = 0; i < getSubLayerCount(); i++) {
			MapLayer subLayer = getSubLayer(i);
			if (subLayer.isSelected()) {
				result.add(subLayer.createOverlayOptions());
			}
		}
		return result;
	}

	private MapLayer getSelectedLayerByType(MapLayerType type) {
		for (int i = 0; i < getSubLayerCount(); i++) {
			MapLayer subLayer = getSubLayer(i);
			if (subLayer.isSelected() && subLayer.getLayerType() == type) {
				return subLayer;
			}
		}
		return null;
	};

}
