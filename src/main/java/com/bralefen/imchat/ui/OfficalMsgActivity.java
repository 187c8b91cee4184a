/*
 * Shows a scrollable list of official messages, loading older pages on a background thread and
 * appending pushed messages as they arrive. onCreate starts a HandlerThread and sends 503, which
 * reads a starting id from PushDataManager and then sends 501; each pull-down refresh sends 501
 * again after 400 ms. On the worker thread, loadMessages fetches a page, advances messageOffset
 * and hands the list back through the WeakHandler as 1301, where onMessagesLoaded prepends it and
 * restores the scroll position. EventBus push messages of types 25, 26, 28 and 118 become new rows
 * at the end, and tapping a row that has a scheme opens it in an in-app web page.
 */
package com.bralefen.imchat.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfficalMsgActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {
    private RefreshListView listView;
    /**
     * Receives the 1301 and 1302 messages and routes them to handleMessage below through the
     * WeakHandler.IHandler interface.
     */
    private WeakHandler handler = new WeakHandler(this);
    private OfficalAdapter adapter;
    private TopBarView topBar;
    /**
     * The worker thread and its handler run loadMessages off the UI code. The thread is quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    private OfficalThreadHandler threadHandler;
    /**
     * Comes from the "horizonta" extra: 1 locks the screen to landscape, and any other value locks
     * it to portrait.
     */
    private int orientation = 0;
    /**
     * Comes from the "isZhubo" extra and defaults to 1 when the extra is absent.
     */
    private int anchorMode = 1;
    /**
     * Overwritten by every getView call, so it holds the entry of whichever row was bound last
     * rather than any selection.
     */
    private OfficalMessageEntry currentEntry;
    /**
     * The number of entries fetched so far, sent as the offset of the next page. For example,
     * pages of 20 and then 15 give 35. Rows added by pushes are not counted.
     */
    private int messageOffset = 0;
    /**
     * The pixel top of the second visible child, taken just before new rows are inserted.
     * onMessagesLoaded always sets it before showMessages reads it, so the initial 20 is never
     * used for scrolling.
     */
    private int listTop = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_officalmsgactivity);
        // Each extra is read only when present, so the field defaults above hold otherwise.
        if (this.getIntent() != null) {
            if (getIntent().hasExtra("horizonta"))
                orientation = getIntent().getIntExtra("horizonta", 0);
            if (getIntent().hasExtra("isZhubo"))
                anchorMode = getIntent().getIntExtra("isZhubo", 1);
        }
        LivingLog.debug("OfficalMsgActivity", "horizonta===" + orientation);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        topBar = (TopBarView) findViewById(R.id.activity_officalmsgactivity_barlayout);
        listView = (RefreshListView) findViewById(R.id.activity_officalmsgactivity_listview);
        // Only the header refresh is enabled, because older messages are inserted at the top of
        // the list.
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);
        listView.setScrollBackTime(200);
        listView.setFinishStayTime(0);
        listView.setRefreshMinTime(0);

        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                // The listener is attached before threadHandler exists, so a refresh fired in that
                // window does nothing. Otherwise, 501 loads the next page on the worker thread
                // after 400 ms.
                if (threadHandler != null)
                    threadHandler.sendEmptyMessageDelayed(501, 400);
            }

            @Override
            public void footerRefresh() {

            }

        });
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficalMsgActivity.this.finish();
            }
        });
        topBar.rightButton.setVisibility(View.GONE);
        topBar.titleView.setText(StringUtilsLite.getString(R.string.imchat_bralefen_official));
        adapter = new OfficalAdapter(this.getApplicationContext());
        listView.setAdapter(adapter);
        // Checking first avoids registering twice. onDestroy removes the registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().register(this);
        // The thread must be started before getLooper can return its looper. The first 503 then
        // starts the initial load.
        handlerThread = new HandlerThread("imchatThread");
        handlerThread.start();
        threadHandler = new OfficalThreadHandler(this, handlerThread.getLooper());
        threadHandler.sendEmptyMessage(503);
    }

    /**
     * Runs on the worker looper and holds the activity weakly, so queued messages do not keep it
     * reachable.
     */
    static class OfficalThreadHandler extends Handler {

        private WeakReference<OfficalMsgActivity> activityRef;
        /**
         * Set only when 503 arrives and reused for every later 501, so all pages share one anchor
         * while messageOffset moves forward.
         */
        private long lastMessageId = 0;

        public OfficalThreadHandler(OfficalMsgActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<OfficalMsgActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OfficalMsgActivity activity = activityRef.get();
            // The activity may already be collected when a delayed message runs. In that case the
            // message is dropped.
            if (activity == null)
                return;
            // 503 reads the starting point once, then falls through to loading a page (501)
            if (msg.what == 503) {
                lastMessageId = PushDataManager.getInstance().getMaxOfficialTime();
                sendEmptyMessage(501);
            }
            if (msg.what == 501)
                activity.loadMessages(lastMessageId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float y = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 1301 carries a loaded page in msg.obj, and 1302 scrolls to the last position after the first
     * page is shown.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1301:
                onMessagesLoaded((ArrayList<OfficalMessageEntry>) msg.obj);
                break;
            case 1302:
                listView.setSelection(listView.getCount() - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the worker thread. The offset moves forward only for a non-empty result, but a
     * null or empty list is still posted so the refresh can finish and the user gets the no-more
     * toast.
     */
    private void loadMessages(long lastMessageId) {
        ArrayList<OfficalMessageEntry> list = ImApi.getInstance().getOfficialMessages(messageOffset, lastMessageId);
        if (list != null && list.size() > 0)
            messageOffset += list.size();
        postEntries(1301, list);
    }

    /**
     * Wraps the list in a handler message so the adapter is changed through handleMessage rather
     * than directly from the worker thread.
     */
    private synchronized void postEntries(int what, ArrayList<OfficalMessageEntry> list) {
        Message msg = handler.obtainMessage(what);
        msg.obj = list;
        handler.sendMessage(msg);
    }

    /**
     * Captures where the second child sits before the data changes, or uses 0 when fewer than two
     * children exist, so showMessages can put the same row back at the same pixel offset.
     */
    private void onMessagesLoaded(ArrayList<OfficalMessageEntry> obj) {
        if (listView.getChildAt(1) != null)
            listTop = listView.getChildAt(1).getTop();
        else
            listTop = 0;
        showMessages(obj);
        // Ends the refresh animation whether or not anything was loaded.
        listView.setHeaderRefreshFinish(true);
    }

    /**
     * There are four cases. If rows exist and the page is non-empty, it prepends and restores the
     * position. If rows exist and the page is empty, it ends the refresh and shows a toast. If the
     * list is empty and the page is non-empty, it prepends and scrolls to the end after 100 ms. If
     * both are empty, it only shows the toast.
     */
    private void showMessages(ArrayList<OfficalMessageEntry> obj) {
        if (adapter.entries != null && adapter.entries.size() > 0) {
            if (obj != null && obj.size() > 0) {
                adapter.prependEntries(obj);
                // After prepending, the row that was at position 1 moves by the page size. For
                // example, with 10 new entries it is now at 11, and placing 11 at listTop leaves
                // the visible content where it was.
                listView.setSelectionFromTop(obj.size() + 1, listTop);
            } else {
                listView.setHeaderRefreshFinish(true);
                ToastUtils.showToast(this.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_no_more));
            }
        } else if (obj != null && obj.size() > 0) {
            adapter.prependEntries(obj);
            handler.sendEmptyMessageDelayed(1302, 100);
        } else {
            ToastUtils.showToast(this.getApplicationContext(), StringUtilsLite.getString(R.string.imchat_no_more));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * An inner class, so row clicks can read anchorMode and start pages from the activity.
     */
    class OfficalAdapter extends BaseAdapter {
        private Context context;
        /**
         * Public because showMessages checks its size to decide between the first-page path and
         * the prepend path.
         */
        public ArrayList<OfficalMessageEntry> entries = new ArrayList<OfficalMessageEntry>();

        public OfficalAdapter(Context context) {
            this.context = context;
        }

        public synchronized void setEntries(ArrayList<OfficalMessageEntry> entries) {
            this.entries.clear();
            this.entries.addAll(entries);
            adapter.notifyDataSetChanged();
        }

        public synchronized void replaceEntries(ArrayList<OfficalMessageEntry> entries) {
            this.entries.clear();
            this.entries.addAll(entries);
            this.notifyDataSetChanged();
        }

        /**
         * Inserting at index 0 keeps the page's own order and places it ahead of every existing
         * row.
         */
        public synchronized void prependEntries(ArrayList<OfficalMessageEntry> entries) {
            this.entries.addAll(0, entries);
            this.notifyDataSetChanged();
        }

        /**
         * Used for pushed messages, which go after every loaded row.
         */
        public synchronized void addEntry(OfficalMessageEntry entry) {
            this.entries.add(entry);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            if (entries != null)
                return entries.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns 1 for video rows and 0 otherwise, and 0 for a null entry. Android requires every
         * value to stay below getViewTypeCount, which is 2.
         */
        @Override
        public int getItemViewType(int position) {
            return entries.get(position) != null ? entries.get(position).viewType : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Inflates the video or plain layout by viewType and caches its views in an AdapterHolder
         * stored as the view's tag. The list recycles views only within one type, so a cached
         * holder always matches its layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            currentEntry = entries.get(position);
            if (currentEntry != null) {
                AdapterHolder holder = null;
                if (convertView == null) {
                    holder = new AdapterHolder();
                    if (currentEntry.viewType == 1) {
                        convertView = LinearLayout.inflate(context, R.layout.view_officalmsglistview_item_video, null);
                        holder.videoIcon = (RoundedImageView) convertView.findViewById(R.id.chat_left_videogift_imageview_video_icon);
                        holder.titleView = (TextView) convertView.findViewById(R.id.view_offical_textview_texttitle);
                    } else {
                        convertView = LinearLayout.inflate(context, R.layout.view_officalmsglistview_item, null);
                    }
                    holder.timeView = (TextView) convertView.findViewById(R.id.view_offical_text_textview_time);
                    holder.contentView = (TextView) convertView.findViewById(R.id.view_offical_textview_textcontent);
                    holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.view_official_layout_textdetail);
                    holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.view_offical_conlayout);
                    convertView.setTag(holder);
                } else {
                    holder = (AdapterHolder) convertView.getTag();
                }
                // Every text is set on each bind, with an empty string for missing contents, so a
                // recycled row never shows the previous entry's text.
                if (currentEntry.viewType == 1) {
                    FrescoImageLoader.getInstance().loadImage(holder.videoIcon, currentEntry.cover);
                    holder.titleView.setText(currentEntry.title);
                    if (!TextUtils.isEmpty(currentEntry.contents))
                        holder.contentView.setText(currentEntry.contents);
                    else
                        holder.contentView.setText("");
                } else {
                    if (!TextUtils.isEmpty(currentEntry.contents))
                        holder.contentView.setText(currentEntry.contents);
                    else
                        holder.contentView.setText("");
                }
                // With a scheme, the row shows its detail area and keeps the entry as the tag that
                // MyAdapterListener reads. Without one, the listener is removed so a recycled row
                // stops responding to taps.
                if (!TextUtils.isEmpty(currentEntry.scheme)) {
                    holder.detailLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setTag(currentEntry);
                    holder.contentLayout.setOnClickListener(new MyAdapterListener());
                } else {
                    holder.contentLayout.setOnClickListener(null);
                    holder.detailLayout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(currentEntry.showTime)) {
                    holder.timeView.setText(currentEntry.showTime);
                } else {
                    holder.timeView.setText("");
                }
            }
            return convertView;
        }

        /**
         * Reads the entry from the tapped view's tag. A scheme containing "lotteryrecords" is
         * opened directly. Any other scheme opens with sharing on only when shareTitle,
         * shareContent, shareImage and shareLinkurl are all non-empty, so a URI lacking only
         * shareLinkurl opens with sharing off.
         */
        class MyAdapterListener implements View.OnClickListener {
            private MyAdapterListener() {
            }

            @Override
            public void onClick(View v) {
                // Only the content layout carries this listener and the entry tag.
                if (v.getId() == R.id.view_offical_conlayout) {
                    OfficalMessageEntry entryTag = (OfficalMessageEntry) v.getTag();
                    if (entryTag == null || TextUtils.isEmpty(entryTag.scheme))
                        return;
                    String scheme = entryTag.scheme;
                    if (TextUtils.isEmpty(scheme))
                        return;
                    if (anchorMode != 1) {
                        int mode = anchorMode;
                    }
                    Uri uri = Uri.parse(scheme);
                    if (!TextUtils.isEmpty(scheme) && scheme.contains("lotteryrecords")) {
                        JumpUtils.H5Inner.create(scheme).start(OfficalMsgActivity.this);
                        return;
                    }
                    String shareTitle = uri.getQueryParameter("shareTitle");
                    String shareContent = uri.getQueryParameter("shareContent");
                    String shareImage = uri.getQueryParameter("shareImage");
                    String shareLinkurl = uri.getQueryParameter("shareLinkurl");
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(scheme);
                    if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareContent)
                            && !TextUtils.isEmpty(shareImage) && !TextUtils.isEmpty(shareLinkurl))
                        inner.setShare(true);
                    else
                        inner.setShare(false);
                    inner.start(OfficalMsgActivity.this);
                }

            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly. Events that arrive
     * after isDestroy is set are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage basemessage) {
        if (isDestroy)
            return;
        switch (basemessage.mType) {
            case 25:
            case 26:
            case 28:
            case 118:
                addPushMessage(basemessage);
                break;
            default:
                break;
        }
    }

    /**
     * Only PushOfficialBean instances are converted. Innertype 1 becomes a video row titled from
     * title, and anything else becomes a plain row titled from mTitle.
     */
    private void addPushMessage(BasePushMessage messageEntry) {
        if (messageEntry == null || !(messageEntry instanceof PushOfficialBean))
            return;
        PushOfficialBean groupMessageEntry = (PushOfficialBean) messageEntry;
        OfficalMessageEntry officalMessage = new OfficalMessageEntry();
        officalMessage.contents = groupMessageEntry.contents;
        officalMessage.scheme = groupMessageEntry.scheme;
        officalMessage.mText = groupMessageEntry.mText;
        officalMessage.cover = groupMessageEntry.cover;
        officalMessage.innertype = groupMessageEntry.innertype;
        if (officalMessage.innertype == 1) {
            officalMessage.viewType = 1;
            officalMessage.title = groupMessageEntry.title;

        } else {
            officalMessage.viewType = 0;
            officalMessage.title = groupMessageEntry.mTitle;
        }
        officalMessage.status = groupMessageEntry.status;
        // The time label is formatted once here from mTime and then shown as-is by getView.
        officalMessage.showTime = TimeUtils.formatDayRelativeClock(groupMessageEntry.mTime);
        adapter.addEntry(officalMessage);
        // The row is appended to the list, and then official messages are marked read.
        PushDataManager.getInstance().markOfficialRead();
    }

    /**
     * Unregisters from EventBus so no more pushes reach a finished activity. It then quits the
     * worker looper, which drops any queued 501 or 503 messages.
     */
    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().unregister(this);
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Caches one row's views. videoIcon and titleView are looked up only for viewType 1 rows.
     */
    public static class AdapterHolder {
        public TextView timeView;
        public TextView contentView;
        public TextView titleView;
        public RoundedImageView videoIcon;
        public TextView subTitleView;
        public LinearLayout detailLayout;
        public RelativeLayout contentLayout;
    }

}
