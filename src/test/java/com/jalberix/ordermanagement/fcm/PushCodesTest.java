/*
 * Checks StringToMessageTypeConverter, which turns a push code into a MessageType: known codes
 * match exactly and case-sensitively, and null, empty or unknown input falls back to NEW_MESSAGE.
 */
package com.jalberix.ordermanagement.fcm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Push codes name the kind of message; anything else is a chat message. */
public class PushCodesTest {

    private final StringToMessageTypeConverter converter = new StringToMessageTypeConverter();

    @Test
    public void knownCodesMapExactly() {
        assertEquals(MessageType.CANCEL_ROUTE, converter.convert("delR"));
        assertEquals(MessageType.VISIT_AN_ORDER, converter.convert("vis"));
    }

    @Test
    public void unknownNullOrDifferentlyCasedCodesAreMessages() {
        assertEquals(MessageType.NEW_MESSAGE, converter.convert(null));
        // The uppercase form of a known code falls through, which shows that matching is
        // case-sensitive.
        assertEquals(MessageType.NEW_MESSAGE, converter.convert("DELR"));
        assertEquals(MessageType.NEW_MESSAGE, converter.convert(""));
    }
}
