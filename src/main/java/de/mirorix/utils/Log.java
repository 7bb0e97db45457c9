package de.mirorix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import de.mirorix.application.MyApplication;

/**
 * Logging tagged with the calling class's simple name, over android.util.Log.
 */
public class Log {

	private static final String LOG_FILE_NAME = "log.txt";

	/**
	 * Null until init runs; writeMessageToFile then calls init itself with the application
	 * context.
	 */
	private static File sLogFile;

	/**
	 * Sets the file that writeMessageToFile appends to, in the context's cache directory.
	 */
	public static void init(Context context) {
		sLogFile = new File(MyApplication.getCacheDirectory(context), LOG_FILE_NAME);
	}

	public static void v(Class<?> source, String message) {
		// A null message is logged as the text "null".
		android.util.Log.v(source.getSimpleName(), String.valueOf(message));
	}

	public static void d(Class<?> source, String message) {
		android.util.Log.d(source.getSimpleName(), String.valueOf(message));
	}

	public static void i(Class<?> source, String message) {
		android.util.Log.i(source.getSimpleName(), String.valueOf(message));
	}

	public static void e(Class<?> source, String message) {
		android.util.Log.e(source.getSimpleName(), String.valueOf(message));
	}

	/**
	 * Appends the message with the current time as one line to the log file.
	 */
	public static synchronized void writeMessageToFile(String message) {
		// The method is synchronized, so lines from several threads never interleave; the file is
		// set up here when init was not called.
		if (sLogFile == null) {
			init(MyApplication.getAppContext());
		}
		FileWriter writer = null;
		try {
			// true appends, so earlier lines are kept.
			writer = new FileWriter(sLogFile, true);
			writer.write(new Date() + ": " + message + "\n");
		} catch (IOException e) {
			// A failed write is only logged, never thrown to the caller.
			android.util.Log.e(Log.class.getSimpleName(), "cannot write to " + sLogFile + ": " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
