/*
 * Sends java.util.logging records to logcat. publish drops records that isLoggable rejects, builds
 * a tag from the logger name, formats the message and adds any stack trace, then maps the record's
 * level to a logcat priority. reset installs a given handler as the root logger's only handler.
 */
package com.galtatra.soundhome;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

// java.util.logging handler that writes to logcat (used for the socket.io client's logs)
public class AndroidLoggingHandler extends Handler {

	private final Formatter formatter = new SimpleFormatter();

	public AndroidLoggingHandler() {
	}

	// makes rootHandler the only handler of the root logger
	public static void reset(Handler rootHandler) {
		Logger rootLogger = LogManager.getLogManager().getLogger("");
		for (Handler handler : rootLogger.getHandlers()) {
			rootLogger.removeHandler(handler);
		}
		rootLogger.addHandler(rootHandler);
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) return;

		String tag = record.getLoggerName() != null ? record.getLoggerName() : "";
		// Long names keep only the part after the last dot, then are cut to 23 characters; for
		// example the 24-character "io.socket.client.Manager" becomes "Manager".
		if (tag.length() > 23) tag = tag.substring(tag.lastIndexOf('.') + 1);
		if (tag.length() > 23) tag = tag.substring(0, 23);

		// formatMessage only fills in the record's parameters, so no timestamp or level prefix is
		// added.
		String message = formatter.formatMessage(record);
		if (message == null) message = "";
		if (record.getThrown() != null) message += "\n" + Log.getStackTraceString(record.getThrown());

		Log.println(priority(record.getLevel()), tag, message);
	}

	private static int priority(Level level) {
		// CONFIG maps to DEBUG because it is at least FINE; FINER and FINEST map to VERBOSE.
		int value = level.intValue();
		if (value >= Level.SEVERE.intValue()) return Log.ERROR;
		if (value >= Level.WARNING.intValue()) return Log.WARN;
		if (value >= Level.INFO.intValue()) return Log.INFO;
		if (value >= Level.FINE.intValue()) return Log.DEBUG;
		return Log.VERBOSE;
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
