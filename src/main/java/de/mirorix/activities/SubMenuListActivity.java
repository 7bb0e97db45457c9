package de.mirorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.AppProperties;
import de.mirorix.fragments.CategoryListFragment;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.navigation.UriParser;
import de.mirorix.objects.CategoryItem;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic menu (menu://dynamicMenu/..., see DynamicMenuUri): a list of categories that the menu
 * entry's uri names; a tap opens the object list of that category.
 * <p>
 * The extra "navigationDynamicMenu" is the part of the uri after "menu://dynamicMenu/":
 * 
 * <pre>
 * TREETYPE[/ID[,ID...]][?source=SOURCEID[,SOURCEID...]]
 * </pre>
 * 
 * TREETYPE is the name of a category tree in any case (tour, poi, hut, offer, condition,
 * skiresort, toptip); the IDs are categories of that tree, listed in this order with their names
 * from the tree (ids the tree lacks are left out). Without IDs the top categories of the tree are
 * listed. Example: "poi/201,202" lists the POI categories 201 and 202. The source ids (also the
 * extra "source_ids") restrict the lists to those data sources.
 * <p>
 * The object list gets "categoryIds", "categoryName" (also its title), "treeType", "source_ids"
 * and this screen's "ACTIVITY_MODE".
 */
public class SubMenuListActivity extends ActionBarActivity implements CategoryListFragment.ICategoryChooserListener {

	public static final String EXTRA_DYNAMIC_MENU = "navigationDynamicMenu";

	private static final String MENU_URI_PREFIX = "menu://dynamicMenu/";

	private TreeType mTreeType;

	private LoadMenuTask mLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcontent_activity);

		String definition = getIntent().getStringExtra(EXTRA_DYNAMIC_MENU);
		List<String> segments = Uri.parse(MENU_URI_PREFIX + (definition != null ? definition : "")).getPathSegments();
		mTreeType = segments.size() > 0 ? TreeType.getByName(segments.get(0)) : null;
		if (mTreeType == null) {
			String treeType = getIntent().getStringExtra(DetailListTabActivity.EXTRA_TREE_TYPE);
			mTreeType = treeType != null ? TreeType.valueOf(treeType) : TreeType.POI;
		}
		String ids = segments.size() > 1 ? segments.get(1) : null;
		if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.realtabcontent) == null) {
			mLoadTask = new LoadMenuTask(this, ids);
			mLoadTask.runOnThreadPool(mTreeType);
		}
	}

	@Override
	protected void onDestroy() {
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
		}
		super.onDestroy();
	}

	/**
	 * Loads the category tree and shows the menu's categories.
	 */
	private class LoadMenuTask extends LoadWithProgressTask<TreeType, Void, CategoryItem> {

		private final String mIds;

		LoadMenuTask(Activity activity, String ids) {
			super(activity);
			mIds = ids;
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
			ArrayList<String> categoryIds = new ArrayList<String>();
			ArrayList<String> categoryNames = new ArrayList<String>();
			if (tree != null) {
				String ids = mIds != null && mIds.trim().length() > 0 ? mIds : tree.getIdOrChildIds();
				for (String id : ids.split(",")) {
					CategoryItem category = tree.findById(id.trim());
					if (category != null && !category.isRoot()) {
						categoryIds.add(category.getId());
						categoryNames.add(category.getName());
					}
				}
			}
			if (categoryIds.isEmpty()) {
				Log.e(getClass(), "no categories for " + getIntent().getStringExtra(EXTRA_DYNAMIC_MENU));
				new AlertDialog.Builder(SubMenuListActivity.this).setTitle(R.string.Kein_Ergebnis)
						.setMessage(R.string.Es_ist_ein_Fehler_aufgetreten__Bitte_ueberpruefen_Sie_Ihre_Interverbindung_)
						.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
				return;
			}
			Bundle args = new Bundle();
			args.putString("header", getTitle().toString());
			args.putStringArrayList("categoryIds", categoryIds);
			args.putStringArrayList("categoryNames", categoryNames);
			CategoryListFragment fragment = new CategoryListFragment();
			fragment.setArguments(args);
			// the loading task may end while the screen is stopped
			getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onSelectCategoryRequest(String catId, String catName) {
		Intent intent = new Intent(this, DetailListTabActivity.class);
		intent.putExtra(AppProperties.ACTIVITY_MODE_KEY,
				getIntent().getIntExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_CATEGORY));
		intent.putExtra(DetailListTabActivity.EXTRA_CATEGORY_IDS, catId);
		intent.putExtra(DetailListTabActivity.EXTRA_CATEGORY_NAME, catName);
		intent.putExtra(EXTRA_HEADER_TEXT, catName);
		intent.putExtra(DetailListTabActivity.EXTRA_TREE_TYPE, mTreeType.name());
		String[] sourceIds = getIntent().getStringArrayExtra(DetailListTabActivity.EXTRA_SOURCE_IDS);
		if (sourceIds == null && getIntent().getStringExtra(EXTRA_DYNAMIC_MENU) != null) {
			sourceIds = UriParser.parseSourceIds(MENU_URI_PREFIX + getIntent().getStringExtra(EXTRA_DYNAMIC_MENU));
		}
		if (sourceIds != null) {
			intent.putExtra(DetailListTabActivity.EXTRA_SOURCE_IDS, sourceIds);
		}
		startActivity(intent);
	}
}
