package de.mirorix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

/**
 * Watches the changes of the network connection while an activity shows and reports a slow one.
 */
public class NetworkConnectivityListener {

	public interface OnNetworkStateChangedListener {
		/** The active network connection is slow (see NetworkUtils.isBadNetworkConnection). */
		void onBadNetworkConnection();
	}

	private final OnNetworkStateChangedListener mListener;
	/**
	 * Non-null exactly while the receiver is registered; it is the context to unregister from.
	 */
	private Context mContext;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity change triggers the check, but only a slow connection is
			// reported.
			if (NetworkUtils.isBadNetworkConnection()) {
				mListener.onBadNetworkConnection();
			}
		}
	};

	public NetworkConnectivityListener(OnNetworkStateChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Starts watching; the current state is reported at once as well (the system sends the
	 * last connectivity change on registering).
	 */
	public void startListening(FragmentActivity activity) {
		// A second call before stopListening is ignored, so the receiver is never registered
		// twice.
		if (mContext == null) {
			mContext = activity;
			activity.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/** Stops watching; does nothing when not watching. */
	public void stopListening() {
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}
}
