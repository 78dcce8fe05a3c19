/*
 * Both the cache path and the relogin path first ask the store for up to count messages before
 * timeTo. login goes to the server only when that lookup is empty. It then drops the trailing
 * messages that share the oldest timestamp, unless skipTrim is set. On a non-empty success it
 * removes messages already sent, saves the rest, and clears the messages-outdated flag.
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

import java.util.Iterator;
import java.util.List;

import app.json.ApiResponse;
import remote.CachedRequest;

import app.util.AppUtils;
import app.util.MessageUtils;

/**
 * Loads the last count messages before timeTo and prefers the local store. The server is asked only
 * when the store returns none.
 */
public class HistoryMessagesRequest extends ReloginRequest implements CachedRequest {

	private final long timeTo;
	private final int count;
	private final boolean skipTrim;

	/**
	 * With skipTrim false, the server path drops every message that has the same time as the last
	 * one in the list.
	 */
	public HistoryMessagesRequest(long timeTo, int count, boolean skipTrim) {
		this.timeTo = timeTo;
		this.count = count;
		this.skipTrim = skipTrim;
	}

	@Override
	public ApiResponse fromCache(Context context) {
		MessageStore store = MessageStore.getInstance(context);
		List<Message> storedMessages = store.getMessages(timeTo, count);

		MessagesResponse response = new MessagesResponse(ListCopier.copy(storedMessages));
		response.resolveAttachmentFiles(context);
		return response;
	}

	@Override
	public ApiResponse login(Context context, OrderApiClient apiClient) {
		AppSettings p = OrderApp.getPreferences(context);
		String login = p.getLogin();
		String password = p.getPassword();
		String token = p.getSessionId();
		MessageStore store = MessageStore.getInstance(context);
		// This is the same lookup fromCache makes; a non-empty result is returned without any
		// network call.
		List<Message> messages = store.getMessages(timeTo, count);

		MessagesResponse response;
		if (AppUtils.isNullOrEmpty(messages)) {
			response = apiClient.loadMessages(login, password, timeTo, count, token);
			response.resolveAttachmentFiles(context);
			messages = response.getMessages();

			// Trim extra message
			if (!skipTrim && !AppUtils.isNullOrEmpty(messages)) {
				// Every message with the last message's time is removed, not just one. Example:
				// times [100, 90, 90] have last time 90, so both 90s go and [100] is left.
				long timeLastMessage = messages.get(messages.size() - 1).getTime();
				removeMessageByTime(messages, timeLastMessage);
			}

			if (response.isSuccessful()) {
				if (!AppUtils.isNullOrEmpty(response.getMessages())) {
					// The store's last sent time is read before filtering and passed to
					// removeSentMessages. The filtered list is then set on the response, saved,
					// and the outdated flag cleared.
					long sentTime = store.getLastSentTime();
					response.resolveAttachmentFiles(context);
					messages = response.getMessages();
					MessageUtils.removeSentMessages(store, messages, sentTime);

					response.setMessages(messages);
					store.saveMessages(response.getMessages());
					AppSettings preferences = OrderApp.getPreferences(context);
					preferences.setMessagesOutdated(false);
				}
			}
		} else {
			response = new MessagesResponse(ListCopier.copy(messages));
			response.resolveAttachmentFiles(context);
		}

		return response;
	}

	/**
	 * Iterator.remove allows removal during the loop without ConcurrentModificationException, but
	 * the list must support removal.
	 */
	private void removeMessageByTime(List<Message> messages, long timeExtraMessage) {
		Iterator<Message> iterator = messages.iterator();
		while (iterator.hasNext()) {
			Message message = iterator.next();
			if (message.getTime() == timeExtraMessage) {
				iterator.remove();
			}
		}
	}
}
