/*
 * One static helper that deflates a byte array in memory at the default compression level.
 */
package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public final class CompressUtils {

	/**
	 * Compresses the data as a zlib stream (RFC 1950), which java.util.zip.Inflater reads back.
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(baos);
		out.write(data);
		// close finishes the stream and writes its trailer, so reading baos before it would give
		// incomplete data.
		out.close();
		return baos.toByteArray();
	}
}
