/*
 * Holds a chat message that Gson maps from "t" (time) and "p" (params), plus local fields for
 * uuid, id, offline state and file URIs. Local text and file messages get a random UUID and the
 * DRIVER flag, while createMessageFromDb rebuilds a message from stored values. Two messages are
 * equal when both uuid and time match. getParams creates empty Params on demand, so it does not
 * return null.
 */
package com.jalberix.ordermanagement.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

public class Message implements Serializable {
    @SerializedName("t")
    private long time;
    @SerializedName("p")
    private Params params;
    /**
     * These fields carry no SerializedName, so Gson maps them under their own field names.
     */
    private String uuid;
    private long id;
    private boolean isOffline;
    private List<String> filesUris;

    public static Message createLocalFileMessage(String fileUri, long time) {
        Message message = new Message();
        message.uuid = UUID.randomUUID().toString();
        message.time = time;

        // A file message holds a one-element list with the given URI, and its text is an empty
        // string rather than null.
        message.filesUris = new ArrayList<>();
        message.filesUris.add(fileUri);

        message.params = new Params();
        message.params.text = "";
        // Sets flags to 1, the DRIVER value.
        message.params.flags = MessageType.DRIVER.flag;

        return message;
    }

    public static Message createLocalTextMessage(String text, long time) {
        Message message = new Message();
        message.uuid = UUID.randomUUID().toString();
        message.time = time;

        message.params = new Params();
        message.params.text = text;
        message.params.flags = MessageType.DRIVER.flag;

        return message;
    }

    public static Message createMessageFromDb(String uuid, String text, long time,
                                              int flags, String filesString, String ej) {
        Message message = new Message();
        message.uuid = uuid;
        message.time = time;

        message.params = new Params();
        message.params.text = text;
        message.params.flags = flags;
        message.params.files = filesString;
        message.params.ej = ej;

        return message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        // Matches hashCode by using only uuid and time, so the same uuid with a different time
        // counts as a different message.
        return uuid.equals(message.uuid) && time == message.time;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, time);
    }

    public List<String> getFilesUris() {
        return filesUris;
    }

    /**
     * Created lazily, so toString and other callers can read text without a null check on params.
     */
    public Params getParams() {
        if (params == null) {
            params = new Params();
        }
        return params;
    }

    public long getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setFilesUris(List<String> filesUris) {
        this.filesUris = filesUris;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return String.format("[uuid = %s; text = %s]", uuid, getParams().text);
    }

    public static class Params implements Serializable {
        @SerializedName("text")
        private String text;
        @SerializedName("flags")
        private int flags;
        @SerializedName("files")
        private String files;
        @SerializedName("ej")
        private String ej;

        public void clearFiles() {
            this.files = null;
        }

        public String getEj() {
            return ej;
        }

        public String getFiles() {
            return files;
        }

        /**
         * Returns the raw flags value: 1 for messages built by the local factories, and 0 matches
         * DISPETCHER.
         */
        public int getFromDriver() {
            return flags;
        }

        public String getText() {
            return text;
        }

        public void setEj(String ej) {
            this.ej = ej;
        }
    }

    public enum MessageType {
        DISPETCHER(0),
        DRIVER(1);

        private final int flag;

        MessageType(int flag) {
            this.flag = flag;
        }
    }
}
