package de.mirorix.objects;

/**
 * The postal address of an object ("address" in the content API's JSON); every part may be null.
 */
public class Address {

	/**
	 * Gson fills these under their JSON names, and there are no setters, so a renamed field stays
	 * null.
	 */
	private String street;
	private String housenumber;
	private String zipcode;
	private String town;

	public String getStreet() {
		return street;
	}

	public String getHousenumber() {
		return housenumber;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getTown() {
		return town;
	}
}
