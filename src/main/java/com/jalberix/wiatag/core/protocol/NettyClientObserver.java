/*
 * onPacketReceived carries packets from the server, and the two failure calls report failures of
 * connect and sendPacket.
 */
package com.jalberix.wiatag.core.protocol;

/**
 * Hears the connection events of a NettyClientApi. The calls come from the client's own threads.
 */
public interface NettyClientObserver {

	void onConnected();

	void onDisconnected();

	void onConnectFailed();

	void onPacketSendFailed();

	void onPacketReceived(Packet packet);
}
