/*
 * Stores a polygon as parallel integer arrays of E6 latitudes and longitudes. It answers
 * point-in-polygon queries with the even-odd crossing rule: each edge that spans the point's
 * longitude and lies below it in latitude flips the result.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.utils.MathUtils;

/**
 * Polygon aus E6-Koordinaten mit Test, ob ein Punkt darin liegt
 */
public class Polygon {

    private int[] mLongitudesE6;
    private int[] mLatitudesE6;
    private int mPolygonSides;

    /**
     * The arrays are kept as given. pPolygonSides must not exceed either array's length, and index
     * i in both arrays is the same vertex.
     */
    public Polygon(int[] pLatitudesE6, int[] pLongitudesE6, int pPolygonSides) {
        mLatitudesE6 = pLatitudesE6;
        mLongitudesE6 = pLongitudesE6;
        mPolygonSides = pPolygonSides;
    }

    /**
     * Geht alle Punkte durch und sucht gültige Schnittpunkte
     */
    public boolean contains(int pLatitudeE6, int pLongitudeE6) {
        int i, j;
        boolean oddNodes = false;
        // j starts at the last vertex, so the first edge examined closes the ring back to vertex
        // 0.
        j = mPolygonSides - 1;
        for (i = 0; i < mPolygonSides; i++) {
            // The half-open test counts a vertex lying exactly on the point's longitude for only
            // one of its two edges. The two longitudes then always differ, so the division below
            // never divides by zero.
            if (((mLongitudesE6[i] < (pLongitudeE6) && mLongitudesE6[j] >= (pLongitudeE6)) ||
                    (mLongitudesE6[j] < (pLongitudeE6) && mLongitudesE6[i] >= (pLongitudeE6)))) {
                // Computes the edge's latitude at the point's longitude, with the product done in
                // long so large E6 values cannot overflow int. Example: edge (0,0)–(10,10), point
                // lon 5, lat 7: 0+5·10/10=5<7, so the flag flips.
                if (mLatitudesE6[i] + (long) (pLongitudeE6 - mLongitudesE6[i]) * (mLatitudesE6[j] - mLatitudesE6[i]) / (mLongitudesE6[j] - mLongitudesE6[i]) < pLatitudeE6) {
                    if (oddNodes == false) {
                        oddNodes = true;
                    } else {
                        oddNodes = false;
                    }
                }
            }
            j = i;
        }
        return oddNodes;
    }

    public boolean contains(LatLng pPoint) {
        return this.contains(MathUtils.toIntE6(pPoint.latitude), MathUtils.toIntE6(pPoint.longitude));
    }
}
