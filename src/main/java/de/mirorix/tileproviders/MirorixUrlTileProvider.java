package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Loads the tiles of a layer from its tile servers. The URL pattern of the layer
 * (MapLayerType.getBaseUrl) takes the server number first, then zoom, x and y; the tiles are
 * spread over the servers 1 to 4 by their position.
 */
public class MirorixUrlTileProvider implements TileProvider {

	private static final int SERVER_COUNT = 4;
	private static final int TIMEOUT_MS = 15000;

	private final String mUrlPattern;

	public MirorixUrlTileProvider(String urlPattern) {
		mUrlPattern = urlPattern;
	}

	/**
	 * @return the tile; NO_TILE where the server has none (404); null when it could not be loaded
	 *         now, so it is asked for again later
	 */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		String url = String.format(Locale.US, mUrlPattern, (x + y) % SERVER_COUNT + 1, zoom, x, y);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_NO_CONTENT) {
				return NO_TILE;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(getClass(), "Tile " + url + " answered " + status);
				return null;
			}
			return new Tile(MirorixTileProvider.TILE_SIZE, MirorixTileProvider.TILE_SIZE, read(connection.getInputStream()));
		} catch (IOException e) {
			Log.e(getClass(), "Tile " + url + " could not be loaded: " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
