/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.model.Tile, which no registry serves
 * (a renderer): the image of one map tile, as encoded image bytes (PNG or JPEG) of its size.
 */
package com.google.android.gms.maps.model;

public final class Tile {

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
