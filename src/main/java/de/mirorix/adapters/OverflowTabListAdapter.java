/*
 * Supplies the rows of a list of detail-list tab types, one row per entry in the list passed to
 * the constructor. getView inflates a row or reuses a recycled one, and keeps the row's label and
 * icon views in a ViewHolder stored as the row's tag. It then fills both views from a switch on
 * the tab type at that position. The arrow icon is set only when a row is first inflated, because
 * recycled rows keep it.
 */
package de.mirorix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.IDetailListFragment;
import de.mirorix.images.ColoredIcon;

import java.util.List;

public class OverflowTabListAdapter extends BaseAdapter {

	/**
	 * Holds the label and icon views of one row, so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView iv_detail_topBar_ListTabOverflowLabel;
		ImageView iv_detail_topBar_ListTabOverflowIcon;
	}

	/**
	 * The caller's list itself is kept, not a copy, so later changes to it show up here once the
	 * list view refreshes.
	 */
	private List<IDetailListFragment.DetailListTabType> mOverflowTabs;
	private LayoutInflater mInflater;
	private ViewHolder holder;

	public OverflowTabListAdapter(Activity activity, List<IDetailListFragment.DetailListTabType> overflowTabs) {
		mOverflowTabs = overflowTabs;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mOverflowTabs.size();
	}

	@Override
	public Object getItem(int position) {
		return mOverflowTabs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the position and not the tab type when the
		// list order changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IDetailListFragment.DetailListTabType tabType = mOverflowTabs.get(position);	

		// Only a freshly inflated row needs its views looked up and its arrow drawn; a recycled
		// row already carries both in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.overflow_tab_list_item, null);
            holder = new ViewHolder();
            holder.iv_detail_topBar_ListTabOverflowLabel = (TextView) convertView.findViewById(R.id.overflowListItemTitle);
            holder.iv_detail_topBar_ListTabOverflowIcon = (ImageView) convertView.findViewById(R.id.overflowListItemIcon);
            
            ImageView arrow = (ImageView) convertView.findViewById(R.id.overflowListItemArrow);
            arrow.setImageDrawable(new ColoredIcon(R.drawable.ic_pfeil_white, R.color.black, R.color.white));
            
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

		// Label and icon are set on every call because a recycled row still shows the tab it was
		// last bound to; a tab type without a case here keeps whatever the row showed before.
		switch(tabType) {
			case ALPHABET:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Alphabet);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_abc);
				break;
			case MAP:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Karte);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_karte);
				break;
			case DISTANCE:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Entfernung);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_entfernung);
				break;
			case DIFFICULTY:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Schwierigkeit);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_difficulty);
				break;
			case DURATION:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Dauer);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_dauer);
				break;
            case LENGTH:
                holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Strecke);
                holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_length);
                break;
			case RANKING:
				holder.iv_detail_topBar_ListTabOverflowLabel.setText(R.string.Qualitaet);
				holder.iv_detail_topBar_ListTabOverflowIcon.setBackgroundResource(R.drawable.ic_tab_rank);
				break;
		}

		return convertView;
	}

}
