/*
 * Hands the current detail list to the augmented-reality screen and opens the details of the item
 * the user picks there. A three-state cycle ties the lifecycle callbacks together: onResume
 * launches the AR activity, onActivityResult records the chosen item, and the next onResume leaves
 * this tab and shows that item. The element list is replaced as a whole whenever elements are
 * added; the other list callbacks leave it untouched.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.activities.ActionBarActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.ar.AugmentedReality;
import de.mirorix.objects.Category;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TourOrPoiParcelable;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ARFragment extends SherlockFragment implements IDetailListFragment {

	private enum Mode {
		START_AR, WAITING_FOR_RESULT, HAS_RESULT;
	}

	public static final int AR_GETID_REQUEST_CODE = 165;
	private List<TourOrPoi> mElements;
	private TourOrPoi mRequestedTourOrPoi;
	private Mode mMode;

	@Override
	public void onCreate(final Bundle instanceState) {
		super.onCreate(instanceState);
		mElements = new ArrayList<TourOrPoi>();
		mMode = Mode.START_AR;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only START_AR launches; in WAITING_FOR_RESULT onResume does nothing, so a resume before
		// the result arrives starts no second AR activity.
		if (mMode == Mode.START_AR) {
			// start AR with elements
			Intent intent = new Intent(getActivity(), AugmentedReality.class);
			intent.putExtra("armode",
					AugmentedReality.ARMode.TOURORPOIS.name());
			ArrayList<TourOrPoiParcelable> parcelElements = new ArrayList<TourOrPoiParcelable>();
			// The result is later matched back against these same elements by id.
			for (TourOrPoi t : mElements) {
				parcelElements.add(new TourOrPoiParcelable(t));
			}
			intent.putParcelableArrayListExtra(
					"ar_tourorpois", parcelElements);

			startActivityForResult(intent, AR_GETID_REQUEST_CODE);
			mMode = Mode.WAITING_FOR_RESULT;
		} else if (mMode == Mode.HAS_RESULT) {
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			activity.getActionBarManager().navigateBack(
					activity.getSupportActionBar());
			// Resetting to START_AR makes the next resume of this fragment open the AR view again.
			mMode = Mode.START_AR;

			// Null when AR returned no OK result or an id not in the list; then the tab is only
			// left.
			if (mRequestedTourOrPoi != null) {
				DetailsTabActivity.showDetails(getActivity(),
						mRequestedTourOrPoi);
				mRequestedTourOrPoi = null;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(getClass(), "onActivity result " + requestCode + " "
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request, cancel included, moves to HAS_RESULT so the next resume
		// leaves the tab; only RESULT_OK picks an element, the first whose id equals objectId.
		if (requestCode == AR_GETID_REQUEST_CODE) {
			mMode = Mode.HAS_RESULT;
			if (resultCode == Activity.RESULT_OK) {
				String id = data.getStringExtra("objectId");
				for (TourOrPoi element : mElements) {
					if (element.getId().equals(id)) {
						mRequestedTourOrPoi = element;
						break;
					}
				}
			}
		}
	}

	@Override
	public DetailListTabType getTabType() {
		return DetailListTabType.AR;
	}

	@Override
	public void onDetailListElementsCleared() {
	}

	@Override
	public void onDetailListElementsAdded(
			Collection<? extends TourOrPoi> newElements,
			Collection<? extends TourOrPoi> added) {
		// The full new collection replaces the list and the added subset is ignored; the next AR
		// launch sends this list.
		mElements.clear();
		mElements.addAll(newElements);
	}

	@Override
	public void onDetailListElementAdded(
			Collection<? extends TourOrPoi> newElements, TourOrPoi added) {
	}

	@Override
	public void onDetailListElementsRemoved(
			Collection<? extends TourOrPoi> newElements,
			Collection<? extends TourOrPoi> removed) {
	}

	@Override
	public void onDetailListElementRemoved(
			Collection<? extends TourOrPoi> newElements, TourOrPoi removed) {
	}

	@Override
	public void onDetailListSearchResultCleared(
			Collection<? extends TourOrPoi> newElements) {
	}

	@Override
	public void onDetailListSearchResult(
			Collection<? extends TourOrPoi> searchedElements) {
	}

	@Override
	public void onLoadingCompleted() {
	}

	@Override
	public void onCategoryObjectsLoaded(List<Category> categories,
			TreeType source) {
	}

}
