package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.Setting;
import de.mirorix.application.UserWWFilterSetting;
import de.mirorix.objects.TreeType;
import de.mirorix.uifilter.IWWFilterFragmentListener;
import de.mirorix.uifilter.WWFilterFragmentBase;

/**
 * The what/where filter: the user chooses a category ("what") and a region ("where"), optionally
 * types a search text, and finds the matching objects in the object list. The screen is the
 * filter fragment of the menu layout (WWFilterFragmentBase.newInstance). Extras: "treeType" (a
 * TreeType name, TOUR without it), "categoryRootId" (the category whose sub categories are
 * offered), "source_ids" and "headerText". The choices are kept per tree type
 * (Setting.wwFilter) and preselected on the next visit; the options menu resets them.
 */
public class WWFilterActivity extends ActionBarActivity implements IWWFilterFragmentListener {

	private static final String TAG_FILTER = "wwFilter";

	private WWFilterFragmentBase mFilterFragment;
	private UserWWFilterSetting mSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ww_filter_activity);

		Intent intent = getIntent();
		TreeType treeType = getTreeType(intent.getStringExtra("treeType"));
		if (intent.getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(treeType == TreeType.TOUR ? R.string.Touren_finden : R.string.Finden);
		}
		mSetting = Setting.wwFilter(treeType);

		FragmentManager fragmentManager = getSupportFragmentManager();
		mFilterFragment = (WWFilterFragmentBase) fragmentManager.findFragmentByTag(TAG_FILTER);
		if (mFilterFragment == null) {
			mFilterFragment = WWFilterFragmentBase.newInstance(treeType, intent.getStringExtra("categoryRootId"),
					intent.getStringArrayExtra("source_ids"), mSetting.getSelectedCategoryIds(),
					mSetting.getSelectedCategoryName(), mSetting.getSelectedRegionId(), mSetting.getSelectedRegionName());
			fragmentManager.beginTransaction().add(R.id.ww_filter_fragment_container, mFilterFragment, TAG_FILTER).commit();
		}
		mFilterFragment.setWWFilterFragmentListener(this);
	}

	private static TreeType getTreeType(String name) {
		if (name == null) {
			return TreeType.TOUR;
		}
		try {
			return TreeType.valueOf(name);
		} catch (IllegalArgumentException e) {
			TreeType treeType = TreeType.getByName(name);
			return treeType != null ? treeType : TreeType.TOUR;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.ww_filter_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ww_filter_menu_reset) {
			mFilterFragment.reset();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// IWWFilterFragmentListener ===================================================================

	@Override
	public void onWhatSelected(String categoryIds, String categoryName) {
		mSetting.setCategory(categoryIds, categoryName);
	}

	/**
	 * The region chooser itself keeps the regions used last, so only the choice is stored here.
	 */
	@Override
	public void onWhereSelected(String regionId, String regionName, String geocoderResult) {
		mSetting.setRegion(regionId, regionName);
	}
}
