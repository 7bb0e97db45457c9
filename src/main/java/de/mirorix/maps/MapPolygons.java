package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * The areas that the regional map layers cover, as coarse polygons. The outer polygons of a layer
 * hold every place where it has tiles, the inner ones the places where it covers the whole map by
 * itself; between them it is combined with OpenStreetMap. Layers with worldwide tiles have none.
 */
public final class MapPolygons {

	/** Germany, Austria, Switzerland and South Tyrol, about along their borders. */
	private static final double[][] ALPS_AND_GERMANY_INNER = {
			{ 54.8, 8.6 }, { 54.8, 9.9 }, { 54.4, 11.2 }, { 54.6, 13.4 }, { 53.9, 14.2 }, { 52.8, 14.1 },
			{ 51.0, 15.0 }, { 50.3, 12.1 }, { 48.8, 13.8 }, { 48.6, 16.9 }, { 47.8, 17.1 }, { 46.9, 16.1 },
			{ 46.5, 14.8 }, { 46.5, 12.4 }, { 46.65, 10.45 }, { 45.85, 9.0 }, { 46.15, 6.1 }, { 47.45, 7.0 },
			{ 47.6, 7.6 }, { 49.0, 8.2 }, { 49.5, 6.4 }, { 50.3, 6.3 }, { 50.75, 6.0 }, { 51.8, 6.0 },
			{ 52.4, 7.0 }, { 53.3, 7.2 } };

	/** The neighbourhood of the inner area, where the layers still have tiles near the borders. */
	private static final double[][] ALPS_AND_GERMANY_OUTER = {
			{ 55.3, 7.5 }, { 55.0, 14.5 }, { 51.0, 15.6 }, { 48.9, 17.6 }, { 46.3, 17.0 }, { 45.9, 13.9 },
			{ 45.6, 12.0 }, { 45.4, 9.0 }, { 45.6, 6.5 }, { 46.0, 5.6 }, { 47.6, 6.3 }, { 49.0, 5.8 },
			{ 50.5, 5.6 }, { 51.8, 5.6 }, { 53.6, 6.5 } };

	/** Switzerland, about along its borders. */
	private static final double[][] SWITZERLAND_INNER = {
			{ 47.7, 8.6 }, { 47.55, 9.6 }, { 47.05, 9.5 }, { 46.9, 10.45 }, { 46.5, 10.05 }, { 46.45, 9.2 },
			{ 45.9, 8.95 }, { 46.3, 8.0 }, { 45.95, 7.05 }, { 46.15, 6.2 }, { 46.6, 6.15 }, { 47.45, 7.1 },
			{ 47.55, 7.6 }, { 47.6, 8.5 } };

	/**
	 * Switzerland with a margin around its borders, for layers that also have tiles just beyond
	 * them.
	 */
	private static final double[][] SWITZERLAND_OUTER = {
			{ 47.95, 8.5 }, { 47.75, 9.9 }, { 47.2, 9.75 }, { 46.95, 10.7 }, { 46.3, 10.3 }, { 45.7, 9.0 },
			{ 45.8, 6.8 }, { 46.05, 5.85 }, { 46.7, 5.9 }, { 47.55, 6.8 }, { 47.7, 7.5 } };

	/** The course of the Upper German-Raetian Limes, from the Rhine to the Danube. */
	private static final double[][] LIMES = {
			{ 50.6, 7.6 }, { 50.5, 9.2 }, { 49.9, 9.4 }, { 49.4, 10.0 }, { 49.1, 11.0 }, { 49.0, 11.9 },
			{ 48.7, 12.0 }, { 48.6, 11.0 }, { 48.8, 9.6 }, { 49.3, 8.9 }, { 50.1, 8.2 }, { 50.4, 7.4 } };

	/**
	 * Built on first use and then shared. The synchronized getters keep two threads from building
	 * them at the same time.
	 */
	private static Polygon[] sAlpsAndGermanyInner;
	private static Polygon[] sAlpsAndGermanyOuter;
	private static Polygon[] sSwitzerlandInner;
	private static Polygon[] sSwitzerlandOuter;
	private static Polygon[] sLimes;

	private MapPolygons() {
	}

	/**
	 * The places where the layer covers the whole map by itself, or null for worldwide layers.
	 */
	public static synchronized Polygon[] getInnerPolygons(MapLayerType layerType) {
		switch (layerType) {
		case OUTDOORACTIVE_SUMMER:
		case OUTDOORACTIVE_WINTER:
		// TOPO_LAYER has no wider outer area, so getOuterPolygons reaches it through its default
		// branch.
		case TOPO_LAYER:
			if (sAlpsAndGermanyInner == null) {
				sAlpsAndGermanyInner = create(ALPS_AND_GERMANY_INNER);
			}
			return sAlpsAndGermanyInner;
		case SWISSTOPO:
			if (sSwitzerlandInner == null) {
				sSwitzerlandInner = create(SWITZERLAND_INNER);
			}
			return sSwitzerlandInner;
		// For the Limes layers the inner and the outer area are the same course.
		case LIMES_LAYER_HISTORIC:
		case LIMES_LAYER_BUILDINGS:
			return getLimes();
		// For worldwide layers null means no limit, not no area.
		default:
			return null;
		}
	}

	/**
	 * The places where the layer has tiles at all, or null for worldwide layers.
	 */
	public static synchronized Polygon[] getOuterPolygons(MapLayerType layerType) {
		switch (layerType) {
		case OUTDOORACTIVE_SUMMER:
		case OUTDOORACTIVE_WINTER:
			if (sAlpsAndGermanyOuter == null) {
				sAlpsAndGermanyOuter = create(ALPS_AND_GERMANY_OUTER);
			}
			return sAlpsAndGermanyOuter;
		case SWISSTOPO:
		// PAERKE_LAYER has tiles around Switzerland but no inner area, so its negative polygons
		// are null.
		case PAERKE_LAYER:
			if (sSwitzerlandOuter == null) {
				sSwitzerlandOuter = create(SWITZERLAND_OUTER);
			}
			return sSwitzerlandOuter;
		default:
			// layers that cover their area entirely have the same inner and outer area
			return getInnerPolygons(layerType);
		}
	}

	/**
	 * The places where the layer's tiles may be served: its outer polygons; null (everywhere) for
	 * worldwide layers.
	 */
	public static Polygon[] getPositivePolygons(MapLayerType layerType) {
		// Tiles are served wherever the layer has any at all.
		return getOuterPolygons(layerType);
	}

	/**
	 * The places where the tiles of the hidden layer are not served because the covering layer
	 * shows the whole map there by itself: the inner polygons of the covering layer, e.g. the
	 * OpenStreetMap overlay is left out where the outdooractive map covers everything.
	 */
	public static Polygon[] getNegativePolygons(MapLayerType coveringLayerType, MapLayerType hiddenLayerType) {
		// A layer never hides itself. A covering layer without inner polygons gives null, which
		// contains() treats as nowhere.
		return coveringLayerType == hiddenLayerType ? null : getInnerPolygons(coveringLayerType);
	}

	/**
	 * @return true if one of the polygons contains the position; false for null or none
	 */
	public static boolean contains(Polygon[] polygons, LatLng position) {
		// Here null contains nothing, while for getPositivePolygons null means everywhere. A
		// caller that means everywhere must test for null before calling.
		if (polygons != null && position != null) {
			for (Polygon polygon : polygons) {
				if (polygon.contains(position)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Polygon[] getLimes() {
		if (sLimes == null) {
			sLimes = create(LIMES);
		}
		return sLimes;
	}

	private static Polygon[] create(double[][] vertices) {
		int[] latitudes = new int[vertices.length];
		int[] longitudes = new int[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			// Degrees as millionths in an int, truncated toward zero. E.g. 47.45 gives 47450000,
			// or one less when the double product falls just below.
			latitudes[i] = (int) (vertices[i][0] * 1E6);
			longitudes[i] = (int) (vertices[i][1] * 1E6);
		}
		// Always a single polygon, though contains() also accepts arrays of several.
		return new Polygon[] { new Polygon(latitudes, longitudes, vertices.length) };
	}
}
