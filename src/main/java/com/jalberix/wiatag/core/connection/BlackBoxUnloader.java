/*
 * Uploads stored locations to the server in one connection. The constructor checks the network and
 * roaming state; if sending is not allowed it sets a status code on senderHandler and leaves
 * client null, and otherwise it connects. onConnected sends the credentials, and a successful auth
 * reply starts sendPendingLocations. Each compressed batch reply marks the acknowledged entities
 * as sent, then the next batch is queried, until none remain. At that point updateStateAndFinish
 * either waits on the open connection or disconnects and calls finish. Status codes used: 1 no
 * network, 2 roaming not allowed, 3 connect failed, 4 send failure, 5 unknown unit, 6 wrong
 * password.
 */
package com.jalberix.wiatag.core.connection;

import android.content.Context;
import android.content.Intent;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.protocol.NettyClient;
import com.jalberix.wiatag.core.protocol.NettyClientApi;
import com.jalberix.wiatag.core.protocol.NettyClientObserver;
import com.jalberix.wiatag.core.protocol.Packet;
import com.jalberix.wiatag.core.protocol.ProtocolConstants;
import com.jalberix.wiatag.core.protocol.ServerCommandHandler;
import com.jalberix.wiatag.core.util.CoreUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to GPS-server, sends data from local storage and disconnect.
 */
public class BlackBoxUnloader implements NettyClientObserver {

    private final NettyClientApi client;
    private final PacketSenderHandler senderHandler;
    private final AuthData authData;
    private final PositionalData positionalData;
    private final boolean keepWaiting;
    private final Context context;
    /**
     * True only after all unsent data has gone and keepWaiting kept the connection open;
     * sendPendingLocations clears it again.
     */
    boolean waiting = false;
    boolean showErrors;

    private List<LocationEntity> pendingLocations;
    private Logger logger = LoggerFactory.getLogger(BlackBoxUnloader.class.getSimpleName());

    public BlackBoxUnloader(final Context context,
                            final AuthData authData,
                            final PositionalData positionalData,
                            final boolean keepWaiting,
                            final boolean showErrors,
                            final PacketSenderHandler senderHandler) {

        this.authData = authData;
        this.positionalData = positionalData;
        this.showErrors = showErrors;
        this.context = context;
        this.senderHandler = senderHandler;
        this.keepWaiting = keepWaiting;

        if (CoreUtils.isNetworkConnected(context)) {
            if ((CoreUtils.isRoaming(context)) && !authData.allowRoaming) {
                senderHandler.setStatus((byte) 2);
                logger.info("Black box unloader - data sending in roaming disabled");
                client = null;
            } else {
                logger.info("Black box unloader - start connecting to server");
                client = new NettyClient();
                client.connect(authData.host,
                        authData.port,
                        this,
                        new ServerCommandHandler() {

                            @Override
                            public void handleCommand(String command) {
                                final Intent intent = new Intent("com.jalberix.wiatag.NEW_TCP_COMMAND");
                                intent.setPackage(WiaTagService.targetPackage);
                                intent.putExtra("server_tcp_command_extra", command);
                                context.sendBroadcast(intent);
                            }
                        });
            }
        } else {
            senderHandler.setStatus((byte) 1);
            logger.info("Black box unloader - no network connection");
            client = null;
        }
    }

    private void updateStateAndFinish() {
        final Intent i = new Intent();
        i.setAction("action_update_state");
        context.sendBroadcast(i);

        // With keepWaiting the connection stays open and senderHandler is not finished, so a later
        // sendPendingLocations call can reuse it.
        if (keepWaiting) {
            waiting = true;
            logger.info("Black box unloader - go to waiting mode");
        } else {
            logger.info("Black box unloader - exit from waiting mode");
            client.disconnect();
            senderHandler.finish();
        }
    }

    private void sendLocationBatch(final List<LocationEntity> locationEntities) {
        // At most 255 entities go in one batch, which matches the acknowledgement count that
        // onPacketReceived reads as one unsigned byte.
        int max = 255;
        if (locationEntities.size() <= max) {
            max = locationEntities.size();
        }

        List<byte[]> blocks = new ArrayList<byte[]>();
        int size = 0;

        // Blocks are kept while the running total stays under 10485760 bytes (10 MiB). For
        // example, with three 4 MiB blocks the totals are 4, 8 and 12 MiB, so the third block
        // breaks the loop and two are sent. A single block that alone reaches the limit is deleted
        // from the database instead.
        for (int i = 0; i < max; i++) {
            byte[] locationBytes = PacketSender.buildPacketBlocks(locationEntities.get(i), positionalData).toBytes();
            size = size + locationBytes.length;
            
            if(size < 10485760) {
                blocks.add(locationBytes);
            }else if(locationBytes.length >= 10485760){
                logger.info("Black box unloader - message is too big for sending, delete it from db");
                DatabaseManager.getInstance(context)
                        .deleteById(locationEntities.get(i).getId());
            } else {
                break;
            }
        }
        final Packet compressedPacket = new Packet.CompressedBatchDataBuilder().setBatchData(blocks).build();

        logger.info("Black box unloader - sending compressed batch packet with length " + size);
        client.sendPacket(compressedPacket);
    }

    @Override
    public void onConnectFailed() {
        senderHandler.setStatus((byte) 3);
        logger.info("Black box unloader - failed to connect");
        if (showErrors) {
            final Intent i = new Intent("com.jalberix.wiatag.BG_ERROR");
            i.putExtra("bg_connection_error", 1);
            context.sendBroadcast(i);
        }
    }

    @Override
    public void onDisconnected() {
        logger.info("Black box unloader - on disconnected");
    }

    @Override
    public void onConnected() {
        logger.info("Black box unloader - connected to server");
        if (showErrors) {
            final Intent i = new Intent("com.jalberix.wiatag.BG_ERROR");
            i.putExtra("bg_connection_error", 0);
            context.sendBroadcast(i);
        }

        Packet authPacket = new Packet.AuthBuilder().setCredentials(authData.login, authData.password).build();

        client.sendPacket(authPacket);
    }

    @Override
    public void onPacketSendFailed() {
        logger.info("Black box unloader - failed to send");
        client.disconnect();
        senderHandler.setStatus((byte) 4);
    }

    @Override
    public void onPacketReceived(Packet packet) {
        // A successful auth reply starts the first batch. Any failure disconnects and maps the
        // result to status 5, 6 or 4, and errorCode 1, 2 or 0 for the optional error broadcast.
        if (packet.getType() == ProtocolConstants.PACKET_TYPE_AUTH || packet.getType() == ProtocolConstants.PACKET_TYPE_AUTH_ENC) {

            if (packet.getResult() == ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS) {
                sendPendingLocations();
            } else {
                client.disconnect();
                int errorCode = 0;
                if (packet.getPacketResult() == Packet.PacketResult.ErrorNoSuchUnit) {
                    senderHandler.setStatus((byte) 5);
                    logger.info("Black box unloader - invalid unique id");
                    errorCode = 1;
                } else if (packet.getPacketResult() == Packet.PacketResult.ErrorIncorrectPassword) {
                    senderHandler.setStatus((byte) 6);
                    logger.info("Black box unloader - incorrect password");
                    errorCode = 2;
                } else {
                    senderHandler.setStatus((byte) 4);
                    logger.info("Black box unloader - failed to send");
                }
                if (showErrors) {
                    final Intent i = new Intent("com.jalberix.wiatag.BG_ERROR");
                    i.putExtra("bg_credentials_error", errorCode);
                    context.sendBroadcast(i);
                }
            }
        } else if (packet.getType() == ProtocolConstants.PACKET_TYPE_COMPRESSED_BATCH_DATA) {
            // The result is the number of accepted blocks, read unsigned. The first len pending
            // entities get flag bit 1, matching how blocks were added in order from index 0. For
            // example, a result of 3 flags indices 0 to 2, and the loop then requests the next
            // batch.
            int i, len = CoreUtils.toUnsignedByte(packet.getResult());
            for (i = 0; i < len; i++) {
                pendingLocations.get(i).setFlags(
                        pendingLocations.get(i).getFlags() | 1);
            }
            DatabaseManager.getInstance(context).updateFlags(pendingLocations);

            sendPendingLocations();
        } else {
            client.disconnect();
            senderHandler.setStatus((byte) 4);
            logger.info("Black box unloader - failed to send, unknown packet type");
        }
    }

    /**
     * client is null when the constructor skipped connecting, so the check makes this call
     * harmless in that case.
     */
    void forceDisconnect() {
        if (client != null) {
            logger.info("Black box unloader - force disconnecting");
            client.disconnect();
        }
    }

    /**
     * Each call queries up to 255 unsent entities afresh, so entities flagged by the last
     * acknowledgement are no longer included.
     */
    void sendPendingLocations() {
        waiting = false;
        pendingLocations = DatabaseManager.getInstance(context)
                .queryUnsent(255);
        if (pendingLocations.size() > 0) {
            sendLocationBatch(pendingLocations);
        } else {
            updateStateAndFinish();
        }
    }
}
