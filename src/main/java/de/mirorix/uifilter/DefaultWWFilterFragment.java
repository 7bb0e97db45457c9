/*
 * Combines a free-text search field with buttons for category, region, current position and find.
 * Every button goes through onClick, where what, where and find hand off to the base class. The
 * position button switches the region between the current location and none. updateUI brings the
 * button texts, the position button's tag and colour, and the search hint in line with the shared
 * selection fields. The find button is enabled only when a category is chosen or the trimmed text
 * is not empty.
 */
package de.mirorix.uifilter;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.views.ClearableEditText;

public class DefaultWWFilterFragment extends WWFilterFragmentBase implements View.OnClickListener {
    private Button mBtnWhat;

    private Button mBtnWhere;
    private Button mBtnUsePosition;
    private Button mBtnFind;
    private ClearableEditText mEditTextSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        View view = inflater.inflate(R.layout.fragment_default_ww_filter, container, false);

        //configure search edit text
        mEditTextSearch = (ClearableEditText) view.findViewById(R.id.ww_filter_edittext);
        mEditTextSearch.addClearListener(new ClearableEditText.ClearableEditTextListener() {
            @Override
            public void onTextChanged() {
                // Every edit re-checks whether find may be enabled, because text alone can enable
                // it.
                updateFindButton();
            }

            @Override
            public void onSearchRequested(IBinder windowToken, String editTextId, String value) {
                //hide virtual keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first. Then the find handler is called directly, which
                // runs whether or not the find button is currently enabled.
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                //find tours
                onClick(mBtnFind);
            }

            @Override
            public void onCleared(IBinder windowToken, String editTextId) {
            }
        });

        //configure "Was" button
        mBtnWhat = (Button) view.findViewById(R.id.ww_filter_btn_what);
        mBtnWhat.setOnClickListener(this);

        //configure "Wo" button
        mBtnWhere = (Button) view.findViewById(R.id.ww_filter_btn_where);
        mBtnWhere.setOnClickListener(this);

        //configure "Finden" button
        mBtnFind = (Button) view.findViewById(R.id.ww_filter_btn_find);
        mBtnFind.setText(getTitleResId());
        mBtnFind.setEnabled(false);
        mBtnFind.setOnClickListener(this);

        //configure "Use Position" button
        mBtnUsePosition = (Button) view.findViewById(R.id.ww_filter_btn_use_position);
        mBtnUsePosition.setOnClickListener(this);

        updateUI();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnWhat) {
            what();
        } else if (v == mBtnWhere) {
            where();
        } else if (v == mBtnFind) {
            // getSearchString turns blank input into null, and find then treats it as a search
            // with no text.
            find(getSearchString());
        } else if (v == mBtnUsePosition) {
            String regionId = null;
            String regionName = null;

            // toggles between the user position as region and no region
            if ((mBtnUsePosition.getTag() == null) || (!(Boolean) mBtnUsePosition.getTag())) {
                regionId = KEY_USE_USER_LOCATION_AS_REGION;
                regionName = getString(R.string.Aktuelle_Position);
            }
            // The geocoder result is always null here, because the position choice needs no
            // geocoding.
            whereSelected(regionId, regionName, null);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // super.reset clears the selections first; the text is cleared after that.
        mEditTextSearch.clearText();
    }

    @Override
    public void updateUI() {
        // Runs before the pairs are normalised below, so it sees the raw field values.
        updateFindButton();

        // set button "was" text on category change
        if ((mSelectedCategoryIds == null) || (mSelectedCategoryName == null)) {
            // A half-set pair is cleared in full, so later checks can test the name alone. For
            // example, ids "12" with a null name becomes null and null.
            mSelectedCategoryIds = null;
            mSelectedCategoryName = null;
            mBtnWhat.setText(getDefaultBtnWhatText());
        } else {
            mBtnWhat.setText(mSelectedCategoryName);
        }

        // set button "wo" text on region change
        if ((mSelectedRegionId == null) || (mSelectedRegionName == null)) {
            mSelectedRegionId = null;
            mSelectedRegionName = null;
            mBtnWhere.setText(R.string.Region_waehlen);
            // The tag is kept in step with the region here, so the next press of the position
            // button toggles correctly.
            mBtnUsePosition.setTag(false);
            mBtnUsePosition.setBackgroundResource(R.drawable.button_gps_blau);
        } else {
            mBtnWhere.setText(mSelectedRegionName);
            // Only the location sentinel id marks the button as active (grey, tag true). Any real
            // region shows it as inactive.
            if (mSelectedRegionId.equals(KEY_USE_USER_LOCATION_AS_REGION)) {
                mBtnUsePosition.setBackgroundResource(R.drawable.button_gps_grau);
                mBtnUsePosition.setTag(true);
            } else {
                mBtnUsePosition.setBackgroundResource(R.drawable.button_gps_blau);
                mBtnUsePosition.setTag(false);
            }
        }

        // set hint of search text edit text on "what" and "where" selected/reseted
        if ((mSelectedCategoryName != null) && (mSelectedRegionName != null)) {
            // The hint is the Suche and in strings followed by the category and region, joined by
            // " / ". With only one of them set, the hint names just that one.
            mEditTextSearch.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + mSelectedCategoryName + " / " + mSelectedRegionName);
        } else if (mSelectedCategoryName != null) {
            mEditTextSearch.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + mSelectedCategoryName);
        } else if (mSelectedRegionName != null) {
            mEditTextSearch.setHint(getString(R.string.Suche) + " " + getString(R.string.in) + " " + mSelectedRegionName);
        } else {
            mEditTextSearch.setHint(getString(R.string.Volltextsuche));
        }
    }

    /**
     * @return The input from the search edit text or null, if the input is empty.
     */
    private String getSearchString() {
        String searchString = "";
        // When the edit text is null the string stays empty, so the result is null.
        if (mEditTextSearch != null) {
            searchString = mEditTextSearch.getText();
        }
        // Surrounding whitespace is trimmed: "  alm " gives "alm", and "   " gives null.
        if (searchString.trim().length() > 0) {
            return searchString.trim();
        } else {
            return null;
        }
    }

    /**
     * Sets the enabled state of the find button dependent on user input for {@link #mSelectedCategoryIds}, {@link #mSelectedCategoryName} and search edit text input.
     */
    private void updateFindButton() {
        // The region plays no part: a region without a category or text leaves find disabled.
        mBtnFind.setEnabled((mSelectedCategoryIds != null && (mSelectedCategoryName != null)) || (getSearchString() != null));
    }
}
