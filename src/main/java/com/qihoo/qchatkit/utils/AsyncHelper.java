/*
 * Runs work on new background threads and offers two ways to learn that it finished: posting a
 * numeric action code to a handler on the main looper, or calling an AsyncCallback directly on the
 * worker thread. A static map holds lists of callbacks keyed by operation name, which regCallback
 * and unRegCallback add to and remove from.
 */
package com.qihoo.qchatkit.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步工具类
 */
public class AsyncHelper {

	public static final int HANDLER_ACTION_REFRESH_UI = 101;

	public static final int HANDLER_ACTION_REFRESH_CONTACTS = 102;

	private static Map<String, List<AsyncCallback>> mCallbacks;

	static {
		mCallbacks = new HashMap<String, List<AsyncCallback>>();
	}

	public interface AsyncRunnable {
		public Object run();
	}

	public interface AsyncCallback {
		public void onSuccess(Object object);

		public void onFailure(int code, String message);
	}

	/**
	 * Lets callers supply only onSuccess; failures are ignored.
	 */
	public abstract static class AsynSuccesscCallback implements AsyncCallback {
		@Override
		public void onFailure(int code, String msg) {
		}
	}

	/**
	 * 主线程Handler
	 */
	private static Handler mMainLooperHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			int action = msg.what;
			return false;
		}
	});

	/**
	 * 异步执行,完成后向主线程发送handlerAction消息
	 * @param todo
	 * @param handlerAction
	 */
	public static void asyncRun(final AsyncRunnable todo, final int handlerAction) {
		new Thread(new Runnable() {
			@Override public void run() {
				todo.run();
				// The runnable's return value is dropped; only the action code reaches the main
				// thread, and only after run returns.
				mMainLooperHandler.sendEmptyMessage(handlerAction);
			}
		}).start();
	}

	/**
	 * 异步任务,回调直接在子线程中执行
	 *
	 * @param todo
	 * @param callback
	 */
	public static void asyncRun(final AsyncRunnable todo, final AsyncCallback callback) {
		new Thread(new Runnable() {
			@Override public void run() {
				Object result = todo.run();
				if (callback != null) {
					// Only onSuccess is called here; if run throws, the thread ends without
					// invoking the callback.
					callback.onSuccess(result);
				}
			}
		}, "AsyncHelper-syncRun").start();
	}

	public static void regCallback(String operate, AsyncCallback callback) {
		List<AsyncCallback> callbacks = mCallbacks.get(operate);
		if (callbacks == null) {
			callbacks = new ArrayList<AsyncCallback>();
		}

		// A repeated registration of the same callback for an operation is ignored, and the list
		// is stored in the map only when something was added.
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
			mCallbacks.put(operate, callbacks);
		}
	}

	public static void unRegCallback(String operate, AsyncCallback callback) {
		List<AsyncCallback> callbacks = mCallbacks.get(operate);
		if (callbacks == null || callbacks.isEmpty()) {
			return;
		}

		// Removing the last callback leaves an empty list under the key rather than deleting it.
		callbacks.remove(callback);
	}

}
