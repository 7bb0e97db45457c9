/*
 * Describes each map layer the app can show: its tile URL pattern, zoom range, Google map type or
 * logo, whether it may be saved offline, default selection, winter flag and drawing order. The
 * Google constants carry no URL and get a real Google map type. All other constants yield
 * MAP_TYPE_NONE and load tiles through their URL pattern. The static fromMapOverlays methods turn
 * comma-separated overlay identifiers into layer types.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.GoogleMap;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.IOfflineSettings;

import java.util.ArrayList;
import java.util.List;

public enum MapLayerType {
	OUTDOORACTIVE_SUMMER("map/MirorixSummer", 10, 17),
	OUTDOORACTIVE_WINTER("map/MirorixWinter", 10, 17),
	MIRORIX_OSM("map/OSMSummer", 3, 17),
	MIRORIX_OSM_WINTER("map/OSMWinter", 3, 17),
	GOOGLE,
	GOOGLE_TERRAIN,
	GOOGLE_SATELLITE,
	SWISSTOPO("ch/topo", 10, 17, true),

	OSM_CYCLE_WAYS_LAYER("osm/radwege", 10, 17),
	OA_CYCLE_WAYS_LAYER("map/xRad", 10, 17),
	OA_MTB_LAYER("map/xMTB", 10, 17),
	OA_HIKING_WAYS_LAYER("map/xWandern3", 10, 17),
	OA_HORSEBACK_RIDING_LAYER("map/xReiten", 10, 17),
	OA_GRADIENT_DEGREES_LAYER("map/xGradient", 12, 17),
	OA_SKIRESORTS_LAYER("map/xPiste", 12, 17),
	TOPO_LAYER("mobile/topo", 16, 17),
	PAERKE_LAYER("map/xPaerke", 10, 17),
	LIMES_LAYER_BUILDINGS("map/xLimesweltenGebaeude", 15, 17),
	LIMES_LAYER_HISTORIC("map/xLimesweltenHistorischeKarte", 15, 17),
	;

	private Range mZoomRange;
	private String mTileUrl;
	private boolean mUsesEncryptedTiles;
	public static final long tileSizeInBytes = 18000;

	MapLayerType(String tileUrl, int minZoom, int maxZoom, boolean usesEncryptedTiles) {
		String protocol = (usesEncryptedTiles ? "https://" : "http://");
		mTileUrl = (tileUrl == null ? null : protocol + "s%d.outdooractive.com/" + tileUrl + "/%d/%d/%d.png");
		mZoomRange = new Range(minZoom, maxZoom);
		mUsesEncryptedTiles = usesEncryptedTiles;
	}

	MapLayerType(String tileUrl, int minZoom, int maxZoom) {
		this(tileUrl, minZoom, maxZoom, false);
	}

	/**
	 * Used by the Google constants: no tile URL, so getBaseUrl returns null, and a zoom range of 2
	 * to 21.
	 */
	MapLayerType() {
		this(null, 2, 21);
	}

	public Range getZoomRange() {
		return mZoomRange;
	}

	public String getBaseUrl() {
		return mTileUrl;
	}

	public int getGoogleMapType() {
		int ret;
		switch(this) {
		case GOOGLE:
			ret = GoogleMap.MAP_TYPE_NORMAL;
			break;
		case GOOGLE_SATELLITE:
			ret = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		case GOOGLE_TERRAIN:
			ret = GoogleMap.MAP_TYPE_TERRAIN;
			break;
		default:
			ret = GoogleMap.MAP_TYPE_NONE;
			break;
		}
		return ret;
	}

	/**
	 * A return value of 0 means no logo; every overlay layer falls into the default case.
	 */
	public int getLogoResId() {
		int ret;
		switch(this) {
		case MIRORIX_OSM:
		case MIRORIX_OSM_WINTER:
			ret = R.drawable.img_logo_openstreetmap;
			break;

		case SWISSTOPO:
			ret = R.drawable.img_logo_swisstopo;
			break;

		case OUTDOORACTIVE_SUMMER:
		case OUTDOORACTIVE_WINTER:
		case TOPO_LAYER:
			ret = R.drawable.img_logo_outdooractive;
			break;

		case GOOGLE:
		case GOOGLE_SATELLITE:
		case GOOGLE_TERRAIN:
			ret = R.drawable.img_logo_google;
			break;

		default:
			ret = 0;
			break;
		}
		return ret;
	}

	public boolean usesEncryptedTiles() {
		return mUsesEncryptedTiles;
	}

	/**
	 * Only the SWISSTOPO case reads offlineSettings, so no other constant touches it.
	 */
	public boolean isSaveable(IOfflineSettings offlineSettings) {
		boolean saveable;
		switch (this) {
		case SWISSTOPO:
			saveable = offlineSettings.swissTopoSavingEnabled();
			break;

		case GOOGLE:
		case GOOGLE_SATELLITE:
		case GOOGLE_TERRAIN:
			saveable = false;
			break;

		default:
			saveable = true;
		}

		return saveable;
	}

	public boolean isSelectedPerDefault() {
		switch (this) {
		case MIRORIX_OSM:
		case MIRORIX_OSM_WINTER:
		case PAERKE_LAYER:
			return true;
		default:
			return false;
		}
	}

	public boolean isWinterLayer() {
		switch (this) {
		case OUTDOORACTIVE_WINTER:
		case MIRORIX_OSM_WINTER:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Lower values are drawn beneath higher ones: Google bases 0, OSM bases 1, the other base maps
	 * and the historic map 2, gradient 3, parks and buildings 4, and way overlays 5. Every
	 * constant has its own case, so no current constant reaches 6.
	 */
	public int getZIndex() {
		switch (this) {
		case GOOGLE:
		case GOOGLE_SATELLITE:
		case GOOGLE_TERRAIN:
			return 0;

		case MIRORIX_OSM:
		case MIRORIX_OSM_WINTER:
			return 1;

		case LIMES_LAYER_HISTORIC:
		case OUTDOORACTIVE_SUMMER:
		case OUTDOORACTIVE_WINTER:
		case TOPO_LAYER:
		case SWISSTOPO:
			return 2;

		case OA_GRADIENT_DEGREES_LAYER:
			return 3;

		case PAERKE_LAYER:
		case LIMES_LAYER_BUILDINGS:
			return 4;

		case OSM_CYCLE_WAYS_LAYER:
		case OA_CYCLE_WAYS_LAYER:
		case OA_MTB_LAYER:
		case OA_HIKING_WAYS_LAYER:
		case OA_HORSEBACK_RIDING_LAYER:
		case OA_SKIRESORTS_LAYER:
			return 5;

		default:
			return 6;
		}
	}

	/**
	 * A null string gives an empty list. Parts are not trimmed, so "hiking, cycling" yields only
	 * OA_HIKING_WAYS_LAYER, because " cycling" matches nothing.
	 */
	public static List<MapLayerType> fromMapOverlays(String mapOverlays) {
		return (mapOverlays != null ? MapLayerType.fromMapOverlays(mapOverlays.split(",")) : new ArrayList<MapLayerType>());
	}

	/**
	 * Unknown or null identifiers are skipped and duplicates are kept in order:
	 * "hiking,longDistanceHiking,skiresort" gives OA_HIKING_WAYS_LAYER twice, then
	 * OA_SKIRESORTS_LAYER.
	 */
	public static List<MapLayerType> fromMapOverlays(String... mapOverlays) {
		List<MapLayerType> ret = new ArrayList<MapLayerType>();

		if (mapOverlays != null && mapOverlays.length > 0) {
			for (String overlay : mapOverlays) {
				MapLayerType type = MapLayerType.fromOverlayIdentifier(overlay);
				if (type != null) {
					ret.add(type);
				}
			}
		}

		return ret;
	}

	/**
	 * Matching is exact and case-sensitive; any identifier not listed returns null, which
	 * fromMapOverlays drops.
	 */
	private static MapLayerType fromOverlayIdentifier(String overlayIdentifier) {
		MapLayerType ret = null;

		if (overlayIdentifier != null) {
			if (overlayIdentifier.equals("hiking") || overlayIdentifier.equals("longDistanceHiking")) {
				ret = MapLayerType.OA_HIKING_WAYS_LAYER;
			}
			else if (overlayIdentifier.equals("cycling") || overlayIdentifier.equals("longDistanceCycling")) {
				ret = MapLayerType.OA_CYCLE_WAYS_LAYER;
			}
			else if (overlayIdentifier.equals("mountainbiking") || overlayIdentifier.equals("transalpMountainbiking")) {
				ret = MapLayerType.OA_MTB_LAYER;
			}
			else if (overlayIdentifier.equals("skiresort")) {
				ret = MapLayerType.OA_SKIRESORTS_LAYER;
			}
			else if (overlayIdentifier.equals("slope")) {
				ret = MapLayerType.OA_GRADIENT_DEGREES_LAYER;
			}
			else if (overlayIdentifier.equals("horseback")) {
				ret = MapLayerType.OA_HORSEBACK_RIDING_LAYER;
			}
		}

		return ret;
	}
}
