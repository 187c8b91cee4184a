/*
 * Builds a country and region dialing-code picker: it inflates the screen, seeds seven built-in
 * entries, fetches the server list and shows the merged, section-marked result with a letter index
 * bar. Two handlers share the work. The UI-thread WeakHandler starts the request (802) and
 * refreshes the adapter (811), while PhonenumberThreadHandler on a HandlerThread parses the
 * response JSON (702) and merges it into defaultNumbers and resultNumbers. Each successful
 * response is cached as JSON plus a parsed version in preferences before parsing. The requesting
 * flag keeps only one request in flight, ignoreResponses drops results, and quitThread is the only
 * call that stops the worker thread.
 */
package com.bralefen.phonenumber.views;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.views.ListViewTouchIndexView;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.phonenumber.OnClickCallbackListener;
import com.bralefen.phonenumber.PhoneNumberHelper;
import com.bralefen.phonenumber.adapter.PhoneNumberAdapter;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.lidroid.xutils.BaseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements WeakHandler.IHandler so messages posted through handler arrive in handleMessage on
 * the UI thread.
 */
public class PhoneNumberListsView implements View.OnClickListener, WeakHandler.IHandler {

    private View rootView;
    /**
     * Items handed to the adapter; mergePhoneNumbers adds to it, and getResultNumbers returns this
     * same instance.
     */
    private ArrayList<PhoneNumberBean> resultNumbers = new ArrayList<PhoneNumberBean>();
    /**
     * Starts with the seven entries added in initViews; server entries are appended to it before
     * section marking.
     */
    private ArrayList<PhoneNumberBean> defaultNumbers = new ArrayList<PhoneNumberBean>();
    public View getRootView() {
        return rootView;
    }

    private ListView countryListView;
    private PhoneNumberAdapter countryAdapter;
    private RelativeLayout headerLayout;
    private View headerView;
    private TopBarView topBarView;
    private ListViewTouchIndexView indexView;
    private TextView indexHintView;
    private View errorView;
    private View loadingView;
    private String countryListKey = "save_phone_number_country_list";
    private String countryListVersionKey = "save_phone_number_country_list_version";
    private OnClickCallbackListener callbackListener = null;
    private FragmentActivity activity;
    /**
     * Filled by markSectionHeaders with a letter-to-list-position map, and read by the index bar
     * listener to scroll.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private WeakHandler handler = new WeakHandler(this);
    private HandlerThread workerThread;
    private PhonenumberThreadHandler threadHandler;
    /**
     * True from requestCountryList until either callback runs; while set, further requests return
     * at once.
     */
    private boolean requesting = false;
    private ViewEmpty emptyView = null;
    /**
     * When true, both callbacks return after resetting requesting, so nothing is cached, parsed or
     * shown.
     */
    private boolean ignoreResponses = false;
    public ArrayList<PhoneNumberBean> getResultNumbers() {
        return resultNumbers;
    }

    /**
     * A null activity is rejected up front because initViews calls activity.getApplicationContext;
     * construction also starts the worker thread and queues the first request.
     */
    public PhoneNumberListsView(FragmentActivity activity, OnClickCallbackListener callbackListener) {
        if (activity == null) {
            throw new NullPointerException();
        }
        this.callbackListener = callbackListener;
        this.activity = activity;
        initViews();
    }

    /**
     * The adapter takes the listener in its constructor, so a new adapter is built and bound to
     * the existing resultNumbers.
     */
    public void setCallbackListener(OnClickCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
        countryAdapter = new PhoneNumberAdapter(activity.getApplicationContext(), callbackListener);
        countryAdapter.setItems(resultNumbers);
        countryListView.setAdapter(countryAdapter);
    }

    public void setIgnoreResponses(boolean ignoreResponses) {
        this.ignoreResponses = ignoreResponses;
    }

    private void initViews() {
        rootView = LinearLayout.inflate(BaseApplication.getContext(), R.layout.iH,
                null);
        topBarView = (TopBarView) rootView.findViewById(R.id.Eu);
        countryListView = (ListView) rootView.findViewById(R.id.Ew);
        countryAdapter = new PhoneNumberAdapter(activity.getApplicationContext(), callbackListener);
        indexView = (ListViewTouchIndexView) rootView.findViewById(R.id.Et);
        indexHintView = (TextView) rootView.findViewById(R.id.Ev);

        // Built-in entries come first in the merge input, ahead of any server entries.
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("TaiwanProvince", StringUtils.getFormattedString(R.string.qL), "TWP", "+886"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("HongKong", StringUtils.getFormattedString(R.string.eN), "HK", "+852"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("Macao", StringUtils.getFormattedString(R.string.gY), "MC", "+853"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("Malaysia", StringUtils.getFormattedString(R.string.hg), "MS", "+60"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("Singapore", StringUtils.getFormattedString(R.string.pW), "SP", "+65"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("America", StringUtils.getFormattedString(R.string.qY), "AM", "+1"));
        defaultNumbers.add(PhoneNumberBean.getPhoneNumberBean("China", StringUtils.getFormattedString(R.string.bM), "CH", "+86"));

        errorView = rootView.findViewById(R.id.mC);
        emptyView = (ViewEmpty) rootView.findViewById(R.id.mp);
        loadingView = rootView.findViewById(R.id.xz);
        rootView.findViewById(R.id.JZ).setOnClickListener(this);

        topBarView.mCenter.setText(StringUtils.getFormattedString(R.string.lS));
        headerView = LinearLayout.inflate(BaseApplication.getContext(), R.layout.iI,null);
        // The header is added before setAdapter; as a ListView header it takes list position 0 and
        // shifts every adapter row down by one.
        countryListView.addHeaderView(headerView);
        countryListView.setAdapter(countryAdapter);

        headerLayout = (RelativeLayout) headerView.findViewById(R.id.Eo);
        headerLayout.setOnClickListener(this);

        topBarView.mLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vS, 0, 0, 0);
        topBarView.mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callbackListener != null) {
                    callbackListener.onNavigate(0);
                }
            }
        });

        indexView.setOnTouchLetterChangedListener(new TouchIndexView.OnTouchLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter, boolean showDialog) {
                if (showDialog) {
                    indexHintView.setVisibility(View.VISIBLE);
                    indexHintView.setText(letter);
                } else {
                    indexHintView.setVisibility(View.GONE);
                    indexHintView.setText(letter);
                }

                // A letter with no entry in the map leaves the scroll position unchanged.
                if (letterPositions != null && letterPositions.containsKey(letter)) {
                    int position = letterPositions.get(letter);
                    // Non-zero positions are shifted by one for the header row; for example,
                    // adapter index 5 selects list row 6, while index 0 selects row 0 so the
                    // header stays in view.
                    if (position != 0) {
                        countryListView.setSelection(position + 1);
                    } else {
                        countryListView.setSelection(position);
                    }
                }
            }
        });

        // The worker must be running before any 702 is posted, because threadHandler is bound to
        // its looper.
        workerThread = new HandlerThread("PhoneNumberThread");
        workerThread.start();
        threadHandler = new PhonenumberThreadHandler(this, workerThread.getLooper());
        // 802: request the country list
        handler.sendEmptyMessage(802);
    }

    public void onPause(){
    }

    public void quitThread() {
        // Once the looper quits, later sends to threadHandler are dropped, so responses that
        // arrive afterwards are never merged.
        workerThread.quit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A header tap navigates with 2; the retry view calls requestCountryList directly,
            // skipping the network check done for 802.
            case R.id.Eo:
                if (callbackListener != null) {
                    callbackListener.onNavigate(2);
                }
                break;
            case R.id.JZ:
                requestCountryList();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 811: refresh the adapter with the merged list
        if (msg.what == 811) {
            // Rebinds the adapter to resultNumbers and switches to the empty view if it holds no
            // rows, otherwise to the list.
            countryAdapter.setItems(resultNumbers);
            if (countryAdapter.getCount() == 0) {
                showEmpty();
            } else {
                showList();
            }
        }
        if (msg.what == 802) {
            // Offline, only a toast is shown and the current resultNumbers are displayed; on first
            // launch that list is still empty, so the empty view appears.
            if (!HttpUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToastText(activity, activity.getString(R.string.jO));
                handler.sendEmptyMessage(811);
                return;
            }
            requestCountryList();
        }
    }

    private void requestPhoneNumbers() {
        handler.sendEmptyMessage(802);
    }

    /**
     * Runs on the worker thread. A null argument adds nothing, so only the seven defaults are
     * section-marked; otherwise server entries are appended first, and markSectionHeaders fills
     * letterPositions while its result is added to resultNumbers.
     */
    private void mergePhoneNumbers(ArrayList<PhoneNumberBean> numberBeens) {
        if (numberBeens != null) {
            defaultNumbers.addAll(numberBeens);
        }
        resultNumbers.addAll(PhoneNumberHelper.getInstance().markSectionHeaders(defaultNumbers, letterPositions));
        notifyAdapter();
    }

    private void notifyAdapter() {
        // Posts 811 to the UI thread because adapter and views must not be touched from the
        // worker.
        if (handler != null) {
            handler.sendEmptyMessage(811);
        }
    }

    private void requestCountryList() {
        // A second call while a request is in flight neither shows loading nor enqueues another
        // request.
        if (requesting) {
            return;
        }
        requesting = true;
        showLoading();

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Cleared before the ignore check so a later request can still start even when
                // this response is dropped.
                requesting = false;
                if (ignoreResponses) {
                    return;
                }
                // A null bean takes the same route as a network failure.
                if (baseBean == null) {
                    onFailure(null, -1, null, null);
                    return;
                }
                // The bean is serialized back to JSON so the same string can be cached, have its
                // version read, and be parsed on the worker.
                Gson gson = new Gson();
                String json = gson.toJson(baseBean);
                if (!TextUtils.isEmpty(json)) {
                    PreferenceManager.putString(countryListKey, json);
                    int version = PhoneNumberBean.parseStringVersion(json);
                    PreferenceManager.putInt(countryListVersionKey, version);

                    // 702: parse the list on the worker thread
                    Message msg = threadHandler.obtainMessage();
                    msg.what = 702;
                    msg.obj = json;
                    threadHandler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(702);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean baseBean) {
                requesting = false;
                if (ignoreResponses) {
                    return;
                }
                // Sends 702 with no obj, so the worker merges null and the list falls back to the
                // seven defaults.
                threadHandler.sendEmptyMessage(702);
                LivingLog.logWarn("choosesongfragment", "加载失败");
            }
        };
        HttpClient.enqueue(new ModelRequest(HttpConstant.Login.countriesRegionsUrl, listener));
    }

    /**
     * Each show method hides the other states so only one of list, empty, error or loading is
     * visible; the index bar is shown only with the list.
     */
    private void showList() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        countryListView.setVisibility(View.VISIBLE);
        indexView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        countryListView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        countryListView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        countryListView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Static with a weak reference so messages queued on the worker do not keep the view alive.
     */
    private static class PhonenumberThreadHandler extends Handler {
        private WeakReference<PhoneNumberListsView> viewRef;

        public PhonenumberThreadHandler(PhoneNumberListsView view, Looper looper) {
            super(looper);
            viewRef = new WeakReference<PhoneNumberListsView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef == null) {
                return;
            }
            if (viewRef.get() != null) {
                try {
                    // obj holds the response JSON, or nothing when the request failed; in the
                    // empty case only the defaults are merged.
                    if (msg.what == 702) {
                        String json = (String) msg.obj;
                        ArrayList<PhoneNumberBean> numberBeens;
                        if (!TextUtils.isEmpty(json)) {
                            numberBeens = PhoneNumberBean.parseString(json);
                            viewRef.get().mergePhoneNumbers(numberBeens);
                        } else {
                            viewRef.get().mergePhoneNumbers(null);
                        }
                    }
                } catch (NullPointerException e) {

                }
            }
        }

    }
}
