/*
 * Lets the user pick one of four PDF layouts, whether to include pictures, and a map scale, then
 * hands a PdfLayoutOptions to the hosting activity. The picture flag and the scale start from the
 * stored pdfLayout setting. If the stored scale is not allowed for the length passed as
 * TOURLENGTH, the minimum allowed scale is used instead, and both values are written back in
 * onPause. Each layout button builds a new options object from the current picture flag and scale.
 * The chosen scale is shown only in the subtext of the fullscreen map button.
 */
package de.mirorix.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.community.Property;
import de.mirorix.community.SelectPropertyDialog;
import de.mirorix.views.ListButton;
import de.mirorix.views.NamedItemsView;

public class PdfLayoutSelectionFragment extends SherlockFragment {
	public interface IPdfLayoutSelectionListener {
		void onLayoutSelected(final PdfLayoutOptions options);
	}

	private IPdfLayoutSelectionListener mListener;

	private ListButton mCompleteTourButton;
	private ListButton mFullscreenMapButton;
	private ListButton mTourMapButton;
	private ListButton mFoldedMapButton;
	private CheckBox mPictureCheckbox;
	private Button mSetMapScaleButton;
	/**
	 * Mirrors the checkbox and is saved on every pause.
	 */
	private boolean mIncludePictures;
	/**
	 * Starts as a scale allowed for the tour length and is later replaced only by a pick from the
	 * list of allowed scales.
	 */
	private PdfLayoutOptions.MapScale mSelectedMapScale;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pdf_layout_selection,
				container, false);

		mCompleteTourButton = (ListButton) view
				.findViewById(R.id.pdf_layout_complete_tour_button);
		mCompleteTourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayout(PdfLayoutOptions.LayoutType.COMPLETE_TOUR);
			}
		});

		mTourMapButton = (ListButton) view
				.findViewById(R.id.pdf_layout_tour_map_button);
		mTourMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayout(PdfLayoutOptions.LayoutType.TOUR_MAP);
			}
		});

		mFullscreenMapButton = (ListButton) view
				.findViewById(R.id.pdf_layout_fullscreen_map_button);
		mFullscreenMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayout(PdfLayoutOptions.LayoutType.FULLSCREEN_MAP);
			}
		});

		mFoldedMapButton = (ListButton) view
				.findViewById(R.id.pdf_layout_folded_map_button);
		mFoldedMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLayout(PdfLayoutOptions.LayoutType.FOLDED_MAP);
			}
		});

		mIncludePictures = Setting.pdfLayout().includePictures();
		mPictureCheckbox = (CheckBox) view
				.findViewById(R.id.pdf_layout_picture_checkbox);
		mPictureCheckbox.setChecked(mIncludePictures);
		mPictureCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mIncludePictures = isChecked;
					}
				});

		int tourLength = getArguments().getInt("TOURLENGTH");
		mSelectedMapScale = Setting.pdfLayout().mapScale();
		// A stored scale that this tour length does not allow falls back to the minimum scale for
		// that length.
		if (!mSelectedMapScale.isAllowed(tourLength)) {
			mSelectedMapScale = PdfLayoutOptions.MapScale.getMinimumScale(tourLength);
		}
		// Must run after mFullscreenMapButton has been looked up, because updateMapScale writes
		// that button's subtext.
		updateMapScale();
		// Computed once per view creation, so the dialog offers only the scales allowed for this
		// tour length.
		final Property mapScales = PdfLayoutOptions.MapScale.getAllowedMapScales(tourLength);

		mSetMapScaleButton = (Button) view
				.findViewById(R.id.pdf_layout_map_scale_button);
		mSetMapScaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPropertyDialog dialog = new SelectPropertyDialog(
						getActivity(), R.string.Massstab_waehlen);
				dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(NamedItemsView.NamedItem item) {
						// The dialog item's id is mapped back to the scale, and the subtext is
						// refreshed at once.
						mSelectedMapScale = PdfLayoutOptions.MapScale.getById(item.getId());
						updateMapScale();
					}
				});
				dialog.selectItem(mapScales);
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (IPdfLayoutSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IPdfLayoutSelectionListener");
		}
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves both choices on every pause, even when no layout was chosen, so the next visit
		// starts with them.
		Setting.pdfLayout().apply(mIncludePictures, mSelectedMapScale);
	}

	/**
	 * If the fragment is detached, the options object is built but not delivered to any listener.
	 */
	private void selectLayout(final PdfLayoutOptions.LayoutType layoutType) {
		PdfLayoutOptions options = new PdfLayoutOptions(layoutType);
		options.setMapScale(mSelectedMapScale);
		options.includePictures(mIncludePictures);
		if (mListener != null) {
			mListener.onLayoutSelected(options);
		}
	}

	/**
	 * The subtext is the multi-page text, a line break, then the scale label and the scale's
	 * friendly name.
	 */
	private void updateMapScale() {
		String subText = getString(R.string.Tourenverlauf_auf_mehreren_Seiten)
				.concat("\n").concat(getString(R.string.Massstab))
				.concat(" ").concat(mSelectedMapScale.getFriendlyName());
		mFullscreenMapButton.setSubText(subText);
	}
}
