/*
 * Shows a singer list with a letter index bar and switches between list, loading, empty and error
 * views. When its view is created it starts a worker HandlerThread. If the stored music version is
 * newer than the cached list version, the list is fetched from the network; otherwise the worker
 * reads the list JSON saved in preferences under listId and falls back to the network when nothing
 * parses. A network success saves the JSON and version, then asks the worker to build rows. The
 * worker marks section headers and hands the rows and letter positions to the UI thread, which
 * sends message 811 to fill the adapter and pick the view state.
 */
package com.bralefen.music.chooseasong.singer.singerlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingersBean;
import com.bralefen.music.chooseasong.views.ListViewTouchIndexView;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerListFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = "SingerListFragment";
    private TopBarView topBar;
    private ListView listView;
    private SingerListAdapter adapter;
    private ListViewTouchIndexView indexBar;
    private TextView indexHint;
    private View errorView, loadingView;

    /**
     * Worker handler: message 702 loads from the cache, and 701 rebuilds rows from singersBean.
     */
    private SingerListThreadHandler threadHandler;
    private HandlerThread handlerThread;
    private SingersBean singersBean;
    /**
     * Rows given to the adapter. They are replaced only on the UI thread and only by a non-empty
     * build, so an empty rebuild keeps the previous rows.
     */
    private ArrayList<SingerBean> singerItems = new ArrayList<>();
    private String singerListName;
    private FragmentListener listener = null;
    /**
     * Maps each section initial to the first row of that section; the index bar reads it to jump
     * the list.
     */
    private HashMap<String, Integer> indexPositions = new HashMap<>();
    private boolean isEmbedded = false;

    private WeakHandler handler = new WeakHandler(this);
    private ViewEmpty emptyView = null;
    /**
     * isRequesting stops a second network call while one is in flight, and isRefreshing stops
     * refreshSingers from running again. Both are cleared once a response or failure is handled on
     * a live fragment.
     */
    private boolean isRequesting;
    private boolean isRefreshing;
    private String listId;
    private SingerHelper helper = SingerHelper.getInstance();
    /**
     * Read from the fragmentBackIndex argument; stays 0 when that key is absent.
     */
    private int backIndex = 0;
    /**
     * Version of the cached list, read once when the fragment is built; -1 when none was saved.
     * initViews compares it with the stored kmusic_version.
     */
    private float cachedVersion = PreferenceManager.getFloat("listversion", -1f);

    public SingerListFragment() {
        // Required empty public constructor
    }

    public static SingerListFragment newInstance(Bundle args) {
        final SingerListFragment fragment = new SingerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getBackIndex() {
        return backIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes first because registering the same subscriber twice makes EventBus
        // throw.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup realView = (ViewGroup) inflater.inflate(R.layout.singerlistfragment_layout, container, false);

        return realView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        if (view == null)
            return;

        // The parent fragment must implement FragmentListener or be absent, or the cast fails. The
        // same listener receives row taps through the adapter and back-button presses.
        listener = (FragmentListener) getParentFragment();
        if (listener != null) isEmbedded = listener.isLoading();
        // init instance
        topBar = (TopBarView) view.findViewById(R.id.singerliatfragment_fragment_topbar);
        listView = (ListView) view.findViewById(R.id.singerliatfragment_listview);
        adapter = new SingerListAdapter(getActivity().getApplicationContext());
        indexBar = (ListViewTouchIndexView) view.findViewById(R.id.singerliatfragment_bar);
        indexHint = (TextView) view.findViewById(R.id.singerliatfragment_indexview);
        errorView = view.findViewById(R.id.error_view);
        emptyView = (ViewEmpty) view.findViewById(R.id.empty_view);
        loadingView = view.findViewById(R.id.loading_view);
        view.findViewById(R.id.refresh_btn).setOnClickListener(this);

        // init variables
        listView.setAdapter(adapter);
        adapter.setFragmentListener(listener);

        Bundle bundle = getArguments();
        if (null != bundle) {
            singerListName = bundle.getString("singerlistname");
            backIndex = bundle.getInt("fragmentBackIndex");
            listId = bundle.getString("id");

            // An empty or missing name falls back to the default title string. With no arguments
            // at all, the title keeps whatever the layout sets.
            if (!TextUtils.isEmpty(singerListName)) {
                topBar.titleView.setText(singerListName);
            } else {
                topBar.titleView.setText(StringUtils.getString(R.string.music_songer_list));
            }
        }

        topBar.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIndexChanged(2);
                }
            }
        });

        indexBar.setOnTouchLetterChangedListener(new TouchIndexView.OnTouchLetterChangedListener() {

            @Override
            public void onLetterChanged(String letter, boolean isTouching) {
                if (isTouching) {
                    indexHint.setVisibility(View.VISIBLE);
                    indexHint.setText(letter);
                } else {
                    indexHint.setVisibility(View.GONE);
                    indexHint.setText(letter);
                }

                // The map is built by markSectionHeaders on the worker thread and swapped in on the
                // UI thread; a letter with no section leaves the list where it is.
                if (indexPositions != null && indexPositions.containsKey(letter)) {
                    final int position = indexPositions.get(letter);
                    listView.setSelection(position);
                }
            }
        });

        // Cache reading and list building run on this thread; a previous one is quit here and the
        // last one is quit in onDestroy.
        if (handlerThread != null) handlerThread.quit();
        handlerThread = new HandlerThread("singerlistThread");
        handlerThread.start();
        threadHandler = new SingerListThreadHandler(this, handlerThread.getLooper());

        // a newer list version than the cached one means the list is fetched from the network
        if (cachedVersion < PreferenceManager.getInt("kmusic_version", -1)) {
            // Example: a cached 3.0 and a stored version of 4 make the list come from the network,
            // and cachedVersion becomes 4.0 for this fragment. The saved listversion is only
            // rewritten from the response's own version.
            cachedVersion = PreferenceManager.getInt("kmusic_version", -1);
            LivingLog.debug("singerVersion", "网络获取歌手列表---version==" + cachedVersion);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshSingers();
                }
            });
        } else {
            // Otherwise the worker reads the cached JSON. If it is missing or fails to parse, the
            // worker posts refreshSingers to the UI thread.
            threadHandler.sendEmptyMessage(702);
        }
    }

    @Override
    public void onDestroy() {
        // Quitting the worker drops any queued 701 or 702 message. A build that is already running
        // can still post its result to the UI thread.
        handlerThread.quit();
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msg) {
        // Only returns early when the fragment is destroyed; the event changes nothing else.
        if (isDestoryed()) return;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // User data is refreshed each time the fragment becomes visible again, as it is in
        // onResume.
        if (!hidden) {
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
        switch (id) {
            case R.id.refresh_btn:
                refreshSingers();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread through the WeakHandler. setSingers ignores an empty list, so the
     * count stays at the rows already shown, and the empty view appears only when no rows were
     * ever set.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 811:
                adapter.setSingers(singerItems);
                if (adapter.getCount() == 0) {
                    showEmptyState();
                } else {
                    showListState();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread. Returns null when nothing is stored under listId or the JSON
     * fails to parse, and the 702 path then falls back to the network.
     */
    private SingersBean loadCachedSingers() {
        final String data = PreferenceManager.getString(listId);
        LivingLog.debug("singerVersion", "本地缓存获取歌手列表---data==" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(data, SingersBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                // other failures are ignored
            }
        }
        return null;
    }

    /**
     * Worker-thread path for cached data: it stores the bean and builds rows from it.
     */
    private void applySingers(SingersBean bean) {
        singersBean = bean;
        buildSingerList();
    }

    /**
     * Runs on the worker thread, either from message 701 after a network success or from the cache
     * path. Recommended singers come first and all get the same fixed initial, so they form one
     * section at the top. The other singers keep their own initial and get a pinyin of their name.
     * The beans are changed in place.
     */
    private void buildSingerList() {
        ArrayList<SingerBean> items = new ArrayList<>();
        if (singersBean != null) {
            if (singersBean.recommends != null && singersBean.recommends.size() > 0) {
                for (int i = 0; i < singersBean.recommends.size(); i++) {
                    singersBean.recommends.get(i).firstchar = "热";
                    singersBean.recommends.get(i).initial = "热";
                }
                items.addAll(singersBean.recommends);
            }
            if (singersBean.singers != null && singersBean.singers.size() > 0) {
                for (int i = 0; i < singersBean.singers.size(); i++) {
                    singersBean.singers.get(i).firstchar = singersBean.singers.get(i).initial;
                    singersBean.singers.get(i).pinyin = ContactUtil.getPinyin(singersBean.singers.get(i).name);
                }
                items.addAll(singersBean.singers);
            }
        }
        // Rows and positions are built into new local objects and handed over only on the UI
        // thread, so the index bar and adapter never see a half-built list.
        final HashMap<String, Integer> positions = new HashMap<>();
        final ArrayList<SingerBean> built = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                LivingLog.debug("拼音", "singersBean======" + items.get(i).pinyin + "   " + items.get(i).name);
            }
            built.addAll(helper.markSectionHeaders(items, positions));
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty build leaves the current rows and positions in place. Message 811 is
                // still sent so the screen leaves the loading state.
                if (!built.isEmpty()) {
                    indexPositions = positions;
                    singerItems = built;
                }
                sendUpdateMessage();
            }
        });
    }

    private void sendUpdateMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(811);
        }
    }

    /**
     * Shows the loading view and starts a network fetch. The view change is posted to the UI
     * thread, and a call made while a refresh is pending returns at once.
     */
    private void refreshSingers() {
        if (isRefreshing) return;
        isRefreshing = true;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingState();
            }
        });
        fetchSingersFromNetwork();
    }

    /**
     * Sends a SINGER_LIST request with name set to listId and simple set to N. onResponse carries
     * the parsed SingersBean, and onAsyncResponse does nothing.
     */
    private void fetchSingersFromNetwork() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        ModelRequestListener listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(final Object response) {
                handleAsyncResponse((SingersBean) response);
            }

            @Override
            public void onFailure(final HttpError error, int errno, final String message, final Object extra) {
                handleFailure(error, errno, message, (SingersBean) extra);
            }

            @Override
            public void onResponse(final Object response) {
                applyResponse((SingersBean) response);
            }

            // On a destroyed fragment only isRequesting is cleared. A null response is handled as
            // a failure.
            public void applyResponse(final SingersBean response) {
                if (isDestoryed()) {
                    SingerListFragment.this.isRequesting = false;
                    return;
                }

                if (response == null) {
                    handleFailure(null, -1, null, null);
                } else {
                    singersBean = response;
                    LivingLog.debug("singerVersion", "11111111-----singerVersion=====" + singersBean.version);
                    LivingLog.debug("singerVersion", "11111111-----more=====" + singersBean.more);
                    LivingLog.debug("singerVersion", "11111111-----offset=====" + singersBean.offset);
                    // The response is saved as JSON under listId, so a later start can load it
                    // without a request while the version stays the same.
                    Gson gson = new Gson();
                    String data = gson.toJson(singersBean);
                    if (!TextUtils.isEmpty(data)) {
                        PreferenceManager.setString(listId, data);
                        LivingLog.debug("singerVersion", "保存李歌手列表---id==" + listId);
                        // The version string is parsed as a float and saved as listversion. A
                        // value that does not parse leaves the old version saved, while the new
                        // JSON is already stored.
                        if (!TextUtils.isEmpty(singersBean.version)) {
                            try {
                                float version = Float.parseFloat(singersBean.version);
                                PreferenceManager.setFloat("listversion", version);
                                LivingLog.debug("singerVersion", "222222-----singerVersion=====" + version);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Rows are built on the worker thread from the singersBean just set.
                    threadHandler.sendEmptyMessage(701);
                    isRequesting = false;
                    isRefreshing = false;
                }
            }

            public void handleFailure(final HttpError error, int errno, final String message, final SingersBean extra) {
                if (isDestoryed()) {
                    SingerListFragment.this.isRequesting = false;
                    return;
                }
                LivingLog.debug("choosesongfragment", "加载失败");

                // If rows are already shown, the list stays visible and the failure only ends
                // loading. If there are none, the error view with its refresh button is shown.
                if (adapter.getCount() == 0) {
                    showErrorState();
                } else {
                    showListState();
                }
                isRequesting = false;
                isRefreshing = false;
                return;
            }

            public void handleAsyncResponse(final SingersBean response) {
            }

        };
        ModelRequest request = new ModelRequest(HttpConstant.MUSIC.SINGER_LIST, listener);
        request.setResponseClass(SingersBean.class);
        request.addParam("name", listId);
        request.addParam("simple", "N");
        HttpClient.addRequest(request);
    }

    /**
     * Each of the four state methods shows one of list, error, empty or loading and hides the
     * rest; the index bar appears only with the list.
     */
    private void showListState() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        indexBar.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the worker looper and holds the fragment weakly, so a message that arrives after the
     * fragment is collected is dropped. Message 701 builds rows from the current singersBean.
     * Message 702 tries the cache and otherwise posts refreshSingers to the UI thread.
     */
    static class SingerListThreadHandler extends Handler {
        private WeakReference<SingerListFragment> fragmentRef;

        public SingerListThreadHandler(SingerListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final SingerListFragment f = fragmentRef.get();
            if (f == null) {
                return;
            }
            if (msg.what == 701) f.buildSingerList();
            else if (msg.what == 702) {
                SingersBean bean = f.loadCachedSingers();
                if (bean != null) f.applySingers(bean);
                else ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        f.refreshSingers();
                    }
                });
            }
        }
    }
}
