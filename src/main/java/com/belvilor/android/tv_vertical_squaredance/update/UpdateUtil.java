/*
 * Sends the installed versionCode to the update endpoint. When the JSON answer says newer, it
 * shows a dialog whose confirm button opens apkUrl with ACTION_VIEW. A non-200 answer, a finishing
 * activity or JSON that does not parse ends the check with no dialog.
 */
package com.belvilor.android.tv_vertical_squaredance.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_squaredance.provider.WaquAPI;
import com.google.gson.annotations.Expose;

/**
 * 后台检查新版本，有新版本时弹框提示升级。
 */
public class UpdateUtil {

	public static void checkBackgroundDate(final Activity activity) {
		ParamBuilder pb = new ParamBuilder();
		// If the package info cannot be found, version 0 is sent.
		pb.append("version", getVersionCode(activity));
		ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.UPDATE),
				new RequestListener() {
					@Override
					public void onComplete(int statusCode, String result) {
						// Skipping a finishing activity avoids showing a dialog on a window that
						// is going away.
						if (statusCode != 200 || activity.isFinishing()) {
							return;
						}
						UpdateInfo info = JsonUtil.fromJson(result, UpdateInfo.class);
						// A missing newer field stays false under Gson, so no dialog is shown.
						if (info != null && info.newer) {
							showUpdateDialog(activity, info);
						}
					}
				});
	}

	private static void showUpdateDialog(final Activity activity, final UpdateInfo info) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.update_tip)
				.setMessage(activity.getString(R.string.update_has_new_version, info.versionName))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the link to whichever app handles ACTION_VIEW for it, so the
						// download happens outside this app.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.apkUrl)));
					}
				})
				.setNegativeButton(R.string.action_cancel, null)
				.show();
	}

	private static int getVersionCode(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return 0;
		}
	}

	/** /api/update 的回答 */
	static class UpdateInfo {
		@Expose
		boolean newer;
		@Expose
		String versionName;
		@Expose
		String apkUrl;
	}
}
