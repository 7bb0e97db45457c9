/*
 * A retained fragment sends a user's comment to the community through a CommunityRequestTask and
 * reports the outcome to its hosting activity, which must implement ICommentActionListener.
 * Because the instance survives activity recreation, the task and its message listener stay in
 * fields across a configuration change. onAttach reconnects the task to a fresh CommunityApi and
 * either shows progress again or delivers a result that finished while no activity was attached.
 * onDetach hides progress and detaches the task. createNewComment relies on onAttach having run
 * first, since it builds the task from mApi.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;

public class CommentBackendFragment extends SherlockFragment {

    private CommunityRequestTask mRequestTask;
    private CommunityApi mApi;
    private ICommentActionListener mListener;
    private ApiRequestTask.IMessageListener mMessageListener;

    // Life cycle ==================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mRequestTask and mMessageListener alive when the activity
        // is recreated, so a send in progress is not lost.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with a message naming the activity and the required
            // interface.
            mListener = (ICommentActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICommentActionListener");
        }

        // A new CommunityApi is built on every attach because it is constructed from the current
        // activity.
        mApi = new CommunityApi(activity);

        // Only a task left over from before a detach needs reconnecting; it gets the new api and
        // the same listener.
        if (mRequestTask != null) {
            mRequestTask.attach(mApi, mMessageListener);

            switch (mRequestTask.getStatus()) {
                case RUNNING:
                    mRequestTask.showProgress();
                    break;

                // The task finished while no activity was attached, so its result is applied now.
                // The field is then cleared so the next attach does not apply it a second time.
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
        // Clearing the listener makes callbacks that arrive while detached skip the activity,
        // because each use is null-checked.
        mListener = null;

        if (mRequestTask != null) {
            mRequestTask.hideProgress();
            mRequestTask.detach();
        }
        super.onDetach();
    }

    // Public instance methods =====================================================================

    /**
     * Asynchronously sends a new comment to the community.
     * A successful operation will invoke {@link ICommentActionListener#onCommentCreationSucceeded}.
     * An unsuccessful operation will invoke {@link ICommentActionListener#onMessageOccurred},
     * using an {@link ApiRequestTask.IMessage} that accompanies incoming server messages.
     *
     * @param comment Comment to create.
     */
    public void createNewComment(final Comment comment) {
        // A comment without content is rejected locally with COMMENT_MISSING_DATA, and no request
        // is sent.
        if (!comment.hasContent()) {
            if (mListener != null) {
                mListener.onMessageOccurred(CommunityMessage.COMMENT_MISSING_DATA);
            }
            return;
        }

        // Kept in a field so that onAttach can hand the same listener to the task after
        // recreation.
        mMessageListener = new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(ApiRequestTask.IMessage message) {
                if (message.equals(CommunityMessage.COMMENT_SUCCESS)) {
                    // The cached comment count is raised only on success and only if user data has
                    // been loaded.
                    if (UserData.userDataLoaded()) {
                        UserData.getUser().increaseCommentsCount();
                    }
                    if (mListener != null) {
                        mListener.onCommentCreationSucceeded();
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
        mRequestTask.sendComment(comment);
    }
}
