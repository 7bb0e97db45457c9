package de.mirorix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Regions of one level for a spinner, shown by name. Regions without objects are shown dimmed
 * and cannot be chosen, or are left out when empty regions are hidden. The adapter reads the list
 * it is given (the list itself, not a copy) at each notifyDataSetChanged; all positions count the
 * regions shown.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<Region> {

	private static final int DISABLED_ALPHA = 80;

	private final List<Region> mRegions;
	private List<Region> mShown;
	private boolean mHideEmptyRegions;

	public CustomSpinnerAdapter(Context context, int resource, List<Region> regions) {
		super(context, resource, regions);
		mRegions = regions;
		mShown = new ArrayList<Region>(regions);
	}

	/**
	 * @param hideEmptyRegions true to leave out the regions without objects
	 */
	public void setHideEmptyRegions(boolean hideEmptyRegions) {
		mHideEmptyRegions = hideEmptyRegions;
		updateShown();
	}

	@Override
	public void notifyDataSetChanged() {
		updateShown();
		super.notifyDataSetChanged();
	}

	private void updateShown() {
		List<Region> shown = new ArrayList<Region>();
		for (Region region : mRegions) {
			if (!mHideEmptyRegions || region.hasContent()) {
				shown.add(region);
			}
		}
		mShown = shown;
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Region getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public int getPosition(Region item) {
		return mShown.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @return the first region with objects, 0 when there is none
	 */
	public int getFirstUsefulPosition() {
		for (int i = 0; i < mShown.size(); i++) {
			if (mShown.get(i).hasContent()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @return the position of the region with the id, the first useful position when it is not
	 *         shown
	 */
	public int getPositionByRegionId(String regionId) {
		for (int i = 0; i < mShown.size(); i++) {
			if (mShown.get(i).getId() != null && mShown.get(i).getId().equals(regionId)) {
				return i;
			}
		}
		return getFirstUsefulPosition();
	}

	/**
	 * @return true when no region is at the position or the region there has no objects
	 */
	public boolean isItemDisabled(int position) {
		return position < 0 || position >= mShown.size() || !mShown.get(position).hasContent();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isItemDisabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bind(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(super.getDropDownView(position, convertView, parent), position);
	}

	private View bind(View view, int position) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setText(mShown.get(position).getName());
			text.setTextColor(text.getTextColors().withAlpha(isItemDisabled(position) ? DISABLED_ALPHA : 255));
		}
		return view;
	}
}
