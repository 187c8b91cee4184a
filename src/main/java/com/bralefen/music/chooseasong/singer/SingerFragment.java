/*
 * Shows a list of singer categories parsed from the stored preference "kmusic_singer_category".
 * When the parent's isLoading() returns true, the list is topped by a grid of singers from
 * KMusicManager. initViews starts a HandlerThread and posts 801 to it. On that thread,
 * SingerThreadHandler calls loadCategories, which replaces the volatile categories list and posts
 * 81 to the WeakHandler. handleMessage then passes the list to the adapter or shows the empty
 * view. The refresh button repeats the same 801 round trip. The parent FragmentListener is shared
 * with the adapter and the head view, so back presses, category taps and singer taps all reach the
 * parent.
 */
package com.bralefen.music.chooseasong.singer;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = "SingerFragment";
    private RefreshListView listView;
    private SingerFragmentAdapter adapter;
    private TopBarView topBar;
    private FragmentListener listener = null;
    private WeakHandler handler = new WeakHandler(this);
    private ViewEmpty emptyView = null;
    private View loadingView;
    private View errorView;
    private HandlerThread handlerThread;
    private SingerThreadHandler threadHandler;
    private int fragmentIndex = 0;
    private SingerFragmentHeadView headView;
    private boolean useKMusicSingers = false;
    /**
     * Written on the worker thread in loadCategories and read in handleMessage, hence volatile. It
     * is swapped for a whole new list rather than changed in place, so a reader holding the old
     * reference still sees a complete list.
     */
    private volatile ArrayList<SingerCatetory> categories = new ArrayList<SingerCatetory>();

    public SingerFragment() {
    }

    /**
     * 初始化入口 接收参数
     */
    public static SingerFragment newInstance(Bundle args) {
        SingerFragment fragment = new SingerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    /**
     * Runs on the singerThread. If parseString returns null, categories keeps its previous value.
     * On the first load that value is the initial empty list, which leads to showEmpty. On a later
     * refresh it is the last good list, which stays on screen.
     */
    private void loadCategories() {
        ArrayList<SingerCatetory> list = SingerCatetory.parseString(PreferenceManager.getString("kmusic_singer_category"));
        if (list != null) {
            // Copying into a fresh list and assigning it once publishes the whole list in a single
            // reference write.
            categories = new ArrayList<SingerCatetory>(list);
        }
        // 81: categories loaded, handled on the main thread
        handler.sendEmptyMessage(81);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps register from being called twice for the same subscriber,
        // for example when onCreate runs again.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return (ViewGroup) inflater.inflate(
                R.layout.singfragment_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        if (view == null)
            return;

        // The parent fragment must implement FragmentListener or this cast throws
        // ClassCastException. With no parent, listener is null and every click handler below does
        // nothing.
        listener = (FragmentListener) getParentFragment();

        if (listener != null) {
            // isLoading() decides whether the singer grid header is built.
            useKMusicSingers = listener.isLoading();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is absent, getInt returns 0, so fragmentIndex stays 0.
            fragmentIndex = bundle.getInt("fragmentBackIndex");
        }
        topBar = (TopBarView) view.findViewById(R.id.choosesongdialogfragment_topbar);
        listView = (RefreshListView) view.findViewById(R.id.choosesongdialogfragment_listview);
        adapter = new SingerFragmentAdapter(getActivity().getApplicationContext());
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(false);
        errorView = view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        View button = view.findViewById(R.id.refresh_btn);
        button.setOnClickListener(this);
        headView = new SingerFragmentHeadView(getActivity());
        // Each KMusic Singer is copied field by field (icon, name, singerid) into a SingerBean.
        // The header is only attached when at least one singer exists.
        if (useKMusicSingers) {
            List<Singer> singers = KMusicManager.getInstance().getSingerList();
            if (singers != null && singers.size() > 0) {
                ArrayList<SingerBean> list = new ArrayList<SingerBean>();
                for (int i = 0; i < singers.size(); i++) {
                    SingerBean singerBean = new SingerBean();
                    singerBean.icon = singers.get(i).icon;
                    singerBean.name = singers.get(i).name;
                    singerBean.singerid = singers.get(i).singerid;
                    list.add(singerBean);
                }
                headView.setSingers(list);
                headView.setListener(listener);
                listView.addHeaderView(headView.getRootView());
            }
        }

        listView.setAdapter(adapter);
        topBar.titleText.setText(StringUtils.getString(R.string.music_songer, new Object[0]));
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The back button asks the parent to switch to index 1.
                    listener.onIndexChanged(1);
                }
            }
        });
        adapter.setListener(listener);
        // If the views are created again, the earlier worker is quit before a new one starts, so
        // only one singerThread serves this fragment. Quitting drops any 801 messages still queued
        // on the old looper.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = new HandlerThread("singerThread");
        handlerThread.start();
        // Bound to the worker's looper, so loadCategories and its preference parsing run off the
        // UI thread.
        threadHandler = new SingerThreadHandler(this, handlerThread.getLooper());
        // 801: load categories on the worker thread
        threadHandler.sendEmptyMessage(801);
    }

    @Override
    public void onDestroy() {
        // Stops the worker so no further load requests are processed.
        handlerThread.quit();
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean bean) {
        if (isDestoryed())
            return;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refreshes user data each time the fragment is shown again after being hidden.
            UserHttpManager.refreshUserData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        UserHttpManager.refreshUserData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            // Posts the same request as the initial load.
            threadHandler.sendEmptyMessage(801);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 81) {
            // Reads the volatile field once, so the size check and setCategories work on the same
            // list even if a reload swaps it meanwhile.
            ArrayList<SingerCatetory> current = categories;
            if (current != null && current.size() > 0) {
                this.showContent();
                adapter.setCategories(current);
            } else {
                // For null or empty data the adapter is not touched, so any rows it already holds
                // remain.
                this.showEmpty();
            }
        }

    }

    private void showContent() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unused")
    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * Static, and holds the fragment only through a WeakReference, so messages queued on the
     * worker do not keep the fragment alive. Once the fragment is collected, messages are ignored.
     */
    static class SingerThreadHandler extends Handler {
        private WeakReference<SingerFragment> fragmentRef;

        public SingerThreadHandler(SingerFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<SingerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SingerFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            if (msg.what == 801) {
                fragment.loadCategories();
            }
        }
    }

}
