package com.jalberix.wiatag.core.protocol;

import io.netty.channel.d_2;
import io.netty.channel.g0_2;
import io.netty.channel.h_2;
import io.netty.channel.o_2;
import io.netty.channel.q_2;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.channel.b_2;

import p7.c_2;

public class NettyClient implements NettyClientApi {

	private NettyClient.NettyClientDelegate delegate = new NettyClient.NettyClientDelegate();
	private NettyClientObserver observer;

	private d_2 channel;
	private g0_2 group;
	private PacketDecoder decoder;
	private NettyClientHandler handler;

	private ExecutorService executor = Executors.newCachedThreadPool();

	// distinguishes client instances in the log
	private String logPrefix = "Id:" + new Random().nextInt(100) + " ";


	private b_2 configureBootstrap(b_2 b, g0_2 g, final String host, final int port, final int timeout, final ServerCommandHandler commandHandler) {
		decoder = new PacketDecoder(commandHandler);

		b.g(g).b(o7.b_2.class)
				.u(host, port)
				.i(new o_2<d_2>() {
					@Override
					protected void b(d_2 channel) {
						handler = new NettyClientHandler(delegate);
						channel.i().a0(new c_2(0, 0, 300),
								decoder,
								new PacketEncoder(),
								handler);
					}
				});
		if (timeout != -1) b.m(q_2.k, timeout);

		return b;
	}

	@Override
	public void sendPacket(final Packet packet) {
		if (handler != null) {
			NCLog.log(logPrefix + "sendPacket type=" + packet.getType() + " " + packet);
			handler.writePacket(packet);
		}
	}

	@Override
	public void connect(String host, int port, NettyClientObserver observer, ServerCommandHandler commandHandler) {
		connectAsync(host, port, -1, observer, commandHandler);
	}

	@Override
	public void disconnect() {
		NCLog.log(logPrefix + "disconnect");
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (group != null) {
			group.i0();
			group = null;
		}

	}

	/*
	 * Receives channel events from the handler and forwards them to the observer.
	 */
	public class NettyClientDelegate {

		public void onPacketReceived(Packet packet) {
			NCLog.log(logPrefix + "onPacketReceived " + packet);
			observer.onPacketReceived(packet);
		}

		public void onDisconnected() {
			NCLog.log(logPrefix + "onDisconnected");
			observer.onDisconnected();
		}

		public void onIdleTimeout() {
			NCLog.log(logPrefix + "onIdleTimeout");
			disconnect();
		}

		public void onConnected() {
			NCLog.log(logPrefix + "onConnected");
			observer.onConnected();
		}

		public void onPacketSent(Packet p, boolean success) {
			NCLog.log(logPrefix + "onPacketSent type=" + p.getType() + " id=" + p.getId());
			if (success) {
				decoder.expectPacket(p);
			} else {
				decoder.expectPacket(null);
				observer.onPacketSendFailed();
			}
		}

	}


	public void connectAsync(final String host, final int port, final int timeout, final NettyClientObserver observer, final ServerCommandHandler commandHandler) {

		executor.execute(new Runnable() {
			@Override
			public void run() {
				NCLog.log(logPrefix + "connect to: " + host + ":" + port);
				NettyClient.this.observer = observer;
				try {
					group = new m7.d_2();
					b_2 b = configureBootstrap(new b_2(), group, host, port, timeout, commandHandler);
					h_2 channelFuture = b.r().s();
					channel = channelFuture.c();
				} catch (Exception e) {
					NettyClient.this.observer.onConnectFailed();
					e.printStackTrace();
					NCLog.log("Exception from client connect: " + e.toString());
				}
			}
		});
	}
}
