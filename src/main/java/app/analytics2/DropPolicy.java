/*
 * The two answers carried in Result.dropPolicy. DROP discards the frame.
 */
package app.analytics2;

/**
 * Whether a filter lets a frame through.
 */
public enum DropPolicy {
	DO_NOT_DROP,
	DROP
}
