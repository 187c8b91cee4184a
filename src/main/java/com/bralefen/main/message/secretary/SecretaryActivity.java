package com.bralefen.main.message.secretary;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewItemState;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows secretary push messages newest first and pages through them on a background HandlerThread.
 * Follower rows set the page window, and the other message types are filled into that window.
 */
public class SecretaryActivity extends BaseActivity
		implements RefreshAbsListView.OnRefreshListener {
	private ViewItemState stateView = null;
	private RefreshListView listView = null;
	private List<BasePushMessage> messages = null;
	private TopBarView topBar = null;
	private SecretaryListAdapter adapter = null;
	/**
	 * lastTime is the upper mTime bound of the next page, where 0 means none. oldestTime is the
	 * lower bound taken from the last follower row loaded. loadedFollowerCount is compared with
	 * PushFollowerManager's total to detect the end.
	 */
	public long lastTime = 0;
	public long oldestTime = 0;
	public long loadedFollowerCount = 0;
	public boolean noMoreData = false;
	private HandlerThread refreshThread;
	private RefreshHandler refreshHandler;
	private SecretaryRefreshTask refreshTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary);
		initViews();
		if (!EventBusManager.getInstance().getSystemBus().isRegistered(this)) {
			EventBusManager.getInstance().getSystemBus().register(this);
		}
		stateView.showPagerStatus(1);
		refreshThread = new HandlerThread("RefreshHandler");
		refreshThread.start();
		refreshHandler = new RefreshHandler(this, refreshThread.getLooper());
        refresh(true);
	}

	/**
	 * The pending task is removed and the looper stopped. A result already in flight is dropped by
	 * showData's destroyed check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBusManager.getInstance().getSystemBus().isRegistered(this)) {
			EventBusManager.getInstance().getSystemBus().unregister(this);
		}
		if ((refreshTask != null)){
            refreshHandler.removeCallbacks(refreshTask);
        }
		this.refreshThread.getLooper().quit();
	}

	private void initViews() {
		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		topBar.titleView.setText(StringUtils.getString(R.string.message_bralefen_secretary, new Object[0]));
		stateView = (ViewItemState) findViewById(R.id.view_item_state);
		listView = (RefreshListView) findViewById(R.id.listview);
		topBar.rightButton.setVisibility(android.view.View.GONE);
		messages = new ArrayList<BasePushMessage>();
		adapter = new SecretaryListAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(true);
		listView.setFooterRefreshNoMore(true);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BasePushMessage event) {
		if (isDestroy)
			return;
		switch (event.mType) {
		case 1:
		case 22:
		case 23:
		case 24:
		case 27:
		case 52:
		case 60: {
			if (event != null) {
				// A deleted event adds no row and only keeps loadedFollowerCount matched to
				// PushFollowerManager's total, so end detection stays correct.
				if (event.del == 0){
                    messages.add(0, event);
					adapter.notifyDataSetChanged();
					if (event instanceof PushFollowerBean){
						loadedFollowerCount++;
					}
                }else{

					if (event instanceof PushFollowerBean){
						loadedFollowerCount--;
					}
				}
				adapter.notifyDataSetChanged();

				MessageUtils.clearDotNews();
				EventBusManager.getInstance().getMainBus().post(new SecretaryUpdateEventBean());
				if (messages.size() <= 0) {
					stateView.showPagerStatus(3);
				} else {
					stateView.showPagerStatus(0);
				}
			}
		}
			break;
		default:
			break;
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SecretaryUpdateEventBean event) {
        if (isDestroy)
            return;
        if (messages.size() == 0 ){
            stateView.showPagerStatus(3);
        }
    }

	/**
	 * On reload the list is cleared even when the result is empty, so an empty refresh shows the
	 * empty state. An empty load-more keeps the rows already shown.
	 */
	private void showData(List<Parcelable> list, boolean reloadFlag) {
		if (isDestroy)
			return;
		if (null != list && list.size() > 0) {
			if (reloadFlag){
				messages.clear();
			}
			for (Parcelable m : list) {
				messages.add((BasePushMessage) m);
			}
			adapter.notifyDataSetChanged();
			stateView.showPagerStatus(0);
		} else {
			if (reloadFlag) {
				messages.clear();
			}
			adapter.notifyDataSetChanged();
			if (messages.size() <= 0) {
				stateView.showPagerStatus(3);
			}
		}
		listView.setFooterRefreshNoMore(this.noMoreData);
		listView.setFooterRefreshFinish();
		listView.setHeaderRefreshFinish(true);

		MessageUtils.clearDotNews();
		EventBusManager.getInstance().getMainBus().post(new SecretaryUpdateEventBean());
	}
    
    /**
     * A new task is made for each request. Removing the pending run keeps at most one queued. A
     * reload resets paging on the refresh thread so it starts again from the newest rows.
     */
    public void refresh(boolean reloadFlag){
        if ((refreshTask != null)){
            refreshHandler.removeCallbacks(refreshTask);
        }
        refreshTask = new SecretaryRefreshTask(refreshHandler);
        refreshTask.setReloadFlag(reloadFlag);
        refreshHandler.post(refreshTask);
    }
    
    private void resetState(){
        lastTime = 0;
        oldestTime = 0;
        loadedFollowerCount = 0;
        noMoreData = false;
    }
	@Override
	public void onRefresh() {
        refresh(true);
	}
	@Override
	public void onLoadMore() {
	    if (noMoreData){
	        return;
	    }
        refresh(false);
	}
	
	public class SecretaryRefreshTask implements Runnable{
        public final static int MSG_REFRESH = 1;
        public final static String KEY_DATA_LIST = "DATA_PARCEL_LIST";
        private Handler handler;
        private int pageSize = 20;
        private boolean reloadFlag = false;
        
        public SecretaryRefreshTask(Handler handler){
            this.handler = handler;
        }
        
        public void setReloadFlag(boolean flag){
            this.reloadFlag = flag;
        }
        
        @Override
        public void run() {
            @SuppressWarnings("unchecked")
            ArrayList list = new ArrayList<Parcelable>();
           
            // Runs once per install. Follower rows are copied from the old table into
            // PushFollowerManager before paging reads them, then the flag is set at the end of the
            // run.
            if (!PreferenceManager.getBoolean("upgradedSecretaryFollower", false)){
                List<PushFollowerBean> pushFollowerBeans = PushDataManager.getInstance().listByTime(PushFollowerBean.class, true);
                if (pushFollowerBeans != null && !pushFollowerBeans.isEmpty()) {
                    PushFollowerManager.getInstance().insertBeans(pushFollowerBeans, true);
                }
            }
            if (this.reloadFlag){
                resetState();
            }
            ArrayList<BasePushMessage> datas = collectMessages();
            if (datas != null){
                list.addAll(datas);
            }           
            for (BasePushMessage m : (ArrayList<BasePushMessage>) list) {
                m.convert();
            }
            // Sorts newest first. Collections.sort is stable, so equal mTime values keep their
            // collected order.
            Collections.sort (list, new Comparator () {
                public int compare(Object o1, Object o2) {
                    return compareByTime ((BasePushMessage) o1, (BasePushMessage) o2) ;
                }
                
                public int compareByTime(BasePushMessage msg1, BasePushMessage msg2) {
                    int ret;
                    if (msg1.mTime < msg2.mTime) {
                        ret = 1;
                    } else if (msg1.mTime > msg2.mTime) {
                        ret = -1;
                    } else {
                        ret = msg1.mTime < msg2.mTime ? -1 : (msg1.mTime == msg2.mTime ? 0 : 1);
                    }
                    return ret;
                }
            });

            PreferenceManager.putBoolean("upgradedSecretaryFollower", true);

            // arg1 carries reloadFlag. The list travels in a Bundle, so every message must be
            // Parcelable.
            Message msg = handler.obtainMessage();
            msg.what = MSG_REFRESH;
            msg.arg1 = (this.reloadFlag ? 1 : 0);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(KEY_DATA_LIST, list);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
        
        /**
         * Example: with lastTime 0, twenty follower rows ending at mTime 5000 set oldestTime to
         * 5000. The other types are then loaded for mTime 5000 and newer. When every follower row
         * has been loaded, including when there are none at all, oldestTime becomes 0. That lifts
         * the lower bound, so all remaining older rows of the other types arrive in this last
         * page.
         */
        public ArrayList<BasePushMessage> collectMessages(){
            Log.i("kuro", "-------getSecretaryList---1----:" + oldestTime + "--" + lastTime);
            ArrayList<BasePushMessage> list = new ArrayList<BasePushMessage>();
            List<PushFollowerBean> lstFollowerBean = PushFollowerManager.getInstance().getBeans(lastTime, pageSize);
            if (lstFollowerBean!=null && lstFollowerBean.size()>0){
                oldestTime = lstFollowerBean.get(lstFollowerBean.size()-1).mTime;
                loadedFollowerCount += lstFollowerBean.size();
                list.addAll(lstFollowerBean);
            }
            if (loadedFollowerCount==PushFollowerManager.getInstance().getTotalCount()){
                oldestTime = 0;
                noMoreData = true;
            }
            Log.i("kuro", "-------getSecretaryList---2----:" + oldestTime + "--" + lastTime);
            List<PushNotificationBean> lstNotificationBean = PushDataManager.getInstance().queryRange(PushNotificationBean.class, true, oldestTime, lastTime);
            if (lstNotificationBean != null && !lstNotificationBean.isEmpty()) {
                list.addAll(lstNotificationBean);
            }
            List<PushCommentBean> lstCommentBean = PushDataManager.getInstance().queryRange(PushCommentBean.class, true, oldestTime, lastTime);
            if (lstCommentBean != null && !lstCommentBean.isEmpty()) {
                list.addAll(lstCommentBean);
            }            
            List<PushAreaControllerBean> lstAreaControllerBean = PushDataManager.getInstance().queryRange(PushAreaControllerBean.class, true, oldestTime, lastTime);
            if (lstAreaControllerBean != null && !lstAreaControllerBean.isEmpty()) {
                list.addAll(lstAreaControllerBean);
            }
            List<PushPrivilegeBean> lstPrivilegeBean = PushDataManager.getInstance().queryRange(PushPrivilegeBean.class, true, oldestTime, lastTime);
            if (lstPrivilegeBean != null && !lstPrivilegeBean.isEmpty()) {
                list.addAll(lstPrivilegeBean);
            }
            List<PushDatePlayBean> lstDatePlayBean = PushDataManager.getInstance().queryRange(PushDatePlayBean.class, true, oldestTime, lastTime);
            if (lstDatePlayBean != null && !lstDatePlayBean.isEmpty()) {
                list.addAll(lstDatePlayBean);
            }
            // The next page ends where this one began.
            lastTime = oldestTime;
           return list;
        }
    }

    /**
     * Runs on the refresh thread and hands results to the UI thread. The weak reference lets the
     * activity be collected, and the caught NullPointerException covers it disappearing before the
     * UI runnable runs.
     */
    static class RefreshHandler extends Handler {
        private WeakReference<SecretaryActivity> activityRef;

        public RefreshHandler(SecretaryActivity activity,
                Looper looper) {
            super(looper);
            this.activityRef = new WeakReference<SecretaryActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case SecretaryRefreshTask.MSG_REFRESH:
                    final ArrayList<Parcelable> items = msg.getData().getParcelableArrayList(SecretaryRefreshTask.KEY_DATA_LIST);
                    final boolean reloadFlag = (msg.arg1 == 1 ? true : false);
                    if (this.activityRef.get() != null) {
                        try {
                            this.activityRef.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        activityRef.get().showData(items, reloadFlag);
                                    } catch (NullPointerException e) {
                                    }
                                }
                            });
                        } catch (NullPointerException e) {
                        }
                    }
                    break;
            }
        }
    }

}
