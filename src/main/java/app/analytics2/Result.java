/*
 * Immutable answer value. Result does not override equals, so two Results compare by identity, and
 * FrameFilter's shared constants are told apart that way.
 */
package app.analytics2;

/**
 * A filter's answer for one frame: whether to drop it, and an event to send along with it (or
 * null).
 */
public final class Result {
	public final DropPolicy dropPolicy;
	public final FrameEvent event;

	public Result(final DropPolicy dropPolicy, final FrameEvent event) {
		this.dropPolicy = dropPolicy;
		this.event = event;
	}
}
