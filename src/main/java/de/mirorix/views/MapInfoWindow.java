package de.mirorix.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * Custom info window for the map.
 */
public class MapInfoWindow {

	private LinearLayout mContentView;
	private View mEmptyView;
	private TextView mTitle;
	private TextView mDescription;
	private ImageView mDeleteButton;

	public MapInfoWindow(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The views are inflated once and reused for every marker, so the fields always hold the
		// last marker shown.
		mEmptyView = inflater.inflate(R.layout.empty_view, null);
		mContentView = (LinearLayout) inflater.inflate(
		        R.layout.gmap_routing_infowindow, null);
		mTitle = ((TextView) mContentView
		        .findViewById(R.id.routingInfoWindowTitle));
		mDescription = ((TextView) mContentView
		        .findViewById(R.id.routingInfoWindowDescription));
		mDeleteButton = ((ImageView) mContentView
		        .findViewById(R.id.routingInfoWindowDelete));
	}

	/**
	 * @param marker
	 *            to check whether the info window shall be shown or not.
	 * @return an empty view if the marker title is empty
	 */
	public View getWindow(Marker marker) {
		// A null title throws NullPointerException here. Returning null lets the map build the
		// default frame around getContents.
		if (marker.getTitle().equals("")) {
			return mEmptyView;
		}
		return null;
	}

	/**
	 * Use this method for markers without delete button.
	 * 
	 * @param marker
	 *            to get the info window content for
	 * @return a view with the content of the marker
	 */
	public View getContents(Marker marker) {
		return getContents(marker, View.GONE);
	}

	/**
	 * Use this method for markers with delete button.
	 * 
	 * @param marker
	 *            to get the info window content for
	 * @return a view with the content of the marker
	 */
	public View getContentsWithDeleteButton(Marker marker) {
		int visibility = View.VISIBLE;

		// A title that starts with a space hides the delete button. An empty title throws
		// StringIndexOutOfBoundsException.
		if (marker.getTitle().charAt(0) == ' ') {
			visibility = View.GONE;
		}

		return getContents(marker, visibility);
	}

	private View getContents(Marker marker, int visibility) {
		mTitle.setText(marker.getTitle());
		mDescription.setText(marker.getSnippet());
		mDeleteButton.setVisibility(visibility);

		return mContentView;
	}
}
