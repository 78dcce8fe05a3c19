package com.jalberix.wiatag.core.protocol;

import io.netty.channel.l_2;
import io.netty.handler.codec.f_2;

import l7.h_2;

final class PacketEncoder extends f_2<Packet> {
	@Override
	protected void d(l_2 channelHandlerContext, Packet packet, h_2 out) {
		NCLog.log("encode");

		out.I0(packet.header);
		out.I0(packet.body);
	}
}
