/*
 * Shows each string of the given vector as one menu-style row, with its icon hidden and a white
 * arrow. The background is picked by position through AppProperties.getMenuBackground. A
 * ViewHolder stored as the row's tag keeps the title view, so a recycled row only gets its text
 * and background set again.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.images.ColoredIcon;

import java.util.Vector;

/**
 * A plain list of texts, each row with an arrow, in the look of the menu lists. The adapter shows
 * the given vector itself.
 */
public class DefaultListAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView text;
	}

	private final LayoutInflater mInflater;
	private final Vector<String> mItems;

	public DefaultListAdapter(Context context, Vector<String> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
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
		// The id is the position, so ids shift whenever the vector changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.navigation_list_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.navigation_list_item_title);
			// Hiding the icon and setting the arrow happen only at inflation, since every row
			// looks the same and recycled rows keep them.
			convertView.findViewById(R.id.navigation_list_item_icon).setVisibility(View.GONE);
			ImageView arrow = (ImageView) convertView.findViewById(R.id.navigation_list_item_arrow);
			arrow.setImageDrawable(new ColoredIcon(R.drawable.ic_pfeil_white));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(mItems.get(position));
		// Set on every bind because a recycled row may come from another position with a different
		// background.
		convertView.setBackgroundResource(AppProperties.getMenuBackground(position));
		return convertView;
	}
}
