package de.mirorix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.AppProperties;
import de.mirorix.images.ColoredIcon;
import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites lists (FavoritesAccess): memo list, own content, seen last, done, to do and the
 * user's own lists. A tap opens the list's objects in the object list (ACTIVITY_MODE 16 for the
 * list seen last, 17 for the own content, 12 for the others), as the menu's favourites uris do.
 * Where favourites lists may be edited (AppProperties.canEditFavoriteLists), a long tap on an own
 * list deletes it.
 */
public class FavoritesCategoryActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private CategoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_category_activity);
		if (getIntent().getStringExtra(EXTRA_HEADER_TEXT) == null) {
			setTitle(R.string.Favoriten);
		}
		mAdapter = new CategoryAdapter(LayoutInflater.from(this));
		ListView listView = (ListView) findViewById(R.id.favorites_category_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Lists may have been added in the object list (copy or move to a new list), so they are read
	 * again whenever the screen shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateCategories();
	}

	private void updateCategories() {
		List<FavoriteCategory> categories = FavoritesAccess.getManager(this).getFavoriteCategories();
		mAdapter.setCategories(categories != null ? categories : new ArrayList<FavoriteCategory>());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FavoriteCategory category = mAdapter.getItem(position);
		Intent intent = new Intent(this, DetailListTabActivity.class);
		if (category.equals(FavoriteCategory.RECENT)) {
			intent.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_RECENT_OR_DYNAMIC);
		} else if (category.equals(FavoriteCategory.MYCONTENT)) {
			intent.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_MY_CONTENT);
		} else {
			intent.putExtra(AppProperties.ACTIVITY_MODE_KEY, DetailListTabActivity.MODE_FAVORITES);
		}
		intent.putExtra(EXTRA_HEADER_TEXT, category.getFriendlyName());
		intent.putExtra("treeType", TreeType.POI.name());
		intent.putExtra("categoryName", category.getIdentifier());
		intent.putExtra(AppProperties.ACTIVITY_RESULT_KEY, AppProperties.SHOW_DETAILS_REQUEST);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final FavoriteCategory category = mAdapter.getItem(position);
		if (!AppProperties.canEditFavoriteLists() || !FavoriteCategory.isCustomCategory(category.getIdentifier())) {
			return false;
		}
		new AlertDialog.Builder(this)
				.setTitle(category.getFriendlyName())
				.setMessage(R.string.Wollen_Sie_diese_Liste_wirklich_loeschen_)
				.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FavoritesAccess.getManager(FavoritesCategoryActivity.this).removeCustomCategory(category.getIdentifier());
						updateCategories();
					}
				})
				.setNegativeButton(R.string.Nein, null)
				.show();
		return true;
	}

	/**
	 * Rows of the lists: icon and name, in the look of the menu lists.
	 */
	private static class CategoryAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private List<FavoriteCategory> mCategories = new ArrayList<FavoriteCategory>();

		CategoryAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		void setCategories(List<FavoriteCategory> categories) {
			mCategories = categories;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public FavoriteCategory getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.navigation_list_item, parent, false);
				ImageView arrow = (ImageView) convertView.findViewById(R.id.navigation_list_item_arrow);
				arrow.setImageDrawable(new ColoredIcon(R.drawable.ic_pfeil_white));
			}
			FavoriteCategory category = getItem(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.navigation_list_item_icon);
			int iconResId = category.getIconResId() != 0 ? category.getIconResId() : R.drawable.iconnav_btn_favoriten;
			icon.setImageDrawable(new ColoredIcon(iconResId));
			((TextView) convertView.findViewById(R.id.navigation_list_item_title)).setText(category.getFriendlyName());
			convertView.setBackgroundResource(AppProperties.getMenuBackground(position));
			return convertView;
		}
	}
}
