/*
 * Models one protocol packet: the bytes to send, split into a six-byte header and a body, plus the
 * fields a reply fills in. Builder subclasses assemble the header and body and pass themselves to
 * the constructor. buildHeader picks a random id and records the raw type, and PacketDecoder later
 * uses both to match and parse the server's reply. After decoding sets result or size,
 * getPacketResult and describeResult turn the type and result byte into an enum value or log text.
 */
package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

public class Packet {

    public enum PacketResult {
        Success,
        ErrorNoSuchUnit,
        ErrorIncorrectPassword,
        ErrorNoAuthSession,
        ErrorInvalidPacket
    }

    /**
     * Random id from buildHeader; the first byte of the reply must equal it.
     */
    private byte id;
    /**
     * Raw packet type, without the PACKET_TYPE_LENGTH flag that the header byte carries.
     */
    private byte type;
    /**
     * Four-byte value read from a PACKET_TYPE_SIZE reply.
     */
    private int size;
    /**
     * Reply result code, compared against the PACKET_TYPE_RESULT constants.
     */
    private byte result;
    /**
     * Unsigned short read after the result byte of a PACKET_TYPE_AUTH_ENC reply.
     */
    private int length;

    /**
     * PacketEncoder writes these bytes as they are, header first; both arrays must be non-null for
     * encoding and for toString.
     */
    public byte[] header;
    public byte[] body;


    private static abstract class Builder {
        protected byte id;
        protected byte type;

        protected byte[] header;
        protected byte[] body;


        /**
         * The length field counts the body plus the id and type bytes, and ByteBuffer writes it
         * big-endian. Example: a 6-byte body with type 0x01 gives 00 00 00 08, then the id, then
         * 0x11, since 0x01 | 16 is 17.
         */
        protected byte[] buildHeader(byte packetType, int length) {

            // header = 4 byte length + packet id + type
            ByteBuffer bb = ByteBuffer.allocate(6);
            // 1 byte type + 1 byte packet id
            bb.putInt(length + 2);

            // nextInt(255) yields 0 to 254. The cast makes values above 127 negative (200 becomes
            // -56), and the decoder compares these signed bytes.
            byte packetId = (byte) new Random().nextInt(255);
            bb.put(packetId);

            bb.put((byte) (packetType | ProtocolConstants.PACKET_TYPE_LENGTH));
            this.id = packetId;
            this.type = packetType;
            return bb.array();
        }
    }

    public static class AuthBuilder extends Builder {

        private String login;
        private String password;
        private boolean encrypted;

        public AuthBuilder() {
            encrypted = false;
        }

        public AuthBuilder setCredentials(String login, String password) {
            this.login = login;
            this.password = password;
            return this;
        }

        /**
         * login and password must be set first; a null in either throws NullPointerException at
         * getBytes.
         */
        public Packet build() {
            try {
                byte[] loginBytes = login.getBytes("UTF-8");
                byte[] passwordBytes = password.getBytes("UTF-8");

                ByteBuffer bb = ByteBuffer.allocate(loginBytes.length + passwordBytes.length + 2);
                // Each string is NUL-terminated, so login ab and password cd give a 6-byte body: a
                // b 0 c d 0.
                bb.put(loginBytes).put((byte) 0).put(passwordBytes).put((byte) 0);

                header = buildHeader(encrypted ? ProtocolConstants.PACKET_TYPE_AUTH_ENC : ProtocolConstants.PACKET_TYPE_AUTH, bb.capacity());

                body = bb.array();
                return new Packet(this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reached only if the UTF-8 charset is unavailable; the caller then gets null instead
            // of a packet.
            return null;
        }
    }

    public static class AuthDataBuilder extends Builder {
        public AuthDataBuilder() {
        }
    }

    public static class DataBuilder extends Builder {
        public DataBuilder() {
        }
    }

    public static class BatchDataBuilder extends Builder {
        public BatchDataBuilder() {
        }
    }

    public static class CompressedBatchDataBuilder extends Builder {

        private byte[] data;

        public CompressedBatchDataBuilder() {
        }

        /**
         * The header length is the compressed size because the body is the compressed bytes; null
         * is returned if compression throws IOException.
         */
        public Packet build() {
            try {
                data = CompressUtils.compress(data);

                header = buildHeader(ProtocolConstants.PACKET_TYPE_COMPRESSED_BATCH_DATA, data.length);

                body = data;

                return new Packet(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Joins the entries end to end with no separators. The 255 limit counts entries, not
         * bytes, so 256 one-byte entries are rejected while 255 large ones pass.
         */
        public CompressedBatchDataBuilder setBatchData(List<byte[]> batchData) {
            int length = batchData.size();
            if (length > 255) throw new IllegalArgumentException();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                for (int i = 0; i < batchData.size(); i++) {
                   baos.write(batchData.get(i));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.data = baos.toByteArray();
            return this;
        }
    }

    public static class NoBodyBuilder extends Builder {

        public NoBodyBuilder() {

        }

    }

    public static class RemoteControlBuilder extends Builder {

        protected RemoteControlBuilder() {

        }
    }

    /**
     * Takes the builder's arrays by reference; size, result and length stay zero until the decoder
     * sets them.
     */
    public Packet(Builder bld) {
        this.id = bld.id;
        this.type = bld.type;
        this.header = bld.header;
        this.body = bld.body;
    }

    /**
     * Returns null for any type and result pair not listed, such as an auth reply with code 4. The
     * size and batch types count as Success whatever the result byte.
     */
    public PacketResult getPacketResult() {

        switch (type) {
            case ProtocolConstants.PACKET_TYPE_AUTH_ENC:
            case ProtocolConstants.PACKET_TYPE_AUTH: {
                switch (result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        return PacketResult.Success;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_UNIT: {
                        return PacketResult.ErrorNoSuchUnit;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INCORRECT_PASSWORD: {
                        return PacketResult.ErrorIncorrectPassword;
                    }
                }
                break;
            }

            // Register replies share the auth_data result mapping.
            case ProtocolConstants.PACKET_TYPE_RERGISTER:
            case ProtocolConstants.PACKET_TYPE_AUTH_DATA: {
                switch (result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        return PacketResult.Success;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_UNIT: {
                        return PacketResult.ErrorNoSuchUnit;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INCORRECT_PASSWORD: {
                        return PacketResult.ErrorIncorrectPassword;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INVALID_PACKET: {
                        return PacketResult.ErrorInvalidPacket;
                    }
                }
                break;
            }

            case ProtocolConstants.PACKET_TYPE_DATA: {
                switch (result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        return PacketResult.Success;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INVALID_PACKET: {
                        return PacketResult.ErrorInvalidPacket;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_SESSION: {
                        return PacketResult.ErrorNoAuthSession;
                    }
                }
                break;
            }

            case ProtocolConstants.PACKET_TYPE_SIZE:
            case ProtocolConstants.PACKET_TYPE_BATCH_DATA:
            case ProtocolConstants.PACKET_TYPE_COMPRESSED_BATCH_DATA:
                return PacketResult.Success;
        }
        return null;
    }

    /**
     * Unlike getPacketResult, every path here yields a string, and PACKET_TYPE_RERGISTER has no
     * case, so it reports as unknown packet type 6.
     */
    public String describeResult() {

        String result = null;
        switch (type) {

            case ProtocolConstants.PACKET_TYPE_AUTH_ENC:
            case ProtocolConstants.PACKET_TYPE_AUTH: {
                switch (this.result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        result = "auth_success";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_UNIT: {
                        result = "auth_no_unit";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INCORRECT_PASSWORD: {
                        result = "auth_incorrect_password";
                        break;
                    }
                    default:
                        result = "unknown auth packet result";
                }
                break;
            }

            case ProtocolConstants.PACKET_TYPE_AUTH_DATA: {
                switch (this.result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        result = "auth_data_success";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_UNIT: {
                        result = "auth_data_no_unit";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INCORRECT_PASSWORD: {
                        result = "auth_data_incorrect_password";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INVALID_PACKET: {
                        result = "auth_data_invalid_packet";
                        break;
                    }
                    default:
                        result = "unknown auth_data packet result";
                }
                break;
            }

            case ProtocolConstants.PACKET_TYPE_DATA: {
                switch (this.result) {
                    case ProtocolConstants.PACKET_TYPE_RESULT_SUCCESS: {
                        result = "data_success";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_INVALID_PACKET: {
                        result = "data_invalid_packet";
                        break;
                    }

                    case ProtocolConstants.PACKET_TYPE_RESULT_ERROR_NO_SESSION: {
                        result = "data_no_session";
                        break;
                    }
                    default:
                        result = "unknown data packet result";
                }
                break;
            }

            case ProtocolConstants.PACKET_TYPE_COMPRESSED_BATCH_DATA: {
                // Here the result byte is read as the number of registered messages and printed as
                // a signed byte.
                result = "registered batch messages number is " + this.result;
                break;
            }

            case ProtocolConstants.PACKET_TYPE_SIZE: {
                // A size reply is described by the size field, not the result byte.
                result = "size is " + this.getSize();
                break;
            }

            case ProtocolConstants.PACKET_TYPE_BATCH_DATA:
                result = "registered batch messages number is " + this.result;
                break;
            default:
                result = "unknown packet type " + this.type;
        }

        return result;
    }

    public byte getId() {
        return id;
    }

    public byte getResult() {
        return result;
    }

    public void setLength(int src_length) {
        this.length = src_length;
    }

    public void setResult(byte result){
        this.result = result;
    }

    public void setSize(int size){
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    /**
     * Each byte becomes two uppercase hex digits; masking with 0xFF makes -1 print as FF, and 31
     * prints as 1F.
     */
    private static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public String toString() {
        // Bodies over 1024 bytes are summarised by their length to keep log lines short.
        return "Packet{" +
                "id=" + id +
                ", type=" + type +
                ", header=" + toHex(header) +
                ", body=" + (body.length > 1024 ? "body length is " + body.length : toHex(body)) +
                ", size=" + size +
                ", result=" + result +
                '}';
    }
}
