/*
 * Reports list entries to usage tracing as they scroll into view: on each scroll callback it walks
 * the visible positions, and each adapter item that is not a GPX track, routing tour or section is
 * passed once to the UsageTracing singleton under the teaser aspect.
 */
package de.mirorix.tracing;

import android.widget.AbsListView;

import de.mirorix.adapters.DetailListAdapter;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

import java.util.HashSet;
import java.util.Set;

public class TracingListItemListener implements AbsListView.OnScrollListener {

	private DetailListAdapter mAdapter;
	private UsageTracing mUsageTracing;
	
	/**
	 * Ids already reported by this listener; it stops an item from being counted again on every
	 * later scroll callback.
	 */
	private Set<String> mTraced;
	
	public TracingListItemListener(DetailListAdapter adapter) {
		super();
		
		mAdapter = adapter;
		mUsageTracing = UsageTracing.instance();
		
		mTraced = new HashSet<String>();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (int i = 0; i < visibleItemCount; i++){
			if (mAdapter.getCount() > i + firstVisibleItem) {
				TourOrPoi top = (TourOrPoi) mAdapter.getItem(i + firstVisibleItem);
				if (!top.isOfType(DetailedTourOrPoiType.gpxtrack) && !top.isOfType(DetailedTourOrPoiType.routingTour) && !top.getType().equals("section") && !mTraced.contains(top.getId())){
					Log.e(getClass(), "not contained... added " + top.getId());
					mTraced.add(top.getId());
					mUsageTracing.onLoadedObject(UsageTracing.Aspect.TEASER, top.getId());
				}
			}
		}
	}

}
