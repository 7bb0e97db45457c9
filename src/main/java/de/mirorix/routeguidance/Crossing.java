package de.mirorix.routeguidance;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A crossing on a route: a place where other ways meet the route, so the user may have to turn
 * there. Read with a plain Gson from the routing engine's answers ({"lat":47.42,"lng":10.98}) and
 * handed to route guidance in its bundle.
 */
public class Crossing implements Parcelable {

    /**
     * The names lat and lng are the JSON keys Gson reads; renaming them breaks parsing.
     */
    private double lat;
    private double lng;

    public Crossing(double latitude, double longitude) {
        lat = latitude;
        lng = longitude;
    }

    private Crossing(Parcel in) {
        // Read in the order writeToParcel writes: latitude, then longitude.
        lat = in.readDouble();
        lng = in.readDouble();
    }

    /**
     * @return the place of the crossing as a new location
     */
    public Location getLocation() {
        // A new location on each call, holding only a position. The provider name is just a label,
        // and the caller may change the location without touching the crossing.
        Location location = new Location("CROSSING");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static final Parcelable.Creator<Crossing> CREATOR = new Parcelable.Creator<Crossing>() {
        @Override
        public Crossing createFromParcel(Parcel in) {
            return new Crossing(in);
        }

        @Override
        public Crossing[] newArray(int size) {
            return new Crossing[size];
        }
    };
}
