package de.mirorix.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers that stand for an API call that failed before the API could answer: a JSON object with
 * only a "status".
 */
public class ApiStatusFactory {

	/**
	 * Callers of loadJson find one of these under "status" when the API itself never answered.
	 */
	public static final String STATUS_NO_NETWORK = "noNetwork";
	public static final String STATUS_CONNECTION_ERROR = "connectionError";
	public static final String STATUS_INVALID_RESPONSE = "invalidResponse";

	public static JSONObject createNoNetworkStatus() {
		return createStatus(STATUS_NO_NETWORK);
	}

	public static JSONObject createConnectionErrorStatus() {
		return createStatus(STATUS_CONNECTION_ERROR);
	}

	public static JSONObject createInvalidResponseStatus() {
		return createStatus(STATUS_INVALID_RESPONSE);
	}

	/**
	 * A new object is made on every call, so a caller may change it without affecting the others.
	 */
	private static JSONObject createStatus(String status) {
		JSONObject result = new JSONObject();
		try {
			result.put("status", status);
		} catch (JSONException e) {
			// Not expected, since the value put is always a string.
			throw new IllegalStateException(e);
		}
		return result;
	}
}
