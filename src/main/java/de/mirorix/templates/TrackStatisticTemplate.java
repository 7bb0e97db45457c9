/*
 * Fills an HTML statistics template for a recorded GPX track with localized labels, recording and
 * moving times, length, speeds, paces and altitude figures, and can enable an elevation profile
 * block. assignData keeps the track in mTrack, and onPageFinished later reads it to start a
 * background loader. That loader generates and stores an elevation profile image, then points the
 * page's image element at the stored file. assignData must therefore run before the page finishes
 * loading, or no image is requested.
 */
package de.mirorix.templates;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.framework.AsynchronousTask;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.GPXUtils;
import de.mirorix.utils.Log;
import de.mirorix.utils.UnitUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sourceforge.jtpl.Template;

public class TrackStatisticTemplate extends TemplateBase<DetailedTourOrPoi> {
	/**
	 * When false, the elevationProfile block is never parsed even if the track has geometry; it
	 * has to be set before assignData runs to take effect.
	 */
	private boolean mParseElevationProfile = true;
	/**
	 * Written by assignData and read by onPageFinished; while it is still null, no image loader is
	 * started.
	 */
	private GPXTrack mTrack;

	public TrackStatisticTemplate(final Context context) {
		super(context);
	}

	@Override
	protected boolean shouldUpdateContent(final DetailedTourOrPoi newData) {
		// Only GPXTrack instances are accepted, which the cast in assignData depends on.
		return newData instanceof GPXTrack;
	}

	@Override
	protected String getTemplateFilename() {
		return "gpxTrackStatisticTemplate.html";
	}

	public void setParseElevationProfile(boolean value) {
		mParseElevationProfile = value;
	}
	
	@Override
	protected void assignData(final Template template, final DetailedTourOrPoi data) {
		// The cast assumes the data passed the GPXTrack check in shouldUpdateContent.
		mTrack = (GPXTrack) data;

		// "#.#" keeps at most one fraction digit and drops a zero fraction, so 5.36 gives "5.4"
		// and 5.0 gives "5".
		final DecimalFormat decimalFormat = new DecimalFormat("#.#");

		// Create and set the HTML code
		String title = data.getTitle();
		// Without a title nothing is assigned, so the template is rendered with its variables
		// unfilled.
		if (title != null) {
			template.assign("title", title);
			String distance = data.getDistanceString();
			template.assign("distance", distance);
			template.assign("Entfernung_von_hier", getString(R.string.Entfernung_von_hier));
			template.assign("Allgemein", getString(R.string.Allgemein));

			template.assign("Zeit_insgesamt", getString(R.string.Zeit_insgesamt));
			template.assign("Zeit", getString(R.string.Zeit));
			template.assign("in_Bewegung", getString(R.string.in_Bewegung));
			template.assign("Strecke", getString(R.string.Strecke));

			template.assign("Gesamtgeschwindigkeit", getString(R.string.Gesamtgeschwindigkeit));
			template.assign("Geschwindigkeit", getString(R.string.Geschwindigkeit));
			template.assign("Zeit_pro_Strecke", getString(R.string.Zeit_pro_Strecke));
			template.assign("Strecke_pro_Zeit", getString(R.string.Strecke_pro_Zeit));
			template.assign("max", getString(R.string.max_));

			// The GPS timestamp is treated as seconds and scaled to milliseconds for Date; a zero
			// timestamp leaves the last-modified block out.
			long timestamp = mTrack.getGpsTimestamp() * 1000;
			if (timestamp != 0) {
				SimpleDateFormat dFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
				template.assign("lastModified", dFormat.format(new Date(timestamp)));
				template.assign("Letzte_Aenderung", getString(R.string.Letzte_Aenderung));
				// The block is parsed only after both of its variables have been assigned.
				template.parse("lastModifiedBlock");
			}

			// Splits the seconds into hours, minutes and seconds without zero padding, e.g. 3725
			// gives "1 : 2 : 5"; hours do not wrap, so 90000 gives "25 : 0 : 0".
			int timeInSeconds = mTrack.getRecordingTime();
			int second = timeInSeconds % 60;
			int minute = (timeInSeconds / 60) % 60;
			int hour = (timeInSeconds / 3600);
			template.assign("time", String.format("%d : %d : %d", hour, minute, second));

			timeInSeconds = mTrack.getMovementTime();
			second = timeInSeconds % 60;
			minute = (timeInSeconds / 60) % 60;
			hour = (timeInSeconds / 3600);
			template.assign("timeOnMove", String.format("%d : %d : %d", hour, minute, second));

			template.assign("length", UnitUtils.getLengthValue(data.getLength()).getValueWithUnit());
			template.assign("speed", decimalFormat.format(mTrack.getTotalAverageSpeed()));
			// Pace is the inverted speed times 60, e.g. speed 4 gives (1/4)*60 = 15, while
			// lengthPerTime divides by 60, e.g. 6 gives 0.1.
			template.assign("timePerLength", decimalFormat.format((1 / mTrack.getTotalAverageSpeed()) * 60));
			template.assign("lengthPerTime", decimalFormat.format(mTrack.getTotalAverageSpeed() / 60));

			// The same three figures again, this time from the average speed while moving instead
			// of the overall average.
			template.assign("speedOnMove", decimalFormat.format(mTrack.getAverageSpeed()));
			template.assign("timePerLengthOnMove", decimalFormat.format((1 / mTrack.getAverageSpeed()) * 60));
			template.assign("lengthPerTimeOnMove", decimalFormat.format(mTrack.getAverageSpeed() / 60));

			template.assign("maxSpeed", decimalFormat.format(mTrack.getMaxSpeed()));

			template.assign("Hoehe", getString(R.string.Hoehe));
			template.assign("Min_Hoehe", getString(R.string.Min_Hoehe));
			template.assign("Max_Hoehe", getString(R.string.Max_Hoehe));
			template.assign("Aufstieg", getString(R.string.Aufstieg));
			template.assign("Abstieg", getString(R.string.Abstieg));

			// The int cast truncates toward zero, so 512.9 shows as 512.
			template.assign("minHeight", Integer.toString((int) mTrack.getMinAltitude()));
			template.assign("maxHeight", Integer.toString((int) mTrack.getMaxAltitude()));
			template.assign("ascent", Integer.toString(mTrack.getAscent()));
			template.assign("descent", Integer.toString(mTrack.getDescent()));
			
			// The profile block needs both the flag and track geometry; its image source is filled
			// in later by ElevationProfileImageLoader.
			if(mParseElevationProfile && data.hasGeometry()){
				template.parse("elevationProfile");
			}
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		if(mTrack != null){
			// A new loader runs on the thread pool every time a page finishes, which keeps file
			// generation off the UI thread.
			new ElevationProfileImageLoader(webView,mTrack).runOnThreadPool();
		}
	}
	
	/**
	 * Creates the tour's directory if needed, generates the elevation profile image there, and
	 * injects the returned path into the page's image element.
	 */
	protected static class ElevationProfileImageLoader extends AsynchronousTask<Void, Void, String> {

		private WebView mWebView;
		private DetailedTourOrPoi mTour;

		public ElevationProfileImageLoader(WebView webView, DetailedTourOrPoi track) {
			mWebView = webView;
			mTour = track;
		}

		@Override
		protected String doInBackground(final Void... params) {
			File tracksDir = MyApplication.getTracksDirectory();

			File cacheDir = new File(tracksDir, ".cache");
			// Tours that are not of type gpxtrack are stored under the .cache subdirectory, while
			// gpxtrack tours are stored directly in the tracks directory.
			if (!mTour.isOfType(DetailedTourOrPoiType.gpxtrack)) {
				tracksDir = cacheDir;
			}

			// The directory is named after the tour's generated filename plus ".tour"; mkdirs also
			// creates missing parents, and its result is not checked.
			File trackDir = new File(tracksDir, mTour.generateFilename().concat(".tour"));
			if (!trackDir.exists()) {
				trackDir.mkdirs();
			}
			// The returned path goes to onPostExecute, where null means no image is shown.
			return GPXUtils.generateAndStoreElevationProfileImage(trackDir, mTour);
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing is injected when there is no path or the web view is not currently shown.
			if (result != null && mWebView != null && mWebView.isShown()) {

				// The current-time query parameter makes every URL different, so the WebView loads
				// the new file instead of a cached image with the same path.
				final String js = new StringBuilder().append("document.getElementById('elevationProfileImage').")
						.append("src='").append(result).append("?cachekey=").append(System.currentTimeMillis())
						.append("';").toString();
				try {
					// evaluateJavascript exists from API 19 on; older versions run the same script
					// through a javascript: URL.
					if (Build.VERSION.SDK_INT >= 19) {
						mWebView.evaluateJavascript(js, null);
					} else {
						mWebView.loadUrl("javascript:" + js);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(this.getClass(), "Error executing js");
				}
			}
		}
	}
}
