/*
 * Holds orders parsed from a server reply, together with a HomeAction that the caller sets
 * afterwards. A zero error code parses the JSON into orders, keeping nested JSON in String fields
 * as text; a non-zero code or ErrorWithReason is stored instead. When parsing gives no list, the
 * code becomes -4. getOrders throws whenever no list was parsed, so check the error before reading
 * orders.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import app.json.ApiResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Parses and holds a list of orders and the action to do once they are stored. Sets an error code
 * on parse failure.
 */
public class OrderListResponse extends ApiResponse {
    private HomeAction action;
    private List<Order> orders;

    public OrderListResponse() {
        super();
    }

    /** @param responseJson raw JSON string, @param errorCode error code */
    public OrderListResponse(String responseJson, int errorCode) {
        super();
        if (errorCode == 0) {
            parseOrders(responseJson);
        } else {
            error.code = errorCode;
        }
    }

    /**
     * Parses JSON into Order objects. Sets an error code when parsing yields no list.
     */
    private void parseOrders(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                // Objects and arrays become their JSON text; for example, a field holding [1,2]
                // reads as the string [1,2].
                return element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
        }).create();
        orders = gson.fromJson(json, new TypeToken<List<Order>>() {}.getType());
        // Gson returns null for a JSON null reply, which is recorded as error -4; malformed JSON
        // throws instead.
        if (orders == null) {
            error.code = -4;
        }
    }

    /** Returns the action to do once the orders are stored. */
    public HomeAction getAction() {
        return action;
    }

    /** Returns the parsed order list. Throws if called before initialization. */
    public List<Order> getOrders() {
        if (orders != null) {
            return orders;
        }
        // Also reached after an error reply or after the no-argument constructor, since neither
        // sets orders.
        throw new IllegalStateException("You cann't use not initialized field");
    }

    /** Sets the action to do once the orders are stored. Ignores null. */
    public void setAction(HomeAction homeAction) {
        // A null action leaves the earlier one in place.
        if (homeAction != null) {
            action = homeAction;
        }
    }

    /** @param responseJson raw JSON string, @param errorWithReason parsed error info */
    public OrderListResponse(String responseJson, ErrorWithReason errorWithReason) {
        super();
        if (errorWithReason.code == 0) {
            parseOrders(responseJson);
        } else {
            error = errorWithReason;
        }
    }
}
