/*
 * Startup hook that initialises the WParser singleton.
 */
package com.belvilor.android.tv_vertical_squaredance.config;

import com.belvilor.android.framework.parser.WParser;

public class Settings {

	public static void sysInit() {
		WParser.getInstance().init();
	}
	
}
