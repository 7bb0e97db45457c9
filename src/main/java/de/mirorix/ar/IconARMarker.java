package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A marker drawn as an icon standing on its point, with its label above the icon.
 */
public class IconARMarker extends ARMarker {

	private final Bitmap mIcon;

	/**
	 * @param icon the icon, or null to draw a dot
	 */
	public IconARMarker(Context context, String name, double latitude, double longitude, double altitude, int type,
			Bitmap icon) {
		super(context, name, latitude, longitude, altitude, type);
		mIcon = icon;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mIcon == null) {
			super.draw(canvas);
			return;
		}
		float left = mScreenX - mIcon.getWidth() / 2f;
		// The icon stands on the point, centred over it with its bottom edge on it. A 32×32 icon
		// at (100, 200) spans x 84 to 116 and y 168 to 200.
		float top = mScreenY - mIcon.getHeight();
		canvas.drawBitmap(mIcon, left, top, null);
		// The touch area is the icon alone, without the label.
		mTouchArea.set(left, top, left + mIcon.getWidth(), mScreenY);
		drawLabel(canvas, mScreenX, top);
	}
}
