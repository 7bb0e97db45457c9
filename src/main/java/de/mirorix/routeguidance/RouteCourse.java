/*
 * Tracks the user's progress along a route made of legs. It keeps the current leg, the latest
 * position and its projection onto that leg (the plumb), and from these it builds map overlays and
 * guidance values. init has to run before updateUserPosition does anything, and the plumb-based
 * values only make sense after an update. Every leg walk follows mUserMovesForwards, which the
 * constructor sets to true.
 */
package de.mirorix.routeguidance;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import de.mirorix.location.LocationManagement;
import de.mirorix.tracking.TrackRecorder;
import de.mirorix.utils.UnitUtils;
import de.mirorix.utils.UnitUtils.IValueWithUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteCourse {

    public static final float MAX_DISTANCE_FROM_ROUTE = 25;
    /**
     * Being more than 25 m off the route shows as leaving it, but the nearest leg is searched for
     * again only beyond 40 m. Between the two, the user stays tied to the current leg.
     */
    private static final float MIN_DISTANCE_TO_LEAVE_ROUTE = 40;

    private String mGeometry;
    private Route mRoute;
    private Leg mCurrentLeg;
    private Location mCurrentPosition;
    private TrackRecorder mTrack;
    private Location mPlumb;
    private boolean mUserMovesForwards;

    public RouteCourse(String geometry) {
        mGeometry = geometry;
        mUserMovesForwards = true;
        mCurrentPosition = LocationManagement.instance().getLastKnownLocation();
    }

    public void init(GuidanceInput input) {
        mRoute = new Route(input);
    }

    public PolylineOptions createRoute() {
        return MapFactory.createRoute(mGeometry);
    }

    public ArrayList<MarkerOptions> createWaypoints() {
        return mRoute != null ? MapFactory.createWaypoints(mRoute.getWaypoints()) : null;
    }

    public PolylineOptions createBeeline() {
        return mCurrentPosition != null && mPlumb != null && userLeavedRoute() ?
                MapFactory.createBeeline(mCurrentPosition, mPlumb) :
                null;
    }

    public MarkerOptions createMyLocation() {
        // Within 15 m the marker snaps onto the route at the plumb. A null plumb makes the
        // distance Float.MAX_VALUE, so the raw position is used. With neither available, the first
        // waypoint is drawn, which needs init and a non-empty route.
        Location locationToDraw = Distance.pointToPoint(mCurrentPosition, mPlumb) < 15 ?
                mPlumb : mCurrentPosition;
        if (locationToDraw == null)
            locationToDraw = mRoute.getWaypoints().get(0);
        return MapFactory.createMyLocation(locationToDraw);
    }

    public PolylineOptions createNearestLeg() {
        return mCurrentLeg != null ? MapFactory.createHighlightedRoute(mCurrentLeg.getWaypoints()) : null;

    }

    public boolean hasPosition() {
        return mCurrentPosition != null;
    }

    /**
     * Returns true only if init has run and a position is known. A track with a last position
     * replaces the current position and is kept for the recent distance and time.
     */
    public boolean updateUserPosition(TrackRecorder track) {
        boolean updated = false;
        
        if (mRoute != null) {
            if (track != null && track.getLastPosition() != null) {
                mTrack = track;
                mCurrentPosition = track.getLastPosition();
            }

            if (mCurrentPosition != null) {
                if (mCurrentLeg != null) {
                    // Moves ahead while the next leg lies closer to the user than the current one.
                    // The loop stops at the last leg, because getNextLeg then gives null.
                    while (switchToNextLeg()) {
                        mCurrentLeg = mCurrentLeg.getNextLeg(mUserMovesForwards);
                    }

                    mPlumb = mCurrentLeg.getNearestPoint(mCurrentPosition);
                }

                // With no leg yet, or more than 40 m from the plumb, the whole route is searched
                // for the nearest leg instead.
                if (mCurrentLeg == null || Distance.pointToPoint(mCurrentPosition, mPlumb) > MIN_DISTANCE_TO_LEAVE_ROUTE) {
                    mCurrentLeg = mRoute.getNearestLeg(mCurrentPosition);
                    mPlumb = mCurrentLeg.getNearestPoint(mCurrentPosition);
                }

                // Copies the user's bearing onto the plumb, so a marker drawn at the snapped point
                // still rotates.
                mPlumb.setBearing(mCurrentPosition.getBearing());
                updated = true;
            }
        }

        return updated;
    }

    public double getRecentDistance() {
        return mTrack != null ? mTrack.getLengthInMeters() : 0;
    }

    public int getRecentTime() {
        return mTrack != null ? mTrack.getCurrentMovementTimeInSeconds() : 0;
    }

    /**
     * Adds what is left of the current leg to the full length of every following leg. With no
     * position or leg yet, the whole route length is returned.
     */
    public double getRemainingDistance() {
        double result;

        if (mRoute == null) {
            result = 0;
        }
        else if (mCurrentPosition == null || mCurrentLeg == null) {
            result = mRoute.getDistance();
        }
        else {
            result = mCurrentLeg.getRemainingDistance(mCurrentPosition, mUserMovesForwards);
            Leg next = mCurrentLeg.getNextLeg(mUserMovesForwards);
            while (next != null) {
                result += next.getDistance();
                next = next.getNextLeg(mUserMovesForwards);
            }
        }

        return result;
    }

    public boolean userLeavedRoute() {
        return Distance.pointToPoint(mCurrentPosition, mPlumb) > MAX_DISTANCE_FROM_ROUTE;
    }

    public IValueWithUnit getDistanceToRoute() {
        float distance = Distance.pointToPoint(mCurrentPosition, mPlumb);
        return UnitUtils.getLengthValue(distance);
    }

    public IValueWithUnit getDistanceToNextCrossing() {
        IValueWithUnit result = null;
        if (mCurrentLeg != null) {
            float distance = getDistanceToNext();
            result = UnitUtils.getLengthValue(distance);
        }

        return result;
    }

    public IValueWithUnit getDistanceCrossingAfterNext() {
        IValueWithUnit result = null;

        if (approachingCrossingAfterNext()) {
            Leg nextLeg = mCurrentLeg != null ? mCurrentLeg.getNextLeg(mUserMovesForwards) : null;
            if (nextLeg != null) {
                float distance = nextLeg.getDistance();
                result = UnitUtils.getLengthValue(distance);
            }
        }

        return result;
    }

    public Direction getDirectionAtNextCrossing() {
        return getDirectionAtNextCrossing(mCurrentLeg);
    }

    public Direction getDirectionAtCrossingAfterNext() {
        return approachingCrossingAfterNext() ? getDirectionAtNextCrossing(mCurrentLeg != null ? mCurrentLeg.getNextLeg(mUserMovesForwards) : null) : null;
    }

    /**
     * True when the next leg is shorter than 51 m and the crossing after it is less than 101 m
     * away. For example, 40 m to the next crossing plus a 45 m leg gives 85, which is true. With a
     * 60 m leg the result is false.
     */
    private boolean approachingCrossingAfterNext() {
        boolean result = false;

        Leg nextLeg = mCurrentLeg != null ? mCurrentLeg.getNextLeg(mUserMovesForwards) : null;
        if (nextLeg != null) {
            float distance = getDistanceToNext() + nextLeg.getDistance();
            result = nextLeg.getDistance() < 51 && distance < 101;
        }

        return result;
    }

    /**
     * The last leg gives TARGET. When moving backwards, both waypoint lists are reversed in place
     * with Collections.reverse, which changes the lists that getWaypoints returned.
     */
    private Direction getDirectionAtNextCrossing(Leg leg) {
        Direction direction = null;

        if (leg == null || leg.getWaypoints().size() < 2) {
            direction = null;
        }
        else if (leg.getNextLeg(mUserMovesForwards) == null) {
            direction = Direction.TARGET;
        }
        else {
            List<Location> firstWaypoints = leg.getWaypoints();
            List<Location> secondWaypoints = leg.getNextLeg(mUserMovesForwards).getWaypoints();
            if (!mUserMovesForwards) {
                Collections.reverse(firstWaypoints);
                Collections.reverse(secondWaypoints);
            }

            float angle = Distance.angle(firstWaypoints, secondWaypoints);
            direction = Direction.getByAngle(angle);
        }

        return direction;
    }

    private float getDistanceToNext() {
        return mCurrentLeg != null ? mCurrentLeg.getRemainingDistance(mCurrentPosition, mUserMovesForwards) : 0;
    }

    /**
     * Changes leg only when the next leg's geometry is strictly closer to the current position
     * than the current leg's geometry.
     */
    private boolean switchToNextLeg() {
        Leg nextLeg = mCurrentLeg != null ? mCurrentLeg.getNextLeg(mUserMovesForwards) : null;
        return nextLeg != null && nextLeg.getDistanceToGeometry(mCurrentPosition) < mCurrentLeg.getDistanceToGeometry(mCurrentPosition);
    }

}
