package de.mirorix.saveoffline;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying and closing of streams.
 */
public class StreamUtils {

	/**
	 * Bytes read per call; the last read may return fewer.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies all bytes of the input to the output; neither is closed.
	 *
	 * @return the number of bytes copied
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		// Long, so streams over 2 GB do not overflow the count.
		long count = 0;
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
			count += read;
		}
		return count;
	}

	/**
	 * Closes the stream, if any, printing rather than throwing a failure.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Meant for cleanup in finally blocks: a failing close never hides the exception
				// that is already in flight.
				e.printStackTrace();
			}
		}
	}
}
