/*
 * Shows the follow list for one user. start() puts a helper-built author copy into the intent.
 * onCreate registers with the event bus and the network state manager, reads the author back, and
 * finishes when it is absent or has an empty uid; otherwise it sets the title and adds a
 * FollowsFragment. NetWorkBean events arrive on the main thread and are kept in networkBean, which
 * getNetWorkBean returns as the network observer. onDestroy undoes both registrations.
 */
package com.bralefen.profile.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.profile.fragments.FollowsFragment;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowsActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {

    private static final String EXTRA_AUTHOR = "follows_extra_author";

    private AuchorBean author;

    private boolean isSelf;

    public static void start(Context context, AuchorBean author) {
        if (author == null) {
            return;
        }
        Intent i = new Intent(context, FollowsActivity.class);
        i.putExtra(EXTRA_AUTHOR, (Parcelable) CreateAuthorBeanHelper.buildAuchorBeanForFollowActivity(author));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when an already registered subscriber registers again, hence the guard.
        // Registration happens before the author check, so the early-finish path is still
        // unregistered in onDestroy.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
        NetworkStateManager.getInstance().register3(this);

        setContentView(R.layout.activity_follows);

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Unparcelling exceptions are ignored. author stays null and the screen closes
                // below.
                AuchorBean extraAuthor = intent.getParcelableExtra(EXTRA_AUTHOR);
                if (extraAuthor != null && TextUtils.isEmpty(extraAuthor.getUid()) == false) {
                    author = extraAuthor;
                    isSelf = TextUtils.equals(author.getUid(), UserUtils.getUserId());
                }
            } catch (Exception e) {
            }
        }

        if (author == null) {
            finish();
            return;
        }

        initViews();
    }

    /**
     * 通知评论键盘页面已暂停
     */
    protected void onPause() {
        EventBusManager.getInstance().getEventBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }

    protected void onDestroy() {
        // Both registrations made in onCreate are released here, including when onCreate finished
        // early because there was no author.
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        NetworkStateManager.getInstance().unregister2(this);
    }

    private void initViews() {
        TopBarView topbar = (TopBarView) findViewById(R.id.topbar_view);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        // Own list takes the "my" string. Otherwise "F" in any letter case picks "her", and
        // anything else, null included, picks "his".
        if (isSelf) {
            topbar.titleView.setText(StringUtils.getString(R.string.profile_my_follow, new Object[0]));
        } else {
            if("F".equalsIgnoreCase(author.gender)) {
                topbar.titleView.setText(StringUtils.getString(R.string.profile_her_follow, new Object[0]));
            } else {
                topbar.titleView.setText(StringUtils.getString(R.string.profile_his_follow, new Object[0]));
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FollowsFragment fragment = (FollowsFragment) fm.findFragmentById(R.id.follows_fragment_container);
        // Any fragment restored by the fragment manager is reused. Only a fresh start creates one,
        // and it receives just uid and gender.
        if (fragment == null) {
            fragment = FollowsFragment.newInstance(author.uid, author.gender);
            fm.beginTransaction().add(R.id.follows_fragment_container, fragment).commit();
        }
    }

    /**
     * Subscriber for network state events, delivered on the main thread; only the most recent bean
     * is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        networkBean = bean;
    }

    private NetWorkBean networkBean;

    /**
     * Returns null until the first NetWorkBean event has arrived.
     */
    @Override
    public NetWorkBean getNetWorkBean() {
        return networkBean;
    }
}
