package de.mirorix.api;

import org.json.JSONObject;

/**
 * A request to an API: the HTTP method, the path below the API's base url and, for POST and PUT,
 * the JSON body.
 */
public class ApiRequest {

	public enum Method {
		GET, POST, PUT, DELETE
	}

	private final Method mMethod;
	private final String mPath;
	private final JSONObject mBody;

	/**
	 * Only the factories create requests, so GET and DELETE always have a null body. POST and PUT
	 * get whatever body they are given, including null.
	 */
	private ApiRequest(Method method, String path, JSONObject body) {
		mMethod = method;
		mPath = path;
		mBody = body;
	}

	public static ApiRequest createGet(String path) {
		return new ApiRequest(Method.GET, path, null);
	}

	/**
	 * A null body is sent as an empty body by ApiAccess.
	 */
	public static ApiRequest createPost(String path, JSONObject body) {
		return new ApiRequest(Method.POST, path, body);
	}

	public static ApiRequest createPut(String path, JSONObject body) {
		return new ApiRequest(Method.PUT, path, body);
	}

	public static ApiRequest createDelete(String path) {
		return new ApiRequest(Method.DELETE, path, null);
	}

	public Method getMethod() {
		return mMethod;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * @return the body, or null for GET and DELETE
	 */
	public JSONObject getBody() {
		return mBody;
	}
}
