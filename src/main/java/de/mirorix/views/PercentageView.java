package de.mirorix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A bar that shows a percentage: the open part from the left in one drawable, the rest in
 * another, and a text in its middle (the percentage, e.g. "60 %", or a given text). The detail
 * pages of ski resorts show it for their open lifts and slopes as PNG images in base64, see
 * getPercentageViewAsBase64.
 */
public class PercentageView extends View {

	private static final int OPEN_TOP_COLOR = Color.rgb(142, 223, 105);
	private static final int OPEN_BOTTOM_COLOR = Color.rgb(57, 133, 19);
	private static final int CLOSED_TOP_COLOR = Color.rgb(243, 236, 199);
	private static final int CLOSED_BOTTOM_COLOR = Color.rgb(238, 223, 197);
	/** the size of the drawables that getGradientDrawable makes; they are stretched when drawn */
	private static final int GRADIENT_SIZE = 32;

	private Drawable mOpenDrawable;
	private Drawable mClosedDrawable;
	private int mPercentage;
	private String mText;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFramePaint = new Paint();

	public PercentageView(Context context) {
		super(context);
		init();
	}

	public PercentageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mFramePaint.setColor(Color.GRAY);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mOpenDrawable = getGradientDrawable(OPEN_TOP_COLOR, OPEN_BOTTOM_COLOR);
		mClosedDrawable = getGradientDrawable(CLOSED_TOP_COLOR, CLOSED_BOTTOM_COLOR);
	}

	/**
	 * @param openDrawable null keeps the green gradient
	 * @param closedDrawable null keeps the light orange gradient
	 */
	public void setDrawables(Drawable openDrawable, Drawable closedDrawable) {
		if (openDrawable != null) {
			mOpenDrawable = openDrawable;
		}
		if (closedDrawable != null) {
			mClosedDrawable = closedDrawable;
		}
		invalidate();
	}

	/**
	 * @param percentage 0 to 100, values outside are limited to it
	 */
	public void setPercentage(int percentage) {
		// E.g. 150 becomes 100 and -5 becomes 0.
		mPercentage = Math.max(0, Math.min(100, percentage));
		invalidate();
	}

	/**
	 * @param text the text in the middle; null shows the percentage
	 */
	public void setText(String text) {
		mText = text;
		invalidate();
	}

	/**
	 * @param fontSize in pixels
	 */
	public void setFontSize(int fontSize) {
		mTextPaint.setTextSize(fontSize);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Multiplies first and rounds down: 60 % of 250 px gives 150, 33 % gives 82.
		int openWidth = width * mPercentage / 100;

		// The closed part is drawn first, the open part then over its left end, and the frame last
		// on top.
		mClosedDrawable.setBounds(openWidth, 0, width, height);
		mClosedDrawable.draw(canvas);
		// At 0 % no open part is drawn.
		if (openWidth > 0) {
			mOpenDrawable.setBounds(0, 0, openWidth, height);
			mOpenDrawable.draw(canvas);
		}
		// width - 1 and height - 1 keep the stroke's right and bottom edges inside the view.
		canvas.drawRect(new Rect(0, 0, width - 1, height - 1), mFramePaint);

		String text = mText != null ? mText : mPercentage + " %";
		// the text's base line so that it sits in the middle
		float baseline = height / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(text, width / 2f, baseline, mTextPaint);
	}

	/**
	 * @return a drawable with a vertical gradient from the top colour to the bottom colour
	 */
	public static BitmapDrawable getGradientDrawable(int topColor, int bottomColor) {
		Bitmap bitmap = Bitmap.createBitmap(GRADIENT_SIZE, GRADIENT_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Vertical only: x stays 0 and y runs over the bitmap's height; CLAMP holds the end
		// colours beyond it.
		paint.setShader(new LinearGradient(0, 0, 0, GRADIENT_SIZE, topColor, bottomColor, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, GRADIENT_SIZE, GRADIENT_SIZE, paint);
		// The drawable is always stretched to its bounds when drawn, so its own size does not
		// matter.
		return new BitmapDrawable(null, bitmap);
	}

	/**
	 * @param gaugeDrawable null, or the drawable of the open part (the green gradient else)
	 * @return the bar with the percentage as text, as PNG in base64
	 */
	public static String getPercentageViewAsBase64(Context context, int width, int height, int fontSize, int percentage,
			BitmapDrawable gaugeDrawable) {
		// The view is never attached to a window; toBase64 measures, lays out and draws it by
		// hand.
		PercentageView view = new PercentageView(context);
		// A null gauge keeps the green gradient; the closed part always keeps its default here.
		view.setDrawables(gaugeDrawable, null);
		view.setFontSize(fontSize);
		view.setPercentage(percentage);
		return toBase64(view, width, height);
	}

	/**
	 * @param text the text in the middle of the bar (e.g. "Keine Angabe")
	 * @return the bar as PNG in base64
	 */
	public static String getPercentageViewAsBase64(Context context, int width, int height, BitmapDrawable openDrawable,
			BitmapDrawable closedDrawable, int fontSize, int percentage, String text) {
		PercentageView view = new PercentageView(context);
		view.setDrawables(openDrawable, closedDrawable);
		view.setFontSize(fontSize);
		view.setPercentage(percentage);
		// A null text falls back to the percentage.
		view.setText(text);
		return toBase64(view, width, height);
	}

	private static String toBase64(View view, int width, int height) {
		// createBitmap rejects a size of 0, so both sides are raised to at least 1.
		width = Math.max(1, width);
		height = Math.max(1, height);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// layout sets getWidth and getHeight, which onDraw reads; measuring alone would leave them
		// 0.
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The pixels are already in png, so the bitmap can go.
		bitmap.recycle();
		// NO_WRAP gives one line without line breaks.
		return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
	}
}
