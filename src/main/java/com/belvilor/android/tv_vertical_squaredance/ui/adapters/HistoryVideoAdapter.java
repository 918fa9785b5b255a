/*
 * Binds each Video to a cell. It loads the thumbnail through ImageUtil, parses the title as HTML
 * and formats the duration from seconds. It also shows a favorite flag when FavVideoDao holds a
 * FavVideo with the same wid. Rows are reused through a ViewHolder kept in the view's tag, and
 * subclasses pick the row layout through the protected constructor.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_squaredance.R;

import io.vov.vitamio.utils.StringUtils;

/**
 * Video grid item: thumbnail, title, duration and a flag for favorites.
 */
public class HistoryVideoAdapter extends AbsListAdapter<Video> {
	private final int mLayoutId;

	public HistoryVideoAdapter(Context context) {
		this(context, R.layout.list_item_his_video);
	}

	/**
	 * The layout passed here must still contain the four ids that getView looks up.
	 */
	protected HistoryVideoAdapter(Context context, int layoutId) {
		super(context);
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the list directly rather than through getItem, so an out-of-range position throws
		// instead of yielding null.
		Video video = getList().get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder();
			holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.favIv = (ImageView) convertView.findViewById(R.id.fav_flag_iv);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		ImageUtil.loadVideoImg(video, holder.videoIv);
		holder.titleTv.setText(Html.fromHtml(video.title));
		// duration is in seconds
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		// Read on every bind, so notifyDataSetChanged after a fav action updates the flag.
		boolean fav = FavVideoDao.getInstance().getForEq(FavVideo.class, "wid", video.wid) != null;
		holder.favIv.setVisibility(fav ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		private ImageView videoIv;
		private TextView titleTv;
		private TextView durationTv;
		private ImageView favIv;
	}
}
