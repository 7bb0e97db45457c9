/*
 * Infers the device's natural orientation by comparing the configured orientation with the default
 * display's current rotation. It then uses that rotation to pick an ActivityInfo
 * screen-orientation value or to offset an angle. The private helpers query the context on every
 * call, so no state is kept and results follow the device as it turns. A delayed reset hands
 * orientation back to the system after a caller has locked it.
 */
package de.mirorix.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.framework.Action;

public class OrientationUtils {

    /**
     * Returns a Configuration orientation constant. A landscape configuration at rotation 0 or
     * 180, or a portrait one at 90 or 270, means the unrotated device is landscape. Every other
     * pairing, including an undefined configured orientation, yields portrait.
     */
    public static int getDeviceDefaultOrientation(Context context) {

        int configuredOrientation = getConfiguredOrientation(context);
        int currentRotation = getActualRotation(context);

        if (((currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_180) && configuredOrientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270) && configuredOrientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Maps the rotation onto the ActivityInfo constant for the current physical orientation, a
     * value setRequestedOrientation accepts. Example: a naturally portrait device at ROTATION_90
     * gives SCREEN_ORIENTATION_LANDSCAPE, while a naturally landscape one at ROTATION_270 gives
     * SCREEN_ORIENTATION_PORTRAIT.
     */
    public static int getScreenOrientation(Context context) {

        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        int deviceOrientation = getDeviceDefaultOrientation(context);
        int rotation = getActualRotation(context);

        switch (rotation) {
            case Surface.ROTATION_90:
                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;

            case Surface.ROTATION_180:
                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;

            case Surface.ROTATION_270:
                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                break;

            // Handles ROTATION_0 and any other value.
            default:
                if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                break;
        }
        return orientation;
    }

    /**
     * Adds the display rotation to the angle rounded by MathUtils.round, subtracting 360 once when
     * the sum reaches it. Example: a rounded 300 at ROTATION_90 becomes 390, then 30.
     */
    public static int getRotatedDegree(Context context, float degree) {

        int rotation = getActualRotation(context);
        int rotatedDegree = MathUtils.round(degree);

        if (rotation == Surface.ROTATION_90) {
            rotatedDegree += 90;
        } else if (rotation == Surface.ROTATION_180) {
            rotatedDegree += 180;
        } else if (rotation == Surface.ROTATION_270) {
            rotatedDegree += 270;
        }
        if (rotatedDegree >= 360) {
            rotatedDegree -= 360;
        }
        return rotatedDegree;
    }

    private static int getConfiguredOrientation(Context context) {

        Configuration config = context.getResources().getConfiguration();
        return config.orientation;
    }

    private static int getActualRotation(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();

    }

    /**
     * After the delay, Action.executeDelayed runs a reset of the requested orientation to
     * SCREEN_ORIENTATION_UNSPECIFIED so the system chooses again. The reset is skipped unless
     * activity.isActive() reports true when the runnable runs.
     */
    public static void resetActivityToAutoOrientation(final ActionBarActivity activity, long delay) {

        Action.executeDelayed(delay, new Runnable() {
            @Override
            public void run() {

                if (activity.isActive()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        });
    }
}
