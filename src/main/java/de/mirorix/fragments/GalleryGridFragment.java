/*
 * Shows the photos of the current details object as a grid of thumbnails with their titles, and
 * opens the full screen pager when one is tapped. onResume takes the object from
 * DetailsTabActivity and passes it to onNewDetailedData, which refills mImages and notifies the
 * adapter. The adapter and the click handler both index mImages, so a grid position is also the
 * index into the arrays sent to the pager. The image list lasts as long as the fragment, while the
 * grid view is inflated again in each onCreateView.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.GalleryPager;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.images.ImageLoaderManager;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.Images;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery tab of a details screen: the object's photos as thumbnails with their titles; a tap
 * opens them full screen (GalleryPager) at that photo.
 */
public class GalleryGridFragment extends SherlockFragment implements IDetailsFragment, AdapterView.OnItemClickListener {

	private GridView mGridView;
	/**
	 * Holds only images that have an id. The adapter reads positions straight from this list, so
	 * it may change only together with a notifyDataSetChanged call.
	 */
	private final List<Images.Image> mImages = new ArrayList<Images.Image>();
	private final ImageAdapter mAdapter = new ImageAdapter();
	private String mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGridView = (GridView) inflater.inflate(R.layout.gallery_grid_fragment, container, false);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		return mGridView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity activity = getActivity();
		// With any other host activity the list stays as it is.
		if (activity instanceof DetailsTabActivity) {
			onNewDetailedData(((DetailsTabActivity) activity).getCurrentObjectData());
		}
	}

	@Override
	public void onNewDetailedDataAsync(DetailedTourOrPoi newDetailed) {
	}

	@Override
	public void onNewDetailedData(DetailedTourOrPoi newDetailed) {
		// Cleared first, so a null object leaves an empty grid.
		mImages.clear();
		if (newDetailed != null) {
			mTitle = newDetailed.getTitle();
			Images images = newDetailed.getImages();
			if (images != null && images.getImage() != null) {
				for (Images.Image image : images.getImage()) {
					// Images without an id are skipped, because both the thumbnail and the full
					// screen URL are built from the id.
					if (image != null && image.getId() != null) {
						mImages.add(image);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// full screen images as large as the screen's longer side, so they fit in both orientations
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 720 x 1280 screen requests every image at 1280.
		int size = Math.max(metrics.widthPixels, metrics.heightPixels);
		// Both arrays hold every image, not just the tapped one, so the pager can swipe through
		// all of them. EXTRA_INDEX picks the photo it opens at.
		String[] items = new String[mImages.size()];
		String[] descriptions = new String[mImages.size()];
		for (int i = 0; i < mImages.size(); i++) {
			items[i] = new ImageLoaderManager.ImageToLoad(mImages.get(i).getId(), size).getUrl();
			descriptions[i] = mImages.get(i).getTitle();
		}
		Intent intent = new Intent(getActivity(), GalleryPager.class);
		intent.putExtra(GalleryPager.EXTRA_ITEMS, items);
		intent.putExtra(GalleryPager.EXTRA_DESCRIPTIONS, descriptions);
		intent.putExtra(GalleryPager.EXTRA_INDEX, position);
		if (mTitle != null) {
			intent.putExtra(ActionBarActivity.EXTRA_HEADER_TEXT, mTitle);
		}
		startActivity(intent);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell still shows its old image and title, so both are set again below.
			View view = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);
			Images.Image image = mImages.get(position);
			ImageView imageView = (ImageView) view.findViewById(R.id.gallery_grid_item_image);
			// Thumbnails are requested at the grid's column width.
			int size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_grid_column_width);
			ImageLoaderManager.getImageLoaderInstance(parent.getContext()).displayImage(
					new ImageLoaderManager.ImageToLoad(image.getId(), size, true).getUrl(), imageView);
			((TextView) view.findViewById(R.id.gallery_grid_item_title)).setText(image.getTitle());
			return view;
		}
	}
}
