/*
 * Wraps each page layout in a ContainerLayout frame and forwards title, menu tip, logo, clock and
 * website settings to that frame. It also gives subclasses a VideoAction bound to this activity.
 */
package com.belvilor.android.tv_vertical_squaredance.ui;

import com.belvilor.android.tv_vertical_squaredance.components.VideoAction;
import com.belvilor.android.tv_vertical_squaredance.ui.widget.ContainerLayout;

/**
 * Pages shown inside the ContainerLayout frame (top bar and bottom bar).
 */
public abstract class ContainerActivity extends BaseActivity {
	protected VideoAction mAction = new VideoAction(this);
	private ContainerLayout mContainerLayout;

	@Override
	public void setContentView(int layoutResID) {
		mContainerLayout = new ContainerLayout(this, layoutResID);
		super.setContentView(mContainerLayout);
	}

	/**
	 * The setters dereference mContainerLayout, so they work only after setContentView(int) has
	 * run; calling them earlier throws NullPointerException.
	 */
	public void setTitleName(String title) {
		mContainerLayout.setTitle(title);
	}

	public void setMenuTip(String tip) {
		mContainerLayout.setMenuTip(tip);
	}

	public void setLogoVisiable() {
		mContainerLayout.setLogoVisiable();
	}

	public void setDateTime(long dateTime) {
		mContainerLayout.setDateTime(dateTime);
	}

	public void setWebSite(String webSite) {
		mContainerLayout.setWebSite(webSite);
	}
}
