/*
 * Netty TCP client that connects in the background, sends Packet objects and reports events to a
 * NettyClientObserver. connectAsync runs on an executor thread and builds a fresh NIO event loop
 * group. It sets up a pipeline of idle detection, PacketDecoder, PacketEncoder and
 * NettyClientHandler, then blocks that thread until the connection completes. The handler reports
 * back through the inner NettyClientDelegate, which logs each event and forwards it to the
 * observer; once a write has finished, the delegate also tells the decoder which packet's reply to
 * expect. disconnect closes the channel and shuts the group down, and an idle timeout calls it
 * too.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.netty.bootstrap.Bootstrap;

import io.netty.handler.timeout.IdleStateHandler;

public class NettyClient implements NettyClientApi {

	private NettyClient.NettyClientDelegate delegate = new NettyClient.NettyClientDelegate();
	private NettyClientObserver observer;

	private Channel channel;
	private EventLoopGroup group;
	private PacketDecoder decoder;
	private NettyClientHandler handler;

	private ExecutorService executor = Executors.newCachedThreadPool();

	// distinguishes client instances in the log
	private String logPrefix = "Id:" + new Random().nextInt(100) + " ";


	/**
	 * A new PacketDecoder is made for each configuration, so a reconnect starts with no pending
	 * packet. timeout is in milliseconds, and -1 leaves Netty's default connect timeout.
	 */
	private Bootstrap configureBootstrap(Bootstrap b, EventLoopGroup g, final String host, final int port, final int timeout, final ServerCommandHandler commandHandler) {
		decoder = new PacketDecoder(commandHandler);

		b.group(g).channel(io.netty.channel.socket.nio.NioSocketChannel.class)
				.remoteAddress(host, port)
				.handler(new ChannelInitializer<Channel>() {
					@Override
					protected void initChannel(Channel channel) {
						// The handler field is assigned only here, so sendPacket silently drops
						// packets until a connection attempt has initialised a channel.
						handler = new NettyClientHandler(delegate);
						// IdleStateHandler(0, 0, 300) fires an ALL_IDLE event after 300 seconds
						// with no reads or writes, and the handler then closes the connection.
						channel.pipeline().addLast(new IdleStateHandler(0, 0, 300),
								decoder,
								new PacketEncoder(),
								handler);
					}
				});
		if (timeout != -1) b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, timeout);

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
		// The fields are nulled after closing, so a second call, such as from an idle timeout
		// after an explicit disconnect, does nothing.
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (group != null) {
			group.shutdownGracefully();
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
			// After a successful write, the decoder matches the next reply by p's id. A failed
			// write clears that expectation, so no reply is matched, and the observer is told.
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
				// The observer is set before connecting because channelActive on the event loop
				// can call onConnected before sync returns.
				NettyClient.this.observer = observer;
				try {
					group = new io.netty.channel.nio.NioEventLoopGroup();
					Bootstrap b = configureBootstrap(new Bootstrap(), group, host, port, timeout, commandHandler);
					// sync blocks this executor thread, not the caller. It throws if the connect
					// fails, and that path ends in onConnectFailed.
					ChannelFuture channelFuture = b.connect().sync();
					channel = channelFuture.channel();
				} catch (Exception e) {
					NettyClient.this.observer.onConnectFailed();
					e.printStackTrace();
					NCLog.log("Exception from client connect: " + e.toString());
				}
			}
		});
	}
}
