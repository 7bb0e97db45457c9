/*
 * Turns a flat list of navigation items into pages of an icon grid. The constructor derives the
 * column count, cell height and items per page from the orientation, screen width and pager
 * height. getItem slices the list for one page and packs the slice and the layout values into the
 * page's arguments, so a page the pager restores can rebuild itself. Taps go to the listener set
 * on the adapter. A restored page has no such listener and falls back to its parent
 * NavigationFragment's.
 */
package de.mirorix.iconnav;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.navigation.NavigationItem;
import de.mirorix.navigation.NavigationItemsHelper;

/**
 * Splits the menu entries into pages of an icon grid: three columns in portrait and five in
 * landscape, each cell a third (a fifth) of the screen width high plus the item spacing, and as
 * many rows as fit into the pager's height.
 */
public class MirorixGridPagerAdapter extends FragmentStatePagerAdapter {

	private static final String ARG_ITEMS = "items";
	private static final String ARG_COLUMNS = "columns";
	private static final String ARG_CELL_HEIGHT = "cellHeight";
	private static final String ARG_BACKGROUND = "background";

	private final List<NavigationItem> mItems;
	private final int mColumns;
	private final int mCellHeight;
	private final int mItemsPerPage;
	/**
	 * A resource id; 0, the default, leaves the cells' background unset. Set it before pages are
	 * created, because it is copied into each page's arguments.
	 */
	private int mBackgroundColor;
	private NavigationItemsHelper.NavigationItemClickListener mListener;

	public MirorixGridPagerAdapter(FragmentManager fm, int pagerHeight, List<NavigationItem> items, int orientation) {
		super(fm);
		mItems = items;
		Resources resources = MyApplication.getAppResources();
		mColumns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
		int spacing = resources.getDimensionPixelSize(R.dimen.iconnavigation_item_spacing);
		// Example: a 1080 px wide portrait screen with 12 px spacing gives 1080 / 3 + 12 = 372 px
		// per cell.
		mCellHeight = resources.getDisplayMetrics().widthPixels / mColumns + spacing;
		// At least one row, so mItemsPerPage is never 0, even in a pager shorter than a cell.
		// Example: a 1200 px pager with 372 px cells fits 3 rows, giving 9 items per page.
		int rows = Math.max(1, pagerHeight / mCellHeight);
		mItemsPerPage = rows * mColumns;
	}

	/**
	 * @param backgroundColor the colour (selector) resource of the cells
	 */
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

	public void setNavigationItemClickListener(NavigationItemsHelper.NavigationItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Rounds up, so a partly filled last page counts. Example: 14 items at 9 per page give (14
		// + 8) / 9 = 2 pages.
		return (mItems.size() + mItemsPerPage - 1) / mItemsPerPage;
	}

	@Override
	public Fragment getItem(int position) {
		// Clamps the end of the last page. Example: with 14 items, page 1 gets items 9 to 13.
		int end = Math.min(mItems.size(), (position + 1) * mItemsPerPage);
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_ITEMS, new ArrayList<NavigationItem>(mItems.subList(position * mItemsPerPage, end)));
		args.putInt(ARG_COLUMNS, mColumns);
		args.putInt(ARG_CELL_HEIGHT, mCellHeight);
		args.putInt(ARG_BACKGROUND, mBackgroundColor);
		GridPageFragment page = new GridPageFragment();
		page.setArguments(args);
		// This listener lives only on this instance and is not saved with the arguments.
		page.mListener = mListener;
		return page;
	}

	/**
	 * One page of the grid. A page that the pager restores reports taps to its parent fragment's
	 * listener.
	 */
	public static class GridPageFragment extends Fragment implements AdapterView.OnItemClickListener {

		private NavigationItemsHelper.NavigationItemClickListener mListener;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Bundle args = getArguments();
			final List<NavigationItem> items = args.getParcelableArrayList(ARG_ITEMS);
			GridView grid = (GridView) inflater.inflate(R.layout.navigation_grid_page, container, false);
			grid.setNumColumns(args.getInt(ARG_COLUMNS));
			grid.setOnItemClickListener(this);
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return items.size();
				}

				@Override
				public Object getItem(int position) {
					return items.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_grid_item, parent, false);
						// The height comes from the arguments, so every page keeps the cell height
						// computed in the adapter.
						convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, args.getInt(ARG_CELL_HEIGHT)));
						if (args.getInt(ARG_BACKGROUND) != 0) {
							convertView.setBackgroundResource(args.getInt(ARG_BACKGROUND));
						}
					}
					NavigationItem item = items.get(position);
					((ImageView) convertView.findViewById(R.id.navigation_grid_item_icon)).setImageDrawable(item.getIcon());
					((TextView) convertView.findViewById(R.id.navigation_grid_item_title)).setText(item.getTitle());
					return convertView;
				}
			});
			return grid;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NavigationItemsHelper.NavigationItemClickListener listener = mListener;
			// Falls back to the parent's listener when this page was restored or no listener was
			// set.
			if (listener == null && getParentFragment() instanceof NavigationFragment) {
				listener = ((NavigationFragment) getParentFragment()).mNavigationItemClickListener;
			}
			if (listener != null) {
				listener.onNavigationItemClicked((NavigationItem) parent.getAdapter().getItem(position));
			}
		}
	}
}
