package com.belvilor.android.tv_vertical_squaredance.config;

/**
 * Shared key strings for app flags.
 */
public class Constants {

	/**
	 * 开启应用的次数
	 */
	public static final String FLAG_APP_LAUNCH_COUNT = "flag_app_launch_count";
	
	/**
	 * 内部参数 
	 */
	public static final String FLAG_PRE_VIEW_MUTE = "flag_pre_view_mute";
	
	/**
	 * 持续播放
	 */
	public static final String FLAG_AUTO_PLAY_NEXT = "flag_auto_play_next";
}
