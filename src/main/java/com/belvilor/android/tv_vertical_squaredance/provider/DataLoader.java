package com.belvilor.android.tv_vertical_squaredance.provider;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;

/**
 * Fetches getRequestUrl(params) in the background and hands the body (null on failure) to
 * onDataResponse on the main thread. A cancelled task delivers nothing.
 */
public abstract class DataLoader<P> extends AsyncTask<P, Void, String> {

	@Override
	protected String doInBackground(P... params) {
		return ServiceManager.getNetworkService().get(getRequestUrl(params));
	}

	@Override
	protected void onPostExecute(String result) {
		onDataResponse(result);
	}

	public abstract String getRequestUrl(P... params);

	public abstract void onDataResponse(String data);
}
