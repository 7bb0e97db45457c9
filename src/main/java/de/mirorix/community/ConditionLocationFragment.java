/*
 * Shows the condition's currently selected map location and hosts a LocationSelectionFragment
 * child that receives the same location. The location travels in a Bundle under "mapLocation". It
 * is read from saved state or from the fragment arguments when the view is created, written back
 * on save, and passed on to the child.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.MapLocation;
import de.mirorix.fragments.LocationSelectionFragment;

public class ConditionLocationFragment extends SherlockFragment {

    private MapLocation mLocation;

    private LinearLayout mSelectedLocationLayout;
    private TextView mSelectedLocationTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.condition_location_fragment, container, false);
        mSelectedLocationLayout = (LinearLayout) v.findViewById(R.id.location_selection_current_location_layout);
        mSelectedLocationTextView = (TextView) v.findViewById(R.id.location_selection_current_location);

        // Saved state wins over the arguments, so a location chosen before recreation is not
        // reset. The views are looked up first because applyLocation does nothing while the layout
        // is null.
        if (savedInstanceState != null) {
            loadFromBundle(savedInstanceState);
        } else {
            loadFromBundle(getArguments());
        }

        Bundle fragmentArgs = fillBundle(new Bundle());
        fragmentArgs.putInt("openmaptext", R.string.Standort_in_Karte_setzen);

        LocationSelectionFragment fragment = new LocationSelectionFragment();
        fragment.setArguments(fragmentArgs);
        // Each view creation replaces the child in its container rather than adding a second one.
        // The child gets the location plus the openmaptext string resource.
        getChildFragmentManager().beginTransaction().replace(R.id.location_selection_fragment_container, fragment).commit();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        fillBundle(outState);
        super.onSaveInstanceState(outState);
    }

    private Bundle fillBundle(Bundle bundle) {
        // The location may be null here; applyLocation treats a null location like an invalid one.
        bundle.putParcelable("mapLocation", mLocation);
        return bundle;
    }

    private void loadFromBundle(Bundle bundle) {
        if (bundle != null) {
            mLocation = (MapLocation) bundle.getParcelable("mapLocation");
            applyLocation();
        }
    }

    private void applyLocation() {
        if (mSelectedLocationLayout != null) {
            // A missing or invalid location hides the whole row instead of showing an empty name.
            if (mLocation == null || !mLocation.isValid()) {
                mSelectedLocationLayout.setVisibility(View.GONE);
            } else {
                mSelectedLocationLayout.setVisibility(View.VISIBLE);
                mSelectedLocationTextView.setText(mLocation.getFriendlyName());
            }
        }
    }

}
