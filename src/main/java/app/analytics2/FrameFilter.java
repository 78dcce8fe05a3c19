/*
 * Contract of a frame filter, with shared Result answers for keeping a frame and for each reason
 * to drop it.
 */
package app.analytics2;

/**
 * Looks at each frame and says whether it is kept; the drop answers tell the reason apart.
 */
public interface FrameFilter {
	Result KEEP = new Result(DropPolicy.DO_NOT_DROP, null);
	/**
	 * Every drop answer holds the same values, DROP with no event. Result does not override
	 * equals, so only a reference check tells THROTTLED from the others.
	 */
	Result THROTTLED = new Result(DropPolicy.DROP, null);
	Result MISSING_NAME = new Result(DropPolicy.DROP, null);
	Result PRIORITY_NOT_SEEN = new Result(DropPolicy.DROP, null);
	Result TOO_MANY_CUSTOM = new Result(DropPolicy.DROP, null);
	Result TOO_MANY_NAMES = new Result(DropPolicy.DROP, null);
	Result TOO_MANY_STANDARD = new Result(DropPolicy.DROP, null);

	/**
	 * Forgets what the filter has counted so far.
	 */
	void reset();

	Result onFrame(Frame frame);
}
