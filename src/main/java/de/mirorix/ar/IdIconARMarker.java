/*
 * An icon marker that also carries a string identifier, set at construction and returned unchanged
 * by getId.
 */
package de.mirorix.ar;

import android.content.Context;
import android.graphics.Bitmap;

public class IdIconARMarker extends IconARMarker {

	private String mId;
	
	public IdIconARMarker(Context context, String name, double latitude, double longitude, double altitude, int type,
			Bitmap icon, String id) {
		super(context, name, latitude, longitude, altitude, type, icon);
		this.mId = id;		
	}

	public String getId() {
		return mId;
	}

}
