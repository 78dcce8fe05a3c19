package com.jalberix.wiatag.core.protocol;

import io.netty.channel.h_2;
import io.netty.channel.i_2;
import io.netty.channel.l0_2;
import io.netty.channel.l_2;

import p7.b_2;

final class NettyClientHandler extends l0_2<Packet> {
    private io.netty.channel.l_2 channel;
    private NettyClient.NettyClientDelegate delegate;

    public NettyClientHandler(NettyClient.NettyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void y(final io.netty.channel.l_2 ctx) {
        NCLog.log("channelActive");
        channel = ctx;
        if (delegate != null) delegate.onConnected();
    }

    @Override
    public void H(io.netty.channel.l_2 ctx, Object msg) {
        NCLog.log("channelRead " + msg);
        if (delegate != null) delegate.onPacketReceived((Packet) msg);
    }

    @Override
    public void R(io.netty.channel.l_2 ctx) {
        NCLog.log("channelInactive");
        if (delegate != null) delegate.onDisconnected();
    }

    @Override
    public void t(final io.netty.channel.l_2 ctx, Object evt) {
        NCLog.log("userEventTriggered " + evt);
        if (!(evt instanceof b_2)) return;
        if (((b_2) evt).a() == p7.a_2.ALL_IDLE) {
            ctx.close();
            if (delegate != null) delegate.onIdleTimeout();
        }
    }

    @Override
    public void F(final io.netty.channel.l_2 ctx, final Throwable cause) {
        NCLog.log("Internal exception: " + cause.toString());
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    public void C(final io.netty.channel.l_2 ctx) {

    }

    @Override
    protected void c(io.netty.channel.l_2 channelHandlerContext, final Packet packet) {

    }

    public void writePacket(final Packet packet) {
        channel.z(packet).e(new i_2() {
            @Override
            public void a(h_2 channelFuture) {
                NCLog.log("operationComplete isSuccess " + channelFuture.f());
                if (delegate != null) delegate.onPacketSent(packet, channelFuture.f());
            }
        });
        channel.flush();
    }


}
