package de.mirorix.api;

import android.app.Activity;
import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import de.mirorix.application.ApiSettings;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

/**
 * Access to a JSON API below a base url for an activity: sends requests from a background thread
 * and lets their results be handled on the activity's UI thread.
 */
public abstract class ApiAccess {

	private final Activity mActivity;

	public ApiAccess(Activity activity) {
		mActivity = activity;
	}

	public Context getContext() {
		return mActivity;
	}

	public ApiSettings getSettings() {
		return AppProperties.getApiSettings();
	}

	public void runOnUiThread(Runnable runnable) {
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * @return the url that the paths of the requests are relative to
	 */
	protected abstract String getBaseUrl();

	/**
	 * Sends the request and reads the JSON answer, whatever its HTTP status. Call it off the UI
	 * thread.
	 *
	 * @return the answer, or a status object (ApiStatusFactory) when there is none or it is no
	 *         JSON object
	 */
	public JSONObject loadJson(ApiRequest request) {
		// Nothing is put between the base url and the path, so one of them must carry the slash.
		String url = getBaseUrl() + request.getPath();
		HttpRequestBase httpRequest;
		switch (request.getMethod()) {
		case POST:
			httpRequest = withBody(new HttpPost(url), request);
			break;
		case PUT:
			httpRequest = withBody(new HttpPut(url), request);
			break;
		case DELETE:
			httpRequest = new HttpDelete(url);
			break;
		// GET is also used for any method without its own case.
		default:
			httpRequest = new HttpGet(url);
			break;
		}
		// API requests carry the same User-Agent as the content requests of OAApiV1.
		httpRequest.setHeader("User-Agent", OAApiV1.instance(getContext()).getUserAgentHeaderValue());
		httpRequest.setHeader("Accept", "application/json");
		try {
			HttpEntity entity = MyApplication.getHttpClient().execute(httpRequest).getEntity();
			// The HTTP status is not checked, so an error answer with a JSON body comes back like
			// a success. An empty or missing body makes JSONObject throw, which gives the invalid
			// response status.
			return new JSONObject(entity != null ? EntityUtils.toString(entity, "UTF-8") : "");
		} catch (IOException e) {
			// Aborting releases the connection this request held in the application's shared
			// HttpClient.
			httpRequest.abort();
			Log.e(getClass(), request.getMethod() + " " + request.getPath() + " failed: " + e.getMessage());
			return ApiStatusFactory.createConnectionErrorStatus();
		} catch (JSONException e) {
			Log.e(getClass(), request.getMethod() + " " + request.getPath() + " gave no JSON object");
			return ApiStatusFactory.createInvalidResponseStatus();
		}
	}

	private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase httpRequest, ApiRequest request) {
		try {
			// A POST or PUT without a body sends an empty body, not the text "null".
			StringEntity body = new StringEntity(request.getBody() != null ? request.getBody().toString() : "", "UTF-8");
			body.setContentType("application/json; charset=utf-8");
			httpRequest.setEntity(body);
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return httpRequest;
	}
}
