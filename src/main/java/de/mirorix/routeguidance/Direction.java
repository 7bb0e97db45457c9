/*
 * Maps a signed turn angle in degrees to one of eight guidance directions, each tied to the
 * drawable resource for its arrow icon.
 */
package de.mirorix.routeguidance;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

public enum Direction {

    STRAIGHT(R.drawable.routeguidance_straight),
    HALF_LEFT(R.drawable.routeguidance_half_left),
    LEFT(R.drawable.routeguidance_left),
    FULL_LEFT(R.drawable.routeguidance_full_left),
    HALF_RIGHT(R.drawable.routeguidance_half_right),
    RIGHT(R.drawable.routeguidance_right),
    FULL_RIGHT(R.drawable.routeguidance_full_right),
    TARGET(R.drawable.routeguidance_target);

    private int mDrawableResId;

    private Direction(int drawableResId) {
        mDrawableResId = drawableResId;
    }

    public int getDrawableResId() {
        return mDrawableResId;
    }

    /**
     * Each band is closed below and open above, so -112.5 gives LEFT and 12.5 gives HALF_RIGHT.
     * For example, 30 fails every test up to 12.5 and passes 57.5, giving HALF_RIGHT. NaN fails
     * every comparison and falls through to FULL_RIGHT, and TARGET is never chosen here.
     */
    public static Direction getByAngle(float angle) {
        return angle < -112.5 ? Direction.FULL_LEFT :
                angle < -57.5 ? Direction.LEFT :
                angle < -12.5 ? Direction.HALF_LEFT :
                angle < 12.5 ? Direction.STRAIGHT :
                angle < 57.5 ? Direction.HALF_RIGHT :
                angle < 112.5 ? Direction.RIGHT : Direction.FULL_RIGHT;
    }
    
}
