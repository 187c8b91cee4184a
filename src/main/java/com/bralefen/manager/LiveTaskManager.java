/*
 * Runs a periodic task report for the current live room. After start, a Timer fires handleTask
 * every 10 minutes. Each run pushes the current live id onto a per-user preference list trimmed to
 * the five newest ids, joins that list with commas into reqBean.roomids and sends the request to
 * TaskManager. On success or error, the callback swaps in the request bean it gets back, so the
 * next tick sends that bean. stop cancels the timer and task so a later start builds new ones.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.task.TaskCallBack;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.task.TaskRespBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveTaskManager {
	private static final String TAG = "LiveTaskManager";
	
	//当前直播ID
	private String liveId;                                                        //当前直播liveid
	/**
	 * 600000 ms is 10 minutes; it is also the delay before the first run.
	 */
	private static final long INTERVAL_MS = 600000;
	/**
	 * Static, so shared by all instances; loadLiveIds clears and refills it from preferences on
	 * every call.
	 */
	private static final CopyOnWriteArrayList<String> liveIds = new CopyOnWriteArrayList<String>();
	/**
	 * Key prefix; the current user id is appended at each use.
	 */
	private static final String LAST_FIVE_LIVEID_KEY = "task_live_last_five_liveid_json_key_";
	
	private TaskReqBean reqBean;
	private TaskCallBack callBack = new TaskCallBack() {
	   @Override
      public void onSuccess(TaskReqBean reqbean, TaskRespBean respBean) {
			 //刷新TaskReqBean,Ticket内容
			 onTaskResult(reqbean, respBean);
      }

		@Override
		public void onError(String error, int code, TaskReqBean reqbean, TaskRespBean respBean) {
			//刷新TaskReqBean,Ticket内容
			onTaskResult(reqbean, respBean);
		}
   };
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * Returns the shared static list itself, so callers that add to it change it too. An empty or
	 * absent preference leaves it empty.
	 */
	private CopyOnWriteArrayList<String> loadLiveIds() {
		liveIds.clear();
		String lastFiveLiveIdlistJson = PreferenceManager.getString(LAST_FIVE_LIVEID_KEY + UserUtils.getUserId());
		if (!TextUtils.isEmpty(lastFiveLiveIdlistJson)) {
			CopyOnWriteArrayList<String> list = new Gson().fromJson(lastFiveLiveIdlistJson, new TypeToken<CopyOnWriteArrayList<String>>() {}.getType());
			if (list!=null && list.size() > 0) {
				liveIds.addAll(list);
			}
		}
		return liveIds;
	}

	
	//保存当前直播的liveId
	private void saveLiveId(String liveId) {
		if (TextUtils.isEmpty(liveId)) return;
			CopyOnWriteArrayList<String> liveIdlist = loadLiveIds();
			if (liveIdlist!=null) {
				// The newest id goes first. There is no duplicate check, so five ticks in one room
				// store that id five times.
				liveIdlist.add(0, liveId);
			}
			CopyOnWriteArrayList<String> lastLiveidList = new CopyOnWriteArrayList<String>();
			if (liveIdlist!=null) {
				// Keeps at most five entries: five stored ids plus the new one leave the new id
				// and the four newest of the old.
				for(int i =0;i<liveIdlist.size()&&i<5;i++){
					lastLiveidList.add(liveIdlist.get(i));
				}
			}
			String lastFiveLiveidListJson = new Gson().toJson(lastLiveidList);
			LivingLog.d("http", "saveLastFiveLiveidListJson----json="+lastFiveLiveidListJson);
			PreferenceManager.putString(LAST_FIVE_LIVEID_KEY + UserUtils.getUserId(), lastFiveLiveidListJson);
	}
	
	private void onTaskResult(TaskReqBean reqbean, TaskRespBean respBean) {
		reqBean = reqbean;
  }

	/**
	 * If the timer is already running, only liveId and reqBean change; the schedule is not
	 * restarted.
	 */
	public void start(String liveId, TaskReqBean taskReqBean) {
		LivingLog.d("devuser", "taskReqBean-----" + taskReqBean);
		this.liveId = liveId;
		reqBean = taskReqBean;
		startTimer();
	}
	public void stop() {
		stopTimer();
	}


	private void handleTask() {
		try {
			LivingLog.d("devuser", "LiveTaskManager"+"---"+"handleTask");
			//保存当前直播ID
			saveLiveId(liveId);
			//组装最近五次的直播id
			CopyOnWriteArrayList<String> list = loadLiveIds();
			// A list of b then a becomes "b,a"; an empty list gives an empty string.
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<list.size();i++) {
				sb.append(list.get(i));
				if (i< list.size()-1) {
					sb.append(",");
				}
			}
			
			// Any exception here, including one from a null reqBean, is caught, so a failing tick
			// does not end the Timer thread.
			reqBean.roomids = sb.toString();
			TaskManager.getInstance().requestTask(reqBean, callBack);
		}catch(Exception e){
			
		}
		
	}

	private void startTimer() {
		if(timer==null){
			timer = new Timer();
		}
		if(timerTask == null){
			timerTask = new TimerTask() {

				@Override
				public void run() {
					handleTask();
				}
			};
			// Runs on the Timer's own thread, not the caller's.
			timer.scheduleAtFixedRate(timerTask, INTERVAL_MS, INTERVAL_MS);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			// Both are nulled because a cancelled Timer cannot schedule again; startTimer then
			// builds fresh ones.
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
