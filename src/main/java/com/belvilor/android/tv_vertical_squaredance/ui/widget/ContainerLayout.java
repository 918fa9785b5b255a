/*
 * A full-screen frame that wraps a page layout. The constructor inflates the shared
 * activity_container chrome into itself, then inflates the layout given by resId into the
 * container_rl area, centered and filling it. The setters write the title, menu tip, bottom
 * message, website, logo visibility and a clock with date and weekday into the chrome's views.
 */
package com.belvilor.android.tv_vertical_squaredance.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.tv_vertical_squaredance.R;

import java.util.Calendar;

public class ContainerLayout extends RelativeLayout{
	private TextView mTopTimeTv;
	private TextView mTopDateWeekTv;
	private TextView mTopNameTv;
	private TextView mTopMenuTipTv;
	private TextView mBotteomMsgTv;
	private TextView mWebSiteTv;
	private ImageView mLogoIv;

	/**
	 * resId must be a layout resource; all views are looked up before the constructor returns, so
	 * the setters can be used at once.
	 */
	public ContainerLayout(Context context, int resId) {
		super(context);
		init(resId);
	}

	private void init(int resId) {
		LayoutInflater.from(getContext()).inflate(
				R.layout.activity_container, this);
		mTopNameTv = (TextView) findViewById(R.id.top_name_tv);
		mTopMenuTipTv = (TextView) findViewById(R.id.top_menu_tip_tv);
		mBotteomMsgTv = (TextView) findViewById(R.id.bottom_message_tv);
		mTopTimeTv = (TextView) findViewById(R.id.top_time_tv);
		mTopDateWeekTv = (TextView) findViewById(R.id.top_date_week_tv);
		mWebSiteTv = (TextView) findViewById(R.id.bottom_website_tv);
		mLogoIv = (ImageView)findViewById(R.id.top_logo_iv);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Inflated without a parent and then added with the params built here, so these params
		// decide its size and position.
		View contentView = LayoutInflater.from(getContext()).inflate(resId, null);
		params.addRule(CENTER_IN_PARENT);
		((RelativeLayout)findViewById(R.id.container_rl)).addView(contentView, params);
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title){
		mTopNameTv.setText(title);
	}

	/**
	 * 显示 logo
	 */
	public void setLogoVisiable(){
		mLogoIv.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置菜单tips
	 * @param msg
	 */
	public void setMenuTip(String msg){
		mTopMenuTipTv.setText(msg);
	}

	/**
	 * 设置message
	 * @param msg
	 */
	public void setMessage(String msg){
		mBotteomMsgTv.setText(msg);
	}

	/**
	 * 设置 website
	 */
	public void setWebSite(String msg){
		mWebSiteTv.setText(msg);
	}

	/**
	 * 设置时间
	 * @param dateTime
	 */
	public void setDateTime(long dateTime) {
		// Used only to find the weekday, in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateTime);
		mTopTimeTv.setText(DateUtil.formatDate(dateTime, "HH:mm"));
		// The second line starts with "星期" and the switch below appends the weekday character.
		mTopDateWeekTv.setText(DateUtil.formatDate(dateTime, "MM月dd日") + "\n星期");
		// Maps DAY_OF_WEEK to one character, Sunday to 日 and Monday to Saturday to 一 through 六;
		// for a Wednesday the second line reads 星期三.
		switch(c.get(Calendar.DAY_OF_WEEK)){
		case Calendar.SUNDAY:
			mTopDateWeekTv.append("日");
			break;
		case Calendar.MONDAY:
			mTopDateWeekTv.append("一");
			break;
		case Calendar.TUESDAY:
			mTopDateWeekTv.append("二");
			break;
		case Calendar.WEDNESDAY:
			mTopDateWeekTv.append("三");
			break;
		case Calendar.THURSDAY:
			mTopDateWeekTv.append("四");
			break;
		case Calendar.FRIDAY:
			mTopDateWeekTv.append("五");
			break;
		case Calendar.SATURDAY:
			mTopDateWeekTv.append("六");
			break;
		}
	}
}
