package de.mirorix.community;

import de.mirorix.api.ApiRequestTask;

/**
 * Implemented by the activity that hosts a {@link ConditionBackendFragment}: told when a new
 * condition was created, and of every other outcome as a message.
 */
public interface IConditionActionListener extends ApiRequestTask.IMessageListener {

    /**
     * Called when the condition was created; other outcomes arrive through onMessageOccurred.
     */
    public void onConditionCreationSucceeded();
}
