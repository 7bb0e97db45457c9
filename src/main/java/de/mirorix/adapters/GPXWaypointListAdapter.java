package de.mirorix.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageUtils;
import de.mirorix.location.LocationFormat;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.tracking.TrackingTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The rows of the waypoint and photo lists of the track recorder (GPXListFragment): title,
 * position and height of each item, and the picture of a photo. The adapter keeps the list it is
 * given, not a copy: changes to it show after notifyDataSetChanged.
 * <p>
 * Each row is a horizontal LinearLayout whose first child is a LinearLayout holding the check box
 * of the edit mode (GPXListFragment shows and hides it in the visible rows itself). The checked
 * state is kept on the items (isCheckedInListView); the adapter is the check boxes' listener.
 */
public class GPXWaypointListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private static class ViewHolder {
		int position;
		View checkBoxLayout;
		CheckBox checkBox;
		ImageView image;
		TextView title;
		TextView info;
	}

	private final LayoutInflater mInflater;
	private final ArrayList<GPXWaypoint> mItems;
	/** the pictures of the photos by id, decoded once */
	private final Map<String, BitmapDrawable> mPictures = new HashMap<String, BitmapDrawable>();
	private boolean mCheckBoxModeEnabled;

	public GPXWaypointListAdapter(TrackingTabActivity activity, ArrayList<GPXWaypoint> items) {
		mInflater = LayoutInflater.from(activity);
		mItems = items;
	}

	/**
	 * Shows or hides the check boxes; leaving the mode unchecks all items.
	 */
	public void setCheckBoxModeEnabled(boolean enabled) {
		mCheckBoxModeEnabled = enabled;
		if (!enabled) {
			for (GPXWaypoint item : mItems) {
				item.setCheckedInListView(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * @return the ids (file addresses) of the photos among the items, in list order (the items of
	 *         the gallery)
	 */
	public String[] getImageIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (GPXWaypoint item : mItems) {
			if (item instanceof GPXImage) {
				ids.add(item.getId());
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * @return the titles of the photos among the items, in the order of getImageIds
	 */
	public String[] getImageDescriptions() {
		ArrayList<String> titles = new ArrayList<String>();
		for (GPXWaypoint item : mItems) {
			if (item instanceof GPXImage) {
				titles.add(item.getTitle());
			}
		}
		return titles.toArray(new String[titles.size()]);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = mInflater.inflate(R.layout.gpx_waypoint_list_item, parent, false);
			holder = new ViewHolder();
			holder.checkBoxLayout = row.findViewById(R.id.gpx_waypoint_list_item_checkbox_layout);
			holder.checkBox = (CheckBox) row.findViewById(R.id.gpx_waypoint_list_item_checkbox);
			holder.image = (ImageView) row.findViewById(R.id.gpx_waypoint_list_item_image);
			holder.title = (TextView) row.findViewById(R.id.gpx_waypoint_list_item_title);
			holder.info = (TextView) row.findViewById(R.id.gpx_waypoint_list_item_info);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		holder.position = position;
		GPXWaypoint item = mItems.get(position);

		holder.checkBoxLayout.setVisibility(mCheckBoxModeEnabled ? View.VISIBLE : View.GONE);
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.isCheckedInListView());
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.checkBox.setOnCheckedChangeListener(this);

		holder.title.setText(item.getTitle());
		String info = LocationFormat.getCoordinateDegreesString(item);
		if (item.getAltitude() != 0) {
			info = info + " (" + item.getAltitude() + " m)";
		}
		holder.info.setText(info);

		BitmapDrawable picture = item instanceof GPXImage ? getPicture(item.getId()) : null;
		if (picture != null) {
			holder.image.setImageDrawable(picture);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setImageDrawable(null);
			holder.image.setVisibility(View.GONE);
		}
		return row;
	}

	private BitmapDrawable getPicture(String id) {
		if (id == null) {
			return null;
		}
		if (!mPictures.containsKey(id)) {
			mPictures.put(id, ImageUtils.getPicture(Uri.parse(id)));
		}
		return mPictures.get(id);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// the row's holder knows the position (the fragment tags the check boxes of the visible
		// rows by their child index)
		View row = buttonView;
		while (row != null && !(row.getTag() instanceof ViewHolder)) {
			row = row.getParent() instanceof View ? (View) row.getParent() : null;
		}
		int position = row != null ? ((ViewHolder) row.getTag()).position
				: (buttonView.getTag() instanceof Integer ? (Integer) buttonView.getTag() : -1);
		if (position >= 0 && position < mItems.size()) {
			mItems.get(position).setCheckedInListView(isChecked);
		}
	}
}
