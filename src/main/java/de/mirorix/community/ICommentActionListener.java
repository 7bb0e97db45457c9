package de.mirorix.community;

import de.mirorix.api.ApiRequestTask;

/**
 * Implemented by the activity that hosts a {@link CommentBackendFragment}: told when a new comment
 * was created, and of every other outcome as a message.
 */
public interface ICommentActionListener extends ApiRequestTask.IMessageListener {

    /**
     * Called when the comment was created; other outcomes arrive through onMessageOccurred.
     */
    public void onCommentCreationSucceeded();
}
