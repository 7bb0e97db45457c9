/*
 * Sends community-account requests (login, logout, profile, password, registration, conditions,
 * comments and the user's own content) through a CommunityApi and turns each JSON reply into a
 * CommunityMessage for the message listener. Each public request method first installs a response
 * listener and then calls run with a GET, POST, PUT or DELETE ApiRequest, so the listener
 * installed last decides how the reply is handled. Depending on the request, handlers update the
 * static UserData, the stored detailed objects of OAApiV1 or the favorite categories of OAApiV2
 * before reporting. doInBackground performs the network load for the request that run was given.
 */
package de.mirorix.community;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.api.ApiStatusFactory;
import de.mirorix.api.CategoryUpdateService;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.Action;
import de.mirorix.objects.Comments;
import de.mirorix.objects.IdList;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.utils.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CommunityRequestTask extends ApiRequestTask<JSONObject> {

    /**
     * Kept with its CommunityApi type so the request URL builders and getContext can be called;
     * the same object is also handed to the superclass.
     */
    private CommunityApi mApi;

    public CommunityRequestTask(CommunityApi api) {
        // Creates a task without a message listener.
        this(api, null);
    }

    public CommunityRequestTask(CommunityApi api, IMessageListener listener) {
        super(api, listener);
        mApi = api;
    }

    public void login(String username, String password) {
        // getByStatus is called with 1, the reply's status string and LOGIN_FAILED as the third
        // argument. Only LOGIN_SUCCEEDED stores the reply as the current user, but the resulting
        // message is reported in every case.
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                CommunityMessage message = CommunityMessage.getByStatus(1, data.optString("status"), CommunityMessage.LOGIN_FAILED);
                if (message == CommunityMessage.LOGIN_SUCCEEDED) {
                    UserData.setUser(data);
                }
                notifyListener(message);
            }
        });
        // The listener has to be installed before run, because run starts the request whose reply
        // it handles; every request method below keeps this order.
        run(ApiRequest.createPost(CommunityApi.LOGIN_REQUEST, EntityFactory.createLoginOptions(username, password)));
    }

    public void logout() {
        // A null listener means the reply is not handled at all. The user data and synchronized
        // favorites are cleared before the logout POST is sent, so the device counts as logged out
        // whatever the server answers.
        setResponseListener(null);
        UserData.clearUser();
        FavoritesAccess.IFavoritesManager favManager = FavoritesAccess.getManager(mApi.getContext());
        favManager.clearSynchronizedContent();
        run(ApiRequest.createPost(CommunityApi.LOGOUT_REQUEST, EntityFactory.createLogoutOptions()));
    }

    public void loadUserData() {
        // The whole reply becomes the user details, and the listener receives null instead of a
        // CommunityMessage.
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                UserData.setUserDetails(data);
                notifyListener(null);
            }
        });
        run(ApiRequest.createGet(mApi.createProfileRequest()));
    }


    public void loadFavouredSportsTree(){
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Gson re-parses the org.json text into a Property tree; JSON fields that Property
                // does not declare are ignored, and declared fields missing from the reply keep
                // their defaults.
                Gson g = new Gson();
                Property sports = g.fromJson(data.toString(), Property.class);
                UserData.setFavouredSports(sports);
                notifyListener(null);
            }
        });
        run(ApiRequest.createGet(mApi.createFavouredSportsRequest()));
    }

    public void loadOutdoorQualificationsTree(){
        setResponseListener(new IResponseListener<JSONObject>() {

            @Override
            public void onResponseReceived(JSONObject data) {
                // Same parsing as the favoured sports tree, stored as the outdoor qualifications
                // instead.
                Gson g = new Gson();
                Property qualis = g.fromJson(data.toString(), Property.class);
                UserData.setOutdoorQualifications(qualis);
                notifyListener(null);
            }
        });
        run(ApiRequest.createGet(mApi.createOutdoorQualificationsRequest()));
    }

    public void requestNewPassword(String email, String recaptcha) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Called with 3 and RESET_FAILED as the third argument; no user state changes,
                // only the message is reported.
                CommunityMessage message = CommunityMessage.getByStatus(3, data.optString("status"), CommunityMessage.RESET_FAILED);
                notifyListener(message);
            }
        });
        run(ApiRequest.createPost(CommunityApi.RESET_PASSWORD_REQUEST, EntityFactory.createResetPasswordOptions(email, recaptcha)));
    }

    /**
     * Posts the new passwords to a URL built from the reset token, while changePassword posts to a
     * token request URL; both read the reply with 6.
     */
    public void resetPassword(String resetToken, Bundle passwords) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                CommunityMessage message = CommunityMessage.getByStatus(6, data.optString("status"), CommunityMessage.CHANGE_PASSWORD_FAILED);
                notifyListener(message);
            }
        });
        run(ApiRequest.createPost(mApi.createChangePasswordHashRequest(resetToken), EntityFactory.createNewPasswordOptions(passwords)));
    }

    public void register(JSONObject registerData) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Called with 4 and REGISTER_SUCCEEDED as the third argument; registerData is
                // posted unchanged.
                CommunityMessage message = CommunityMessage.getByStatus(4, data.optString("status"), CommunityMessage.REGISTER_SUCCEEDED);
                notifyListener(message);
            }
        });
        run(ApiRequest.createPost(CommunityApi.REGISTER_REQUEST, registerData));
    }

    public void requestConfirmation(JSONObject emailData) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Called with 5 and ACTIVATION_SUCCEEDED as the third argument; emailData is
                // posted unchanged.
                CommunityMessage message = CommunityMessage.getByStatus(5, data.optString("status"), CommunityMessage.ACTIVATION_SUCCEEDED);
                notifyListener(message);
            }
        });
        run(ApiRequest.createPost(CommunityApi.ACTIVATION_REQUEST, emailData));
    }

    public void changePassword(Bundle passwords) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                CommunityMessage message = CommunityMessage.getByStatus(6, data.optString("status"), CommunityMessage.CHANGE_PASSWORD_FAILED);
                notifyListener(message);
            }
        });
        run(ApiRequest.createPost(mApi.createChangePasswordTokenRequest(), EntityFactory.createChangePasswordOptions(passwords)));
    }

    public void subscribeNewsletter(boolean subscribe) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // The three profile edits share this handling: they are called with 7, and on
                // UPDATE_PROFILE_SUCCESS the reply replaces the stored user details, so later
                // reads of UserData match the server.
                CommunityMessage message = CommunityMessage.getByStatus(7, data.optString("status"), CommunityMessage.UPDATE_PROFILE_SUCCESS);
                if (message.equals(CommunityMessage.UPDATE_PROFILE_SUCCESS)) {
                    UserData.setUserDetails(data);
                }
                notifyListener(message);
            }
        });
        // The PUT goes to the profile URL, the same URL that loadUserData reads with GET.
        run(ApiRequest.createPut(mApi.createProfileRequest(), EntityFactory.createSubscribeNewsletterOptions(subscribe)));
    }

    public void updateProfile(EditProfile editProfile) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                CommunityMessage message = CommunityMessage.getByStatus(7, data.optString("status"), CommunityMessage.UPDATE_PROFILE_SUCCESS);
                if (message.equals(CommunityMessage.UPDATE_PROFILE_SUCCESS)) {
                    UserData.setUserDetails(data);
                }
                notifyListener(message);
            }
        });
        run(ApiRequest.createPut(mApi.createProfileRequest(), EntityFactory.createUpdateProfileOptions(editProfile)));
    }

    public void deleteProfileImage() {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                CommunityMessage message = CommunityMessage.getByStatus(7, data.optString("status"), CommunityMessage.UPDATE_PROFILE_SUCCESS);
                if (message.equals(CommunityMessage.UPDATE_PROFILE_SUCCESS)) {
                    UserData.setUserDetails(data);
                }
                notifyListener(message);
            }
        });
        // Removes the profile image with a DELETE and then refreshes the user details from the
        // reply, like the other profile edits.
        run(ApiRequest.createDelete(mApi.createDeleteProfileImageRequest()));
    }

    public void sendCondition(final Condition condition) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // condition is final so the anonymous listener can still read it when the reply
                // arrives. On CONDITION_SUCCESS the stored detailed copy of the object the
                // condition belongs to is removed, so a later detail load does not reuse the copy
                // saved before the condition existed.
                CommunityMessage message = CommunityMessage.getByStatus(8, data.optString("status"), CommunityMessage.CONDITION_FAILED);
                if (message.equals(CommunityMessage.CONDITION_SUCCESS)) {
                    if (condition.hasRelatedObject()) {
                        OAApiV1.instance(MyApplication.getAppContext()).removeDetailedGsonFromInternalStorage(condition.getRelatedObjectId());
                    }
                }
                notifyListener(message);
            }
        });
        run(ApiRequest.createPut(mApi.createConditionCreateWithTokenRequest(), EntityFactory.createNewConditionOptions(condition)));
    }

    public void deleteCondition(final String id) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // message is final because the completion callback reports it later. On
                // CONDITION_DELETION_SUCCESS the local removal runs through
                // Action.executeAsynchronous, and the listener hears success only in its
                // completion callback, after the condition is gone from OAApiV1's store. Any other
                // message is reported at once.
                final CommunityMessage message = CommunityMessage.getByStatus(9, data.optString("status"), CommunityMessage.CONDITION_DELETION_FAILED);

                if (message == CommunityMessage.CONDITION_DELETION_SUCCESS) {
                    Action.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            OAApiV1.instance(MyApplication.getAppContext()).removeCondition(id);
                        }
                    }, new Action.IActionListener() {
                        @Override
                        public void onActionCompleted() {
                            notifyListener(message);
                        }
                    });
                } else {
                    notifyListener(message);
                }

            }
        });
        run(ApiRequest.createDelete(mApi.createConditionDeleteWithTokenRequest(id)));
    }

    public void deleteTour(final String id) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Called with 12. On TOUR_DELETION_SUCCESS the tour's stored detailed copy is
                // removed asynchronously before the listener is notified; any other message is
                // reported at once.
                final CommunityMessage message = CommunityMessage.getByStatus(12, data.optString("status"), CommunityMessage.TOUR_DELETION_FAILED);

                if (message == CommunityMessage.TOUR_DELETION_SUCCESS) {
                    Action.executeAsynchronous(
                            new Runnable() {
                                @Override
                                public void run() {
                                    OAApiV1.instance(MyApplication.getAppContext()).removeDetailedGsonFromInternalStorage(id);
                                }
                            }, new Action.IActionListener() {
                                @Override
                                public void onActionCompleted() {
                                    notifyListener(message);
                                }
                            });
                } else {
                    notifyListener(message);
                }

            }
        });
        // The DELETE goes to the tour edit URL for this id.
        run(ApiRequest.createDelete(mApi.createTourEditWithTokenRequest(id)));
    }

    public void sendComment(final Comment comment) {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(JSONObject data) {
                // Called with 10. On COMMENT_SUCCESS the stored copy of the commented object is
                // dropped. If the comment has a category, CategoryUpdateService is started for
                // that single category id with TreeType.TOUR, an empty string and null as its
                // remaining arguments.
                CommunityMessage message = CommunityMessage.getByStatus(10, data.optString("status"), CommunityMessage.COMMENT_FAILED);
                if (message.equals(CommunityMessage.COMMENT_SUCCESS)) {
                    if (comment.hasRelatedObject()) {
                        OAApiV1.instance(MyApplication.getAppContext()).removeDetailedGsonFromInternalStorage(comment.getRelatedObjectId());
                    }
                    if(comment.hasCategory()) {
                        //update tours of the comment's category
                        Intent i = CategoryUpdateService.generateIntent(MyApplication.getAppContext(),
                                    new String[]{comment.getCategoryId()}, TreeType.TOUR, "", null);
                        // startService returns at once, so the message below is reported without
                        // waiting for the category update.
                        MyApplication.getAppContext().startService(i);
                    }
                }
                notifyListener(message);
            }
        });
        // The PUT URL is built from the related object's id, the same id whose stored copy is
        // dropped on success.
        run(ApiRequest.createPut(mApi.createCommentCreateWithUserAndTokenRequest(comment.getRelatedObjectId()), EntityFactory.createNewCommentOptions(comment)));
    }


    public void loadOwnTours() {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(final JSONObject data) {
                // Called with 11 and LOAD_OWN_CONTENT_SUCCEEDED as the third argument. Any other
                // message is reported at once, while success hands parsing and the web load to
                // Action.executeAsynchronous.
                final CommunityMessage message = CommunityMessage.getByStatus(11, data.optString("status"), CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    notifyListener(message);
                } else {
                    Action.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is read as an IdList; a null result reports
                            // LOAD_OWN_CONTENT_FAILED and leaves the stored MYTOURS category
                            // untouched.
                            IdList list = null;
                            if (data != null) {
                                Gson g = new Gson();
                                list = g.fromJson(data.toString(), IdList.class);
                            }
                            if (list == null) {
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_FAILED);
                            } else {
                                // A HashSet collects the detailed tours and POIs fetched for the
                                // ids, so objects that are equal appear once; without ids the set
                                // stays empty.
                                Set<TourOrPoi> favContent = new HashSet<TourOrPoi>();
                                if (list.getIds() != null) {
                                    favContent.addAll(OAApiV1.instance(MyApplication.getAppContext()).receiveDetailedTourOrPoisFromWeb(list.getIdList()));
                                }
                                OAApiV2 api = OAApiV2.instance(MyApplication.getAppContext());
                                // Deleting the category before storing replaces its contents
                                // instead of merging them, so tours the server no longer returns
                                // drop out, and an empty set leaves MYTOURS empty.
                                api.deleteFavoritesCategory(FavoriteCategory.MYTOURS.getFilename());
                                api.storeFavorites(FavoriteCategory.MYTOURS.getFilename(), favContent);
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                            }
                        }
                    });
                }
            }
        });
        run(ApiRequest.createGet(mApi.createToursRequest()));
    }


    public void loadOwnComments() {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(final JSONObject data) {
                final CommunityMessage message = CommunityMessage.getByStatus(11, data.optString("status"), CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    notifyListener(message);
                } else {
                    Action.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike tours and conditions, the comment objects come straight from
                            // the reply and are stored without a second web request.
                            Comments comments = null;
                            if (data != null) {
                                Gson g = new Gson();
                                comments = g.fromJson(data.toString(), Comments.class);
                            }
                            if (comments == null) {
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_FAILED);
                            } else {
                                Set<TourOrPoi> myComments = new HashSet<TourOrPoi>();
                                if (comments.getComments() != null) {
                                    myComments.addAll(comments.getComments());
                                }
                                OAApiV2 api = OAApiV2.instance(MyApplication.getAppContext());
                                // Same replacement as for tours: MYCOMMENTS is deleted and then
                                // rewritten with exactly the comments of this reply.
                                api.deleteFavoritesCategory(FavoriteCategory.MYCOMMENTS.getFilename());
                                api.storeFavorites(FavoriteCategory.MYCOMMENTS.getFilename(), myComments);
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                            }
                        }
                    });
                }
            }
        });
        run(ApiRequest.createGet(mApi.createCommentsRequest()));
    }


    public void loadOwnConditions() {
        setResponseListener(new IResponseListener<JSONObject>() {
            @Override
            public void onResponseReceived(final JSONObject data) {
                final CommunityMessage message = CommunityMessage.getByStatus(11, data.optString("status"), CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
                    notifyListener(message);
                } else {
                    Action.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            // Same flow as loadOwnTours: the ids are fetched as detailed objects
                            // from the web and replace the MYCONDITIONS category.
                            IdList list = null;
                            if (data != null) {
                                Gson g = new Gson();
                                list = g.fromJson(data.toString(), IdList.class);
                            }
                            if (list == null) {
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_FAILED);
                            } else {
                                Set<TourOrPoi> favContent = new HashSet<TourOrPoi>();
                                if (list.getIds() != null) {
                                    favContent.addAll(OAApiV1.instance(MyApplication.getAppContext()).receiveDetailedTourOrPoisFromWeb(list.getIdList()));
                                }
                                OAApiV2 api = OAApiV2.instance(MyApplication.getAppContext());
                                api.deleteFavoritesCategory(FavoriteCategory.MYCONDITIONS.getFilename());
                                api.storeFavorites(FavoriteCategory.MYCONDITIONS.getFilename(), favContent);
                                notifyListener(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED);
                            }
                        }
                    });
                }
            }
        });
        run(ApiRequest.createGet(mApi.createConditionsRequest()));

    }

    @Override
    protected JSONObject doInBackground(ApiRequest... params) {
        // Only params[0] is loaded. When NetworkUtils reports no network, no request is made and
        // the status object from ApiStatusFactory becomes the result.
        return NetworkUtils.isNetworkAvailable() ? getApi().loadJson(params[0]) : ApiStatusFactory.createNoNetworkStatus();
    }
}
