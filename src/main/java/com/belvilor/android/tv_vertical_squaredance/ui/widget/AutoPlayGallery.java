/*
 * A Gallery that plays a short preview of the item at one position. playCurrentVideo stops any
 * running preview and records the new position, then adds a PreVideoView to that item's container
 * when previewing is allowed. Item views are found by tags built from the position: one for the
 * video container and one for a VideoCtrlAttribute that shows loading progress, a seconds
 * countdown and completion state. The MediaPlayer callbacks start playback and the 6-second
 * countdown, or release the view on completion or error; all of them act on currentPlayPosition.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.tv_vertical_squaredance.config.Constants;

import io.vov.vitamio.utils.StringUtils;

public class AutoPlayGallery extends Gallery implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private ViewGroup videoContainer;
    /**
     * Shared by every lookup and callback; it must only change after the preview at the old
     * position has been stopped.
     */
    private int currentPlayPosition = 0;
    /**
     * Runs 6000 ms with 1000 ms ticks; each tick shows whole seconds left, e.g. 4300 ms shows "4".
     */
    private CountDownTimer mTimerCount = new CountDownTimer(6000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            VideoCtrlAttribute holder = getVideoCtrlAttr(currentPlayPosition);
            if (holder != null) {
                holder.setPreviewTimeCount(String.valueOf(millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Constructor
     *
     * @param context
     */
    public AutoPlayGallery(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public AutoPlayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AutoPlayGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Assumes child 0 of the container is the PreVideoView; its download and playback are stopped
     * before the container is emptied.
     */
    private void releaseCurrentVideoView() {
        ViewGroup videoContainer = getVideoContainer(currentPlayPosition);
        if (videoContainer != null) {
            PreVideoView videoView = (PreVideoView) videoContainer
                    .getChildAt(0);
            if (videoView != null) {
                videoView.stopDownload();
                videoView.stopPlayback();
            }
            videoContainer.removeAllViews();
        }
    }

    /**
     * Builds a full-size centered PreVideoView with this gallery as its error, prepared and
     * completion listener, marks the item's control as starting, forwards download progress to it
     * and opens the video.
     */
    private View createVideoView(Video ymsInfo) {
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pm.addRule(RelativeLayout.CENTER_IN_PARENT);
        PreVideoView videoView = new PreVideoView(getContext());
        videoView.setLayoutParams(pm);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        // Final, so the progress listener below captures the control found for the position at
        // creation time.
        final VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(currentPlayPosition);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewBegin();
        }
        videoView.setOnReceiveProgress(new PreviewDownloader.OnRreviewDownloadProgress() {

            @Override
            public void onProgress(int progress) {
                if (ctrlAttribute != null) {
                    ctrlAttribute.updateLoadingProgress(progress);
                }
            }
        });
        videoView.openVideo(ymsInfo);
        return videoView;
    }

    private synchronized ViewGroup getVideoContainer(int position) {
        // Tag example: position 3 looks up "vd_container_tag3"; the result is null when that item
        // view is not currently in the gallery.
        ViewGroup vg = (ViewGroup) findViewWithTag("vd_container_tag"
                + position);
        if (vg == null) {
            vg = null;
        }
        return vg;
    }

    private VideoCtrlAttribute getVideoCtrlAttr(int position) {
        VideoCtrlAttribute vc = (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag"
                + position);
        if (vc == null) {
            vc = null;
        }
        return vc;
    }

    private boolean previewable() {
        // Needs mounted external storage, Android 4.0 or later, and the auto-play preference,
        // which defaults to true.
        return (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && PrefsUtil.getBooleanPrefs(Constants.FLAG_AUTO_PLAY_NEXT, true);
    }

    /**
     * 预览
     */
    private void playVideo(boolean isPlayBtnPlay) {
        videoContainer = getVideoContainer(currentPlayPosition);
        if (videoContainer != null) {
            // Cleared before the preview check, so an item without a preview ends with an empty
            // container.
            videoContainer.removeAllViews();
            Video ymsInfo = (Video) getAdapter().getItem(currentPlayPosition);
            if (ymsInfo == null || TextUtils.isEmpty(ymsInfo.preview)) {
                return;
            }
            // A play-button request plays even when auto-play is turned off.
            if (isPlayBtnPlay || PrefsUtil.getBooleanPrefs(Constants.FLAG_AUTO_PLAY_NEXT, true)) {
                videoContainer.addView(createVideoView(ymsInfo));
            } else {
                getVideoCtrlAttr(currentPlayPosition);
            }
        }
    }

    /**
     * 播放当前项视频
     */
    public void playCurrentVideo(int indext) {
        if (previewable()) {
            // Must run before currentPlayPosition changes, because stopping acts on the stored
            // position; in the other order the old preview would keep playing.
            stopAllPayingVideo();
            this.currentPlayPosition = indext;
            playVideo(false);
        }
    }

    public void stopPlayVideo() {
        // Stops whatever plays, also when previewing is no longer allowed.
        stopAllPayingVideo();
    }

    private void stopAllPayingVideo() {
        // Releases the view, resets the item's control, then cancels the countdown.
        releaseCurrentVideoView();
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(currentPlayPosition);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewStop();
        }
        try {
            if (mTimerCount != null) {
                mTimerCount.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCompletion(MediaPlayer mp) {
        releaseCurrentVideoView();
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(currentPlayPosition);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewCompletion();
            Video info = (Video) getAdapter()
                    .getItem(currentPlayPosition);
            if (info != null) {
                // Duration is multiplied as a long to get milliseconds, e.g. 125 becomes 125000L,
                // and the formatted time is shown on the play button.
                ctrlAttribute.setPlayBtnText(StringUtils.generateTime(info.duration * 1000L));
                ctrlAttribute.setPreviewCompletion();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The failed view, its download and the item's loading state are released. Returning true
        // marks the error as handled, so MediaPlayer does not call onCompletion afterwards.
        stopAllPayingVideo();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts at once; the control shows "6" and the countdown then ticks down from
        // there.
        mp.start();
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(currentPlayPosition);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewPrepared();
            ctrlAttribute.setPreviewTimeCount("6");
        }
        mTimerCount.start();
    }
}
