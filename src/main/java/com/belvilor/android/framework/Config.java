package com.belvilor.android.framework;

public class Config {
	/** 友盟渠道号 */
	public static final String PARTNER_ID = "tv_sd";
	/** 内容服务器地址，启动类和测试可改 */
	public static String SERVER_URL = "http://localhost:8610";
}
