/*
 * Lets the user add, drag and delete markers on the map and reports each action to a
 * MarkerListener set through setMarkerListener. The long-click, drag and info window handlers are
 * registered in onResume only when the map is available. A long press and the start of a drag
 * vibrate briefly, and clicking a marker's info window removes that marker after notifying the
 * listener.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.mirorix.objects.TourOrPoi;

public class MarkerMapFragment extends BaseMapFragment implements GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.InfoWindowAdapter {

    /**
     * Receives marker edits; onNewNamedMarkerRequested is not called in this class, and subclasses
     * reach the listener through getMarkerListener.
     */
    public interface MarkerListener {
        void onMarkerDeleted(final Marker marker);

        void onMarkerMoved(final Marker marker);

        void onNewNamedMarkerRequested(TourOrPoi poi);

        void onNewMarkerRequested(LatLng pointOfInterest);
    }

    private Vibrator mVibrator;
    private MarkerListener mListener;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mVibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.getMap().mapAvailable()) {
            this.getMap().setOnMapLongClickListener(this);
            this.getMap().setOnMarkerDragListener(this);
            this.getMap().setInfoWindowAdapter(this);
        }
    }

    public void setMarkerListener(final MarkerListener listener) {
        this.mListener = listener;
    }

    protected MarkerListener getMarkerListener() {
        return this.mListener;
    }

    @Override
    public void onMapLongClick(final LatLng point) {
        // The vibration and the listener call are each skipped when their object is null; the
        // listener gets the pressed position to build a new marker from.
        if (this.mVibrator != null) {
            this.mVibrator.vibrate(200);
        }

        if (this.mListener != null) {
            this.mListener.onNewMarkerRequested(point);
        }
    }

    @Override
    public void onMarkerDragStart(final Marker marker) {
        if (this.mVibrator != null) {
            this.mVibrator.vibrate(200);
        }
    }

    @Override
    public void onMarkerDrag(final Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        // The info window of the marker is shown before drag event ends,
        // so we hide it
        marker.hideInfoWindow();

        if (this.mListener != null) {
            this.mListener.onMarkerMoved(marker);
        }
    }

    @Override
    public void onInfoWindowClickedCallback(final Marker marker) {
        // deleting was approved
        final SherlockFragmentActivity activity = this.getSherlockActivity();
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }

        // notify that this marker was deleted
        if (this.mListener != null) {
            this.mListener.onMarkerDeleted(marker);
        }

        marker.remove();
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // Markers owned by the cluster engine get null contents here; all others get contents with
        // a delete button.
        return this.getClusterEngine().ownsMarker(marker) ? null : this.getInfoWindow()
                .getContentsWithDeleteButton(marker);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return this.getInfoWindow().getWindow(marker);
    }

}
