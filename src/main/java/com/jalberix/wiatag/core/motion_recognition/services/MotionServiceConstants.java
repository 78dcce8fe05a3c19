/*
 * Empty final class in the motion recognition services package, with no members.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

public final class MotionServiceConstants {
}
