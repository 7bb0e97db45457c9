package de.mirorix.saveoffline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.maps.MapAccess;

/**
 * Overlay of the map while the user picks the area to save offline: a frame over the middle of the
 * map, the map outside it dimmed. The user moves and zooms the map below it (the view takes no
 * touches); the area under the frame is the one to save.
 */
public class MapSavingView extends View {

	private final Rect mFrame = new Rect();
	private final Paint mDimPaint;
	private final Paint mFramePaint;
	private final int mMargin;
	/**
	 * Pixels added above the frame's top edge; 0 until set.
	 */
	private int mHeightPadding;
	private MapAccess mMap;
	private ActionMode mActionMode;

	public MapSavingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMargin = context.getResources().getDimensionPixelSize(R.dimen.map_saving_frame_margin);
		mDimPaint = new Paint();
		mDimPaint.setColor(context.getResources().getColor(R.color.map_saving_dim));
		mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.map_saving_frame_width));
		mFramePaint.setColor(context.getResources().getColor(R.color.map_saving_frame));
	}

	/** The action mode whose menu saves the area; its title tells what to do. */
	public void setActionMode(ActionMode actionMode) {
		mActionMode = actionMode;
	}

	/** The map below this view, in the same place. */
	public void setMap(MapAccess map) {
		mMap = map;
	}

	/**
	 * Extra space above the frame: the height of the map's bottom bar, which this view leaves out
	 * below, so the frame stays centred on the map's centre.
	 */
	public void setHeightPadding(int heightPadding) {
		mHeightPadding = heightPadding;
	}

	/** Places the frame for the current size and padding and titles the action mode. */
	public void initView() {
		// The frame is recomputed here, not only on size change, because the padding may have been
		// set after the last size change.
		updateFrame(getWidth(), getHeight());
		if (mActionMode != null) {
			mActionMode.setTitle(R.string.Kartenausschnitt_waehlen);
		}
		invalidate();
	}

	/**
	 * @return the positions under the frame (north up, as the map is turned when saving starts)
	 */
	public LatLngBounds getSavingArea() {
		// Recomputed for the same reason as in initView, so the area matches the current padding.
		updateFrame(getWidth(), getHeight());
		// Screen y grows downward. The bottom-left corner is therefore the southwest and the
		// top-right the northeast, which holds only while the map is north up.
		LatLng southwest = mMap.getLatLngFromScreenLocation(new Point(mFrame.left, mFrame.bottom));
		LatLng northeast = mMap.getLatLngFromScreenLocation(new Point(mFrame.right, mFrame.top));
		return new LatLngBounds(southwest, northeast);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		updateFrame(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The top and bottom strips span the full width; the side strips only span the frame's
		// height. No pixel is dimmed twice.
		canvas.drawRect(0, 0, width, mFrame.top, mDimPaint);
		canvas.drawRect(0, mFrame.bottom, width, height, mDimPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	private void updateFrame(int width, int height) {
		// Math.max keeps right at least left and bottom at least top when the view is small. For
		// width 40 and margin 30: right = max(30, 10) = 30, a frame of width 0.
		mFrame.set(mMargin, mMargin + mHeightPadding, Math.max(mMargin, width - mMargin),
				Math.max(mMargin + mHeightPadding, height - mMargin));
	}
}
