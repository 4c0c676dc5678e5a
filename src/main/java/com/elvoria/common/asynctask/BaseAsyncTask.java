/*
 * Routes work through processing, which returns null unless overridden. The result is passed
 * unchecked to the callback's onResult on the UI thread.
 */
package com.elvoria.common.asynctask;

/**
 * 后台任务: processing 在后台线程执行, 结果交给 setCallback 设置的回调 (UI 线程).
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * The callback's type parameters are not checked, so onResult receives whatever processing
	 * returned.
	 */
	private SimpleAsyncTask callback;

	public void setCallback(SimpleAsyncTask callback) {
		this.callback = callback;
	}

	protected Object processing(Object... params) {
		return null;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return processing(params);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object result) {
		// With no callback set, the result is dropped.
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/** 任务结果的回调 */
	public static abstract class SimpleAsyncTask<P, R> {
		protected abstract void onResult(R result);
	}
}
