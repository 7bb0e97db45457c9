package de.mirorix.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.fragments.PhotoSelectionFragment;

import java.util.ArrayList;

/**
 * The pictures chosen in a PhotoSelectionFragment, each with a button that removes it: the
 * button's tag is the picture's position, its click goes to the fragment (View.OnClickListener).
 */
public class ImageAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final View.OnClickListener mRemoveListener;
	private ArrayList<BitmapDrawable> mElements;

	public ImageAdapter(FragmentActivity activity, PhotoSelectionFragment removeListener, ArrayList<BitmapDrawable> elements) {
		mInflater = LayoutInflater.from(activity);
		mRemoveListener = removeListener;
		mElements = elements;
	}

	/**
	 * @param elements the pictures shown, kept as they are (not copied)
	 */
	public void setElements(ArrayList<BitmapDrawable> elements) {
		// This only swaps the list; the list view is not told, and it shows the new pictures after
		// the next notifyDataSetChanged.
		mElements = elements;
	}

	@Override
	public int getCount() {
		// With no list the adapter counts zero, so the list view never asks getItem or getView for
		// a position; those two do not check for null.
		return mElements != null ? mElements.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes for every picture after one that is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView != null ? convertView : mInflater.inflate(R.layout.photo_selection_item, parent, false);
		((ImageView) item.findViewById(R.id.photo_selection_item_image)).setImageDrawable(mElements.get(position));
		View remove = item.findViewById(R.id.photo_selection_item_remove);
		// The tag is set on every call, so a recycled row never keeps the position of the picture
		// it showed before. The fragment's listener reads this tag to know which picture to
		// remove.
		remove.setTag(Integer.valueOf(position));
		remove.setOnClickListener(mRemoveListener);
		return item;
	}
}
