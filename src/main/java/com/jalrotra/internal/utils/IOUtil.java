/*
 * Closes a Closeable, does nothing on null and swallows an IOException; unchecked exceptions still
 * propagate.
 */
package com.jalrotra.internal.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
	public static void closeQuiet(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
