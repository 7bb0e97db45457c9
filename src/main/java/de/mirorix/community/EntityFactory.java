package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.bundles.ImageWithTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates the JSON bodies of the community requests. Null values are left out.
 */
public class EntityFactory {

    /** Bundle key of the current password (change password) */
    public static final String KEY_OLD_PASSWORD = "oldPassword";
    /** Bundle key of the new password (change and reset password) */
    public static final String KEY_NEW_PASSWORD = "newPassword";
    /** Bundle key of the repeated new password (change and reset password) */
    public static final String KEY_NEW_PASSWORD_REPEAT = "newPasswordRepeat";

    // Public class methods ========================================================================

    /**
     * @return {"username", "password"}
     */
    public static JSONObject createLoginOptions(final String username, final String password) {
        return new Entity()
                .put("username", username)
                .put("password", password)
                .get();
    }

    /**
     * @return {"token"} with the token of the logged-in user, {} when none is logged in
     */
    public static JSONObject createLogoutOptions() {
        return new Entity()
                .put("token", UserData.getToken())
                .get();
    }

    /**
     * @return {"email", "recaptcha"}
     */
    public static JSONObject createResetPasswordOptions(final String email, final String recaptcha) {
        return new Entity()
                .put("email", email)
                .put("recaptcha", recaptcha)
                .get();
    }

    /**
     * @param passwords {@link #KEY_NEW_PASSWORD} and {@link #KEY_NEW_PASSWORD_REPEAT}
     * @return {"newPassword", "newPasswordRepeat"}
     */
    public static JSONObject createNewPasswordOptions(final Bundle passwords) {
        return new Entity()
                .put(KEY_NEW_PASSWORD, passwords.getString(KEY_NEW_PASSWORD))
                .put(KEY_NEW_PASSWORD_REPEAT, passwords.getString(KEY_NEW_PASSWORD_REPEAT))
                .get();
    }

    /**
     * @param passwords {@link #KEY_OLD_PASSWORD}, {@link #KEY_NEW_PASSWORD} and
     *                  {@link #KEY_NEW_PASSWORD_REPEAT}
     * @return {"oldPassword", "newPassword", "newPasswordRepeat"}
     */
    public static JSONObject createChangePasswordOptions(final Bundle passwords) {
        return new Entity()
                .put(KEY_OLD_PASSWORD, passwords.getString(KEY_OLD_PASSWORD))
                .put(KEY_NEW_PASSWORD, passwords.getString(KEY_NEW_PASSWORD))
                .put(KEY_NEW_PASSWORD_REPEAT, passwords.getString(KEY_NEW_PASSWORD_REPEAT))
                .get();
    }

    /**
     * @return {"newsletter": true|false}
     */
    public static JSONObject createSubscribeNewsletterOptions(final boolean subscribe) {
        return new Entity()
                .put("newsletter", subscribe)
                .get();
    }

    /**
     * @return {"firstName", "lastName", "about", "favouredSports": [ids], "outdoorQualifications": [ids]}
     */
    public static JSONObject createUpdateProfileOptions(final EditProfile profile) {
        return new Entity()
                .put("firstName", profile.getFirstName())
                .put("lastName", profile.getLastName())
                .put("about", profile.getAbout())
                .put("favouredSports", profile.getFavouredSports() != null ? new JSONArray(profile.getFavouredSports()) : null)
                .put("outdoorQualifications", profile.getOutdoorQualifications() != null ? new JSONArray(profile.getOutdoorQualifications()) : null)
                .get();
    }

    /**
     * @return {"title", "text", "latitude", "longitude", "date": "yyyy-MM-dd", "relatedObjectId",
     * "weatherDescription", "images": [{"title", "image": base64 jpeg}]};
     * without latitude and longitude when the condition has no place
     */
    public static JSONObject createNewConditionOptions(final Condition condition) {
        Entity entity = new Entity()
                .put("title", condition.getTitle())
                .put("text", condition.getText());
        if (condition.hasLocation()) {
            // The coordinates are left out instead of sent as NaN, because JSONObject rejects
            // non-finite numbers.
            entity.put("latitude", condition.getLatitude())
                    .put("longitude", condition.getLongitude());
        }
        return entity
                .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(condition.getDate())))
                .put("relatedObjectId", condition.hasRelatedObject() ? condition.getRelatedObjectId() : null)
                .put("weatherDescription", condition.getWeatherDescription())
                .put("images", createImages(condition.getImages()))
                .get();
    }

    /**
     * @return [{"title", "image": base64 jpeg}] of the images that can be read, null without images
     */
    private static JSONArray createImages(final List<ImageWithTitle> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (ImageWithTitle image : images) {
            String data = image.getBase64EncodedImage();
            // Images that cannot be read are skipped. If none can be read, an empty [] is still
            // sent.
            if (data != null && data.length() > 0) {
                array.put(new Entity().put("title", image.getTitle()).put("image", data).get());
            }
        }
        return array;
    }

    /**
     * The commented object is part of the request's path, not of the body.
     *
     * @return {"title", "text"}
     */
    public static JSONObject createNewCommentOptions(final Comment comment) {
        return new Entity()
                .put("title", comment.getTitle())
                .put("text", comment.getText())
                .get();
    }

    // Private classes =============================================================================

    /**
     * A JSON object under construction; null values are left out.
     */
    private static class Entity {

        private final JSONObject mObject = new JSONObject();

        Entity put(final String key, final Object value) {
            // Only Java null is skipped; JSONObject.NULL is not null and would be written.
            if (value != null) {
                try {
                    mObject.put(key, value);
                } catch (JSONException e) {
                    // only for non-finite numbers, which no caller passes
                    throw new IllegalArgumentException(key + ": " + value, e);
                }
            }
            return this;
        }

        JSONObject get() {
            return mObject;
        }
    }
}
