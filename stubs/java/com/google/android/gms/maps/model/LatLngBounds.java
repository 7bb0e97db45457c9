/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.LatLngBounds, which no registry
 * serves: a latitude/longitude rectangle from its south-west to its north-east corner, which may
 * cross the 180th meridian (then the west longitude is greater than the east one).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude (" + southwest.latitude
					+ " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return true if the point lies within these bounds, edges included
	 */
	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
	}

	private static boolean containsLongitude(double west, double east, double longitude) {
		return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
	}

	/**
	 * Computes the smallest bounds that contain every included point; of the two ways around the
	 * globe the narrower one is taken.
	 */
	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			double longitude = point.longitude;
			if (Double.isNaN(mWest)) {
				mWest = longitude;
				mEast = longitude;
			} else if (!containsLongitude(mWest, mEast, longitude)) {
				// widen to the west or to the east, whichever adds less
				if (span(longitude, mWest) < span(mEast, longitude)) {
					mWest = longitude;
				} else {
					mEast = longitude;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(mWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}

		/** Degrees eastwards from west to east. */
		private static double span(double west, double east) {
			double span = east - west;
			return span < 0 ? span + 360 : span;
		}
	}
}
