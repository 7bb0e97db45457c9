/*
 * Stand-in for Google Maps v2's com.google.android.gms.maps.SupportMapFragment, which no registry
 * serves (a renderer): a support fragment whose view, a plain FrameLayout, holds one GoogleMap
 * from its first creation on; the map takes the size of the view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * @return the map, or null before the fragment's view is first created
	 */
	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mMap == null) {
			mMap = new GoogleMap(getActivity());
		}
		final GoogleMap map = mMap;
		return new FrameLayout(getActivity()) {
			@Override
			protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
				super.onSizeChanged(width, height, oldWidth, oldHeight);
				map.setSize(width, height);
			}
		};
	}
}
