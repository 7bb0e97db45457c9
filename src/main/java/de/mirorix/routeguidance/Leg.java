package de.mirorix.routeguidance;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a guided route from one crossing (or the start) to the next crossing (or the end):
 * its points in the direction of the route, first and last being the crossings. The legs of a
 * route are linked in both directions, so a user walking the route backwards is guided too.
 * Distances are in metres.
 */
public class Leg {

    private final ArrayList<Location> mWaypoints;
    private final float mDistance;
    private Leg mPrevious;
    private Leg mNext;

    /**
     * @param waypoints
     *            the points of the leg in the direction of the route, at least one
     */
    public Leg(List<Location> waypoints) {
        // A copy, so later changes to the caller's list do not reach the leg. The length is
        // computed once here and would not follow such changes.
        mWaypoints = new ArrayList<Location>(waypoints);
        mDistance = Distance.all(mWaypoints);
    }

    /**
     * Makes the given leg the one after this (and this the one before it).
     */
    void setNext(Leg next) {
        mNext = next;
        if (next != null) {
            // Only the next leg's back link is set; this leg's own back link is left alone. Legs
            // are chained by calling setNext along the route in order.
            next.mPrevious = this;
        }
    }

    /**
     * @return the length of the leg
     */
    public float getDistance() {
        return mDistance;
    }

    /**
     * @return the leg after this one in the direction of travel (the one before it when the user
     *         moves backwards), null at the end
     */
    public Leg getNextLeg(boolean forwards) {
        return forwards ? mNext : mPrevious;
    }

    /**
     * @return the points of the leg in the direction of the route, as a new list the caller may
     *         change
     */
    public List<Location> getWaypoints() {
        return new ArrayList<Location>(mWaypoints);
    }

    /**
     * @return the distance from the location to the nearest point on the leg's line
     */
    public float getDistanceToGeometry(Location location) {
        // A leg of a single point is measured to that point; an empty leg would fail on get(0).
        if (mWaypoints.size() < 2) {
            return Distance.pointToPoint(location, mWaypoints.get(0));
        }
        return Distance.pointToLines(location, mWaypoints);
    }

    /**
     * @return the point on the leg's line nearest to the location (the plumb), as a new location
     */
    public Location getNearestPoint(Location location) {
        Location plumb = mWaypoints.size() < 2 ? mWaypoints.get(0) : Distance.getPlumb(location, mWaypoints);
        // A copy, so the caller may change it without moving a point of the leg.
        return new Location(plumb);
    }

    /**
     * @return the way along the leg from the point nearest to the location to the end of the leg
     *         in the direction of travel (to its start when the user moves backwards)
     */
    public float getRemainingDistance(Location location, boolean forwards) {
        // On a single-point leg no way remains.
        if (mWaypoints.size() < 2) {
            return 0;
        }

        // the segment of the leg that is nearest to the location
        int segment = 0;
        Location plumb = null;
        float minDistance = Float.MAX_VALUE;
        // The strict comparison keeps the earlier segment when two plumbs are equally near.
        for (int i = 0; i < mWaypoints.size() - 1; i++) {
            Location currentPlumb = Distance.getPlumb(location, mWaypoints.get(i), mWaypoints.get(i + 1));
            float distance = Distance.pointToPoint(location, currentPlumb);
            if (distance < minDistance) {
                minDistance = distance;
                segment = i;
                plumb = currentPlumb;
            }
        }

        if (forwards) {
            // Forwards: from the plumb to the segment's end point, then on to the leg's last
            // point. Backwards: from the plumb to the segment's start point, then back to the
            // first point. Example with points 0 to 3 and segment 1: forwards is plumb to 2 plus 2
            // to 3; backwards is plumb to 1 plus 0 to 1.
            return Distance.pointToPoint(plumb, mWaypoints.get(segment + 1)) + Distance.fromIndexToEnd(segment + 1, mWaypoints);
        }
        return Distance.pointToPoint(plumb, mWaypoints.get(segment)) + Distance.fromStartToIndex(segment, mWaypoints);
    }
}
