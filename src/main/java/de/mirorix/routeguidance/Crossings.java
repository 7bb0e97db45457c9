package de.mirorix.routeguidance;

/**
 * The answer of the routing engine's crossings request for a geometry (format "js"), read with a
 * plain Gson: {"status":"OK", ...}. So far only its status; the crossings themselves come with
 * route guidance (Crossing).
 */
public class Crossings {

	private static final String STATUS_OK = "OK";

	private String status;

	public String getStatus() {
		return status;
	}

	/**
	 * @return true when the status is "OK"
	 */
	public boolean isValid() {
		return STATUS_OK.equalsIgnoreCase(status);
	}
}
