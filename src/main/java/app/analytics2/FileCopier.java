/*
 * Copies, deletes and appends files through file channels, each method reporting success as a
 * boolean instead of throwing. The two copy methods create the destination's parent directories
 * and remove any existing destination before writing, then transfer the whole source from position
 * 0. Appending writes the source after the destination's current end. Channels are closed quietly
 * on every path.
 */
package app.analytics2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import app.util.IoUtils;

public final class FileCopier {
	public static boolean copyFile(final File source, final File dest) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			// getParentFile is null for a bare file name, which throws here and is caught, so the
			// copy returns false.
			dest.getParentFile().mkdirs();

			dest.delete();
			dest.createNewFile();

			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(dest).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

			return true;
		} catch (Exception e) {
			Logger.log(Log.ERROR, "FileProcessor", "Copy file failed. " + e.getMessage());

			return false;
		} finally {
			IoUtils.closeQuietly(inputChannel);
			IoUtils.closeQuietly(outputChannel);
		}
	}

	public static boolean deleteFile(final FileLocation fileLocation) {
		// The location's path and name are joined as parent and child; the result is false if
		// nothing was deleted.
		File file = new File(fileLocation.path, fileLocation.name);

		return file.delete();
	}

	public static boolean copyFileByLocation(final FileLocation src, final FileLocation dest) {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			File source = new File(src.path, src.name);
			File destination = new File(dest.path, dest.name);
			destination.getParentFile().mkdirs();

			destination.delete();

			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(destination).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());

			return true;
		} catch (Exception e) {
			Logger.log(Log.ERROR, "FileProcessor", "Copy file failed. " + e.getMessage());

			return false;
		} finally {
			IoUtils.closeQuietly(inputChannel);
			IoUtils.closeQuietly(outputChannel);
		}
	}

	/**
	 * Appends the contents of {@code src} to the end of {@code dest}.
	 */
	public static boolean appendFile(final FileLocation dest, final FileLocation src) {
		FileChannel sourceChannel = null;
		FileChannel destinationChannel = null;
		boolean completed = false;
		try {
			File destination = new File(dest.path, dest.name);
			File source = new File(src.path, src.name);
			sourceChannel = new FileInputStream(source).getChannel();
			// Opening the output stream in append mode keeps the existing bytes, and the transfer
			// position is the destination's current size, so the source lands at the end.
			destinationChannel = new FileOutputStream(destination, true).getChannel();

			destinationChannel.transferFrom(sourceChannel, destinationChannel.size(), sourceChannel.size());
			completed = true;
		} catch (Exception e) {
			// Failure is reported through the return value.
		} finally {
			IoUtils.closeQuietly(sourceChannel);
			IoUtils.closeQuietly(destinationChannel);
		}

		return completed;

	}
}
