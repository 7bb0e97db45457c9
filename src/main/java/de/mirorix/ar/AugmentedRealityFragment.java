/*
 * Builds the augmented reality screen in code: a camera surface, an AugmentedView overlay on top
 * of it, a zoom bar at the bottom that sets the visible radius, and an altitude label at the top
 * right. Moving the bar converts its progress to a radius in kilometres, writes the radius,
 * formatted level and progress into the static ARData, and redraws the camera view. A touch
 * listener or altitude text given before the view exists is stored and applied in onCreateView.
 * currentZoom keeps the bar position across pauses, and onResume pushes it back into ARData.
 */
package de.mirorix.ar;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.text.DecimalFormat;

public class AugmentedRealityFragment extends SherlockFragment {
	/**
	 * Formats with up to two decimals and no trailing zeros, so 150f appears as "150".
	 */
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
	/**
	 * Semi-transparent dark grey, used for both the zoom panel and the altitude label background.
	 */
	private static final int ZOOMBAR_BACKGROUND_COLOR = Color.argb(125, 55, 55, 55);

	private CameraSurface mCamScreen;
	private AugmentedView mAugmentedView;
	private SeekBar mZoomBar;
	private LinearLayout mZoomLayout;
	private TextView mLeftLabel;
	private TextView mRightLabel;
	private TextView mAltitudeTextView;
	private View.OnTouchListener mOnTouchListener;
	private String mAltitudeString;
	/**
	 * -1 means no position has been chosen yet; onResume then starts the bar at its maximum.
	 */
	private int currentZoom = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());

		// Camera View:
		mCamScreen = new CameraSurface(getActivity());
		// Added first so it lies beneath the overlay and panels in the frame.
		root.addView(mCamScreen);

		// Augmented View:
		mAugmentedView = new AugmentedView(getActivity());
		if (mOnTouchListener != null) {
			mAugmentedView.setOnTouchListener(mOnTouchListener);
		}
		ViewGroup.LayoutParams augLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		root.addView(mAugmentedView, augLayout);

		// Zoom Bar Panel:
		mZoomLayout = new LinearLayout(getActivity());
		// With a weight sum of 100, each label takes 10 and the bar takes 80 of the panel width.
		// Both labels share zoomTextParams.
		mZoomLayout.setWeightSum(100);
		mZoomLayout.setOrientation(LinearLayout.HORIZONTAL);
		mZoomLayout.setPadding(5, 5, 5, 5);
		mZoomLayout.setBackgroundColor(ZOOMBAR_BACKGROUND_COLOR);

		mLeftLabel = new TextView(getActivity());
		mLeftLabel.setText(R.string.Sichtweite);
		mLeftLabel.setTextColor(Color.WHITE);
		mLeftLabel.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams zoomTextParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		zoomTextParams.gravity = Gravity.CENTER;
		zoomTextParams.weight = 10;
		mZoomLayout.addView(mLeftLabel, zoomTextParams);

		mZoomBar = new SeekBar(getActivity());
		// The bar runs from 0 to 145, which calcZoomLevel maps to 5 to 150 km.
		mZoomBar.setMax(145);
		mZoomBar.setProgress(mZoomBar.getMax());
		mZoomBar.setOnSeekBarChangeListener(myZoomBarOnSeekBarChangeListener);
		LinearLayout.LayoutParams zoomBarParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		zoomBarParams.gravity = Gravity.CENTER;
		zoomBarParams.weight = 80;
		mZoomLayout.addView(mZoomBar, zoomBarParams);

		mRightLabel = new TextView(getActivity());
		mRightLabel.setTextColor(Color.WHITE);
		mRightLabel.setText(FORMAT.format(calcZoomLevel()) + " km");
		mRightLabel.setGravity(Gravity.CENTER);
		mZoomLayout.addView(mRightLabel, zoomTextParams);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		root.addView(mZoomLayout, frameLayoutParams);

		// Altitude Label:
		mAltitudeTextView = new TextView(getActivity());
		if (mAltitudeString != null) {
			mAltitudeTextView.setText(mAltitudeString);
		}
		mAltitudeTextView.setTextColor(Color.WHITE);
		mAltitudeTextView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams frameLayoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		frameLayoutParams2.setMargins(0, 20, 0, 0);
		mAltitudeTextView.setPadding(10, 5, 30, 5);
		// Radius pairs for top-left, top-right, bottom-right and bottom-left: only the left
		// corners are rounded, suiting a label placed against the right edge.
		float[] outerR = new float[] { 15, 15, 0, 0, 0, 0, 15, 15 };
		// set the rounded rectangle shape.
		RoundRectShape rect = new RoundRectShape(outerR, null, null);
		// place shape in Shape Drawable.
		ShapeDrawable bg = new ShapeDrawable(rect);
		bg.getPaint().setColor(ZOOMBAR_BACKGROUND_COLOR);
		mAltitudeTextView.setBackgroundDrawable(bg);
		mAltitudeTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mountain_altitude, 0, 0, 0);
		mAltitudeTextView.setCompoundDrawablePadding(10);
		root.addView(mAltitudeTextView, frameLayoutParams2);

		return root;
	}

	@Override
	public void onResume() {
		// Must run after onCreateView, because mZoomBar is created there.
		if (currentZoom == -1) {
			currentZoom = mZoomBar.getMax();
		}
		mZoomBar.setProgress(currentZoom);
		updateDataOnZoom();
		super.onResume();
	}

	/**
	 * This method calculates the actual Zoom Level based on the progress of the Zoombar.
	 * 
	 * @return the numeric zoom level
	 */
	private float calcZoomLevel() {
		float zoomLevel;
		// This holds for progress 0 or less, so the radius never drops below 5 km. Otherwise 5 is
		// added, so progress 40 gives 45 km.
		if (mZoomBar.getProgress() + 5 <= 5) {
			zoomLevel = 5;
		} else {
			zoomLevel = 5 + mZoomBar.getProgress();
		}
		return zoomLevel;
	}

	private SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			currentZoom = progress;
			updateDataOnZoom();
			// Redraws the camera view so the new radius shows at once.
			mCamScreen.invalidate();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			updateDataOnZoom();
			mCamScreen.invalidate();
		}
	};

	/**
	 * sets the data in the ARData-Singleton
	 */
	private void updateDataOnZoom() {
		float zoomLevel = calcZoomLevel();
		mRightLabel.setText(FORMAT.format(zoomLevel) + " km");
		// The same kilometre value is used as the radius and, formatted, as the label text.
		ARData.setRadius(zoomLevel);
		ARData.setZoomLevel(FORMAT.format(zoomLevel));
		ARData.setZoomProgress(mZoomBar.getProgress());
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		this.mOnTouchListener = listener;
	}

	public AugmentedView getAugmentedView() {
		return this.mAugmentedView;
	}

	/**
	 * Stores the text so a later onCreateView still shows it, and updates the label right away if
	 * the view already exists.
	 */
	public void setAltitudeString(String altitude) {
		this.mAltitudeString = altitude;
		if (mAltitudeTextView != null) {
			mAltitudeTextView.setText(mAltitudeString);
		}
	}
}
