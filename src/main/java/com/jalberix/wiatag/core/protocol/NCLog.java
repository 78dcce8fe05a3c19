/*
 * Global switch in front of an slf4j logger; when enabled is false, log drops every protocol
 * message.
 */
package com.jalberix.wiatag.core.protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NCLog {

	public static boolean enabled = true;

	private static Logger logger = LoggerFactory.getLogger(NCLog.class.getSimpleName());


	public static void log(String msg) {
		if (enabled) {
			logger.info(msg);
		}
	}
}
