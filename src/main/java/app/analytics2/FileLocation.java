/*
 * Immutable pair of a directory and a file name. Nothing here joins or checks them.
 */
package app.analytics2;

/**
 * A file named by its directory and its name.
 */
public final class FileLocation {
	public final String path;
	public final String name;

	public FileLocation(final String path, final String name) {
		this.path = path;
		this.name = name;
	}
}
