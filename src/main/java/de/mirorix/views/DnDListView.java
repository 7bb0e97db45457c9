package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DnDTrashcanListener;

/**
 * A list whose rows can be dragged to another position or onto a trashcan: a row with a view of
 * the id dnd_list_item_grabber is picked up by touching that view, follows the finger as an image
 * and is dropped where the finger is lifted. The drag pixel listener is told where the row is and
 * where it was dropped; the list itself changes nothing.
 */
public class DnDListView extends ListView {

	/** the alpha of the image of the dragged row */
	private static final int DRAG_IMAGE_ALPHA = 160;

	private DnDTrashcanListener mDragPixelListener;
	private final Paint mDragPaint = new Paint();
	private final Rect mGrabberRect = new Rect();

	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/** the finger's distance from the top of the dragged row */
	private int mDragOffsetY;
	private int mDragY;

	public DnDListView(Context context) {
		super(context);
		mDragPaint.setAlpha(DRAG_IMAGE_ALPHA);
	}

	public DnDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(DRAG_IMAGE_ALPHA);
	}

	public DnDListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDragPaint.setAlpha(DRAG_IMAGE_ALPHA);
	}

	/**
	 * @param listener
	 *            told about the start, the moves and the drop of a dragged row
	 */
	public void setDragPixelListener(DnDTrashcanListener listener) {
		mDragPixelListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Taking the down event on a grabber sends the following events to this list's
		// onTouchEvent, so the row is neither clicked nor the list scrolled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) event.getX(), (int) event.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No drag under way: normal scrolling and clicks.
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Only the vertical position is followed; the image stays at x 0.
			mDragY = y;
			if (mDragPixelListener != null) {
				// Raw coordinates are on the screen, so the listener can test them against a
				// trashcan outside the list.
				mDragPixelListener.onDragged((int) event.getRawX(), (int) event.getRawY());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int from = mDragPosition;
			// Read before stopDrag, which resets mDragPosition.
			int to = getDropPosition(x, y);
			// The drag ends before the listener runs, so the list redraws without the image even
			// if the listener changes the adapter.
			stopDrag();
			if (mDragPixelListener != null) {
				mDragPixelListener.onDropped(from, to, (int) event.getRawX(), (int) event.getRawY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			if (mDragPixelListener != null) {
				mDragPixelListener.onDragCancelled();
			}
			break;
		default:
			break;
		}
		// While dragging every event is consumed.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the rows so it lies on top; grabbed 20 px below the row top with the
			// finger at 300, the image's top is at 280.
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffsetY, mDragPaint);
		}
	}

	/**
	 * Picks up the row under the point when the point lies on its grabber.
	 * 
	 * @return true when a drag started
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		// Child indices count from the first visible row, not from the adapter position.
		View row = getChildAt(position - getFirstVisiblePosition());
		View grabber = row != null ? row.findViewById(R.id.dnd_list_item_grabber) : null;
		if (grabber == null || grabber.getVisibility() != View.VISIBLE) {
			return false;
		}
		grabber.getDrawingRect(mGrabberRect);
		// Turns the grabber's own coordinates into the list's, those of the touch.
		offsetDescendantRectToMyCoords(grabber, mGrabberRect);
		if (!mGrabberRect.contains(x, y)) {
			return false;
		}

		mDragPosition = position;
		mDragOffsetY = y - row.getTop();
		mDragY = y;
		// A row without a size gets no image, but the drag still runs.
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(mDragBitmap));
		}
		if (mDragPixelListener != null) {
			mDragPixelListener.onDragStarted(position);
		}
		invalidate();
		return true;
	}

	private void stopDrag() {
		mDragPosition = INVALID_POSITION;
		if (mDragBitmap != null) {
			// Frees the pixels now rather than waiting for the collector.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	/**
	 * @return the position of the row under the point; above the first row the first, below the
	 *         last row the last; -1 for an empty list
	 */
	private int getDropPosition(int x, int y) {
		int position = pointToPosition(x, y);
		// Outside any row the drop goes to the nearest visible end; an empty list keeps
		// INVALID_POSITION, -1.
		if (position == INVALID_POSITION && getCount() > 0) {
			View first = getChildAt(0);
			position = first != null && y < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return position;
	}
}
