/*
 * Builds a clickable list row with a main text, an optional subtext, a background, a divider and
 * optional images, inflated from a layout. init(Context) inflates it and finds the child views.
 * init(Context, AttributeSet) calls it first, then reads texts and drawables from the Common
 * styleable by index. Click listener and tag are forwarded to the inner mButton layout, so callers
 * work with that layout, not this view.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.DimensionUtils;

public class ListButton extends LinearLayout {

	private TextView mItemTextView;
	private TextView mSubItemTextView;
	private LinearLayout mButton;
	private ImageView mRightImage;
	private LinearLayout mRightImageLayout;
	private View mDivider;

	public ListButton(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Only this constructor reads XML attributes; the one-argument one leaves the inflated layout
	 * as it is.
	 */
	public ListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setOnClickListener(OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}

	public void setText(String item) {
		mItemTextView.setText(item);
	}

	public void setSubText(String subItem) {
		// Null or empty subtext is ignored. Otherwise the main text loses its bottom padding and
		// minimum height and sits at the bottom, so it rests right above the shown subtext.
		if (subItem != null && !subItem.equals("")) {
			mSubItemTextView.setText(subItem);
			mSubItemTextView.setVisibility(View.VISIBLE);

			mItemTextView.setPadding(mItemTextView.getPaddingLeft(),
			        mItemTextView.getPaddingTop(),
			        mItemTextView.getPaddingRight(), 0);
			mItemTextView.setMinimumHeight(0);
			mItemTextView.setGravity(Gravity.BOTTOM);
		}
	}

	/**
	 * Tag access is redirected to the inner layout, so getTag returns what setTag stored there,
	 * not this view's own tag.
	 */
	public void setTag(Object tag) {
		mButton.setTag(tag);
	}

	public Object getTag() {
		return mButton.getTag();
	}

	private void init(Context context, AttributeSet attrs) {
		init(context);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs,
		        R.styleable.Common);
		// Indices 0, 2, 4, 5, 6 and 7 are positions in the Common styleable. All values are read
		// before recycle, because the TypedArray must not be used after recycling.
		String text = attributes.getString(0);
		String subtext = attributes.getString(2);
		Drawable backgroundDrawable = attributes.getDrawable(4);
		Drawable dividerBackgroundDrawable = attributes.getDrawable(5);
		Drawable leftImage = attributes.getDrawable(6);
		Drawable rightImage = attributes.getDrawable(7);
		attributes.recycle();

		if (text != null) {
			setText(text);
		}
		if (subtext != null) {
			setSubText(subtext);
		}
		// setBackground exists from API 16, and older versions use setBackgroundDrawable. The
		// background is applied even when null, which removes the layout's background.
		if (Build.VERSION.SDK_INT >= 16) {
			mButton.setBackground(backgroundDrawable);
		} else {
			mButton.setBackgroundDrawable(backgroundDrawable);
		}
		if (dividerBackgroundDrawable != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				mDivider.setBackground(dividerBackgroundDrawable);
			} else {
				mDivider.setBackgroundDrawable(dividerBackgroundDrawable);
			}
		}
		// Either image enters this block, but only leftImage is sized (35, passed to
		// DimensionUtils) and set as the left compound drawable. Its bounds are set first because
		// setCompoundDrawables draws with the bounds a drawable already has.
		if (leftImage != null || rightImage != null) {
			DimensionUtils.setImageBounds(getContext(), leftImage, 35);
			mItemTextView.setCompoundDrawables(leftImage, null, null, null);
		}
		if (rightImage != null) {
			// Setting the weight sum to 16 changes how this layout shares space among its weighted
			// children once a right image is shown.
			mRightImageLayout.setWeightSum(16.0f);
			mRightImage.setImageDrawable(rightImage);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_button_view, this, true);
		mButton = (LinearLayout) view.findViewById(R.id.list_button_layout);
		mItemTextView = (TextView) view.findViewById(R.id.list_button_item);
		mSubItemTextView = (TextView) view
		        .findViewById(R.id.list_button_sub_item);
		mRightImage = (ImageView) view
		        .findViewById(R.id.list_button_right_image);
		mRightImageLayout = (LinearLayout) view
		        .findViewById(R.id.list_button_right_image_layout);
		mDivider = view.findViewById(R.id.list_button_divider);
	}
}
