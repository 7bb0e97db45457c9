/*
 * Shares a tour or point of interest through an Android send intent. A point of interest starts a
 * text-only ACTION_SEND right away. A tour first needs mounted external storage, then a GPX export
 * task writes into either the tracks directory or its hidden .cache subdirectory, and only after
 * that task finishes is an ACTION_SEND_MULTIPLE intent built whose attachments point at files in
 * those directories. The directory fields are set in sendEmail and read later by
 * createSendTourIntent, so the tour intent can only be built after sendEmail has taken its tour
 * branch.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.GPXExportTask;

import java.io.File;
import java.util.ArrayList;

public class EmailSender {
	private File mTracksDir;
	private File mCacheDir;
	private Activity mActivity;

	public EmailSender(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns false only for a tour when external storage is not mounted, and then nothing is
	 * started. In every other case it returns true at once, although for a tour the send activity
	 * starts later, when the export completes.
	 */
	public boolean sendEmail(final DetailedTourOrPoi tourOrPoi) {
		if (tourOrPoi.isTour()) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return false;
			}
			// Deferred until the export task has finished, so the exists() checks in
			// createSendTourIntent see the files the export has written by then.
			Runnable runOnPostExecute = new Runnable() {
				@Override
				public void run() {
					mActivity.startActivity(createSendTourIntent(tourOrPoi));
				}
			};
			mTracksDir = MyApplication.getTracksDirectory();
			mCacheDir = new File(mTracksDir, ".cache");
			// The result of mkdirs is ignored; a directory that already exists is fine here.
			mCacheDir.mkdirs();
			// Objects of type gpxtrack are exported into the tracks directory itself and every
			// other tour into .cache. createSendTourIntent looks for the files in the matching
			// directory for each type, so these two choices must stay in step.
			GPXExportTask task = new GPXExportTask(true, mActivity,
					tourOrPoi, (tourOrPoi
							.isOfType(DetailedTourOrPoiType.gpxtrack) ? mTracksDir
							: mCacheDir));
			task.runOnThreadPool(runOnPostExecute);
		} else {
			mActivity.startActivity(createSendPoiIntent(tourOrPoi));
		}
		return true;
	}

	/**
	 * The body is the shareable description, then a link to the object on its own line, then the
	 * app footer.
	 */
	private Intent createSendPoiIntent(final DetailedTourOrPoi poi) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_SUBJECT, createSubjectString(R.string.app_name,
				poi));
		i.putExtra(Intent.EXTRA_TEXT, poi.getShareableDescription()
				.concat(createObjectLink(poi)).concat(createAppLink()));
		return i;
	}

	/**
	 * Builds the subject, text and attachment list according to the tour's type. The .gpx file is
	 * always attached for the three handled types, while the statistics page and the elevation
	 * image are attached only if they exist. A tour of any other type gets no subject or text and
	 * an empty stream list.
	 */
	private Intent createSendTourIntent(final DetailedTourOrPoi tour) {
		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

		i.setType("*/*");
		// Lets the receiving app read the attached file URIs.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		ArrayList<Uri> toSend = new ArrayList<Uri>();
		if (tour.isOfType(DetailedTourOrPoiType.gpxtrack)) {
			String subject = createSubjectString(
					R.string.GPX_Track_und_Statistiken_fuer_die_Tour, tour);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, subject.concat(createAppLink()));
			File gpxFile = new File(mTracksDir, tour.generateFilename()
					.concat(".gpx"));
			toSend.add(Uri.fromFile(gpxFile));

			// The cast assumes that every object of type gpxtrack is a GPXTrack; any other class
			// would throw ClassCastException here.
			GPXTrack track = (GPXTrack) tour;
			File trackDir = new File(mTracksDir,
					track.generateFilename().concat(".tour"));
			// These file names come from localized string resources, for example the Statistik
			// string followed by .html, so they change with the device language.
			File statisticFile = new File(trackDir,
					mActivity.getString(R.string.Statistik) + ".html");
			if (statisticFile.exists()) {
				toSend.add(Uri.fromFile(statisticFile));
			}
			File pngFile = new File(trackDir,
					mActivity.getString(R.string.Hoehenprofil) + ".png");
			if (pngFile.exists()) {
				toSend.add(Uri.fromFile(pngFile));
			}
			if (track.getGpxImages() != null) {
				for (GPXImage image : track.getGpxImages()) {
					// Image ids are parsed directly as URIs and are not resolved against any
					// directory.
					toSend.add(Uri.parse(image.getId()));
				}
			}
		} else if (tour.isOfType(DetailedTourOrPoiType.routingTour)) {
			String subject = createSubjectString(
					R.string.GPX_Track_fuer_die_Tour, tour);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, subject.concat(createAppLink()));
			File gpxFile = new File(mCacheDir, tour.generateFilename().concat(
					".gpx"));
			toSend.add(Uri.fromFile(gpxFile));
			File trackDir = new File(mCacheDir, tour.generateFilename().concat(
					".tour"));
			File pngFile = new File(trackDir,
					mActivity.getString(R.string.Hoehenprofil) + ".png");
			if (pngFile.exists()) {
				toSend.add(Uri.fromFile(pngFile));
			}
		} else if (tour.isOfType(DetailedTourOrPoiType.tour)) {
			i.putExtra(Intent.EXTRA_SUBJECT, createSubjectString(
					R.string.GPX_Track_fuer_die_Tour, tour));
			i.putExtra(Intent.EXTRA_TEXT, tour.getShareableDescription()
					.concat(createObjectLink(tour)).concat(createAppLink()));
			File gpxFile = new File(mCacheDir, tour.generateFilename().concat(
					".gpx"));
			toSend.add(Uri.fromFile(gpxFile));
		}
		i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, toSend);

		return i;
	}

	private String createSubjectString(final int prefixId,
			final DetailedTourOrPoi object) {
		// The result is the prefix text, a space, and the title in low-high quotation marks, e.g.
		// Prefix „Title“.
		return mActivity.getString(prefixId) + " \u201e" + object.getTitle()
				+ "\u201c";
	}

	private String createObjectLink(final DetailedTourOrPoi object) {
		return "\n" + OAApiV1.instance(mActivity).getLinkForTourOrPoi(object);
	}

	private String createAppLink() {
		// The footer is a blank line, a "via <app name> App" line, and a store link built from
		// this app's package name.
		return "\n\n" + mActivity.getString(R.string.via) + " "
				+ mActivity.getString(R.string.app_name) + " App\n" + String
				.format("http://play.google.com/store/apps/details?id=%s",
						mActivity.getPackageName());

	}
}
