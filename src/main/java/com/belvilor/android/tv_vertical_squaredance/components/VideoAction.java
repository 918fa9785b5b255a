/*
 * Shows a single-choice action dialog for one video and carries out the picked action: adding it
 * to favourites, removing it from favourites, or deleting it from history. Each action changes the
 * store through the DAO singletons, refreshes the caller's list adapter, shows a toast and records
 * an analytics event tagged with the video's wid and the activity's refer value.
 */
package com.belvilor.android.tv_vertical_squaredance.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.BaseActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.AbsListAdapter;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.VideoActionAdapter;

public class VideoAction {
	/**
	 * The hosting activity supplies the resources, the refer string used for both the menu choice
	 * and analytics, and the finishing check.
	 */
	private BaseActivity mContext;
	
	public VideoAction(BaseActivity context) {
		mContext = context;
	}
	
	public void showActionDialog(Video video, AbsListAdapter adapter) {
		createShowDialog(video, adapter);
	}
	
	/**
	 * which is the row position the dialog reports, so cases 0 to 2 must match the order of
	 * entries in the string array loaded in createShowDialog; any other index does nothing.
	 */
	private void handleAction(final Video video, int which, AbsListAdapter adapter) {
		switch (which) {
		case 0:// 收藏
			FavVideoDao.getInstance().save(new FavVideo(video));
			adapter.notifyDataSetChanged();
			CommonUtil.showToast(mContext, R.string.action_fav_tip, Toast.LENGTH_SHORT);
			Analytics.getInstance().event("fav", "wid:" + video.wid, "refer:" + mContext.getRefer());
			break;
		case 1:// 取消收藏
			// Looks up the stored favourite by its wid; when none matches, the case ends without a
			// toast or an event.
			FavVideo fv = FavVideoDao.getInstance().getForEq(FavVideo.class, "wid", video.wid);
			if (fv != null) {
				FavVideoDao.getInstance().delete(fv);
				adapter.notifyDataSetChanged();
				CommonUtil.showToast(mContext, R.string.action_un_fav_tip, Toast.LENGTH_SHORT);
				Analytics.getInstance().event("ufav", "wid:" + video.wid, "refer:" + mContext.getRefer());
			}
			break;
		case 2:// 从历史删除
			// The item is taken out of the adapter's backing list before the refresh so its row
			// disappears at once; the cast below requires the video to be a HisVideo.
			adapter.getList().remove(video);// 从最外层列表移除
			adapter.notifyDataSetChanged();
			HisVideoDao.getInstance().delete((HisVideo) video);
			CommonUtil.showToast(mContext, R.string.action_del_his_tip, Toast.LENGTH_SHORT);
			Analytics.getInstance().event("dhis", "wid:" + video.wid, "refer:" + mContext.getRefer());
			break;
		}
	}
	
	private void createShowDialog(final Video video, final AbsListAdapter adapter) {
		VideoActionAdapter actionAdapter = new VideoActionAdapter(mContext);
		// When refer is "phis" the history menu array is used instead, but both arrays feed the
		// same switch in handleAction.
		int arrayId = R.array.menu_fav_action;
		if("phis".equals(mContext.getRefer())){
			arrayId = R.array.menu_his_fav_action;
		}
		actionAdapter.setList(mContext.getResources().getStringArray(arrayId));
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Row 0 starts checked; the listener dismisses the dialog before acting, so it is closed
		// whichever action runs.
		builder.setSingleChoiceItems(actionAdapter, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleAction(video, which, adapter);
			}
		});
		// On a finishing activity the dialog is not shown, so a late call does nothing.
		if(!mContext.isFinishing()){
			builder.show();
		}
	}
	
}
