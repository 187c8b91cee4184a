/*
 * Shows a banner prompting the user to turn on notifications, plus a dialog that does the same.
 * The constructor inflates a container layout and appends it as the last child of parentView when
 * that view is a ViewGroup. show() inflates the banner into the container and slides it in, and
 * when the slide-in ends it queues message 2002 for ten seconds later to slide it out. Tapping the
 * banner opens the app's settings page and sends 2003, an upward fling sends 2003 too, and 2003
 * cancels the queued 2002 before sliding out. The showing flag limits it to one banner at a time,
 * and the static preference helpers record whether each prompt type has been shown.
 */
package com.bralefen.main.systemnotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;

public class SystemNotifyManager implements WeakHandler.IHandler {

    public static final String FIRST_CHAT_NOTIFY_KEY = "is_first_system_notify_forchat";
    /**
     * Used unchanged as the preference key by setFirstNotify and isFirstNotify.
     */
    public static final String FIRST_NOTIFY_KEY_PREFIX = "is_first_system_notify_";
    /**
     * WeakHandler delivers the 2002 and 2003 messages back to handleMessage on this object.
     */
    private WeakHandler handler = new WeakHandler(this);
    private Activity activity;
    private ViewGroup container;
    private View parentView;
    private RelativeLayout notifyView;
    private TextView notifyText;
    /**
     * True from show() until a hide message starts slideOut. While true, further show() calls
     * return at once.
     */
    private boolean showing = false;

    private GestureDetector gestureDetector;

    public SystemNotifyManager(Activity activity, View parentView) {
        this.activity = activity;
        this.parentView = parentView;

        // Created before any banner exists. show() passes the banner's touch events to it.
        gestureDetector = new GestureDetector(activity, gestureListener);
        // Inflated with no parent, so the XML root's layout params are not applied, and addView
        // below uses the parent's default params.
        container = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.coordinglayout, null);
        if (parentView != null && parentView instanceof ViewGroup) {
            // Using the current child count as the index appends the container last, so it is
            // drawn after the existing children.
            int index = ((ViewGroup) parentView).getChildCount();
            ((ViewGroup) SystemNotifyManager.this.parentView).addView(container, index);
        }

    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        // Only a mainly vertical upward fling of more than 50 px hides the banner. Example: dx =
        // 10, dy = -80 gives |10| < |80| and -80 < -50, so 2003 is sent. Horizontal flings of more
        // than 50 px are consumed but do nothing.
        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            final int FLING_MIN_DISTANCE = 50;
            float x = end.getX() - start.getX();
            float y = end.getY() - start.getY();
            if (Math.abs(x) >= Math.abs(y)) {
                if (x > FLING_MIN_DISTANCE) {
                    return true;
                }
                if (x < -FLING_MIN_DISTANCE) {
                    return true;
                }
            } else {
                if (y > FLING_MIN_DISTANCE) {
                    // A downward fling returns false, so it is not consumed.
                    return false;
                }
                if (y < -FLING_MIN_DISTANCE) {
                    handler.sendEmptyMessage(2003);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

    };

    /**
     * 显示开启通知的提示条
     *
     * @param text 提示文字
     * @param type 1为加关注，2为消息
     */
    public void show(String text, final int type) {
        // A second call while a banner is showing is dropped along with its text and type.
        if (showing) {
            return;
        }
        notifyView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.systemnotifysetting_layout, null, false);
        notifyText = (TextView) notifyView.findViewById(R.id.notifi_content);
        // Returning true consumes gestures the detector handled. Returning false lets the view's
        // own touch handling run, which is what fires the click listener on a tap.
        notifyView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    //拦截onTouch事件
                    return true;
                }
                return false;
            }
        });
        notifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    EventAgentWrapper.onEvent(activity, "push_new_click_", "push_new_click_", "follow");
                } else if (type == 2) {
                    EventAgentWrapper.onEvent(activity, "push_new_click_", "push_new_click_", "message");
                }
                openAppSettings(activity);
                handler.sendEmptyMessage(2003);
            }
        });
        // The matching prompt is marked as shown in preferences when the banner is displayed, not
        // when it is tapped. Type values other than 1 and 2 record nothing.
        if (type == 1) {
            setFirstNotify(false);
            EventAgentWrapper.onEvent(activity, "push_new_dispaly_", "push_new_dispaly_", "follow");
        } else if (type == 2) {
            setFirstChatNotify(false);
            EventAgentWrapper.onEvent(activity, "push_new_dispaly_", "push_new_dispaly_", "message");
        }
        // Empty or null text keeps the text from the layout.
        if (!TextUtils.isEmpty(text)) {
            notifyText.setText(text);
        }

        // Converts 80 dp to pixels for the banner's height.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ImChatUitl.dip2px(AppEnv.getContext(), 80.0F));

        container.addView(notifyView, containerParams);
        showing = true;
        // Posted rather than called directly, so the animation starts after show() has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {
                slideIn();
            }
        });
    }

    /**
     * The ten-second timer starts only when the 250 ms slide-in ends, so the banner stays up about
     * 10.25 s unless it is dismissed.
     */
    private void slideIn() {
        Animation anim = AnimationUtils.loadAnimation(AppEnv.getContext(), R.anim.top_in);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.sendEmptyMessageDelayed(2002, 10000);
            }
        });
        notifyView.startAnimation(anim);
    }

    private void slideOut() {
        // Captured so that the removal targets this banner even if a later show() replaces
        // notifyView before the animation ends.
        final View outView = notifyView;
        Animation anim = AnimationUtils.loadAnimation(AppEnv.getContext(), R.anim.top_out);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes this banner only after the slide-out finishes, so the banner stays
                // visible while it animates.
                container.removeView(outView);
            }
        });
        notifyView.startAnimation(anim);
    }

    /**
     * 2002 is the timed hide. 2003 is the user's dismissal, and it removes any queued 2002 so that
     * message cannot reach a later banner. showing is cleared as soon as slideOut starts, so
     * show() can add a new banner while the old one is still animating out.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 2002) {
            if (showing) {
                slideOut();
                showing = false;
            }
        } else if (msg.what == 2003) {
            if (showing) {
                handler.removeMessages(2002);
                slideOut();
                showing = false;
            }
        }
    }

    /**
     * Static, so callers can check or reset the flag without an instance. show() writes false here
     * for type 1.
     */
    public static void setFirstNotify(boolean isFirst) {
        PreferenceManagerLite.setBoolean(FIRST_NOTIFY_KEY_PREFIX, isFirst);
    }

    public static boolean isFirstNotify() {
        // Returns true when the flag has never been written.
        return PreferenceManagerLite.getBoolean(FIRST_NOTIFY_KEY_PREFIX, true);
    }

    public static void setFirstChatNotify(boolean isFirst) {
        PreferenceManagerLite.setBoolean(FIRST_CHAT_NOTIFY_KEY, isFirst);
    }

    public static boolean isFirstChatNotify() {
        // Returns true when the flag has never been written. show() writes false for type 2.
        return PreferenceManagerLite.getBoolean(FIRST_CHAT_NOTIFY_KEY, true);
    }

    /**
     * 弹出开启通知的引导框
     */
    public void showGuideDialog() {
        // Unlike show(), this writes no preference, so how often the dialog appears depends on the
        // caller.
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setContent("第一时间获得主播动态，私信聊天好友动态等消息通知");
        dialog.setCancelText("下次再说");
        dialog.setConfirmText("立即开启");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(activity, "push_new_pop_click_no");
            }

            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(activity, "push_new_pop_click");
                openAppSettings(activity);
            }

            @Override
            public void Trigger(Object extra) {
            }
        });
        dialog.show();
        EventAgentWrapper.onEvent(activity, "push_new_pop_dispaly");
    }

    /**
     * On API 9 and above this opens the system details page for this package. Below that, it
     * targets the settings component by class name and passes the package name as an extra.
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from any Context, not only an Activity.
     */
    private void openAppSettings(final Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

}
