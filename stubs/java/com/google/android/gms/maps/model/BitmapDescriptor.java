/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.BitmapDescriptor, which no
 * registry serves (a renderer): the image of a marker, a drawable resource or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	/** The drawable resource, or 0 for a bitmap. */
	private final int mResourceId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}
}
