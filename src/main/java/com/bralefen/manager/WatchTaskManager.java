/*
 * Tracks how long the user watches a live room and reports that time as task progress.
 * startWatchTask fetches room info, builds a TaskReqBean from the room's first task ticket,
 * records a start timestamp and schedules a Timer. Each tick in onTaskTick measures elapsed
 * seconds, capped at 60; once at least 30 have passed it saves a record, sends it through
 * submitWatchTask and restarts the clock. stopWatchTask cancels the timer, then either reports the
 * last stretch or, if it was under 30 seconds, adds it to a per-user carried-over total that
 * shortens the next first delay. Replies from both paths go to handleTaskResponse; records, recent
 * room ids and carried-over seconds persist in preferences keyed by user id.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.task.TaskCallBack;
import com.bralefen.bean.task.TaskRecordBean;
import com.bralefen.bean.task.TaskRecordListBean;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.task.TaskRespBean;
import com.bralefen.bean.task.TaskStateBean;
import com.bralefen.live.Beans;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchTaskManager {
	private static final String TAG = "WatchTaskManager";
	/**
	 * Zero means no watch session is running. It is set when room info arrives, reset after each
	 * tick's report and zeroed by stopWatchTask, so both elapsed-time checks test it first.
	 */
	private long startTimeNanos = 0L;
    private String roomId;
    /**
     * Room id of the latest startWatchTask call. A room-info reply for any other id, or one
     * arriving after stopWatchTask cleared this, is ignored.
     */
    private String requestedRoomId;
	
	/**
	 * Seconds watched in sessions too short to report, carried over to shorten the first timer
	 * delay of the next session.
	 */
	private String durationKey = "task_watch_duration_seconds_key_" + UserUtils.getUserId();
	//每分钟的+200ms 的处理范围
	private long taskDelay = 60 * 1000 + 200;
	/**
	 * Both values are 60.2 seconds; taskDelay is replaced by calcTaskDelay before each schedule.
	 */
	private long taskInterval = 60 * 1000 + 200;
	
	//每个直播间需要记录当前直播间的视频 视频停留，视频退出 时间戳
	private String liveJsonKey = "task_watch_live_json_key_" + UserUtils.getUserId();
	private String lastFiveLiveIdsKey = "task_watch_live_last_five_liveid_json_key_" + UserUtils.getUserId();
	/**
	 * Scratch lists refilled from preferences by loadRecords and loadRoomIds. Each load clears and
	 * refills the same instance, so callers get this shared list rather than a snapshot.
	 */
	private CopyOnWriteArrayList<TaskRecordBean> recordList = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<String> roomIds = new CopyOnWriteArrayList<>();
	//最短上报时间，小于该值放到下次Task中一起上报，精度秒级
	private static final long MIN_REPORT_SECONDS = 30L; 
	
	/**
	 * Success and error both hand the request and response to handleTaskResponse, so a failed
	 * report still posts any progress the server returned.
	 */
	private TaskCallBack taskCallBack = new TaskCallBack() {
		
		@Override
	    public void onSuccess(TaskReqBean taskReqBean, TaskRespBean taskRespBean) {
	    	handleTaskResponse(taskReqBean, taskRespBean); 
	    }
		
		@Override
		public void onError(String errmsg, int errno, TaskReqBean taskReqBean, TaskRespBean taskRespBean) {
			handleTaskResponse(taskReqBean, taskRespBean);
		}
	};

	/**
	 * Clears roomIds and reloads it from the stored JSON; a missing or empty value leaves it empty
	 * rather than null.
	 */
	private CopyOnWriteArrayList<String> loadRoomIds() {
		roomIds.clear();
		String json = PreferenceManager.getString(lastFiveLiveIdsKey);
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			CopyOnWriteArrayList<String> list = gson.fromJson(json,
					new TypeToken<CopyOnWriteArrayList<String>>() {
					}.getType());
			if (null != list && list.size() > 0) {
				roomIds.addAll(list);
			}
		}
		return roomIds;
		
	}
	
	/**
	 * Keeps at most five room ids in preferences, newest first. Example: stored [a,b,c,d,e] plus f
	 * gives [f,a,b,c,d,e], trimmed to [f,a,b,c,d]; adding c instead leaves the list and its order
	 * unchanged.
	 */
	private synchronized void saveLastFiveLiveIds(String roomId) {
		if(TextUtils.isEmpty(roomId)) {
			return;
		}
		CopyOnWriteArrayList<String> ids = loadRoomIds();
		
		if(ids !=null) {
			if(!ids.contains(roomId)) {
				ids.add(0, roomId);
			}
		}
		CopyOnWriteArrayList<String> lastfiveIds = new CopyOnWriteArrayList<String>();
		if (ids != null) {
			for(int i=0; i< ids.size();i++){
				if(i<5) {
					lastfiveIds.add(ids.get(i));
				}else {
					break;
				}
			}
		}
		Gson gson = new Gson();
		String idJson = gson.toJson(lastfiveIds);
		LivingLog.log("http", "saveLastFiveLiveidListJson----json=" + idJson);
		PreferenceManager.putString(lastFiveLiveIdsKey, idJson);
	}

	/**
	 * Drops the stored record list after a submission so the same records are not sent again.
	 */
	private void clearTaskRecords() {
		recordList.clear();
		PreferenceManager.remove(liveJsonKey);
	}
	
	private CopyOnWriteArrayList<TaskRecordBean> loadRecords(){
	    recordList.clear();
		String json = PreferenceManager.getString(liveJsonKey);
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			CopyOnWriteArrayList<TaskRecordBean> list = gson.fromJson(json,
					new TypeToken<CopyOnWriteArrayList<TaskRecordBean>>() {
					}.getType());
			if (null != list && list.size() > 0) {
				recordList.addAll(list);
			}
		}
		return recordList;
	}
	
	/**
	 * Appends one record to the stored JSON list, serializing the combineList copy instead of the
	 * shared recordList.
	 */
	private synchronized void saveTaskRecord(TaskRecordBean taskRecordBean) {
		if(null == taskRecordBean) {
			return;
		}
		
		CopyOnWriteArrayList<TaskRecordBean> list = loadRecords();
		CopyOnWriteArrayList<TaskRecordBean> combineList = new CopyOnWriteArrayList<TaskRecordBean>();
		combineList.addAll(list);
		combineList.add(taskRecordBean);
		Gson gson = new Gson();
		String json = gson.toJson(combineList);
		LivingLog.log("http", "saveTaskWatchLiveJson----json=" + json);
		PreferenceManager.putString(liveJsonKey, json);
	}

	/**
	 * Shortens the first tick by the seconds carried over from short sessions. Example: 20 stored
	 * seconds give 60200 - 20000 = 40200 ms; 70 seconds would go negative, so the delay clamps to
	 * 0 and the first tick fires at once.
	 */
	private long calcTaskDelay() {
		long delay = 60*1000+200;
		long seconds = PreferenceManager.getLong(durationKey, 0L);
		delay = (delay - seconds*1000L);
		delay = delay >= 0 ? delay : 0 ;
		return delay;
	}
	
	public WatchTaskManager() {
	}
	
	private TaskReqBean taskReq;
	
	/**
	 * Keeps the request for later ticks and posts the state bean only when its progress list is
	 * non-empty.
	 */
	private void handleTaskResponse(TaskReqBean taskReqBean,TaskRespBean taskRespBean) {
		this.taskReq = taskReqBean;
		LivingLog.log("http", "doNextTimeTask-----taskReqBean="+taskReqBean);
		if(taskRespBean != null && taskRespBean.states != null ) {
			 TaskStateBean taskStateBean = taskRespBean.states;
			 if(taskStateBean.progress != null && taskStateBean.progress.size()>0) {
				 LivingLog.log("http", "doNextTimeTask-----eventbus---progress");
				 //不管成功或失败将结果都post出去(只回传progress大于0的回来)
				 EventBusManager.getInstance().getTaskEventBus().post(taskStateBean); //发送Post消息类型 EventBus
			 }
		}
	}

    /**
     * The request and the timer start only after room info returns; position and tjDot are passed
     * through as query parameters.
     */
    public void startWatchTask(final String roomId, String position, String tjDot) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        this.requestedRoomId = roomId;
        ModelRequestListener requestListener = new ModelRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int errno, String msg, Object response) {
            }

            @Override
            public void onAsyncResponse(Object response) {
            }

            @Override
            public void onResponse(Object response) {
                // roomId is final and captured, so comparing it with requestedRoomId drops replies
                // for rooms the user has since left or replaced.
                if (response == null || !roomId.equals(WatchTaskManager.this.requestedRoomId)) {
                    return;
                }
                Beans.LiveInfo liveInfo = (Beans.LiveInfo) response;
                WatchTaskManager.this.taskReq = new TaskReqBean();
                // Ticket and category come from the first taskticket entry; when there is none,
                // the request is sent without them.
                if (liveInfo.taskticket != null && liveInfo.taskticket.size() > 0 && liveInfo.taskticket.get(0) != null) {
                    WatchTaskManager.this.taskReq.ticket = liveInfo.taskticket.get(0).ticket;
                    WatchTaskManager.this.taskReq.catestr = liveInfo.taskticket.get(0).catestr;
                }
                WatchTaskManager.this.taskReq.taskid = 32;
                WatchTaskManager.this.taskReq.uid = UserUtils.getUserId();
                WatchTaskManager.this.roomId = roomId;
                WatchTaskManager.this.startTimeNanos = System.nanoTime();
                // Must run before startTimer, which reads taskDelay and taskInterval when it
                // schedules.
                WatchTaskManager.this.taskDelay = WatchTaskManager.this.calcTaskDelay();
                WatchTaskManager.this.taskInterval = 60 * 1000 + 200;
                LivingLog.log("http", "taskDelay-----" + WatchTaskManager.this.taskDelay + ",startWatchTime=" + WatchTaskManager.this.startTimeNanos);
                WatchTaskManager.this.startTimer();
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("liveid", roomId);
        params.put("type", "live");
        params.put("position", position);
        params.put("tjdot", tjDot);
        String url = HttpUtils.buildUrl(HttpConstant.FEED.feedInfoUrl, params);
        ModelRequest request = new ModelRequest(0, url, requestListener);
        request.setResponseClass(Beans.LiveInfo.class);
        HttpClient.addRequest(request);
    }
	
	//停止定时任务，同时上报当前的直播记录信息
	public synchronized void stopWatchTask(){
		// The timer is cancelled first so a tick cannot also report the seconds this method
		// reports.
		cancelTimer();
		requestedRoomId = null;
		//StartWatch was called
		if(startTimeNanos >0 && !TextUtils.isEmpty(roomId)) {
			long watchSeconds = 0l;
			// Nanoseconds are converted to whole seconds by truncation, so 45.9 s becomes 45;
			// anything over 60 is then capped at 60.
			watchSeconds = (System.nanoTime() - startTimeNanos) / (1000 * 1000 * 1000);	
			watchSeconds = watchSeconds > 60 ? 60 : watchSeconds;
			LivingLog.log("http", "watchSeconds--"+ watchSeconds);
			//大于30s直接上报
			if(watchSeconds >= MIN_REPORT_SECONDS ) {
				saveLastFiveLiveIds(roomId);
				TaskRecordBean taskRecordBean = new TaskRecordBean();
				taskRecordBean.roomid = roomId;
				taskRecordBean.duration = watchSeconds;
				List<TaskRecordBean> list = new ArrayList<TaskRecordBean>();
				list.add(taskRecordBean);
				TaskRecordListBean recordListBean = new TaskRecordListBean();
				recordListBean.rooms = list;
				Gson g = new Gson();
				String roomsJson = g.toJson(recordListBean);
				this.taskReq.ext = roomsJson;
				
				// Joins the recent ids with commas, so [f,a,b] becomes "f,a,b" for the roomids
				// field.
				CopyOnWriteArrayList<String> rooms = loadRoomIds();
				StringBuffer sb = new StringBuffer();
				for(int i =0; i<rooms.size() ;i++) {
					sb.append(rooms.get(i));
					if(i<rooms.size() -1) {
						sb.append(",");
					}
				}
				this.taskReq.roomids = sb.toString();
			    LivingLog.log("http", "stopTask----roomsJson="+roomsJson);
			    LivingLog.log("http", "stopTask----liveidsJson="+ taskReq.roomids);
				TaskManager.getInstance().requestTask(taskReq, taskCallBack);
			}
			//小于30s的gap累计起来，在下次向服务器发送请求的时候一起带上
			else {
				// Example: 40 stored seconds plus a 12-second visit store 52, and calcTaskDelay
				// then gives the next session a first delay of 8200 ms.
				long timeAlreadySave = PreferenceManager.getLong(durationKey,0L);
				long newTime = timeAlreadySave + watchSeconds;
				PreferenceManager.putLong(durationKey,newTime);
			}
			// Zeroing here makes a second stopWatchTask call, or a late tick, do nothing.
			startTimeNanos = 0L;
		}
	}
	
	/**
	 * Sends every stored record as JSON in ext and the five recent room ids in roomids, after
	 * adding the current room to that list. Returns without sending if no request was built.
	 */
	private void submitWatchTask() {
		if(taskReq == null) {
			return;
		}
		CopyOnWriteArrayList<TaskRecordBean> list = loadRecords();
		CopyOnWriteArrayList<TaskRecordBean> commbineList = new CopyOnWriteArrayList<TaskRecordBean>();
		commbineList.addAll(list);
		TaskRecordListBean recordListBean = new TaskRecordListBean();
		recordListBean.rooms = commbineList;
		Gson g = new Gson();
		String roomsJson = g.toJson(recordListBean);
		taskReq.ext = roomsJson;
		
		saveLastFiveLiveIds(roomId);
		CopyOnWriteArrayList<String> rooms = loadRoomIds();
		StringBuffer sb = new StringBuffer();
		for(int i =0; i<rooms.size() ;i++) {
			sb.append(rooms.get(i));
			if(i<rooms.size() -1) {
				sb.append(",");
			}
		}
		taskReq.roomids = sb.toString();
		LivingLog.log("http", "doWatchLiveTask----roomsJson="+roomsJson);
		LivingLog.log("http", "doWatchLiveTask----liveidsJson="+ taskReq.roomids);
		TaskManager.getInstance().requestTask(taskReq, taskCallBack);
		
	}
	private synchronized void onTaskTick() {
		// Any exception is caught here; one escaping run() would end the Timer thread and stop all
		// later ticks.
		try {
			if (startTimeNanos <= 0) {
				return;
			}
			//每次执行60s +200ms 的任务
			taskInterval = 60 * 1000 + 200;
			LivingLog.log("http", "handleTask----start");
			TaskRecordBean tmpTaskRecordBean = new TaskRecordBean();
			tmpTaskRecordBean.roomid = roomId;
			long watchSeconds = 0;
			// Same seconds rule as stopWatchTask: truncated, then capped at 60.
			watchSeconds = (System.nanoTime() - startTimeNanos) / (1000 * 1000 * 1000);
			//duration 最多按60s上报
			watchSeconds = watchSeconds > 60 ? 60 : watchSeconds;
			//如果大于阀值，直接上报
			if (watchSeconds >= MIN_REPORT_SECONDS) {
				tmpTaskRecordBean.duration = watchSeconds;
				// The clock restarts before saving, so the next tick counts only time after this
				// report.
				startTimeNanos = System.nanoTime();			
				saveTaskRecord(tmpTaskRecordBean);
				//存储的roomid concat 起来放到另外一个字段
				submitWatchTask();
				// Records and carried-over seconds are cleared right after requestTask is called,
				// without waiting for its reply.
				clearTaskRecords();
				//上报完毕设置为0
				PreferenceManager.putLong(durationKey, 0L);
			} else {
				LivingLog.log("http",
						"handleTask----duration =" + watchSeconds
								+ "---小于30s的不需要上报");
				// Example: a tick after 20 seconds sets taskInterval to 60200 - 20000 = 40200 ms.
				// A Timer's period is fixed when it is scheduled, so only a later startTimer call
				// reads this value.
				taskInterval -= 1000 * watchSeconds;
			}
		} catch (Exception e) {

		}

	}
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Reuses a live timer and schedules only when no task exists, so repeated calls before
	 * cancelTimer do not add a second schedule.
	 */
	private void startTimer() {
        if (timer == null) {
        	timer = new Timer();
        }
        if (timerTask == null) {
        	timerTask = new TimerTask() {
        		@Override
        		public void run() {
        			onTaskTick();
        		}
        	};
        	//runnable 任务事件，timer每次任务延迟，task 每次任务间隔
        	timer.scheduleAtFixedRate(timerTask, taskDelay, taskInterval);
        }
	}
	
	/**
	 * Both are nulled because a cancelled Timer or TimerTask cannot be scheduled again; startTimer
	 * then creates new ones.
	 */
	private void cancelTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}
}
