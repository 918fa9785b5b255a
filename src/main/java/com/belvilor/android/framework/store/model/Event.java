/*
 * Records a logged event in the events table as one formatted info string plus its time. Only id,
 * info and time are columns. type, args and netState live in memory and are folded into info by
 * getInfo, which ORMLite calls through the getter when saving.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable(tableName = "events")
public class Event implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	/**
	 * Pipe, comma and colon act as separators in the info string, so they are stripped from the
	 * network state.
	 */
	public static final String REGULAR = "[\\|,:]";
	
	@DatabaseField(generatedId=true)
	public long id;
	@DatabaseField(useGetSet=true)
	public String info;
	public String type;//事件类型
	public List<String> args = new ArrayList<String>();//事件的额外参数
	@DatabaseField
	public long time;//事件发生的时间
	public String netState;
	
	public Event(){}

	/**
	 * time and netState are captured at construction; args wraps the varargs array, so the list is
	 * fixed-size.
	 */
	public Event(String type, String ...args) {
		this.type = type;
		this.time = System.currentTimeMillis();
		this.netState = NetworkUtil.getNetMode();
		this.args = Arrays.asList(args);
	}

	/**
	 * 获取事件的信息 格式必须按照日志上传的格式
	 */
	public String getInfo() {
		// A stored or explicitly set info wins, so a loaded event returns its saved text
		// unchanged.
		if (!StringUtil.isNull(this.info)) {
			return this.info;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("t:").append(type);
		stringBuilder.append(",ts:").append(time);
		stringBuilder.append(",n:").append(netState.replaceAll(REGULAR, ""));
		if (null != args) {
			for (String arg : args) {
				// Arguments containing ":null" are dropped; the others lose pipes and commas but
				// keep colons. Type "play", time 1000, net "wifi" and args ["id:5","x:null"] give
				// "t:play,ts:1000,n:wifi,id:5".
				if (arg.contains(":null"))
					continue;
				stringBuilder.append(",").append(arg.replaceAll("[\\|,]", ""));
			}
		}
		return stringBuilder.toString();
	}

	public void setInfo(String info){
		this.info = info;
	}
}
