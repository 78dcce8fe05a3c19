package app.analytics2;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
	/**
	 * Closes the stream or channel, if any, and ignores a failure to close.
	 */
	public static void close(final Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	private IoUtils() {
	}
}
