/*
 * Declares an empty final class with no members or behaviour.
 */
package com.jalberix.ordermanagement.transport.response;

public final class EmptyResponse {
}
