/*
 * Binds each Video in the adapter's list to a related-video row showing its title, thumbnail and
 * duration. Rows are reused through a ViewHolder kept as the view's tag, so the three child views
 * are looked up only when a row is first inflated.
 */
package com.belvilor.android.tv_vertical_squaredance.player;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.adapters.AbsListAdapter;

import io.vov.vitamio.utils.StringUtils;

public class RelationVideosAdapter extends AbsListAdapter<Video> {

	public RelationVideosAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Video video = getList().get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_relation_video, null);
			holder = new ViewHolder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title is parsed as HTML, so markup in it is rendered rather than shown as text.
		holder.titleTv.setText(Html.fromHtml(video.title));
		ImageUtil.loadVideoImg(video, holder.videoIv);
		// duration is read as seconds and widened to milliseconds as a long: 125 becomes 125000
		// before generateTime formats it.
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		
		return convertView;
	}

	
	class ViewHolder {
		private TextView titleTv;
		private TextView durationTv;
		private ImageView videoIv;
	}

}
