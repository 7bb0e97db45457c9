/*
 * Builds an explicit intent for a fixed activity class when a menu URI equals the given scheme. It
 * can add a header text extra and an activity mode extra.
 */
package de.mirorix.navigation;

import android.app.Activity;
import android.content.Intent;

/**
 * Type of NavigationUri that starts a new activity.
 * @param <T> The type of the activity to start.
 */
public final class ActivityUri<T> extends NavigationUri {
	
	private Class<T> mActivity;
	private boolean mPutHeader;
	private int mHeaderTextId = -1;
	private int mActivityMode = -1;
	
	public ActivityUri(String scheme, Class<T> activityClass) {
		super("menu://" + scheme);
		mActivity = activityClass;
		mPutHeader = false;
	}
	
	public ActivityUri(String scheme, Class<T> activityClass, boolean putHeaderExtra) {
		this(scheme, activityClass);
		mPutHeader = putHeaderExtra;
	}
	
	/**
	 * A header resource id forces the header extra, and its string replaces the caller's header
	 * text in createIntent.
	 */
	public ActivityUri(String scheme, Class<T> activityClass, int headerTextId, int activityMode) {
		this(scheme, activityClass);
		mPutHeader = true;
		mHeaderTextId = headerTextId;
		mActivityMode = activityMode;
	}
	
	@Override
	public boolean canHandleUri(String uri) {
		return mScheme.equals(uri);
	}

	@Override
	public Intent createIntent(Activity parent, String headerText, String uri) {
		Intent result = new Intent(parent, mActivity);
		String header = headerText;
		if(mHeaderTextId > -1){
			header = parent.getString(mHeaderTextId);
		}
		// A null or empty header is never added, even when header extras are requested.
		if(mPutHeader && header != null && !header.equals("")){
			result.putExtra("headerText", header);
		}
		if(mActivityMode > -1){
			result.putExtra("ACTIVITY_MODE", mActivityMode);
		}
		return result;
	}

}
