/*
 * Turns one stored LocationEntity into a PacketBlocksBuilder and starts one-shot sends.
 * buildPacketBlocks always sets a timestamp and adds a position block when the entity has a
 * Location. It then adds optional blocks gated by the PositionalData switches, followed by
 * flag-driven markers, an attached file and the entity's own JSON params. sendPacket only
 * constructs a BlackBoxUnloader and leaves the outcome to the supplied handler.
 */
package com.jalberix.wiatag.core.connection;

import android.content.Context;
import android.location.Location;

import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.protocol.LbsBlock;
import com.jalberix.wiatag.core.protocol.PacketBlocksBuilder;
import com.jalberix.wiatag.core.protocol.PositionBlock;
import com.jalberix.wiatag.core.util.CoreUtils;

public class PacketSender {


    static PacketBlocksBuilder buildPacketBlocks(LocationEntity entity, PositionalData conf) {

        // Whole seconds from the entity's device time in milliseconds, truncated: 5,999 ms becomes
        // 5.
        PacketBlocksBuilder pb = new PacketBlocksBuilder().setTime((int) (entity.getTimeMillis() / 1000));

        // if entity is location update this location
        if (entity.getLocation() != null) {
            Location location = entity.getLocation();
            // out of range speed and negative direction are sent as 0
            short speed = (short) (location.getSpeed() * 3.6);
            if (speed < 0 || speed > 1200) speed = 0;
            // Bearing is truncated to whole degrees, so 359.9 becomes 359.
            short direction = (short) location.getBearing();
            if (direction < 0) direction = 0;
            pb.addPosition(new PositionBlock(
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getAltitude(),
                    speed,
                    direction,
                    (byte) CoreUtils.accuracyToZoom(location.getAccuracy())
            ));
            // Without flag 8, the packet time is replaced by the fix time of the Location; with
            // flag 8, the entity's own time from above is kept.
            if (!entity.hasFlag(8)) pb.setTime((int) (location.getTime() / 1000));
        }

        // With no PositionalData, only the time, position, ss marker, file and dynamic params can
        // be added.
        if (conf != null) {
            // lbs
            if (conf.lbsEnabled && entity.getLbsData() != null) pb.addLbs(new LbsBlock(entity.getLbsData()));
            // provider
            if (conf.providerEnabled && entity.getLocation() != null) pb.addProvider(entity.getLocation().getProvider());
            // accuracy
            if (conf.accuracyEnabled && entity.getLocation() != null) pb.addAccuracy(entity.getLocation().getAccuracy());
            // battery level (sent only within 0..100)
            byte battery = (byte) entity.getBattery();
            // An entity battery of -1 casts to byte -1 and is skipped.
            if (conf.batteryEnabled && battery >= 0 && battery <= 100) pb.addBattery(battery);
            // service statuses
            if (conf.statusesEnabled) {
                // Non-empty pair params from the entity take precedence; conf.params is sent as a
                // single text param only when the entity has none.
                if (entity.getPairParams() != null && !entity.getPairParams().isEmpty()) CoreUtils.fillBlocksFromJson(entity.getPairParams(), pb);
                else if (conf.params != null) pb.addTextParam(conf.params.first, conf.params.second);
            }
            // mock location (fake gps)
            if (conf.mockLocationEnabled && entity.getMockLocation() != -1) {
                // -1 on the entity means no mock value, so nothing is added.
                pb.addIntParam("mc", entity.getMockLocation());
            }
        }

        // ss
        if (entity.hasFlag(4)) pb.addSsMarker();
        // file
        if (entity.getFile() != null && entity.getFile().exists() && entity.getFile().isFile()) {
            // A read failure only prints the stack trace; the packet is still returned, just
            // without the file block.
            try {
                pb.addFile(entity.getFile().getName(), CoreUtils.readFileBytes(entity.getFile()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // dynamic params
        if (entity.getParams() != null && !entity.getParams().isEmpty()) CoreUtils.fillBlocksFromJson(entity.getParams(), pb);

        return pb;
    }

    public static void sendPacket(
            Context context,
            AuthData authData,
            PositionalData positionalData,
            PacketSenderHandler handler) {
        // No reference to the unloader is kept here, and the result reaches the caller only
        // through the handler; ConnectionService passes its continuous-mode flag and true for
        // these two booleans instead.
        new BlackBoxUnloader(context, authData, positionalData, false, false, handler);
    }

}
