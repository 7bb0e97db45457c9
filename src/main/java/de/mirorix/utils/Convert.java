/*
 * Static converters between Android Location, Address, Maps LatLng and the app's RoutingAddress
 * that copy only latitude and longitude; any other field of a new target keeps what its
 * constructor set.
 */
package de.mirorix.utils;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.objects.RoutingAddress;

import java.util.Locale;

public class Convert {

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(Address address) {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    public static Location toLocation(LatLng latLng) {
        // The provider name "result" only labels the Location; no location provider produced it.
        Location result = new Location("result");
        result.setLatitude(latLng.latitude);
        result.setLongitude(latLng.longitude);

        return result;
    }

    public static Location toLocation(Address address) {
        Location result = new Location("result");
        result.setLatitude(address.getLatitude());
        result.setLongitude(address.getLongitude());

        return result;
    }

    public static RoutingAddress toRoutingAddress(Location location) {
        // Built with the device's default locale; only the coordinates come from the location.
        RoutingAddress result = new RoutingAddress(Locale.getDefault());
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());

        return result;
    }

}
