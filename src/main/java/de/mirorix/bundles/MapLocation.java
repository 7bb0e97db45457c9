package de.mirorix.bundles;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.RoutingAddress;
import de.mirorix.routing.RoutingUtils;

/**
 * A place chosen on the map (the place of a condition), handed between screens as the extra
 * "mapLocation".
 */
public class MapLocation implements Parcelable {

	private RoutingAddress mRoutingAddress;

	public MapLocation(RoutingAddress routingAddress) {
		mRoutingAddress = routingAddress;
	}

	private MapLocation(Parcel in) {
		// The leading int tells whether an address follows. Fields come in writeToParcel's order:
		// flag, address, transit flag, update flag.
		if (in.readInt() != 0) {
			// The address comes back as a plain Address and is converted. The two routing flags
			// follow it in the parcel, so they must be written right after it.
			mRoutingAddress = RoutingAddress.convertAddress(Address.CREATOR.createFromParcel(in));
			mRoutingAddress.setOepnvRouting(in.readInt() != 0);
			mRoutingAddress.setNeedsUpdate(in.readInt() != 0);
		}
	}

	public RoutingAddress getRoutingAddress() {
		return mRoutingAddress;
	}

	/**
	 * @return true when the place has a position
	 */
	public boolean isValid() {
		// Address lines alone do not make a place valid; both coordinates are needed.
		return mRoutingAddress != null && mRoutingAddress.hasLatitude() && mRoutingAddress.hasLongitude();
	}

	/**
	 * @return the name of the place: its address lines, else its name, else its locality, else its
	 *         position as "lat,lng"; "" without a place
	 */
	public String getFriendlyName() {
		if (mRoutingAddress == null) {
			return "";
		}
		StringBuilder lines = new StringBuilder();
		// For an address without lines the maximum index is -1, and the loop does not run.
		for (int i = 0; i <= mRoutingAddress.getMaxAddressLineIndex(); i++) {
			String line = mRoutingAddress.getAddressLine(i);
			// Blank lines are skipped, so "Hauptstr. 1", " ", "Bonn" become "Hauptstr. 1, Bonn".
			if (isFilled(line)) {
				if (lines.length() > 0) {
					lines.append(", ");
				}
				lines.append(line.trim());
			}
		}
		if (lines.length() > 0) {
			return lines.toString();
		} else if (isFilled(mRoutingAddress.getFeatureName())) {
			return mRoutingAddress.getFeatureName().trim();
		} else if (isFilled(mRoutingAddress.getLocality())) {
			return mRoutingAddress.getLocality().trim();
		}
		// This is the last resort, when the place has no readable name at all.
		return RoutingUtils.addressToLatLng(mRoutingAddress);
	}

	private static boolean isFilled(String text) {
		return text != null && text.trim().length() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A 0 here makes createFromParcel leave the address null.
		dest.writeInt(mRoutingAddress != null ? 1 : 0);
		if (mRoutingAddress != null) {
			mRoutingAddress.writeToParcel(dest, flags);
			dest.writeInt(mRoutingAddress.isOepnvRouting() ? 1 : 0);
			dest.writeInt(mRoutingAddress.needsUpdate() ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<MapLocation> CREATOR = new Parcelable.Creator<MapLocation>() {
		@Override
		public MapLocation createFromParcel(Parcel in) {
			return new MapLocation(in);
		}

		@Override
		public MapLocation[] newArray(int size) {
			return new MapLocation[size];
		}
	};
}
