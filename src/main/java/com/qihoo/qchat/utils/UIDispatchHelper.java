/*
 * Delivers SDK callback results on the Android main thread. Each dispatch method packs the
 * callback, result, int and string into a HandlerObject and sends it to a Handler bound to the
 * main looper, with the result kind in arg1. That handler then calls onSuccess or onError on the
 * main thread. getInstance creates the single helper lazily on first use.
 */
package com.qihoo.qchat.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.qchat.model.HandlerObject;
import com.qihoo.qchat.model.QChatCallback;

/**
 * @类名称 UIDispatchHelper
 * @类描述 把处理转发到UI线程的辅助类
 * 
 */
public class UIDispatchHelper {
	private Handler mMainLooperHandler = null;
	private static UIDispatchHelper mInstance = null;
	/**
	 * Every posted callback uses this what value; the success, error or progress kind travels in
	 * arg1, so the numbers can overlap.
	 */
	private static final int UIHandlerCallback = 1;
	/**
	 * 消息成功
	 */
	private static final int UIHandlerCallbackSuccess = 1;
	/**
	 * 消息处理中
	 */
	private static final int UIHandlerCallbackProgress = 3;
	/**
	 * 消息处理失败
	 */
	private static final int UIHandlerCallbackError = 2;

	UIDispatchHelper() {
		mMainLooperHandler = new UIHandler();
	}

	public static UIDispatchHelper getInstance() {
		if (mInstance == null) {
			mInstance = new UIDispatchHelper();
		}
		return mInstance;
	}

	/**
	 * dispatchUICallback
	 * 
	 * @param cb
	 *            回调
	 * @param ret
	 *            结果对象
	 */
	public void dispatchUISuccessCallback(QChatCallback cb, Object ret) {
		// A success callback carries no code and an empty string.
		doDispatchUICallback(UIHandlerCallbackSuccess, cb, ret, 0, "");
	}

	public void dispatchUIErrorCallback(QChatCallback cb, int returnInt, String returnString) {
		doDispatchUICallback(UIHandlerCallbackError, cb, null, returnInt, returnString);
	}

	public void dispatchUIProgressCallback(QChatCallback cb, Object ret,
			int progress, String msg) {
		doDispatchUICallback(UIHandlerCallbackProgress, cb, ret, progress, msg);
	}

	private void doDispatchUICallback(int what, QChatCallback cb, Object ret,
			int returnInt, String returnString) {
		HandlerObject obj = new HandlerObject();
		obj.data = ret;
		obj.callback = cb;
		obj.returnInt = returnInt;
		obj.returnString = returnString;
		// arg2 is not used and is set to -1.
		mMainLooperHandler.obtainMessage(UIHandlerCallback, what, -1, obj)
				.sendToTarget();
	}

	static class UIHandler extends Handler {

		/**
		 * 初始化
		 */
		UIHandler() {
			// Binding to the main looper makes handleMessage run on the UI thread, whichever
			// thread dispatched.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UIHandlerCallback) {
				@SuppressWarnings({ "rawtypes", "unchecked" }) HandlerObject obj = (HandlerObject) msg.obj;
				// A null callback drops the result without notice.
				if (null == obj.callback) {
					return;
				}
				switch (msg.arg1) {
				case UIHandlerCallbackSuccess:
					
						obj.callback.onSuccess(obj.data);
					break;
				case UIHandlerCallbackError:
					
						obj.callback
								.onError(obj.returnInt, obj.returnString);
					break;
				default:
					break;
				}
			}
		}
	}

}
