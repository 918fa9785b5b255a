// Stands in for Vitamio's io.vov.vitamio.widget.MediaController: the showing/hiding frame and its listeners.
// A subclass builds the bar inside it: it sets mFileNameView and calls notifyPauseStartClick() from its button.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaController extends FrameLayout {
	private static final int DEFAULT_TIMEOUT = 3000;

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface OnPauseStartClickListener {
		void onPauseStartClick();
	}

	/** Where setFileName shows the name, when the subclass has one. */
	protected TextView mFileNameView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mFadeOut = this::hide;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;
	private OnPauseStartClickListener mPauseStartClickListener;
	private boolean mShowing;

	public MediaController(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public void setOnPauseStartClickListener(OnPauseStartClickListener l) {
		mPauseStartClickListener = l;
	}

	protected void notifyPauseStartClick() {
		if (mPauseStartClickListener != null) mPauseStartClickListener.onPauseStartClick();
	}

	public void setFileName(CharSequence name) {
		if (mFileNameView != null) mFileNameView.setText(name);
	}

	/** Shows for 3 s. */
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/** Shows, and hides after timeout ms; 0 keeps it until hide(). */
	public void show(int timeout) {
		if (!mShowing) {
			mShowing = true;
			setVisibility(VISIBLE);
			requestFocus();
			if (mShownListener != null) mShownListener.onShown();
		}
		mHandler.removeCallbacks(mFadeOut);
		if (timeout > 0) mHandler.postDelayed(mFadeOut, timeout);
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		if (mShowing) {
			mShowing = false;
			setVisibility(GONE);
			if (mHiddenListener != null) mHiddenListener.onHidden();
		}
	}

	public boolean isShowing() {
		return mShowing;
	}
}
