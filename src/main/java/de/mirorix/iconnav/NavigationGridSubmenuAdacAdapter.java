/*
 * Adapts a list of navigation items into grid cells of one fixed height, each showing the item's
 * title and icon in an ADACSelectionView. The constructor computes the cell height once with
 * ADACUtils.getGridItemSize and shares one LayoutParams object across all cells. getView inflates
 * a cell only when no recycled view is offered and otherwise reuses the view found through its
 * ViewHolder tag.
 */
package de.mirorix.iconnav;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.views.ADACSelectionView;

import java.util.List;

public class NavigationGridSubmenuAdacAdapter extends BaseAdapter {

	private List<NavigationItem> mItems;
	private LayoutInflater mInflater;
	private ViewHolder mHolder;
	/**
	 * Full column width and the precomputed height; the same instance is assigned to every
	 * inflated cell.
	 */
	private AbsListView.LayoutParams mItemParams;
	private Context mContext;

	public NavigationGridSubmenuAdacAdapter(Context context, List<NavigationItem> items) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
		mContext = context;
		int size = ADACUtils.getGridItemSize(mContext);
		mItemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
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
		// The position doubles as the id, so ids follow the list order rather than the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NavigationItem item = mItems.get(position);
		if (convertView == null) {
			// Inflated without a parent, so the layout params are applied explicitly on the
			// following lines.
			convertView = mInflater.inflate(R.layout.navigation_grid_submenu_item, null);
			// A non-clickable cell does not consume the touch, so taps can still reach the grid's
			// own item click handling.
			convertView.setClickable(false);
			convertView.setLayoutParams(mItemParams);
			mHolder = new ViewHolder();
			mHolder.selectionView = (ADACSelectionView) convertView.findViewById(R.id.gridItemSelectionView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (item.getTitle() != null) {
			mHolder.selectionView.setSelectionText(item.getTitle());
		}

		// The icon is set on every bind, including recycled cells, so a null icon clears the
		// previous one.
		mHolder.selectionView.getIconImageView().setImageDrawable(item.getIcon());

		return convertView;
	}

	private static class ViewHolder {
		ADACSelectionView selectionView;
	}
}
