/*
 * Offers three cascading spinners for countries, provinces and regions, the three levels of the
 * host activity's region tree. Choosing an entry on one level reloads the lists below it and
 * selects their first useful entry. onItemSelected calls itself to carry that change down. The
 * mSelected*Id fields record the current choice per level: they suppress repeated selection events
 * and steer the restore in onElementsLoaded. The select button sends the deepest non-empty level's
 * selection to the RegionChooserActivity host through setSelection.
 */
package de.mirorix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.RegionChooserActivity;
import de.mirorix.adapters.CustomSpinnerAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionSpinnerFragment extends SherlockFragment implements IRegionChooserFragment, AdapterView.OnItemSelectedListener, View.OnClickListener {
	
	/**
	 * Null until onElementsLoaded; onItemSelected ignores every event before that.
	 */
	private List<Region> mRegionTree;
	private boolean mHideEmptyRegions;
	private CustomSpinnerAdapter mAdapterCountries;
	/**
	 * Each list is the backing data of its adapter; the load methods clear and refill the same
	 * instance and then notify the adapter.
	 */
	private List<Region> mListCountries;
	private CustomSpinnerAdapter mAdapterProvinces;
	private List<Region> mListProvinces;
	private CustomSpinnerAdapter mAdapterRegions;
	private List<Region> mListRegions;
	/**
	 * Selection ids per level: a change on a higher level resets the lower ones to null, and an
	 * event repeating the stored id is ignored.
	 */
	private String mSelectedCountryId;
	private String mSelectedProvinceId;
	/**
	 * May also arrive through the "selectedRegionId" argument; getSelectedRegion uses it to pick
	 * the matching entry on every level during a restore.
	 */
	private String mSelectedRegionId;
	private Spinner mSpinnerCountries;
	private Spinner mSpinnerProvinces;
	private Spinner mSpinnerRegions;
	private Button mButtonSelectRegion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// new Region loading will set this accordingly
		mHideEmptyRegions = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.region_spinner_fragment, container, false);
		
		mButtonSelectRegion = (Button) v.findViewById(R.id.selectRegionButton);
		mButtonSelectRegion.setOnClickListener(this);
		
		mListCountries = new ArrayList<Region>();
		mAdapterCountries = new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, mListCountries);
		mAdapterCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCountries = (Spinner)v.findViewById(R.id.spinnerCountries);
		mSpinnerCountries.setPrompt(MyApplication.getStringValue(R.string.Land_waehlen));
		mSpinnerCountries.setAdapter(mAdapterCountries);
		mSpinnerCountries.setOnItemSelectedListener(this);
		
		mListProvinces = new ArrayList<Region>();
		mAdapterProvinces = new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, mListProvinces);
		mAdapterProvinces.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerProvinces = (Spinner)v.findViewById(R.id.spinnerProvinces);
		mSpinnerProvinces.setPrompt(MyApplication.getStringValue(R.string.Bundesland_waehlen));
		mSpinnerProvinces.setAdapter(mAdapterProvinces);
		mSpinnerProvinces.setOnItemSelectedListener(this);
		
		mListRegions = new ArrayList<Region>();
		mAdapterRegions = new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, mListRegions);
		mAdapterRegions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerRegions = (Spinner)v.findViewById(R.id.spinnerRegions);
		mSpinnerRegions.setPrompt(MyApplication.getStringValue(R.string.Region_waehlen));
		mSpinnerRegions.setAdapter(mAdapterRegions);
		mSpinnerRegions.setOnItemSelectedListener(this);
		
		// restore the previously selected region from the arguments
		if (getArguments() != null) {
			mSelectedRegionId = getArguments().getString("selectedRegionId");
		}
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// EmptyRegion setting changed and/or the list is outdated?
		RegionChooserActivity activity = (RegionChooserActivity) getActivity();
		// Reload when the countries list is empty or the hide-empty setting changed, provided the
		// host has its tree.
		if ((mListCountries.size() == 0 || mHideEmptyRegions != activity.shouldHideEmptyRegions())
				&& activity.getRegionTree() != null) {
			onElementsLoaded(activity.getAllRegions(), activity.getRegionTree(), activity.shouldHideEmptyRegions());
		}
	}
	
	/**
	 * Rebuilds the cascade top-down: each level is loaded from the entry chosen one level higher,
	 * and the walk stops at the first level where getSelectedRegion finds nothing.
	 */
	@Override
	public void onElementsLoaded(List<Region> regionListFlat, List<Region> regionTree, boolean hideEmptyRegions) {
		mHideEmptyRegions = hideEmptyRegions;
		mAdapterCountries.setHideEmptyRegions(mHideEmptyRegions);
		mAdapterProvinces.setHideEmptyRegions(mHideEmptyRegions);
		mAdapterRegions.setHideEmptyRegions(mHideEmptyRegions);
		mRegionTree = regionTree;
		loadCountries(mRegionTree);
		// set selection
		Region countryToBeSelected = getSelectedRegion(mListCountries);
		if (countryToBeSelected != null) {
			mSelectedCountryId = countryToBeSelected.getId();
			mSpinnerCountries.setSelection(mAdapterCountries.getPositionByRegionId(mSelectedCountryId));
			loadProvinces(countryToBeSelected);
			Region provinceToBeSelected = getSelectedRegion(mListProvinces);
			if (provinceToBeSelected != null) {
				mSelectedProvinceId = provinceToBeSelected.getId();
				mSpinnerProvinces.setSelection(mAdapterProvinces.getPositionByRegionId(mSelectedProvinceId));
				loadRegions(provinceToBeSelected);
				Region regionToBeSelected = getSelectedRegion(mListRegions);
				if (regionToBeSelected != null) {
					mSelectedRegionId = regionToBeSelected.getId();
					mSpinnerRegions.setSelection(mAdapterRegions.getPositionByRegionId(mSelectedRegionId));
				}
				else {
					// With no level-3 match the stored id is dropped, so the next
					// getSelectedRegion falls back to the first entry with content.
					mSelectedRegionId = null;
				}
			}
		}
	}
	
	/**
	 * Only redraws the three spinners; the lists themselves are not reloaded.
	 */
	@Override
	public void onRegionContentChecked() {
		mAdapterCountries.notifyDataSetChanged();
		mAdapterProvinces.notifyDataSetChanged();
		mAdapterRegions.notifyDataSetChanged();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (mRegionTree != null && pos >= 0) {
			
			// country selected
			if (parent == mSpinnerCountries) {
				if (pos >= mSpinnerCountries.getCount()) return;
				Region newSelectedCountry = (Region) mSpinnerCountries.getItemAtPosition(pos);
				// equal to old selection?
				if (newSelectedCountry.getId().equals(mSelectedCountryId)) return;
				mSelectedCountryId = newSelectedCountry.getId();
				mSelectedProvinceId = null;
				mSelectedRegionId = null;
				
				loadProvinces(newSelectedCountry);
				// provinces available?
				if (mListProvinces.size() > 0) {
					// select first province in the list, which is of use
					mSpinnerProvinces.setSelection(mAdapterProvinces.getFirstUsefulPosition());
					// update regions spinner by triggering the event manually
					onItemSelected(mSpinnerProvinces, mSpinnerProvinces.getSelectedView(), mSpinnerProvinces.getSelectedItemPosition(), mSpinnerProvinces.getSelectedItemId());
				}
				// no provinces available
				else {
					// With no provinces, the regions spinner is emptied too so it cannot show
					// entries of the previous country.
					mListRegions.clear();
					mAdapterRegions.notifyDataSetChanged();
				}
			}
			
			// province selected
			if (parent == mSpinnerProvinces) {
				if (pos >= mSpinnerProvinces.getCount()) return;
				Region newSelectedProvince = (Region) mSpinnerProvinces.getItemAtPosition(pos);
				if (newSelectedProvince.getId().equals(mSelectedProvinceId)) return;
				mSelectedProvinceId = newSelectedProvince.getId();
				mSelectedRegionId = null;
				
				loadRegions(newSelectedProvince);
				if (mListProvinces.size() > 0) {
					// select first region in the list, which is of use
					mSpinnerRegions.setSelection(mAdapterRegions.getFirstUsefulPosition());
					// update region selection by triggering the event manually
					onItemSelected(mSpinnerRegions, mSpinnerRegions.getSelectedView(), mSpinnerRegions.getSelectedItemPosition(), mSpinnerRegions.getSelectedItemId());
				}
			}

			// region selected
			if (parent == mSpinnerRegions) {
				if (pos >= mSpinnerRegions.getCount()) return;
				Region newSelectedRegion = (Region) mSpinnerRegions.getItemAtPosition(pos);
				if (newSelectedRegion.getId().equals(mSelectedRegionId)) return;
				mSelectedRegionId = newSelectedRegion.getId();
			}

			// disable button if a disabled country entry is selected
			mButtonSelectRegion.setEnabled(!mAdapterCountries.isItemDisabled(mSpinnerCountries.getSelectedItemPosition()));
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Null entries are skipped; the three load methods keep the adapter's list instance and only
	 * refill it.
	 */
	private void loadCountries(List<Region> regionList) {
		mListCountries.clear();

		for (int l1Index = 0; l1Index < regionList.size(); l1Index++) {
			Region l1Element = regionList.get(l1Index);
			if (l1Element != null) {
				mListCountries.add(l1Element);
			}
		}
		mAdapterCountries.notifyDataSetChanged();
	}
	
	private void loadProvinces(Region l1Element) {
		mListProvinces.clear();

		ArrayList<Region> l2List = l1Element.getRegion();
		for (int l2Index = 0; l2Index < l2List.size(); l2Index++) {
			Region l2Element = l2List.get(l2Index);
			if (l2Element != null) {
				mListProvinces.add(l2Element);
			}
		}
		mAdapterProvinces.notifyDataSetChanged();
	}

	private void loadRegions(Region l2Element) {
		mListRegions.clear();

		ArrayList<Region> l3List = l2Element.getRegion();
		for (int l3Index = 0; l3Index < l3List.size(); l3Index++) {
			Region l3Element = l3List.get(l3Index);
			if (l3Element != null) {
				mListRegions.add(l3Element);
			}
		}
		mAdapterRegions.notifyDataSetChanged();
	}

	/**
	 * First returns the first non-null getParentRegion(mSelectedRegionId) result over the list,
	 * e.g. [A, B] where A gives null and B gives X returns X. Otherwise it returns the first entry
	 * with content, or null for an empty list or one without content.
	 */
	private Region getSelectedRegion(List<Region> regions) {
		Region selection;

		if (mSelectedRegionId != null) {
			for (int i = 0; i < regions.size(); i++) {
				selection = regions.get(i).getParentRegion(mSelectedRegionId);
				if (selection != null) {
					return selection;
				}
			}
		}
		
		for (Region cur : regions) {
			if (cur.hasContent()) {
				// default to first element with content
				selection = cur;
				return selection;
			}
		}
		
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// action for select region button
		if (v == mButtonSelectRegion) {
			Intent intent = new Intent();
			// dereference the selected elements
			if (mSpinnerRegions.getCount() > 0) {
				Region selectedRegion = (Region) mSpinnerRegions.getSelectedItem();
				intent.putExtra("regionId", selectedRegion.getId());
				intent.putExtra("regionName", selectedRegion.getName());
			}
			else if (mSpinnerProvinces.getCount() > 0) {
				Region selectedProvince = (Region) mSpinnerProvinces.getSelectedItem();
				intent.putExtra("regionId", selectedProvince.getId());
				intent.putExtra("regionName", selectedProvince.getName());
			}
			else if (mSpinnerCountries.getCount() > 0) {
				Region selectedCountry = (Region) mSpinnerCountries.getSelectedItem();
				intent.putExtra("regionId", selectedCountry.getId());
				intent.putExtra("regionName", selectedCountry.getName());
			}

			RegionChooserActivity activity = (RegionChooserActivity) getActivity();
			activity.setSelection(intent);
		}
	}
}
