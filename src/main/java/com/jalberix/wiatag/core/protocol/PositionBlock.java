/*
 * Writes fixed fields in a fixed order without checking or scaling them, so callers give speed,
 * course and accuracy in the stated units.
 */
package com.jalberix.wiatag.core.protocol;

import java.nio.ByteBuffer;

/**
 * Position of a message: 29 bytes, big-endian: float64 longitude, float64 latitude, float64
 * altitude (m), int16 speed (km/h), int16 course (degrees), int8 accuracy as a map zoom level.
 */
public class PositionBlock {

	private final double lon;
	private final double lat;
	private final double alt;
	private final short speed;
	private final short course;
	private final byte accuracyZoom;

	public PositionBlock(double lon, double lat, double alt, short speed, short course, byte accuracyZoom) {
		this.lon = lon;
		this.lat = lat;
		this.alt = alt;
		this.speed = speed;
		this.course = course;
		this.accuracyZoom = accuracyZoom;
	}

	public byte[] toByteArray() {
		// 8 + 8 + 8 + 2 + 2 + 1 = 29, so the buffer is filled exactly.
		return ByteBuffer.allocate(29).putDouble(lon).putDouble(lat).putDouble(alt)
				.putShort(speed).putShort(course).put(accuracyZoom).array();
	}
}
