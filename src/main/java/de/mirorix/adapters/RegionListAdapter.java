/*
 * Shows regions in an indexed list where each row has the region name, an optional second line and
 * an arrow button that opens the region page in WebViewActivity. Regions without content are drawn
 * faded and reported as disabled. Callers replace the data with setElements and then call
 * notifyDataSetChanged. That call drops empty regions when hiding is on and rebuilds the
 * first-character section index, and only then notifies the list, so the fast-scroll sections
 * match the rows shown.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.mirorix.activities.WebViewActivity;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.comparators.StringAlphabetComparator;
import de.mirorix.images.ColoredIcon;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RegionListAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {
	
	private static class ViewHolder {
		TextView text;
		TextView text2;
		ImageButton imagebutton;
	}

	private Context 						mContext;
	private LayoutInflater 					mInflater;
	private List<Region> 					elements;
	/**
	 * Maps an upper-cased first character to the position of the first region whose name starts
	 * with it.
	 */
	private HashMap<String, Integer> 		mIndexer;
	/**
	 * Sorted section letters; the array starts empty so getSections has an array before the first
	 * index build.
	 */
	private String[] 						mSections = new String[0];
	private ViewHolder 						holder;
	private boolean                         mHideEmptyRegions;



	/**
	 * Copies the given regions into the adapter's own list; neither the index nor the empty-region
	 * filter runs until notifyDataSetChanged.
	 */
	public void setElements(List<Region> elements) {
		this.elements.clear();
		this.elements.addAll(elements);
	}

	public void initializeSectionIndexer() {
		mIndexer = new HashMap<String, Integer>();
		final int size = elements.size();
		// Walking backwards lets earlier positions overwrite later ones, so each letter ends at
		// its first row: with Allgäu at 0 and Ammergau at 1, A is set to 1 and then to 0.
		for (int i = size - 1; i >= 0; i--) {
			final Region element = elements.get(i);
			String indexing = element.getName();
			if (indexing == null || indexing.length() == 0) {
				continue;
			}
			indexing = indexing.trim().substring(0, 1).toUpperCase(Locale.GERMAN);

			// Names starting with anything other than a letter or digit get no section and are
			// only logged.
			if (!Character.isLetterOrDigit(indexing.charAt(0))) {
				Log.e(getClass(), "indexer: no letter or digit");
			} else {
				mIndexer.put(indexing, i);
			}
		}

		final Set<String> keys = mIndexer.keySet();
		final Iterator<String> it = keys.iterator();
		final ArrayList<String> keyList = new ArrayList<String>();
		while (it.hasNext()) {
			final String key = it.next();
			keyList.add(key);
		}
		// HashMap keys come in no set order, so they are sorted with StringAlphabetComparator to
		// give the section order.
		Collections.sort(keyList, new StringAlphabetComparator());

		mSections = new String[keyList.size()];
		keyList.toArray(mSections);
	}

	public void resetSectionIndexer() {
		mSections = null;
	}

	public RegionListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
        elements = new ArrayList<Region>();
        mHideEmptyRegions = false;
	}	
	
	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return elements.size();
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * @see android.widget.ListAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * @see android.widget.ListAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Rows whose region has no content cannot be selected; getView fades the same rows.
		return elements.get(position).hasContent();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Region region = elements.get(position);
				
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.region_list_item, null);

            this.holder = new ViewHolder();
			this.holder.text = (TextView) convertView.findViewById(R.id.TextViewItem);
			this.holder.text2 = (TextView) convertView.findViewById(R.id.TextViewItem2);
			this.holder.imagebutton = (ImageButton) convertView.findViewById(R.id.ImageButtonItem);
			this.holder.imagebutton.setImageDrawable(new ColoredIcon(R.drawable.ic_pfeil_white, R.color.white, R.color.black));

			convertView.setTag(this.holder);

		} else {
		    this.holder = (ViewHolder) convertView.getTag();
		}

        // The tag carries the region id that onClick reads to build the page address.
        this.holder.imagebutton.setTag(region.getId());
        this.holder.imagebutton.setOnClickListener(this);
        // Keeping the button and the text unfocusable lets the list row itself still receive item
        // clicks.
        this.holder.imagebutton.setFocusable(false);
        this.holder.imagebutton.setFocusableInTouchMode(false);

        this.holder.text.setFocusable(false);
        this.holder.text.setFocusableInTouchMode(false);
        this.holder.text.setText(region.getName());

        // Alpha 80 of 255 fades rows without content; full alpha is set back explicitly because
        // the view may be recycled from a faded row.
        if (!region.hasContent()) {
            this.holder.text.setTextColor(this.holder.text.getTextColors().withAlpha(80));
            this.holder.text2.setTextColor(this.holder.text.getTextColors().withAlpha(80));
        } else {
            this.holder.text.setTextColor(this.holder.text2.getTextColors().withAlpha(255));
            this.holder.text2.setTextColor(this.holder.text2.getTextColors().withAlpha(255));
        }
        
        // A geocoder result takes precedence over a category title on the second line; with
        // neither, the second line is hidden and the name may wrap.
        if (region instanceof GeocoderRegion && ((GeocoderRegion)region).getGeocoderResult() != null)
        {
        	this.holder.text.setSingleLine(true);
        	this.holder.text2.setVisibility(View.VISIBLE);
        	this.holder.text2.setText(((GeocoderRegion)region).getGeocoderResult());
        } else if (region.hasCategoryTitle())
        {
            this.holder.text.setSingleLine(false);
            this.holder.text2.setText(region.getCategoryTitle());
            this.holder.text2.setVisibility(View.VISIBLE);
        } else
        {
        	this.holder.text.setSingleLine(false);
            this.holder.text2.setVisibility(View.GONE);
        }

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		int pos = 0;
		// A section out of range and a cleared index both map to position 0.
		if (mSections != null && section < mSections.length) {
			String letter = mSections[section];
			pos = mIndexer.get(letter);
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

    @Override
    public void onClick(View v) {
        // Only buttons tagged in getView start the page, and the tag is cast to String, so it has
        // to be the region id.
        if (v.getTag() != null) {
            Log.e(getClass(), "TAG: " + (String)v.getTag());

            Intent intent = new Intent(mContext, WebViewActivity.class);
            final String regionId = (String)v.getTag();
            intent.putExtra("url", "template-region://" + regionId);
            intent.putExtra("hideNavigationBar", true);
            mContext.startActivity(intent);
        }
    }

    public void setHideEmptyRegions(boolean hideEmptyRegions) {
        mHideEmptyRegions = hideEmptyRegions;
    }

    @Override
    public void notifyDataSetChanged() {

        // Hiding removes empty regions from the adapter's own list, so they come back only after
        // another setElements.
        if (mHideEmptyRegions) {
            Iterator<Region> iterator = elements.iterator();
            while (iterator.hasNext()) {
                Region r = iterator.next();
                if (!r.hasContent()) {
                    iterator.remove();
                }
            }
        }

        // The index is rebuilt before super notifies observers, so the list reads sections and
        // positions that match the filtered rows.
        resetSectionIndexer();
        initializeSectionIndexer();
        super.notifyDataSetChanged();
    }

}
