/*
 * Screen that hosts one StarsChildFragment listing recommended users and relays follow results to
 * it. onCreate sets the title, adds the fragment under TAG_HOT_ANCHORS unless the FragmentManager
 * already restored one, and registers for EventBus events; onDestroy unregisters. UserBean events
 * of type 3 and 4 are passed to the fragment through onFollowChanged so its list can update.
 */
package com.bralefen.recommend;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityTodayHotAnchors extends BaseFragmentActivity {
    public static final String TAG_HOT_ANCHORS = "hot_anchors";
    private StarsChildFragment starsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_hot_anchors);
        TopBarView topbar = (TopBarView) this.findViewById(R.id.top_bar);
        TextView middleText = (TextView) topbar.findViewById(R.id.top_bar_center_top_tv);
        middleText.setText(getString(R.string.search_find_users));
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        new StarsChildFragment();
        // After recreation the FragmentManager restores the fragment itself, so looking it up by
        // tag first avoids adding a second copy.
        starsFragment = (StarsChildFragment) fragmentManager.findFragmentByTag(TAG_HOT_ANCHORS);
        if (starsFragment == null) {
            starsFragment = StarsChildFragment.newInstance("", true);
            ft.add(R.id.layout_frame, starsFragment, TAG_HOT_ANCHORS);
        }
        // Commits even if the activity state has already been saved, accepting that the change may
        // be lost on restore.
        ft.commitAllowingStateLoss();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    public void onClickTopLeftListener(View view) {
        this.finish();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // Events that arrive while the screen is closing are dropped.
        if (isFinishing())
            return;

        switch (event.type) {
            // follow result
            case 3:
                // A failed follow shows the server's message, or a generic failure text when the
                // message is empty, and leaves the fragment untouched.
                if (event.errno != 0) {
                    if (TextUtils.isEmpty(event.errmsg)) {
                        ToastUtils.showToast(this, R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(this, event.errmsg);
                    }
                } else {
                    if (starsFragment != null) {
                        // Arguments are the success flag (1 when errno is 0), the user id as a
                        // string, and true marking this as a follow.
                        starsFragment.onFollowChanged(event.errno == 0 ? 1 : 0, String.valueOf(event.mUserId), true, false);
                    }
                }
                break;
            // unfollow result
            case 4:
                if (starsFragment != null) {
                    // Unfollow results go to the fragment whether or not they succeeded, with
                    // false marking an unfollow and no toast on failure.
                    starsFragment.onFollowChanged(event.errno == 0 ? 1 : 0, String.valueOf(event.mUserId), false, false);
                }
                break;
        }
    }

}
