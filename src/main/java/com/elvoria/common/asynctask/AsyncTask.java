/*
 * Wraps the platform AsyncTask. execute turns the arguments into a typed array, runs
 * doInBackground on the platform's thread pool, then runs onPostExecute on the UI thread.
 */
package com.elvoria.common.asynctask;

import java.lang.reflect.Array;

/**
 * 后台任务: doInBackground 在后台线程, onPostExecute 在 UI 线程 (经 android.os.AsyncTask 执行).
 * 以原始类型调用 execute("a", "b") 时参数数组是 Object[]; 元素同为一种类型时换成该类型的数组,
 * 使子类里 (String[]) params / (Integer[]) params 的转换成立.
 */
public abstract class AsyncTask<Params, Progress, Result> {

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	/**
	 * Each call starts a new platform task on the shared pool, so several calls may run in
	 * parallel. Returns this so calls can be chained.
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		final Object[] typed = typedArray(params);
		new android.os.AsyncTask<Object, Object, Result>() {
			@SuppressWarnings("unchecked")
			@Override
			protected Result doInBackground(Object... unused) {
				return AsyncTask.this.doInBackground((Params[]) typed);
			}

			@Override
			protected void onPostExecute(Result result) {
				AsyncTask.this.onPostExecute(result);
			}
		}.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	private static Object[] typedArray(Object[] params) {
		// These inputs are returned unchanged: null or empty input, an array already of a type
		// other than Object[], or a null first element.
		if (params == null || params.length == 0 || params.getClass() != Object[].class || params[0] == null) {
			return params;
		}
		Class<?> type = params[0].getClass();
		for (Object p : params) {
			// Element types must match exactly. For example, ("a", "b") becomes String[], but (1,
			// 2L) stays Object[] because Integer and Long differ.
			if (p == null || p.getClass() != type) {
				return params;
			}
		}
		Object[] typed = (Object[]) Array.newInstance(type, params.length);
		System.arraycopy(params, 0, typed, 0, params.length);
		return typed;
	}
}
