/*
 * Keeps the array without copying it and hands back that same array, so a change to the array
 * shows in later output.
 */
package com.jalberix.wiatag.core.protocol;

/**
 * Cell (LBS) data of a message, kept and sent as the bytes it was stored with.
 */
public class LbsBlock {

	private final byte[] data;

	public LbsBlock(byte[] data) {
		this.data = data;
	}

	public byte[] toByteArray() {
		return data;
	}
}
