/*
 * Turns a server reply into a list of Message objects and later works out where each message's
 * attachments can be read from. A zero error code parses the JSON with Gson, keeping nested
 * objects as their JSON text in String fields; a non-zero code or ErrorWithReason is stored and
 * nothing is parsed. resolveAttachmentFiles must run after parsing. For each message it sets the
 * UUID from the ej param and fills a list of local file paths or built download URLs from the fl
 * map inside ej and from the files param.
 */
package com.jalberix.ordermanagement.transport.response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.jalberix.ordermanagement.model.Message;

import app.json.ApiResponse;
import app.order.data.MessageStore;
import app.util.AppUtils;
import app.util.MessageUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses and resolves Message lists from the server. Handles file URI resolution from params.
 */
public class MessagesResponse extends ApiResponse {
    private Set<String> fileKeys;
    private List<Message> messages;

    /** @param responseJson raw JSON string, @param errorCode error code */
    public MessagesResponse(String responseJson, int errorCode) {
        super();
        if (errorCode == 0) {
            parseMessages(responseJson);
        } else {
            error.code = errorCode;
        }
    }

    /** Returns the parsed message list. */
    public List<Message> getMessages() {
        return messages;
    }

    /** Returns the set of file keys. */
    public Set<String> getFileKeys() {
        return fileKeys;
    }

    /**
     * Resolves file URIs for all messages from their params.
     * Checks local cache first via MessageStore.
     */
    public void resolveAttachmentFiles(Context context) {
        if (AppUtils.isNullOrEmpty(messages)) {
            return;
        }
        MessageStore store = MessageStore.getInstance(context);
        for (Message msg : messages) {
            // The UUID is set for every message, whether or not it has attachments.
            msg.setUuid(MessageUtils.getMsgId(msg.getParams().getEj()));
            String filesJson = msg.getParams().getFiles();
            String flJson = MessageUtils.extractFl(msg.getParams().getEj());
            // A message with neither source keeps whatever file URI list it had; otherwise it gets
            // a new list, filled below in entry order.
            if (!TextUtils.isEmpty(filesJson) || !TextUtils.isEmpty(flJson)) {
                List<String> resolvedUris = new ArrayList<>();
                msg.setFilesUris(resolvedUris);
                JsonElement filesObj = MessageUtils.parseJson(filesJson);
                JsonElement flObj = MessageUtils.parseJson(flJson);
                // When fl holds an object, it drives the lookup, and files is consulted only for
                // entries not found locally. files alone is used only when fl is absent or a
                // primitive.
                if (flObj != null && !flObj.isJsonPrimitive()) {
                    for (Map.Entry<String, JsonElement> entry : flObj.getAsJsonObject().entrySet()) {
                        if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString() != null) {
                            // The entry's value is the key into the local file cache. A cached
                            // file counts only if it still exists on disk, and then its absolute
                            // path is used instead of a URL.
                            Pair<File, ?> cached = store.getCachedFile(entry.getValue().getAsString());
                            if (cached != null && cached.first != null && cached.first.exists()) {
                                resolvedUris.add(cached.first.getAbsolutePath());
                            } else if (filesObj != null && !TextUtils.isEmpty(findMatchingKey(filesObj, entry.getKey()))) {
                                String matchedKey = findMatchingKey(filesObj, entry.getKey());
                                String builtUrl = MessageUtils.buildFileUrl(context, matchedKey, filesObj.getAsJsonObject().get(matchedKey).getAsString());
                                // Empty URLs from buildFileUrl are dropped.
                                if (!TextUtils.isEmpty(builtUrl)) {
                                    resolvedUris.add(builtUrl);
                                }
                            }
                        }
                    }
                } else if (filesObj != null) {
                    for (Map.Entry<String, JsonElement> entry : filesObj.getAsJsonObject().entrySet()) {
                        if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsString() != null) {
                            String builtUrl = MessageUtils.buildFileUrl(context, entry.getKey(), entry.getValue().getAsString());
                            if (!TextUtils.isEmpty(builtUrl)) {
                                resolvedUris.add(builtUrl);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds a key in jsonElement that matches expectedKey via exact or case-insensitive contains match.
     */
    private String findMatchingKey(JsonElement jsonElement, String expectedKey) {
        // Checks for the exact key first. Then it returns the first entry, in object order, whose
        // lowercased key contains the lowercased expected key or is contained in it. For example,
        // expected "Photo" matches "photo_1", and expected "img_front" matches "img". It returns
        // null when nothing matches, which the caller's isEmpty check treats as no match.
        if (jsonElement.getAsJsonObject().has(expectedKey)) {
            return expectedKey;
        }
        for (Map.Entry<String, JsonElement> entry : jsonElement.getAsJsonObject().entrySet()) {
            if (entry.getKey().toLowerCase().contains(expectedKey.toLowerCase())) {
                return entry.getKey();
            }
            if (expectedKey.toLowerCase().contains(entry.getKey().toLowerCase())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Sets the message list. */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /** @param responseJson raw JSON string, @param errorWithReason parsed error info */
    public MessagesResponse(String responseJson, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseMessages(responseJson);
        } else {
            error = errorWithReason;
        }
    }

    /** Parses JSON into a list of Message objects. */
    private void parseMessages(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                // Primitives keep their text, while objects and arrays become their JSON text; for
                // example, {"a":1} is stored as the string {"a":1}. This lets String fields carry
                // nested JSON for later parsing.
                return element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        }).create();
        // Malformed JSON makes Gson throw out of the constructor; unlike OrderListResponse, a null
        // list sets no error code here.
        messages = gson.fromJson(json, new TypeToken<List<Message>>() {}.getType());
    }

    /** Creates a MessagesResponse directly with a pre-built message list. */
    public MessagesResponse(List<Message> messages) {
        // Skips parsing and leaves the error as the implicit ApiResponse constructor set it.
        this.messages = messages;
    }
}
