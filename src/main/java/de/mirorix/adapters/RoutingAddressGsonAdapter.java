/*
 * Converts a RoutingAddress to and from JSON for Gson. write streams the fields straight to the
 * writer. read first parses the whole object into a JsonObject tree and then copies each field
 * into a new address through its setters. The helpers getString and writeString make the two sides
 * match: a null value is not written, and an absent field or a JSON null reads back as null.
 */
package de.mirorix.adapters;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.mirorix.objects.RoutingAddress;

import java.io.IOException;
import java.util.Locale;

/**
 * Gson adapter that reads and writes a RoutingAddress field by field (its locale as language tag,
 * names, address lines, position only when set, phone, url and the public transport mark); unknown
 * fields are skipped, the extras are left out. Named by RoutingAddress itself, so every Gson uses it: a reflective Gson
 * would walk into Address's Bundle of extras, which it cannot read.
 */
public class RoutingAddressGsonAdapter extends TypeAdapter<RoutingAddress> {

	@Override
	public void write(JsonWriter writer, RoutingAddress address) throws IOException {
		// A null address becomes JSON null, and read turns that back into null.
		if (address == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		if (address.getLocale() != null) {
			writer.name("locale").value(address.getLocale().toLanguageTag());
		}
		writeString(writer, "featureName", address.getFeatureName());
		if (address.getMaxAddressLineIndex() >= 0) {
			writer.name("addressLines");
			writer.beginArray();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				writer.value(address.getAddressLine(i));
			}
			writer.endArray();
		}
		writeString(writer, "adminArea", address.getAdminArea());
		writeString(writer, "subAdminArea", address.getSubAdminArea());
		writeString(writer, "locality", address.getLocality());
		writeString(writer, "subLocality", address.getSubLocality());
		writeString(writer, "thoroughfare", address.getThoroughfare());
		writeString(writer, "subThoroughfare", address.getSubThoroughfare());
		writeString(writer, "premises", address.getPremises());
		writeString(writer, "postalCode", address.getPostalCode());
		writeString(writer, "countryCode", address.getCountryCode());
		writeString(writer, "countryName", address.getCountryName());
		// The coordinates are written only when set, so read does not set them and the copy keeps
		// hasLatitude and hasLongitude false instead of getting 0.
		if (address.hasLatitude()) {
			writer.name("latitude").value(address.getLatitude());
		}
		if (address.hasLongitude()) {
			writer.name("longitude").value(address.getLongitude());
		}
		writeString(writer, "phone", address.getPhone());
		writeString(writer, "url", address.getUrl());
		// Unlike the other fields, the mark is always written, even when false.
		writer.name("oepnvRouting").value(address.isOepnvRouting());
		writer.endObject();
	}

	@Override
	public RoutingAddress read(JsonReader reader) throws IOException {
		// This is the counterpart of write's nullValue.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		// read whole first: the locale can only be given to the constructor
		JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
		String languageTag = getString(json, "locale");
		// Without a "locale" field the reading device's default locale is used.
		RoutingAddress address = new RoutingAddress(languageTag != null ? Locale.forLanguageTag(languageTag) : Locale.getDefault());
		address.setFeatureName(getString(json, "featureName"));
		// An "addressLines" field that is not an array is ignored.
		if (json.has("addressLines") && json.get("addressLines").isJsonArray()) {
			JsonArray lines = json.getAsJsonArray("addressLines");
			for (int i = 0; i < lines.size(); i++) {
				if (!lines.get(i).isJsonNull()) {
					address.setAddressLine(i, lines.get(i).getAsString());
				}
			}
		}
		address.setAdminArea(getString(json, "adminArea"));
		address.setSubAdminArea(getString(json, "subAdminArea"));
		address.setLocality(getString(json, "locality"));
		address.setSubLocality(getString(json, "subLocality"));
		address.setThoroughfare(getString(json, "thoroughfare"));
		address.setSubThoroughfare(getString(json, "subThoroughfare"));
		address.setPremises(getString(json, "premises"));
		address.setPostalCode(getString(json, "postalCode"));
		address.setCountryCode(getString(json, "countryCode"));
		address.setCountryName(getString(json, "countryName"));
		if (json.has("latitude") && !json.get("latitude").isJsonNull()) {
			address.setLatitude(json.get("latitude").getAsDouble());
		}
		if (json.has("longitude") && !json.get("longitude").isJsonNull()) {
			address.setLongitude(json.get("longitude").getAsDouble());
		}
		address.setPhone(getString(json, "phone"));
		address.setUrl(getString(json, "url"));
		// A missing mark leaves the value that the constructor set.
		if (json.has("oepnvRouting") && !json.get("oepnvRouting").isJsonNull()) {
			address.setOepnvRouting(json.get("oepnvRouting").getAsBoolean());
		}
		return address;
	}

	/**
	 * An absent field and a JSON null both give null.
	 */
	private static String getString(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
	}

	/**
	 * A null value is left out, so on reading the field is absent and comes back as null.
	 */
	private static void writeString(JsonWriter writer, String name, String value) throws IOException {
		if (value != null) {
			writer.name(name).value(value);
		}
	}
}
