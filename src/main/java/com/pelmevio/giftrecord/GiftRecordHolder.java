/*
 * Shows a room's gift record in a dialog that opens when the record view is tapped or the touch
 * area is swiped left, and closes on a second tap or a right swipe. Each time the dialog opens, a
 * page of records is requested from the server from the stored offset. The response updates the
 * paging state and appends rows, and reaching the end of the list asks for the next page while
 * more remain. Gift messages that arrive while the dialog is open are added as rows. Room event 1
 * sets showGiftRecord, which gates both showing and loading, and dismissing the dialog resets the
 * paging state.
 */
package com.pelmevio.giftrecord;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnv;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.holder.BaseViewHolder;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GiftRecordHolder extends BaseViewHolder {

    private TextView recordView;
    private View touchArea;
    private GiftRecordDialog recordDialog;
    /**
     * Server-reported flag for further pages. Load-more requests are skipped while it is false,
     * and dismissing the dialog sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Paging cursor sent with each request. It is copied from the last response and reset to 0 on
     * dismiss, so reopening the dialog starts from the first page.
     */
    private int offset;
    /**
     * Collects copies of an all-mic gift until their count reaches the gift's receiver count.
     */
    private List<ChatGift> chatGifts = new LinkedList<>();
    private SecurityPostModelRequest<BaseBean> recordRequest;
    /**
     * -1 means edit mode has not yet been set from a response since the dialog last opened. The
     * first response sets it to 0, so later pages cannot change the send button.
     */
    private int sendButtonState = -1;
    private OnGiftRecordItemListener itemListener;
    /**
     * Starts false, so showDialog and loadGiftRecords do nothing until room event 1 enables them.
     */
    private boolean showGiftRecord = false;

    @Override
    public void onCreate(int sn) {
        recordView = (TextView) findView(R.id.pk);
        touchArea = findView(R.id.oe);

        touchArea.setOnTouchListener(new View.OnTouchListener() {
            // Updated after every move event, so dx is the distance since the previous event, not
            // since the finger went down. A single move 70 px to the left gives dx = -70 and opens
            // the dialog.
            int lastX;
            int lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        Log.i("dev", "GiftRecordHolder---ACTION_MOVE：" + dx);
                        if (dx <= -60) {
                            // Without this guard, every further leftward move past the threshold
                            // would reopen the dialog and queue another record request.
                            if (recordDialog == null || !(recordDialog.isShowing())){
                                showDialog();
                                loadGiftRecords();
                            }
                        } else if (dx > 60) {
                            dismissDialog();
                        }
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                // Returning true consumes the whole gesture, so the area keeps receiving the move
                // events that the swipe detection needs.
                return true;
            }
        });

        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a toast and does not return, so the dialog still toggles while
                // offline.
                if (!HttpUtils.isNetworkConnected(AppEnv.getAppContext())) {//if not network connect
                    ToastUtils.showToastRes(getContext(), R.string.jO);
                }
                if (recordDialog != null && recordDialog.isShowing()) {
                    dismissDialog();
                } else {
                    showDialog();
                    loadGiftRecords();
                }
            }
        });
    }

    private void showDialog() {
        if (!showGiftRecord){
            return;
        }
        // The dialog and its listeners are built once and reused on later opens.
        if (recordDialog == null) {
            recordDialog = new GiftRecordDialog(getContext());
            recordDialog.setEditMode(false);
            recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Resetting on dismiss makes the next open request from offset 0 and lets the
                    // first response set edit mode again.
                    hasMore = true;
                    offset = 0;
                    sendButtonState = -1;
                    recordDialog.setHasMore(true);
                    recordDialog.setEditMode(false);
                }
            });
            recordDialog.adapter.setOnContentClickListener(new GiftRecordAdapter.OnContentClickListener() {
                @Override
                public void onContentClick(GiftRecordItemBean itemBean) {
                    if (recordDialog != null) {
                        recordDialog.dismiss();
                    }
                    // Rows without a sender are not forwarded, but the dialog is still dismissed.
                    if (itemListener != null && itemBean.sender != null) {
                        itemListener.onGiftItemClick(itemBean);
                    }
                }
            });
            recordDialog.adapter.setOnLoadMoreListener(new GiftRecordAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore(GiftRecordItemBean itemBean) {
                    if (!HttpUtils.isNetworkConnected(AppEnv.getAppContext())) {//if not network connect
                        ToastUtils.showToastRes(getContext(), R.string.jO);
                        return;
                    }
                    // Stops requests once the server has reported that there are no more pages.
                    if (hasMore) {
                        loadGiftRecords();
                    }
                }
            });
            recordDialog.adapter.setOnMsgClickListener(new GiftRecordAdapter.OnMsgClickListener() {
                @Override
                public void onMsgClick(GiftRecordItemBean itemBean) {
                    if (!HttpUtils.isNetworkConnected(AppEnv.getAppContext())) {//if not network connect
                        ToastUtils.showToastRes(getContext(), R.string.jO);
                        return;
                    }
                    if (itemBean != null && itemBean.sender != null) {
                        sendGiftMessage(itemBean.sender.uid);
                    }
                }
            });
        }
        recordDialog.show();
    }

    // A gift to all mics arrives once per receiver; record it only once all copies are in
    private boolean handleQuanmaiGift(BaseChatText chatText) {
        if (chatText instanceof ChatGift) {
            ChatGift chatGift = (ChatGift) chatText;
            if (chatGift.type == 60 && chatGift.isFirstProomQuanmaiQiftMessage) {
                // Only type-60 messages flagged as all-mic are held here. With mReceiverSize 3,
                // the first two calls only store the copy. The third call reaches 3, clears the
                // list and adds a single row. The method returns true in every held case so that
                // the caller never adds a copy on its own.
                if (chatGifts.size() < chatGift.mReceiverSize) {
                    chatGifts.add(chatGift);
                }
                if (chatGifts.size() == chatGift.mReceiverSize) {
                    chatGifts.clear();
                    addGiftItem(chatText);
                }
                return true;
            }
        }
        return false;
    }

    public void addChatMessage(BaseChatText chatText) {
        // Live messages are turned into rows only while the dialog is showing, and are otherwise
        // dropped here.
        if (recordDialog != null && recordDialog.isShowing()) {
            if (handleQuanmaiGift(chatText)) {
                return;
            }
            addGiftItem(chatText);
        }
    }

    /**
     * Messages that are not gifts are ignored. The message author becomes the row's sender.
     */
    private void addGiftItem(BaseChatText chatText) {
        if (chatText instanceof ChatGift) {
            ChatGift chatGift = (ChatGift) chatText;
            GiftRecordItemBean recordItemBean = new GiftRecordItemBean();
            GiftRecordItemBean.SenderBean senderBean = new GiftRecordItemBean.SenderBean();
            senderBean.uid = chatGift.mAuthorBean.uid;
            senderBean.nickname = chatGift.mAuthorBean.nickname;
            recordItemBean.sender = senderBean;
            recordItemBean.time = chatGift.time;
            recordItemBean.cxt = buildGiftText(chatGift);
            recordDialog.addNewRecord(recordItemBean);
            recordDialog.updateEmptyView();
        }
    }

    /**
     * Builds the row text from a localized prefix, a space, the receiver, two spaces, the gift
     * name and an optional count. The receiver is the fixed all-mic text, the receiver's plain
     * nickname when the receiver is the current user, or otherwise the verified name. A custom
     * repeat number of 5 appends "x5", while a number of 0 or less appends nothing.
     */
    public static String buildGiftText(ChatGift chatGift) {
        StringBuilder builder = new StringBuilder();
        builder.append(BaseApplication.getInstance().getResources().getString(R.string.bH)).append(" ");
        if (chatGift.isFirstProomQuanmaiQiftMessage) {
            builder.append("全麦");
        } else {
            if (chatGift.mReceiver.uid.equals(UserUtils.getUid())) {
                builder.append(chatGift.mReceiver.nickname);
            } else {
                builder.append(chatGift.mReceiver.getVerifiedName());
            }
        }
        builder.append(" ").append(" ");

        if (chatGift.mGiftBean != null) {
            builder.append(chatGift.mGiftBean.giftname);
        }

        if (chatGift.mGiftBean != null
                && chatGift.mGiftBean.relativeInfo != null
                && chatGift.mGiftBean.relativeInfo.customRepeat != null
                && chatGift.mGiftBean.relativeInfo.customRepeat.number > 0) {
            builder.append("x" + chatGift.mGiftBean.relativeInfo.customRepeat.number);
        }
        Log.i("dev", "GiftRecordHolder addChatMessage:" + builder.toString());
        return builder.toString();
    }

    /**
     * Sends a request to the private-letters URL with the room ids, when present, and the receiver
     * uid as GET parameters. A response shows a fixed sent toast and a failure shows the server
     * message.
     */
    private void sendGiftMessage(final String uid) {
        String url = HttpConstant.Other.privateLettersUrl;
        ModelRequest modelRequest = new ModelRequest<>(url, new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                BaseBean baseBean = (BaseBean) response;
                handleAsyncIgnored(baseBean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                BaseBean baseBean = (BaseBean) response;
                showErrorToast(error, errno, msg, baseBean);
            }

            @Override
            public void onResponse(Object response) {
                BaseBean baseBean = (BaseBean) response;
                showSentToast(baseBean);
            }

            public void handleAsyncIgnored(BaseBean baseBean) {

            }

            public void showSentToast(BaseBean baseBean) {
                ToastUtils.showToastText(getContext(), "已发送");
            }

            public void showErrorToast(HttpError error, int errno, String msg, BaseBean baseBean) {
                ToastUtils.showToastText(getContext(), msg);
            }
        });
        if (getRoomData().liveFeed != null) {
            modelRequest.addGetParameter("roomid", getRoomData().liveFeed.publicroom);
            modelRequest.addGetParameter("liveid", getRoomData().liveFeed.relateid);
        }

        modelRequest.addGetParameter("receiver", uid);
        HttpClient.enqueue(modelRequest);
    }

    /**
     * Requests one page of records at the current offset. The previous request's listener is
     * cleared before it is replaced, so only the newest request keeps a callback into this holder.
     */
    private void loadGiftRecords() {
        if (!showGiftRecord){
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.giftRecordUrl, param);
        if (recordRequest != null) {
            recordRequest.setListener(null);
            recordRequest = null;
        }
        recordRequest = new SecurityPostModelRequest<>(url, new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                GiftRecordBean giftsRsp = (GiftRecordBean) response;
                handleAsyncResponse(giftsRsp);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                GiftRecordBean giftsRsp = (GiftRecordBean) response;
                handleFailure(error, errno, msg, giftsRsp);
            }

            @Override
            public void onResponse(Object response) {
                GiftRecordBean giftsRsp = (GiftRecordBean) response;
                handleResponse(giftsRsp);
            }

            public void handleFailure(HttpError error, int errno, String msg, GiftRecordBean giftsRsp) {
                // Every callback ignores its result once the dialog is closed or was never
                // created.
                if (recordDialog == null || !recordDialog.isShowing()) {
                    return;
                }
                recordDialog.updateEmptyView();
            }

            public void handleAsyncResponse(GiftRecordBean giftsRsp) {
                if (recordDialog == null || !recordDialog.isShowing()) {
                    return;
                }
            }

            public void handleResponse(GiftRecordBean giftsRsp) {
                if (recordDialog == null || !recordDialog.isShowing()) {
                    return;
                }
                if (giftsRsp != null) {
                    // Paging state comes from the server response, and the next load-more request
                    // sends this offset back.
                    hasMore = giftsRsp.more;
                    offset = giftsRsp.offset;
                    // Edit mode, which controls whether the send button is shown, is applied only
                    // from the first response after the dialog opens.
                    if (sendButtonState == -1) {
                        recordDialog.setEditMode(giftsRsp.show_send_btn);
                        sendButtonState = 0;
                    }
                    recordDialog.setHasMore(hasMore);
                    if (giftsRsp.list != null && giftsRsp.list.size() > 0) {
                        recordDialog.appendItems(giftsRsp.list);
                    }
                }
                // Runs even for a null response, so the empty view reflects whatever rows are
                // already in the dialog.
                recordDialog.updateEmptyView();
            }
        });
        recordRequest.setResponseClass(GiftRecordBean.class);
        recordRequest.addSecurityPostParameter("platform", "android");
        if (getRoomData().liveFeed != null) {
            recordRequest.addSecurityPostParameter("roomid", getRoomData().liveFeed.publicroom);
        }
        // The offset is 0 for the first page after opening the dialog.
        recordRequest.addSecurityPostParameter("offset", offset);
        // The moment parameter is the current Unix time in whole seconds.
        recordRequest.addSecurityPostParameter("moment", System.currentTimeMillis() / 1000);
        HttpClient.enqueue(recordRequest);
    }

    @Override
    public void show() {

    }

    private void dismissDialog() {
        if (recordDialog != null) {
            recordDialog.dismiss();
        }
    }

    @Override
    public void onEvent(int what, final EventData eventData) {
        switch (what) {
            // Event 1 reads the room feed and shows or hides the record view according to it. A
            // null feed leaves both the view and showGiftRecord unchanged.
            case 1:
                LiveFeed retLiveFeed = getRoomData().liveFeed;
                if (retLiveFeed != null){
                    showGiftRecord = retLiveFeed.show_gift_record;
                    if (showGiftRecord){
                        recordView.setVisibility(View.VISIBLE);
                    } else {
                        recordView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void hide() {
        dismissDialog();
    }

    public void setItemListener(OnGiftRecordItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Receives clicks on rows that have a sender, after the dialog has been dismissed.
     */
    public interface OnGiftRecordItemListener {
        void onGiftItemClick(GiftRecordItemBean itemBean);
    }

}
