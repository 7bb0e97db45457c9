/*
 * Reads GPX data through an XML pull parser opened on a content URI, either in a light pass that
 * collects only trk/rte titles or in a full pass that builds GPXTrack objects with geometry, start
 * position and nearby waypoints. Each reading method expects the parser to sit on the start tag it
 * handles and stops on the matching end tag, so the caller's next() moves past it. Waypoints are
 * buffered as they appear and matched against each track when that track has been read, so a
 * waypoint listed after a track is only compared with later tracks. Any exception is printed and
 * turned into a null result.
 */
package de.mirorix.tracking;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.location.LocationUtils;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.routeguidance.Distance;
import de.mirorix.utils.DateParser;
import de.mirorix.utils.FileUtils;
import de.mirorix.utils.GeometryCalculator;
import de.mirorix.utils.Log;
import de.mirorix.utils.MathUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses trk and rte elements of a GPX file, together with the waypoints that lie close to them.
 */
public class GpxParser {

  /**
   * CDATA delimiters that undoCDataEscape strips from names and descriptions wherever they occur
   * in the text.
   */
  private static final String  CDATA_START             = "<![CDATA[";
  private static final String  CDATA_END               = "]]>";
  /**
   * Both sentinels are negative, so readGpx reads every trk/rte for either; only
   * CONCATENATE_ALL_TRACKS then merges the results into one track.
   */
  public static final int      CONCATENATE_ALL_TRACKS  = -1;
  public static final int      READ_ALL_TRACKS         = -2;
  /**
   * Largest distance, in the units returned by Distance.pointToPoint, at which a waypoint is tied
   * to a track and snapped to a neighbouring vertex.
   */
  private static final int     MAX_WAYPOINT_DISTANCE   = 40;

  /**
   * Reads the titles of all tracks and routes in the given file.
   * @param context application context
   * @param contentUri file to parse
   * @return one entry per track title, preceded by a merge entry if there is more than one track
   */
  public static List<GPXTrack> parseTrackTitles(final Context context, final Uri contentUri) {
    // Any failure, such as an unopenable URI or malformed XML, is printed and yields null rather
    // than an empty list, so callers must check for null.
    try {
      final String filename = FileUtils.getContentName(context, contentUri);
      Log.i(GpxParser.class, "Reading titles from file " + (filename == null ? "null" : filename));
      XmlPullParser parser = createParser(context, contentUri);
      return readTrackTitles(parser);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Parses a gpx file. Provide the track index to extract only one track. Provide CONCATENATE_ALL_TRACKS to extract all
   * tracks and to concatenate them to a single track. READ_ALL tracks will return all tracks individually.
   *
   * @param context application context
   * @param contentUri file to parse
   * @param trackIndex track index to extract (see above)
   * @return found track(s) if available
   */
  public static List<GPXTrack> parseFromFile(final Context context, final Uri contentUri, final int trackIndex) {
    // Same error handling as parseTrackTitles: a NumberFormatException from a bad waypoint
    // coordinate also ends here with null.
    try {
      final String filename = FileUtils.getContentName(context, contentUri);
      Log.i(GpxParser.class, "Parsing file " + (filename != null ? filename : "null"));
      XmlPullParser parser = createParser(context, contentUri);
      return readGpx(parser, trackIndex, filename);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Uses the platform default charset for the reader; the returned parser is at START_DOCUMENT,
   * which the reading loops step past with next().
   */
  private static XmlPullParser createParser(final Context context, final Uri contentUri) throws FileNotFoundException,
          XmlPullParserException {
    InputStream in_s = context.getContentResolver().openInputStream(contentUri);
    BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));
    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(reader);
    return parser;
  }

  /**
   * Walks the whole document once and takes only the first name element directly inside each trk
   * or rte as its title; name elements of nested points are skipped, and a trk or rte without a
   * name element gets a generated title.
   */
  private static List<GPXTrack> readTrackTitles(final XmlPullParser parser) throws XmlPullParserException, IOException {
    List<GPXTrack> tracks = new ArrayList<GPXTrack>();
    while (!isAtEndOfDocument(parser)) {
      if (isAtStartTag(parser, "trk") || isAtStartTag(parser, "rte")) {
        String endTag = isAtStartTag(parser, "trk") ? "trk" : "rte";

        boolean alreadyFoundTitle = false;
        // A title must be a direct child of trk/rte, one level below this depth, so name elements
        // inside rtept or trkpt are never taken as the title.
        int trackDepth = parser.getDepth();

        // Step into the element so the inner loop does not see the trk/rte start tag again.
        parser.next();
        while (!isAtEndTag(parser, endTag)) {
          if (!alreadyFoundTitle && parser.getDepth() == trackDepth + 1 && isAtStartTag(parser, "name")) {
            alreadyFoundTitle = true;
            // Move to the text event; for an empty name element the next event is the end tag,
            // whose getText() is null, so a numbered title is generated instead.
            parser.next();
            GPXTrack track = new GPXTrack();
            if (parser.getText() != null) {
              track.setTitle(undoCDataEscape(parser.getText()));
            } else {
              // Numbering follows the list size, e.g. with two titles already read the third track
              // becomes "track3".
              track.setTitle("track" + (tracks.size() + 1));
            }

            Log.i(GpxParser.class, "tag: " + endTag + ", title: " + track.getTitle());
            tracks.add(track);
          }
          parser.next();
        }
        // A trk/rte with no name child still gets an entry, so the list keeps one entry per track
        // in document order.
        if (!alreadyFoundTitle) {
          GPXTrack track = new GPXTrack();
          track.setTitle("track" + (tracks.size() + 1));
          tracks.add(track);
        }
      }
      parser.next();
    }

    // With two or more tracks a merge entry is inserted at index 0, shifting every track entry by
    // one; with zero or one track the list is returned as read, possibly empty.
    if (tracks.size() > 1) {
      // add a merged track
      GPXTrack mergedTrack = new GPXTrack();
      mergedTrack.setTitle(MyApplication.getStringValue(R.string.alle_Tracks_zusammenfuehren));
      tracks.add(0, mergedTrack);
    }
    return tracks;
  }

  private static List<GPXTrack> readGpx(final XmlPullParser parser, final int trackIndex, final String filename)
          throws XmlPullParserException, IOException {
    ArrayList<GPXWaypoint> waypoints = new ArrayList<GPXWaypoint>();
    List<GPXTrack> tracks = new ArrayList<GPXTrack>();
    // Starts at -1 so the first trk/rte gets index 0, matching the trackIndex parameter.
    int currentTrackIndex = -1;
    while (!isAtEndOfDocument(parser)) {
      // read waypoints
      if (isAtStartTag(parser, "wpt")) {
        Log.e(GpxParser.class, "Found waypoint");
        waypoints.add(readWayPoint(parser));
      } else {
        if (isAtStartTag(parser, "trk") || isAtStartTag(parser, "rte")) {
          currentTrackIndex++;
          Log.e(GpxParser.class, "Found track/rte element");
          // A negative trackIndex selects every track; otherwise only the one with this index is
          // read, e.g. 1 reads just the second trk of a file. Unselected tracks are walked event
          // by event by the outer loop without being read.
          if (trackIndex < 0 || trackIndex == currentTrackIndex) {
            GPXTrack track = new GPXTrack();

            track.setType(DetailedTourOrPoiType.gpxtrack.name());
            List<Location> trackPoints = readTrack(parser, track);

            ArrayList<GPXWaypoint> matchedWaypoints = new ArrayList<GPXWaypoint>();
            // Walking backwards lets waypoints.remove(i) drop a matched waypoint without shifting
            // the indexes still to visit; removal attaches each waypoint to at most one track.
            for (int i = waypoints.size() - 1; i >= 0; i--) {
              GPXWaypoint waypoint = waypoints.get(i);
              Location p = LocationUtils.createLocation(waypoint);
              // Nearest location on the track polyline as computed by Distance.getPlumb; only
              // waypoints within MAX_WAYPOINT_DISTANCE of it are considered.
              Location plumb = Distance.getPlumb(p, trackPoints);
              if (Distance.pointToPoint(p, plumb) <= MAX_WAYPOINT_DISTANCE) {
                // Finds the segment holding the plumb point within 1.0 and snaps the waypoint to
                // its start, else its end, else onto the plumb point itself, which is then
                // inserted as a new vertex. E.g. plumb 25 from p1 takes p1's coordinates; 60 from
                // p1 and 45 from p2 keeps the plumb. If no segment matches, the waypoint stays
                // buffered for later tracks.
                for (int k = 0; k < trackPoints.size() - 1; k++) {
                  Location p1 = trackPoints.get(k);
                  Location p2 = trackPoints.get(k + 1);
                  if (Distance.pointToLine(plumb, p1, p2) <= 1.0f) {
                    if (Distance.pointToPoint(plumb, p1) <= MAX_WAYPOINT_DISTANCE) {
                      assignLocation(waypoint, p1);
                    } else {
                      if (Distance.pointToPoint(plumb, p2) <= MAX_WAYPOINT_DISTANCE) {
                        assignLocation(waypoint, p2);
                      } else {
                        assignLocation(waypoint, plumb);
                        // make sure the track contains this node!
                        trackPoints.add(k + 1, plumb);
                      }
                    }
                    matchedWaypoints.add(waypoint);
                    waypoints.remove(i);
                    // Leaving the segment loop right away keeps it from walking the list that the
                    // insertion has just lengthened.
                    break;
                  }
                }
              }
            }

            // A track without any points keeps the default start coordinates.
            if (trackPoints.size() > 0) {
              Location first = trackPoints.get(0);
              track.setLatitude(first.getLatitude());
              track.setLongitude(first.getLongitude());
              track.setAltitude(MathUtils.round(first.getAltitude()));
            }

            if (!track.hasTitle()) {
              // The file name has ".gpx" replaced by a space and a 1-based number added, e.g.
              // "hike.gpx" and the third track give "hike Track3"; without a file name the title
              // is just "Track3".
              track.setTitle(((filename != null) ? filename.replace(".gpx", " ") : "").concat("Track" + (currentTrackIndex + 1)));
            }
            // The id is the title, so two tracks with the same name get the same id.
            track.setId(track.getTitle());

            track.setGeometry(GeometryCalculator.getGeometry(trackPoints));
            track.setGpxWaypoints(matchedWaypoints);

            Log.i(GpxParser.class, "adding " + matchedWaypoints.size() + " waypoints");
            tracks.add(track);
          }
        }
      }
      parser.next();
    }

    if (tracks != null && tracks.size() > 0) {
      // Merging keeps the first track's start position and altitude, joins the geometry strings
      // with single spaces and lists the part titles in the long text, e.g. tracks A, B, C give
      // "A, B, C". The title is the file name without ".gpx", or the first track's title if there
      // is no file name.
      if (trackIndex == CONCATENATE_ALL_TRACKS) {
        GPXTrack firstTrack = tracks.get(0);
        // combine all tracks together
        GPXTrack combinedTrack = new GPXTrack();
        combinedTrack.setTitle((filename != null ? filename.replace(".gpx", "") : firstTrack.getTitle()));
        combinedTrack.setId(combinedTrack.getTitle());
        combinedTrack.setType(DetailedTourOrPoiType.gpxtrack.name());
        combinedTrack.setLongitude(firstTrack.getLongitude());
        combinedTrack.setLatitude(firstTrack.getLatitude());
        combinedTrack.setAltitude(firstTrack.getAltitude());
        combinedTrack.setGeometry(firstTrack.getGeometry());
        combinedTrack.setLongText(firstTrack.getTitle());
        combinedTrack.setGpxWaypoints(firstTrack.getGpxWaypoints());
        for (int i = 1; i < tracks.size(); i++) {
          GPXTrack partialTrack = tracks.get(i);
          combinedTrack.setGeometry(combinedTrack.getGeometry().concat(" ").concat(partialTrack.getGeometry()));
          combinedTrack.setLongText(combinedTrack.getLongText().concat(", ").concat(partialTrack.getTitle()));
          // Waypoints of every part are appended in track order.
          ArrayList<GPXWaypoint> carryOverWaypoints = combinedTrack.getGpxWaypoints();
          carryOverWaypoints.addAll(partialTrack.getGpxWaypoints());
          combinedTrack.setGpxWaypoints(carryOverWaypoints);
        }
        // The result then holds only the combined track.
        tracks.clear();
        tracks.add(combinedTrack);
      }
    }

    return tracks;
  }

  /**
   * Copies coordinates and rounded altitude so the waypoint lies exactly on the track geometry.
   */
  private static void assignLocation(final GPXWaypoint w, final Location p) {
    w.setLongitude(p.getLongitude());
    w.setLatitude(p.getLatitude());
    w.setAltitude(MathUtils.round(p.getAltitude()));
  }

  /**
   * Reads name, lat and lon attributes of a wpt start tag, then ele and name children until the
   * closing wpt tag; a name child overrides a name attribute, and the title also becomes the id. A
   * malformed lat, lon or ele throws NumberFormatException, which is not caught here.
   */
  private static GPXWaypoint readWayPoint(final XmlPullParser parser) throws XmlPullParserException, IOException {
    GPXWaypoint wp = new GPXWaypoint();
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      if (parser.getAttributeName(i).equals("name")) {
        wp.setTitle(undoCDataEscape(parser.getAttributeValue(i)));
        wp.setId(wp.getTitle());
      } else {
        if (parser.getAttributeName(i).equals("lat")) {
          wp.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
        } else {
          if (parser.getAttributeName(i).equals("lon")) {
            wp.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
          } else {
            if (parser.getAttributeName(i).equals("desc")) {
            }
          }
        }
      }
    }

    parser.next();
    while (!isAtEndTag(parser, "wpt")) {
      if (isAtStartTag(parser, "ele")) {
        parser.next();
        if (parser.getText() != null) {
          wp.setAltitude(MathUtils.round(Double.parseDouble(parser.getText())));
        }
      } else {
        if (isAtStartTag(parser, "name")) {
          parser.next();
          if (parser.getText() != null) {
            wp.setTitle(undoCDataEscape(parser.getText()));
            wp.setId(wp.getTitle());
          }
        }
      }
      parser.next();
    }
    return wp;
  }

  /**
   * Collects the points of one trk or rte: rtept children directly and trkpt children inside every
   * trkseg, with all segments appended into one list in document order. Name and desc set title
   * and long text; a name nested in a point is never seen here because readTrackPoint consumes the
   * point's events itself. Points whose coordinates fail to parse are dropped.
   */
  private static List<Location> readTrack(final XmlPullParser parser, final GPXTrack track)
          throws XmlPullParserException, IOException {
    List<Location> trackPoints = new ArrayList<Location>();

    // Chosen while the start tag is still current, before next() moves on.
    String endTag = isAtStartTag(parser, "trk") ? "trk" : "rte";

    int eventType = parser.next();
    // isAtEndTag also returns true at the end of the document, so this loop cannot run past it.
    while (!isAtEndTag(parser, endTag)) {
      if (eventType == XmlPullParser.START_TAG) {
        Log.e(GpxParser.class, "STARTTAG: " + parser.getName());
      }
      if (isAtStartTag(parser, "name")) {
        parser.next();
        if (parser.getText() != null) {
          track.setTitle(undoCDataEscape(parser.getText()));
        }
      } else {
        if (isAtStartTag(parser, "desc")) {
          parser.next();
          if (parser.getText() != null) {
            track.setLongText(undoCDataEscape(parser.getText()));
          }
        } else {
          if (isAtStartTag(parser, "rtept")) {
            Location point = readTrackPoint(parser);
            if (point != null) {
              trackPoints.add(point);
            }
          } else {
            if (isAtStartTag(parser, "trkseg")) {
              eventType = parser.next();
              Log.e(GpxParser.class, "TRKSEG Element, eventtype = " + eventType);
              // read line segment
              while (!isAtEndTag(parser, "trkseg")) {
                if (isAtStartTag(parser, "trkpt")) {
                  Location point = readTrackPoint(parser);
                  if (point != null) {
                    trackPoints.add(point);
                  }
                }
                parser.next();
              }
            }
          }
        }
      }
      eventType = parser.next();
    }

    return trackPoints;
  }

  /**
   * Builds a Location from lat/lon attributes, then ele and time children up to the closing tag.
   * Bad coordinates yield null with the parser still on the start tag, so the caller's loop walks
   * the point's children itself; a missing lat or lon attribute leaves that coordinate at
   * Location's default. A bad ele is stored as 0 and a bad time as 0 ms.
   */
  private static Location readTrackPoint(final XmlPullParser parser) throws XmlPullParserException, IOException {
    String endTag = isAtStartTag(parser, "trkpt") ? "trkpt" : "rtept";
    Location point = new Location("geometry");
    try {
      for (int i = 0; i < parser.getAttributeCount(); i++) {
        if (parser.getAttributeName(i).equals("lat")) {
          point.setLatitude(Double.parseDouble(parser.getAttributeValue(i)));
        } else {
          if (parser.getAttributeName(i).equals("lon")) {
            point.setLongitude(Double.parseDouble(parser.getAttributeValue(i)));
          }
        }
      }
    } catch (NumberFormatException ex) {
      Log.e(GpxParser.class, "Error while parsing latitude/longitude");
      ex.printStackTrace();
      return null;
    }

    parser.next();
    while (!isAtEndTag(parser, endTag)) {
      if (isAtStartTag(parser, "ele")) {
        parser.next();
        if (parser.getText() != null && parser.getText().length() > 0) {
          double altitude = 0d;
          try {
            altitude = Double.parseDouble(parser.getText());
          } catch (NumberFormatException ex) {
            Log.e(GpxParser.class, "Error while parsing altitude");
            ex.printStackTrace();
          }
          point.setAltitude(altitude);
        }
      }
      if (isAtStartTag(parser, "time")) {
        parser.next();
        if (parser.getText() != null && parser.getText().length() > 0) {
          long isoTime = 0l;
          try {
            // Converts the ISO timestamp text via DateParser into epoch milliseconds for
            // Location.setTime.
            isoTime = DateParser.toCalendar(parser.getText()).getTimeInMillis();
          } catch (ParseException ex) {
            Log.e(GpxParser.class, "Error while parsing iso timestamp");
            ex.printStackTrace();
          }
          point.setTime(isoTime);
        }
      }
      parser.next();
    }

    return point;
  }

  private static boolean isAtStartTag(final XmlPullParser parser, final String nodeName) throws XmlPullParserException {
    // The event type is checked first so getName() is only called on a tag event.
    return parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(nodeName);
  }

  private static boolean isAtEndTag(final XmlPullParser parser, final String nodeName) throws XmlPullParserException {
    // The end of the document counts as reaching any end tag, which gives every reading loop a
    // stop condition.
    return isAtEndOfDocument(parser)
            || parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(nodeName);
  }

  private static boolean isAtEndOfDocument(final XmlPullParser parser) throws XmlPullParserException {
    return parser.getEventType() == XmlPullParser.END_DOCUMENT;
  }

  private static String undoCDataEscape(final String string) {
    return string.replace(CDATA_START, "").replace(CDATA_END, "");
  }
}
