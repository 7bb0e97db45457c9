/*
 * Derives tour statistics from the routing results held by a RoutingContainer. The constructor
 * copies the container's result values into an array and joins their step geometries once into a
 * single string. Distance and duration are summed over the steps in that array, while ascent and
 * descent are computed from the joined geometry. The fill methods copy these figures onto a
 * DetailedTourOrPoi, and every loop reads only the first leg of the first route of each result.
 */
package de.mirorix.routing;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.RoutingContainer;
import de.mirorix.routing.RoutingResult.Step;
import de.mirorix.utils.GeometryCalculator;
import de.mirorix.utils.MathUtils;
import de.mirorix.utils.TimeFormat;
import de.mirorix.utils.UnitUtils;
import de.mirorix.utils.UnitUtils.IValueWithUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class RoutingResultExtractor {

	private RoutingContainer mRoutingContainer;
	private RoutingResult[] mResults;

	private String mGeometry;

	public RoutingResultExtractor(RoutingContainer routingContainer) {
		this.mRoutingContainer = routingContainer;
		// The array is taken once here, so later changes to the container's results do not affect
		// distance, duration or geometry; getRoutingStepSizes, by contrast, reads the container's
		// current values.
		this.mResults = routingContainer.getResultValues().toArray(new RoutingResult[routingContainer.getResultValues().size()]);
		this.mGeometry = RoutingUtils.getTourGeometryString(mResults);
	}

	public String getTourGeometryString() {
		return mGeometry;
	}

	public double getTourDistance() {
		double distance = 0;

		for (RoutingResult result : mResults) {
			ArrayList<Step> steps = result.getRoutes().get(0).getLegs().get(0).getSteps();
			for (Step step : steps) {
				distance += step.getDistance().getValue();
			}
		}

		return distance;
	}

	/**
	 * Step durations are summed and then divided by 60, which treats them as seconds: steps of 300
	 * and 420 give 720 / 60 = 12.0 minutes.
	 */
	public double getTourDurationInMinutes() {
		double duration = 0;

		for (RoutingResult result : mResults) {
			ArrayList<Step> steps = result.getRoutes().get(0).getLegs().get(0).getSteps();
			for (Step step : steps) {
				duration += step.getDuration().getValue();
			}
		}

		return duration / 60;
	}

	public String getDistanceDurationString() {
		// Joins an arrow, the formatted distance, a localized string resource and the duration
		// formatted as hours and minutes.
		return "\u21a6 " + getTourDistanceAsString() + ", " + MyApplication.getStringValue(R.string.ca_) + " " + getTourDurationAsString();
	}

	public String getAscentDescentString() {
		return String.format(Locale.getDefault(), "\u25b2 %d m \u25bc %d m", getAscent(), getDescent());
	}

	/**
	 * The tour is positioned at the container's first item, so the container must hold at least
	 * one item before this call.
	 */
	public void fillAllTourValues(DetailedTourOrPoi tour) {
		tour.setType(DetailedTourOrPoiType.routingTour.name());

		tour.setLatitude(mRoutingContainer.getItem(0).getLatitude());
		tour.setLongitude(mRoutingContainer.getItem(0).getLongitude());
		tour.setRoutingNetwork(Routing.getSelectedRoutingNetwork().getConfigName());

		fillTourStatistics(tour);
	}

	public void fillTourStatistics(DetailedTourOrPoi tour) {
		tour.setLength(getTourDistance());
		// The cast truncates, so 12.9 minutes is stored as 12.
		tour.setTime((int) getTourDurationInMinutes());
		tour.setGeometry(mGeometry);
		tour.setAscent(getAscent());
		tour.setDescent(getDescent());
		tour.setRoutingContainer(mRoutingContainer);
	}

	/**
	 * Returns running totals of space-separated geometry tokens, one entry per step. For example,
	 * steps with 3 and 2 tokens give [3, 5]. Because getTourGeometryString joins the steps with
	 * single spaces, each total marks where a step ends in the joined string.
	 */
	public ArrayList<Integer> getRoutingStepSizes() {
		ArrayList<Integer> sizes = new ArrayList<Integer>();
		String[] count;
		String geometry = new String();
		int i = 0;
		Collection<RoutingResult> results = mRoutingContainer.getResultValues();

		for (RoutingResult routingResult : results) {
			ArrayList<Step> steps = routingResult.getRoutes().get(0).getLegs().get(0).getSteps();
			for (Step step : steps) {
				geometry = step.getGeometry();
				count = geometry.split(" ");
				i += count.length;
				sizes.add(i);
			}
		}

		return sizes;
	}

	private int getAscent() {
		// The ascent computed from the joined geometry is rounded to a whole number for display
		// and storage.
		return MathUtils.round(GeometryCalculator.getAscent(mGeometry));
	}

	private int getDescent() {
		return MathUtils.round(GeometryCalculator.getDescent(mGeometry));
	}

	private String getTourDistanceAsString() {
		IValueWithUnit length = UnitUtils.getLengthValue(getTourDistance());
		return length.getValueWithUnit();
	}

	private String getTourDurationAsString() {
		return TimeFormat.format(TimeFormat.Format.HH_h_MM_min, getTourDurationInMinutes());
	}
}
