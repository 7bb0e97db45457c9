package de.mirorix.clustering;

/**
 * A rectangle of microdegree positions from its south-west to its north-east corner, edges
 * included; it does not cross the 180th meridian.
 */
public class LatLngBoundsE6 {

	public final LatLngE6 southwest;
	public final LatLngE6 northeast;

	public LatLngBoundsE6(LatLngE6 southwest, LatLngE6 northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * A point on an edge lies in both rectangles that share the edge.
	 */
	public boolean contains(LatLngE6 point) {
		// Edges are included, so a point on an edge is contained by both rectangles that share it.
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
	}

	/**
	 * Width in microdegrees of longitude.
	 */
	public int getLngSpan() {
		// For example, 10,000,000 to 12,500,000 gives 2,500,000, which is 2.5 degrees. The span
		// never wraps, because the rectangle does not cross the 180th meridian.
		return northeast.longitude - southwest.longitude;
	}
}
