/*
 * Fetches messages from the server and records them locally. A timeFrom of 1 asks for recent
 * history up to timeTo; any other timeFrom asks for the range timeFrom to timeTo. On a successful,
 * non-empty reply it drops messages the store counts as already sent, saves the rest, and clears
 * the messages-outdated flag. The cache path skips the server and returns all stored messages.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import api.OrderApiClient;

import a6.AppSettings;

import collect.ListCopier;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.response.MessagesResponse;

import app.order.data.MessageStore;

import java.util.List;

import app.json.ApiResponse;
import remote.CachedRequest;

import app.util.AppUtils;
import app.util.MessageUtils;

public class ReadMessagesRequest extends ReloginRequest implements CachedRequest {

	private final long timeTo;
	private final long timeFrom;

	/**
	 * The arguments come timeFrom first and timeTo second, the reverse of the field order.
	 */
	public ReadMessagesRequest(long timeFrom, long timeTo) {
		this.timeFrom = timeFrom;
		this.timeTo = timeTo;
	}

	@Override
	public ApiResponse fromCache(Context context) {
		MessageStore store = MessageStore.getInstance(context);
		// The cache returns every stored message, whatever the time range.
		List<Message> messages = store.getStoredMessages();

		MessagesResponse response = new MessagesResponse(ListCopier.copy(messages));
		response.resolveAttachmentFiles(context);
		return response;
	}

	@Override
	public ApiResponse login(Context context, OrderApiClient apiClient) {
		AppSettings p = OrderApp.getPreferences(context);
		String login = p.getLogin();
		String password = p.getPassword();
		String token = p.getSessionId();

		MessagesResponse response;
		// A timeFrom of 1 (no message stored yet) asks for the chat history instead: the last 5
		// messages up to timeTo.
		if (timeFrom == 1L) {
			// chat history
			response = apiClient.loadMessages(login, password, timeTo, 5, token);
		} else {
			response =
					apiClient.readMessages(login, password, timeFrom, timeTo, token);
		}

		// When the call fails or returns no messages, nothing is saved and the outdated flag keeps
		// its old value.
		if (response.isSuccessful()) {
			if (!AppUtils.isNullOrEmpty(response.getMessages())) {
				MessageStore store =
						MessageStore.getInstance(context.getApplicationContext());
				// The last sent time is read before filtering and passed with the store to
				// removeSentMessages, which works on the response's list.
				long sentTime = store.getLastSentTime();
				response.resolveAttachmentFiles(context);

				List<Message> messages = response.getMessages();

				MessageUtils.removeSentMessages(store, messages, sentTime);

				response.setMessages(messages);
				// setMessages comes first, so the list saved here is the filtered one.
				store.saveMessages(response.getMessages());
				AppSettings preferences = OrderApp.getPreferences(context);
				preferences.setMessagesOutdated(false);
			}
		}

		return response;
	}
}
