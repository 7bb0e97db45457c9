/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.BitmapDescriptorFactory, which no
 * registry serves (a renderer): wraps a drawable resource or a bitmap as a marker image.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new NullPointerException("null bitmap");
		}
		return new BitmapDescriptor(0, image);
	}
}
