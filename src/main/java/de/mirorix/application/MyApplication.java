package de.mirorix.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.File;

import de.mirorix.alpregio.ADACWandernTourscanner.R;

/**
 * The application: gives static access to its context, resources, directories, the shared HTTP
 * client and the host URLs of the content, image and PDF services.
 */
public class MyApplication extends Application {

	private static final String TRACKS_DIRECTORY_NAME = "tracks";

	private static Context sContext;

	private static HttpClient sHttpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Every static accessor below reads sContext, which stays null until this has run.
		sContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return sContext;
	}

	public static Resources getAppResources() {
		return sContext.getResources();
	}

	public static String getStringValue(int resId) {
		return getAppResources().getString(resId);
	}

	public static int getIntValue(int resId) {
		return getAppResources().getInteger(resId);
	}

	public static String getApiHostUrl() {
		return getStringValue(R.string.api_host_url);
	}

	public static String getSecureApiHostUrl() {
		return getStringValue(R.string.secure_api_host_url);
	}

	public static String getImageUrl() {
		return getStringValue(R.string.image_host_url);
	}

	public static String getPdfHostUrl() {
		return getStringValue(R.string.pdf_host_url);
	}

	public static File getCacheDirectory() {
		return getCacheDirectory(sContext);
	}

	/**
	 * @return the external cache directory, or the internal one when no external storage is there
	 */
	public static File getCacheDirectory(Context context) {
		// Null when no external storage is mounted.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The result is ignored; it is false when the directory already exists.
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return the directory of the recorded and saved tracks
	 */
	public static File getTracksDirectory() {
		// Null when no external storage is mounted; the tracks then go to the internal files
		// directory.
		File dir = sContext.getExternalFilesDir(TRACKS_DIRECTORY_NAME);
		if (dir == null) {
			dir = new File(sContext.getFilesDir(), TRACKS_DIRECTORY_NAME);
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * @return one HTTP client for the whole application, safe to use from several threads
	 */
	public static synchronized HttpClient getHttpClient() {
		// The method is synchronized, so the client is created only once even when several threads
		// ask at the same time.
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe connection manager lets several threads share this one client and
			// reuse its connections.
			sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return sHttpClient;
	}
}
