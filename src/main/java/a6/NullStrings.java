/*
 * Holds a single String constant that is always null.
 */
package a6;

import androidx.annotation.Nullable;

public final class NullStrings {

	@Nullable
	public static final String nullValue = null;
	
}
