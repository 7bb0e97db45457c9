/*
 * Hosts a BaseMapFragment and adds a download menu item that lets the user mark an area of the map
 * and save it for offline use. onCreate reads the offline setting, and the options-menu methods
 * show the item only when that setting is on and the selected layer is saveable. Choosing the item
 * runs enableActionMode, which zooms the map, starts an action mode with this fragment as its
 * callback, sets up and shows mSavingView, and hides the map buttons. Confirming save reads the
 * marked area from mSavingView and starts a SaveMapTilesTask, and ending the mode hides the
 * overlay and brings the buttons back. The base map is found by BASEMAP_TAG in the activity's
 * fragment manager, so it can only be looked up once the add transaction has run.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLngBounds;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.saveoffline.MapSavingView;
import de.mirorix.saveoffline.SaveMapTilesTask;

public class StandardMapFragment extends SherlockFragment implements ActionMode.Callback
{
    // offline
    private boolean mOfflineFunctionality;

    // begin: elements for offline saving
    private SaveMapTilesTask mSaveMapTilesTask;
    /**
     * Overlay for choosing the area; it is visible only from enableActionMode until
     * onDestroyActionMode.
     */
    private MapSavingView mSavingView;

    /**
     * The same tag is used to add the base map in onCreateView and to find it in getMapFragment.
     */
    private static final String BASEMAP_TAG = "basemap";

    // end: elements for offline saving

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The setting is read once per fragment instance, so a change takes effect only when the
        // fragment is created again.
        mOfflineFunctionality = AppProperties.getOfflineSettings()
                .offlineSavingEnabled();

        // Without this call the options-menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.standard_map_fragment, container,
                false);

        mSavingView = (MapSavingView) view.findViewById(R.id.mapSavingView);

        // On restore, the fragment manager recreates the BaseMapFragment itself, so adding it
        // again would put a second map under the same tag.
        if (savedInstanceState == null)
        {
            // The map is added through the activity's manager rather than a child manager, so
            // getMapFragment must look it up there; commit is asynchronous, so the fragment cannot
            // be found by tag right away.
            getSherlockActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.baseMapFragmentContainer, new BaseMapFragment(),
                            BASEMAP_TAG).commit();
        }

        return view;
    }

    @Override
    public void onDestroy() {
      if (mSaveMapTilesTask != null) {
          // Asks any save still held in the field to cancel before the fragment is destroyed.
          mSaveMapTilesTask.cancel(false);
      }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
            MenuInflater inflater)
    {
        // If the item is already in the menu, nothing is inflated, so calling this again on the
        // same menu does not add the item twice.
        if(menu.findItem(R.id.download_menu_item) == null) {
            inflater.inflate(R.menu.download_menu, menu);
            if (!mOfflineFunctionality)
            {
                // Removing the item after inflation drops only the download item from what
                // download_menu added.
                menu.removeItem(R.id.download_menu_item);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        MenuItem item = menu.findItem(R.id.download_menu_item);
        if(item != null) {
            // Visibility is checked again each time the menu is prepared, so the item follows the
            // currently selected layer.
            item.setVisible(MapLayerContainer.instance(getSherlockActivity()).selectedLayerIsSaveable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.download_menu_item:
            enableActionMode();
            handled = true;
            break;
        default:
            break;
        }
        // Returns false for other items so the activity or other fragments can handle them.
        return handled;
    }

    /*
     * Actionmode callbacks
     */

    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Returning true below lets the action mode start with the save item in its menu.
        mode.getMenuInflater().inflate(R.menu.save_menu, menu);

        MenuItem item = menu.findItem(R.id.save_menu_item);
        if (item != null)
        {
            item.setTitle(R.string.Offline_speichern);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returns false because the action-mode menu is never changed after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        if (item.getItemId() == R.id.save_menu_item)
        {
            // Only the save item starts a download, using the area currently framed by
            // mSavingView; any other item just closes the mode.
            startOfflineSaving(mSavingView.getSavingArea());
        }

        // Finishing the mode for every item leads to onDestroyActionMode, which removes the
        // overlay.
        mode.finish();

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Also runs when the user dismisses the mode without saving, and undoes the visible
        // changes made in enableActionMode.
        mSavingView.setVisibility(View.GONE);
        getMapFragment().showAllButtons();
    }

    /**
     * Action of option menu item offline saving selected (Actionmode)
     */
    private void enableActionMode()
    {
        // When the fragment is not resumed or the map is not ready, the menu click does nothing.
        if (isResumed())
        {
            BaseMapFragment mapFragment = getMapFragment();
            if (mapFragment != null)
            {
                MapAccess map = mapFragment.getMap();
                if (map != null && map.mapAvailable())
                {
                    // Zoom is raised to at least 11: at zoom 8 the map animates to 11, and at zoom
                    // 14 it stays at 14.
                    float zoom = Math.max(map.getZoom(), 11.0f);
                    map.animateToNormalizedMapWithZoom(zoom);

                    // This fragment is passed as the callback, so the four action-mode methods
                    // above drive the mode's menu and its teardown.
                    ActionMode mode = getSherlockActivity().startActionMode(this);
                    mSavingView.setActionMode(mode);

                    mSavingView.setMap(map);

                    // The bottom layout height is used both as padding and as bottom margin, so
                    // the overlay ends that many pixels above the bottom of its parent.
                    int bottomLayoutHeight = mapFragment
                            .getBottomLayoutHeight();
                    mSavingView.setHeightPadding(bottomLayoutHeight);

                    // The cast assumes the saving view sits in a FrameLayout.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSavingView
                            .getLayoutParams();
                    lp.setMargins(0, 0, 0, bottomLayoutHeight);
                    mSavingView.setLayoutParams(lp);

                    // Called only after the map, the mode and the padding have been set on the
                    // view.
                    mSavingView.initView();

                    // show saving view
                    mSavingView.setVisibility(View.VISIBLE);

                    mapFragment.hideAllButtons();
                }
            }
        }
    }

    /**
     * Start offline saving for the given latLngBounds in another thread (used
     * for actionmode callback)
     * 
     * @param latLngBounds
     */
    private void startOfflineSaving(LatLngBounds latLngBounds)
    {
        // Checks saveability again, because the selected layer may have changed since the menu was
        // prepared.
        if (MapLayerContainer.instance(getSherlockActivity()).selectedLayerIsSaveable()) {
            // Any earlier save is cancelled so that the field tracks a single task.
            if (mSaveMapTilesTask != null) {
                mSaveMapTilesTask.cancel(false);
            }
            mSaveMapTilesTask = new SaveMapTilesTask(getSherlockActivity());

            // Arguments are passed as north, west, east and south; bounds SW(47.0, 11.0) and
            // NE(47.5, 11.6) give run(47.5, 11.0, 11.6, 47.0).
            mSaveMapTilesTask.run(latLngBounds.northeast.latitude,
                    latLngBounds.southwest.longitude,
                    latLngBounds.northeast.longitude,
                    latLngBounds.southwest.latitude);
        }
    }

    /**
     * Returns null until the add transaction from onCreateView has run, or when no fragment has
     * this tag.
     */
    private BaseMapFragment getMapFragment() {
        return (BaseMapFragment)getSherlockActivity().getSupportFragmentManager().findFragmentByTag(BASEMAP_TAG);
    }


}
