/*
 * Builds an elevation chart for a route. The geometry and length reach the fragment through its
 * arguments. onCreate turns each track point into an altitude (y) and a running distance (x), and
 * snaps each optional marker to its nearest track point. onCreateView styles an androidplot
 * XYPlot, fixes the axis bounds from the stored maximum altitude and length, and adds the
 * elevation series plus a labelled marker series. onCreate must run before onCreateView, because
 * adjustDomainBoundary rescales mLength in place. createElevationProfileBitmap calls the same two
 * methods by hand to render the chart off screen.
 */
package de.mirorix.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.routeguidance.Distance;
import de.mirorix.utils.DimensionUtils;
import de.mirorix.utils.GeometryCalculator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ElevationProfileFragment extends SherlockFragment {

    /**
     * Running distance of each track point from the start, in meters or kilometers as chosen in
     * calcXValues; index-aligned with mAltitudeValues.
     */
    private List<Double>mCalculatedXValues;
    /**
     * These marker lists and mMarkerTitles are filled in the same loop iteration, so index k
     * refers to the same marker in each.
     */
    private List<Double>mMarkerXValues;
    private List<Double>mAltitudeValues;
    private List<Double>mMarkerAltitudeValues;
    private List<String>mMarkerTitles;
    private XYPlot mPlot;
    /**
     * Route length in meters after onCreate; adjustDomainBoundary turns it into kilometers when it
     * is 1000 or more.
     */
    private double mLength;
    
    private double mMaxAltitude = Double.MIN_VALUE;;
    /**
     * Selects the big-marker formatter and the label offset in onCreateView.
     */
    private boolean mUseBigMarkers;
    
    /**
     * 
     * @param geometry
     *            The geometry of this feature, converted to a list of locations
     * @param length
     *            The shape lenght of the geometry in meters
     * @param markers
     *            The markers in this feature, can be null.
     */
    public static ElevationProfileFragment newInstance(String geometry, double length, ArrayList<Location> markers) {
    	ElevationProfileFragment fragment = new ElevationProfileFragment();
    	
    
    Bundle args = new Bundle();
    // The geometry string is converted to locations here, so onCreate only reads parcelables back.
    args.putParcelableArrayList("locations", GeometryCalculator.getLocations(geometry));
    args.putDouble("length", length);
    
    // An empty marker list is not stored, which onCreate treats the same as having no markers.
    if (markers != null && markers.size() > 0)
    	args.putParcelableArrayList("markers", markers);
    
    fragment.setArguments(args);
    return fragment;
    }

    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        mUseBigMarkers = false; // default disabled
        
        mAltitudeValues = new ArrayList<Double>();
        mMarkerAltitudeValues = new ArrayList<Double>();
        mMarkerXValues = new ArrayList<Double>();
        mMarkerTitles = new ArrayList<String>();

        // Without both locations and length the lists stay empty and mCalculatedXValues stays
        // null.
        if (getArguments() != null && getArguments().containsKey("locations") && getArguments().containsKey("length")) {
        	
            ArrayList<Location> markers = new ArrayList<Location>();
        	if (getArguments().containsKey("markers")) { 
	        	ArrayList<Location> m = getArguments().getParcelableArrayList("markers");
	        	markers.addAll(m);
        	}
        	
        	mLength = getArguments().getDouble("length");
            ArrayList<Location> locations = getArguments().getParcelableArrayList("locations");
                        
            // Altitudes become the y values in track order; mMaxAltitude ends as the largest of
            // them and later fixes the top of the range.
            for (Location l : locations){
            	mMaxAltitude = l.getAltitude() > mMaxAltitude ? l.getAltitude() : mMaxAltitude;
            	// Calc Y Values
            	mAltitudeValues.add(l.getAltitude());
            }

            // Runs while mLength is still in meters, before adjustDomainBoundary can divide it.
            mCalculatedXValues = calcXValues(locations, mLength);
            
            for (int m = 0; m < markers.size(); m++) {
            	Location marker = markers.get(m);
            	
            	// A non-null "title" extra wins; otherwise markers are lettered by position, e.g.
            	// the third marker (m = 2) becomes "C".
            	String title;
            	// settle the title for the marker
            	if (marker.getExtras() != null && marker.getExtras().containsKey("title") && marker.getExtras().getString("title") != null) {
            		title = marker.getExtras().getString("title");
				} else {
					title = Character.toString((char) (m + 65)); // 65 is 'A' on the ascii table
				}
            	
            	// titles longer than 1 char keep the big markers disabled
            	if (title.length() > 1) {
					mUseBigMarkers = false;
				}
            	
            	mMarkerTitles.add(title);
            	
            	// Linear search for the nearest track point by Location.distanceTo; with strict <
            	// a tie keeps the earlier index. Index 0 is read below, so at least one track
            	// point is needed.
            	int closestIndex = 0;
            	float minDistance = Float.MAX_VALUE;
        		for (int i = 0; i < locations.size(); i++) {
        			float distance = marker.distanceTo(locations.get(i));
    				if (distance < minDistance) {
    					minDistance = distance;
    					closestIndex = i;
    				}
            	}
        		
        		// The marker's own altitude is used when present and a number; otherwise it takes
        		// the altitude of its nearest track point, so it sits on the line.
        		if (marker.hasAltitude() && !Double.isNaN(marker.getAltitude()))
    				mMarkerAltitudeValues.add(marker.getAltitude());
				else
					mMarkerAltitudeValues.add(mAltitudeValues.get(closestIndex));
        		
        		// x always comes from the nearest track point, so the marker is drawn at that
        		// point's distance rather than at its own position.
        		mMarkerXValues.add(mCalculatedXValues.get(closestIndex));
            	
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// getActivity() is null when createElevationProfileBitmap calls this on a detached
    	// fragment, so the inflater's context is used instead.
    	Context context;
    	if (this.getActivity() == null) {
			context = inflater.getContext();
		} else {
			context = this.getActivity();
		}
    	
        View rootView = inflater.inflate(R.layout.elevation_profile_fragment,
                container, false);

        mPlot = (XYPlot) rootView.findViewById(R.id.elevation_profile_fragment_plot);

        mPlot.getRangeLabelWidget()
                .position(
                        DimensionUtils.dpToPx(context, 16),
                        XLayoutStyle.ABSOLUTE_FROM_LEFT,
                        DimensionUtils.dpToPx(context, 5),
                        YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP);
        mPlot.getRangeLabelWidget().setOrientation(
                TextOrientationType.HORIZONTAL);

        mPlot.getDomainLabelWidget()
                .position(
                        DimensionUtils.dpToPx(context, 10),
                        XLayoutStyle.ABSOLUTE_FROM_RIGHT,
                        DimensionUtils.dpToPx(context, 2),
                        YLayoutStyle.ABSOLUTE_FROM_BOTTOM,
                        AnchorPosition.RIGHT_BOTTOM);

        mPlot.setBorderStyle(Plot.BorderStyle.NONE, 0f, 0f); // disable

        // With no margins, padding or border and a centered, filling graph widget, the chart takes
        // the whole view.
        mPlot.setPlotMargins(0, 0, 0, 0);
        mPlot.setPlotPadding(0, 0, 0, 0);

        mPlot.getGraphWidget().position(0f, XLayoutStyle.ABSOLUTE_FROM_CENTER,
                0f, YLayoutStyle.ABSOLUTE_FROM_CENTER, AnchorPosition.CENTER);
        mPlot.getGraphWidget().setSize(
                new SizeMetrics(0.0f, SizeLayoutType.FILL, 0.0f,
                        SizeLayoutType.FILL));

        // The background for the sections
        mPlot.getGraphWidget().getGridBackgroundPaint().setAlpha(150);
        // Color of the vertical lines
        mPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.WHITE);
        mPlot.getGraphWidget()
                .getDomainGridLinePaint()
                .setPathEffect(new DashPathEffect(new float[] { 3.0f, 3.0f },
                        1f));
        // Color of the horizontal lines
        mPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.LTGRAY);
        mPlot.getGraphWidget()
                .getRangeGridLinePaint()
                .setPathEffect(new DashPathEffect(new float[] { 3.0f, 3.0f },
                        1f));
        mPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.WHITE);
        mPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.WHITE);

        // The grid is inset on all sides, with the top 1.5 times larger; at density 2, 13dp gives
        // 26 px sides and a 39 px top.
        int gridPadding = DimensionUtils.dpToPx(context, 13);
        mPlot.getGraphWidget().setGridPadding(gridPadding,
                (int) (gridPadding * 1.5), gridPadding, gridPadding);

        mPlot.getLayoutManager().remove(mPlot.getTitleWidget());
        mPlot.getLayoutManager().remove(mPlot.getLegendWidget());

        // Each call must run once per view: adjustDomainBoundary divides mLength for long routes,
        // so a second call would shrink the domain again.
        adjustRangeBoundary(mPlot);
        adjustDomainBoundary(mPlot);

        LineAndPointFormatter series1Format = new LineAndPointFormatter();
        series1Format.setPointLabelFormatter(new PointLabelFormatter());
        series1Format.configure(context,
                R.xml.elevationprofile_main_line_point_formatter);
        // Fill alpha 170 of 255 keeps the area under the line partly transparent.
        series1Format.getFillPaint().setAlpha(170);

        mPlot.addSeries(new SimpleXYSeries(mCalculatedXValues, mAltitudeValues,
                "Elevation"), series1Format);

        // marker series
        if (mMarkerAltitudeValues.size() > 0) {
            LineAndPointFormatter series2Format = new LineAndPointFormatter();
            PointLabelFormatter formatter1 = new PointLabelFormatter();
            series2Format.setPointLabelFormatter(formatter1);

			// Labels each marker point with the title at the same index, which relies on
			// mMarkerTitles matching the series order.
			series2Format.setPointLabeler(new PointLabeler() {
				@Override
				public String getLabel(XYSeries arg0, int arg1) {
					return mMarkerTitles.get(arg1);
				}
			});

			if (mUseBigMarkers) {
				formatter1.vOffset = DimensionUtils.dpToPx(context, 7);
				series2Format.configure(context, R.xml.elevationprofile_bigmarker_line_point_formatter);
			} else {
				series2Format.configure(context, R.xml.elevationprofile_marker_line_point_formatter);
			}

            mPlot.addSeries(
                    new SimpleXYSeries(mMarkerXValues, mMarkerAltitudeValues, "ElevationMarkers"), series2Format);

        }

        // The 150dp height is applied only when the inflated view carries layout params.
        if (rootView.getLayoutParams() != null)
            rootView.getLayoutParams().height = DimensionUtils.dpToPx(context, 150);

        return rootView;

    }
    
    /**
     * Null until onCreateView has run.
     */
    public XYPlot getPlot() {
    	return mPlot;
    }

    /**
     * Setup the view, do not recall this method
     * 
     * @param plot
     */
    private void adjustRangeBoundary(XYPlot plot) {

    	// Scale range
        DecimalFormat df = new DecimalFormat("#");
        // Range labels show whole meters. Only the top is fixed, at the highest track altitude,
        // and the axis is subdivided with a count of 5.
        plot.setRangeValueFormat(df);
        plot.setRangeUpperBoundary(this.mMaxAltitude,
                BoundaryMode.FIXED);
        plot.setRangeStep(XYStepMode.SUBDIVIDE, 5);

    }

    /**
     * Setup the view, do not recall this method
     * 
     * @param plot
     */
    private void adjustDomainBoundary(XYPlot plot) {

        // Scale domain
        DecimalFormat df;
        // Routes of 1000 m or more switch to kilometers with one decimal, matching the unit choice
        // in calcXValues; e.g. 2500 m gives an upper bound of 2.5 labelled km.
        if (this.mLength >= 1000) {
            df = new DecimalFormat("#.#");
            // This changes the field itself, which is why the method must not run twice.
            this.mLength /= 1000;
            plot.getDomainLabelWidget().setText("km");
        } else {
            df = new DecimalFormat("#");
            plot.getDomainLabelWidget().setText("m");
        }
        plot.setDomainValueFormat(df);
        plot.setDomainUpperBoundary(this.mLength, BoundaryMode.FIXED);
        plot.setDomainStep(XYStepMode.SUBDIVIDE, 5);
    }

    private List<Double> calcXValues(ArrayList<Location> locations,
            double length) {

        // Since limitLength equals length, the ratio cancels and each x is the running distance
        // times unitFactor. E.g. length 2500 with legs of 800 m and 700 m gives x values 0, 0.8
        // and 1.5.
        double limitLength = length;

        // Change from meter to kilometer if length is closed 1000
        double unitFactor = 1;
        if (limitLength >= 1000) {
            unitFactor = 0.001;
        }

        List<Double> xVals = new ArrayList<Double>();

        xVals.add(0D);

        // The recently added Distance (Summary length)
        double recentDistance = 0;
        double distanceBetweenPoints;

        double currentlinearPosition;
        
        // The first point is the origin, and each later point adds its leg from the previous one,
        // so there is one x per location.
        for (int i = 1; i < locations.size(); i++) {
            distanceBetweenPoints = Distance.pointToPoint(locations.get(i-1), locations.get(i));
            recentDistance += distanceBetweenPoints;
            currentlinearPosition = (recentDistance / length)
                    * limitLength * unitFactor;
            xVals.add(currentlinearPosition);
        }

        return xVals;
    }
    
    /**
     * Renders the chart off screen. It builds the fragment with the same arguments, calls onCreate
     * and onCreateView by hand, restyles the plot, then measures, lays out and draws the view into
     * its drawing cache.
     */
    public static Bitmap createElevationProfileBitmap(Context context, String geometry, double length, ArrayList<Location> markers) {
    	ElevationProfileFragment fragment = newInstance(geometry, length, markers);
    	
    	// init the fragment outside the view hierarchy
    	fragment.onCreate(null);
    	
    	View view = fragment.onCreateView((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null, null);
    	
        // rounded border and transparent graph background for the bitmap
        float radius = DimensionUtils.dpToPx(context, 15);
        fragment.getPlot().setBorderStyle(Plot.BorderStyle.ROUNDED, radius, radius);
        fragment.getPlot().getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
    
    	view.setDrawingCacheEnabled(true);

    	// The view is sized in landscape from the display; e.g. 1080x1920 px gives a view 1920 px
    	// wide and 864 px (80% of 1080) tall.
    	int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;

		// landscape size: the longer side is the width
		int viewWidth = width > height ? width : height;
		int viewHeight = width > height ? height : width;
		viewHeight = (int) (0.80 * viewHeight);
    	

    	// EXACTLY specs force this size; layout must follow measure before the cache can be built.
    	view.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    	view.buildDrawingCache();
    	
    	Bitmap cachedBitmap = view.getDrawingCache();
    	// Returns null when no drawing cache was built, otherwise a bitmap created from the cache.
    	return cachedBitmap != null ? Bitmap.createBitmap(cachedBitmap) : null;
    }
    
}
