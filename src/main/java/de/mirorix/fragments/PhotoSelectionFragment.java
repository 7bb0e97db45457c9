/*
 * Lets the user collect photos from the camera or the gallery, optionally asking for a title for
 * each. Picked images are shown as thumbnails, removed through the adapter's remove buttons, and
 * opened in GalleryPager on tap. mImages holds the chosen ImageWithTitle objects returned by
 * getSelectedImages. mElements holds the drawables the adapter shows. mCurrentImage holds a picked
 * image not yet added. onActivityResult fills mCurrentImage, then setImageTitle either adds it at
 * once or opens a title dialog whose callback adds it. Selection, pending image and title flag
 * survive recreation through onSaveInstanceState and onActivityCreated, which rebuilds the
 * thumbnails from mImages.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.GalleryPager;
import de.mirorix.adapters.ImageAdapter;
import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.ImageWithTitle;
import de.mirorix.images.ImageIntentFactory;
import de.mirorix.images.ImageUtils;
import de.mirorix.views.ListButton;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;

public class PhotoSelectionFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String		CURRENT_IMAGE_KEY	= "currentimage";

	public static final String		IMAGES_NEED_TITLE_KEY		= "imagesneedtitle";


	/**
	 * Request codes that tell onActivityResult whether the result came from the gallery chooser or
	 * the camera.
	 */
	private static final int		GALLERY				= 1;
	private static final int		CAMERA				= 2;

	/**
	 * Kept index-aligned with mImages only for images that have a drawable; removePicture removes
	 * the image whose drawable matches the removed thumbnail.
	 */
	private ArrayList<BitmapDrawable>	mElements;
	private ArrayList<ImageWithTitle>	mImages;
	/**
	 * Saved with the instance state, so after recreation setImageTitle shows the title dialog
	 * again for an image that had not yet been added.
	 */
	private ImageWithTitle				mCurrentImage;
	private boolean					mImagesNeedTitle;

	private ListButton				mTakePictureButton;
	private ListButton				mOpenGalleryButton;
	private TitleInputDialog		mTitleInput;
	private AdapterView<ImageAdapter>	mPictureView;
	private ImageAdapter				mAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_selection_fragment, container, false);

		view.findViewById(R.id.photo_selection_focus_layout).requestFocus();

		mTakePictureButton = (ListButton) view.findViewById(R.id.photo_selection_take_picture_button);
		mTakePictureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = ImageIntentFactory.createCameraIntent(getActivity());
				startActivityForResult(intent, CAMERA);
			}
		});

		mOpenGalleryButton = (ListButton) view.findViewById(R.id.photo_selection_open_gallery_button);
		mOpenGalleryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = ImageIntentFactory.createGalleryChooserIntent();
				startActivityForResult(intent, GALLERY);

			}
		});

		mPictureView = (AdapterView<ImageAdapter>) view.findViewById(R.id.support_pictureview);
		// Both lists start empty on each view creation; the adapter holds the mElements list that
		// later methods add to.
		mElements = new ArrayList<BitmapDrawable>();
		mImages = new ArrayList<ImageWithTitle>();
		mCurrentImage = null;
		mAdapter = new ImageAdapter(getActivity(), this, mElements);
		mPictureView.setAdapter(mAdapter);
		mPictureView.setOnItemClickListener(this);

		if(this.getArguments()!=null)
		{
			// The passed list replaces the empty one; if the key is absent this yields null, which
			// onActivityCreated replaces with an empty list.
			mImages = this.getArguments().getParcelableArrayList("imageslist");
			mImagesNeedTitle = this.getArguments().getBoolean(IMAGES_NEED_TITLE_KEY);
		}
		
		return view;
	}

	@Override
	public void onPause()
	{
		// The text typed so far is copied into the pending image so it is saved and placed back
		// into the dialog by setEditText after recreation.
		if(mTitleInput!=null && mCurrentImage != null)
		{
			mCurrentImage.setTitle(mTitleInput.getEnteredTitle());
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		outState.putParcelable(CURRENT_IMAGE_KEY, mCurrentImage);
		outState.putParcelableArrayList("imageslist", mImages);
		outState.putBoolean(IMAGES_NEED_TITLE_KEY, mImagesNeedTitle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Saved state overrides what onCreateView read from the arguments.
			mCurrentImage = (ImageWithTitle) savedInstanceState.getParcelable(CURRENT_IMAGE_KEY);
			mImages = savedInstanceState.getParcelableArrayList("imageslist");
			mImagesNeedTitle = savedInstanceState.getBoolean(IMAGES_NEED_TITLE_KEY);
		}
		if (mImages == null)
		{
			mImages = new ArrayList<ImageWithTitle>();
		}
		loadPhotosFromUris();
		// A pending image is either added now or its title dialog is opened again.
		setImageTitle();
		getView().findViewById(R.id.photo_selection_focus_layout).requestFocus();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		if (requestCode == CAMERA)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				final String picturePath = data.getStringExtra("uri");
				final BitmapDrawable image = ImageUtils.getPicture(picturePath);
				// If the camera file cannot be loaded as a picture, the result is dropped and no
				// image is pending.
				if (image != null)
				{
					mCurrentImage = new ImageWithTitle("file://" + picturePath,image);
					setImageTitle();
				}
			}
		}
		else if (requestCode == GALLERY)
		{
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				final Uri imageUri = data.getData();
				if (imageUri != null)
				{
					final String picturePath = ImageUtils.getPicturePathFromGalleryUri(imageUri);
					// Unlike the camera branch, a null drawable still creates a pending image, and
					// addCurrentImage then discards it.
					final BitmapDrawable image = ImageUtils.getOrientatedPicture(imageUri, picturePath);
					mCurrentImage = new ImageWithTitle("file://" + picturePath,image);
					setImageTitle();
				}
			}
		}
	}

	/**
	 * @return Selected images
	 */
	public ArrayList<ImageWithTitle> getSelectedImages()
	{
		return mImages;
	}

	/*
	 * Listener for Dissociator-Buttons in ImageAdapter
	 */
	@Override
	public void onClick(final View v)
	{
		// Remove Selected Image
		if (v.getTag() != null && v.getTag() instanceof Integer)
		{
			// The remove button's tag holds the thumbnail's position in mElements.
			final int pos = (Integer) v.getTag();
			removePicture(pos);
		}
	}

	/*
	 * Listener for Images in ImageAdapter to be opened in the Gallery
	 */

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		final Intent i = new Intent(this.getActivity(), GalleryPager.class);
		// The pager gets the paths of all of mImages, and the tapped position (an index into the
		// thumbnails) points to the same image only while every image in mImages has a drawable.
		String[] forPager = new String[mImages.size()];
		for(int j=0;j<mImages.size();j++)
		{
			forPager[j] = mImages.get(j).getPath();
		}
		i.putExtra("extra_items", forPager);
		i.putExtra("extra_index",position);
		startActivity(i);

	}

	/*
	 * Show existing Uris in ImageAdapter-View
	 */
	private void loadPhotosFromUris()
	{
		for(ImageWithTitle image:mImages)
		{
			// Images without a drawable stay in mImages but get no thumbnail.
			BitmapDrawable picture = image.getDrawable();
			if(picture != null )
			{
				mElements.add(picture);
			}

		}
		mAdapter.setElements(mElements);
		mAdapter.notifyDataSetChanged();
	}

	private void addCurrentImage()
	{
		//Show ImageView only if image is valid
		BitmapDrawable picture = mCurrentImage.getDrawable();
		// An image is added to mImages only together with its thumbnail. mCurrentImage is cleared
		// either way, so a pick without a drawable is simply dropped.
		if(picture!=null)
		{
			mElements.add(picture);
			mAdapter.setElements(mElements);
			mAdapter.notifyDataSetChanged();
			mImages.add(mCurrentImage);
		}
		mCurrentImage = null;
	}

	private void removePicture(final int pos)
	{
		final BitmapDrawable removed = mElements.remove(pos);
		// The matching image is found by drawable identity, not by position, because mImages may
		// also hold images without thumbnails.
		mImages.remove(indexOfImage(removed));
		mAdapter.setElements(mElements);
		mAdapter.notifyDataSetChanged();
		mPictureView.invalidate();
	}

	private int indexOfImage(final BitmapDrawable drawable)
	{
		for (int i = 0; i < mImages.size(); i++)
		{
			// Reference comparison: only the exact drawable object taken from the image matches.
			// -1 means no image holds it.
			if (mImages.get(i).getDrawable() == drawable)
			{
				return i;
			}
		}
		return -1;
	}

	private void setImageTitle()
	{
		if(mCurrentImage != null)
		{
			// Without required titles the image is added at once. Otherwise a dialog that cannot
			// be cancelled opens, prefilled with the current title and the cursor at its end, and
			// the image is added only when a title is entered.
			if(!mImagesNeedTitle)
			{
				addCurrentImage();
			}
			else
			{
				mTitleInput = TitleInputDialog.create(getActivity(),new TitleInputDialog.ITitleInputListener()
				{
					@Override
					public void onTitleEntered(final String title)
					{
						mCurrentImage.setTitle(title);
						addCurrentImage();
					}
				}).setCaption(R.string.Bild_Titel).setCancelable(false).setEditText(mCurrentImage.getTitle()).setEditSelection(mCurrentImage.getTitle().length());
				mTitleInput.show();
			}
		}
	}
}
