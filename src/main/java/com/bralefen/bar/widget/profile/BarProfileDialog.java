/*
 * Full-screen dialog showing a user's profile. showByIds or showByUser stores the arguments and
 * adds the fragment. onCreate reads the arguments, onCreateView binds the views, and onViewCreated
 * either requests the profile by ids or shows the passed user directly. When the relation reaches
 * BarResManager's middle value and the user has a uid, the dialog shows the name, sex, id, follow
 * button and a looping pager: the avatar page plus up to five feeds. Otherwise it shows the tips
 * text and only the avatar page. Follow results come back as EventBus events, received only
 * between onStart and onStop.
 */
package com.bralefen.bar.widget.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.main.explore.activity.BannerIndicator;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.SexAgeView;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BarProfileDialog extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, WeakHandler.IHandler {
    private static final String TAG = "BarProfileDialog";
    private static final String KEY_INVITED_ID = "profile_invitedid";
    private static final String KEY_SUID = "profile_suid";
    private static final String KEY_USER = "profile_user";
    private static final String KEY_RELATION = "profile_relateion";

    /**
     * Sent once per populatePages call to jump the pager into the middle of the looped range.
     */
    private static final int MSG_AUTO_SCROLL = 100;

    /**
     * Delivers MSG_AUTO_SCROLL to handleMessage below.
     */
    private WeakHandler handler = new WeakHandler(this);

    private ViewPager viewPager;
    private BannerIndicator indicator;
    private BarProfileAdapter adapter;

    private Group focusGroup;

    private TextView nameView;
    private SexAgeView sexAgeView;
    private TextView idView;
    private TextView focusButton;
    private TextView qinmiTipsView;
    private ProgressBar progressBar;
    private Group errorGroup;

    private String invitedId;
    private String suid;
    private UserInfo.User user;
    private int relation;

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Size is set before super.onStart, which shows the dialog, so it opens full
                // screen.
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
        super.onStart();
        // The guard avoids registering twice, which EventBus rejects, when onStart repeats.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle args = getArguments();
        // showByIds sets only the ids and relation, and showByUser sets only the user and
        // relation. So exactly one of the ids and the user is present, and setupContent branches
        // on the user.
        invitedId = args.getString(KEY_INVITED_ID);
        suid = args.getString(KEY_SUID);
        user = args.getParcelable(KEY_USER);
        // Defaults to 0 when the key is absent.
        relation = args.getInt(KEY_RELATION);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bar_profile_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupContent();
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.bar_profile_viewpager);
        indicator = (BannerIndicator) view.findViewById(R.id.bar_profile_indicator);
        viewPager.addOnPageChangeListener(this);

        nameView = (TextView) view.findViewById(R.id.bar_profile_name);
        sexAgeView = (SexAgeView) view.findViewById(R.id.bar_profile_sex);
        idView = (TextView) view.findViewById(R.id.bar_profile_id);
        focusButton = (TextView) view.findViewById(R.id.bar_profile_focus);
        focusGroup = (Group) view.findViewById(R.id.bar_profile_focus_group);
        // The group ties the name, id, divider and follow button together, so one visibility call
        // shows or hides them all.
        focusGroup.setReferencedIds(new int[]{R.id.bar_profile_name, R.id.bar_profile_id, R.id.bar_profile_bottom_divider, R.id.bar_profile_focus});
        focusGroup.setVisibility(View.GONE);

        qinmiTipsView = (TextView) view.findViewById(R.id.bar_profile_qinmi_tips);
        progressBar = (ProgressBar) view.findViewById(R.id.bar_profile_progressbar);
        errorGroup = (Group) view.findViewById(R.id.bar_profile_error_group);
        errorGroup.setReferencedIds(new int[]{R.id.bar_profile_error_iv, R.id.bar_profile_error_tv, R.id.bar_profile_refresh_btn});
        errorGroup.setVisibility(View.GONE);

        focusButton.setOnClickListener(this);
        view.findViewById(R.id.bar_profile_blank).setOnClickListener(this);
        view.findViewById(R.id.bar_profile_refresh_btn).setOnClickListener(this);
    }

    private void setupContent() {
        // A fresh adapter is set before data arrives. populatePages later fills it through
        // setFeeds.
        adapter = new BarProfileAdapter();
        viewPager.setAdapter(adapter);

        if (user == null) {
            requestProfile(invitedId, suid);
        } else {
            showProfile();
        }
    }

    private void requestProfile(String invitedId, String suid) {
        BarNetManager.getUserInfo(invitedId, suid, new ModelRequestListener<UserInfo>() {
            @Override
            public void onAsyncResponse(UserInfo infoBeen) {
            }

            @Override
            public void onResponse(UserInfo userInfoBeen) {
                handleProfile(userInfoBeen);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, UserInfo infoBeen) {
                handleFailure(error, errorCode, message, infoBeen);
            }

            private void handleProfile(UserInfo infoBeen) {
                // The response may arrive after the dialog is gone, and then no views are touched.
                if (isDetached() || !isAdded()) {
                    return;
                }
                // An empty response returns early and leaves the progress bar showing.
                if (infoBeen == null || infoBeen.user == null) {
                    return;
                }
                user = infoBeen.user;
                showProfile();
            }

            private void handleFailure(HttpError error, int errorCode, String message, UserInfo infoBeen) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                // A failure swaps the spinner for the error group, whose refresh button retries in
                // onClick.
                progressBar.setVisibility(View.GONE);
                errorGroup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Needs user to be non-null: it is either passed in or set by handleProfile.
     */
    private void showProfile() {
        progressBar.setVisibility(View.GONE);
        int middle = BarResManager.getInstance().getRelationMiddle();
        if (relation >= middle && !TextUtils.isEmpty(user.uid)) {
            qinmiTipsView.setVisibility(View.GONE);
            focusGroup.setVisibility(View.VISIBLE);

            String name = user.nickname;
            // For example, a 12-character name shows its first 10 characters plus "...".
            if (name != null && name.length() > 10) {
                name = name.substring(0, 10) + "...";
            }
            nameView.setText(name);

            String sex = user.gender;
            // Any gender other than M or F is passed as an empty string. The age is always 0.
            boolean isValidSex = "M".equalsIgnoreCase(sex) || "F".equalsIgnoreCase(sex);
            sexAgeView.setData(isValidSex ? sex : "", 0);
            idView.setText(StringUtils.getString(R.string.bar_profile_id, user.uid));
            updateFollowButton(user.followed);
            populatePages(user.feed);
        } else {
            if (!TextUtils.isEmpty(user.msg)) {
                qinmiTipsView.setText(user.msg);
            }
            qinmiTipsView.setVisibility(View.VISIBLE);
            focusGroup.setVisibility(View.GONE);
            populatePages((List<UserInfo.Feed>) null);
        }
    }

    private void updateFollowButton(boolean followed) {
        if (focusButton == null) {
            return;
        }
        if (followed) {
            focusButton.setText("已关注");
            focusButton.setEnabled(false);
        } else {
            focusButton.setText("+ 关注");
            focusButton.setEnabled(true);
        }
    }

    private void populatePages(List<UserInfo.Feed> feedList) {
        List<UserInfo.Feed> list = new ArrayList<>();
        // The avatar is always the first page, wrapped as a feed of type 3.
        UserInfo.Feed avatarFeed = new UserInfo.Feed();
        avatarFeed.image = user.avatar;
        avatarFeed.type = 3;
        list.add(avatarFeed);
        if (feedList != null) {
            // count starts at 1 for the avatar and the loop breaks at 6, so at most five feeds are
            // added and six pages built.
            int count = 1;
            for (UserInfo.Feed feed : feedList) {
                list.add(feed);
                count++;
                if (count == 6) {
                    break;
                }
            }
        }
        int dataCount = list.size();
        // The indicator count equals the page count, and onPageSelected uses it as the modulus.
        indicator.setCount(dataCount);
        indicator.setPosition(0);
        adapter.setFeeds(list);
        // A single page is not looped, so there is nothing to scroll to.
        if (dataCount > 1) {
            // start near the middle of the looped pages, aligned to the first item
            int offset = 1000 % dataCount;
            Message message = handler.obtainMessage(MSG_AUTO_SCROLL);
            // For example, with 6 pages, 1000 % 6 = 4, so the target is 996, and 996 % 6 = 0, the
            // avatar page. The jump is queued on the handler instead of being made here.
            message.arg1 = 1000 - offset;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int count = indicator.getCount();
        // Maps the looped page back to its indicator dot. For example, page 997 with 6 pages gives
        // dot 1.
        position = position % count;
        indicator.setPosition(position);
        if (adapter != null) {
            // Stops the video of the view the adapter last recorded as primary, so it does not
            // keep playing off-screen.
            adapter.stopCurrentPlayer();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_AUTO_SCROLL) {
            // false jumps without animation, so pages between are not scrolled through.
            viewPager.setCurrentItem(msg.arg1, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isDetached()) {
            return;
        }
        // Only type 3 is handled. It is the result of the follow request made from onClick.
        switch (userBean.type) {
            case 3: // 关注
                // Success marks the user followed and locks the button. Otherwise the server
                // message is shown, or a generic failure toast when it is empty.
                if (userBean.errno == 0 && user != null) {
                    user.followed = true;
                    updateFollowButton(true);
                } else {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), userBean.errmsg);
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_profile_blank:
                dismissDialog();
                break;
            case R.id.bar_profile_refresh_btn:
                errorGroup.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                requestProfile(invitedId, suid);
                break;
            case R.id.bar_profile_focus:
                // Only an unfollowed user can be followed, and only with a network connection. The
                // result comes back through onEventMainThread.
                if (!user.followed) {
                    if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                        ToastUtils.showToast(AppEnv.getContext(), AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
                        return;
                    }
                    UserNetHelper.follow(user.uid, "", "bar");
                }
                break;
        }
    }

    /**
     * Returns silently on a null manager or an empty id. The arguments are set before the add, so
     * onCreate can read them.
     */
    public void showByIds(FragmentManager manager, String invitedId, String suid, int relation) {
        if (manager == null || TextUtils.isEmpty(invitedId) || TextUtils.isEmpty(suid)) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putString(KEY_INVITED_ID, invitedId);
        args.putString(KEY_SUID, suid);
        args.putInt(KEY_RELATION, relation);
        setArguments(args);
        // The fragment is added only once. A repeated call on an added instance just stores new
        // arguments and shows it.
        if (!isAdded()) {
            transaction.add(BarProfileDialog.this, TAG);
        }
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(BarProfileDialog.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as showByIds, but the user is passed in, so setupContent skips the network
     * request.
     */
    public void showByUser(FragmentManager manager, UserInfo.User user, int relation) {
        if (manager == null || user == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER, user);
        args.putInt(KEY_RELATION, relation);
        setArguments(args);
        if (!isAdded()) {
            transaction.add(BarProfileDialog.this, TAG);
        }
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(BarProfileDialog.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Does nothing when no dialog exists. Otherwise it dismisses even if state has already
        // been saved.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dismissAllowingStateLoss();
        }
    }
}
