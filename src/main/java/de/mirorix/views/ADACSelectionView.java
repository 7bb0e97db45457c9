/*
 * Stacks an ADACSelectionButton above a text from the adac_selection_view layout and passes menu,
 * selected index and listeners straight on to that button, while the caller sets the text
 * separately.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.navigation.NavigationItem;

/**
 * An ADAC selection button with a text below it that names the selection.
 */
public class ADACSelectionView extends LinearLayout {

	private ADACSelectionButton mButton;
	private TextView mSelectionText;

	public ADACSelectionView(Context context) {
		this(context, null);
	}

	public ADACSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The inflated button and text become children of this view, which the lookups below rely
		// on.
		LayoutInflater.from(context).inflate(R.layout.adac_selection_view, this, true);
		mButton = (ADACSelectionButton) findViewById(R.id.adac_selection_view_button);
		mSelectionText = (TextView) findViewById(R.id.adac_selection_view_text);
	}

	public void setSelectionText(String text) {
		mSelectionText.setText(text);
	}

	/**
	 * Reads the inner button's image view field directly, so callers can change its icon.
	 */
	public ImageView getIconImageView() {
		return mButton.mImageView;
	}

	public void setNavigationMenu(NavigationItem menu) {
		mButton.setNavigationMenu(menu);
	}

	public void setSelectedItemIndex(int index) {
		mButton.setSelectedItemIndex(index);
	}

	public void addSelectionListener(ADACSelectionButton.ADACSelectionButtonListener listener) {
		mButton.addSelectionListener(listener);
	}
}
