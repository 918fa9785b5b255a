package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.model.Event;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计：事件先入库，flush 时上传并删除服务器收下的
 */
public class Analytics {
	private static final Analytics INSTANCE = new Analytics();
	// 单线程，两次 flush 不会重复上传同一批事件
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private Analytics() {}

	public static Analytics getInstance() {
		return INSTANCE;
	}

	/** args 为 "key:value" */
	public void event(String type, String... args) {
		EventDao.getInstance().save(new Event(type, args));
	}

	public void onPageStart(String page) {
		event("ps", "page:" + page);
	}

	public void onPageEnd(String page) {
		event("pe", "page:" + page);
	}

	/** 后台上传已存事件，服务器返回 200 后删除这些事件 */
	public void flush() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<Event> events = EventDao.getInstance().getAll();
				if (events.isEmpty()) {
					return;
				}
				StringBuilder body = new StringBuilder();
				for (Event event : events) {
					if (body.length() > 0) {
						body.append('|');
					}
					body.append(event.getInfo());
				}
				if (ServiceManager.getNetworkService().post(Config.SERVER_URL + "/api/events", body.toString()) == 200) {
					EventDao.getInstance().delete(events);
				}
			}
		});
	}
}
