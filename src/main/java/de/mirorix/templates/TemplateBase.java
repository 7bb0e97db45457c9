package de.mirorix.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.MirorixWebViewClient;
import de.mirorix.utils.AssetUtils;

import java.io.File;

import net.sourceforge.jtpl.Template;

/**
 * Parent class. Common for all subclasses are the features: - fixed-filename
 * templates - caching of the generated content getGeneratedContent() -> returns
 * generated content populateWebView(T newData, WebView webview) -> fills a
 * webview with the generated content
 * 
 * @param <T>
 *            data to fill the template with
 */
public abstract class TemplateBase<T> implements
		MirorixWebViewClient.PageLoadingListener {

	// templates ------------------
	/**
	 * use template and fill placeholders
	 */
	public void populateTemplate(T newData) {
		// Content is generated only once. Later calls with other data keep the first output unless
		// a subclass overrides shouldUpdateContent.
		if (shouldUpdateContent(newData)) {
			Template template = createTemplate(newData);
			// assignData must parse its blocks before out() is called, or they are missing from
			// the result.
			assignData(template, newData);
			mContent = template.out();
		}
	}

	// check if the content has to be generated (only when none exists yet)
	protected boolean shouldUpdateContent(T newData) {
		return mContent == null;
	}

	// load the template file
	protected Template createTemplate(T newData) {
		return AssetUtils.loadTemplate(getContext(), getTemplateFilename());
	}

	// assign all values in the data container to the template
	protected abstract void assignData(Template template, T newData);

	/**
	 * generate the content and show it in the web view
	 */
	public void populateWebView(T newData, WebView webview) {
		populateTemplate(newData);
		// Never clears the WebView cache. Only an explicit reloadWebView(webview, true) does that.
		reloadWebView(webview, false);
	}

	public String getGeneratedContent() {
		return mContent;
	}

	/**
	 * fill web view with page
	 * 
	 * @param webview
	 *            Web view to fill
	 * @param clearCache
	 *            true to clear cache (use only when required because it's
	 *            performance-intensive
	 */
	protected void reloadWebView(WebView webview, boolean clearCache) {
		// if there is content available (if not, there was a problem
		// previously)
		if (webview != null && mContent != null) {
			try {
				// if there had been an error previously, clear the old values
				// (caching)
				if (clearCache) {
					webview.clearCache(false);
				}
				// The base URL is the cache directory, so relative file names in the HTML resolve
				// to files from getFile. The history URL is empty.
				webview.loadDataWithBaseURL(
						"file:///" + mCacheDir + File.separator, mContent,
						"text/html", "utf-8", "");
			} catch (Exception e) {
				// Load failures are only printed, and the WebView keeps whatever it showed before.
				e.printStackTrace();
			}
		}
	}

	protected String getString(int id) {
		return getContext().getString(id);
	}

	// data container -------------
	// file name of template
	protected abstract String getTemplateFilename();

	// fields ---------------------
	// current content, generated from the template
	private String mContent;

	// shared preferences etc.
	private Context mContext;

	// files ----------------------
	// cache dir, for storing files
	private File mCacheDir;

	protected TemplateBase(Context context) {
		mContext = context;
		mCacheDir = MyApplication.getCacheDirectory(mContext);
	}

	protected Context getContext() {
		return mContext;
	}

	protected File getFile(String filename) {
		return new File(mCacheDir, filename);
	}

	// page loading listener
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}
}
