/*
 * Shows three buttons for reading, accepting or cancelling the general terms and forwards each tap
 * to the hosting activity. The activity must implement IPdfGeneralTermsListener: onAttach casts
 * it, onDetach clears the reference, and each click handler checks for null, so a tap after detach
 * is ignored. The accept button calls the inherited onGeneralTermsAccepted, while read and cancel
 * call the two methods that this interface adds.
 */
package de.mirorix.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.GeneralTermsFragment;
import de.mirorix.views.ListButton;

public class PdfGeneralTermsFragment extends SherlockFragment {
	public interface IPdfGeneralTermsListener extends
			GeneralTermsFragment.IGeneralTermsAcceptedListener {
		void onReadGeneralTerms();

		void onCancelGeneralTerms();
	}

	private IPdfGeneralTermsListener mListener;

	private ListButton mReadGeneralTermsButton;
	private ListButton mAcceptGeneralTermsButton;
	private ListButton mCancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pdf_general_terms,
				container, false);

		mReadGeneralTermsButton = (ListButton) view
				.findViewById(R.id.read_general_terms_button);
		mReadGeneralTermsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onReadGeneralTerms();
				}
			}
		});
		mAcceptGeneralTermsButton = (ListButton) view
				.findViewById(R.id.accept_general_terms_button);
		mAcceptGeneralTermsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onGeneralTermsAccepted();
				}
			}
		});
		mCancelButton = (ListButton) view.findViewById(R.id.cancel_general_terms_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancelGeneralTerms();
				}
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message that names the activity, instead of failing at
			// the first tap.
			mListener = (IPdfGeneralTermsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IPdfGeneralTermsListener");
		}
	}

	@Override
	public void onDetach() {
		// Cleared so the fragment keeps no reference to the detached activity and the click
		// handlers skip their callbacks.
		mListener = null;
		super.onDetach();
	}
}
