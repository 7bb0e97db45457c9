package de.mirorix.utils;

import android.content.Context;

import net.sourceforge.jtpl.Template;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads files from the app's assets.
 */
public class AssetUtils {

	/**
	 * @return the asset's text, or null when it cannot be read
	 */
	public static String getContent(Context context, String filename) {
		// Stays null when open throws, so the finally block closes only a reader that was opened.
		Reader reader = null;
		try {
			reader = open(context, filename);
			StringBuilder content = new StringBuilder();
			char[] buffer = new char[4096];
			int read;
			// read returns -1 at the end of the asset; a shorter read still appends only the chars
			// it filled.
			while ((read = reader.read(buffer)) != -1) {
				content.append(buffer, 0, read);
			}
			return content.toString();
		} catch (IOException e) {
			Log.e(AssetUtils.class, "cannot read asset " + filename + ": " + e.getMessage());
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the asset as a template, or null when it cannot be read
	 */
	public static Template loadTemplate(Context context, String filename) {
		try {
			// The reader is handed to the Template and is not closed in this method.
			return new Template(open(context, filename));
		} catch (IOException e) {
			Log.e(AssetUtils.class, "cannot load template " + filename + ": " + e.getMessage());
			return null;
		}
	}

	private static Reader open(Context context, String filename) throws IOException {
		// Assets are decoded as UTF-8 whatever the platform's default charset is.
		return new InputStreamReader(context.getAssets().open(filename), "UTF-8");
	}
}
