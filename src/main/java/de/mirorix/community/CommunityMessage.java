package de.mirorix.community;

import java.util.HashMap;
import java.util.Map;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.api.ApiStatusFactory;

/**
 * The messages of the community operations. {@link #getByStatus} maps the "status" of a community
 * API answer, within the status group of the operation, to a message.
 */
public enum CommunityMessage implements ApiRequestTask.IMessage {

    // Any operation
    NO_NETWORK(R.string.Keine_Internetverbindung_vorhanden_),
    CONNECTION_FAILED(R.string.Fehler__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung_),
    INVALID_RESPONSE(R.string.Die_Antwort_des_Servers_konnte_nicht_gelesen_werden_),
    INVALID_TOKEN(R.string.Ihre_Anmeldung_ist_abgelaufen__Bitte_melden_Sie_sich_erneut_an_),
    INVALID_DATA(R.string.Bitte_ueberpruefen_Sie_Ihre_Angaben_),
    INVALID_CAPTCHA(R.string.Der_Sicherheitscode_ist_falsch_),
    UNKNOWN_EMAIL(R.string.Zu_dieser_E_Mail_Adresse_gibt_es_kein_Benutzerkonto_),

    // Login
    LOGIN_SUCCEEDED(R.string.Sie_haben_sich_erfolgreich_angemeldet_),
    LOGIN_FAILED(R.string.Anmeldung_fehlgeschlagen__Bitte_ueberpruefen_Sie_Benutzername_und_Passwort_),
    LOGIN_USER_NOT_ACTIVATED(R.string.Ihr_Benutzerkonto_ist_noch_nicht_aktiviert_),

    // Profile
    PROFILE_LOADED(R.string.Das_Profil_wurde_geladen_),
    PROFILE_FAILED(R.string.Das_Profil_konnte_nicht_geladen_werden_),

    // Reset password
    RESET_SUCCEEDED(R.string.Eine_E_Mail_zum_Zuruecksetzen_des_Passworts_wurde_an_Sie_gesendet_),
    RESET_FAILED(R.string.Das_Passwort_konnte_nicht_zurueckgesetzt_werden_),

    // Register
    REGISTER_SUCCEEDED(R.string.Vielen_Dank_fuer_Ihre_Registrierung_),
    REGISTER_FAILED(R.string.Die_Registrierung_ist_fehlgeschlagen_),
    REGISTER_USER_EXISTS(R.string.Dieser_Benutzername_ist_bereits_vergeben_),
    REGISTER_EMAIL_EXISTS(R.string.Zu_dieser_E_Mail_Adresse_gibt_es_bereits_ein_Benutzerkonto_),

    // Activation
    ACTIVATION_SUCCEEDED(R.string.Die_Aktivierungs_E_Mail_wurde_erneut_an_Sie_gesendet_),
    ACTIVATION_FAILED(R.string.Die_Aktivierungs_E_Mail_konnte_nicht_gesendet_werden_),
    ACTIVATION_ALREADY_ACTIVATED(R.string.Ihr_Benutzerkonto_ist_bereits_aktiviert_),

    // Change password
    CHANGE_PASSWORD_SUCCEEDED(R.string.Ihr_Passwort_wurde_geaendert_),
    CHANGE_PASSWORD_FAILED(R.string.Das_Passwort_konnte_nicht_geaendert_werden_),
    CHANGE_PASSWORD_WRONG_PASSWORD(R.string.Das_bisherige_Passwort_ist_falsch_),
    CHANGE_PASSWORD_MISMATCH(R.string.Die_Passwoerter_stimmen_nicht_ueberein_),
    CHANGE_PASSWORD_INVALID_LINK(R.string.Der_Link_zum_Zuruecksetzen_des_Passworts_ist_ungueltig_oder_abgelaufen_),

    // Profile update
    UPDATE_PROFILE_SUCCESS(R.string.Ihr_Profil_wurde_gespeichert_),
    UPDATE_PROFILE_FAILED(R.string.Ihr_Profil_konnte_nicht_gespeichert_werden_),

    // Condition
    CONDITION_SUCCESS(R.string.Ihre_aktuelle_Bedingung_wurde_gesendet_),
    CONDITION_FAILED(R.string.Die_aktuelle_Bedingung_konnte_nicht_gesendet_werden_),
    CONDITION_NO_LOCATION(R.string.Bitte_waehlen_Sie_einen_Standort_),
    CONDITION_NO_TITLE(R.string.Bitte_geben_Sie_einen_Titel_ein_),

    // Condition deletion
    CONDITION_DELETION_SUCCESS(R.string.Die_aktuelle_Bedingung_wurde_geloescht_),
    CONDITION_DELETION_FAILED(R.string.Die_aktuelle_Bedingung_konnte_nicht_geloescht_werden_),

    // Comment
    COMMENT_SUCCESS(R.string.Ihr_Kommentar_wurde_gesendet_),
    COMMENT_FAILED(R.string.Der_Kommentar_konnte_nicht_gesendet_werden_),
    COMMENT_MISSING_DATA(R.string.Bitte_geben_Sie_einen_Kommentar_ein_),

    // Own content
    LOAD_OWN_CONTENT_SUCCEEDED(R.string.Ihre_Inhalte_wurden_geladen_),
    LOAD_OWN_CONTENT_FAILED(R.string.Ihre_Inhalte_konnten_nicht_geladen_werden_),

    // Tour deletion
    TOUR_DELETION_SUCCESS(R.string.Die_Tour_wurde_geloescht_),
    TOUR_DELETION_FAILED(R.string.Die_Tour_konnte_nicht_geloescht_werden_);

    // Status groups, as the callers of getByStatus number them ===================================

    private static final int GROUP_LOGIN = 1;
    private static final int GROUP_PROFILE = 2;
    private static final int GROUP_RESET_PASSWORD = 3;
    private static final int GROUP_REGISTER = 4;
    private static final int GROUP_ACTIVATION = 5;
    private static final int GROUP_CHANGE_PASSWORD = 6;
    private static final int GROUP_UPDATE_PROFILE = 7;
    private static final int GROUP_CONDITION = 8;
    private static final int GROUP_CONDITION_DELETION = 9;
    private static final int GROUP_COMMENT = 10;
    private static final int GROUP_OWN_CONTENT = 11;
    private static final int GROUP_TOUR_DELETION = 12;

    /** Status of every successful answer */
    private static final String STATUS_OK = "OK";
    /** Status of an answer that failed for another reason than the specific ones */
    private static final String STATUS_ERROR = "ERROR";
    /** The token of the request is unknown or expired */
    private static final String STATUS_INVALID_TOKEN = "INVALID_TOKEN";

    /** Status -> message per status group */
    private static final Map<Integer, Map<String, CommunityMessage>> GROUPS = new HashMap<Integer, Map<String, CommunityMessage>>();

    static {
        // GROUPS must be declared above this block, because statics run in order and group() puts
        // into it. Each group() call registers its own map, so the puts below only add the group's
        // specific statuses. A status put after group() replaces a base entry with the same name.
        Map<String, CommunityMessage> login = group(GROUP_LOGIN, LOGIN_SUCCEEDED, LOGIN_FAILED);
        login.put("LOGIN_FAILED", LOGIN_FAILED);
        login.put("USER_NOT_ACTIVATED", LOGIN_USER_NOT_ACTIVATED);

        // INVALID_TOKEN is known only in groups 2 and 6 to 12. In the other groups it gives the
        // fallback.
        group(GROUP_PROFILE, PROFILE_LOADED, PROFILE_FAILED)
                .put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        Map<String, CommunityMessage> reset = group(GROUP_RESET_PASSWORD, RESET_SUCCEEDED, RESET_FAILED);
        reset.put("UNKNOWN_EMAIL", UNKNOWN_EMAIL);
        // The same status can map to one shared message in several groups, for example
        // INVALID_CAPTCHA for both reset and registration.
        reset.put("INVALID_CAPTCHA", INVALID_CAPTCHA);

        Map<String, CommunityMessage> register = group(GROUP_REGISTER, REGISTER_SUCCEEDED, REGISTER_FAILED);
        register.put("USER_EXISTS", REGISTER_USER_EXISTS);
        register.put("EMAIL_EXISTS", REGISTER_EMAIL_EXISTS);
        register.put("INVALID_DATA", INVALID_DATA);
        register.put("INVALID_CAPTCHA", INVALID_CAPTCHA);

        Map<String, CommunityMessage> activation = group(GROUP_ACTIVATION, ACTIVATION_SUCCEEDED, ACTIVATION_FAILED);
        activation.put("UNKNOWN_EMAIL", UNKNOWN_EMAIL);
        activation.put("ALREADY_ACTIVATED", ACTIVATION_ALREADY_ACTIVATED);

        Map<String, CommunityMessage> password = group(GROUP_CHANGE_PASSWORD, CHANGE_PASSWORD_SUCCEEDED, CHANGE_PASSWORD_FAILED);
        password.put("WRONG_PASSWORD", CHANGE_PASSWORD_WRONG_PASSWORD);
        password.put("PASSWORD_MISMATCH", CHANGE_PASSWORD_MISMATCH);
        password.put("INVALID_HASH", CHANGE_PASSWORD_INVALID_LINK);
        password.put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        Map<String, CommunityMessage> profile = group(GROUP_UPDATE_PROFILE, UPDATE_PROFILE_SUCCESS, UPDATE_PROFILE_FAILED);
        profile.put("INVALID_DATA", INVALID_DATA);
        profile.put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        Map<String, CommunityMessage> condition = group(GROUP_CONDITION, CONDITION_SUCCESS, CONDITION_FAILED);
        condition.put("NO_LOCATION", CONDITION_NO_LOCATION);
        condition.put("NO_TITLE", CONDITION_NO_TITLE);
        condition.put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        group(GROUP_CONDITION_DELETION, CONDITION_DELETION_SUCCESS, CONDITION_DELETION_FAILED)
                .put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        Map<String, CommunityMessage> comment = group(GROUP_COMMENT, COMMENT_SUCCESS, COMMENT_FAILED);
        comment.put("MISSING_DATA", COMMENT_MISSING_DATA);
        comment.put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        group(GROUP_OWN_CONTENT, LOAD_OWN_CONTENT_SUCCEEDED, LOAD_OWN_CONTENT_FAILED)
                .put(STATUS_INVALID_TOKEN, INVALID_TOKEN);

        group(GROUP_TOUR_DELETION, TOUR_DELETION_SUCCESS, TOUR_DELETION_FAILED)
                .put(STATUS_INVALID_TOKEN, INVALID_TOKEN);
    }

    /**
     * The string that is shown. CommunityActivity.showMessage compares it to recognise
     * INVALID_TOKEN, so no other constant may use INVALID_TOKEN's string.
     */
    private final int mResourceIdentifier;

    /**
     * An enum constructor cannot reach the static maps. The groups are built in the static block,
     * after all constants exist.
     */
    CommunityMessage(final int resourceIdentifier) {
        mResourceIdentifier = resourceIdentifier;
    }

    // Public class methods ========================================================================

    /**
     * Maps the status of a community API answer to a message.
     *
     * @param group    Status group of the operation (1 login, 2 profile, 3 reset password,
     *                 4 register, 5 activation, 6 change password, 7 profile update, 8 condition,
     *                 9 condition deletion, 10 comment, 11 own content, 12 tour deletion)
     * @param status   "status" of the answer, may be null or empty
     * @param fallback Message for a status the group does not know
     * @return The message of the status within the group, else the fallback
     */
    public static CommunityMessage getByStatus(final int group, final String status, final CommunityMessage fallback) {
        // Statuses are compared exactly, including case, so "ok" does not match "OK".
        Map<String, CommunityMessage> messages = GROUPS.get(group);
        // An unknown group or a null status gives the fallback. "" is in no map, so it gives the
        // fallback as well.
        if (messages == null || status == null) {
            return fallback;
        }
        // For example, group 10 with "MISSING_DATA" gives COMMENT_MISSING_DATA, and group 1 with
        // "INVALID_TOKEN" gives the fallback.
        CommunityMessage message = messages.get(status);
        return message != null ? message : fallback;
    }

    // Public instance methods =====================================================================

    @Override
    public int getResourceIdentifier() {
        return mResourceIdentifier;
    }

    @Override
    public String getName() {
        // Returns the constant's name, so renaming a constant changes this value.
        return name();
    }

    // Private class methods =======================================================================

    /**
     * Creates the status map of a group with the statuses every group knows: "OK", "ERROR" and
     * the statuses of {@link ApiStatusFactory}.
     */
    private static Map<String, CommunityMessage> group(final int group, final CommunityMessage ok, final CommunityMessage error) {
        Map<String, CommunityMessage> messages = new HashMap<String, CommunityMessage>();
        // Every group knows "OK" and "ERROR", so getByStatus never returns the fallback for these
        // two.
        messages.put(STATUS_OK, ok);
        messages.put(STATUS_ERROR, error);
        messages.put(ApiStatusFactory.STATUS_NO_NETWORK, NO_NETWORK);
        messages.put(ApiStatusFactory.STATUS_CONNECTION_ERROR, CONNECTION_FAILED);
        messages.put(ApiStatusFactory.STATUS_INVALID_RESPONSE, INVALID_RESPONSE);
        // Registering a group under a number that is already used replaces that group's map.
        GROUPS.put(group, messages);
        return messages;
    }
}
