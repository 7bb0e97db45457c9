/*
 * Validates a condition and sends it through a CommunityRequestTask, reporting the outcome to the
 * hosting activity, which has to implement IConditionActionListener. setRetainInstance keeps this
 * fragment and its task across activity recreation. onAttach therefore rebinds the task to a new
 * CommunityApi and the stored message listener, and onDetach unbinds it from the departing
 * activity.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;

public class ConditionBackendFragment extends SherlockFragment {

    private IConditionActionListener mListener;
    private CommunityRequestTask mRequestTask;
    private CommunityApi mApi;
    private ApiRequestTask.IMessageListener mMessageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IConditionActionListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time, so a host that does not implement the interface is caught
            // before any condition is sent.
            throw new ClassCastException(activity.toString()
                    + " must implement IConditionActionListener");
        }

        mApi = new CommunityApi(activity);
        // A task started before recreation is rebound here. A running task shows its progress
        // again; a finished one applies its result now and is dropped, so it is not applied twice.
        if (mRequestTask != null) {
            mRequestTask.attach(mApi, mMessageListener);
            switch (mRequestTask.getStatus()) {
                case RUNNING:
                    mRequestTask.showProgress();
                    break;
                case FINISHED:
                    mRequestTask.applyResult();
                    mRequestTask = null;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        if (mRequestTask != null) {
            // Progress is hidden and the task detached, so it no longer refers to the activity
            // that is leaving.
            mRequestTask.hideProgress();
            mRequestTask.detach();
        }
        super.onDetach();
    }

    public void createNewCondition(Condition condition) {
        // Location is checked before title, so a condition lacking both reports only
        // CONDITION_NO_LOCATION, and nothing is sent until both are present.
        if (!condition.hasLocation()) {
            if (mListener != null) {
                mListener.onMessageOccurred(CommunityMessage.CONDITION_NO_LOCATION);
            }
        } else {
            if (!condition.hasTitle()) {
                if (mListener != null) {
                    mListener.onMessageOccurred(CommunityMessage.CONDITION_NO_TITLE);
                }
            } else {
                // Kept in a field so onAttach can give the same listener to the task after
                // recreation. It reads mListener only when a message arrives, so the null checks
                // skip reporting while no activity is attached. On success, the loaded user's
                // condition count is also raised locally.
                mMessageListener = new ApiRequestTask.IMessageListener() {
                    @Override
                    public void onMessageOccurred(ApiRequestTask.IMessage message) {
                        if (message.equals(CommunityMessage.CONDITION_SUCCESS)) {
                            if (UserData.userDataLoaded()) {
                                UserData.getUser().increaseConditionCount();
                            }
                            if (mListener != null) {
                                mListener.onConditionCreationSucceeded();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onMessageOccurred(message);
                            }
                        }
                    }
                };
                mRequestTask = new CommunityRequestTask(mApi, mMessageListener);
                mRequestTask.enableProgressDialog(R.string.Wird_gesendet____);
                mRequestTask.sendCondition(condition);
            }
        }
    }
}
