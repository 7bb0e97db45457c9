package de.mirorix.routing;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.routeguidance.Crossing;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The answer of the routing engine for one leg of a route (format "js"), read with a plain Gson:
 * the field names are the JSON names.
 *
 * <pre>
 * {"status":"OK","routes":[{"legs":[{"distance":{"value":1234,"text":"1234m"},
 *   "duration":{"value":1080,"text":"1080s"},"steps":[STEP,...]}]}]}
 * STEP = {"distance":{...},"duration":{...},"geometry":"lon,lat,alt lon,lat,alt ...",
 *   "travelMode":"WALKING","travelLine":"S 7","startLocation":{"lat":47.5,"lng":11.1},
 *   "mentzInfo":{"productName":"S-Bahn","from":{"name":"..","platformName":"2"},"to":{..}},
 *   "travelStart":{"value":1400000000,"text":"14:05"},"travelEnd":{...}}
 * </pre>
 *
 * Distances are in metres, durations in seconds; travelLine, mentzInfo, travelStart and
 * travelEnd come only with public transport steps. Asked with "crossings=1", each route also has
 * "crossings":[{"lat":47.42,"lng":10.98}, ...], the crossings along it in its order.
 */
public class RoutingResult {

	private static final String STATUS_OK = "OK";

	/**
	 * Gson fills these fields by name. A renamed field no longer matches its JSON key and stays at
	 * its default.
	 */
	private String status;
	private ArrayList<Route> routes;

	public String getStatus() {
		return status;
	}

	public ArrayList<Route> getRoutes() {
		return routes;
	}

	/**
	 * @return true when the status is "OK" and the first route has a first leg with steps, which
	 *         is what the route's users read
	 */
	public boolean isValid() {
		// Only the first route and its first leg are checked, and the steps may be an empty list.
		// A null status gives false.
		return STATUS_OK.equalsIgnoreCase(status) && routes != null && routes.size() > 0 && routes.get(0) != null
				&& routes.get(0).getLegs() != null && routes.get(0).getLegs().size() > 0 && routes.get(0).getLegs().get(0) != null
				&& routes.get(0).getLegs().get(0).getSteps() != null;
	}

	/**
	 * One route found between the two points.
	 */
	public static class Route {
		private ArrayList<Leg> legs;
		private ArrayList<Crossing> crossings;

		public ArrayList<Leg> getLegs() {
			return legs;
		}

		/**
		 * @return the crossings along the route (asked with "crossings=1"), or null
		 */
		public ArrayList<Crossing> getCrossings() {
			return crossings;
		}
	}

	/**
	 * The way between two points of the request.
	 */
	public static class Leg {
		private Value distance;
		private Value duration;
		private ArrayList<Step> steps;

		/** in metres */
		public Value getDistance() {
			return distance;
		}

		/** in seconds */
		public Value getDuration() {
			return duration;
		}

		public ArrayList<Step> getSteps() {
			return steps;
		}
	}

	/**
	 * A part of a leg travelled in one way (on foot, by bike, by one bus line ...).
	 */
	public static class Step {
		private Value distance;
		private Value duration;
		private String geometry;
		private String travelMode;
		private String travelLine;
		private Position startLocation;
		private Info mentzInfo;
		private Time travelStart;
		private Time travelEnd;

		/** in metres; its text is the number followed by "m" */
		public Value getDistance() {
			return distance;
		}

		/** in seconds */
		public Value getDuration() {
			return duration;
		}

		/**
		 * @return the points "lon,lat[,alt]" separated by blanks
		 */
		public String getGeometry() {
			return geometry;
		}

		/**
		 * @return the kind of travel, e.g. "WALKING", "CYCLING", "BUS", "TRAIN"; "" when unknown
		 */
		public String getTravelMode() {
			// A missing travelMode yields "", so callers can compare it without a null check.
			return travelMode != null ? travelMode : "";
		}

		/**
		 * @return the name of the public transport line, or null
		 */
		public String getTravelLine() {
			return travelLine;
		}

		public Position getStartLocation() {
			return startLocation;
		}

		/**
		 * @return the public transport data of the step, or null
		 */
		public Info getMentzInfo() {
			return mentzInfo;
		}

		public Time getTravelStart() {
			return travelStart;
		}

		public Time getTravelEnd() {
			return travelEnd;
		}
	}

	/**
	 * A number with its text.
	 */
	public static class Value {
		/**
		 * A missing "value" leaves 0.
		 */
		private double value;
		private String text;

		public double getValue() {
			return value;
		}

		public String getText() {
			return text;
		}
	}

	/**
	 * A geographic position.
	 */
	public static class Position {
		private double lat;
		private double lng;

		public LatLng getLatLng() {
			// A missing lat or lng gives 0 there. A missing startLocation makes getStartLocation
			// return null.
			return new LatLng(lat, lng);
		}
	}

	/**
	 * The public transport data of a step: the product (e.g. "S-Bahn") and the stops.
	 */
	public static class Info {
		private String productName;
		private Stop from;
		private Stop to;

		public String getProductName() {
			return productName;
		}

		public Stop getFrom() {
			return from;
		}

		public Stop getTo() {
			return to;
		}
	}

	/**
	 * A public transport stop.
	 */
	public static class Stop {
		private String name;
		private String platformName;

		public String getName() {
			return name;
		}

		/**
		 * @return the platform, or null
		 */
		public String getPlatformName() {
			return platformName;
		}
	}

	/**
	 * A departure or arrival time: seconds since 1970 and its text.
	 */
	public static class Time {
		private long value;
		private String text;

		/**
		 * @return the text of the time, else the time as "HH:mm", "" when unknown
		 */
		public String getReadableTimeString() {
			// The server's text takes precedence over the formatted value.
			if (text != null && text.length() > 0) {
				return text;
			}
			// value is in seconds. The long product gives milliseconds without overflow, e.g.
			// 1400000000 becomes 1400000000000. The time is formatted in the default time zone,
			// and a value of 0 or below gives "".
			return value > 0 ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(value * 1000)) : "";
		}
	}
}
