package de.mirorix.routeguidance;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A route for guidance: the geometry of a GuidanceInput cut at its crossings into legs. A crossing
 * is put on the point of the geometry nearest to it; crossings farther than
 * RouteCourse.MAX_DISTANCE_FROM_ROUTE from the geometry are left out. Without crossings the route
 * is one leg. Distances are in metres.
 */
public class Route {

    private final ArrayList<Leg> mLegs = new ArrayList<Leg>();
    private final ArrayList<Location> mWaypoints = new ArrayList<Location>();

    /**
     * @param input
     *            the geometry ("lon,lat[,alt]" points separated by blanks) and its crossings
     */
    public Route(GuidanceInput input) {
        // An empty or null geometry leaves the route without legs or waypoints. getDistance is
        // then 0 and getNearestLeg returns null.
        ArrayList<Location> points = parseGeometry(input.getGeometry());
        if (points.isEmpty()) {
            return;
        }

        // the indices of the points where the legs meet: start, crossings, end
        TreeSet<Integer> cuts = new TreeSet<Integer>();
        // The TreeSet keeps the cuts sorted and without duplicates. Legs therefore follow the
        // geometry's order, not the order of the crossings. A crossing on the start, on the end or
        // on an already cut point adds no leg.
        cuts.add(0);
        cuts.add(points.size() - 1);
        if (input.getCrossings() != null) {
            for (Crossing crossing : input.getCrossings()) {
                int index = indexOfNearestPoint(points, crossing.getLocation());
                // -1 marks a crossing beyond RouteCourse.MAX_DISTANCE_FROM_ROUTE; it is left out.
                if (index >= 0) {
                    cuts.add(index);
                }
            }
        }

        Leg previous = null;
        Integer from = null;
        for (Integer to : cuts) {
            mWaypoints.add(points.get(to));
            if (from != null) {
                // to + 1 keeps the cut point in both legs, so each leg starts where the previous
                // one ends. For example, with 5 points and one crossing at index 2 the cuts are
                // {0, 2, 4}, giving the legs 0..2 and 2..4.
                Leg leg = new Leg(points.subList(from, to + 1));
                if (previous != null) {
                    previous.setNext(leg);
                }
                mLegs.add(leg);
                previous = leg;
            }
            from = to;
        }
        // One point gives the cuts {0}, and the loop builds no leg from that.
        if (mLegs.isEmpty()) {
            // a geometry of a single point
            mLegs.add(new Leg(points));
        }
    }

    /**
     * @return the length of the route
     */
    public double getDistance() {
        double distance = 0;
        for (Leg leg : mLegs) {
            distance += leg.getDistance();
        }
        return distance;
    }

    /**
     * @return the start, the crossings and the end of the route in its order, as a new list
     */
    public List<Location> getWaypoints() {
        return new ArrayList<Location>(mWaypoints);
    }

    /**
     * @return the leg whose line is nearest to the location (the first of equally near ones), null
     *         for a route without points
     */
    public Leg getNearestLeg(Location location) {
        Leg nearest = null;
        float minDistance = Float.MAX_VALUE;
        for (Leg leg : mLegs) {
            float distance = leg.getDistanceToGeometry(location);
            // The null check takes the first leg even when its distance is not below
            // Float.MAX_VALUE. Strict < keeps the first of equally near legs.
            if (nearest == null || distance < minDistance) {
                nearest = leg;
                minDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * @return the index of the point nearest to the location, -1 when none lies within
     *         RouteCourse.MAX_DISTANCE_FROM_ROUTE
     */
    private static int indexOfNearestPoint(List<Location> points, Location location) {
        int index = -1;
        // Starting at the limit means only points within it can win. With <, a point exactly at
        // the limit counts, and of equally near points the last one wins.
        float minDistance = RouteCourse.MAX_DISTANCE_FROM_ROUTE;
        for (int i = 0; i < points.size(); i++) {
            float distance = Distance.pointToPoint(points.get(i), location);
            if (distance <= minDistance) {
                minDistance = distance;
                index = i;
            }
        }
        return index;
    }

    private static ArrayList<Location> parseGeometry(String geometry) {
        ArrayList<Location> points = new ArrayList<Location>();
        if (geometry == null) {
            return points;
        }
        // trim stops leading blanks from giving an empty first token. Tokens with fewer than two
        // values, including "", are skipped.
        for (String point : geometry.trim().split("\\s+")) {
            String[] values = point.split(",");
            if (values.length < 2) {
                continue;
            }
            Location location = new Location("ROUTE");
            // The values are longitude, then latitude. A malformed one throws
            // NumberFormatException out of the constructor; only the altitude is allowed to fail.
            location.setLongitude(Double.parseDouble(values[0]));
            location.setLatitude(Double.parseDouble(values[1]));
            if (values.length > 2 && values[2].length() > 0) {
                try {
                    location.setAltitude(Double.parseDouble(values[2]));
                } catch (NumberFormatException e) {
                    // the altitude is optional
                }
            }
            points.add(location);
        }
        return points;
    }
}
