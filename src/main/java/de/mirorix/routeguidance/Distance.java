/*
 * Geometry helpers on Android Location points: straight-line distances, projecting a point onto a
 * segment or a polyline, polyline lengths, and signed turn angles built from bearings.
 * pointToPoint returns Float.MAX_VALUE when either point is null, so the minimum searches and the
 * thresholds in callers treat a missing point as infinitely far away. Projection works in a flat
 * latitude/longitude plane, while the distances and bearings come from Location itself.
 */
package de.mirorix.routeguidance;

import android.location.Location;

import java.util.List;

public class Distance {

    public static float pointToPoint(Location loc1, Location loc2) {
        return loc1 != null && loc2 != null ? loc1.distanceTo(loc2) : Float.MAX_VALUE;
    }

    /**
     * The weight is the projection parameter t = dot(loc - start, end - start) / |end - start|^2,
     * using coordinates scaled by 1E6. For example, with start (0,0), end (0,2) and loc (1,1), t =
     * (1*0 + 1*2) / 4 = 0.5, which gives the midpoint. Outside [0,1] the nearer endpoint is
     * returned as the same object, not a new Location. A segment of zero length or shorter than 1
     * m also returns start.
     */
    public static Location getPlumb(Location loc, Location start, Location end) {
        double locLat = loc.getLatitude() * 1E6;
        double locLon = loc.getLongitude() * 1E6;
        double startLat = start.getLatitude() * 1E6;
        double startLon = start.getLongitude() * 1E6;
        double endLat = end.getLatitude() * 1E6;
        double endLon = end.getLongitude() * 1E6;

        double squareLineDistance = (Math.pow(startLat - endLat, 2) + Math.pow(startLon - endLon, 2));
        if (squareLineDistance == 0.0 || pointToPoint(start, end) < 1)
            return start;

        double weight = ((locLat - startLat) * (endLat - startLat) + (locLon - startLon) * (endLon - startLon))
                / squareLineDistance;
        if (weight < 0.0)
            return start;
        if (weight > 1.0)
            return end;

        // Latitude, longitude and altitude are interpolated linearly with the same weight.
        Location plumb = new Location("PLUMB");
        plumb.setLatitude(start.getLatitude() + (end.getLatitude() - start.getLatitude()) * weight);
        plumb.setLongitude(start.getLongitude() + (end.getLongitude() - start.getLongitude()) * weight);
        plumb.setAltitude(start.getAltitude() + (end.getAltitude() - start.getAltitude()) * weight);

        return plumb;
    }

    /**
     * Keeps the closest projection over all consecutive segments, and the earlier segment wins a
     * tie because the comparison is strict. A list with fewer than two points yields null.
     */
    public static Location getPlumb(Location loc, List<Location> locations) {
        Location result = null;
        float minDistance = Float.MAX_VALUE;

        for (int i = 0; i < locations.size() - 1; i++) {
            Location currentPlumb = getPlumb(loc, locations.get(i), locations.get(i + 1));
            float distance = Distance.pointToPoint(loc, currentPlumb);
            if (distance < minDistance) {
                minDistance = distance;
                result = currentPlumb;
            }
        }

        return result;
    }

    public static float pointToLine(Location loc, Location start, Location end) {
        return pointToPoint(loc, getPlumb(loc, start, end));
    }

    /**
     * A list with fewer than two points leaves the result at Float.MAX_VALUE.
     */
    public static float pointToLines(Location loc, List<Location> lines) {
        float result = Float.MAX_VALUE;

        for (int i = 0; i < lines.size() - 1; i++) {
            result = Math.min(result, pointToLine(loc, lines.get(i), lines.get(i + 1)));
        }

        return result;
    }

    // returns a positive angle if loc1, loc2, and loc3 form a right turn,
    // and a negative angle if loc1, loc2, and loc3 form a left turn
    // loc1: from, loc2: corner, loc3: to
    public static float angle(Location loc1, Location loc2, Location loc3) {
        return normalizeAngle(bearing(loc2, loc3) - bearing(loc1, loc2));
    }

    /**
     * locs1 must hold at least two points, and locs2.get(0) is taken as the corner between the two
     * lines. The start point is moved back along locs1, and the end point forward along locs2,
     * until each is at least 10 m from the corner or its list runs out. The turns at every vertex
     * in between are then added up, so short jitter segments near the corner add to one overall
     * turn. For example, if locs1's second-to-last point lies 4 m from the corner, the turn at
     * that point is also counted.
     */
    public static float angle(List<Location> locs1, List<Location> locs2) {
        Location intersection = locs2.get(0);
        Location previous = locs1.get(locs1.size() - 2);

        int previousIndex = locs1.size() - 2;
        while (pointToPoint(previous, intersection) < 10 && previousIndex > 0) {
            previous = locs1.get(--previousIndex);
        }

        int nextIndex = Math.min(locs2.size() - 1, 1);
        Location next = locs2.get(nextIndex);

        while (pointToPoint(intersection, next) < 10 && nextIndex < locs2.size() - 1) {
            next = locs2.get(++nextIndex);
        }

        float angle = 0;
        for (int i = previousIndex; i < locs1.size() - 2; i++) {
            angle += angle(locs1.get(i), locs1.get(i + 1), locs1.get(i + 2));
        }

        if (locs2.size() > 1) {
            angle += angle(locs1.get(locs1.size() - 2), locs2.get(0), locs2.get(1));
        }

        for (int i = 0; i < nextIndex - 1; i++) {
            angle += angle(locs2.get(i), locs2.get(i + 1), locs2.get(i + 2));
        }

        return normalizeAngle(angle);
    }

    public static float all(List<Location> locations) {
        return fromIndexToIndex(0, locations.size() - 1, locations);
    }

    public static float fromIndexToEnd(int index, List<Location> locations) {
        return fromIndexToIndex(index, locations.size() - 1, locations);
    }

    public static float fromStartToIndex(int index, List<Location> locations) {
        return fromIndexToIndex(0, index, locations);
    }

    /**
     * Adds up the segment lengths from index start to index end. An empty range, including the
     * whole of an empty list, gives 0.
     */
    private static float fromIndexToIndex(int start, int end, List<Location> locations) {
        float result = 0;

        for (int i = start; i < end; i++) {
            result += Distance.pointToPoint(locations.get(i), locations.get(i + 1));
        }

        return result;
    }

    private static float bearing(Location loc1, Location loc2) {
        return loc1.bearingTo(loc2);
    }

    /**
     * Folds the angle only once. That is enough for one bearing difference, since bearingTo lies
     * in [-180,180]. For example, -170 - 170 = -340 becomes 20, a slight right turn.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180) {
            angle -= 360;
        } else if (angle < -180) {
            angle += 360;
        }
        return angle;
    }

}
