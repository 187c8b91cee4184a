/*
 * Provides the same banner layer and bus-event handling as SnackBarBaseActivity, for AppCompat
 * activities, sharing that class's static listener for callbacks and the live-push check. Several
 * details differ: getTopTask queries this activity's own ActivityManager, the live-snackbar test
 * is a single condition, and the follow dialog can be turned off by overriding processFocusDialog.
 * On destroy, subclasses that set activityIndex to one of three constants also run clearLeak. On
 * API 15 through 23, clearLeak uses reflection to null InputMethodManager view fields that still
 * point at this activity.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.bralefen.basecomponent.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicloader.ShareReflectUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SnackBarBaseAppCompatActivity extends RxAppCompatActivity{

	private boolean isFirstFocus = true;
    private boolean isAddSnackbsrLayout = false;
	public ViewGroup snackbsrLayout;
	public BaseActivityManager mBaseActivityManager;
	/**
	 * Defaults to -1, and setContentView(int) resets it to -1, so a subclass that wants clearLeak
	 * must set it after that call; setContentView(View) leaves it unchanged.
	 */
	public int  activityIndex = -1;
	
	/**
	 * Public and non-final; onDestroy only compares activityIndex against these three values.
	 */
	public static int ACTIVITY_INDEX_WATCHLIST = 100;
	public static int ACTIVITY_INDEX_LIVEFRAGMENT = 101;
	public static int ACTIVITY_INDEX_IMCHAT_ACTIVITY = 102;
    
    @Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		snackbsrLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.snackbar_container,
				null);
		// Only this overload resets the index; the View overload below does not.
		activityIndex = -1;
		if (getRootView(this) != null) {
			int childCount = getRootView(this).getChildCount();
			getRootView(this).addView(snackbsrLayout, childCount);
			isAddSnackbsrLayout =true;
		}
		// As in the resource overload, the manager is built only once, on the first call that has
		// a container.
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
			isAddSnackbsrLayout = true;
		}
		if (mBaseActivityManager == null&&snackbsrLayout!=null) {
			mBaseActivityManager = new BaseActivityManager(this, snackbsrLayout);
		}
	}

	private static ViewGroup getRootView(Activity activity) {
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
			// Passes the visibility flag and whether the container was attached, so the manager
			// can decide on the deep-link back bar after each resume.
			mBaseActivityManager.showDeepLinkBack(showSnakBar, isAddSnackbsrLayout);
        }
	}
	
	@Override
	protected void onDestroy(){
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		
		 // Only activities that opted in through activityIndex pay for the reflective cleanup; it
		 // runs before super.onDestroy, while the views still hold this context.
		 if (activityIndex == ACTIVITY_INDEX_WATCHLIST
					|| activityIndex == ACTIVITY_INDEX_IMCHAT_ACTIVITY
					|| activityIndex == ACTIVITY_INDEX_LIVEFRAGMENT ) {
			 clearLeak(this);
			}
		 
		super.onDestroy();

		if (mBaseActivityManager != null) {
			mBaseActivityManager.release();
        }
	}

	/**
	 * Hook returning true; a subclass returns false to skip the follow dialog, which affects only
	 * the non-snackbar branch.
	 */
	protected boolean processFocusDialog() {
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final SnackBarBean bean) {
		if (!showSnakBar) {
			return;
		}
		
		LivingLog.logWarn("PushNotification", "SnackBarBaseActivity--onEventMainThread------收到通知");
		if (bean != null && isTopActivity()) {
			// All four conditions must hold for a snackbar. For example, live push on, two entries
			// and isSnackBarEnabled false give type 1 with the count 2; if any one fails,
			// including live push being off, control falls to the follow dialog.
			if(bean.snackbar!=null && bean.snackbar.size() > 0 && UserUtilsLite.isLivePushEnabled() && !SnackBarBaseActivity.mListener.isSnackBarEnabled()) //有直播关注通知
			{
				LivingLog.logWarn("PushNotification", "bean.snackbar.size()===" + bean.snackbar.size());
				
				if (bean.snackbar.size()== 1) {
					PushLiveBean snackbar = bean.snackbar.get(0);
					if (snackbar != null) {
						String iconUrl = snackbar.mAvatar;
						showSnackbar(StringUtilsLite.getAppString(R.string.snackbar_single_live, snackbar.mNickname),0,iconUrl,snackbar);
					}
				}else {
					PushLiveBean snackbar = bean.snackbar.get(0);
					if (snackbar != null) {
						String iconUrl = snackbar.mAvatar;
						showSnackbar(StringUtilsLite.getAppString(R.string.snackbar_multi_live, snackbar.mNickname,bean.snackbar.size()),1,iconUrl,snackbar);
					}
				}
			 }else { //无直播通知，走 引导关注
				 
				 // The dialog needs focusDialogBean and the processFocusDialog hook to agree; OK
				 // forwards this activity to the shared listener's onSnackBarShown.
				 if (bean != null && bean.focusDialogBean != null && processFocusDialog()) {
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
							SnackBarBaseActivity.mListener.onSnackBarShown(SnackBarBaseAppCompatActivity.this);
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
	 * Unlike the other base class, show and the "topbar_push_show" event sit inside the type
	 * branches, so a type other than 0 or 1 builds the snackbar but never shows it.
	 */
	private void showSnackbar(String msg,final int type,String iconUrl,final PushLiveBean pushLiveBean){
		if (!TextUtils.isEmpty(msg) && snackbsrLayout !=null) {
			final TSnackbar snackbar= TSnackbar.make(getApplicationContext(), snackbsrLayout, msg, 0);
			TSnackbar.SnackbarLayout snackbarlayout= (TSnackbar.SnackbarLayout) snackbar.getView();
			if (type == 0) {
				snackbar.setIconUrl(iconUrl);
				snackbarlayout.getActionView().setText(StringUtilsLite.getAppString(R.string.snackbar_action_enter_live));
				snackbar.setText(msg);
				snackbarlayout.getActionView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Type 0 click opens the live room for the bean captured at build time,
						// then dismisses and logs "topbar_push_click".
						SnackBarBaseActivity.mListener.onSnackBarPushLive(SnackBarBaseAppCompatActivity.this,pushLiveBean);
						snackbar.dismiss();
						EventAgentWrapper.onEvent(SnackBarBaseAppCompatActivity.this.getApplicationContext(), "topbar_push_click");
					}
				});
				LivingLog.logWarn("PushNotification", "只有一个通知");
				EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
				snackbar.show();
			}else if (type == 1) {
				snackbar.setIconUrl(iconUrl);
				snackbar.setText(msg);
				snackbarlayout.getActionView().setText(StringUtilsLite.getAppString(R.string.snackbar_action_follow_list));
				snackbarlayout.getActionView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Type 1 click asks the listener to open the follow list before
						// dismissing.
						SnackBarBaseActivity.mListener.onSnackBarDismissed(SnackBarBaseAppCompatActivity.this);
						snackbar.dismiss();
						EventAgentWrapper.onEvent(SnackBarBaseAppCompatActivity.this.getApplicationContext(), "topbar_push_click");
					}
				});
				EventAgentWrapper.onEvent(getApplicationContext(), "topbar_push_show");
				snackbar.show();
			}
		}
	}
	
    /**
     * Instance method using this activity's own system service, so unlike the static version it
     * does not go through the listener.
     */
    public  ActivityManager.RunningTaskInfo getTopTask(){
    	 ActivityManager am= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
         List<ActivityManager.RunningTaskInfo> runningTaskInfos= am.getRunningTasks(1);
         if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
        	ActivityManager.RunningTaskInfo rt= runningTaskInfos.get(0);//获得task
        	return rt;
		 }
      	return null;
   }
    
    /**
     * A null task gives false; otherwise both the package and the class must equal the top
     * activity's.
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
	private boolean isTopActivity() {
    	String packageName=getPackageName();
        String className=this.getClass().getCanonicalName();
        // The class name comes from the runtime subclass, so only the exact subclass on top
        // passes.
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
		// One-time registration, so events posted before the first focus change are missed.
		if (isFirstFocus ) {
			isFirstFocus =false;
			if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
				EventBusManager.getInstance().getEventBus().register(this);
			}
		}
	}
	
	/**
	 * When false, SnackBarBean events are ignored, and the flag reaches the manager for award and
	 * deep-link bars.
	 */
	private boolean showSnakBar = true;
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
			// The top check is computed fresh for every award event, and the manager decides
			// whether to show the bar.
			mBaseActivityManager.showAwardBar(bean, isTopActivity(), showSnakBar);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (mBaseActivityManager != null) {
			// Configuration changes reach the manager only once setContentView has created it.
			mBaseActivityManager.onConfigurationChanged(newConfig);
        }
	}
	
	public static void clearLeak(Context destContext) {
		    // Runs only from API 15 (ICE_CREAM_SANDWICH_MR1) to API 23 (M); on other versions it
		    // does nothing, and a null context or a missing input method service also returns
		    // early.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
		    
				if(destContext == null)
				{
					return;
				}
			    InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			    if(imm == null)
			    {
			    	return;
			    }
			    // Private field names read from the InputMethodManager by reflection.
			    String [] arr = new String[] {
			    		"mCurRootView",
			    		"mServedView",
			    		"mNextServedView",
			    		"mLastSrvView"};
			    // Each name is tried on its own, so a missing field or an access failure is
			    // caught, printed and skipped, and the remaining names are still processed.
			    for(int i = 0; i < arr.length; i ++)
			    {
				    String reflectName = arr[i];
				        try {
				            // getDeclaredField looks only at fields declared on the runtime class
				            // itself, not on its superclasses.
				            Field f = imm.getClass().getDeclaredField(reflectName);
				            if (!f.isAccessible()) {
				                f.setAccessible(true);
				            }
				            Object obj_get = f.get(imm);
				            // Only a View whose context is exactly destContext is cleared, so
				            // views belonging to other activities stay referenced.
				            if (obj_get != null && obj_get instanceof View) {
				                View v_get = (View) obj_get;
				                if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
				                	 f.set(imm, null);
				                }
				            }
				        } catch (Exception e) {
				        	e.printStackTrace();
				        }
			    }
		    }
		}
		
	/**
	 * 对mCurRootView.mContext.mContentRoot不为null的情况做处理
	 */
	
	private static boolean isNeedClearByContentRoot(Context destContext, View v_get) {
		try {
            Field f = ShareReflectUtil.findField(v_get, "mContentRoot");
            if (f!=null) {
                 f.setAccessible(true);
                 Object  mContentRoot = f.get(v_get);
                if (mContentRoot instanceof View && ((View)mContentRoot).getContext() == destContext) {
                       return true;
                }
            }
		} catch (Exception e) {
				e.printStackTrace();
		}
		return false;
	}
		
    /**
     * 判断mCurRootView.mContext.mActivityContext属性
     */
	
	private static boolean isNeedClearByActivityContext(Context destContext , View v_get) {
		try {
			Context icontext = v_get.getContext();
			
			 Field f = ShareReflectUtil.findField(icontext, "mActivityContext");
	            if (f!=null) {
	            
	                 f.setAccessible(true);
	                 Object  iObj = f.get(icontext);
	                
	                if (iObj instanceof WeakReference ) {
	                	WeakReference ref = (WeakReference)iObj;
	                	Object  referent = ref.get();
	                	if((referent instanceof Context) &&  ((Context)referent) == destContext) {
	                		return true;
	                	}
					}
	                	
	            }
		} catch (Exception e) {
				e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
}
