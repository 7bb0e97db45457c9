package de.mirorix.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The layer above the camera picture: draws the markers of ARData where they lie in the picture,
 * for the direction the camera looks in and the visibility range; near markers are drawn over far
 * ones. While the location is not known it says so.
 */
public class AugmentedView extends View {

	/**
	 * Sorting farthest first means a plain drawing loop paints near markers last, so they lie on
	 * top of far ones.
	 */
	private static final Comparator<ARMarker> FARTHEST_FIRST = new Comparator<ARMarker>() {
		@Override
		public int compare(ARMarker lhs, ARMarker rhs) {
			return Double.compare(rhs.getDistance(), lhs.getDistance());
		}
	};

	private final Paint mMessagePaint;
	/** The markers of the last drawing, nearest first. */
	private List<ARMarker> mDrawnMarkers = new ArrayList<ARMarker>();

	public AugmentedView(Context context) {
		super(context);
		mMessagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMessagePaint.setColor(Color.WHITE);
		mMessagePaint.setTextAlign(Paint.Align.CENTER);
		mMessagePaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
		mMessagePaint.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		List<ARMarker> drawn = new ArrayList<ARMarker>();
		Location location = ARData.getCurrentLocation();
		if (location == null) {
			// This clears the markers of the last drawing, so a touch cannot hit a marker that is
			// no longer shown.
			mDrawnMarkers = drawn;
			canvas.drawText(getContext().getString(R.string.Standort_wird_bestimmt___), width / 2f, height / 2f,
					mMessagePaint);
			return;
		}

		// Sorting this copy leaves the order of ARData's list as it is.
		List<ARMarker> markers = new ArrayList<ARMarker>(ARData.getMarkers());
		for (ARMarker marker : markers) {
			marker.calculateRelativePosition(location);
		}
		Collections.sort(markers, FARTHEST_FIRST);

		// The radius is in kilometres and the distances are in metres, so a radius of 20 lets
		// markers up to 20000 m through.
		float range = ARData.getRadius() * 1000;
		canvas.save();
		// The canvas is turned against the roll so the markers stay level with the horizon.
		// getMarkerAt turns touch points the opposite way, so the two must change together.
		canvas.rotate(-ARData.getRoll(), width / 2f, height / 2f);
		for (ARMarker marker : markers) {
			if (marker.getDistance() <= range
					&& marker.place(ARData.getAzimuth(), ARData.getPitch(), ARData.getViewAngle(), width, height)) {
				marker.draw(canvas);
				// Inserting at the front reverses the drawing order. This keeps mDrawnMarkers
				// nearest first, so getMarkerAt returns the marker lying on top.
				drawn.add(0, marker);
			}
		}
		canvas.restore();
		mDrawnMarkers = drawn;
	}

	/**
	 * @param x a point of the view, e.g. of a touch
	 * @return the nearest marker drawn at the point, or null
	 */
	public ARMarker getMarkerAt(float x, float y) {
		// the markers are drawn on a canvas turned against the roll: turn the point the same way
		float[] point = new float[] { x, y };
		Matrix matrix = new Matrix();
		matrix.setRotate(ARData.getRoll(), getWidth() / 2f, getHeight() / 2f);
		matrix.mapPoints(point);
		for (ARMarker marker : mDrawnMarkers) {
			if (marker.isTouched(point[0], point[1])) {
				return marker;
			}
		}
		return null;
	}
}
