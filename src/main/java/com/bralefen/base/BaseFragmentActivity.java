/*
 * Fragment-activity base, extended by BaseActivityNew, that records intents, tracks analytics
 * pages and relays lifecycle events to three registries. ActivityEventListener objects hear start,
 * resume, pause, stop, destroy and configuration changes. BaseViewController objects hear pause,
 * resume and destroy, and LianmaiPkBaseViewController objects hear only onResumeView. onDestroy
 * notifies and then clears all three lists, and isStop, isVisible and isDestroy stay available for
 * polling.
 */
package com.bralefen.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.bralefen.base.viewcontroller.ActivityEventListener;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.lianmaipk.view.LianmaiPkBaseViewController;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

public class BaseFragmentActivity extends SnackBarBaseFragmentActivity {
    protected boolean isTransparent = true;

    private SystemBarTintManager tintManager;

    public BaseFragmentActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	isDestroy = false;
	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	ComponentStatistic.recordIntent(this, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ComponentStatistic.recordIntent(this, intent);
    }

    protected void setStatusBarTintEnabled(boolean enable) {
	if (tintManager != null) {
	    tintManager.setStatusBarTintEnabled(enable);
	}
    }

    // 状态栏是否半透明 (内容延伸到状态栏下)
    protected void setTranslucentStatusBar(boolean translucent) {
	if (translucent) {
	    // FLAG_TRANSLUCENT_STATUS lets content draw under the status bar; pair it with
	    // getStatusHeight when padding content below the bar.
	    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	} else {
	    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
    }

    protected void setTintColor(int color) {
	if (tintManager != null) {
	    tintManager.setStatusBarTintColor(color);
	}
    }

    protected int getStatusHeight() {
	int statusHeight = DisplayUtils.getStatusBarHeight(this);
	if (statusHeight > 0) {
	    return statusHeight;
	}
	// Same fallback as the AppCompat base: 50 dp in pixels when no positive status bar height is
	// reported.
	return DisplayUtils.dpToPx(50.0F);
    }

    @Override
    protected void onPause() {
	super.onPause();
	EventAgentWrapper.onPause(this);
	EventAgentWrapper.onPageEnd(this, this.getClass().getName());
	if (Utils.isNotEmpty(actEventListeners)) {
	    for (ActivityEventListener listener : actEventListeners) {
		if (listener == null) {
		    continue;
		}
		listener.onActivityPause();
	    }
	}
	// Iterating a copy lets a controller remove itself, or add another, inside its callback
	// without breaking the loop; such changes apply from the next event.
	for (BaseViewController controller : new ArrayList<>(lifecycleListeners)) {
	    controller.onPause();
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	EventAgentWrapper.onResume(this);
	EventAgentWrapper.onPagestart(this, this.getClass().getName());
	isStop = false;
	if (Utils.isNotEmpty(actEventListeners)) {
	    for (ActivityEventListener listener : actEventListeners) {
		if (listener == null) {
		    continue;
		}
		listener.onActivityResume();
	    }
	}
	// Unlike lifecycleListeners, this list is iterated directly, so onResumeView must not register
	// or remove PK controllers.
	for (LianmaiPkBaseViewController controller : viewControllers) {
	    controller.onResumeView();
	}

	for (BaseViewController controller : new ArrayList<>(lifecycleListeners)) {
	    controller.onResume();
	}
	// isVisible turns true only after every listener group has heard of the resume, so a listener
	// polling isActivityVisible during its resume callback still sees false.
	isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop notifies only the ActivityEventListener group; neither controller registry gets a
        // stop event.
        isStop = true;
        if (Utils.isNotEmpty(actEventListeners)) {
            for (ActivityEventListener listener : actEventListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onActivityStop();
            }
        }
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before any listener is told, so destroy callbacks already see isActivityDestroy
        // return true.
        isDestroy = true;

        if (Utils.isNotEmpty(actEventListeners)) {
            for (ActivityEventListener listener : actEventListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onActivityDestroy();
            }
        }
        // Controllers get onDestroy after the event listeners, and all lists are cleared last so
        // no later call reaches any of them.
        for (BaseViewController controller : new ArrayList<>(lifecycleListeners)) {
            controller.onDestroy();
        }
        lifecycleListeners.clear();
        actEventListeners.clear();
        viewControllers.clear();
    }

	@Override
	protected void onStart() {
		super.onStart();
		if (Utils.isNotEmpty(actEventListeners)) {
			for (ActivityEventListener listener : actEventListeners) {
				if (listener == null) {
					continue;
				}
				listener.onActivityStart();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Utils.isNotEmpty(actEventListeners)) {
			for (ActivityEventListener listener : actEventListeners) {
				if (listener == null) {
					continue;
				}
				listener.onActivityConfigurationChanged(newConfig);
			}
		}
	}
	
	protected boolean isDestroy;

    protected boolean isStop;

    private boolean isVisible = false;

    private ArrayList<ActivityEventListener> actEventListeners = new ArrayList<ActivityEventListener>();

    public void registerActEventListener(ActivityEventListener listener) {
	if (listener == null) {
	    return;
	}
	actEventListeners.add(listener);
    }

    private ArrayList<LianmaiPkBaseViewController> viewControllers = new ArrayList<LianmaiPkBaseViewController>();

    /**
     * A view controller (the PK bar) hears onResumeView each time the screen comes back to the
     * front, until the activity is destroyed. Null and repeats are ignored.
     */
    public void registerViewController(LianmaiPkBaseViewController controller) {
	if (controller != null && !viewControllers.contains(controller)) {
	    viewControllers.add(controller);
	}
    }

    public void unRegisterActEventListener(ActivityEventListener listener) {
	if (listener == null) {
	    return;
	}
	actEventListeners.remove(listener);
    }

    private ArrayList<BaseViewController> lifecycleListeners = new ArrayList<BaseViewController>();

    /**
     * A view controller shown over this activity hears of its pause, resume and destroy until it
     * is removed.
     */
    public void addLifecycleListener(BaseViewController controller) {
	// Unlike registerActEventListener, a repeat add is ignored here, so each controller hears each
	// event once.
	if (controller != null && !lifecycleListeners.contains(controller)) {
	    lifecycleListeners.add(controller);
	}
    }

    public void removeLifecycleListener(BaseViewController controller) {
	// A null or unknown controller is simply not found; ArrayList.remove accepts both without
	// error.
	lifecycleListeners.remove(controller);
    }

    /**
     * 查询Activity是否已经销毁
     */
    public boolean isActivityDestroy() {
	return isDestroy;
    }

    /**
     * 查询Activity当前是否已经可见 onResume后为true，onStop后为false
     */
    public boolean isActivityVisible() {
	return isVisible;
    }
}
