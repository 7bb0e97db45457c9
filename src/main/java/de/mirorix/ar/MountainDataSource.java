/*
 * Reads mountain peaks from a local database, keeps those within 150 km of the inherited last used
 * location, and turns the visible ones into AR markers. loadMarkers first collects region ids
 * whose reference point is in range. It then loads each region's peaks, computes distance, bearing
 * and elevation angle for each, and buckets them by whole-degree bearing. performCulling removes
 * peaks judged hidden behind nearer ones, and each survivor becomes a marker whose icon depends on
 * its distance band. The context and three icons are loaded once in the constructor and shared by
 * every marker.
 */
package de.mirorix.ar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.location.Location;
import android.util.SparseArray;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mountain source for the cache base class; the database is opened and closed within each
 * loadMarkers call.
 */
public class MountainDataSource extends CacheDataSource
{
    /**
     * Mutable per-peak record filled in loadMarkers and pruned by the culling passes; bearing is
     * in degrees from 0 up to 360.
     */
    private class MountainDummy
    {
        public String name;
        public double lat;
        public double lon;
        public double alt;
        public float distance;
        public float bearing;
        public float altAngle;

        /**
         * Treats rangeLimits as ascending near and far thresholds: with limits of 5000 and 20000,
         * a peak 12000 m away gets the middleground icon and one exactly 20000 m away gets the
         * background icon.
         */
        public MountainARMarker toARMarker(float[] rangeLimits)
        {
            Bitmap iconTmp = null;
            if (distance >= rangeLimits[1])
                iconTmp = mIconBackground;
            else if (distance >= rangeLimits[0])
                iconTmp = mIconMiddleground;
            else
                iconTmp = mIconForeground;
            // The altitude is truncated toward zero, so 2962.7 is shown as "(2962 m)".
            String nameAlt = name.concat(" (" + Integer.toString((int) alt) + " m)");
            return new MountainARMarker(mContext, nameAlt, lat, lon, alt, -1, iconTmp, bearing, altAngle, distance);
        }
    }
    
    /**
     * Orders peaks nearest first; the culling passes rely on this so that earlier entries are the
     * possible occluders.
     */
    private class MountainDummyComparator implements Comparator<MountainDummy>
    {
        @Override
        public int compare(MountainDummy lhs, MountainDummy rhs)
        {
            return lhs.distance < rhs.distance ? -1 : (lhs.distance > rhs.distance ? 1 : 0);
        }
    };
    
    private Context mContext;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Decoded once; foreground, middleground and background are used for near, middle and far
     * peaks.
     */
    private Bitmap mIconForeground;
    private Bitmap mIconMiddleground;
    private Bitmap mIconBackground;
    
    public MountainDataSource(Context context)
    {
        // A null context fails here rather than later inside resource decoding.
        if (context == null)
            throw new NullPointerException();
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(context);
        mIconForeground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mountain_foreground);
        mIconMiddleground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mountain_middleground);
        mIconBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mountain_background);
    }

    /**
     * mLastUsedLocation must be set, since it is dereferenced for every row; returns null if the
     * database cannot be created, and an empty list if no region is in range.
     */
    @Override
    protected List<ARMarker> loadMarkers()
    {
        try
        {
            // createDatabase must succeed before openDataBase; on IOException the method returns
            // null without opening the database.
            mDatabaseHelper.createDatabase();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        mDatabaseHelper.openDataBase();
        
        // Cut-off in metres shared by the region prefilter and the per-peak distance test.
        final float maxZoomMeters = 150000.0f;
        Cursor cursor = mDatabaseHelper.queryMountainsRid();
        // A set, so each region is queried once even if several rows share its id.
        Set<String> rids = new HashSet<String>();
        while (cursor.moveToNext())
        {
            Location location = new Location("tmp");
            // Columns 1 and 2 are read as longitude and latitude of the region's reference point.
            location.setLongitude(cursor.getDouble(1));
            location.setLatitude(cursor.getDouble(2));
            if (mLastUsedLocation.distanceTo(location) <= maxZoomMeters)
                rids.add(cursor.getString(0));
        }
        cursor.close();
        
        SparseArray<List<MountainDummy>> mountainDummies = new SparseArray<List<MountainDummy>>();
        for (String rid : rids)
        {
            // Each peak row gives name, latitude, longitude and altitude in columns 0 to 3; the
            // cursor is reassigned per region and closed after its rows.
            cursor = mDatabaseHelper.queryMountain(rid);
            while (cursor.moveToNext())
            {
                MountainDummy dummy = new MountainDummy();
                dummy.name = cursor.getString(0);
                dummy.lat = cursor.getDouble(1);
                dummy.lon = cursor.getDouble(2);
                dummy.alt = cursor.getDouble(3);

                float[] result = new float[2];
                Location.distanceBetween(mLastUsedLocation.getLatitude(), 
                                         mLastUsedLocation.getLongitude(), dummy.lat, dummy.lon, result);
                dummy.distance = result[0];
                // distanceBetween reports the initial bearing in degrees from -180 to 180;
                // negatives are shifted, so -30 becomes 330.
                dummy.bearing = result[1] < 0 ? 360 + result[1] : result[1];
                dummy.altAngle = Calculator.calculateAltitudeBasedAngle(dummy.distance, 
                                                                        mLastUsedLocation.getAltitude(), dummy.alt);
                
                if (dummy.altAngle >= 90.0) // exclude mountains over head
                    continue;
                if (dummy.altAngle < -90.0) // exclude mountains deep below
                    continue;
                // A peak can fail this even though its region's reference point passed the
                // prefilter.
                if (dummy.distance > maxZoomMeters) // exclude too far away ones
                    continue;

                // Truncation buckets by whole degree: 359.7 goes to key 359, 0.4 to key 0.
                int bearingInt = (int)dummy.bearing;
                List<MountainDummy> bearingValues = mountainDummies.get(bearingInt);
                if (bearingValues == null)
                {
                    bearingValues = new ArrayList<MountainDummy>();
                    mountainDummies.put(bearingInt, bearingValues);
                }
                bearingValues.add(dummy);
            }
            cursor.close();
        }

        int count = 0;
        for (int i = 0; i < mountainDummies.size(); i++)
            count += mountainDummies.valueAt(i).size();
        // The totals before and after culling are only logged and do not affect the result.
        Log.e(getClass(), "Count before culling: " + count);
        
        performCulling(mountainDummies, mLastUsedLocation);
        
        count = 0;
        for (int i = 0; i < mountainDummies.size(); i++)
            count += mountainDummies.valueAt(i).size();
        Log.e(getClass(), "Count after culling: " + count);
        
        List<ARMarker> mountains = new ArrayList<ARMarker>();
        float[] limits = AugmentedReality.getARRangeLimits();
        for (int i = 0; i < mountainDummies.size(); i++)
        {
            for (MountainDummy dummy : mountainDummies.valueAt(i))
                mountains.add(dummy.toARMarker(limits));
        }
        // Closed only on the success path, after every cursor is closed.
        mDatabaseHelper.close();
        return mountains;
    }

    /**
     * Mutates the lists in mountainData in place, in two passes: an elevation-angle test along
     * nearby bearings, then a point-in-triangle test against each nearer peak's outline.
     */
    private void performCulling(SparseArray<List<MountainDummy>> mountainData, Location deviceLocation)
    {
        // first remove everything hidden at the same bearing
        for (int i = 0; i < mountainData.size(); i++)
            Collections.sort(mountainData.valueAt(i), new MountainDummyComparator());

        // Scans every key 0 to 359, not just filled ones, so the neighbour window can wrap around
        // north.
        for (int i = 0; i < 360; i++)
        {
            List<MountainDummy> bearingList = mountainData.get(i);
            if (bearingList == null || bearingList.size() == 0) 
                continue;
            List<MountainDummy> toDrop = new ArrayList<MountainDummy>();
            // Walks from the farthest peak down and drops a peak unless it rises at least one
            // degree above every nearer peak: nearer at 10 degrees, farther at 10.5 is dropped, at
            // 11.2 kept. The strict distance test keeps peaks at equal distance.
            for (int j = bearingList.size()-1; j > 0; j--)
            {
                for (int prev = 0; prev < j; prev++)
                {
                    if (bearingList.get(j).altAngle < (bearingList.get(prev).altAngle + 1.0) && (bearingList.get(j).distance > bearingList.get(prev).distance))
                    {
                        toDrop.add(bearingList.get(j));
                        break;
                    }
                }
            }
            bearingList.removeAll(toDrop);
            toDrop.clear();
            // peak hiding within two degrees around the current bearing
            for (int j = i-2; j <= i+2; j++)
            {
                int tmp = j;
                // Wraps keys, so around bearing 1 the window covers 359, 0, 1, 2 and 3; bucket i
                // itself is included but a peak never counts as farther than itself.
                if (tmp < 0)
                    tmp += 360;
                else if (tmp >= 360)
                    tmp -= 360;
                List<MountainDummy> currentBearingList = mountainData.get(tmp);
                if (currentBearingList == null || currentBearingList.size() == 0) 
                    continue;
                for (int k = currentBearingList.size()-1; k >= 0; k--)
                {
                    for (int prev = 0; prev < bearingList.size(); prev++)
                    {
                        if (currentBearingList.get(k).altAngle < (bearingList.get(prev).altAngle + 1.0) && (currentBearingList.get(k).distance > bearingList.get(prev).distance))
                        {
                            toDrop.add(currentBearingList.get(k));
                            break;
                        }
                    }
                }
                currentBearingList.removeAll(toDrop);
                toDrop.clear();
            }
        }
        // then remove everything lying inside the triangle spanned by a nearer peak
        List<MountainDummy> allMountains = new ArrayList<MountainDummy>();
        List<MountainDummy> toDrop = new ArrayList<MountainDummy>();
        for (int i = 0; i < mountainData.size(); i++)
            allMountains.addAll(mountainData.valueAt(i));
        // Survivors sorted nearest first; removing from mountainData does not shrink allMountains.
        Collections.sort(allMountains, new MountainDummyComparator());
        
        for (MountainDummy currentMountain : allMountains)
        {
            // each mountain peak of mass only has the size of a single ray - artificially increase this to "perceived thickness"
            double scaleMountainThickness = Math.floor(Math.abs(Math.atan((currentMountain.alt+200.0)/currentMountain.distance))*(180.0/Math.PI)+1.0)*1.6;

            // Half-width in degrees of the occluding triangle: with alt 2000 and distance 10000,
            // atan(2200/10000) is about 12.4 degrees, floor of 13.4 gives 13, times 1.6 gives
            // 20.8, so bearing 100 spans yaws 79 to 120.
            int firstYaw = (int) (currentMountain.bearing - scaleMountainThickness);
            int lastYaw = (int) (currentMountain.bearing + scaleMountainThickness);

            // Triangle in (yaw offset, altitude) space: corners at firstYaw and lastYaw on the
            // zero line and an apex at the peak's bearing 200 m above its altitude; v0 and v1 are
            // edges from the first corner, and their dot products are reused for every candidate.
            PointF v0 = new PointF(lastYaw-firstYaw, 0);
            PointF v1 = new PointF(currentMountain.bearing-firstYaw, (float)currentMountain.alt+200.f);
            double d00 = Calculator.dot(v0, v0);
            double d01 = Calculator.dot(v0, v1);
            double d11 = Calculator.dot(v1, v1);
            double denom = 1.0 /(d00*d11 - d01*d01);

            for (int j = firstYaw; j <= lastYaw; j++)
            {
                int tmp = j;
                // The yaw range can dip below 0 or pass 359, so keys are wrapped as in the first
                // pass.
                if (tmp < 0.0)
                    tmp += 360.0;
                else if (tmp >= 360.0)
                    tmp -= 360.0;
                List<MountainDummy> currentBearingList = mountainData.get(tmp);
                if (currentBearingList == null || currentBearingList.size() == 0) 
                    continue;
                for (int i = currentBearingList.size()-1; i >= 0; i--)
                {
                    MountainDummy currentMountainLocation = currentBearingList.get(i);
                    // Only peaks that appear lower than the occluder are tested.
                    if (currentMountainLocation.altAngle >= currentMountain.altAngle)
                        continue;

                        // first get altitude projected current mountain on look ray from device to current mountain
                        double altitude = deviceLocation.getAltitude();
                        // Height of the sight line to the candidate at the occluder's distance:
                        // device at 1000 m, candidate 3000 m high at 20000 m and occluder at 10000
                        // m gives 1000 - 0.5 * (1000 - 3000) = 2000 m.
                        double altitudeProjected = altitude - (currentMountain.distance / currentMountainLocation.distance) * (altitude - currentMountainLocation.alt);

                        // barycentric point-in-triangle test
                        PointF v2 = new PointF(currentMountainLocation.bearing-firstYaw, (float)altitudeProjected);
                        double d02 = Calculator.dot(v0, v2);
                        double d12 = Calculator.dot(v1, v2);
                        // u and v weight the corners at the ends of v0 and v1; only strictly
                        // interior points are dropped, so a candidate on an edge stays.
                        double u = (d11 * d02 - d01 * d12) * denom;
                        double v = (d00 * d12 - d01 * d02) * denom;
                        if (u > 0.0 && v > 0.0 && u+v < 1.0)
                            toDrop.add(currentMountainLocation);
                }
                currentBearingList.removeAll(toDrop);
                toDrop.clear();
            }
        }
    }
    
    @Override
    protected int getMaxDistanceUntilRefresh()
    {
        // Fixed at 500 for this source; the base class decides how the value is used.
        return 500;
    }
}
