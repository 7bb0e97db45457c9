/*
 * A retained fragment with no UI that turns a tour and the chosen PDF layout options into a
 * DownloadManager request for a PDF rendered on the server. onCreate reads the tour id, title and
 * length from the fragment arguments and loads the API settings. setOptions must be called before
 * createDownloadRequest, because both the URL and the file name read mOptions. The file is saved
 * in the public Downloads directory under a name built from the title, layout code and language.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.ApiSettings;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

public class PdfCreationBackendFragment extends SherlockFragment {
	private String mTourId;
	private String mTourTitle;
	private int mTourLength;
	private ApiSettings mSettings;
	private PdfLayoutOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so options set earlier are kept when the
		// activity is recreated.
		setRetainInstance(true);
		mTourId = getArguments().getString("TOURID");
		mTourTitle = getArguments().getString("TOURTITLE");
		mTourLength = getArguments().getInt("TOURLENGTH");
		mSettings = AppProperties.getApiSettings();
	}

	public void setOptions(final PdfLayoutOptions options) {
		mOptions = options;
	}

	public DownloadManager.Request createDownloadRequest() {
		String requestString = createPdfRequest();
		DownloadManager.Request downloadRequest = new DownloadManager.Request(
				Uri.parse(requestString));
		// These headers ask for a PDF and identify the app with the user agent of the shared API
		// client.
		downloadRequest.addRequestHeader("Content-Type", "application/pdf");
		downloadRequest.addRequestHeader("Accept", "application/pdf");
		downloadRequest.addRequestHeader(
				"User-Agent",
				OAApiV1.instance(MyApplication.getAppContext())
						.getUserAgentHeaderValue());
		downloadRequest.setDescription(MyApplication
				.getStringValue(R.string.app_name));
		downloadRequest.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, createFilename());

		return downloadRequest;
	}

	private String createFilename() {
		// Removes characters that are awkward in file names, turns spaces into hyphens and then
		// shortens runs of hyphens. For example, "A - B" becomes "A---B" and then "A-B", and
		// "Berg: Tour, Nr. 1" becomes "Berg-Tour-Nr-1".
		String filename = mTourTitle.replaceAll("[/\\\\?*<>|]", "").replace(":", "").replace(",", "")
				.replace(".", "").replace("\"", "").replace("'", "")
				.replace(" ", "-").replace("---", "-").replace("--", "-");

		// The layout and language suffixes keep PDFs of the same tour with different layouts or
		// languages under separate names.
		filename += "-" + mOptions.getLayoutCode();
		filename += "-" + mSettings.getLanguage() + ".pdf";
		return filename;
	}

	private String createPdfRequest() {
		String requestUrl = MyApplication.getPdfHostUrl()
				+ "generatePdf?requestType=result";
		requestUrl = appendOption(requestUrl, "scale",
				mOptions.getMapScaleCode(mTourLength));
		requestUrl = appendOption(requestUrl, "ids", mTourId);
		requestUrl = appendOption(requestUrl, "layout",
				mOptions.getLayoutCode());
		requestUrl = appendOption(requestUrl, "maptype", "summer");
		requestUrl = appendOption(requestUrl, "workplace",
				mSettings.getProjectId());
		requestUrl = appendOption(requestUrl, "blocks", mOptions.getBlocksCode());
		requestUrl = appendOption(requestUrl, "language",
				mSettings.getLanguage());
		requestUrl = appendOption(requestUrl, "fallback",
				mSettings.getLanguageFallback() ? "true" : "false");
		Log.i(getClass(), "Loading PDF: " + requestUrl);
		return requestUrl;
	}

	private String appendOption(final String requestUrl, final String optionName,
			final String optionValue) {
		// The value is appended as it is, without URL encoding, so callers must pass values that
		// are already URL-safe.
		return requestUrl + "&" + optionName + "=" + optionValue;
	}
}
