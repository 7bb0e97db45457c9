/*
 * Lists the regions held by the hosting RegionChooserActivity, plus fixed buttons for "current
 * position" and "all regions". Each choice builds an Intent with "regionId" and "regionName" and
 * hands it to the activity's setSelection. The host is cast to RegionChooserActivity throughout,
 * so it must be one. Regions arrive either pushed by the activity through onElementsLoaded or
 * pulled in onResume.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.RegionListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.Region;
import de.mirorix.utils.Log;
import de.mirorix.views.ListButton;

import java.util.List;

public class RegionListFragment extends SherlockListFragment implements IRegionChooserFragment
{
	private RegionListAdapter	mAdapter;
	private ListButton			mAllRegionsButton;
	private boolean				mHideEmptyRegions;

	@Override
	public void onCreate(final Bundle instanceState)
	{
		super.onCreate(instanceState);
		this.mAdapter = new RegionListAdapter(this.getActivity());
		this.mHideEmptyRegions = false;
		this.setListAdapter(this.mAdapter);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.region_list_fragment, container, false);

		final ListButton usePositionButton =
				(ListButton) rootView.findViewById(R.id.region_list_fragment_use_position);
		usePositionButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				final Intent data = new Intent();
				// A fixed marker value stands in the region id field instead of a real region's
				// id.
				data.putExtra("regionId", "useUserLocationAsRegion");
				data.putExtra("regionName",
						RegionListFragment.this.getActivity().getString(
								R.string.Aktuelle_Position));
				final RegionChooserActivity activity =
						(RegionChooserActivity) RegionListFragment.this.getActivity();
				activity.setSelection(data);
			}
		});

		this.mAllRegionsButton =
				(ListButton) rootView.findViewById(R.id.region_list_fragment_all_regions);
		this.mAllRegionsButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				final Intent data = new Intent();
				// A fixed marker value in place of a region id selects all regions.
				data.putExtra("regionId", "useAllRegions");
				data.putExtra("regionName",
						RegionListFragment.this.getActivity().getString(R.string.Alle_Regionen));
				final RegionChooserActivity activity =
						(RegionChooserActivity) RegionListFragment.this.getActivity();
				activity.setSelection(data);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.getListView().setFastScrollEnabled(true);
		this.setListAdapter(this.mAdapter);
		Log.e(getClass(), "onActivityCreated");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(getClass(), "onResume");

		final RegionChooserActivity activity =
				(RegionChooserActivity) RegionListFragment.this.getActivity();
		// The "all regions" button is offered only while the activity reports a selected category.
		this.mAllRegionsButton.setVisibility(activity.isCategorySelected() ? View.VISIBLE
				: View.GONE);

		// Data is reloaded when the list is empty or the hide flag differs from the last load. For
		// example, a list last loaded with false while the activity now says true is reloaded with
		// empty regions hidden.
		if ((this.mAdapter.getCount() == 0)
				|| (this.mHideEmptyRegions != activity.shouldHideEmptyRegions()))
		{
			// Nothing is loaded until the activity holds a non-empty region list.
			if ((activity.getAllRegions() != null) && (activity.getAllRegions().size() > 0))
			{
				this.onElementsLoaded(activity.getAllRegions(),
						activity.getRegionTree(),
						activity.shouldHideEmptyRegions());
			}
		}
	}

	@Override
	public void onElementsLoaded(final List<Region> allRegions, final List<Region> regionTree,
			final boolean hideEmptyRegions)
	{
		// The flag is stored so onResume can tell whether the activity's setting changed since
		// this load.
		this.mHideEmptyRegions = hideEmptyRegions;
		this.mAdapter.setHideEmptyRegions(this.mHideEmptyRegions);
		this.mAdapter.setElements(allRegions);
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(final ListView parent, final View view, final int position,
			final long id)
	{
		final Intent data = new Intent();
		// The item is taken from the adapter, which applies the hiding of empty regions, so the
		// position maps through the adapter's view of the list.
		final Region selectedRegion = (Region) this.mAdapter.getItem(position);
		data.putExtra("regionId", selectedRegion.getId());
		data.putExtra("regionName", selectedRegion.getName());
		final RegionChooserActivity activity =
				(RegionChooserActivity) RegionListFragment.this.getActivity();
		activity.setSelection(data);
	}

	@Override
	public void onRegionContentChecked()
	{
		// Only notifies the adapter so it redraws its current regions; no data is replaced.
		this.mAdapter.notifyDataSetChanged();
	}
}
