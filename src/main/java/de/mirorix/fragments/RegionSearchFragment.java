/*
 * Lets the user type a place name, geocodes it through a GeocoderTask, and lists every node, down
 * to three levels of the host activity's region tree, whose bounding box contains one of the
 * returned addresses. With no search results, the list shows the last used regions for the tree
 * type named in the launching intent. mSearchResults is the shared state: the task's background
 * step fills it, and onElementsLoaded, onResume and the UI switch all test whether it is empty. A
 * click on any row builds an Intent and hands it to the host, which must be a
 * RegionChooserActivity because it is cast.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.RegionListAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.comparators.RegionLevelComparator;
import de.mirorix.maps.GeocoderTask;
import de.mirorix.objects.GeocoderRegion;
import de.mirorix.objects.Region;
import de.mirorix.objects.TreeType;
import de.mirorix.views.ClearableEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegionSearchFragment extends SherlockFragment implements IRegionChooserFragment, AdapterView.OnItemClickListener {

	/**
	 * One adapter serves both modes; onElementsLoaded decides whether it gets search results or
	 * last used regions.
	 */
	private RegionListAdapter mAdapter;
	/**
	 * Non-empty means the last search found regions; such results take priority over last used
	 * regions and survive view re-creation.
	 */
	private List<Region> mSearchResults;
	/**
	 * Set only after a search that found regions, and shown in the header.
	 */
	private String mSearchedString;
	/**
	 * Stays null until the first onElementsLoaded, so a search run before the regions load finds
	 * nothing and shows the no-result dialog.
	 */
	private List<Region> mRegionTree;
	/**
	 * Remembered so onResume can tell that the host's hide-empty setting changed since the last
	 * load.
	 */
	private boolean mHideEmptyRegions;
	private TextView mTextViewHeader;
	private ClearableEditText mEditTextSearch;
	private Button mButtonNewSearch;
	private ListView mListViewSearched;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// init
		mAdapter = new RegionListAdapter(getActivity());
		mHideEmptyRegions = false;
		mSearchResults = new ArrayList<Region>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.region_search_fragment, container, false);
		
		// EditText for search term
		mEditTextSearch = ((ClearableEditText)v.findViewById(R.id.region_search_fragment_edittext));
		mEditTextSearch.addClearListener(new ClearableEditText.ClearableEditTextListener() {
			@Override
			public void onTextChanged() {
			}
			
			@Override
			public void onSearchRequested(IBinder windowToken, String tag, String searchTerm) {
				// get InputMethodManager
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// actually hide the keyboard
				inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
				
				// handle geocoding in the background
				RegionGeocoderTask regionGeocoderTask = new RegionGeocoderTask(getActivity());
				// The search term goes to the task, which exposes the geocoded addresses and the
				// term to doInBackgroundWrapped and onPostExecuteWrapped.
				regionGeocoderTask.runOnThreadPool(1, searchTerm);
			}
			
			@Override
			public void onCleared(IBinder windowToken, String tag) {
			}
		});
		
		// TextView for depicting the non-editable search term
		mTextViewHeader = ((TextView)v.findViewById(R.id.region_search_fragment_textview));
		
		// Button to search again (after initial search was triggered)
		mButtonNewSearch = ((Button)v.findViewById(R.id.region_search_fragment_button));
		// Returns to last used regions. Old results are dropped even when the host has no regions
		// yet, but the views then stay in results mode.
		mButtonNewSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// kill old search results 
				mSearchResults.clear();
				
				// switch back to "last used regions" 
				RegionChooserActivity activity = (RegionChooserActivity) getActivity();
				if (activity.getAllRegions() != null && activity.getAllRegions().size() > 0) {
					onElementsLoaded(activity.getAllRegions(), activity.getRegionTree(), activity.shouldHideEmptyRegions());
					mTextViewHeader.setText(R.string.Zuletzt_gesucht);
					mButtonNewSearch.setVisibility(View.GONE);
					mEditTextSearch.setVisibility(View.VISIBLE);
					mEditTextSearch.setText("");
				}
			}
		});
		
		// ListView for search results
		mListViewSearched = ((ListView)v.findViewById(R.id.region_search_fragment_listview));
		mListViewSearched.setAdapter(mAdapter);
		mListViewSearched.setOnItemClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// EmptyRegion setting changed or elements not yet loaded?
		RegionChooserActivity activity = (RegionChooserActivity) getActivity();
		// Reload when nothing is shown yet or the hide-empty setting differs, but only once the
		// host actually holds regions.
		if ((mAdapter.getCount() == 0 || mHideEmptyRegions != activity.shouldHideEmptyRegions())
				&& activity.getAllRegions() != null && activity.getAllRegions().size() > 0) {
			onElementsLoaded(activity.getAllRegions(), activity.getRegionTree(), activity.shouldHideEmptyRegions());
		}
		
		// update view according to the search results (if there are results)
		if (mSearchResults.size() > 0) {
			updateUIOnSearchSuccess();
		}
	}
	
	/**
	 * The search field is swapped for the new-search button, sized to the field's height plus its
	 * top and bottom margins (e.g. 48 + 8 + 8 = 64), so the rows below keep their position.
	 */
	private void updateUIOnSearchSuccess() {
		mTextViewHeader.setText(getString(R.string.Suchergebnisse)+" "+getString(R.string.fuer)+" \u201E"+mSearchedString+"\u201D");
		int editTextHeight = mEditTextSearch.getHeight();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mEditTextSearch.getLayoutParams();
		editTextHeight += lp.bottomMargin+lp.topMargin;
		mButtonNewSearch.setHeight(editTextHeight);
		mEditTextSearch.setVisibility(View.GONE);
		mButtonNewSearch.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onElementsLoaded(List<Region> regionListFlat, List<Region> regionTree, boolean hideEmptyRegions) {
		mRegionTree = regionTree;
		mHideEmptyRegions = hideEmptyRegions;
		mAdapter.setHideEmptyRegions(mHideEmptyRegions);
		
		// geocoding results available?
		if (mSearchResults.size() > 0) {
			mAdapter.setElements(mSearchResults);
		}
		// no searchResults but lastUsedRegions
		else {
			List<Region> lastUsedRegions = new ArrayList<Region>();
			// With no "treeType" extra the list stays empty; an extra that is no TreeType constant
			// name makes valueOf throw IllegalArgumentException.
			String treeTypeIntentExtra = getActivity().getIntent().getStringExtra("treeType");
			TreeType treeType = (treeTypeIntentExtra != null) ? TreeType.valueOf(treeTypeIntentExtra) : null;
			if (treeType != null) {
				lastUsedRegions.addAll(Setting.wwFilter(treeType).getLastUsedRegions(regionListFlat));
			}
			mAdapter.setElements(lastUsedRegions);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRegionContentChecked() {
		// search depends on Regions' bbox coordinates only -> no content needed
		return;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Region clickedRegion = (Region) mAdapter.getItem(position);
		intent.putExtra("regionId", clickedRegion.getId());
		intent.putExtra("regionName", clickedRegion.getName());
		// Only geocoder hits that hold a geocoder result add it to the Intent; plain Region rows
		// send just id and name.
		if (clickedRegion instanceof GeocoderRegion && ((GeocoderRegion)clickedRegion).getGeocoderResult() != null) {
			intent.putExtra("regionGeocoderResult", ((GeocoderRegion)clickedRegion).getGeocoderResult());
		}

		RegionChooserActivity activity = (RegionChooserActivity) getActivity();
		activity.setSelection(intent);
	}
	
	private class RegionGeocoderTask extends GeocoderTask {

		public RegionGeocoderTask(Activity activity) {
			super(activity, R.string._Wird_gesucht____);
		}

		/**
		 * Descends the tree per address: a level-2 or level-3 node is tested only when its
		 * parent's bounding box already contains the point. For example, a point inside country A
		 * and its province B adds A and B, then checks B's children.
		 */
		@Override
		protected void doInBackgroundWrapped() {
			// Wipe searchResults for the new search
			mSearchResults.clear();
			
			// get regions around geocoding results
			Set<GeocoderRegion> regionsAroundAddress = new HashSet<GeocoderRegion>();
			if (geocodingResult != null && mRegionTree != null) {
				for (Address address : geocodingResult) {
					// Multi-line addresses are flattened to one line, e.g. "Street 1\nTown"
					// becomes "Street 1, Town".
					String addressString = GeocoderTask.addressToString(address).replace("\n", ", ");
					double latitude = address.getLatitude();
					double longitude = address.getLongitude();
					for (Region l1 : mRegionTree) {
						if (l1.isInBbox(latitude, longitude)) {
							regionsAroundAddress.add(new GeocoderRegion(l1, addressString));
							for (Region l2 : l1.getRegion()) {
								if (l2.isInBbox(latitude, longitude)) {
									regionsAroundAddress.add(new GeocoderRegion(l2, addressString));
									for (Region l3 : l2.getRegion()) {
										if (l3.isInBbox(latitude, longitude)) {
											regionsAroundAddress.add(new GeocoderRegion(l3, addressString));
										}
									}
								}
							}
						}
					}
				}
				// display the results
				mSearchResults.addAll(regionsAroundAddress);
				// The set has no order, so results are sorted by region level before they are
				// shown.
				Collections.sort(mSearchResults, new RegionLevelComparator());
			}
		}

		@Override
		protected void onPostExecuteWrapped(List<Address> result) {
			// On success the header switches first, then onElementsLoaded pushes mSearchResults to
			// the adapter; with none found, only a dialog is shown.
			if (mSearchResults.size() > 0) {
				mSearchedString = inputString;
				updateUIOnSearchSuccess();
				onElementsLoaded(null, mRegionTree, mHideEmptyRegions);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.Kein_Ergebnis))
						.setMessage(getString(R.string.Die_Suche_war_leider_erfolglos)).setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
