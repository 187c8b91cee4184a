/*
 * Adds a banner layer above an activity's content and reacts to app-wide bus events by showing
 * live-push snackbars, a follow-guide dialog, deep-link back bars and award bars. setContentView
 * inflates a container and appends it as the last child of the android.R.id.content frame, then
 * binds a BaseActivityManager to it, and later lifecycle calls are forwarded to that manager. The
 * activity registers with the EventBusManager bus on its first window-focus change and unregisters
 * in onDestroy, so events only arrive between those two points. A static listener set through
 * setListener supplies the context for the top-task check and receives the click callbacks, so it
 * needs to be set before any event is handled.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.basecomponent.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.trello.rxlifecycle2.components.RxActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnackBarBaseActivity extends RxActivity {
	
    /**
     * Becomes true once the container has been attached to the content root, and is passed to the
     * manager on each resume.
     */
    private boolean isAddSnackbsrLayout = false;
    /**
     * Ensures the bus registration in onWindowFocusChanged runs only on the first focus change.
     */
    private boolean isFirstFocus = true;
    /**
     * Container that hosts the snackbars; it stays null until setContentView has run.
     */
    public ViewGroup snackbsrLayout;
    /**
     * Static, so every instance shares it, and SnackBarBaseAppCompatActivity reads it directly
     * too; the last call to setListener wins.
     */
    static SnackBarActivityListener mListener;
    /**
     * When false, SnackBarBean events are ignored, and the value is passed on to the manager for
     * deep-link and award bars.
     */
    private boolean showSnakBar = true;
    
    /**
     * Created once per activity, on the first setContentView, so it stays bound to the first
     * container even if setContentView is called again.
     */
    private BaseActivityManager mBaseActivityManager;
    public static void setListener( final SnackBarActivityListener listener){
    	mListener= listener;
	}
    
    public static SnackBarActivityListener getListener() {
		return mListener;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void setContentView(int layoutResID) {
		// The container is inflated after the layout is set, because getRootView needs the content
		// frame to exist.
		super.setContentView(layoutResID);
		
		snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_container,
				null);
		// Adding at index childCount puts the container after every existing child, so it draws
		// above the layout; if no root is found, the flag stays false but the manager is still
		// created with the detached container.
		if (getRootView(this) != null) {
			int childCount = getRootView(this).getChildCount();
			getRootView(this).addView(snackbsrLayout, childCount);
			isAddSnackbsrLayout =true;
		}
		if (mBaseActivityManager == null&&snackbsrLayout!=null) {
			mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
		}
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_container,
				null);
		if (getRootView(this) != null) {
			int childCount = getRootView(this).getChildCount();
			getRootView(this).addView(snackbsrLayout, childCount);
			isAddSnackbsrLayout =true;
		}
		if (mBaseActivityManager == null&&snackbsrLayout!=null) {
			mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
		}
	}

	private static ViewGroup getRootView(Activity activity) {
		// The android.R.id.content frame is the parent of whatever layout setContentView
		// installed.
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mBaseActivityManager != null) {
			// Runs on every resume, so the manager decides each time whether a deep-link back bar
			// should appear.
			mBaseActivityManager.showDeepLinkBack(showSnakBar, isAddSnackbsrLayout);
        }
	}
	
	@Override
	protected void onDestroy(){
		// Unregistering before super.onDestroy stops the bus from delivering events to this
		// activity while it is being torn down.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		
		super.onDestroy();

		if (mBaseActivityManager != null) {
			mBaseActivityManager.release();
        }
	}
	
	/**
	 * Acts only when this exact class is the foreground task's top activity. For example, with
	 * live push on, three entries and isSnackBarEnabled false, it shows the multi-live text built
	 * from the first nickname and the count 3, with type 1; with one entry it uses type 0.
	 * Otherwise it shows the follow dialog if focusDialogBean is present.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final SnackBarBean bean) {
		if (!showSnakBar) return;
		LivingLog.logWarn("PushNotification", "SnackBarBaseActivity--onEventMainThread------收到通知");
		if (bean != null && isTopActivity()) {
			if(UserUtilsLite.isLivePushEnabled() )//直播关注开启的情况下
			{
					if(bean.snackbar!=null && bean.snackbar.size() > 0 && !mListener.isSnackBarEnabled()) //有直播关注通知
					{
						if (bean.snackbar.size()== 1) {
							PushLiveBean snackbar = bean.snackbar.get(0);
							if (snackbar!=null) {
								String iconUrl = snackbar.mAvatar;
								showSnackbar(StringUtilsLite.getAppString(R.string.snackbar_single_live, snackbar.mNickname),0,iconUrl,snackbar);
							}
						}else {
							PushLiveBean snackbar = bean.snackbar.get(0);
							if (snackbar!=null) {
								String iconUrl = snackbar.mAvatar;
								showSnackbar(StringUtilsLite.getAppString(R.string.snackbar_multi_live, snackbar.mNickname,bean.snackbar.size()),1,iconUrl,snackbar);
							}
						}
						//type==0 进直播，type==1 跳转关注页
					}else { //无直播通知，走 引导关注
						// OK hands this activity to the listener's onSnackBarShown; cancel and
						// Trigger do nothing.
						if (bean!=null && bean.focusDialogBean != null) {
							CustomDialogNew cdn= new CustomDialogNew(this);
							cdn.setTitleText(bean.focusDialogBean.msgTitle);
							cdn.setMessageText(bean.focusDialogBean.msg);
							cdn.setButtonsVisible(true);
							cdn.setOkText(StringUtilsLite.getAppString(R.string.focus_dialog_ok));
							cdn.setCancelText(StringUtilsLite.getAppString(R.string.focus_dialog_cancel));
							cdn.setDismissListener(new CustomDialogNew.DismissListener(){

								@Override
								public void Trigger(Object t) {
									

								}

								@Override
								public void onCLickOk() {
									mListener.onSnackBarShown(SnackBarBaseActivity.this);
								}

								@Override
								public void onClickCancel() {
									

								}
							 });
							cdn.show();
						}
					}
			}else {//直播关注开关关闭的情况下
				// The same follow dialog is offered whenever the live-push switch is off, whatever
				// the snackbar list holds.
				if (bean!=null && bean.focusDialogBean != null) {
					CustomDialogNew cdn= new CustomDialogNew(this);
					cdn.setTitleText(bean.focusDialogBean.msgTitle);
					cdn.setMessageText(bean.focusDialogBean.msg);
					cdn.setButtonsVisible(true);
					cdn.setOkText(StringUtilsLite.getAppString(R.string.focus_dialog_ok));
					cdn.setCancelText(StringUtilsLite.getAppString(R.string.focus_dialog_cancel));
					cdn.setDismissListener(new CustomDialogNew.DismissListener(){

						@Override
						public void Trigger(Object t) {
							

						}

						@Override
						public void onCLickOk() {
							mListener.onSnackBarShown(SnackBarBaseActivity.this);
						}

						@Override
						public void onClickCancel() {
							

						}
					 });
					cdn.show();
				}
			}
			
		}
	}
	
	/**
	 * Shows nothing when msg is empty or the container is missing. Type 0 makes the action enter
	 * the live room through onSnackBarPushLive with the given bean, and type 1 opens the follow
	 * list through onSnackBarDismissed. Any other type still shows the text given to make, with no
	 * action handler attached.
	 */
	private void showSnackbar(String msg,final int type,String iconUrl,final PushLiveBean pushLiveBean){
		if (!TextUtils.isEmpty(msg) && snackbsrLayout !=null) {
			final TSnackbar snackbar= TSnackbar.make(getApplicationContext(), snackbsrLayout, msg, 0);
			TSnackbar.SnackbarLayout snackbarlayout= (TSnackbar.SnackbarLayout) snackbar.getView();
			if (type == 0) {
				snackbar.setIconUrl(iconUrl);
				snackbarlayout.getActionView().setText(StringUtilsLite.getAppString(R.string.snackbar_action_enter_live));
				snackbarlayout.getActionView().setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						mListener.onSnackBarPushLive(SnackBarBaseActivity.this,pushLiveBean);
						// Each action click is logged as "topbar_push_click", and each display is
						// logged as "topbar_push_show" before show.
						EventAgentWrapper.onEvent(SnackBarBaseActivity.this.getApplicationContext(), "topbar_push_click");
						snackbar.dismiss();
					   }
					});
				snackbar.setText(msg);
			}else if (type == 1) {
				snackbar.setIconUrl(iconUrl);
				snackbar.setText(msg);
				snackbarlayout.getActionView().setText(StringUtilsLite.getAppString(R.string.snackbar_action_follow_list));
				snackbarlayout.getActionView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mListener.onSnackBarDismissed(SnackBarBaseActivity.this);
						snackbar.dismiss();
						EventAgentWrapper.onEvent(SnackBarBaseActivity.this.getApplicationContext(), "topbar_push_click");

					}
				});
			}
			EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
			snackbar.show();
		}
	}
	
    /**
     * Asks for at most one running task, which is the foreground one, and returns null on an empty
     * list; being static, it reaches ActivityManager through the listener's context.
     */
    public static  ActivityManager.RunningTaskInfo getTopTask(){
    	 ActivityManager am= (ActivityManager) mListener.getContext().getSystemService(Context.ACTIVITY_SERVICE);
         List<ActivityManager.RunningTaskInfo> runningTaskInfos= am.getRunningTasks(1);
         if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
        	ActivityManager.RunningTaskInfo rt= runningTaskInfos.get(0);//获得task
        	return rt;
		 }
      	return null;
   }
    
    /**
     * Matches only when both the package and the class name of the task's top activity equal the
     * given ones; a null task gives false.
     */
    public boolean isTopActivity(ActivityManager.RunningTaskInfo rt,String topPackageName,String topClassName){//判断属于自己app所属的activity
    	if (rt!= null) {
    		ComponentName cn= rt.topActivity;
    		 if ((cn.getPackageName().equals(topPackageName) != false) && (cn.getClassName().equals(topClassName) != false)) {
             	return true;
		  	 }
		}
    	return false;

    }
	/**
	 * Compares the runtime subclass name, not SnackBarBaseActivity, so each subclass checks for
	 * itself.
	 */
	private boolean isTopActivity() {
    	String packageName=getPackageName();
        String className=this.getClass().getCanonicalName();
        ActivityManager.RunningTaskInfo task= getTopTask();
        if(isTopActivity(task,packageName,className)){
        	LivingLog.logWarn("zs", packageName + "  \n     SimpleName====" + this.getClass().getSimpleName() + "\n     name===" +this.getClass().getName());
        	return true;
        }
		 return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Registering here rather than in onCreate means events posted before the window first
		// gains focus are never received.
		if (isFirstFocus ) {
			isFirstFocus =false;
			if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
				EventBusManager.getInstance().getEventBus().register(this);
			}
		}
	}
	
    public void showSnakBar(boolean show) {
    	showSnakBar = show;
    }
    
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final DeepLinkEventBusBean bean) {
		if (mBaseActivityManager != null) {
			mBaseActivityManager.onEventMainThread(bean);
        }
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final GlobalShareAwardsEventBean bean) {
		if (mBaseActivityManager != null) {
			// The top-activity check and the visibility flag are worked out here; the manager
			// decides whether to show the award bar.
			mBaseActivityManager.showAwardBar(bean, isTopActivity(), showSnakBar);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		if (mBaseActivityManager != null) {
			mBaseActivityManager.onConfigurationChanged(config);
        }
	}
}
