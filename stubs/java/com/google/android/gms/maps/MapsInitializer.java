/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.MapsInitializer, which no registry
 * serves (a renderer): nothing needs initializing here.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * @return 0, the success code of the play services
	 */
	public static int initialize(Context context) {
		return 0;
	}
}
