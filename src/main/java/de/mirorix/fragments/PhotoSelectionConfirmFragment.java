/*
 * Shows a confirm button above a PhotoSelectionFragment and passes that fragment's chosen images
 * to the hosting activity. On first creation it adds the photo fragment under the tag
 * "PhotoFragment". It forwards "imageslist" from its own arguments and turns on mandatory titles.
 * The activity must implement IPhotoSelectionListener, and onAttach enforces this. A button click
 * looks the photo fragment up by tag and passes getSelectedImages() to the listener.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.bundles.ImageWithTitle;

import java.util.ArrayList;

public class PhotoSelectionConfirmFragment extends SherlockFragment
{

	public interface IPhotoSelectionListener
	{
		public void onPhotosSelected(ArrayList<ImageWithTitle> selectedImages);
	}

	private static final String			PHOTO_FRAGMENT_TAG			= "PhotoFragment";
	private Button						mConfirmButton;

	private IPhotoSelectionListener	mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_selection_confirm_fragment, container, false);
		mConfirmButton = (Button) view.findViewById(R.id.photo_selection_confirm_button);
		mConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					// The lookup uses the same fragment manager that the photo fragment was added
					// to below, under the same tag.
					PhotoSelectionFragment photos = (PhotoSelectionFragment) getFragmentManager().findFragmentByTag(PHOTO_FRAGMENT_TAG);
					mListener.onPhotosSelected(photos.getSelectedImages());
				}
			}
		});
		// After recreation the fragment manager restores the photo fragment by itself, so it is
		// only created on a fresh start.
		if (savedInstanceState == null)
		{
			PhotoSelectionFragment photoSelection = new PhotoSelectionFragment();
			if(this.getArguments()!=null)
			{
				Bundle args = new Bundle();
				args.putParcelableArrayList("imageslist", this.getArguments().getParcelableArrayList("imageslist"));
				// Titles are required only when arguments exist; without them the photo fragment
				// leaves its title flag false.
				args.putBoolean(PhotoSelectionFragment.IMAGES_NEED_TITLE_KEY, true);
				photoSelection.setArguments(args);
			}
			getFragmentManager().beginTransaction().replace(R.id.photo_selection_fragment_container, photoSelection, PHOTO_FRAGMENT_TAG).commit();
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (IPhotoSelectionListener) activity;
		}
		catch (ClassCastException e)
		{
			// A host that does not implement the interface fails at attach time with a message
			// naming the activity, rather than later on a click.
			throw new ClassCastException(activity.toString() + " must implement IPhotoSelectionListener");
		}
	}

	@Override
	public void onDetach()
	{
		// Clearing the listener makes a click after detach do nothing.
		mListener = null;
		super.onDetach();
	}
}
