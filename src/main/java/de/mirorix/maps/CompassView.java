/*
 * Draws a compass rose turned by a stored angle. setCompassRotation records the degrees, and
 * onDraw rotates the canvas about the view's centre before drawing a ring and two triangular
 * needle halves: north in a resource colour, south in white. The paints and one reusable path are
 * created once.
 */
package de.mirorix.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Compass rose of the compass layer: a ring with a needle whose red half points north. It is
 * turned by the rotation that CompassLayer sets, so north stays where real north is.
 */
public class CompassView extends View {

	private final Paint mRingPaint;
	private final Paint mNorthPaint;
	private final Paint mSouthPaint;
	private final Path mNeedle = new Path();
	private int mRotation;

	public CompassView(Context context) {
		this(context, null);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.WHITE);
		mNorthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNorthPaint.setColor(context.getResources().getColor(R.color.compass_north));
		mSouthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSouthPaint.setColor(Color.WHITE);
	}

	/**
	 * @param degrees clockwise rotation of the rose
	 */
	public void setCompassRotation(int degrees) {
		mRotation = degrees;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 90% of the smaller half-side; e.g. a 200×100 view gives min(100, 50) × 0.9 = 45. A
		// zero-sized view draws nothing.
		float radius = Math.min(cx, cy) * 0.9f;
		if (radius <= 0) {
			return;
		}
		// save/restore keeps the rotation from affecting later drawing on the same canvas.
		canvas.save();
		canvas.rotate(mRotation, cx, cy);
		mRingPaint.setStrokeWidth(radius / 20);
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		float halfWidth = radius / 8;
		// Tips reach 85% of the radius, inside the ring; north starts upward (smaller y).
		drawHalfNeedle(canvas, cx, cy, halfWidth, cy - radius * 0.85f, mNorthPaint);
		drawHalfNeedle(canvas, cx, cy, halfWidth, cy + radius * 0.85f, mSouthPaint);
		canvas.restore();
	}

	private void drawHalfNeedle(Canvas canvas, float cx, float cy, float halfWidth, float tipY, Paint paint) {
		// Reset because both halves reuse this one path.
		mNeedle.reset();
		mNeedle.moveTo(cx - halfWidth, cy);
		mNeedle.lineTo(cx, tipY);
		mNeedle.lineTo(cx + halfWidth, cy);
		mNeedle.close();
		canvas.drawPath(mNeedle, paint);
	}
}
