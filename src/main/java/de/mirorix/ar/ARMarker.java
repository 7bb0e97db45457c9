package de.mirorix.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import de.mirorix.location.LocationUtils;

/**
 * A place shown in the augmented view: its name and position, where it lies seen from the user
 * (distance, compass bearing, angle above the horizon) and where it was last drawn on the screen.
 * It draws itself as a dot with a label of its name and distance.
 */
public class ARMarker {

	private static final float TEXT_SIZE_SP = 13.0f;
	private static final float DOT_RADIUS_DP = 5.0f;
	private static final float PADDING_DP = 4.0f;

	protected final Context mContext;
	private final String mName;
	private final double mLatitude;
	private final double mLongitude;
	private final double mAltitude;
	private final int mType;

	/** Distance from the user in metres; unknown until the first location. */
	protected float mDistance = Float.MAX_VALUE;
	/** Compass bearing from the user in degrees, 0 to 360. */
	protected float mBearing;
	/** Angle above the horizon seen from the user, in degrees. */
	protected float mAltitudeAngle;
	private Location mCalculatedFor;

	/** Point of the marker on the screen, in the coordinates of the (rolled) view. */
	protected float mScreenX;
	protected float mScreenY;
	private boolean mOnScreen;
	/** Where the marker was last drawn, in the coordinates of the (rolled) view. */
	protected final RectF mTouchArea = new RectF();

	protected final float mDensity;
	private final Paint mTextPaint;
	private final Paint mBackgroundPaint;
	private final Paint mDotPaint;

	/**
	 * @param type a kind of marker chosen by the data source, -1 for none
	 */
	public ARMarker(Context context, String name, double latitude, double longitude, double altitude, int type) {
		mContext = context;
		// Null becomes "" because the name is measured and drawn as text.
		mName = name != null ? name : "";
		mLatitude = latitude;
		mLongitude = longitude;
		mAltitude = altitude;
		mType = type;
		// dp sizes scale with density, the text size with scaledDensity, which also follows the
		// user's font size setting.
		mDensity = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(TEXT_SIZE_SP * scaledDensity);
		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Black at alpha 160 of 255, about 63 % opaque.
		mBackgroundPaint.setColor(Color.argb(160, 0, 0, 0));
		mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDotPaint.setColor(Color.WHITE);
	}

	public String getName() {
		return mName;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/**
	 * @return the altitude in metres
	 */
	public double getAltitude() {
		return mAltitude;
	}

	/**
	 * @return the kind of marker that the data source chose, -1 for none
	 */
	public int getType() {
		return mType;
	}

	/**
	 * @return the distance from the user in metres, Float.MAX_VALUE while it is unknown
	 */
	public double getDistance() {
		return mDistance;
	}

	/**
	 * Works out distance, bearing and the angle above the horizon seen from the location (once per
	 * location).
	 */
	public void calculateRelativePosition(Location location) {
		// Compares the object, not the position: the same Location is skipped, a new one with
		// equal coordinates is worked out again.
		if (location == null || location == mCalculatedFor) {
			return;
		}
		float[] results = new float[2];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLatitude, mLongitude, results);
		mDistance = results[0];
		// distanceBetween gives the initial bearing from -180 to 180; e.g. -90 becomes 270, due
		// west.
		mBearing = results[1] < 0 ? results[1] + 360 : results[1];
		mAltitudeAngle = Calculator.calculateAltitudeBasedAngle(mDistance, location.getAltitude(), mAltitude);
		mCalculatedFor = location;
	}

	/**
	 * Works out the point of the marker on a view of the given size that the camera shows.
	 *
	 * @param azimuth the compass direction of the camera in degrees
	 * @param pitch the angle of the camera above the horizon in degrees
	 * @param viewAngle the horizontal view angle of the camera in degrees
	 * @return true when the marker lies within the view angle
	 */
	public boolean place(float azimuth, float pitch, float viewAngle, int width, int height) {
		// The same scale serves both axes; e.g. 1080 px and 60 degrees give 18 px per degree.
		float pixelsPerDegree = width / viewAngle;
		float relativeBearing = mBearing - azimuth;
		// Brings the difference into -180..180; e.g. bearing 10 and azimuth 350 give -340, then
		// 20, so the marker lies right of the centre.
		while (relativeBearing > 180) {
			relativeBearing -= 360;
		}
		while (relativeBearing < -180) {
			relativeBearing += 360;
		}
		mScreenX = width / 2f + relativeBearing * pixelsPerDegree;
		// Screen y grows downwards, so a marker higher above the horizon than the camera looks
		// moves up.
		mScreenY = height / 2f - (mAltitudeAngle - pitch) * pixelsPerDegree;
		// 10 degrees beyond each edge still count, so a label that sticks into the view is drawn;
		// with 60 degrees that is up to 40 degrees either side.
		mOnScreen = Math.abs(relativeBearing) <= viewAngle / 2 + 10;
		if (!mOnScreen) {
			// An empty area cannot be hit; isTouched checks mOnScreen as well.
			mTouchArea.setEmpty();
		}
		return mOnScreen;
	}

	/**
	 * Draws the marker at the point that place worked out.
	 */
	public void draw(Canvas canvas) {
		float radius = DOT_RADIUS_DP * mDensity;
		canvas.drawCircle(mScreenX, mScreenY, radius, mDotPaint);
		// Resets the touch area to the dot on each draw; drawLabel then widens it with the label.
		mTouchArea.set(mScreenX - radius, mScreenY - radius, mScreenX + radius, mScreenY + radius);
		drawLabel(canvas, mScreenX, mScreenY - radius);
	}

	/**
	 * Draws the name and the distance centred above the point (x, bottom) and adds the label to
	 * the touch area.
	 */
	protected void drawLabel(Canvas canvas, float x, float bottom) {
		// The second line stays empty while the distance is unknown.
		String distance = mDistance < Float.MAX_VALUE ? LocationUtils.asReadableDistance(mDistance) : "";
		float padding = PADDING_DP * mDensity;
		Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		float width = Math.max(mTextPaint.measureText(mName), mTextPaint.measureText(distance)) + 2 * padding;
		float height = 2 * lineHeight + 2 * padding;
		// The box ends a padding above the dot and holds two lines of text.
		RectF box = new RectF(x - width / 2, bottom - padding - height, x + width / 2, bottom - padding);
		canvas.drawRoundRect(box, padding, padding, mBackgroundPaint);
		// Ascent is negative, so top minus ascent is the baseline of the first line.
		canvas.drawText(mName, box.left + padding, box.top + padding - metrics.ascent, mTextPaint);
		canvas.drawText(distance, box.left + padding, box.top + padding + lineHeight - metrics.ascent, mTextPaint);
		mTouchArea.union(box);
	}

	/**
	 * @return true when the point, in the coordinates of the (rolled) view, lies on the marker as
	 *         it was last drawn
	 */
	public boolean isTouched(float x, float y) {
		return mOnScreen && mTouchArea.contains(x, y);
	}
}
