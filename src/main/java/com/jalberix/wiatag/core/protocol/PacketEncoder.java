/*
 * Netty encoder that writes a Packet's prebuilt header and then its body, unchanged, to the
 * outgoing buffer.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import io.netty.buffer.ByteBuf;

final class PacketEncoder extends MessageToByteEncoder<Packet> {
	@Override
	protected void encode(ChannelHandlerContext channelHandlerContext, Packet packet, ByteBuf out) {
		NCLog.log("encode");

		out.writeBytes(packet.header);
		out.writeBytes(packet.body);
	}
}
