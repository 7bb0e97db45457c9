/*
 * Describes one selectable map layer: a title, a description and a MapLayerType that supplies zoom
 * range, default selection, saveability and base URL. A tile provider is created lazily, and only
 * when the type has a base URL. Selecting the layer closes and drops that provider, so the next
 * access builds a fresh one. The polygon setters pass polygon sets and zoom ranges to the
 * provider.
 */
package de.mirorix.maps;

import de.mirorix.application.AppProperties;
import de.mirorix.application.IOfflineSettings;
import de.mirorix.tileproviders.MirorixTileProvider;
import de.mirorix.tileproviders.OverlayOptions;

public class MapLayer {

	private String mTitle;
	private String mDescription;
	private MapLayerType mLayerType;
	private MirorixTileProvider mTileProvider;
	private boolean mSelected;

	public MapLayer(String title, String description, MapLayerType layerType) {
		mTitle = title;
		mDescription = description;
		mLayerType = layerType;
		mSelected = false;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public MapLayerType getLayerType() {
		return mLayerType;
	}
	
	public boolean isSelectedPerDefault() {
		return mLayerType.isSelectedPerDefault();
	}
	
	public boolean isSaveable(IOfflineSettings offlineSettings) {
		return mLayerType.isSaveable(offlineSettings);
	}

	/**
	 * Negative polygons are chosen by the pair of the main layer's type and this layer's type, and
	 * use the main layer's zoom range.
	 */
	public void setNegativePolygons(MapLayer mainLayer) {
		if (getTileProvider() != null) {
			getTileProvider().setNegativePolygons(MapPolygons.getNegativePolygons(mainLayer.getLayerType(), this.getLayerType()), mainLayer.getZoomRange());
		}
	}

	public void setPositivePolygons() {
		if (getTileProvider() != null) {
			getTileProvider().setPositivePolygons(MapPolygons.getPositivePolygons(this.getLayerType()), this.getZoomRange());
		}
	}

	/**
	 * A layer without a tile provider is treated as able to serve any tile.
	 */
	public boolean canServeTile(int x, int y, int zoom){
		return (getTileProvider() == null || getTileProvider().canServeTile(x, y, zoom));
	}

	public Range getZoomRange() {
		// In offline mode the type's range is intersected with 10–16; for example, a range of 5–18
		// becomes 10–16.
		return AppProperties.getOfflineSettings().isInOfflineMode() ?
				mLayerType.getZoomRange().intersect(new Range(10, 16))		// restricted range in offline mode
				: mLayerType.getZoomRange();
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
		// Only selecting, not deselecting, closes the provider; getTileProvider recreates it on
		// the next call.
		if (selected && mTileProvider != null) {
			mTileProvider.close();
			mTileProvider = null;
		}
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	public MirorixTileProvider getTileProvider() {
		if (mTileProvider == null && getLayerType().getBaseUrl()!=null) {
			mTileProvider = new MirorixTileProvider(getLayerType());
		}
		return mTileProvider;
	}

	protected OverlayOptions createOverlayOptions() {
		// Returns null for layers without a base URL, the same case in which getTileProvider
		// returns null.
		return getLayerType().getBaseUrl() == null ? null : new OverlayOptions(getTileProvider());
	}
}
