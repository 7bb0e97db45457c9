package de.mirorix.objects;

import android.location.Address;

import com.google.gson.annotations.JsonAdapter;

import de.mirorix.adapters.RoutingAddressGsonAdapter;

import java.util.Locale;

/**
 * A point of a route (tour planner, A to B, the place of a condition): an address with two marks.
 * "oepnvRouting" marks the entry of the tour planner's list that stands for a public transport
 * connection between the points before and after it (it has no position of its own);
 * "needsUpdate" marks a point whose address still has to be looked up from its position.
 * Stored with the planned tours; every Gson reads and writes it with RoutingAddressGsonAdapter.
 */
@JsonAdapter(RoutingAddressGsonAdapter.class)
public class RoutingAddress extends Address {

	private boolean oepnvRouting;
	private boolean needsUpdate;

	public RoutingAddress(Locale locale) {
		super(locale);
	}

	/**
	 * @return a routing address with the data of the given address (its locale, names, address
	 *         lines, position, phone and url; not its extras, which a stored tour could not keep);
	 *         null for null
	 */
	public static RoutingAddress convertAddress(Address address) {
		if (address == null) {
			return null;
		}
		// An Address needs a locale; the device default is used when the source has none.
		RoutingAddress result = new RoutingAddress(address.getLocale() != null ? address.getLocale() : Locale.getDefault());
		result.setFeatureName(address.getFeatureName());
		// getMaxAddressLineIndex is -1 without lines, so the loop then copies nothing.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			result.setAddressLine(i, address.getAddressLine(i));
		}
		result.setAdminArea(address.getAdminArea());
		result.setSubAdminArea(address.getSubAdminArea());
		result.setLocality(address.getLocality());
		result.setSubLocality(address.getSubLocality());
		result.setThoroughfare(address.getThoroughfare());
		result.setSubThoroughfare(address.getSubThoroughfare());
		result.setPremises(address.getPremises());
		result.setPostalCode(address.getPostalCode());
		result.setCountryCode(address.getCountryCode());
		result.setCountryName(address.getCountryName());
		// Set only when present; setting a value would mark a missing position as present.
		if (address.hasLatitude()) {
			result.setLatitude(address.getLatitude());
		}
		if (address.hasLongitude()) {
			result.setLongitude(address.getLongitude());
		}
		result.setPhone(address.getPhone());
		result.setUrl(address.getUrl());
		// Only another RoutingAddress carries the marks; a plain address leaves both false.
		if (address instanceof RoutingAddress) {
			result.oepnvRouting = ((RoutingAddress) address).oepnvRouting;
			result.needsUpdate = ((RoutingAddress) address).needsUpdate;
		}
		return result;
	}

	/**
	 * @return true for the tour planner's entry of a public transport connection
	 */
	public boolean isOepnvRouting() {
		return oepnvRouting;
	}

	public void setOepnvRouting(boolean oepnvRouting) {
		this.oepnvRouting = oepnvRouting;
	}

	/**
	 * @return true when the address still has to be looked up from the position
	 */
	public boolean needsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}
}
