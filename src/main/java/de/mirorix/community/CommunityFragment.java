package de.mirorix.community;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.bundles.LoginData;

/**
 * Base of the community screen's fragments: keeps the hosting activity as {@link #mListener}
 * while attached. The hosting activity must implement {@link ICommunityListener}.
 */
public class CommunityFragment extends SherlockFragment {

    /**
     * Requests of the community fragments to their activity
     */
    public interface ICommunityListener {
        /**
         * Asks the activity to log in with the given login data.
         */
        public void onAutoLoginRequest(LoginData loginData);
    }

    /** The hosting activity, null while detached */
    protected ICommunityListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clear message, rather than later at the first callback.
            mListener = (ICommunityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICommunityListener");
        }
    }

    @Override
    public void onDetach() {
        // Callbacks that arrive after detach find null here and must check before using it.
        mListener = null;
        super.onDetach();
    }
}
