/*
 * Plays a list of videos in a fragment, showing locally downloaded segment files when the video
 * has been downloaded and otherwise resolving online URLs on a one-thread worker. The worker hands
 * each result to a handler, which passes the URLs or segment list to the video view; onPrepared
 * then cancels the connection timeout and starts the watch timer. mCurVideo, the timing fields and
 * the loop, slow and completion flags are shared by every path, and playEnd must run before
 * mCurVideo changes so the elapsed time and history go to the right video. A local playback error
 * falls back to online playback once, and later failures show a reusable error dialog. The
 * fragment also toggles favourite, slow and loop options and pauses on screen-off.
 */
package com.belvilor.android.tv_vertical_squaredance.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.tv_vertical_squaredance.R;
import com.belvilor.android.tv_vertical_squaredance.ui.PlayActivity;
import com.belvilor.android.tv_vertical_squaredance.ui.fragments.BaseFragment;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own listener for the player, the controller and the three option buttons, all wired
 * in registListener, so each callback reads the same fields as play and stop.
 */
public class PlayFragment extends BaseFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, io.vov.vitamio.widget.MediaController.OnHiddenListener,
		io.vov.vitamio.widget.MediaController.OnShownListener,
		io.vov.vitamio.widget.MediaController.OnPauseStartClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, View.OnClickListener{

	/**
	 * Message codes for mHandler; a PLAY_WHAT_TIMEOUT message is posted with a 5 second delay and
	 * removed again in onPrepared and onDestroyView.
	 */
	private static final int PLAY_ERROR = 100;
	private static final int PLAY_BUFFER = 101;
	private static final int PLAY_WHAT_TIMEOUT = 104;
	private static final int PLAY_START_TIME = 105;

	private PlayActivity mContext;

	private TextView mLoadRateView;
	private VideoView mVideoView;

	private MediaController mMediaController;
	/**
	 * Position in ms saved by the slow toggle; onPrepared seeks to it once and clears it back to
	 * 0.
	 */
	private long mSlowPosition = 0;
	/**
	 * Read in onCompletion to choose replay over stop, and in initTipLayer for the button label.
	 */
	private boolean enableLoop = false;
	/**
	 * Read in onPrepared, which sets playback speed 0.5 when true and 1.0 otherwise.
	 */
	private boolean enableSlow = false;
	private DownloadUrlParser parser;
	private List<Video> mPlayVideos;
	private int mCurPlayIndex;
	private Video mCurVideo;
	private LinearLayout mVideoActionLayout;
	private TextView mVideoViewBg; 
	private ImageView mLoadingPb;
	private TextView mActionFavTv;
	private TextView mPlayActionSlowTv;
	private TextView mPlayActionLoopTv;
	private AlertDialog mTimeoutDialog;
	private AlertDialog mPlayErrorDialog;
	private RelationVideosView mRelationViews;
	private Animation mLoadingAnim;
	private ScreenReceiver mScreenReceiver;
	private static final IntentFilter SCREEN_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);
	static {
		SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
}
	/**
	 * Copied from the video's predl flag in startPlay; when true, onError keeps the local files
	 * after a failure.
	 */
	private boolean hasPredl;
	private long loadingTime;
	/**
	 * Holds the wall-clock start set by PLAY_START_TIME until playEnd turns it into elapsed ms; 0
	 * means playback never reached onPrepared.
	 */
	private long mPlayStartTime;
	/**
	 * Playback position in ms, saved on pause and used on resume to seek back; a value of 0 skips
	 * the resume.
	 */
	private long mStopDuration;
    /**
     * Holds a wall-clock time after onFragmentPause, then the paused span in ms after
     * onFragmentResume; onPrepared treats 0 as a fresh start.
     */
    private long mPauseTime;
	// 最大化下的视频宽高比,模拟竖屏播放效果
	private float mAspectRatio = 9.0f / 16;
	/**
	 * Resolution passed to both URL parsers and logged in the error dialog events.
	 */
	private DownloadUrlParser.Resolu mResolu = DownloadUrlParser.Resolu.NORMAL;
	private ExecutorService executorService;
	/**
	 * Set when a non-looping video ends, which lets play() restart the same wid and lets the
	 * pause/start button replay it.
	 */
	private boolean isCompletion;
	/**
	 * Limits the local-to-online fallback in onError to one attempt per startPlay.
	 */
	private boolean hasLocalFailed;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext = (PlayActivity) activity;
    }

	public LinearLayout getVideoActionLayout() {
		return mVideoActionLayout;
	}

	public RelationVideosView getRelationVideoView() {
		return mRelationViews;
	}

	public VideoView getVideoView() {
		return mVideoView;
	}

	public MediaController getMediaController() {
		return mMediaController;
	}
	
	/**
	 * The index must be non-negative; an index at or past the list end reaches startPlay, which
	 * stops and finishes the activity.
	 */
	public void play(List<Video> videos, int playIndex){
		// 判断当前是否已经在播放
		if ((mVideoView.isPlaying() || mVideoView.isBuffering()) && !isCompletion) {
			// Only the same wid is refused; a different video replaces the current one even while
			// it plays.
			if(mCurVideo != null && mCurVideo.wid.equals(videos.get(playIndex).wid)){
				CommonUtil.showToast(mContext, "正在播放中...", Toast.LENGTH_SHORT);
				return;
			}
		}
		// playEnd must run while mCurVideo still points at the old video, also when it is paused.
		playEnd();
		cleanPlayStatus();
		mPlayVideos = videos;
		mCurPlayIndex = playIndex;
		startPlay();
		mMediaController.setSliping(false);
		// The volume keys then adjust the music stream while the activity is in front.
		mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);//直接控制音乐音量
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// 清除播放状态
	private void cleanPlayStatus() {
		// 重置播放选项状态，默认为false
		enableLoop = false;
		// Only play() resets the options, so replay() and the slow toggle keep the user's loop and
		// slow choices.
		enableSlow = false;
	}

	private void replay() {
		playEnd();
		startPlay();
	}
	
	/**
	 * With isFinish false the activity stays open, as after completion or before the slow toggle
	 * restarts the video; the controller stays visible either way.
	 */
	public void stop(boolean isFinish){
		playEnd();
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null,null);
		mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mMediaController.setAlongShow(true);
		if (isFinish) {
			mContext.finish();
		}
	}

	// 播放结束
	private void playEnd() {
		// Before the first video, or after a null entry, there is nothing to end.
		if (mCurVideo == null) {
			return;
		}
		// Captured before handleHistory, which reads it, and before the fields are cleared at the
		// end.
		mStopDuration = mVideoView.getCurrentPosition();
		// Example: started at 1000, paused at 5000, resumed at 8000 (mPauseTime becomes 3000),
		// ended at 12000 gives 12000 - 1000 - 3000 = 8000 ms; if onPrepared never ran the value
		// stays 0 and no "st" event is sent.
		mPlayStartTime = mPlayStartTime == 0 ? 0 : (System.currentTimeMillis() - mPlayStartTime-mPauseTime);
		if (mPlayStartTime > 0) {
			// 视频播放时长统计
			Analytics.getInstance().event(
					"st",// 事件ID
					"wid:" + mCurVideo.wid, // wid
					"sd:" + mPlayStartTime, // sd
					"refer:" + mContext.getRefer(), // refer
					"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0),// 本地/在线播放
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId);
		}
		// 观看时长含本地观看的记录处理
		handleHistory();
        mPauseTime = 0l;
		mPlayStartTime = 0l;
		mStopDuration = 0l;
	}

	private void initView(View view){
		mLoadRateView = (TextView) view.findViewById(R.id.load_rate);
		mLoadingPb = (ImageView) view.findViewById(R.id.iv_loading);
		mVideoViewBg = (TextView) view.findViewById(R.id.tv_videoview_bg);

		mActionFavTv = (TextView) view.findViewById(R.id.fav_video_tv);
		mPlayActionSlowTv = (TextView) view.findViewById(R.id.slow_video_tv);
		mPlayActionLoopTv = (TextView) view.findViewById(R.id.loop_video_tv);
		mRelationViews = (RelationVideosView) view.findViewById(R.id.relation_videos);
		mVideoActionLayout = (LinearLayout) view.findViewById(R.id.rl_fragment_actionbar);

		mLoadingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		mVideoView = (VideoView) view.findViewById(R.id.video_view);
		mVideoView.setVideoChroma(0);
		initMediaController(view);
		parser = new DownloadUrlParser();
		// A fixed pool of one thread runs URL parsing jobs one at a time in submission order, away
		// from the handler's thread.
		executorService = Executors.newFixedThreadPool(1);
	}
	
	private void initTipLayer(){
		mMediaController.setFileName(Html.fromHtml(mCurVideo.title).toString());
		// The label shows the un-favourite text when a FavVideo row exists for this wid, so
		// favVideo only has to call this method again after saving or deleting.
		mActionFavTv.setText(FavVideoDao.getInstance().getForEq(FavVideo.class,"wid", mCurVideo.wid) != null ?
									R.string.action_un_fav:
									R.string.action_fav);
		if(mCurVideo.slow){
			mPlayActionSlowTv.setVisibility(View.VISIBLE);
			mPlayActionSlowTv.setText(enableSlow ? R.string.action_un_slow : R.string.action_slow);
		}else{
			mPlayActionSlowTv.setVisibility(View.GONE);
		}
		
		if(mCurVideo.loop){
			mPlayActionLoopTv.setVisibility(View.VISIBLE);
			mPlayActionLoopTv.setText(enableLoop ? R.string.action_un_loop : R.string.action_loop);
		}else{
			mPlayActionLoopTv.setVisibility(View.GONE);
		}
	}

	private void initMediaController(View view){
		mMediaController = (MediaController) view.findViewById(R.id.video_controller);
		mVideoView.setMediaController(mMediaController);
		// The buffer size is 512 * 1024 = 524288.
		mVideoView.setBufferSize(512 * 1024);
	}
	
	private void showLoading(boolean show){
		// 显示loading
		mLoadingPb.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoadRateView.setVisibility(show ? View.VISIBLE : View.GONE);
		mVideoViewBg.setVisibility(show ? View.VISIBLE : View.GONE);
		// The pause button is the inverse of the loading indicator, so it cannot be pressed while
		// a video is loading or buffering.
		mMediaController.getPauseButton().setVisibility(!show ? View.VISIBLE : View.GONE);
		mLoadingPb.setAnimation(show ? mLoadingAnim : null);
	}

	// 播放视频后记录到历史视频表
	private void recordHistory() {
		// Runs on every startPlay, including replays and retries, so each start saves a history
		// record.
		HisVideo hv = new HisVideo(mCurVideo);
		// 记录用户当前播放的视频是否是本地下载
		hv.localWatch = FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0;
		HisVideoDao.getInstance().save(hv);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the worker's results and
	 * the timeout run there instead of on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PLAY_BUFFER:
				Analytics.getInstance().event(
								"psls", 
								"wid:" + mCurVideo.wid,
								"ctag:" + mCurVideo.ctag,
								"seq:" + mCurVideo.sequenceId,
								"h:" + CommonUtil.getUrlHost(mCurVideo.url));
				ArrayList<String> urls = msg.getData().getStringArrayList("online_url");
				// One URL is played as a plain URI; two or more are played as segments cached
				// under the root directory, or under the offline directory when an offline
				// download exists for this wid.
				if (urls.size() < 2) {
					mVideoView.setVideoURI(Uri.parse(urls.get(0)));
				}else{
					String localPath = FileHelper.getRootDirectory();
					if(FileHelper.downloadOfflineVideo(mCurVideo.wid)){
						localPath = FileHelper.getOfflineDir();
					}
					mVideoView.setVideoSegments(urls.toArray(new String[urls.size()]), localPath);
				}
				break;
			case PLAY_START_TIME:
				mPlayStartTime = System.currentTimeMillis();
				break;
			case PLAY_ERROR:
				showErrorDialog((Integer)msg.obj);
				break;
			case PLAY_WHAT_TIMEOUT:
				// On timeout the URL is resolved again with getVideoUrlForYun and a wait dialog is
				// shown; "stop" finishes the activity, while "keep waiting" only logs and leaves
				// the second request running.
				if (!mVideoView.isPlaying()) {//如果此时恰好加载完成,没必要弹出提示框
					executorService.execute(new Runnable() {
						@Override
						public void run() {
							// The parse is a network call, so it runs on the worker thread too.
							playBuffer(parser.getVideoUrlForYun(mCurVideo, mResolu, true));
						}
					});
					// The timeout dialog is built once and reused; it is not shown while the
					// activity is finishing, in which case the field stays null and a later
					// timeout builds it again.
					if (mTimeoutDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("正在连接视频中...");
						builder.setNegativeButton("停止播放",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										stop(true);
										Analytics.getInstance().event(
										"pls", // 事件ID
										"wid:" + mCurVideo.wid, // wid
										"ctag:" + mCurVideo.ctag,
										"seq:" + mCurVideo.sequenceId);
									}
								});
						builder.setPositiveButton("继续等待",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Analytics.getInstance().event(
												"plw", // 事件ID
												"wid:" + mCurVideo.wid, // wid
												"ctag:" + mCurVideo.ctag,
												"seq:" + mCurVideo.sequenceId);
									}
								});
						if(!mContext.isFinishing()){
							mTimeoutDialog = builder.show();
						}
					} else {
						if(!mTimeoutDialog.isShowing() && !mContext.isFinishing()){
							mTimeoutDialog.show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Order matters: the old playback and segments are cleared and the loading view shown before
	 * the new video is chosen, so a failure below leaves no stale stream playing.
	 */
	private void startPlay() {
		// 初始化连接显示
		mPauseTime = 0;
		showLoading(true);
		mVideoView.stopPlayback();
		mVideoView.setVideoSegments(null,null);
		mMediaController.setAlongShow(false);
		mMediaController.hide();
		mContext.mPlayer.hiddenRelation();
		// A null entry or an index past the end stops and finishes the activity, so mCurVideo is
		// never null below.
		if(mCurPlayIndex >= mPlayVideos.size()){
			stop(true);
			//unexpect error
			CommonUtil.showToast(mContext, "视频有误...", Toast.LENGTH_SHORT);
			return;
		}
		mCurVideo = mPlayVideos.get(mCurPlayIndex);

		if(mCurVideo == null){
			stop(true);
			//unexpect error
			CommonUtil.showToast(mContext, "视频有误...", Toast.LENGTH_SHORT);
			return;
		}
		LogUtil.d("------startPlay.wid " + mCurVideo.wid);
		hasPredl = mCurVideo.predl;
		//每开始播放一个视频时，设置一个唯一的sequenceId，便于给每一个播放的视频的数据做关联
		mCurVideo.sequenceId = System.currentTimeMillis();
		initTipLayer();
		// 在线、缓存播放已看时长的记录处理
		recordHistory();
		changeVerticalAspectRatio();
		// Both flags are reset before the source is chosen, so a retry gets a fresh
		// local-to-online fallback.
		isCompletion = false;
		hasLocalFailed = false;
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			startLocalPlay();
		}else{
			startDownloadPlay();
		}
		mRelationViews.setList(mPlayVideos, mCurPlayIndex);
	}

	private void startLocalPlay() {
		// Each segment file's absolute path is passed in the order getVideoSegments returns them,
		// together with the directory they were found in.
		String localPath = FileHelper.getVideoExistsDir(mCurVideo.wid);
		List<File> fileSegments = FileHelper.getVideoSegments(mCurVideo.wid, localPath);
		String[] localPaths = new String[fileSegments.size()];
		for (int i = 0; i < fileSegments.size(); i++) {
			localPaths[i] = fileSegments.get(i).getAbsolutePath();
		}
		mVideoView.setVideoSegments(localPaths, localPath);
	}

	private void startDownloadPlay() {
		// 缓存视频播放
		if(!NetworkUtil.isConnected(mContext)){
			showErrorDialog(R.string.net_error);
		}else{
			downloadPlay();
		}
	}

	private void downloadPlay() {
		// 5秒后仍未开始播放则按连接超时处理
		mHandler.sendEmptyMessageDelayed(PLAY_WHAT_TIMEOUT, 5 * 1000);
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				playBuffer(parser.parseVideoOnline(mCurVideo, mResolu, true));
			}
		});
	}

	/**
	 * Runs on the worker thread and only posts messages; an empty or null result becomes
	 * PLAY_ERROR with the unknown-error text.
	 */
	private void playBuffer(VideoResolu vr) {
		if (vr != null && !CommonUtil.isEmpty(vr.urls)) {
			LogUtil.d("------online url: " + TextUtils.join(";", vr.urls));
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("online_url", vr.urls);
			message.setData(bundle);
			message.what = PLAY_BUFFER;
			mHandler.sendMessage(message);
		} else {
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR,
					R.string.VideoView_error_text_unknown));
		}
	}

	private void registReceivers(){
		// 监听屏幕亮/灭的广播，屏幕灭时暂停视频
		mScreenReceiver = new ScreenReceiver();
		// The static filter holds both screen-on and screen-off actions, so one receiver tracks
		// the screen state.
		mContext.registerReceiver(mScreenReceiver, SCREEN_FILTER);
	}
	
	private void unRegistReceivers(){
		if (mScreenReceiver != null) {
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	private void registListener(){
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnErrorListener(this);
		mActionFavTv.setOnClickListener(this);
		mPlayActionSlowTv.setOnClickListener(this);
		mPlayActionLoopTv.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mMediaController.setOnShownListener(this);
		mMediaController.setOnHiddenListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mMediaController.setOnPauseStartClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_play, null);
		initView(view);
		registListener();
		registReceivers();
		return view;
	}

	@Override
	public void onFragmentResume() {
		// Resumes only when the screen is on, the video is not already playing and a position was
		// saved, then seeks back to that position.
		if (mScreenReceiver.screenOn && !mVideoView.isPlaying() && mStopDuration != 0) {
            // Turns the pause timestamp into the paused span that playEnd subtracts, for example
            // resume at 8000 after pause at 5000 gives 3000.
            mPauseTime = System.currentTimeMillis()- mPauseTime;
			mVideoView.start();
			mVideoView.seekTo(mStopDuration);
		}
	}

	@Override
	public void onFragmentPause() {
        mPauseTime = System.currentTimeMillis();
		// The position is saved before pausing so onFragmentResume and playEnd can use it.
		mStopDuration = mVideoView.getCurrentPosition();
		mVideoView.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegistReceivers();
		// No timeout may hand work to the worker after it is shut down.
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		executorService.shutdown();
	}
	
    // 获取当前视频的宽高比
    private float getCurAspectRatio(){
    	if(mCurVideo == null || TextUtils.isEmpty(mCurVideo.videoSize)){//数据异常时，返回默认宽高比
    		return mAspectRatio;
    	}
        // The size string is split on "*" and the second part divided by the first, for example
        // "480*400" gives 400/480 = 0.833, which lies inside the range and is kept.
        String videoSize = mCurVideo.videoSize;
        float result = mAspectRatio;
        if (!TextUtils.isEmpty(videoSize)) {
            String[] wh = videoSize.split("\\*");
            if (wh != null && wh.length > 1) {
                result = Float.parseFloat(wh[1]) / (Float.parseFloat(wh[0]));
                // 限制在 9:16 到 1:1 之间
                if(result > 1.0f){
                	result = 1.0f;
                }else if(result < 0.5625f){
                	result = 0.5625f;
                }
            }
        }
        return result;
    }
    
	/**
	 * 设置竖版视频的宽高比，使视频达到竖版最大播放
	 */
	private void changeVerticalAspectRatio() {
		// Height is fixed to the screen width and width is derived from it, for example screen
		// width 1080 at ratio 0.5625 gives width 1920, and at ratio 1.0 gives 1080.
		mVideoView.getLayoutParams().height = ScreenUtil.getScreenWidth(mContext);
		mVideoView.getLayoutParams().width =  (int)(ScreenUtil.getScreenWidth(mContext) / getCurAspectRatio());
	}

	/**
	 * 观看时长含本地观看的记录处理
	 */
	private void handleHistory() {
		// Only downloaded videos get their longest watched position stored, in whole seconds, for
		// example 95400 ms becomes 95, and the record is updated only when this exceeds the stored
		// maximum.
		if (FileHelper.downloadVideo(mCurVideo.wid)) {
			HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", mCurVideo.wid);
			if(hv != null && (mStopDuration / 1000) > hv.maxWatchDuration){
				hv.maxWatchDuration = mStopDuration / 1000;
				HisVideoDao.getInstance().update(hv);
			}
		}
	}
	
	/**
	 * 当前视频是否可以播放长视频
	 */
	private boolean ablePlayLong(){
		// True only when the video is marked predl and a downloaded copy exists.
		return hasPredl && FileHelper.downloadVideo(mCurVideo.wid);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if(enableLoop){
			// replay() ends the current run and starts the same index again without resetting the
			// loop or slow flags.
			replay();
		}else{
			isCompletion = true;
			mVideoViewBg.setVisibility(View.VISIBLE);
			// The seek bar is set to 1000 and the related videos are shown before stop(false),
			// which keeps the activity open.
			getMediaController().getSeekBar().setProgress(1000);
			mContext.mPlayer.showRelation();
			stop(false);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Speed is applied on every prepare, so the slow toggle takes effect after its restart.
		mp.setPlaybackSpeed((enableSlow ? 0.5f : 1.0f));
		// 取消超时的处理
		mHandler.removeMessages(PLAY_WHAT_TIMEOUT);
		// 取消超时提示框
		if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
			mTimeoutDialog.dismiss();
		}
		if (mPlayErrorDialog != null && mPlayErrorDialog.isShowing()) {
			mPlayErrorDialog.dismiss();
		}
		// 加载完毕
		if(mSlowPosition > 0){
			mVideoView.seekTo(mSlowPosition);
			mSlowPosition = 0;
		}
        // The start time is set through the handler and the "stp" event is sent only on a fresh
        // start; a prepare after a resume leaves the timer running.
        if(mPauseTime == 0){//真正开始播放时为0
        	mHandler.sendEmptyMessage(PLAY_START_TIME);
			Analytics.getInstance().event(
					"stp", // 事件ID
					"wid:" + mCurVideo.wid, // wid
					"refer:" + mContext.getRefer(), // refer
					"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0),
					"h:" + CommonUtil.getUrlHost(mCurVideo.url), 
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId);
			
        }
	}

	@Override
	public void onHidden() {
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Shown on the loading view next to the spinner; onInfo clears it when buffering ends.
		mLoadRateView.setText(percent + "%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:// 开始缓冲
			// The buffering start time is kept so the "pli" event can report how long buffering
			// lasted.
			loadingTime = System.currentTimeMillis();
			showLoading(true);
			if(mVideoView.isPlaying()){
				mVideoView.pause();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:// 数据缓冲完成,结束缓冲
			mVideoView.start();
			showLoading(false);
			mLoadRateView.setText("");
			Analytics.getInstance().event("pli", 
					"wid:" + mCurVideo.wid, 
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId,
					"tm:" + (System.currentTimeMillis() - loadingTime), 
					"h:" + CommonUtil.getUrlHost(mCurVideo.url));
			break;
		default:
			break;
		}
		// Returning true marks every info event as handled, including codes this switch ignores.
		return true;
	}
	
	/**
	 * The dialog is built once and later calls only replace its message; "replay" restarts the
	 * current index with its loop and slow flags unchanged, while "stop" finishes the activity.
	 */
	private void showErrorDialog(int msg){
		if (mPlayErrorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(msg);
			builder.setPositiveButton("重新播放",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startPlay();
							Analytics.getInstance().event(
									"per", // 事件ID
									"wid:" + mCurVideo.wid, // wid
									"ru:" + mResolu.toString(),
									"ctag:" + mCurVideo.ctag,
									"seq:" + mCurVideo.sequenceId);
						}
					});
			builder.setNegativeButton("停止播放",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							stop(true);
							Analytics.getInstance().event(
									"pes", // 事件ID
									"wid:" + mCurVideo.wid, // wid
									"ru:" + mResolu.toString(), 
									"ctag:" + mCurVideo.ctag,
									"seq:" + mCurVideo.sequenceId);
						}
					});
			if(!mContext.isFinishing()){
				mPlayErrorDialog = builder.show();
			}
		} else {
			mPlayErrorDialog.setMessage(mContext.getString(msg));
			if(!mPlayErrorDialog.isShowing() && !mContext.isFinishing()){
				mPlayErrorDialog.show();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 本地播放的视频则在线播放
		if(FileHelper.downloadVideo(mCurVideo.wid) && !hasLocalFailed){
			hasLocalFailed = true;
			// A failed local file falls back to online playback once; a later error shows the
			// error dialog. When the video is not predl, the
			// local copy is also deleted and its download record reset, so the failed file is not
			// picked again.
			startDownloadPlay();
			// 本地文件播放失败，删除本地文件并重置下载状态
			if(!hasPredl){
				// A real download is marked with keepDownload 2 and status 0 before its directory
				// copy is deleted; an offline copy is deleted first and its record, when one
				// exists, reset to status 0.
				if (FileHelper.downloadRealDownVideo(mCurVideo.wid)) {
					KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid",mCurVideo.wid);
					kv.keepDownload = 2;
					kv.downloadStatus = 0;
					KeepVideoDao.getInstance().update(kv);
					FileHelper.deleteVideoForDir(mCurVideo.wid,FileHelper.getRealDownloadsDir());
				} else {
					FileHelper.deleteVideoForDir(mCurVideo.wid,FileHelper.getOfflineDir());
					OfflineVideo ov = OfflineVideoDao.getInstance().getForEq(OfflineVideo.class, "wid", mCurVideo.wid);
					if (ov != null) {
						ov.downloadStatus = 0;
						OfflineVideoDao.getInstance().update(ov);
					}
				}
			}
		}else{
			//在线视频出错
			mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR,R.string.VideoView_error_text_unknown));
			Analytics.getInstance().event(
					"pvf", 
					"wid:" + mCurVideo.wid, 
					"what:" + what, 
					"extra:" + extra, 
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId);
		}
		// Returning true tells the player the error was handled here.
		return true;
	}

	@Override
	public void onPauseStartClick() {
		// The event depends on the state when the button is pressed: playing sends "pcs", paused
		// before the end sends "pcp", and after completion the video restarts from the same index.
		if(mVideoView.isPlaying()){
			Analytics.getInstance().event("pcs");
		}else if(!isCompletion){//当前不在播放状态，并且没有播放完成，即为暂停状态
			Analytics.getInstance().event("pcp");
		}else {//播放完毕
			//replay
			Analytics.getInstance().event(
					"rsp", // 事件ID
					"wid:" + mCurVideo.wid, // wid
					"refer:" + mContext.getRefer(), // refer
					"dd:" + (FileHelper.downloadVideo(mCurVideo.wid) ? 1 : 0),
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId);
			startPlay();
		}
	}

	@Override
	public void onClick(View v) {
		// The three buttons are told apart by reference, not by id.
		if(v == mActionFavTv)
			favVideo();
		else if (v == mPlayActionSlowTv) {
			switchPlaySlowAction();
		} else if (v == mPlayActionLoopTv) {
			// 循环播放
			switchPlayLoopAction();
		}
	}
	
	private void favVideo(){
		// Toggles the favourite: a missing row is saved, an existing one deleted, then the label
		// is refreshed.
		FavVideo fv = FavVideoDao.getInstance().getForEq(FavVideo.class, "wid", mCurVideo.wid);
		if(fv == null){
			FavVideoDao.getInstance().save(new FavVideo(mCurVideo));
		} else {
			FavVideoDao.getInstance().delete(fv);
		}
		initTipLayer();
	}
	
	private void switchPlayLoopAction() {
		// Ignored for videos without the loop option, since the button is hidden for them; the
		// flag only takes effect at completion.
		if(mCurVideo.loop){
			enableLoop = !enableLoop;
			initTipLayer();
			Analytics.getInstance().event(
					"pal", //事件ID
					"wid:" + mCurVideo.wid, //wid
					"ctag:" + mCurVideo.ctag);
		}
	}

	/*-
	 * 切换慢速播放：记录当前进度，停止本视频的播放，再重新开始播放
	 */
	private void switchPlaySlowAction(){
		// Ignored for videos without the slow option; the current position is saved before
		// stop(false) so onPrepared can seek back to it at the new speed.
		if(mCurVideo.slow){
			enableSlow = !enableSlow;
			mSlowPosition = mVideoView.getCurrentPosition();
			stop(false);
			startPlay();
			Analytics.getInstance().event(
					"pas", //事件ID
					"wid:" + mCurVideo.wid, //wid
					"ctag:" + mCurVideo.ctag);
		}
	}
	
	class ScreenReceiver extends BroadcastReceiver {
		
		/**
		 * Starts true because no broadcast has arrived yet; onFragmentResume will not resume
		 * playback while it is false.
		 */
		private boolean screenOn = true;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-off pauses playback; screen-on only updates the flag, leaving the restart to
			// onFragmentResume.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				mVideoView.pause();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
			}
		}
	}
}
