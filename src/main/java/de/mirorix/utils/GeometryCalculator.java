package de.mirorix.utils;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class GeometryCalculator {

	/**
	 * Radius in metres within which points are grouped into one segment.
	 */
	private static final int ASC_DESC_INTERVAL_LENGTH = 50;

	/**
	 * Erzeugt aus einer Location einen Geometry-String.
	 * @param location Tour-Punkt
	 * @return Geometry-String
	 */
	public static String getGeometry(Location location) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(Double.toString(location.getLongitude()));
		sBuilder.append(",");
		sBuilder.append(Double.toString(location.getLatitude()));
		if (location.hasAltitude()){
			sBuilder.append(",");
			sBuilder.append(Integer.toString((int)location.getAltitude()));
		}
		if (location.getTime()>0){
			if (!location.hasAltitude()){
				// Platzhalter fuer die Hoehe, damit die Zeit an vierter Stelle steht
				sBuilder.append(",");
				sBuilder.append("0");
			}
			sBuilder.append(",");
			sBuilder.append(Long.toString(location.getTime()));
		}
		return sBuilder.toString();
	}
	
	/**
	 * Erzeugt aus einer Location-Liste einen Geometry-String, Punkte durch Leerzeichen getrennt.
	 * @param locations Ausgewählte Tour-Punkte
	 * @return Geometry-String
	 */
	public static String getGeometry(List<Location> locations) {
		StringBuilder sBuilder = new StringBuilder();
		if (locations!=null && locations.size()!=0){
			sBuilder.append(getGeometry(locations.get(0)));
			for (int i=1; i<locations.size(); i++){
				sBuilder.append(" ");
				sBuilder.append(getGeometry(locations.get(i)));
			}
		} 
		return sBuilder.toString();
	}
	
	/**
	 * Parses points separated by spaces. Entries with fewer than two values are skipped. A missing
	 * altitude is set to 0, and the time field is ignored. A non-numeric value throws
	 * NumberFormatException.
	 */
	public static ArrayList<Location> getLocations(String geometry){
		ArrayList<Location> result = new ArrayList<Location>();
		if (geometry!=null){
			String[] values, value;
			values = geometry.split(" ");
			for (int i=0; i<values.length; i++){
				value = values[i].split(",");
				Location location = new Location("GeometryCalculator");
				if (value!=null && value.length>=2){
					location.setLongitude(Double.parseDouble(value[0]));
					location.setLatitude(Double.parseDouble(value[1]));
					if (value.length>2 && value[2]!=null && !value[2].trim().equals("")){
						location.setAltitude(Double.parseDouble(value[2]));
					} else {
						location.setAltitude(0);
					}
					result.add(location);
				}
			}
		}
		return result;
	}
	
	/**
	 * Ermittelt den niedrigsten Punkt der gesamten Tour
	 * @return Niedrigster Punkt
	 */
	public static double getMinAltitude(List<Location> locations) {
		// An empty list yields 0.0.
		double minAltitude = 0.0;
		if(locations.size() > 0) {
			// Erstes Element als Standard setzen
			minAltitude = locations.get(0).getAltitude();
			// Finde niedrigsten Punkt
			for(int i=1; i < locations.size(); i++) {
				// Aktueller Punkt niedriger als bis dahin niedrigster?
				if(locations.get(i).getAltitude() < minAltitude)
					minAltitude = locations.get(i).getAltitude();
			}
		}
		return minAltitude;
	}
	
	/**
	 * Ermittelt den hoechsten Punkt der gesamten Tour
	 * @return Hoechster Punkt
	 */
	public static double getMaxAltitude(List<Location> locations) {
		// An empty list yields 0.0.
		double maxAltitude = 0.0;
		if (locations.size() > 0) {
			// Erstes Element als Standard setzen
			maxAltitude = locations.get(0).getAltitude();
			// Finde hoechsten Punkt
			for (int i = 1; i < locations.size(); i++) {
				// Aktueller Punkt hoeher als bis dahin hoechster?
				if (locations.get(i).getAltitude() > maxAltitude)
					maxAltitude = locations.get(i).getAltitude();
			}
		}
		return maxAltitude;
	}
	
	/**
	 * Ermittelt die gesammte Auf- und Abstiege einer Geometrie.
	 * Punkte innerhalb von 50m werden zu einem Abschnitt mit mittlerer Hoehe zusammengefasst.
	 * @return Auf- und Abstiege
	 */
	public static double[] getAscentAndDescent(Vector<Location> points) {

		double ascent = 0.0;
		double descent = 0.0;

		if (points.size() > 1) {

			List<List<Location>> rangedLocations = new ArrayList<List<Location>>();

			// The first point always opens the first segment, even without an altitude. Later
			// points without an altitude are ignored.
			Location startLocation = points.get(0);

			List<Location> newList = new ArrayList<Location>();
			newList.add(startLocation);
			rangedLocations.add(newList);

			for (int i = 1; i < points.size(); i++) {

				if (points.get(i).hasAltitude()) {
					// Distance is measured to the first point of the current segment, not the
					// previous point. A segment therefore spans at most 50 m from its start.
					float distance = points.get(i).distanceTo(rangedLocations .get(rangedLocations.size() - 1).get(0));
					if (distance < ASC_DESC_INTERVAL_LENGTH) {
						rangedLocations.get(rangedLocations.size() - 1).add(points.get(i));
					} else {
						newList = new ArrayList<Location>();
						newList.add(points.get(i));
						rangedLocations.add(newList);
					}
				}

			}

			double segmentAvgAltitude = 0.0;
			// The first segment contains the start point, so its average is compared against that
			// point itself.
			double lastSegmentAvgAltitude = startLocation.getAltitude();

			for (List<Location> set : rangedLocations) {

				segmentAvgAltitude = 0.0;

				for (int i = 0; i < set.size(); i++) {
					segmentAvgAltitude += set.get(i).getAltitude();
				}

				segmentAvgAltitude = segmentAvgAltitude / set.size();
				
				// Sums the differences between consecutive segment averages. Example: averages
				// 100, 120, 110 give ascent 20 and descent 10.
				if (segmentAvgAltitude >= lastSegmentAvgAltitude) {
					ascent += segmentAvgAltitude - lastSegmentAvgAltitude;
				} else {
					descent += lastSegmentAvgAltitude - segmentAvgAltitude;
				}

				lastSegmentAvgAltitude = segmentAvgAltitude;
			}

		}

		double[] retVal = new double[2];

		retVal[0] = ascent;
		retVal[1] = descent;

		return retVal;
	}

	/**
	 * Ermittelt die Aufstiege einer Geometrie
	 * Abbruch nach einer Differenz von 30m
	 * @return Alle Aufstiege
	 */
	public static double getAscent(String geometry) {
		ArrayList<Location> locations = getLocations(geometry);
		return getAscent(locations);
	}

	/**
	 * Ermittelt die Absteige einer Geometrie
	 * Abbruch nach einer Differenz von 30m
	 * @return Alle Absteige
	 */
	public static double getDescent(String geometry) {
		ArrayList<Location> locations = getLocations(geometry);
		// Descent is computed as the ascent of the reversed track.
		Collections.reverse(locations);
		return getAscent(locations);
	}
	
	/**
	 * Fuer Abstiege wird die Geometry in umgekehrter Reihenfolge uebergeben.
	 * Komplette Location-Liste druchlaufen und alle Auf- und Abstiege zusammen rechnen
	 * Bei 30m Differenz zwischen zwei Hoehenpunkte bei einem Aufstieg: abbruch
	 * Bei 30m Differenz zwischen zwei Hoehenpunkte bei einem Abstieg: abbruch
	 * @return Aufstiege
	 */
	private static double getAscent(List<Location> locations)
	{
		double result = 0.0;
		
		// Bei weniger als 2 Werte sind keine Aufstiege vorhanden
		if (locations.size() < 2){
			result = 0.0;
		}else if(getMinAltitude(locations) == 0.0 && 
				 getMaxAltitude(locations) == 0.0){
			result = 0.0;
		}else{
			double maxAltitude = getMaxAltitude(locations);
			double minAltitude = getMinAltitude(locations);
			
			double delta = 0.0;
			double deltaLimitUp = 0.0;
			double deltaLimitDown = 0.0;
			// Hysteresis in metres: after an ascent is counted, a drop must reach 30 m (or the
			// minimum) before a new ascent threshold is set.
			double deltaLimit = 30;
			
			// Alle Auf- und Abstiege zusammen rechnen
			// Bei 30m Differenz abbruch eines Aufstiegs
			for (int i = 1; i < locations.size(); i++)
			{
				double altitude = locations.get(i).getAltitude();
				double altitudeBefore = locations.get(i-1).getAltitude();
				
				// delta accumulates the change since the last reset. Reaching the up-limit, or the
				// track maximum, books it as ascent.
				delta += altitude - altitudeBefore;
								
				if((delta >= deltaLimitUp) || 
				   (altitude == maxAltitude)){
					
					// Bisherige Differenz als Aufstieg hinzurechnen
					result += delta;

					delta = 0.0;
					deltaLimitUp = 0.0;
					deltaLimitDown = -deltaLimit;
				}else if((delta <= deltaLimitDown) || 
						(altitude == minAltitude)){
					delta = 0.0;
					deltaLimitDown = 0.0;
					deltaLimitUp = deltaLimit;
				}
				
			}
			
			// Adds any climb still pending at the end of the track.
			if(delta > 0)
				result += delta;
		}		
		
		return result;
	}
}
