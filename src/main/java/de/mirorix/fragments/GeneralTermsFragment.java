/*
 * Shows the general terms, loaded from the bundled asset oa_agb.html into a WebView, and reports
 * acceptance to the host activity when the WebView is clicked. The host must implement
 * IGeneralTermsAcceptedListener; onAttach enforces this, and onDetach drops the reference.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.AssetLoaderTask;

public class GeneralTermsFragment extends SherlockFragment {
    public static interface IGeneralTermsAcceptedListener {
        void onGeneralTermsAccepted();
    }

    private IGeneralTermsAcceptedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_general_terms, container, false);

        WebView generalTerms = (WebView) view.findViewById(R.id.general_terms_webview);
        (new AssetLoaderTask(getActivity())).load("oa_agb.html", generalTerms);

        // A click anywhere on the WebView counts as accepting the terms.
        generalTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGeneralTermsAccepted();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails as soon as the fragment is attached to a host that lacks the
            // interface, and the rethrown exception names that activity.
            mListener = (IGeneralTermsAcceptedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IGeneralTermsAcceptedListener");
        }
    }

    @Override
    public void onDetach() {
        // The reference is cleared so the fragment stops holding the detached activity.
        mListener = null;
        super.onDetach();
    }
}
