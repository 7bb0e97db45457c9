package de.mirorix.community;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

import de.mirorix.utils.Log;

import java.util.List;

/**
 * State of the user logged in to the community, kept for the running app: the token and user id
 * from the login answer, the user details from the profile answer, and the platform data trees of
 * favoured sports and outdoor qualifications.
 * <p/>
 * Login answer: {"status": "OK", "token": "...", "userId": 42}.
 * Profile answer: {"status": "OK", "user": {"toursCount": 3, "commentsCount": 5, "conditionsCount": 2}}.
 */
public class UserData {

    /**
     * The details of the logged-in user: the counts of the own content.
     */
    public static class User {

        private int toursCount;
        private int commentsCount;
        private int conditionsCount;
        // the profile of the profile answer, for the community screen
        private String username;
        private String email;
        private String firstName;
        private String lastName;
        private String about;
        private boolean newsletter;
        /**
         * Gson leaves a list null when the answer lacks it, and a count 0 when its key is missing.
         */
        private List<Integer> favouredSports;
        private List<Integer> outdoorQualifications;
        private String profileImageId;

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getAbout() {
            return about;
        }

        public boolean getNewsletter() {
            return newsletter;
        }

        /**
         * @return Ids of the favoured sports (nodes of getFavouredSports()), may be null
         */
        public List<Integer> getFavouredSports() {
            return favouredSports;
        }

        /**
         * @return Ids of the outdoor qualifications (nodes of getOutdoorQualifications()), may be null
         */
        public List<Integer> getOutdoorQualifications() {
            return outdoorQualifications;
        }

        public String getProfileImageId() {
            return profileImageId;
        }

        public int getToursCount() {
            return toursCount;
        }

        public int getCommentsCount() {
            return commentsCount;
        }

        public int getConditionsCount() {
            return conditionsCount;
        }

        public void decreaseToursCount() {
            // Counts never go below 0.
            if (toursCount > 0) {
                toursCount--;
            }
        }

        public void increaseCommentsCount() {
            commentsCount++;
        }

        public void increaseConditionCount() {
            conditionsCount++;
        }

        public void decreaseConditionCount() {
            if (conditionsCount > 0) {
                conditionsCount--;
            }
        }
    }

    private static String sToken;
    private static int sUserId;
    /**
     * One state for the whole process; every access is synchronized, so the token and user id are
     * always read as a pair.
     */
    private static User sUser;
    private static Property sFavouredSports;
    private static Property sOutdoorQualifications;

    // Public class methods ========================================================================

    /**
     * Stores token and user id of a successful login answer. The details of a previous user are
     * dropped when another user logs in.
     */
    public static synchronized void setUser(final JSONObject loginAnswer) {
        // optInt gives 0 for a missing userId, the same id that clearUser() sets. Details are kept
        // only when the same id logs in again.
        int userId = loginAnswer.optInt("userId");
        if (userId != sUserId) {
            sUser = null;
        }
        sUserId = userId;
        String token = loginAnswer.optString("token");
        // optString gives "" for a missing token; an empty token is stored as null, so
        // userLoggedIn() stays false.
        sToken = token.length() > 0 ? token : null;
    }

    /**
     * Stores the user details of a profile answer ("user"). An answer without them, e.g. an
     * error status, leaves the stored details as they are.
     */
    public static synchronized void setUserDetails(final JSONObject profileAnswer) {
        JSONObject details = profileAnswer != null ? profileAnswer.optJSONObject("user") : null;
        if (details == null) {
            Log.i(UserData.class, "profile answer without user details: " + (profileAnswer != null ? profileAnswer.optString("status") : null));
            return;
        }
        try {
            // Gson fills the fields by their names, e.g. {"toursCount": 3} gives toursCount 3,
            // commentsCount 0 and username null.
            User user = new Gson().fromJson(details.toString(), User.class);
            // Without a result the stored details stay.
            if (user != null) {
                sUser = user;
            }
        } catch (JsonSyntaxException e) {
            // Unreadable details leave the previous ones in place.
            Log.e(UserData.class, "unreadable user details: " + e.getMessage());
        }
    }

    /**
     * Forgets token, user id and user details (logout).
     */
    public static synchronized void clearUser() {
        // The property trees are platform data, not data of the user, and stay after a logout.
        sToken = null;
        sUserId = 0;
        sUser = null;
    }

    /**
     * @return true when the details of the logged-in user are loaded
     */
    public static synchronized boolean userDataLoaded() {
        return sUser != null;
    }

    /**
     * @return true when a user is logged in (a token is there)
     */
    public static synchronized boolean userLoggedIn() {
        return sToken != null;
    }

    /**
     * @return The token of the login, null when no user is logged in
     */
    public static synchronized String getToken() {
        return sToken;
    }

    /**
     * @return The community id of the logged-in user, 0 when no user is logged in
     */
    public static synchronized int getUserId() {
        return sUserId;
    }

    /**
     * @return The details of the logged-in user, null until they are loaded
     */
    public static synchronized User getUser() {
        return sUser;
    }

    public static synchronized Property getFavouredSports() {
        return sFavouredSports;
    }

    public static synchronized void setFavouredSports(final Property favouredSports) {
        sFavouredSports = favouredSports;
    }

    public static synchronized Property getOutdoorQualifications() {
        return sOutdoorQualifications;
    }

    public static synchronized void setOutdoorQualifications(final Property outdoorQualifications) {
        sOutdoorQualifications = outdoorQualifications;
    }
}
