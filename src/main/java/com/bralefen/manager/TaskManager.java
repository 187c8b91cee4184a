/*
 * Sends task requests on a background thread pool behind a lazily created singleton. requestTask
 * drops requests missing a ticket or catestr, stores the caller's callback in a shared field and
 * queues a TaskRunnable with a listener. The runnable builds the form map from the request bean,
 * picks the URL by task id and logs both. The listener, when invoked, copies the returned ticket
 * into the request bean and hands bean and response to the stored callback.
 */
package com.bralefen.manager;

import android.os.Process;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.bralefen.bean.task.TaskCallBack;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.task.TaskRespBean;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskManager {

	public static final String TAG = "TaskManager";
	private static volatile TaskManager instance = null;

	private final ThreadFactory threadFactory;
	private final Executor executor;

	/**
	 * Holds the callback from the most recent requestTask call. Listeners read it when they fire,
	 * so a later call replaces the callback an earlier pending request reports to.
	 */
	public TaskCallBack callBack;

	private TaskManager() {
		int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
		threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
		// The pool has twice as many threads as cores; with 4 cores that is 8 threads.
		executor = Executors.newFixedThreadPool(NUMBER_OF_CORES * 2, threadFactory);
	}

	/**
	 * Creates the instance on first use under the class lock.
	 */
	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				instance = new TaskManager();
			}
		}
		return instance;
	}

	private void execute(TaskReqBean reqBean, ModelRequestListener<TaskRespBean> listener) {
		TaskRunnable runnable = new TaskRunnable(reqBean, listener);
		executor.execute(runnable);
	}

	class TaskRunnable implements Runnable {
		TaskReqBean reqBean;
		ModelRequestListener<TaskRespBean> listener;

		TaskRunnable(TaskReqBean reqBean, ModelRequestListener<TaskRespBean> listener) {
			this.reqBean = reqBean;
			this.listener = listener;
		}

		@Override
		public void run() {
			HashMap<String, String> request = new HashMap<String, String>();
			// uid, taskid, ticket and catestr are always sent; ext and roomids only when
			// non-empty.
			request.put("uid", reqBean.uid);
			request.put("taskid", String.valueOf(reqBean.taskid));
			request.put("ticket", reqBean.ticket);
			request.put("catestr", reqBean.catestr);
			if (!TextUtils.isEmpty(reqBean.ext)) {
				request.put("ext", reqBean.ext);
			}
			
			if (!TextUtils.isEmpty(reqBean.roomids)) {
				request.put("roomids", reqBean.roomids);
			}

			String url = HttpConstant.TASK.DEFAULT_URL;
			// Task id 32 uses the primary URL; 31 and any other id use the default.
			if (reqBean.taskid == TaskId.TASK_ID_PRIMARY) {
				url = HttpConstant.TASK.PRIMARY_URL;
			}
			LivingLog.d("http", "TaskRunnable---mTaskReqBean=" + reqBean);
			LogManager.getInstance().e("taskmanager---TaskRunnable--url =" + url + "\n mTaskReqBean=" + reqBean);
		}
	};

	public void requestTask(final TaskReqBean taskReqBean, final TaskCallBack taskCallBack) {
		// Invalid requests are logged and dropped without calling the callback.
		if (taskReqBean == null
				|| TextUtils.isEmpty(taskReqBean.ticket)
				|| TextUtils.isEmpty(taskReqBean.catestr)) {
			LogManager.getInstance().e("taskmanager---taskCallBack--taskReqBean =" + taskReqBean);
			return;
		}
		callBack = taskCallBack;
		execute(taskReqBean, new ModelRequestListener<TaskRespBean>() {
			@Override
			public void onAsyncResponse(TaskRespBean response) {
			}

			@Override
			public void onResponse(TaskRespBean response) {
				LogManager.getInstance().e("taskmanager---TaskRunnable--onResponse --response =" + response);
				if (response != null) {
					// The new ticket is written back into the caller's bean, so the next request
					// with it carries the fresh value. A null response leaves the bean as is and
					// calls nothing.
					taskReqBean.ticket = response.ticket;
					callBack.onSuccess(taskReqBean, response); }
			}

			@Override
			public void onFailure(HttpError error, int errno, String errmsg, TaskRespBean response) {
				LogManager.getInstance().e("taskmanager---TaskRunnable--onFailure --response =" + response);
				// Failures also go to onSuccess, with the same bean and whatever response arrived,
				// possibly null.
				callBack.onSuccess(taskReqBean, response);
			}
		});
	}

	/**
	 * TASK_ID_PRIMARY selects the primary URL in TaskRunnable.
	 */
	public interface TaskId {
		int TASK_ID_PRIMARY = 32;
		int TASK_ID_SECONDARY = 31;
	}
}
