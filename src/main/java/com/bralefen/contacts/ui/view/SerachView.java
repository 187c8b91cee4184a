/*
 * Builds a contact search panel: typing in the edit box posts a search request to a background
 * HandlerThread, which queries ImApi, splits each matching nickname into black and red pieces
 * around the keyword, and hands the entries back through a WeakHandler that refills the shared
 * results list and the adapter. start() must run before any search, since it creates the thread
 * and searchHandler and registers for EventBus close events; release() quits the thread and
 * unregisters. The host hears about closing and chat opening through ChatClickListerner codes: 0
 * on a close event, 1 on cancel with empty input, 2 when the adapter opens a chat.
 */
package com.bralefen.contacts.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.contacts.adapter.ConstactsAdapter;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.model.ColoseEventBusModel;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtilsLite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SerachView implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Created anew in each start() and quit in release(); its looper runs ContactsThreadHandler.
     */
    private HandlerThread searchThread = null;
    /**
     * Null until start() runs; text changes and the cancel button post message 521 to it.
     */
    private ContactsThreadHandler searchHandler;
    private ConstactsAdapter adapter;
    private FragmentActivity activity;
    private RelativeLayout barLayout;
    private RelativeLayout contentLayout;
    private TextView cancelText;
    private ListView listView;
    private EditText searchEdit;
    private View rootView;
    private ImageView deleteImage;
    private ImageView serachImage;
    private View upperlayout;
    /**
     * Passed to the adapter; the value 1 also sets the upper layout height to 75dp in initViews().
     */
    private int displayType = 0;
    /**
     * Receives message 621 with the finished entries and calls back into handleMessage().
     */
    private WeakHandler handler = new WeakHandler(this);
    private String keyword = "";
    /**
     * Cleared and refilled in place by handleMessage() rather than replaced, unless it is null,
     * and handed to the adapter by refreshAdapter().
     */
    public ArrayList<ContactsEntry> results = new ArrayList<ContactsEntry>();
    private int sourceType = 1;
    private ChatClickListerner clickListener = null;
    /**
     * Read once, when initViews() builds the adapter during construction, so changing it later
     * does not reach the adapter.
     */
    public boolean selectable = false;


    /**
     * Inflates and wires the views and asks for the keyboard, but creates no search thread;
     * start() must be called before the user can type.
     */
    public SerachView(int displayType, FragmentActivity activity, int sourceType, boolean isselect) {
        this.displayType = displayType;
        this.selectable = isselect;
        this.activity = activity;
        this.sourceType = sourceType;
        initViews();

    }

    public View getUpperLayout() {
        return this.upperlayout;
    }

    public void setClickListener(ChatClickListerner clickListener) {
        this.clickListener = clickListener;
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        // Inflated with the application context and no parent, so the host must attach
        // getRootView() itself.
        this.rootView = LinearLayout.inflate(AppEnvLite.getContext(), R.layout.view_serachcontacts, null);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.serachcontact_layout);
        barLayout = (RelativeLayout) rootView.findViewById(R.id.serachcontact_barlayout_dialogtype);
        deleteImage = (ImageView) rootView.findViewById(R.id.serachcontact_image_delete);
        deleteImage.setOnClickListener(this);
        serachImage = (ImageView) rootView.findViewById(R.id.serachcontact_image_serach);
        serachImage.setOnClickListener(this);
        cancelText = (TextView) rootView.findViewById(R.id.serachcontact_barlayout_textview_cancle);
        cancelText.setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.serachcontact_edittext_serach);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Each non-empty change posts its own 521 message, so fast typing queues several
                // searches; each one reads the edit box when it runs, not the text of this
                // keystroke.
                if (!TextUtils.isEmpty(sequence.toString())) {
                    cancelText.setText(StringUtilsLite.getString(R.string.contact_search));
                    searchHandler.sendEmptyMessage(521);
                } else {
                    // Empty text clears the list without searching so stale matches don't stay on
                    // screen.
                    if (results != null && results.size() > 0) {
                        results.clear();
                        refreshAdapter();
                    }
                    cancelText.setText(StringUtilsLite.getString(R.string.contact_cancel));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        upperlayout = rootView.findViewById(R.id.serachcontact_layout_upp);
        listView = (ListView) rootView.findViewById(R.id.serachcontact_listview);
        adapter = new ConstactsAdapter(1, activity, displayType, sourceType, selectable);
        listView.setAdapter(adapter);
        adapter.setOpenChatViewListener(new ConstactsAdapter.OpenChatViewListener() {

            @Override
            public void onOpenChat() {
                // Code 2 tells the host a chat was opened from a result.
                if (clickListener != null)
                    clickListener.onClick(2);
            }
        });
        // Only displayType 1 changes the layout; 75dp is converted to pixels for the current
        // density.
        if (displayType != 0) {
            if (displayType == 1) {
                DisplayMetrics dm = new DisplayMetrics();
                dm = AppEnvLite.getContext().getResources().getDisplayMetrics();
                int px = dpToPx(AppEnvLite.getContext(), 75);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) upperlayout.getLayoutParams();
                linearParams.height = (px);
                upperlayout.setLayoutParams(linearParams);
            }
        }
        showKeyboard();
    }

    /**
     * Runs on the search thread via message 521. An empty box does nothing; a null answer from
     * ImApi still sends 621 with no object, which refreshes the adapter but keeps the previous
     * results.
     */
    public void searchContacts() {
        String newText = searchEdit.getText().toString();
        synchronized (newText) {
            if (!TextUtils.isEmpty(newText)) {
                List<ContactBean> beans = ImApi.getInstance().searchContacts(newText);
                if (beans != null) {
                    ArrayList<ContactsEntry> results = buildSearchResults(beans, newText);
                    // The new entries go to the handler's thread, which refills the shared list.
                    Message msg = Message.obtain();
                    msg.what = 621;
                    msg.obj = results;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(621);
                }
            }
        }
    }

    /**
     * Turns each bean into an entry whose highlightName marks every non-overlapping,
     * case-sensitive occurrence of seartext in red and the text between in black. For nickname
     * "abcab" and seartext "ab": the match at 0 gives no black prefix and red "ab", lastIndex 2;
     * the match at 3 gives black "c" and red "ab"; no match follows and the tail from 5 is empty.
     * The pieces are red "ab", black "c", red "ab". A nickname without the exact keyword yields no
     * pieces and an empty highlighted name.
     */
    private ArrayList<ContactsEntry> buildSearchResults(List<ContactBean> beans, String seartext) {
        ArrayList<ContactsEntry> temps = new ArrayList<ContactsEntry>();;

        for (int i = 0; i < beans.size(); i++) {
            ContactsEntry contactsEntry = new ContactsEntry();
            contactsEntry.contact = beans.get(i);
            ArrayList<String> strategys = new ArrayList<String>();
            ArrayList<Integer> colorStrategys = new ArrayList<Integer>();
            StringBuffer buffer = new StringBuffer();
            String targetStr = contactsEntry.contact.getNickname();
            int start = -1;
            int end = 0;
            start = targetStr.indexOf(seartext, end);
            int lastIndex = 0;
            while (start >= 0) {
                String nomalstr = targetStr.substring(lastIndex, start);
                // The next indexOf starts at end, past this match, which keeps matches from
                // overlapping.
                end = start + seartext.length();
                String redstr = targetStr.substring(start, end);
                if (!TextUtils.isEmpty(nomalstr)) {
                    strategys.add(nomalstr);
                    colorStrategys.add(R.color.color_black);
                    buffer.append("%s");
                }
                if (!TextUtils.isEmpty(redstr)) {
                    strategys.add(redstr);
                    colorStrategys.add(R.color.color_red);
                    buffer.append("%s");
                }
                lastIndex = end;
                start = targetStr.indexOf(seartext, end);
                if (start < 0) {
                    // 处理最后一个字符串在之后
                    String endstr = targetStr.substring(end);
                    if (!TextUtils.isEmpty(endstr)) {
                        strategys.add(endstr);
                        colorStrategys.add(R.color.color_black);
                        buffer.append("%s");
                    }
                }
            }
            contactsEntry.highlightName = buildHighlightedText(AppEnvLite.getContext(), buffer.toString(), colorStrategys,
                    strategys);
            contactsEntry.type = 1;
            temps.add(contactsEntry);
        }

        return temps;
    }

    /**
     * Joins the pieces into one text and colors each range in turn, so colorStyle must hold at
     * least as many entries as strings. With pieces "ab", "c", "ab" the spans cover 0 to 2, 2 to 3
     * and 3 to 5.
     */
    public SpannableStringBuilder buildHighlightedText(Context context, String source,
            ArrayList<Integer> colorStyle, ArrayList<String> strings) {
        int len = strings.size();
        int start = 0;
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            stringBuffer.append(strings.get(i));
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                stringBuffer.toString());
        for (int i = 0; i < len; i++) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(colorStyle.get(i))), start,
                    start + strings.get(i).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            start += strings.get(i).length();
        }
        return spannableStringBuilder;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.serachcontact_image_delete) {
            // Clearing the text fires onTextChanged with empty input, which empties the results
            // and relabels the button as cancel.
            searchEdit.setText("");
        }
        if (v.getId() == R.id.serachcontact_barlayout_textview_cancle) {
            hideKeyboard();
            if (searchEdit.length() == 0) {
                // 当输入框没有内容时点取消按钮，表明关闭界面
                if (clickListener != null)
                    clickListener.onClick(1);
            } else {
                // With text present the same button acts as search and re-runs the query.
                searchHandler.sendEmptyMessage(521);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // 搜索完成，刷新列表
        if (msg.what == 621) {
            // A 621 without an object leaves the old results in place but still refreshes the
            // adapter.
            if (msg.obj != null) {
                if (results == null)
                    results = new ArrayList<ContactsEntry>();
                else
                    results.clear();
                results.addAll((ArrayList<ContactsEntry>) msg.obj);
            }
            refreshAdapter();
        }

    }

    private void refreshAdapter() {
        adapter.setEntries(results);
    }

    /**
     * Delivered on the main thread while registered between start() and release(); type 1 asks the
     * host to close through code 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ColoseEventBusModel model) {
        if (model == null)
            return;
        if (model.type == 1) {
            if (clickListener != null)
                clickListener.onClick(0);
        }
    }

    // 在后台线程执行搜索
    static class ContactsThreadHandler extends Handler {
        /**
         * Holds the view weakly so messages queued on the search looper don't keep it alive; once
         * it is collected, messages are dropped.
         */
        private WeakReference<SerachView> mWeakManager;

        public ContactsThreadHandler(SerachView manager, Looper looper) {
            super(looper);
            mWeakManager = new WeakReference<SerachView>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            SerachView tempManager = mWeakManager.get();
            if (tempManager == null)
                return;
            if (msg.what == 521)
                tempManager.searchContacts();
        }

    }

    public void start() {
        // Registers at most once, since EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().register(this);
        // A start() on each return to the foreground quits the earlier thread first.
        if (searchThread != null)
            searchThread.quit();
        searchThread = new HandlerThread("constactSerachThread");
        searchThread.start();
        // getLooper() waits until the new thread has its looper, so searchHandler is ready as soon
        // as this returns.
        searchHandler = new ContactsThreadHandler(this, searchThread.getLooper());
        showKeyboard();
    }

    /**
     * Expects start() to have run, since searchThread is only created there; quitting the looper
     * drops any searches still queued.
     */
    public void release() {
        searchThread.quit();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this))
            EventBusManager.getInstance().getEventBus().unregister(this);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppEnvLite.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        // Focus is requested first so the keyboard has a view to attach to.
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) AppEnvLite.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 75dp at density 1.5 gives
        // 112.5, plus 0.5 is 113.0, so 113.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5);
    }

}
