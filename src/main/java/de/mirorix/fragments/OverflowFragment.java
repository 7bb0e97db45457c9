/*
 * Turns a list of tab keys passed in its arguments into tab types and shows them in a child
 * ListFragment, so the user can pick one of the remaining tabs. newInstance stores the keys in the
 * arguments, onCreate maps them to DetailListTabType, onActivityCreated adds the list fragment,
 * and onResume attaches the adapter and the click handling. A tap swaps the list for the chosen
 * tab's fragment in the same container. getTabType reports MORE, and every list-data callback from
 * IDetailListFragment is ignored.
 */
package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.mirorix.adapters.OverflowTabListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A DummyFragment to be put onto tabs - but with no contents which will then
 * display a Suggestions-Selection-View of all remaining tabs which could be
 * loaded.
 * 
 * @deprecated
 * 
 */
@Deprecated
public class OverflowFragment extends Fragment implements IDetailListFragment
{
	/**
	 * Creates a new OverflowFragment instance containing the homeless
	 * (remaining) tabs.
	 * 
	 * @param overflowItems
	 *            keys of the tabs in the corresponding TabConfig
	 * @return the new fragment
	 */
	public static OverflowFragment newInstance(final String[] overflowItems)
	{
		final OverflowFragment f = new OverflowFragment();
		final Bundle args = new Bundle();
		// This key must match the one read back in onCreate.
		args.putStringArray("IDetailListFragment-overflow", overflowItems);
		f.setArguments(args);
		return f;
	}

	private List<DetailListTabType> mOverflowTabs;

	@Override
	public void onCreate(final Bundle b)
	{
		super.onCreate(b);
		final Bundle args = getArguments();
		// Without arguments or without the key, mOverflowTabs stays null and is passed as is to
		// the adapter in onResume.
		if (args != null && args.containsKey("IDetailListFragment-overflow"))
		{
			final String[] overflowItems = args.getStringArray("IDetailListFragment-overflow");
			this.mOverflowTabs = new ArrayList<DetailListTabType>();

			// Keys are mapped in order, so list position i holds the tab for overflowItems[i];
			// onItemClick relies on this order when it indexes by position.
			for (int i = 0; i < overflowItems.length; i++)
			{
				// noinspection ConstantConditions
				this.mOverflowTabs.add(DetailListTabType.fromAlpBuilderKey(overflowItems[i]));
			}
		}
		Log.e(getClass(), "OnCreate");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState)
	{
		Log.e(getClass(), "OnCreateView called");
		return inflater.inflate(R.layout.overflow_fragment, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		final FragmentManager fManager = getChildFragmentManager();
		// The child fragment manager restores its fragments after recreation, so the lookup by tag
		// keeps a second list from being added.
		Fragment listFragment = fManager.findFragmentByTag("overflowListFragment");
		if (listFragment == null)
		{
			listFragment = new ListFragment();
			fManager.beginTransaction()
					.replace(R.id.overflowfragment_rootview, listFragment, "overflowListFragment")
					.commit();
		}
		Log.e(getClass(), "OnActivityCreated");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final FragmentManager fManager = getChildFragmentManager();
		// A new adapter is built on every resume from the current mOverflowTabs.
		final ListFragment listFragment =
				(ListFragment) fManager.findFragmentByTag("overflowListFragment");
		if (listFragment != null)
		{
			final OverflowTabListAdapter adapter =
					new OverflowTabListAdapter(getActivity(), this.mOverflowTabs);
			listFragment.setListAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Using the same color for the background and the cache color hint keeps the list from
			// drawing a different color while it scrolls.
			final int bgColor = getResources().getColor(android.R.color.white);
			listFragment.getListView().setBackgroundColor(bgColor);
			listFragment.getListView().setCacheColorHint(bgColor);
			listFragment.getListView().setOnItemLongClickListener(null);
			listFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,
						final int position, final long id)
				{
					// The adapter was built from mOverflowTabs, so the click position is used
					// directly as an index into that list.
					final DetailListTabType tabType = OverflowFragment.this.mOverflowTabs
							.get(position);
					// An unknown key can map to null, and a tab may return no fragment; in both
					// cases the tap does nothing.
					final Fragment tabFragment = tabType != null
							? tabType.getFragment(null)
							: null;
					if (tabFragment == null)
					{
						return;
					}
					// The tab fragment goes into the list's container under the list's tag, so it
					// takes the list's place in the same view.
					OverflowFragment.this
							.getChildFragmentManager()
							.beginTransaction()
							.replace(R.id.overflowfragment_rootview,
									tabFragment,
									"overflowListFragment").commit();
				}
			});

		}
		Log.e(getClass(), "OnResume");
	}

	@Override
	public void onDestroy()
	{
		Log.e(getClass(), "OnDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		Log.e(getClass(), "OnDestroyView");
		super.onDestroyView();
	}

	@Override
	public DetailListTabType getTabType()
	{
		// The tab that holds this fragment is always reported as MORE.
		return DetailListTabType.MORE;
	}

	/**
	 * This fragment shows only tab choices and holds no tours, POIs or categories, so this and the
	 * data callbacks below have empty bodies.
	 */
	@Override
	public void onLoadingCompleted()
	{
		// ignore
	}

	@Override
	public void onDetailListElementAdded(final Collection<? extends TourOrPoi> newElements,
			final TourOrPoi added)
	{
		// ignore
	}

	@Override
	public void onDetailListElementsAdded(final Collection<? extends TourOrPoi> newElements,
			final Collection<? extends TourOrPoi> added)
	{
		// ignore
	}

	@Override
	public void onDetailListElementRemoved(final Collection<? extends TourOrPoi> newElements,
			final TourOrPoi removed)
	{
		// ignore
	}

	@Override
	public void onDetailListElementsRemoved(final Collection<? extends TourOrPoi> newElements,
			final Collection<? extends TourOrPoi> removed)
	{
		// ignore
	}

	@Override
	public void onDetailListSearchResult(final Collection<? extends TourOrPoi> searchedElements)
	{
		// ignore
	}

	@Override
	public void onDetailListSearchResultCleared(final Collection<? extends TourOrPoi> newElements)
	{
		// ignore
	}

	@Override
	public void onDetailListElementsCleared()
	{
		// ignore
	}

	@Override
	public void onCategoryObjectsLoaded(final List<Category> categories, final TreeType treeType)
	{
		// ignore
	}
}
