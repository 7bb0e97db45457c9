/*
 * Holds the ordered list of main map layers, tracks which one is selected, and passes selection
 * changes to a listener taken from a MapLayerSelector. Main-layer selection is exclusive:
 * activateLayer selects one index and clears all the others. Sub-layer changes apply only to a
 * selected main layer. Lookups by type return list positions, so an index stays valid only while
 * layers are merely appended.
 */
package de.mirorix.maps;

import java.util.ArrayList;
import java.util.List;

public class MapLayerTree {

	public interface IMapLayerSelectionListener {
		void onLayerSelectionChanged(MainMapLayer selected);
		void onSublayerSelectionChanged(MainMapLayer mainLayer, MapLayer changedLayer);
	}

	/**
	 * Null until setMapLayerSelector runs; every notification checks for null, so changes made
	 * before that reach no listener.
	 */
	private IMapLayerSelectionListener mListener;
	private List<MainMapLayer> mMapLayers = new ArrayList<MainMapLayer>();

	public void setMapLayerSelector(MapLayerSelector selector) {
		mListener = selector.getMapLayerSelectionListener();
	}

	public void addLayer(MainMapLayer layer) {
		mMapLayers.add(layer);
	}

	public int getLayerCount() {
		return mMapLayers.size();
	}

	public MainMapLayer getLayer(int index) {
		// Out-of-range indexes, including the -1 that getIndex returns for a missing type, give
		// null instead of throwing.
		return (index >= 0 && index < getLayerCount() ? mMapLayers.get(index) : null);
	}

	public MainMapLayer getLayer(MapLayerType typeToFind) {
		return getLayer(getIndex(typeToFind));
	}

	/**
	 * Returns the first selected layer in list order, or null when none is selected.
	 */
	public MainMapLayer getSelectedLayer() {
		for (MainMapLayer layer : mMapLayers) {
			if (layer.isSelected()) {
				return layer;
			}
		}
		return null;
	}

	public int getIndex(MapLayerType typeToFind) {
		for (int i = 0; i < getLayerCount(); i++) {
			MapLayer layer = getLayer(i);
			if (layer.getLayerType().equals(typeToFind)) {
				return i;
			}
		}
		return -1;
	}

	public void activateLayer(int layerIndex) {
		// The listener is notified once per layer, not only for the new selection, so with three
		// layers and index 1 it gets three calls; an index outside the range deselects every
		// layer.
		for (int i = 0; i < getLayerCount(); i++) {
			boolean selected = (i == layerIndex);
			MainMapLayer layer = mMapLayers.get(i);
			layer.setSelected(selected);

			if (mListener != null) {
				mListener.onLayerSelectionChanged(layer);
			}
		}
	}

	public void toggleSubLayerSelection(int mainLayerIndex, int subLayerIndex) {
		MainMapLayer layer = getLayer(mainLayerIndex);
		// Toggling is ignored unless the main layer exists and is currently selected.
		if (layer != null && layer.isSelected()) {
			MapLayer subLayer = layer.getSubLayer(subLayerIndex);
			activateSubLayer(mainLayerIndex, subLayerIndex, !subLayer.isSelected());
		}
	}

	/**
	 * Ensures that winter and ski layer are activated when the main layer is
	 * set to winter
	 */
	public void activateWinterSublayers() {
		activateSubLayer(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.MIRORIX_OSM_WINTER);
		activateSubLayer(MapLayerType.OUTDOORACTIVE_WINTER, MapLayerType.OA_SKIRESORTS_LAYER);
	}

	private void activateSubLayer(MapLayerType mainLayerType, MapLayerType subLayerTypeToActivate) {
		int mainLayerIndex = getIndex(mainLayerType);
		MainMapLayer mainLayer = getLayer(mainLayerIndex);
		// Nothing happens if the main type is missing or not selected, so the winter sublayers are
		// switched on only while the winter main layer is active; only the first sublayer of the
		// matching type is activated.
		if (mainLayer != null && mainLayer.isSelected()) {
			for (int i = 0; i < mainLayer.getSubLayerCount(); i++) {
				if (mainLayer.getSubLayer(i).getLayerType().equals(subLayerTypeToActivate)) {
					activateSubLayer(mainLayerIndex, i, true);
					return;
				}
			}
		}
	}

	private void activateSubLayer(int mainLayerIndex, int subLayerIndex, boolean activate) {
		MainMapLayer mainLayer = getLayer(mainLayerIndex);
		mainLayer.activateSubLayer(subLayerIndex, activate);

		if (mListener != null) {
			mListener.onSublayerSelectionChanged(mainLayer, mainLayer.getSubLayer(subLayerIndex));
		}
	}
}
