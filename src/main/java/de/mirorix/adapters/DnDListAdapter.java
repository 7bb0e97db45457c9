package de.mirorix.adapters;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.RoutingUtils;
import de.mirorix.routing.TourPlanningFragmentBase;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The list of the tour planner (a DnDListView): the whole list of the shared RoutingContainer, the
 * route points (letter, address and a grabber to drag them) and between them the public transport
 * entries (with their options and a button to remove them). A point that is followed by another
 * point offers a public transport connection to it when the app supports public transport. The
 * list shows the container as of the last resetItems(); deleteItem and moveItem change the
 * container and show it again.
 */
public class DnDListAdapter extends BaseAdapter {

	private static final int TYPE_POINT = 0;
	private static final int TYPE_OEPNV = 1;

	private final TourPlanningFragmentBase mFragment;
	private final ArrayList<RoutingAddress> mItems = new ArrayList<RoutingAddress>();

	public DnDListAdapter(TourPlanningFragmentBase fragment) {
		mFragment = fragment;
		resetItems();
	}

	/**
	 * Takes the list again from the shared RoutingContainer (call notifyDataSetChanged after).
	 */
	public void resetItems() {
		mItems.clear();
		mItems.addAll(RoutingContainer.instance().getOepnvItems());
	}

	/**
	 * Removes the entry at the index of the whole list from the RoutingContainer: a route point
	 * with the results of its legs (and the public transport entries left without a point on both
	 * sides), a public transport entry with its option and the result of its leg.
	 */
	public void deleteItem(int index) {
		RoutingContainer container = RoutingContainer.instance();
		Vector<RoutingAddress> entries = container.getOepnvItems();
		if (index < 0 || index >= entries.size()) {
			return;
		}
		if (isOepnvEntry(entries.get(index))) {
			container.removeOepnvItem(index);
			int point = container.getDifferentOepnvPosition(index - 1);
			container.removeResult(point + point + 1);
			container.removeOption(index);
		} else {
			container.removeItemFromMap(container.getDifferentOepnvPosition(index));
		}
		resetItems();
	}

	/**
	 * Moves the route point at the index itemFrom of the whole list to the place of the row at
	 * itemTo (a public transport row stands for the point beside it on the side of the move); the
	 * results of the legs that change are dropped. Public transport entries cannot be moved.
	 */
	public void moveItem(int itemFrom, int itemTo) {
		RoutingContainer container = RoutingContainer.instance();
		Vector<RoutingAddress> entries = container.getOepnvItems();
		if (itemFrom == itemTo || itemFrom < 0 || itemFrom >= entries.size() || itemTo < 0 || isOepnvEntry(entries.get(itemFrom))) {
			return;
		}
		itemTo = Math.min(itemTo, entries.size() - 1);

		int pointFrom = container.getDifferentOepnvPosition(itemFrom);
		int pointTo = container.getDifferentOepnvPosition(itemTo);
		if (isOepnvEntry(entries.get(itemTo)) && itemTo > itemFrom) {
			// the point before the public transport row
			pointTo--;
		}
		pointTo = Math.max(0, Math.min(pointTo, container.getItemsSize() - 1));
		if (pointTo == pointFrom) {
			return;
		}

		RoutingAddress point = container.getItem(pointFrom);
		container.removeItemFromMap(pointFrom);
		if (pointTo >= container.getItemsSize()) {
			container.addItem(point);
		} else {
			container.addItem(indexOfPoint(container.getOepnvItems(), pointTo), point);
		}
		resetItems();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public RoutingAddress getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isOepnvEntry(mItems.get(position)) ? TYPE_OEPNV : TYPE_POINT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Only the route points react to a tap; public transport entries have their own buttons.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_POINT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_OEPNV) {
			return getOepnvView(position, convertView, parent);
		}

		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_planning_list_item, parent, false);
		}
		RoutingAddress point = mItems.get(position);
		int pointPosition = getPointPosition(position);

		((TextView) view.findViewById(R.id.tour_planning_item_letter)).setText(Character.toString((char) ('A' + pointPosition)));
		((TextView) view.findViewById(R.id.tour_planning_item_text)).setText(convertAddressToString(point));

		// a public transport connection to the next point, if that follows directly
		View oepnvButton = view.findViewById(R.id.tour_planning_item_oepnv);
		boolean nextIsPoint = position + 1 < mItems.size() && !isOepnvEntry(mItems.get(position + 1));
		oepnvButton.setVisibility(AppProperties.supportsOepnv() && nextIsPoint ? View.VISIBLE : View.GONE);
		oepnvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.setOepnvEnabled(true, position);
			}
		});
		return view;
	}

	private View getOepnvView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_planning_oepnv_item, parent, false);
		}
		((TextView) view.findViewById(R.id.tour_planning_oepnv_text)).setText(convertAddressToString(mItems.get(position)));
		view.findViewById(R.id.tour_planning_oepnv_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.showOepnvOptions(position);
			}
		});
		view.findViewById(R.id.tour_planning_oepnv_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.setOepnvEnabled(false, position);
			}
		});
		return view;
	}

	/**
	 * @return the position among the route points of the entry at the index of the shown list
	 */
	private int getPointPosition(int index) {
		int points = 0;
		for (int i = 0; i < index; i++) {
			if (!isOepnvEntry(mItems.get(i))) {
				points++;
			}
		}
		return points;
	}

	/**
	 * @return the index in the whole list of the route point at the position
	 */
	private static int indexOfPoint(Vector<RoutingAddress> entries, int position) {
		int points = 0;
		for (int i = 0; i < entries.size(); i++) {
			if (!isOepnvEntry(entries.get(i))) {
				if (points == position) {
					return i;
				}
				points++;
			}
		}
		return entries.size();
	}

	private static boolean isOepnvEntry(RoutingAddress entry) {
		return entry != null && entry.isOepnvRouting();
	}

	/**
	 * @return the text of a route point: the public transport entry's name for such an entry, else
	 *         as for any address
	 */
	public static String convertAddressToString(RoutingAddress address) {
		if (isOepnvEntry(address)) {
			return MyApplication.getStringValue(R.string.Oeffentliche_Verkehrsmittel);
		}
		return convertAddressToString((Address) address);
	}

	/**
	 * @return the text of an address: its name (unless an address line holds it) and its address
	 *         lines, separated by commas; else its locality, else its position "lat,lng"; "" for
	 *         null
	 */
	public static String convertAddressToString(Address address) {
		if (address == null) {
			return "";
		}

		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			if (isFilled(address.getAddressLine(i))) {
				lines.add(address.getAddressLine(i).trim());
			}
		}

		StringBuilder text = new StringBuilder();
		String name = address.getFeatureName();
		if (isFilled(name)) {
			boolean inLines = false;
			for (String line : lines) {
				inLines |= line.contains(name.trim());
			}
			if (!inLines) {
				text.append(name.trim());
			}
		}
		for (String line : lines) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(line);
		}

		if (text.length() == 0) {
			if (isFilled(address.getLocality())) {
				text.append(address.getLocality().trim());
			} else if (address.hasLatitude() && address.hasLongitude()) {
				text.append(RoutingUtils.addressToLatLng(address));
			}
		}
		return text.toString();
	}

	private static boolean isFilled(String text) {
		return text != null && text.trim().length() > 0;
	}
}
