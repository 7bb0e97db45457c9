/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.CameraPosition, which no registry
 * serves (a renderer): where the camera looks (target), how close (zoom), how tilted and where to
 * (bearing, degrees clockwise from north).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Tilt goes unchecked here; Maps throws IllegalArgumentException for a tilt outside 0 to 90.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		// bearings are kept in [0, 360)
		float b = bearing % 360;
		this.bearing = b < 0 ? b + 360 : b;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Collects the parts of a camera position; build() needs a target.
	 */
	public static final class Builder {

		private LatLng mTarget;
		private float mZoom;
		private float mTilt;
		private float mBearing;

		private Builder() {
		}

		public Builder bearing(float bearing) {
			mBearing = bearing;
			return this;
		}

		public Builder tilt(float tilt) {
			mTilt = tilt;
			return this;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
		}
	}
}
