/*
 * Netty decoder for the server's byte stream, which carries either remote command strings or a
 * short reply to the last packet sent. Replies do not describe themselves: expectPacket supplies
 * the sent packet, whose id must open the reply and whose type decides how many bytes follow. The
 * decoded reply is that same Packet object with its result or size filled in.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import io.netty.buffer.ByteBuf;

final class PacketDecoder extends ByteToMessageDecoder {
	// 127 means no response to the pending packet has been started yet
	private byte state = 127;
	/**
	 * Set from NettyClient after a write completes; it stays set after its reply is decoded.
	 */
	private Packet pending;
	private ServerCommandHandler handler;

	public PacketDecoder(ServerCommandHandler handler) {
		this.handler = handler;
	}

	@Override
	protected void decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf, List<Object> out) {
		NCLog.log("decode " + byteBuf.readableBytes());
		// Remote commands are recognised only between replies, when the first unread byte is
		// REMOTE_COMMAND.
		if (state == 127 && byteBuf.readableBytes() > 0) {
			if (byteBuf.getByte(byteBuf.readerIndex()) == ProtocolConstants.REMOTE_COMMAND) {
				int size = byteBuf.readableBytes();
				byte[] bytes = new byte[size];
				byteBuf.getBytes(byteBuf.readerIndex(), bytes);
				int start = 0;
				// Each NUL ends a command. Bytes FF a b 00 give length 3, so 4 bytes are skipped
				// and ab goes to the handler once the segment's leading marker byte is dropped.
				// Bytes after the last NUL stay buffered for the next call.
				for (int i = 0; i < bytes.length; i++) {
					if (bytes[i] == '\0') {
						int length = i - start;
						byteBuf.skipBytes(length + 1);
						if (length > 0) {
							byte[] cmdByte = new byte[length - 1];
							System.arraycopy(bytes, start + 1, cmdByte, 0, cmdByte.length);
							// Decodes with the platform default charset.
							String cmd = new String(cmdByte);
							handler.handleCommand(cmd);
						}
						start = i + 1;
					}
				}
				return;
			}
		}

		if (pending == null) {
			NCLog.log("outgoing packet is null");
			// Returning without reading leaves the bytes buffered until a packet is expected.
			return;
		}

		if (byteBuf.readableBytes() > 0) {
			if (state == 127) {
				// A mismatched id throws, which Netty routes to exceptionCaught, and the channel
				// is closed.
				byte id = byteBuf.readByte();
				if (id != pending.getId())
					throw new RuntimeException("incoming packet id: " + id + " != outgoing packet id:  " + pending.getId());
				state = pending.getType();

				NCLog.log("packet received type=" + state + " id=" + pending.getId());
			}
			if (state == ProtocolConstants.PACKET_TYPE_SIZE) {
				if (byteBuf.readableBytes() >= 4) {
					int size = byteBuf.readInt();
					pending.setSize(size);
					out.add(pending);
					NCLog.log("size = " + size);
					state = 127;
				}
			} else if (state == ProtocolConstants.PACKET_TYPE_AUTH_ENC) {
				// Waits until the result byte and the two-byte length are all available, so a
				// partial reply is finished on a later call.
				if (byteBuf.readableBytes() >= 3) {
					byte result = byteBuf.readByte();
					pending.setResult(result);
					out.add(pending);
					int length = byteBuf.readUnsignedShort();
					pending.setLength(length);
					NCLog.log("src result = " + pending.describeResult());
					state = 127;
				}
			} else if (state > 0) {
				if (!byteBuf.isReadable()) return;
				byte result = byteBuf.readByte();
				pending.setResult(result);
				out.add(pending);
				NCLog.log("result = " + pending.describeResult());
				state = 127;
			} else {
				throw new RuntimeException("unknown packet type " + state);
			}
		}
	}

	/**
	 * Resetting state to 127 abandons any half-read reply; null means no reply is expected.
	 */
	public void expectPacket(Packet packet) {
		this.pending = packet;
		state = 127;
	}
}
