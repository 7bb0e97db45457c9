package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fragment of one action bar tab in the activity's R.id.realtabcontent: creates it (of
 * the given class, with the given arguments, under the tab's tag) when the tab is first selected,
 * attaches it again on later selections and detaches it when another tab is selected, so each tab
 * keeps its fragment. The global tab listeners hear the tag of each selected tab.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

	private final SherlockFragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private final Bundle mArgs;
	private Fragment mFragment;
	private final List<ActionBarManager.GlobalTabListener> mGlobalTabListeners = new ArrayList<ActionBarManager.GlobalTabListener>();

	/**
	 * @param tag the tag of the tab and of its fragment
	 * @param args null, or the arguments of the fragment
	 */
	public TabListener(SherlockFragmentActivity activity, String tag, Class<T> fragmentClass, Bundle args) {
		mActivity = activity;
		mTag = tag;
		mClass = fragmentClass;
		mArgs = args;

		// A fragment that the fragment manager restored is taken over; it stays detached until its
		// tab is selected.
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		mFragment = fragmentManager.findFragmentByTag(tag);
		// Every tab uses the same container, so a restored fragment that is still attached would
		// show beside the selected tab's fragment.
		if (mFragment != null && !mFragment.isDetached()) {
			fragmentManager.beginTransaction().detach(mFragment).commit();
		}
	}

	public String getFragmentTag() {
		return mTag;
	}

	public Class<T> getFragmentClass() {
		return mClass;
	}

	public Bundle getFragmentArgs() {
		return mArgs;
	}

	/**
	 * @return the tab's fragment, null until the tab was first selected
	 */
	public Fragment getFragment() {
		return mFragment;
	}

	/**
	 * A fragment set here is attached on the next selection instead of a new one being created.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	public void addGlobalTabListener(ActionBarManager.GlobalTabListener listener) {
		// Each listener is added once; null is ignored.
		if (listener != null && !mGlobalTabListeners.contains(listener)) {
			mGlobalTabListeners.add(listener);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Without a passed transaction, one is made and committed here; a passed one is committed
		// by its caller.
		boolean ownTransaction = ft == null;
		if (ownTransaction) {
			ft = mActivity.getSupportFragmentManager().beginTransaction();
		}
		if (mFragment == null) {
			// Fragment.instantiate needs a public constructor without arguments in mClass.
			mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
			// Added under the tab's tag, so the constructor finds it again after the fragment
			// manager restored it.
			ft.add(R.id.realtabcontent, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
		if (ownTransaction) {
			ft.commit();
		}
		// Listeners hear of the tab after its transaction is set up; a passed transaction may not
		// be committed yet.
		for (ActionBarManager.GlobalTabListener listener : mGlobalTabListeners) {
			listener.onTabSelected(mTag);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			if (ft != null) {
				ft.detach(mFragment);
			} else {
				// Without a passed transaction the detach gets its own commit.
				mActivity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
			}
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// the tab's fragment is shown already
	}
}
