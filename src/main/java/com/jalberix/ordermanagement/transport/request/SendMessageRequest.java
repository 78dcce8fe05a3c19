/*
 * saveForLater stores the message as a pending row and remembers its row id, returning a response
 * made from the message's time and uuid. login resolves the file URIs, builds extra JSON holding
 * msg_id and a file-name-to-UUID map, and saves each attachment to the store. It then sends the
 * text with that JSON and the files. On success it deletes the pending row and saves the message
 * again with its extra JSON. convert builds a "say" call to resource/driver_operate from the
 * message and the stored login.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;
import android.util.Pair;

import api.OrderApiClient;

import a6.AppSettings;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.response.SendMessageResponse;

import app.order.data.MessageStore;

import java.io.File;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.ApiResponse;
import remote.DeferredRequest;
import app.json.JsonConverter;

import app.util.AppUtils;
import app.util.FileUtils;

/**
 * Sends a chat message with optional files. A message saved for later is kept in the store as
 * pending, and that pending row is deleted once the real send succeeds.
 */
public class SendMessageRequest extends ReloginRequest implements
		DeferredRequest, JsonConverter {

	private final Message message;
	/**
	 * -1 means not saved as pending. saveForLater sets it and login reads it, so for the pending
	 * row to be deleted, saveForLater must run first on the same instance.
	 */
	private long dbId;

	public SendMessageRequest(Message message) {
		this.message = message;
		this.dbId = -1;
	}

	@Override
	public ApiResponse saveForLater(Context context) {
		dbId = MessageStore.getInstance(context).saveMessage(message, true, true);
		// Built from the message's time and uuid without contacting the server.
		SendMessageResponse response = new SendMessageResponse(message.getTime());
		response.setContent(message.getUuid());
		return response;
	}

	@Override
	public ApiResponse login(Context context, OrderApiClient apiClient) {
		AppSettings preferences = OrderApp.getPreferences(context);
		String login = preferences.getLogin();
		String password = preferences.getPassword();
		String token = preferences.getSessionId();

		// Files are resolved on every login call, so a retried send runs fixImageOrientation again
		// with the current image-quality setting.
		File[] files = resolveFiles(message.getFilesUris(), preferences.getImageQuality());

		JsonObject ej = buildExtraJson(context, message.getUuid(), files);

		SendMessageResponse response = apiClient.sendMessage(
				login,
				password,
				message.getParams().getText(),
				message.getTime(),
				token,
				ej,
				files
		);

		// The uuid is set on the response whether the send succeeded or not.
		response.setContent(message.getUuid());

		// The pending row is deleted, and the message saved again as sent, only if the send
		// succeeds.
		if (response.isSuccessful()) {
			if (dbId != -1) {
				MessageStore.getInstance(context).deleteMessage(dbId);
			}
			if (ej != null) message.getParams().setEj(ej.toString());
			// Saved with the extra JSON text in its params, so the msg_id and file UUIDs stay with
			// the stored message.
			MessageStore.getInstance(context).saveMessage(message, false, true);
		}

		return response;
	}

	/**
	 * Each file gets a fresh random UUID under its name in "fl". Each (file, UUID) pair is saved
	 * to the store while the request is built, before the server answers. Two files with the same
	 * name keep only the later UUID in "fl".
	 */
	private JsonObject buildExtraJson(Context context, String uuid, File[] files) {
		JsonObject ej = new JsonObject();
		ej.addProperty("msg_id", uuid);

		if (files.length > 0) {
			JsonObject fl = new JsonObject();
			for (File file : files) {
				Pair<File, String> pair = new Pair<>(file, UUID.randomUUID().toString());
				fl.addProperty(file.getName(), pair.second);

				MessageStore.getInstance(context).saveAttachment(pair);
			}
			ej.add("fl", fl);
		}

		return ej;
	}

	/**
	 * Each URI is replaced by the path that fixImageOrientation returns, and that path is used for
	 * the File.
	 */
	private File[] resolveFiles(List<String> filesUris, int quality) {
		File[] files;
		// A null or empty list gives an empty array, so buildExtraJson adds no "fl" entry.
		if (AppUtils.isNullOrEmpty(filesUris)) {
			files = new File[0];
		} else {
			files = new File[filesUris.size()];
			for (int i = 0; i < filesUris.size(); i++) {
				String uri = filesUris.get(i);
				uri = FileUtils.fixImageOrientation(uri, quality);
				files[i] = new File(uri);
			}
		}
		return files;
	}

	@Override
	public JSONObject convert(Context context, Object parameter, boolean swap) {
		try {
			AppSettings p = OrderApp.getPreferences(context);
			String login = p.getLogin();
			String password = p.getPassword();

			JSONObject jsonObject = new JSONObject()
					.put("svc", "resource/driver_operate")
					.put("params", new JSONObject()
							.put("callMode", "say")
							.put("fl", 1)
							.put("message", message.getParams().getText())
							.put("timeSend", message.getTime())
							.put("password", password)
							.put("phoneNumber", login));
			return jsonObject;
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public JSONObject convertDefault(Context context, Object parameter) {
		return null;
	}

	public String getUuid() {
		return message.getUuid();
	}

	/**
	 * True when the message has at least one file URI.
	 */
	public boolean hasFiles() {
		return !AppUtils.isNullOrEmpty(message.getFilesUris());
	}
}
