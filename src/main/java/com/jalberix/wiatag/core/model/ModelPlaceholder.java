/*
 * Declares an empty final class in the model package, with no members.
 */
package com.jalberix.wiatag.core.model;

public final class ModelPlaceholder {
}
