/*
 * Blocks are encoded into a byte buffer as they are added, and the time is kept apart, so toBytes
 * can prefix the length and time once the body size is known. toBytes does not reset the builder,
 * so a second call also includes the earlier blocks.
 */
package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Builds one message of a batch packet. Layout, big-endian:
 * <pre>
 * int32  length of what follows (4 + the blocks)
 * int32  time, unix seconds
 * blocks in the order they were added, each: uint8 type, int32 payload length, payload
 * </pre>
 * The leading length makes each message self-delimiting, so the server can walk a batch and
 * count its messages. Block types and payloads:
 * 1 position (PositionBlock, 29 bytes), 2 LBS (LbsBlock bytes), 3 provider (UTF-8),
 * 4 accuracy (float32, m), 5 battery (uint8, %), 6 text param (UTF-8 name, 0x00, UTF-8 value),
 * 7 int param (UTF-8 name, 0x00, int32), 8 the "ss" marker (empty),
 * 9 file (UTF-8 name, 0x00, file bytes).
 */
public class PacketBlocksBuilder {

	private int time;
	/**
	 * Holds the blocks already encoded as type, length and payload.
	 */
	private final ByteArrayOutputStream blocks = new ByteArrayOutputStream();

	/** Message time in unix seconds; a later call replaces an earlier one. */
	public PacketBlocksBuilder setTime(int time) {
		this.time = time;
		return this;
	}

	/** Position block. */
	public PacketBlocksBuilder addPosition(PositionBlock position) {
		return addBlock(1, position.toByteArray());
	}

	/** LBS block. */
	public PacketBlocksBuilder addLbs(LbsBlock lbs) {
		return addBlock(2, lbs.toByteArray());
	}

	/** Location provider name; null is sent as empty. */
	public PacketBlocksBuilder addProvider(String provider) {
		// An empty payload still takes the five-byte block header.
		return addBlock(3, provider == null ? new byte[0] : provider.getBytes(StandardCharsets.UTF_8));
	}

	/** Accuracy in metres. */
	public PacketBlocksBuilder addAccuracy(float accuracy) {
		// putFloat writes IEEE 754 single precision, big-endian, which is ByteBuffer's default
		// order.
		return addBlock(4, ByteBuffer.allocate(4).putFloat(accuracy).array());
	}

	/** Battery level in percent. */
	public PacketBlocksBuilder addBattery(byte battery) {
		return addBlock(5, new byte[]{battery});
	}

	/** Named text parameter. */
	public PacketBlocksBuilder addTextParam(String name, String value) {
		return addBlock(6, named(name, value.getBytes(StandardCharsets.UTF_8)));
	}

	/** Named integer parameter. */
	public PacketBlocksBuilder addIntParam(String name, int value) {
		return addBlock(7, named(name, ByteBuffer.allocate(4).putInt(value).array()));
	}

	/** The "ss" marker of a flag 4 message. */
	public PacketBlocksBuilder addSsMarker() {
		return addBlock(8, new byte[0]);
	}

	/** Named file. */
	public PacketBlocksBuilder addFile(String fileName, byte[] content) {
		return addBlock(9, named(fileName, content));
	}

	public byte[] toBytes() {
		byte[] body = blocks.toByteArray();
		// Worked: one battery block is 1 + 4 + 1 = 6 bytes, so the message is 8 + 6 = 14 bytes and
		// its first int is 10. The time stays 0 if setTime was never called.
		return ByteBuffer.allocate(8 + body.length).putInt(4 + body.length).putInt(time).put(body).array();
	}

	private PacketBlocksBuilder addBlock(int type, byte[] payload) {
		// write(int) keeps only the low eight bits, so the type takes one byte.
		blocks.write(type);
		blocks.write(ByteBuffer.allocate(4).putInt(payload.length).array(), 0, 4);
		blocks.write(payload, 0, payload.length);
		return this;
	}

	private static byte[] named(String name, byte[] value) {
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		// Worked: the name "ab" with a four-byte int gives 2 + 1 + 4 = 7 bytes, and the zero byte
		// marks where the name ends.
		return ByteBuffer.allocate(nameBytes.length + 1 + value.length).put(nameBytes).put((byte) 0).put(value).array();
	}
}
