package com.jalberix.wiatag.core.protocol;

import j9.b_2;
import j9.c_2;

public final class NCLog {

	public static boolean enabled = true;

	private static b_2 logger = c_2.f(NCLog.class.getSimpleName());


	public static void log(String msg) {
		if (enabled) {
			logger.j(msg);
		}
	}
}
