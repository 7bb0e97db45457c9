package de.mirorix.objects;

/**
 * The bookable part of an offer ("offer" in the content API's JSON): price, duration, offerer,
 * booking link, terms and services.
 */
public class Offer {

	private String priceText;
	private String durationText;
	/**
	 * 0 when the JSON names no offerer id.
	 */
	private int offererId;
	private String offererName;
	private String bookingLink;
	private String terms;
	private String services;

	public String getPriceText() {
		return priceText;
	}

	public boolean hasPriceText() {
		return hasText(priceText);
	}

	public String getDurationText() {
		return durationText;
	}

	public boolean hasDuration() {
		return hasText(durationText);
	}

	public int getOffererId() {
		return offererId;
	}

	public String getOffererName() {
		return offererName;
	}

	public boolean hasOfferer() {
		return hasText(offererName);
	}

	/**
	 * @return the address of the booking page
	 */
	public String getBookingLink() {
		return bookingLink;
	}

	/**
	 * @return true when the offer can be booked on a page
	 */
	public boolean showBookingLink() {
		return hasText(bookingLink);
	}

	public String getTerms() {
		return terms;
	}

	public boolean hasTerms() {
		return hasText(terms);
	}

	public String getServices() {
		return services;
	}

	public boolean hasServices() {
		return hasText(services);
	}

	/**
	 * A text of blanks counts as missing, so blank fields are neither shown nor linked.
	 */
	private static boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}
}
