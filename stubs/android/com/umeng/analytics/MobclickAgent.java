// Stands in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: sends nothing, only logs the call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context, String appKey, String channel) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName() + " appKey=" + appKey + " channel=" + channel);
	}
}
