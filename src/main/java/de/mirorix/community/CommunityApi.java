package de.mirorix.community;

import android.app.Activity;

import de.mirorix.api.ApiAccess;
import de.mirorix.application.MyApplication;

/**
 * Provides generic query access to the community during
 * execution of a {@link de.mirorix.community.CommunityRequestTask}
 * thread.
 */
public class CommunityApi extends ApiAccess {

    // Request templates ===========================================================================

    private static final String COMMUNITY_URL = MyApplication.getSecureApiHostUrl();
    /**
     * Paths relative to getBaseUrl. Templates with %d expect UserData.getUserId() to be an
     * integral type; a different type makes String.format throw IllegalFormatConversionException.
     */
    public static String REGISTER_REQUEST = "community/register";
    public static String ACTIVATION_REQUEST = "community/resendactivationemail";
    public static String LOGIN_REQUEST = "community/login";
    public static String LOGOUT_REQUEST = "community/logout";
    public static String RESET_PASSWORD_REQUEST = "community/resetpasswordmail";
    private static String CHANGE_PASSWORD_HASH_REQUEST = "community/changepassword?hash=%s";
    private static String CHANGE_PASSWORD_TOKEN_REQUEST = "user/%d/changepassword?token=%s";
    private static String USER_PROFILE_REQUEST = "user/%d?token=%s";
    private static String DELETE_PROFILE_IMAGE_REQUEST = "user/%d/profileimage?token=%s";
    private static String FAVOURED_SPORTS_REQUEST = "platform/data/favouredSports?lang=%s";
    private static String OUTDOOR_QUALIFICATIONS_REQUEST = "platform/data/outdoorQualifications?lang=%s";
    private static String CONDITION_CREATE_WITH_TOKEN_REQUEST = "condition?token=%s&lang=%s";
    private static String CONDITION_DELETE_WITH_TOKEN_REQUEST = "condition/%s?token=%s";
    private static String COMMENT_CREATE_WITH_USER_AND_TOKEN_REQUEST = "user/%d/community/%s/comment?token=%s&lang=%s";
    private static String TOUR_EDIT_WITH_TOKEN_REQUEST = "tour/%s?token=%s&lang=%s&project=%s&edit=true";
    private static String USER_TOURS_REQUEST = "user/%d/tours?token=%s";
    private static String USER_COMMENTS_REQUEST = "user/%d/comments?token=%s";
    private static String USER_CONDITIONS_REQUEST = "user/%d/conditions?token=%s";

    // Constructor =================================================================================

    public CommunityApi(final Activity activity) {
        super(activity);
    }

    // Public instance methods =====================================================================

    /**
     * @return Change password with hash request
     */
    public String createChangePasswordHashRequest(String hash) {
        return String.format(CHANGE_PASSWORD_HASH_REQUEST, hash);
    }

    /**
     * @return Change password with token request
     */
    public String createChangePasswordTokenRequest() {
        // Builds the path from the current user data at call time, for example user 42 with token
        // abc gives "user/42/changepassword?token=abc". Values are not URL-encoded.
        return String.format(CHANGE_PASSWORD_TOKEN_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    /**
     * Creates a profile request string based on the user's id and security token, if existent
     *
     * @return Profile request
     */
    public String createProfileRequest() {
        return String.format(USER_PROFILE_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    public String createDeleteProfileImageRequest() {
        return String.format(DELETE_PROFILE_IMAGE_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    /**
     * Sports request
     *
     * @return Request for favoured sports in the user's language
     */
    public String createFavouredSportsRequest() {
        // The language comes from the settings, so "de" gives
        // "platform/data/favouredSports?lang=de".
        return String.format(FAVOURED_SPORTS_REQUEST, getSettings().getLanguage());
    }

    /**
     * Qualifications request
     *
     * @return Request for outdoor qualifications in the user's language
     */
    public String createOutdoorQualificationsRequest() {
        return String.format(OUTDOOR_QUALIFICATIONS_REQUEST, getSettings().getLanguage());
    }

    /**
     * @return Condition creation request with token
     */
    public String createConditionCreateWithTokenRequest() {
        return String.format(CONDITION_CREATE_WITH_TOKEN_REQUEST, UserData.getToken(), getSettings().getLanguage());
    }

    /**
     * @param conditionId Id of condition to delete
     * @return Condition deletion request with token
     */
    public String createConditionDeleteWithTokenRequest(String conditionId) {
        // The condition ID goes into the path as given, for example "condition/17?token=abc".
        return String.format(CONDITION_DELETE_WITH_TOKEN_REQUEST, conditionId, UserData.getToken());
    }

    /**
     * @return Comment creation with user and token request
     */
    public String createCommentCreateWithUserAndTokenRequest(String publicId) {
        // Argument order must match the template: user ID, public ID, token, language.
        return String.format(COMMENT_CREATE_WITH_USER_AND_TOKEN_REQUEST, UserData.getUserId(), publicId, UserData.getToken(), getSettings().getLanguage());
    }

    /**
     * @param publicId Public tour ID
     * @return Edit tour with token request
     */
    public String createTourEditWithTokenRequest(String publicId) {
        // Adds the project ID from the settings and edit=true to the tour request.
        return String.format(TOUR_EDIT_WITH_TOKEN_REQUEST, publicId, UserData.getToken(), getSettings().getLanguage(), getSettings().getProjectId());
    }

    /**
     * @return Tours request
     */
    public String createToursRequest() {
        return String.format(USER_TOURS_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    /**
     * @return Comments request
     */
    public String createCommentsRequest() {
        return String.format(USER_COMMENTS_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    /**
     * @return Conditions request
     */
    public String createConditionsRequest() {
        return String.format(USER_CONDITIONS_REQUEST, UserData.getUserId(), UserData.getToken());
    }

    // Protected instance methods ==================================================================

    @Override
    protected String getBaseUrl() {
        // Every path above is resolved against the secure API host, read once when the class is
        // loaded.
        return COMMUNITY_URL;
    }

}
