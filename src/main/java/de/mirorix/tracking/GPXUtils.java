/*
 * Writes tours to GPX files in a tracks directory and reads them back. Each export writes name.gpx
 * plus a sibling name.tour folder holding a cached copy of the track in an entry named tour and,
 * where possible, an HTML statistic file and an elevation profile PNG. getGPXTracks lists the .gpx
 * files, loads each from its .tour folder and, for a .gpx file without one, parses it and builds
 * the folder through prepareGPXTrackDirectory. Export and listing therefore share the naming rule
 * that adds or strips the .gpx suffix around generateFilename.
 */
package de.mirorix.tracking;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.ElevationProfileFragment;
import de.mirorix.images.ImageUtils;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.RoutingAddress;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.templates.TrackStatisticTemplate;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.Log;
import de.mirorix.utils.MathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Utility class for gpx tracks, collecting utility methods for importing,
 * exporting and listing gpx tracks.
 * 
 */
public class GPXUtils {
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	private static final String GPX_TAG = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"trackapp - http://www.trackapp.example\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd \">";
	private static final String CDATA_START = "<![CDATA[";
	private static final String CDATA_END = "]]>";

	/**
	 * Converts the track to a gpx file in the given directory and stores the related
	 * data in a ".tour" folder next to it.
	 * 
	 * @return true if the gpx file was exported, false if an error occurred.
	 */
	public static boolean exportTour(Context context, DetailedTourOrPoi currentObjectData, File saveDir) {
		// Stays false unless the whole GPX file was written; it is also returned when external
		// storage is not mounted.
		boolean exported = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File relatedDir = new File(saveDir, currentObjectData.generateFilename().concat(".tour"));
			File file = new File(relatedDir, "tour");
			// Creates the directories along this path before the track is cached into it.
			file.mkdirs();

			try {
				OAApiV1.instance(context).cacheGPXTrackToFile(currentObjectData, file);
			} catch (Exception e) {
				// If caching fails, the partly written entry is deleted and no .gpx file is
				// written.
				if (file != null) {
					file.delete();
				}
				e.printStackTrace();
				return exported;
			}

			Log.e(GPXUtils.class, "exporting tour with type " + currentObjectData.getType());

			if (currentObjectData.isOfType(DetailedTourOrPoiType.gpxtrack) && currentObjectData instanceof GPXTrack) {
				Log.e(GPXUtils.class, "Generating statistic file in " + relatedDir.getAbsolutePath());
				if (generateAndStoreStatisticFile(relatedDir, (GPXTrack) currentObjectData) == null) {
					Log.e(GPXUtils.class, "failed to generate statistic file");
				}
			}

			// The profile image is attempted for GPX tracks and routing tours, the statistic file
			// only for GPX tracks; failing either only logs and does not stop the export.
			if (currentObjectData.isOfType(DetailedTourOrPoiType.gpxtrack) ||
					currentObjectData.isOfType(DetailedTourOrPoiType.routingTour)) {
				Log.e(GPXUtils.class, "Generating elevation profile image in " + relatedDir.getAbsolutePath());
				if (generateAndStoreElevationProfileImage(relatedDir, currentObjectData) == null) {
					Log.e(GPXUtils.class, "failed to generate elevation profile image");
				}
			}

			File exportFile = new File(saveDir, currentObjectData.generateFilename().concat(".gpx"));
			try {
				PrintWriter writer = new PrintWriter(exportFile, "utf-8");

				writer.println(XML_HEADER);
				writer.println(GPX_TAG);
				// Waypoints are written only for GPXTrack objects; the title fills both name and
				// desc, each wrapped in CDATA.
				if (currentObjectData instanceof GPXTrack) {
					GPXTrack currentTrack = (GPXTrack) currentObjectData;
					if (currentTrack.getGpxWaypoints() != null) {
						for (GPXWaypoint gpxWaypoint : currentTrack.getGpxWaypoints()) {
							writer.println(String.format(
									"<wpt lat=\"%s\" lon=\"%s\"><name>%s</name><desc>%s</desc><ele>%d</ele></wpt>",
									Double.toString(gpxWaypoint.getLatitude()),
									Double.toString(gpxWaypoint.getLongitude()), cDataEscape(gpxWaypoint.getTitle()),
									cDataEscape(gpxWaypoint.getTitle()), gpxWaypoint.getAltitude()));

						}
					}
				}

				writer.println(String.format("<trk><name>%s</name><trkseg>",
						cDataEscape(currentObjectData.getTitle())));
				// write geometry
				if (currentObjectData.hasGeometry()) {
					String geometry = currentObjectData.getGeometry();
					// Geometry is space-separated points, each lon,lat with optional elevation and
					// time. Example: 11.5,47.2,812.6,1400000000000 becomes trkpt lat 47.2 lon
					// 11.5, an ele from MathUtils.round of 812.6 and a time from the millisecond
					// value.
					String[] locations = geometry.split(" ");
					for (int i = 0; i < locations.length; i++) {
						String[] locationvalue = locations[i].split(",");
						writer.println(String.format("<trkpt lat=\"%s\" lon=\"%s\">",
								locationvalue[1],
								locationvalue[0]));
						if (locationvalue.length > 2 && locationvalue[2] != null && !locationvalue[2].trim().equals("")) {
							// Integer.MAX_VALUE marks an elevation that failed to parse, so no ele
							// element is written for it.
							int heightValue = Integer.MAX_VALUE;
							try {
								heightValue = MathUtils.round(Double.parseDouble(locationvalue[2]));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (heightValue != Integer.MAX_VALUE) {
								writer.println(String.format("<ele>%s</ele>", Integer.toString(heightValue)));
							}
						}
						if (locationvalue.length > 3) {
							// The time field is first read as epoch milliseconds; if that fails it
							// is parsed as a date string, and if that also fails the point gets no
							// time element.
							String formattedTime = null;
							try {
								formattedTime = DateParser.fromMillis(Long.parseLong(locationvalue[3]));
							} catch (NumberFormatException e) {
								try {
									formattedTime = DateParser.fromCalendar(DateParser.toCalendar(locationvalue[3]));
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							if (formattedTime != null) {
								writer.println(String.format("<time>%s</time>",
										formattedTime));
							}
						}
						writer.println("</trkpt>");
					}
				}
				writer.println("</trkseg></trk></gpx>");
				writer.flush();
				writer.close();
				exported = true;
			} catch (Exception e) {
				// Any failure while writing removes both the cached entry and the partial .gpx
				// file, leaving exported false.
				if (file != null) {
					file.delete();
				}
				if (exportFile != null) {
					exportFile.delete();
				}
				e.printStackTrace();
			}
		}
		return exported;
	}

	/**
	 * Gives the track a new file name from FileUtils, used as both title and id, then replaces any
	 * existing .tour folder of that name and caches the track into it. Returns true only if all of
	 * this ran without an exception; the track object keeps its new title and id even when a later
	 * step fails.
	 */
	public static boolean prepareGPXTrackDirectory(Context context, GPXTrack track) {
		boolean result = false;
		if (track != null) {
			try {
				File saveDir = MyApplication.getTracksDirectory();

				String newSaveFilename = FileUtils.getNewSaveFilename(saveDir, track.getTitle(),
						"tour");
				track.setTitle(newSaveFilename);
				track.setId(newSaveFilename);

				File relatedDir = new File(saveDir, track.generateFilename().concat(".tour"));
				File file = new File(relatedDir, "tour");

				FileUtils.deleteFolder(relatedDir);

				file.mkdirs();

				OAApiV1.instance(context).cacheGPXTrackToFile(track, file);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static List<GPXTrack> importTour(Context context, Uri gpxTrackFileUri) {
		return GpxParser.parseFromFile(context, gpxTrackFileUri, -2);
	}

	public static List<GPXTrack> importTour(Context context, File filePath) {
		return importTour(context, Uri.fromFile(filePath));
	}

	/**
	 * True only if the tracks directory exists and holds at least one plain file whose name ends
	 * in .gpx, ignoring case.
	 */
	public static boolean hasGPXTracks() {
		boolean gpxFilesExist = false;
		File saveDir = MyApplication.getTracksDirectory();
		if (saveDir.exists()) {
			File[] files = saveDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					return !pathname.isDirectory()
							&& pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".gpx");
				}
			});
			if (files != null && files.length > 0) {
				gpxFilesExist = true;
			}
		}
		return gpxFilesExist;
	}

	/**
	 * Any exception while scanning is only printed, so the set holds whatever tracks were gathered
	 * up to that point; saved-offline flags are still applied afterwards.
	 */
	public static Set<TourOrPoi> getGPXTracks(Context context) {
		Set<TourOrPoi> trackList = new HashSet<TourOrPoi>();
		try {
			File saveDir = MyApplication.getTracksDirectory();
			if (saveDir.exists()) {
				File[] trackfiles = saveDir.listFiles(new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return !pathname.isDirectory()
								&& pathname.getName().toLowerCase(Locale.getDefault()).endsWith(".gpx");
					}
				});
				Log.e(GPXUtils.class, "Found " + trackfiles.length + " gpx files...");
				for (int i = 0; i < trackfiles.length; i++) {
					File trackfile = trackfiles[i];
					// Strips the four-character .gpx suffix to find the matching folder, e.g.
					// Walk.gpx leads to Walk.tour/tour.
					File relatedDir = new File(saveDir, trackfile.getName().substring(0,
							trackfile.getName().length() - 4).concat(".tour"));
					File file = new File(relatedDir, "tour");
					if (relatedDir.exists() && relatedDir.isDirectory() && file.exists() && file.isFile()) {
						GPXTrack gpxTrack = OAApiV1.instance(context).receiveGPXGsonFromFile(file);
						// A cache entry that cannot be read back causes the whole .tour folder to
						// be deleted; the .gpx file stays and is converted on the next listing.
						if (gpxTrack == null) {
							Log.i(GPXUtils.class, "File could not be added to list. Deleting .tour folder");
							FileUtils.deleteFolder(relatedDir);
						}
						else {

							// Image ids are swapped for file URLs when a matching PNG exists in
							// the folder, so the id then points at the local file.
							if (gpxTrack.getGpxImages() != null) {
								for (GPXImage image : gpxTrack.getGpxImages()) {
									File imageFile = new File(relatedDir, image.getId() + ".png");
									if (imageFile.exists()) {
										image.setId("file://".concat(imageFile.getAbsolutePath()));
									}
								}
							}
							trackList.add(gpxTrack);
							Log.e(GPXUtils.class, "File added to list");
						}
					}
					else {
						Log.e(GPXUtils.class, "File needs to be converted");
						// this is an old gpx file that was not yet imported
						// to the new structure -> import file:
						List<GPXTrack> parsedData = importTour(context, trackfile);
						// A .gpx file may yield several tracks; each gets its own folder and only
						// those prepared without error are listed.
						if (parsedData != null && parsedData.size() > 0) {
							for (GPXTrack g : parsedData) {
								if (g != null) {
									// add parsed gpx to list
									if (prepareGPXTrackDirectory(context, g)) {
										trackList.add(g);
									}
								}
							}
							Log.v(GPXUtils.class, "Parsed gpx data and created" + parsedData.size() + " track objects");
						}
						else {
							Log.e(GPXUtils.class, "Error while parsing gpx data");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        // Marks each listed track whose id is in the saved-offline set; a null set leaves all
        // flags untouched.
        HashSet<String> saveOfflineSet = OAApiV1.instance(context).getSaveOfflineSet();
	    if (saveOfflineSet != null){
		    for(TourOrPoi t : trackList){
			    if (saveOfflineSet.contains(t.getId())){
				    t.setSavedOffline(true);
			    }
		    }
	    }

		return trackList;
	}

	public static String generateAndStoreElevationProfileImage(File relatedDir, DetailedTourOrPoi currentObjectData) {
		String path = null;
		// Skips the image when there is no geometry, only one point, a first point without an
		// elevation field, or zero length. Example: 11.5,47.2 11.6,47.3 has two fields in its
		// first point, so null is returned.
		if (!currentObjectData.hasGeometry() || currentObjectData.getGeometry().indexOf(" ") <= -1 ||
				currentObjectData.getGeometry().substring(0, currentObjectData.getGeometry().indexOf(" ")).split(",").length <= 2
				|| currentObjectData.getLength() == 0) {
			return path;// no need to fill this if we have no elevation data etc.
		}

		ArrayList<Location> poiLocations = new ArrayList<Location>();
		// Markers come from GPX waypoints, with altitude and title in the extras, or from routing
		// addresses with only coordinates; other types get no markers.
		if (currentObjectData.isOfType(DetailedTourOrPoiType.gpxtrack) && currentObjectData instanceof GPXTrack) {
			GPXTrack currentTrack = (GPXTrack) currentObjectData;
			if (currentTrack.getGpxWaypoints() != null) {
				for (GPXWaypoint gpxWaypoint : currentTrack.getGpxWaypoints()) {
					Location tmpLocation = new Location("tmp");
					tmpLocation.setLatitude(gpxWaypoint.getLatitude());
					tmpLocation.setLongitude(gpxWaypoint.getLongitude());
					tmpLocation.setAltitude(gpxWaypoint.getAltitude());
					Bundle extras = new Bundle();
					extras.putString("title", gpxWaypoint.getTitle());
					tmpLocation.setExtras(extras);
					poiLocations.add(tmpLocation);
				}
			}
		}
		else if (currentObjectData.isOfType(DetailedTourOrPoiType.routingTour)) {
			RoutingContainer routingContainer = currentObjectData.getRoutingContainer();
			if (routingContainer != null) {
				Vector<RoutingAddress> routingItems = routingContainer.getItems();
				if (routingItems != null) {
					for (RoutingAddress address : routingItems) {
						Location l = new Location("ElevationProfileMarker");
						l.setLatitude(address.getLatitude());
						l.setLongitude(address.getLongitude());
						poiLocations.add(l);
					}
				}
			}
		}
		Bitmap elevationProfileBitmap = ElevationProfileFragment.createElevationProfileBitmap(MyApplication.getAppContext(),
				currentObjectData.getGeometry(),
				currentObjectData.getLength(), poiLocations);
		// An old image is deleted first; the returned path is null if writing the new bitmap
		// fails.
		File elevationProfileFile = new File(relatedDir,
				MyApplication.getStringValue(R.string.Hoehenprofil) + ".png");
		// remove the file if it already exists
		if (elevationProfileFile.exists()) {
			elevationProfileFile.delete();
		}
		// write the elevation profile to an image file if possible
		if (ImageUtils.writeBitmapToFile(elevationProfileBitmap, elevationProfileFile)) {
			path = elevationProfileFile.getAbsolutePath();
		}
		return path;
	};

	public static String generateAndStoreStatisticFile(File relatedDir, GPXTrack currentTrack) {
		String path = null;
		// The file name is taken from a string resource; any existing file of that name is
		// replaced.
		File exportFile = new File(relatedDir, MyApplication.getStringValue(R.string.Statistik) + ".html");
		if (exportFile.exists()) {
			exportFile.delete();
		}
		try {
			// write the data to the file
			BufferedWriter writer = new BufferedWriter(new FileWriter(exportFile));
			TrackStatisticTemplate t = new TrackStatisticTemplate(MyApplication.getAppContext());
			// The template is filled without its elevation profile part and its generated content
			// written out; the path is returned only if no IOException occurred.
			t.setParseElevationProfile(false);
			t.populateWebView(currentTrack, null);
			writer.write(t.getGeneratedContent());
			writer.flush();
			writer.close();
			path = exportFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Wraps the text in one CDATA section; e.g. a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, so
	 * the text's own end marker closes one section and the rest continues in the next.
	 */
	private static String cDataEscape(String string) {
		// split any CDATA end marker inside the text so it cannot close the section
		return CDATA_START.concat(string.replace(CDATA_END, "]]]]><![CDATA[>")).concat(CDATA_END);
	}
}
