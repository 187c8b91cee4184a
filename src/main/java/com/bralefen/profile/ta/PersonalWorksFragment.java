/*
 * Shows one user's works in a three-column grid whose data comes from PersonalWorksDataLoader,
 * created for the uid passed through newInstance. The list reloads when a local publish broadcast
 * arrives, when PengPengMsgManager reports an update, when a UserBean event of type 47 succeeds,
 * and when the host calls refreshData. The broadcast receiver, the PengPeng listener and the
 * EventBus subscription are registered in onCreate and removed in onDestroy. The loader reports
 * the work count through a callback that caches it in workCount and forwards it to the host's
 * OnWorkCountChange. A tapped video opens either IDVideoPlayActivity or VideoDetailActivity,
 * positioned within the grid's video-only list.
 */
package com.bralefen.profile.ta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.stagged.AdapterUtils;
import com.bralefen.main.pengpeng.IDVideoPlayActivity;
import com.bralefen.main.pengpeng.callback.PengPengMsgListener;
import com.bralefen.main.pengpeng.manager.PengPengMsgManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.works.PersonalWorkListener;
import com.bralefen.profile.works.PersonalWorkListenerImpl;
import com.bralefen.profile.works.PersonalWorksAdapter;
import com.bralefen.profile.works.PersonalWorksDataLoader;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.views.recyclerview.GridOffsetItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalWorksFragment extends BaseFragment implements MeFragmentListener {

    public static final String SOURCE_MY_WORKS = "my_works";
    /**
     * Last count reported by the loader; delete events lower it by one so the host listener gets
     * an updated value without a reload.
     */
    private int workCount;
    public interface OnWorkCountChange {
        void onCountChanged(int count);
    }
    private OnWorkCountChange workCountListener;
    
    /**
     * Use this factory: onCreate reads "uid" from the arguments, so an instance built without them
     * fails there.
     */
    public static PersonalWorksFragment newInstance(String uid){
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        PersonalWorksFragment fragment = new PersonalWorksFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Null until onViewCreated runs, which is why the listeners and events registered in onCreate
     * check it before refreshing.
     */
    protected RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>> listWrapper;
    protected PersonalWorksAdapter adapter;
    private RecyclerListViewWrapper.CleverLoadingGridManager gridManager;
    private PersonalWorksDataLoader dataLoader;
    private String userId;


    private View rootView;

    /**
     * Handles grid taps through the shared PersonalWorkListenerImpl base; the two strings are
     * passed to that base unchanged.
     */
    private PersonalWorkListener workListener =new PersonalWorkListenerImpl(
            "personal_works", "personal_works") {
        private int seek = 0;

        @Override
        public void onItemClick(VideoFeed feed,View view){
            if (feed == null || getActivity().isFinishing()) {
                return;
            }
            // Mode 4 feeds open their own player with only the feed. Every other feed opens the
            // pager, which needs the whole video list and this feed's index.
            if (feed.mode == 4) {
                IDVideoPlayActivity.startFromVideoFeed(feed, view.getContext());
            } else {
                ArrayList<VideoFeed> list = new ArrayList<>();
                // The index counts only video entries, so it matches the list cached on the next
                // line rather than the adapter position.
                int position = findVideoPosition(list, adapter.getFeeds(), String.valueOf(feed.relateid));
                VideosPagerManager.getInstance().cacheMyWorks(list);

                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                intent.putExtra("relateid", feed.relateid);
                intent.putExtra("video_cur_pos", position);
                intent.putExtra("seek", seek);
                intent.putExtra("videos_from", 15);
                intent.putExtra("from", SOURCE_MY_WORKS);
                startActivity(intent);
            }
       }
    };

    /**
     * Both callbacks reload the list; the null check covers callbacks that arrive after onCreate
     * but before the view exists.
     */
    private PengPengMsgListener pengPengListener = new PengPengMsgListener() {
        @Override
        public void onPengPengUpdate() {
            if (listWrapper != null) {
                listWrapper.refreshList(false, false);
            }
        }

        @Override
        public void onPengPengRefresh() {
            if (listWrapper != null) {
                listWrapper.refreshList(false, false);
            }
        }
    };
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These actions must match the ones added in registerPublishReceiver, or a registered
            // action would arrive and be ignored.
            if ("com.bralefen.broadcast.send.image".equals(action) ||
                    "com.bralefen.broadcast.sendvideo.success".equals(action) ||
                    "com.bralefen.video.publish_success".equals(action)) {
                PersonalWorksFragment.this.refreshList();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments; newInstance always supplies them.
        userId = getArguments().getString("uid");
        // Registering here uses getActivity(), which is available because onCreate runs after the
        // fragment is attached.
        registerPublishReceiver();
        PengPengMsgManager.getInstance().addListener(pengPengListener);
        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a repeated onCreate call.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    // Collects the video feeds into videolist and returns the index of the one matching relateid
    public static int findVideoPosition(List<VideoFeed> videolist, List<BaseFeed> allList, String relateid) {
        // Only feeds of view type 3 advance index. For example, with [video A, other B, video C]
        // and C's relateid, videolist becomes [A, C] and the result is 1.
        int index = 0;
        int cur_pos = 0;
        if (allList != null && videolist != null) {
            for (BaseFeed feed : allList) {
                int feedType = AdapterUtils.getViewType(feed);
                if (feedType == 3) {
                    videolist.add((VideoFeed) feed);
                    // If several videos share the relateid, the last one wins. If none match, the
                    // result stays 0.
                    if (TextUtils.equals(feed.relateid, relateid)) {
                        cur_pos = index;
                    }
                    index++;
                }
            }
        }
        // A null list on either side returns 0 and leaves videolist untouched.
        return cur_pos;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getBus().unregister(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        PengPengMsgManager.getInstance().removeListener(pengPengListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeleteFocusInfo info) {
        if (info == null) {
            return;
        }
        // containsFeed is checked before the wrapper is updated, so it reflects the adapter as it
        // was when the event arrived.
        BaseFocusFeed focusFeed = info.getFeed();
        boolean removed = adapter.containsFeed(focusFeed);
        if (listWrapper != null) {
            listWrapper.addData(focusFeed);
        }
        // The cached count drops only when the feed was actually in this grid, so deletions from
        // other lists do not change it.
        if (removed && workCountListener != null) {
            workCountListener.onCountChanged(--workCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Every UserBean is logged, but only a successful type 47 (errno 0) triggers a reload.
        LivingLog.d("BaseFragment", "ContentChanged userBean" + userBean.errno);
        if (userBean.type == 47 && userBean.errno == 0) {
            if (listWrapper != null) {
                listWrapper.refreshList(false, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again on later calls, so it is inflated only
        // once per fragment instance; it is not attached here because the container adds it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personal_works_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same object as view, since onCreateView returns the cached root.
        listWrapper = (RecyclerListViewWrapper) rootView.findViewById(R.id.recycler_view_wrapper);
        listWrapper.getSwipeToLoadLayout().setBackgroundColor(0xffffffff);
        dataLoader = new PersonalWorksDataLoader(userId);
        // The callback stores the count before forwarding it, so the count survives even when no
        // host listener is set yet.
        dataLoader.setWorkCountListener(new OnWorkCountChange() {
            @Override
            public void onCountChanged(int count) {
                workCount = count;
                if (workCountListener != null) {
                    workCountListener.onCountChanged(count);
                }
            }
        });
        
        adapter = new PersonalWorksAdapter(listWrapper, getActivity(), workListener);
        // The span lookup and the grid manager both use 3 columns; if the two numbers differ, the
        // span sizes will not fit the grid.
        PersonalWorksAdapter.SpanLookup lookup = adapter.new SpanLookup(3);
        gridManager = listWrapper.new CleverLoadingGridManager(getActivity(),
                3, listWrapper.getRecyclerView());
        gridManager.setSpanSizeLookup(lookup);
        int paddingTB = DisplayUtils.dip2px(1);
        int verticalSpacing = DisplayUtils.dip2px(1);
        // Sets 1dp top and bottom padding and 1dp vertical spacing for a 3-column grid.
        GridOffsetItemDecoration offsetItemDecoration = new GridOffsetItemDecoration(0, paddingTB, verticalSpacing, 3);
        listWrapper.getRecyclerView().setPadding(0, DisplayUtils.dip2px(1), 0, 0);
        listWrapper.setupList(gridManager, adapter, dataLoader, offsetItemDecoration);
        // wrapContent starts false, so this first call switches the wrapper to a 65dp loading
        // height; later calls with true return early.
        setWrapContent(true);
   }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the adapter is empty, for example on the first show or after an
        // earlier load returned nothing. listWrapper is set whenever adapter is.
        if (adapter != null && adapter.getDataCount() == 0) {
            listWrapper.refreshList(false,false);
        }
    }

    private void refreshList() {
        if (listWrapper != null) {
            listWrapper.refreshList(false,false);
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app's process reach the
     * receiver.
     */
    private void registerPublishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralefen.broadcast.send.image");
        filter.addAction("com.bralefen.broadcast.sendvideo.success");
        filter.addAction("com.bralefen.video.publish_success");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void scrollToTop() {
        if (gridManager != null) {
            // Offset 0 puts the first item flush with the top of the list.
            gridManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        if (listWrapper != null) {
            // Only stores the flag on the wrapper; before the view exists, the call has no effect.
            listWrapper.interceptEnabled = enabled;
        }
    }

    @Override
    public void refreshData() {
        if (listWrapper != null) {
            listWrapper.refreshList(false, false);
        }
    }

    /**
     * The listener is only stored. The loader's forwarding callback, which also keeps workCount,
     * reaches it whether it was set before or after the view was created.
     */
    public void setWorkCountListener(OnWorkCountChange listener) {
        workCountListener = listener;
    }

    private boolean wrapContent = false;

    public void setWrapContent(boolean wrapContent) {
        // Repeating the current value does nothing. A change made before the view exists is stored
        // but not applied to the wrapper.
        if (this.wrapContent == wrapContent) {
            return;
        }
        this.wrapContent = wrapContent;
        if (listWrapper != null) {
            if (this.wrapContent) {
                listWrapper.setLoadingWrapContent(DisplayUtils.dip2px(65));
            } else {
                listWrapper.setLoadingMatchParent();
            }
        }
    }

}
