package de.mirorix.maps;

import android.content.Context;
import android.location.Address;
import android.os.Build;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Turns positions into addresses and place names into positions through the geocoding service of
 * the platform (android.location.Geocoder, in the language of the device). It blocks, so it is
 * called from background tasks. A missing or failing service is reported by an IOException, which
 * the callers tell apart from an empty list (no match).
 */
public class Geocoder {

	/** Longest wait for the service's answer. */
	private static final long TIMEOUT_SECONDS = 30;

	private final android.location.Geocoder mGeocoder;

	public Geocoder(Context context) {
		mGeocoder = new android.location.Geocoder(context, Locale.getDefault());
	}

	/**
	 * @return the addresses at or near the position, best first, at most maxResults
	 */
	public List<Address> getFromLocation(final double latitude, final double longitude, final int maxResults)
			throws IOException {
		checkService();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return await(new Request() {
				@Override
				public void start(android.location.Geocoder.GeocodeListener listener) throws IOException {
					mGeocoder.getFromLocation(latitude, longitude, maxResults, listener);
				}
			});
		}
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}

	/**
	 * @return the places whose name or address matches the text, best first, at most maxResults
	 */
	public List<Address> getFromLocationName(final String locationName, final int maxResults) throws IOException {
		checkService();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return await(new Request() {
				@Override
				public void start(android.location.Geocoder.GeocodeListener listener) throws IOException {
					mGeocoder.getFromLocationName(locationName, maxResults, listener);
				}
			});
		}
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}

	private static void checkService() throws IOException {
		if (!android.location.Geocoder.isPresent()) {
			throw new IOException("No geocoding service available");
		}
	}

	/**
	 * A request to the service that answers through a listener (Android 13 and later).
	 */
	private interface Request {
		void start(android.location.Geocoder.GeocodeListener listener) throws IOException;
	}

	/**
	 * Starts the request and waits for its answer.
	 */
	private static List<Address> await(Request request) throws IOException {
		final CountDownLatch answered = new CountDownLatch(1);
		final Object[] answer = new Object[1];
		request.start(new android.location.Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				answer[0] = addresses;
				answered.countDown();
			}

			@Override
			public void onError(String errorMessage) {
				answer[0] = new IOException(errorMessage != null ? errorMessage : "Geocoding failed");
				answered.countDown();
			}
		});
		try {
			if (!answered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				throw new IOException("Geocoding timed out");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Geocoding interrupted");
		}
		if (answer[0] instanceof IOException) {
			throw (IOException) answer[0];
		}
		@SuppressWarnings("unchecked")
		List<Address> addresses = (List<Address>) answer[0];
		return addresses;
	}
}
