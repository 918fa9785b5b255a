/*
 * Creates a PlayFragment, puts it in the activity's playview_layer container, and then forwards
 * playback, seeking and overlay calls to it. The related-videos panel counts as visible when the
 * fragment's video action layout is VISIBLE; showing or hiding it always sets that layout and the
 * relation list together. Seeking either way hides the panel first, and opening the panel hides
 * the media controller.
 */
package com.belvilor.android.tv_vertical_squaredance.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.tv_vertical_squaredance.R;

import java.util.List;

public class Player {
	private PlayFragment mPlayFragment;
	
	public Player(Activity activity){
		mPlayFragment = (PlayFragment) Fragment.instantiate(activity, PlayFragment.class.getName());
		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		transaction.replace(R.id.playview_layer, mPlayFragment);
		// commit() schedules the transaction rather than running it at once, so the fragment is
		// attached afterwards.
		transaction.commit();
	}
	
	public void play(List<Video> videos,int position){
		mPlayFragment.play(videos, position);
	}
	
	public void resume(){
		mPlayFragment.onFragmentResume();
	}
	
	public void pause(){
		mPlayFragment.onFragmentPause();
	}
	
	public void hiddenForwardBar(){
		mPlayFragment.getVideoView().hiddenForwardPw();
	}
	
	public void forward(){
		if(relationVisiable()){
			hiddenRelation();
		}
		mPlayFragment.getVideoView().forward();
	}
	
	public void backward(){
		if(relationVisiable()){
			hiddenRelation();
		}
		mPlayFragment.getVideoView().backward();
	}
	
	/**
	 * When opening, the media controller is hidden first so the two overlays are not shown
	 * together.
	 */
	public void toggleRelation(){
		if(relationVisiable()){
			hiddenRelation();
		}else{
			hiddenMc();
			showRelation();
		}
	}
	
	public void hiddenMc(){
		mPlayFragment.getMediaController().hide();
	}
	
	public void hiddenRelation(){
		mPlayFragment.getVideoActionLayout().setVisibility(View.GONE);
		mPlayFragment.getRelationVideoView().setVisibility(View.GONE);
	}
	
	public void showRelation(){
		mPlayFragment.getVideoActionLayout().setVisibility(View.VISIBLE);
		mPlayFragment.getRelationVideoView().setVisibility(View.VISIBLE);
		// Focus moves to the relation list so key navigation goes to it.
		mPlayFragment.getRelationVideoView().requestFocus();
	}
	
	/**
	 * Only the action layout is checked; showRelation and hiddenRelation keep it in step with the
	 * relation list.
	 */
	public boolean relationVisiable(){
		return mPlayFragment.getVideoActionLayout().getVisibility() == View.VISIBLE;
	}
	
	public boolean mcVisiable(){
		return mPlayFragment.getMediaController().isShowing();
	}
	
	public boolean isPlaying(){
		return mPlayFragment.getVideoView().isPlaying();
	}
	
	/**
	 * Pauses the video view directly, unlike pause, which goes through the fragment's
	 * onFragmentPause.
	 */
	public void pausePlay(){
		mPlayFragment.getVideoView().pause();
	}
}
