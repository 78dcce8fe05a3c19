/*
 * Byte codes shared by the packet builders and the decoder: packet types, reply result codes, a
 * header flag and the remote command marker.
 */
package com.jalberix.wiatag.core.protocol;

public final class ProtocolConstants {

	public static final byte PACKET_TYPE_AUTH = 0x01;
	public static final byte PACKET_TYPE_AUTH_DATA = 0x03;
	public static final byte PACKET_TYPE_DATA = 0x02;
	public static final byte PACKET_TYPE_BATCH_DATA = 0x04;
	public static final byte PACKET_TYPE_RERGISTER = 0x06;
	public static final byte PACKET_TYPE_AUTH_ENC = 0x07;
	public static final byte PACKET_TYPE_COMPRESSED_BATCH_DATA = 0x05;

	/**
	 * Replies to type 0 carry a 4-byte int size instead of a result byte.
	 */
	public static final byte PACKET_TYPE_SIZE = 0;
	/**
	 * ORed into the header's type byte, so type 0x05 is sent as 0x15, while Packet keeps the raw
	 * type.
	 */
	public static final byte PACKET_TYPE_LENGTH = 16;
	public static final byte PACKET_TYPE_RESULT_SUCCESS = 0;
	public static final byte PACKET_TYPE_RESULT_ERROR_NO_UNIT = 1;
	public static final byte PACKET_TYPE_RESULT_ERROR_INCORRECT_PASSWORD = 2;
	public static final byte PACKET_TYPE_RESULT_ERROR_NO_SESSION = 3;
	public static final byte PACKET_TYPE_RESULT_ERROR_INVALID_PACKET = 4;

	/**
	 * Compared with the first byte of incoming data; -1 is 0xFF on the wire.
	 */
	public static final byte REMOTE_COMMAND = -1;
}
