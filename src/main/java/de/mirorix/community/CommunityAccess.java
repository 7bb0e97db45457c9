/*
 * Static helpers run community operations on behalf of an activity. Each call builds its own
 * CommunityApi and CommunityRequestTask, and an anonymous message listener turns the resulting
 * CommunityMessage into listener callbacks, dialogs or log output. On success it also adjusts the
 * counters of the loaded UserData user. Loading own content is a chain of three requests: tours,
 * then comments, then conditions, each started only from the previous one's success callback.
 * Condition deletion with dialogs runs in this order: confirmation dialog, request, result dialog,
 * and on success the activity finishes.
 */
package de.mirorix.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.AppProperties;
import de.mirorix.bundles.LoginData;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

/**
 * Provides a facade to access community functionality
 */
public class CommunityAccess {

    // Public classes ==============================================================================

    public interface IContentDeletionListener {
        public void onContentDeleted();

        /**
         * messageIdentifier is the failure message's resource identifier, taken from
         * IMessage.getResourceIdentifier.
         */
        public void onDeletionFailed(final int messageIdentifier);
    }

    /**
     * Listens to content loading callbacks
     */
    public interface IContentLoadingListener {
        public void onContentLoaded();

        /**
         * messageIdentifier is the failure message's resource identifier, taken from
         * IMessage.getResourceIdentifier.
         */
        public void onLoadingFailed(final int messageIdentifier);
    }

    // Public class methods ========================================================================

    /**
     * User login method
     */
    public static void login(final Activity activity) {
        // Login
        if (AppProperties.hasCommunity()) {
            CommunityBundles store = new CommunityBundles();
            // Auto-login is attempted only for apps with community support and only when the
            // stored login data allows automatic login; otherwise nothing happens.
            LoginData loginData = store.loadLoginData();
            if (loginData.autoLogin()) {
                CommunityApi api = new CommunityApi(activity);
                // The outcome is only logged, and no caller is notified of success or failure.
                CommunityRequestTask task = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
                    @Override
                    public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                        if (message == CommunityMessage.LOGIN_SUCCEEDED) {
                            Log.i(getClass(), "community login succeeded");
                        } else {
                            Log.i(getClass(), "community login failed: " + message.getName());
                        }
                    }
                });
                task.login(loginData.getUser(), loginData.getPassword());
            }
        }
    }

    /**
     * Displays a confirmation dialog to the user and, if accepted, deletes the condition
     * from the community, showing the result in a further dialog.
     *
     * @param conditionId Item to delete
     */
    public static void deleteConditionWithDialog(final String conditionId, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The positive button dismisses the dialog and starts the deletion. The negative button
        // only dismisses it, so no request is made.
        builder.setTitle(R.string.Aktuelle_Bedingung)
                .setMessage(R.string.Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_)
                .setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        executeConditionDeletionWithDialog(conditionId, activity);
                    }
                })
                .setNegativeButton(R.string.Nein, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * Deletes the content specified from the community, optionally notifying an {@link IContentDeletionListener}
     * of success or failure.
     *
     * @param conditionId      Condition to delete
     * @param activity         Invoking activity
     * @param deletionListener Optional content deletion listener
     */
    public static void deleteCondition(final String conditionId, final Activity activity, final IContentDeletionListener deletionListener) {
        CommunityApi api = new CommunityApi(activity);
        // Unlike the dialog variant, the result goes only to the optional listener, and the
        // activity stays open.
        CommunityRequestTask task = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                if (message.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
                    if (UserData.userDataLoaded()) {
                        // The condition count is decremented only on a successful deletion and
                        // only if user data is loaded.
                        UserData.getUser().decreaseConditionCount();
                    }
                    if (deletionListener != null) {
                        deletionListener.onContentDeleted();
                    }
                } else {
                    if (deletionListener != null) {
                        // Any message other than CONDITION_DELETION_SUCCESS counts as failure.
                        deletionListener.onDeletionFailed(message.getResourceIdentifier());
                    }
                }
            }
        });
        task.enableProgressDialog(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }

    /**
     * Deletes a tour from the community, optionally notifying an {@link IContentDeletionListener}
     * of success or failure.
     *
     * @param tour             Tour to delete
     * @param activity         Invoking activity
     * @param deletionListener Optional content deletion listener
     */
    public static void deleteTour(final TourOrPoi tour, final Activity activity, final IContentDeletionListener deletionListener) {
        CommunityApi api = new CommunityApi(activity);
        // Captured before the request so the callback can decide about the counter. Only deleting
        // a published tour lowers the tours count; deleting an unpublished tour leaves it
        // unchanged.
        final boolean publishedTour = tour.isPublished();
        CommunityRequestTask task = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                if (message.equals(CommunityMessage.TOUR_DELETION_SUCCESS)) {
                    if (publishedTour) {
                        if (UserData.userDataLoaded()) {
                            UserData.getUser().decreaseToursCount();
                        }
                    }
                    if (deletionListener != null) {
                        deletionListener.onContentDeleted();
                    }
                } else {
                    if (deletionListener != null) {
                        // Any message other than TOUR_DELETION_SUCCESS is passed on as a failure,
                        // using its resource identifier.
                        deletionListener.onDeletionFailed(message.getResourceIdentifier());
                    }
                }
            }
        });
        task.enableProgressDialog(R.string._Wird_geloescht___);
        task.deleteTour(tour.getId());
    }

    /**
     * Asynchronously loads the user's own tours, comments and conditions, optionally invoking the
     * {@link IContentLoadingListener#onContentLoaded()}-callback upon success and
     * the {@link IContentLoadingListener#onLoadingFailed} upon failure, providing the
     * message's resource identifier.
     *
     * @param activity        Invoking activity
     * @param loadingListener Optional user content loading listener
     */
    public static void loadOwnContent(Activity activity, IContentLoadingListener loadingListener) {
        CommunityApi api = new CommunityApi(activity);
        // Only the first step is started here. The later steps are triggered from each success
        // callback, so the three requests run strictly one after another rather than in parallel.
        loadOwnTours(api, loadingListener);
    }

    private static void loadOwnTours(final CommunityApi api, final IContentLoadingListener listener) {
        CommunityRequestTask toursTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                // If loading tours fails, the chain stops: comments and conditions are never
                // requested, and the listener gets exactly one onLoadingFailed.
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    if (listener != null) {
                        listener.onLoadingFailed(message.getResourceIdentifier());
                    }
                } else {
                    // Reuses the same api and listener for the next step.
                    loadOwnComments(api, listener);
                }
            }
        });
        toursTask.loadOwnTours();
    }

    private static void loadOwnComments(final CommunityApi api, final IContentLoadingListener listener) {
        CommunityRequestTask toursTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    if (listener != null) {
                        listener.onLoadingFailed(message.getResourceIdentifier());
                    }
                } else {
                    // Comments loaded; conditions are requested next.
                    loadOwnConditions(api, listener);
                }
            }
        });
        toursTask.loadOwnComments();
    }

    private static void loadOwnConditions(final CommunityApi api, final IContentLoadingListener listener) {
        CommunityRequestTask toursTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    if (listener != null) {
                        listener.onLoadingFailed(message.getResourceIdentifier());
                    }
                } else {
                    // onContentLoaded is reached only after all three requests have reported
                    // LOAD_OWN_CONTENT_SUCCEEDED.
                    if (listener != null) {
                        listener.onContentLoaded();
                    }
                }
            }
        });
        toursTask.loadOwnConditions();
    }

    // Private class methods =======================================================================

    private static void executeConditionDeletionWithDialog(final String conditionId, final Activity activity) {
        // Every outcome, success or failure, is shown to the user in a result dialog rather than
        // passed to a listener.
        CommunityApi api = new CommunityApi(activity);
        CommunityRequestTask task = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
            @Override
            public void onMessageOccurred(final ApiRequestTask.IMessage message) {
                // The dialog is shown first, and the counter is updated in the same callback. The
                // activity only finishes later, when the user presses OK.
                createAndShowDialogAndOptionallyFinishActivity(message, activity);
                if (message.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
                    if (UserData.userDataLoaded()) {
                        UserData.getUser().decreaseConditionCount();
                    }
                }
            }
        });
        task.enableProgressDialog(R.string._Wird_geloescht___);
        task.deleteCondition(conditionId);
    }

    private static void createAndShowDialogAndOptionallyFinishActivity(final ApiRequestTask.IMessage message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message's resource identifier is used as the dialog text. Because the dialog cannot
        // be cancelled, the OK button is the only way to close it.
        builder.setMessage(message.getResourceIdentifier())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Only a successful deletion ends the activity, returning RESULT_OK with
                        // FORCE_REFRESH set to true so the caller can reload. After a failure the
                        // user stays on the current screen.
                        if (message.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
                            Intent result = new Intent();
                            result.putExtra("FORCE_REFRESH", true);
                            result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.setResult(Activity.RESULT_OK, result);
                            activity.finish();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
