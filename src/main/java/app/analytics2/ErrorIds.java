/*
 * Maps each special error to a fixed string, read through the public id field.
 */
package app.analytics2;

/**
 * Error ids with a meaning of their own.
 */
public enum ErrorIds {
	UNCAUGHT_EXCEPTION_ID("uncaught");

	public final String id;

	ErrorIds(String id) {
		this.id = id;
	}
}
