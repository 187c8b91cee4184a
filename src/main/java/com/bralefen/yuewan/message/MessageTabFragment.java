package com.bralefen.yuewan.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.provider.ConversationInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyConversationEvent;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.mytask.slidingTabLayout.OnTabSelectListener;
import com.bralefen.views.MySlidingTabLayout;
import com.bralefen.views.ViewPagerFixed;
import com.bralefen.yuewan.message.conversation.MessageChatFragment;
import com.bralefen.yuewan.message.notify.MessageNotifyFragment;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Message screen with two tabs: index 0 is notifications and index 1 is private chats. Each tab's
 * red dot follows its provider's unread count.
 */
public class MessageTabFragment extends BaseFragment {
    public static final String TAG = "square_fragment";
    private MySlidingTabLayout tabLayout;
    private ViewPagerFixed mPager;
    private ViewPagerAdapter pagerAdapter;
    private RollNoticeView mRollNoticeView;
    private String[] channel_mode = {"channel.message"};
    /**
     * Defaults to the chat tab. It is read once the pager exists.
     */
    private int targetTabIndex = 1;

    private MessageNotifyFragment notifyFragment;
    private MessageChatFragment chatFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice if onCreate runs again on the same instance.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eC, container, false);
    }

    /**
     * Before the view exists this only stores the index, which onViewCreated applies later.
     */
    public void setTargetTabIndex(int index) {
        this.targetTabIndex = index;
        if (mPager != null) {
            mPager.setCurrentItem(index);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The roll notice view is added into the fragment's root, so that root must be a
        // ViewGroup.
        mRollNoticeView = RollNoticeManager.getInstance().addRollNoticeView(getContext(), (ViewGroup) view);
        mRollNoticeView.bindView(channel_mode);
        tabLayout = view.findViewById(R.id.PI);
        mPager = view.findViewById(R.id.XD);
        mPager.enableSlide(false);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabUpdate() {
                updateTabs(tabLayout.getCurrentTab());
            }
        });
        // Titles, fragments and dot indexes share this order, so they must all change together.
        List<String> tab = new ArrayList<>();
        tab.add("通知");
        tab.add("私信");
        notifyFragment = new MessageNotifyFragment();
        chatFragment = new MessageChatFragment();
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(notifyFragment);
        fragmentList.add(chatFragment);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragmentList, tab);
        mPager.setAdapter(pagerAdapter);
        // With only two pages, both stay alive while switching.
        mPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
                refreshRedPoint();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // This runs after the page listener is added, so moving away from the first page reaches
        // onPageSelected, which recolors the tabs and refreshes the dots.
        mPager.setCurrentItem(targetTabIndex);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Binding happens only while shown. Hide and show are handled in onHiddenChanged instead.
        if (isVisible()) {
            if (mRollNoticeView != null) {
                mRollNoticeView.bindView(channel_mode);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isVisible()) {
            if (mRollNoticeView != null) {
                mRollNoticeView.unBindView();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mRollNoticeView != null) {
                mRollNoticeView.bindView(channel_mode);
            }
        } else {
            if (mRollNoticeView != null) {
                mRollNoticeView.unBindView();
            }
        }
    }

    private void updateTabs(int position) {
        int selectColor = Color.parseColor("#333333");
        int normalColor = Color.parseColor("#D1D1D1");
        // Loops over exactly two tabs, matching the list built in onViewCreated. Only the color
        // marks the selected tab, since both branches use size 20.
        for (int i = 0; i < 2; i++) {
            View tabView = tabLayout.getTagView(i);
            TextView txtTabTitle = tabView.findViewById(R.id.Ve);
            if (i == position) {
                txtTabTitle.setTextColor(selectColor);
                txtTabTitle.setTextSize(20);
            } else {
                txtTabTitle.setTextSize(20);
                txtTabTitle.setTextColor(normalColor);
            }
        }
    }

    public static MessageTabFragment newInstance(Bundle args) {
        MessageTabFragment fragment = new MessageTabFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshRedPoint();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (chatFragment != null) {
            chatFragment.getTopTips();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(ConversationInfoEvent event) {
        refreshRedPoint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(NotifyConversationEvent event) {
        refreshRedPoint();
    }

    private void refreshRedPoint() {
        // Events can arrive after registration in onCreate but before onViewCreated sets
        // tabLayout.
        if (tabLayout == null) {
            return;
        }

        // Tab 0 shows the notification unread total and tab 1 the conversation total. A count of
        // zero clears the dot.
        if (NotifyInfoProvider.getInstance().getTotalUnreadCount() > 0) {
            tabLayout.showDot(0);
        } else {
            tabLayout.hideMsg(0);
        }

        if (ConversationInfoProvider.getInstance().getTotalUnreadCount() > 0) {
            tabLayout.showDot(1);
        } else {
            tabLayout.hideMsg(1);
        }

    }
}
