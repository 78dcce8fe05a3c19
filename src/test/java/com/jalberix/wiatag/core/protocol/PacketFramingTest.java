/*
 * Checks the wire format of Packet by running PacketEncoder and PacketDecoder in Netty
 * EmbeddedChannels, without a network. wire() pushes a packet through the encoder and returns its
 * bytes, and rest() returns what is left after the test has read the header. The auth and batch
 * tests read each frame as a 4-byte length, a packet id byte and a type byte, then the payload.
 * The last test feeds server bytes to the decoder: NUL-ended commands go to the handler, and
 * acknowledgements are matched against the packet given to expectPacket.
 */
package com.jalberix.wiatag.core.protocol;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterOutputStream;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

public class PacketFramingTest {

    /** The bytes the client writes for the packet. */
    private static ByteBuffer wire(Packet packet) {
        // EmbeddedChannel runs the encoder synchronously on writeOutbound. Only one ByteBuf is
        // read, so the whole frame is expected in that buffer.
        EmbeddedChannel channel = new EmbeddedChannel(new PacketEncoder());
        channel.writeOutbound(packet);
        ByteBuf out = channel.readOutbound();
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        // The bytes are copied out before the release, because a released buffer must not be read.
        out.release();
        return ByteBuffer.wrap(bytes);
    }

    private static byte[] rest(ByteBuffer buffer) {
        // The wrapped array has offset 0, so position and limit index straight into it.
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }

    @Test
    public void anAuthFrameIsLengthIdTypeAndTheNulEndedCredentials() {
        Packet auth = new Packet.AuthBuilder().setCredentials("van1", "pässword").build();
        ByteBuffer frame = wire(auth);
        // Read big-endian, ByteBuffer's default. The length counts the bytes after itself: the
        // whole frame less its own 4 bytes.
        assertEquals(frame.remaining() - 4, frame.getInt());
        assertEquals(auth.getId(), frame.get());
        assertEquals(0x11, frame.get());
        // 'ä' takes two bytes in UTF-8, so this checks that the credentials are UTF-8 encoded,
        // each followed by a NUL.
        assertArrayEquals("van1\0pässword\0".getBytes(UTF_8), rest(frame));
    }

    @Test
    public void aBatchFrameIsZlibOfMessagesTheServerCanCount() throws Exception {
        byte[] first = new PacketBlocksBuilder().setTime(1_700_000_000).addPosition(new PositionBlock(13.4, 52.5, 34, (short) 40, (short) 90, (byte) 17)).toBytes();
        byte[] second = new PacketBlocksBuilder().setTime(1_700_000_001).addTextParam("s_on", "1").addSsMarker().toBytes();
        Packet batch = new Packet.CompressedBatchDataBuilder().setBatchData(List.of(first, second)).build();
        ByteBuffer frame = wire(batch);
        assertEquals(frame.remaining() - 4, frame.getInt());
        assertEquals(batch.getId(), frame.get());
        assertEquals(0x15, frame.get());

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the inflation before raw is read.
        try (InflaterOutputStream inflater = new InflaterOutputStream(raw)) {
            inflater.write(rest(frame));
        }
        ByteBuffer messages = ByteBuffer.wrap(raw.toByteArray());
        List<Integer> times = new ArrayList<>();
        // Each message is a 4-byte length followed by that many bytes. The first int of the body
        // is read in place as its time, then the position skips the body. For example, the first
        // message yields 1_700_000_000.
        while (messages.hasRemaining()) {
            int length = messages.getInt();
            times.add(messages.getInt(messages.position()));
            messages.position(messages.position() + length);
        }
        assertEquals(List.of(1_700_000_000, 1_700_000_001), times);

        List<byte[]> tooMany = new ArrayList<>();
        // 256 copies, one more than the result byte of an ack can count.
        for (int i = 0; i < 256; i++) tooMany.add(first);
        try {
            // setBatchData itself must throw, before build is reached.
            new Packet.CompressedBatchDataBuilder().setBatchData(tooMany);
            throw new AssertionError("a batch of 256 messages was taken; its ack could not count them");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anAckAnswersThePendingPacketAndCommandsGoToTheHandler() {
        List<String> commands = new ArrayList<>();
        PacketDecoder decoder = new PacketDecoder(commands::add);
        EmbeddedChannel channel = new EmbeddedChannel(decoder);

        // -1 opens a command and NUL closes it, so one read carries the two commands go and x.
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{-1, 'g', 'o', 0, -1, 'x', 0}));
        assertEquals(List.of("go", "x"), commands);

        Packet batch = new Packet.CompressedBatchDataBuilder().setBatchData(List.of(new byte[]{1})).build();
        // An ack is the pending packet's id byte followed by a result byte.
        decoder.expectPacket(batch);
        // (byte) 200 is negative as a Java byte; the & 0xFF below reads it back as 200.
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{batch.getId(), (byte) 200}));
        Packet ack = channel.readInbound();
        assertSame(batch, ack);
        assertEquals(200, ack.getResult() & 0xFF);

        decoder.expectPacket(batch);
        // The id and the result arrive in separate reads, so the decoder must hold the id until
        // the result byte comes.
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{batch.getId()}));
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{0}));
        assertSame("an ack whose result came in a later read", batch, channel.readInbound());

        decoder.expectPacket(batch);
        try {
            // An id one above the pending packet's must fail. EmbeddedChannel rethrows the
            // decoder's error as DecoderException.
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{(byte) (batch.getId() + 1), 0}));
            throw new AssertionError("an ack for another packet was taken");
        } catch (DecoderException expected) {
        }
    }
}
