package de.mirorix.api;

import android.content.Context;
import android.net.Uri;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.saveoffline.StreamUtils;

/**
 * Access to the content API: requests to the API host that the settings name, with the app's key,
 * language and user agent, and the caches of the answers in the app's internal storage.
 */
public class OAApiV1 {

	private static OAApiV1 sInstance;

	private final Context mContext;
	private String mUserAgent;

	private OAApiV1(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized OAApiV1 instance(Context context) {
		if (sInstance == null) {
			sInstance = new OAApiV1(context);
		}
		return sInstance;
	}

	public String getUserAgentHeaderValue() {
		if (mUserAgent == null) {
			mUserAgent = WebUtils.getUserAgentValue(mContext);
		}
		return mUserAgent;
	}

	/**
	 * @return a builder for the url of the path below the API host, with key, language and
	 *         project
	 */
	Uri.Builder createRequest(String path) {
		Uri.Builder builder = Uri.parse(MyApplication.getApiHostUrl() + path).buildUpon();
		WebUtils.appendLangAndKey(mContext, builder);
		builder.appendQueryParameter("project", AppProperties.getApiSettings().getProjectId());
		return builder;
	}

	/**
	 * @return the body of the answer to a GET of the url
	 * @throws IOException when there is no answer or its status is not 200
	 */
	String loadFromWeb(String url) throws IOException {
		HttpGet get = new HttpGet(url);
		get.setHeader("User-Agent", getUserAgentHeaderValue());
		HttpResponse response = MyApplication.getHttpClient().execute(get);
		HttpEntity entity = response.getEntity();
		String body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || body == null) {
			throw new IOException("status " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		return body;
	}

	/**
	 * @return the cache file of this name in the internal storage
	 */
	File getInternalFile(String name) {
		return new File(mContext.getFilesDir(), name);
	}

	String readInternalFile(String name) throws IOException {
		InputStream in = new FileInputStream(getInternalFile(name));
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			StreamUtils.closeStream(in);
		}
	}

	void writeInternalFile(String name, String content) throws IOException {
		OutputStream out = new FileOutputStream(getInternalFile(name));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			StreamUtils.closeStream(out);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StreamUtils.copy(in, bytes);
		return bytes.toByteArray();
	}
}
