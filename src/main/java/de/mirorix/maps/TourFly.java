/*
 * Turns a recorded track into a queue of timed camera moves for a fly-over. Each location except
 * the last becomes a camera position at zoom 17 and tilt 90, facing the next location. Runs of
 * positions with similar heading are then merged into one longer move, and the total time aims at
 * about 15 seconds.
 */
package de.mirorix.maps;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class TourFly {

	public static Queue<CameraAnimation> getAnimationQueue(List<Location> pLocations) {
		List<CameraPosition> positions = new ArrayList<CameraPosition>();
		Location location;
		// The last location has no successor to face, so it gets no position; tracks with fewer
		// than two locations yield an empty queue.
		for (int i = 0; i < pLocations.size() - 1; i++) {
			location = pLocations.get(i);
			positions.add(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 17, 90, location.bearingTo(pLocations.get(i + 1))));
		}
		Log.e(TourFly.class, "Size of positions" + positions.size());
		// Anpassen der Werte für lange wie kurze Strecken
		int windowSize = Math.max(4, positions.size() / 20);
		Queue<CameraAnimation> animations = new LinkedList<>();
		int skip = -1;
		// The 15000 ms is spread evenly over the positions, with a 10 ms floor. For example, 300
		// positions give 50 ms each, but above 1500 positions the floor makes the flight longer
		// than 15 s.
		int stepTime = positions.isEmpty() ? 10 : Math.max(15000 / positions.size(), 10);
		Log.e(TourFly.class, "windowSize: " + windowSize + " stepTime: " + stepTime);
		int i = 0;
		while (i < positions.size()) {
			float legbearing = positions.get(i).bearing;
			// gleichen Winkel über die nächsten windowSize Punkte erkennen
			skip = -1;
			// skip ends as the farthest k in the window whose bearing is within 15 degrees of
			// position i; points in between may differ. The difference is taken raw, so 359 and 1
			// count as 358 apart.
			for (int k = i + 1; k < i + windowSize + 1 && k < positions.size(); k++) {
				float currLeg = positions.get(k).bearing;
				if (Math.abs(legbearing - currLeg) <= 15) {
					// Bearing ähnlich
					skip = k;
				}
			}
			CameraAnimation nextAnimation = new CameraAnimation();
			if (skip != -1) {
				Log.e(TourFly.class, "Skipped " + (skip - i) + " positions");
				// Merged move example: i=3, skip=7 gives 5·stepTime, jumps straight to position 7,
				// and continues at i=8.
				nextAnimation.millis = (skip - i + 1) * stepTime;
				i = skip + 1;
				nextAnimation.update = CameraUpdateFactory.newCameraPosition(positions.get(i - 1));
			} else {
				nextAnimation.millis = stepTime;
				nextAnimation.update = CameraUpdateFactory.newCameraPosition(positions.get(i++));
			}
			animations.add(nextAnimation);
		}
		return animations;
	}

	public static class CameraAnimation {
		public int millis;
		public CameraUpdate update;
	}
}
