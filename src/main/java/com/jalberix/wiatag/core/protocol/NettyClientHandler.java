/*
 * Last handler in the client pipeline; it turns Netty channel events into calls on
 * NettyClient.NettyClientDelegate and writes outgoing packets. writePacket uses the context saved
 * in channelActive, so it needs the channel to be active first. Decoded packets arrive through
 * channelRead, and idle timeouts close the channel. Each finished write reports its success or
 * failure back to the delegate.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.ChannelHandlerContext;

import io.netty.handler.timeout.IdleStateEvent;

final class NettyClientHandler extends SimpleChannelInboundHandler<Packet> {
    private io.netty.channel.ChannelHandlerContext context;
    private NettyClient.NettyClientDelegate delegate;

    public NettyClientHandler(NettyClient.NettyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void channelActive(final io.netty.channel.ChannelHandlerContext ctx) {
        NCLog.log("channelActive");
        context = ctx;
        if (delegate != null) delegate.onConnected();
    }

    @Override
    public void channelRead(io.netty.channel.ChannelHandlerContext ctx, Object msg) {
        NCLog.log("channelRead " + msg);
        if (delegate != null) delegate.onPacketReceived((Packet) msg);
    }

    @Override
    public void channelInactive(io.netty.channel.ChannelHandlerContext ctx) {
        NCLog.log("channelInactive");
        if (delegate != null) delegate.onDisconnected();
    }

    @Override
    public void userEventTriggered(final io.netty.channel.ChannelHandlerContext ctx, Object evt) {
        NCLog.log("userEventTriggered " + evt);
        if (!(evt instanceof IdleStateEvent)) return;
        // Only the all-idle state acts. Closing also leads to channelInactive, so the observer
        // gets onDisconnected while the client also runs disconnect.
        if (((IdleStateEvent) evt).state() == io.netty.handler.timeout.IdleState.ALL_IDLE) {
            ctx.close();
            if (delegate != null) delegate.onIdleTimeout();
        }
    }

    @Override
    public void exceptionCaught(final io.netty.channel.ChannelHandlerContext ctx, final Throwable cause) {
        NCLog.log("Internal exception: " + cause.toString());
        cause.printStackTrace();
        ctx.close();
    }

    @Override
    public void channelReadComplete(final io.netty.channel.ChannelHandlerContext ctx) {

    }

    @Override
    protected void channelRead0(io.netty.channel.ChannelHandlerContext channelHandlerContext, final Packet packet) {

    }

    public void writePacket(final Packet packet) {
        // The listener runs on the event loop once the write completes; write alone only queues
        // the bytes, so the flush below is what sends them.
        context.write(packet).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) {
                NCLog.log("operationComplete isSuccess " + channelFuture.isSuccess());
                if (delegate != null) delegate.onPacketSent(packet, channelFuture.isSuccess());
            }
        });
        context.flush();
    }


}
