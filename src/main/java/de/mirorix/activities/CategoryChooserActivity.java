package de.mirorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.AppProperties;
import de.mirorix.fragments.CategoryListFragment;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;

/**
 * Lets the user choose a category of the tree "treeType", starting below the category
 * "categoryRootId" (the tree's root without it): a list of its sub categories
 * (CategoryListFragment), with "all" first when "addAllOption" is set. A category with sub
 * categories opens their list (back returns to the level above); choosing a category without sub
 * categories, or "all", ends the choice.
 * <p>
 * Started for a result, the screen returns the choice as "categoryIds" (comma separated) and
 * "categoryName". Else it goes on to the region chooser (when the app has the region filter) or
 * to the object list of the chosen category, passing on "treeType" and "source_ids".
 */
public class CategoryChooserActivity extends ActionBarActivity implements CategoryListFragment.ICategoryChooserListener {

	public static final String EXTRA_CATEGORY_ROOT_ID = "categoryRootId";
	public static final String EXTRA_ADD_ALL_OPTION = "addAllOption";
	public static final String EXTRA_TREE_TYPE = "treeType";
	public static final String EXTRA_SOURCE_IDS = "source_ids";
	public static final String RESULT_CATEGORY_IDS = "categoryIds";
	public static final String RESULT_CATEGORY_NAME = "categoryName";

	private static final String KEY_HEADER = "header";
	private static final String KEY_CATEGORY_IDS = "categoryIds";
	private static final String KEY_CATEGORY_NAMES = "categoryNames";

	private TreeType mTreeType;
	private CategoryItem mRoot;
	private LoadCategoriesTask mLoadTask;
	/** the categories whose lists are shown, the last one on top */
	private final ArrayList<CategoryItem> mShownCategories = new ArrayList<CategoryItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent_activity);
		String treeType = getIntent().getStringExtra(EXTRA_TREE_TYPE);
		mTreeType = treeType != null ? TreeType.valueOf(treeType) : TreeType.POI;
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// back left a level: its category is no longer shown
				int shown = getSupportFragmentManager().getBackStackEntryCount() + 1;
				while (mShownCategories.size() > shown) {
					mShownCategories.remove(mShownCategories.size() - 1);
				}
			}
		});
		mLoadTask = new LoadCategoriesTask(this);
		mLoadTask.runOnThreadPool(mTreeType);
	}

	@Override
	protected void onDestroy() {
		mLoadTask.cancel(false);
		super.onDestroy();
	}

	/**
	 * Loads the category tree and shows the first level.
	 */
	private class LoadCategoriesTask extends LoadWithProgressTask<TreeType, Void, CategoryItem> {

		LoadCategoriesTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDialogCancelled() {
			cancel(false);
			finish();
		}

		@Override
		protected CategoryItem doInBackground(TreeType... params) {
			return OAApiV2.instance(getActivity()).getCategoryTree(getActivity(), params[0]);
		}

		@Override
		protected void onPostExecute(CategoryItem tree) {
			super.onPostExecute(tree);
			if (isFinishing()) {
				return;
			}
			String rootId = getIntent().getStringExtra(EXTRA_CATEGORY_ROOT_ID);
			CategoryItem start = tree != null && rootId != null ? tree.findById(rootId) : tree;
			if (start == null || !start.hasChildren()) {
				Log.e(getClass(), "no categories below " + rootId + " in " + mTreeType);
				new AlertDialog.Builder(CategoryChooserActivity.this).setTitle(R.string.Kein_Ergebnis)
						.setMessage(R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_)
						.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
				return;
			}
			mRoot = tree;
			// a list restored with the screen is replaced by the first level
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			mShownCategories.clear();
			showChildren(start, getTitle().toString(), false);
		}
	}

	/**
	 * Shows the sub categories of the category in a new list.
	 * 
	 * @param addToBackStack true for the levels below the first, which back leaves again
	 */
	private void showChildren(CategoryItem category, String header, boolean addToBackStack) {
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		if (getIntent().getBooleanExtra(EXTRA_ADD_ALL_OPTION, false)) {
			ids.add(getAllOptionIds(category));
			names.add(getAllOptionName(category));
		}
		for (CategoryItem child : getChildren(category)) {
			ids.add(child.getId());
			names.add(child.getName());
		}
		Bundle args = new Bundle();
		args.putString(KEY_HEADER, header);
		args.putStringArrayList(KEY_CATEGORY_IDS, ids);
		args.putStringArrayList(KEY_CATEGORY_NAMES, names);
		CategoryListFragment fragment = new CategoryListFragment();
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.realtabcontent, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			// the first level comes from the loading task, perhaps while the screen is stopped
			transaction.commitAllowingStateLoss();
		}
		mShownCategories.add(category);
	}

	/**
	 * @return the ids that "all" of the category stands for: the category itself (the API gives
	 *         the objects of its sub categories with it), for the root the top categories
	 */
	private static String getAllOptionIds(CategoryItem category) {
		return category.isRoot() ? category.getIdOrChildIds() : category.getId();
	}

	private String getAllOptionName(CategoryItem category) {
		return category.isRoot() ? getString(R.string.Alle_Kategorien) : getString(R.string.Alle_in_Kategorie, category.getName());
	}

	/**
	 * @return the direct sub categories, in tree order
	 */
	private static ArrayList<CategoryItem> getChildren(CategoryItem category) {
		ArrayList<CategoryItem> children = new ArrayList<CategoryItem>();
		String childIds = category.hasChildren() ? category.getIdOrChildIds() : "";
		for (String id : childIds.split(",")) {
			CategoryItem child = id.length() > 0 ? category.findById(id) : null;
			if (child != null) {
				children.add(child);
			}
		}
		return children;
	}

	@Override
	public void onSelectCategoryRequest(String catId, String catName) {
		CategoryItem shown = mShownCategories.isEmpty() ? null : mShownCategories.get(mShownCategories.size() - 1);
		// a root with one category gives "all" the id of that category: the name tells them apart
		boolean allOption = getIntent().getBooleanExtra(EXTRA_ADD_ALL_OPTION, false) && shown != null
				&& catId.equals(getAllOptionIds(shown)) && catName.equals(getAllOptionName(shown));
		CategoryItem category = mRoot != null && !allOption ? mRoot.findById(catId) : null;
		if (category != null && category.hasChildren()) {
			showChildren(category, catName, true);
			return;
		}
		if (allOption && !shown.isRoot()) {
			// all of a category is that category
			catName = shown.getName();
		}
		Intent intent = getIntent();
		if (getCallingActivity() != null) {
			Intent result = new Intent();
			result.putExtra(RESULT_CATEGORY_IDS, catId);
			result.putExtra(RESULT_CATEGORY_NAME, catName);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		Intent next;
		if (AppProperties.includeRegionFilter()) {
			next = new Intent(this, RegionChooserActivity.class);
			next.putExtra(EXTRA_HEADER_TEXT, getString(R.string.Region_waehlen));
		} else {
			next = new Intent(this, DetailListTabActivity.class);
			next.putExtra(EXTRA_HEADER_TEXT, catName);
			next.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_CATEGORY);
		}
		next.putExtra(EXTRA_TREE_TYPE, mTreeType.name());
		next.putExtra(RESULT_CATEGORY_IDS, catId);
		next.putExtra(RESULT_CATEGORY_NAME, catName);
		if (intent.hasExtra(EXTRA_SOURCE_IDS)) {
			next.putExtra(EXTRA_SOURCE_IDS, intent.getStringArrayExtra(EXTRA_SOURCE_IDS));
		}
		if (intent.hasExtra(DetailListTabActivity.EXTRA_START_TAB_KEY)) {
			next.putExtra(DetailListTabActivity.EXTRA_START_TAB_KEY, intent.getStringExtra(DetailListTabActivity.EXTRA_START_TAB_KEY));
		}
		startActivity(next);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (getActionBarManager().handleHomeAsUp(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
