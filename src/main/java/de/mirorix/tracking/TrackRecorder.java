/*
 * Builds a recorded track from GPS fixes under a start/pause/stop state, keeping running time
 * totals and deriving distance, speeds, altitude range and ascent from the stored points. GPS
 * fixes arrive through onNewGPSLocation, which filters them by accuracy and distance before
 * storing them and notifying listeners; network fixes only update the last position. Recording and
 * movement time are each kept as a stored total plus an open span's start timestamp, folded into
 * the total on pause, stop or when movement ends. A TickerThread reports the recording time to
 * listeners about once a second while started.
 */
package de.mirorix.tracking;

import android.location.Location;

import de.mirorix.location.LocationManagement;
import de.mirorix.objects.GPXTrack;
import de.mirorix.routeguidance.Distance;
import de.mirorix.utils.GeometryCalculator;
import de.mirorix.utils.MathUtils;
import de.mirorix.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Records a track from GPS locations and calculates its statistics.
 */
public class TrackRecorder implements LocationManagement.OnNewLocationListener {

  /**
   * Only STARTED lets fixes become track points and lets time accrue.
   */
  public enum RecordingStatus {
    STARTED, PAUSED, STOPPED
  }

  public RecordingStatus                mStatus                   = RecordingStatus.STOPPED;
  /**
   * Highest fix speed seen, in m/s as reported by Location; multiplied by 3.6 for km/h.
   */
  private float                         mMaxSpeed                 = 0f;
  /**
   * Start of the current STARTED span; its whole seconds are added to mRecordingTimeInSeconds on
   * pause or stop.
   */
  private long                          mStartTimeMillis          = 0;
  private int                           mRecordingTimeInSeconds   = 0;
  /**
   * Start of the current movement span, meaningful only while mIsMoving is true.
   */
  private long                          mStartTimeMillisMovement  = 0;
  private int                           mMovementTimeInSeconds    = 0;
  private boolean                       mIsMoving                 = false;

  private Location                      mLastPosition;

  private LocationManagement            locationManagement        = LocationManagement.instance();
  private Vector<Location>              mTrackPoints              = new Vector<Location>();
  /**
   * Only points appended live since the last clear; points loaded by initTrackingData go into
   * mTrackPoints alone, so getCollectedAscent counts only ascent gathered live.
   */
  private Vector<Location>              mNewTrackPoints           = new Vector<Location>();
  /**
   * The same list object is handed to the TickerThread, so listeners added later also receive
   * ticks.
   */
  private ArrayList<ITrackRecorderListener> mListeners            = new ArrayList<ITrackRecorderListener>();
  private TickerThread                  mTickerThread;

  // ----------------------------------------------------------------------------------------------
  // Lifecycle management, start, stop and pause
  // ----------------------------------------------------------------------------------------------

  protected RecordingStatus getRecordingStatus() {
    return mStatus;
  }

  public boolean startOrResumeTracking() {
    boolean result = false;

    // If enabling fails the status falls back to STOPPED, which also turns a paused recording into
    // a stopped one.
    mStatus = RecordingStatus.STARTED;
    result = locationManagement.enableAccurateTracking(this);

    if (result) {
      // A fresh timestamp opens a new span; earlier spans are already summed in
      // mRecordingTimeInSeconds.
      mStartTimeMillis = System.currentTimeMillis();
      mStatus = RecordingStatus.STARTED;
      notifyListenersAboutRecordingStatus();

      // A Thread can be started only once, so a new ticker replaces the old one on every resume.
      if (mTickerThread != null) mTickerThread.stopMe();
      mTickerThread = new TickerThread(mListeners);
      mTickerThread.startMe();
    } else {
      mStatus = RecordingStatus.STOPPED;
    }

    return result;
  }

  public void pauseTracking() {
    locationManagement.disableAccurateTracking(this);
    // Closes an open movement span before the status changes, so paused time is never counted as
    // movement.
    notMoving();

    // Only a running span is added, so pausing twice or pausing after a stop adds no time.
    if (mStatus == RecordingStatus.STARTED) {
      mRecordingTimeInSeconds += MathUtils.getSecondsSince(mStartTimeMillis);
    }
    mStatus = RecordingStatus.PAUSED;
    notifyListenersAboutRecordingStatus();

    if (mTickerThread != null) mTickerThread.stopMe();
  }

  public void stopTracking() {
    locationManagement.removeLocationListener(this);
    notMoving();

    if (mStatus == RecordingStatus.STARTED) {
      mRecordingTimeInSeconds += MathUtils.getSecondsSince(mStartTimeMillis);
    }
    mStatus = RecordingStatus.STOPPED;
    notifyListenersAboutRecordingStatus();

    if (mTickerThread != null) mTickerThread.stopMe();
  }

  protected void notifyListenersAboutRecordingStatus() {
    for (ITrackRecorderListener tl : mListeners) {
      if (tl != null) tl.onRecordingStatusChanged(this.getRecordingStatus());
    }
  }

  // ----------------------------------------------------------------------------------------------
  // stats-calculation
  // ----------------------------------------------------------------------------------------------

  protected int getCurrentRecordingTimeInSeconds() {
    // E.g. 300 s stored and started 45 s ago gives 345; when paused or stopped only the stored
    // total is returned.
    return mStatus == RecordingStatus.STARTED
            ? MathUtils.getSecondsSince(mStartTimeMillis) + mRecordingTimeInSeconds
            : mRecordingTimeInSeconds;
  }

  public int getCurrentMovementTimeInSeconds() {
    // Time only grows while both recording and moving; otherwise the stored total is returned.
    return mStatus == RecordingStatus.STARTED && mIsMoving
            ? MathUtils.getSecondsSince(mStartTimeMillisMovement) + mMovementTimeInSeconds
            : mMovementTimeInSeconds;
  }

  protected double getMinAltitude() {
    return GeometryCalculator.getMinAltitude(mTrackPoints);
  }

  protected double getMaxAltitude() {
    return GeometryCalculator.getMaxAltitude(mTrackPoints);
  }

  public int getCollectedAscent() {
    // Index 0 of the returned pair is the ascent, rounded to an int.
    double[] ascentDescent = GeometryCalculator.getAscentAndDescent(mNewTrackPoints);
    return MathUtils.round(ascentDescent[0]);
  }

  protected double[] getAscentAndDescent() {
    return GeometryCalculator.getAscentAndDescent(mTrackPoints);
  }

  public double getLengthInMeters() {
    double length = 0.0;

    // Sums Location.distanceTo between consecutive points in metres; with fewer than two points
    // the result is 0.
    for (int i = 0; i < mTrackPoints.size() - 1; i++) {
      length += mTrackPoints.get(i).distanceTo(mTrackPoints.get(i + 1));
    }

    return length;
  }

  protected double getTotalAverageSpeedInKmh() {
    double result = 0d;
    int recordingTime = getCurrentRecordingTimeInSeconds();
    if (recordingTime > 0) {
      // Metres per second times 3.6 gives km/h, e.g. 1200 m over 600 s is 2 m/s or 7.2 km/h; this
      // uses total recording time, standing time included.
      result = (getLengthInMeters() / getCurrentRecordingTimeInSeconds()) * 3.6d;
    }
    return result;
  }

  protected double getAverageSpeedInKmh() {
    double result = 0d;
    int movementTime = getCurrentMovementTimeInSeconds();
    if (movementTime > 0) {
      // Same conversion as above but over movement time only, so stops do not lower the value.
      result = (getLengthInMeters() / getCurrentMovementTimeInSeconds()) * 3.6d;
    }
    return result;
  }

  protected float getMaxSpeedInKmh() {
    return mMaxSpeed * 3.6f;
  }

  private void moving() {
    // Repeated calls while already moving keep the original span start.
    if (!mIsMoving) {
      mStartTimeMillisMovement = System.currentTimeMillis();
      mIsMoving = true;
    }
  }

  private void notMoving() {
    // Folds the open movement span into the total once; calling it again while not moving does
    // nothing.
    if (mIsMoving) {
      mMovementTimeInSeconds += MathUtils.getSecondsSince(mStartTimeMillisMovement);
      mIsMoving = false;
    }
  }

  public void addTrackRecorderListener(final ITrackRecorderListener listener) {
    // A listener already registered is not added twice.
    if (!mListeners.contains(listener)) mListeners.add(listener);
  }

  protected void removeTrackRecorderListener(final ITrackRecorderListener listener) {
    mListeners.remove(listener);
  }

  public Location getLastTrackPoint() {
    return mTrackPoints.size() > 0 ? mTrackPoints.lastElement() : null;
  }

  public Location getLastPosition() {
    return mLastPosition;
  }

  // ----------------------------------------------------------------------------------------------
  // Loading previously recorded track data
  // ----------------------------------------------------------------------------------------------

  protected void clearTrackPoints() {
    mTrackPoints.clear();
    mNewTrackPoints.clear();
  }

  protected void initTrackingData(final GPXTrack trackData) {
    // Replaces all points with the stored track and restores its time totals; both start
    // timestamps are zeroed because no span is open after loading.
    clearTrackPoints();

    mStartTimeMillis = 0;
    mStartTimeMillisMovement = 0;
    mRecordingTimeInSeconds = trackData.getRecordingTime();
    mMovementTimeInSeconds = trackData.getMovementTime();
    // The stored maximum is in km/h and is converted back to m/s.
    mMaxSpeed = (float) trackData.getMaxSpeed() / 3.6f;

    if (trackData.hasGeometry()) {
      // Geometry is a space-separated list of "lon,lat[,alt[,time]]" tuples; a tuple lacking
      // longitude or latitude, or with an unparseable one, throws out of this method.
      String[] trackPoints = trackData.getGeometry().split(" ");

      for (int i = 0; i < trackPoints.length; i++) {
        Location load = new Location("trackpoint_" + i);
        String[] pointData = trackPoints[i].split(",");
        double longitude = Double.parseDouble(pointData[0]);
        load.setLongitude(longitude);
        double latitude = Double.parseDouble(pointData[1]);
        load.setLatitude(latitude);
        // optional altitude field
        try {
          if (pointData.length > 2 && pointData[2] != null && !pointData[2].trim().equals("")) {
            double altitude = Double.parseDouble(pointData[2]);
            if (!Double.isNaN(altitude)) {
              load.setAltitude(altitude);
            }
          }
        } catch (NumberFormatException ex) {
          ex.printStackTrace();
        }

        // optional time field, in milliseconds or else in seconds
        try {
          if (pointData.length > 3) {
            try {
              // A whole number is taken as milliseconds, e.g. "1500000000" stays 1500000000 ms; a
              // decimal such as "1500000000.5" fails here and is read as seconds, giving
              // 1500000000000 ms.
              load.setTime(Long.parseLong(pointData[3]));
            } catch (NumberFormatException e) {
              e.printStackTrace();
              try {
                load.setTime(((long) Double.parseDouble(pointData[3])) * 1000);
              } catch (Exception ex2) {
                ex2.printStackTrace();
              }
            }
          }
        } catch (NumberFormatException ex) {
          ex.printStackTrace();
        }
        mTrackPoints.add(load);
      }
    }
  }

  // ----------------------------------------------------------------------------------------------
  // LOCATION MANAGEMENT CALLBACK
  // ----------------------------------------------------------------------------------------------
  @Override
  public void onNewGPSLocation(final Location location) {
    // The last position is updated for every fix, including those that are not recorded.
    mLastPosition = location;

    // without a previous track point, ignore locations that were not recorded within the last minute
    if (getLastTrackPoint() != null || location.getTime() >= (System.currentTimeMillis() - UnitUtils.ONE_MINUTE_MILLIS)) {
      // Fixes count only while recording and only with a reported accuracy of at most 100.
      if (mStatus == RecordingStatus.STARTED && location.hasAccuracy() && location.getAccuracy() <= 100) {
        float dist2last = Distance.pointToPoint(location, getLastTrackPoint());

        // A fix becomes a track point if it is the first, if it moved at least its own accuracy
        // radius from the last point, or, with accuracy at most 10, if it moved more than 1. E.g.
        // accuracy 20 at distance 15 is rejected; accuracy 8 at distance 3 is accepted.
        if (getLastTrackPoint() == null || dist2last >= location.getAccuracy()
                || (location.getAccuracy() <= 10 && dist2last > 1)) {
          mMaxSpeed = (location.hasSpeed() && location.getSpeed() > mMaxSpeed) ? location.getSpeed() : mMaxSpeed;
          moving();

          // The same Location object goes into both lists and is passed to listeners.
          mTrackPoints.add(location);
          mNewTrackPoints.add(location);

          for (ITrackRecorderListener tl : mListeners) {
            if (tl != null) tl.onNewTrackPoint(mTrackPoints, location);
          }
        } else {
          // no new track point; check whether the user has stopped moving
          float time = (getLastTrackPoint() == null)
                  ? 0
                  : (location.getTime() - getLastTrackPoint().getTime()) / 1000.0f;
          time = time < 0.1f ? 0f : time; // prevent division by 0
          float speed = time == 0 ? 0f : (dist2last / time);
          if (speed < 0.25) {
            notMoving();
          }
        }
      }
    }
  }

  @Override
  public void onNewNetworkLocation(final Location location) {
    // Network fixes never become track points; listeners only get them as estimated locations.
    mLastPosition = location;

    for (ITrackRecorderListener tl : mListeners) {
      if (tl != null) tl.onNewEstimatedLocation(location);
    }
  }

  /**
   * Calls onTick with the current recording time about once a second until stopMe; stopMe only
   * clears the flag, so the thread ends after its current sleep, and an exception from a listener
   * or an interrupt ends it at once.
   */
  private class TickerThread extends Thread {
    private boolean               mRunning = false;
    private List<ITrackRecorderListener> mTickListeners;

    public TickerThread(final List<ITrackRecorderListener> tickListeners) {
      mRunning = false;
      mTickListeners = tickListeners;
    }

    public synchronized void startMe() {
      mRunning = true;
      super.start();
    }

    public synchronized void stopMe() {
      mRunning = false;
    }

    @Override
    public void run() {
      while (mRunning) {
        try {
          for (ITrackRecorderListener tl : mTickListeners) {
            if (tl != null) tl.onTick(getCurrentRecordingTimeInSeconds());
          }

          Thread.sleep(1000);
        } catch (Exception e) {
          break;
        }
      }
    }
  }
}
