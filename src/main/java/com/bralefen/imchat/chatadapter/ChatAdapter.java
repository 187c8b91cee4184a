/*
 * Backs a chat message list: it holds the message entries, builds each row through a
 * ChatAdapterHelp holder factory keyed by the entry's viewType and the current displayMode, and
 * turns taps and long presses on row views into profile jumps, image viewing, resend prompts, red
 * packet dialogs, video jumps and a more-actions menu. The list mutators are synchronized and end
 * with notifyDataSetChanged, while the status, url and badge setters leave the refresh to the
 * caller. Each row keeps its own click and long-click listener pair in view tags, and getView
 * points that pair at the bound position, so the handlers read entries.get(position) when the user
 * taps. The more-actions menu and resend prompt find messages again by msgId, because positions
 * can shift while a dialog is open.
 */
package com.bralefen.imchat.chatadapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.chatadapter.holder.ChatBaseHolder;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.imchatview.ChatMsgMoreDialog;
import com.bralefen.imchat.imchatview.ChatReSendMsgDialog;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.redpacket.OpenRedPackrtView;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.imchat.ui.ImChatTextInformationDialog;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.picturecreate.ImChatPhotoView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    /**
     * Values 1 and 4 turn off the avatar and user-picture profile jumps in onClick; every other
     * handler runs for any chatType.
     */
    private int chatType;
    /**
     * Indexed directly by the list position in getView and in both listeners, so its order must
     * match the rows the list view last laid out.
     */
    public ArrayList<MessageChatEntry> entries;//消息列表
    private Activity activity;
    /**
     * Passed to holder.setAuthor before every bind, so setAnchorBean refreshes to push a new value
     * into visible rows.
     */
    private AuchorBean anchorBean;
    /**
     * Passed to holder.setAvatarInfo before every bind, refreshed through setHostBean in the same
     * way.
     */
    private AuchorBean hostBean;

    /**
     * Told when the more-actions menu is shown and when it is cancelled or dismissed.
     */
    public LongDialogLister longDialogListener;
    /**
     * Working variables for the row getView is handling; each row keeps its own pair in view tags,
     * and these fields are overwritten on every getView call.
     */
    private ChatAdapterOnclickListener clickListener;
    private ChatAdapterOnLongclickListener longClickListener;
    /**
     * Built lazily in showResendDialog and set back to null by Trigger, so the next prompt builds
     * a fresh dialog.
     */
    private CustomDialogNew resendConfirmDialog;
    private ChatReSendMsgDialog resendMsgDialog;
    private ChatMsgMoreDialog msgMoreDialog;
    private CustomDialogNew blackConfirmDialog;
    private ImChatTextInformationDialog textInfoDialog;


    /**
     * Shared by showRedPacketProgress and openRedPacket; created on first use and reused
     * afterwards.
     */
    private ProgressDialog progressDialog = null;//红包详情

    /**
     * Set true by a failed detail request; a success callback that finds it true clears it and
     * opens no dialog. Both red packet entry methods reset it to false before showing progress.
     */
    private boolean redPacketPaused = false;
    /**
     * Holds only 0 or 1; handed to createHolder and compared with holder.getDisplayMode to decide
     * whether a recycled row can be reused.
     */
    private int displayMode = 0;

    /**
     * A value of 2 makes video gift taps show a toast instead of opening the video; the
     * constructor always overwrites this default.
     */
    private int chatSource = 1;
    /**
     * Called after a deletion has removed the entry locally and before the list is refreshed.
     */
    private DeleteImMsgChangeTimeListener deleteListener = null;
    /**
     * Creates a ChatBaseHolder for a viewType and display mode; every new row in getView comes
     * from it.
     */
    private ChatAdapterHelp holderFactory;


    /**
     * Starts with an empty list and displayMode 0. The text info dialog is made here only when
     * activity is non-null; showTextInfo makes it later if needed, and with a null activity it is
     * not made at all.
     */
    public ChatAdapter(int chatType,  Activity activity, ChatAdapterHelp holderFactory, int chatSource ) {
        entries = new ArrayList<MessageChatEntry>();
        this.chatType = chatType;
        this.chatSource = chatSource;
        this.activity = activity;
        this.holderFactory = holderFactory;
        if (activity != null && activity instanceof Activity) {
            textInfoDialog = new ImChatTextInformationDialog(activity);
        }
        displayMode = 0;
    }

    //替换存在的数据
    public synchronized void replaceEntries(ArrayList<MessageChatEntry> originalList) {
        // The list object is kept and only its contents swapped, so callers holding the public
        // entries reference see the new data; a null argument throws after the clear, leaving the
        // list empty.
        entries.clear();
        entries.addAll(originalList);
        notifyDataSetChanged();
    }

    //前置插入
    public synchronized void prependEntries(ArrayList<MessageChatEntry> originalList) {
        // Inserts the whole batch at index 0 in its own order, so each existing entry's position
        // grows by the batch size until the refresh rebinds rows.
        entries.addAll(0, originalList);
        notifyDataSetChanged();
    }

    //后置插入
    public synchronized void appendEntries(ArrayList<MessageChatEntry> originalList) {
        entries.addAll(originalList);
        notifyDataSetChanged();
    }

    public synchronized void appendEntry(MessageChatEntry entry) {
        entries.add(entry);
        notifyDataSetChanged();
    }

    //只接受 0 和 1，其他值只刷新列表
    public synchronized void setDisplayMode(int type){
        // Changing the mode makes getView rebuild every recycled row whose holder was made for the
        // other mode.
        if(type==1){
            displayMode=1;
        }else if(type==0){
            displayMode=0;
        }
        notifyDataSetChanged();
    }


    /**
     * Writes t into sendState and J_zhuangtai into mediaType; positions outside 0..size-1 are
     * ignored silently, and nothing is redrawn until the caller refreshes the list.
     */
    public synchronized void updateEntryStatus(int position, int t, int J_zhuangtai) {
        if (position >= 0 && position < entries.size()) {
            entries.get(position).sendState = t;
            entries.get(position).mediaType = J_zhuangtai;
        }
    }
    /**************************************************
     * 将更新得到的两种不同的url赋值给
     * MessageChatEntry中的两个变量。
     *************************************************/
    public synchronized void updateThumbUrls(int position,ChatImageMgUpdateBean chatImageMgUpdateBean ){
        // Each url is replaced only when the update carries a non-empty value, so an update with
        // only a thumbnail keeps the stored original url; no refresh is triggered.
        if (position >= 0 && position < entries.size()) {
            if(!TextUtils.isEmpty(chatImageMgUpdateBean.urlJson)){
                entries.get(position).thumbUrl = chatImageMgUpdateBean.urlJson;//缩略图
                LivingLog.log("ChatAdapter","更新缩略图的url2===");
            }
            if(!TextUtils.isEmpty(chatImageMgUpdateBean.urlJson1)) {
                entries.get(position).originalUrl= chatImageMgUpdateBean.urlJson1;//原图
                LivingLog.log("ChatAdapter","更新缩略图的url==="+chatImageMgUpdateBean.urlJson1);
            }
        }
    }

    /**
     * Stores X_zhuangtai in badgeCount and reports whether the position was in range, so callers
     * can tell a stale position; the list is not refreshed.
     */
    public synchronized boolean setEntryState(int position, int X_zhuangtai) {
        if (position >= 0 && position < entries.size()) {
            entries.get(position).badgeCount = X_zhuangtai;
            return true;
        }
        return false;
    }
    // 最近 4 条都是 5 分钟内收到的 0、3、10 类型消息时返回 true
    public boolean isBurstIncoming(MessageBean message) {
        if (message == null) {
            return false;
        }

        if (message.isOutgoing()) {
            return false;
        }
        // With fewer than four entries the count can't reach four, so this returns early.
        if( entries==null || entries.size()<4){
            return false;
        }
        int total = 0;
        for (int i = entries.size() - 1; i >= 0; --i) {
            MessageChatEntry chat_entry = entries.get(i);

            if ((chat_entry.viewType != 0
                    && chat_entry.viewType != 3
                    && chat_entry.viewType != 10)) {
                return false;
            }

            // The gap is absolute, so entries dated after the message also count when within
            // 300000 ms.
            if ((chat_entry.outgoing) || Math.abs(chat_entry.date - message.getDate()) > 300000L) {
                return false;
            }

            // The pre-increment counts the current entry, so the fourth entry that passes both
            // tests ends the walk with true.
            if (++total >= 4) {
                return true;
            }
        }

        return false;

    }
    // 横竖屏判断
    public boolean isLandscape() {
        // Reads the current configuration each call; with no activity this reports portrait.
        if (activity != null) {
            return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return false;
    }
    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;//返回条目数
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's date, so entries with equal dates report the same id.
        return entries.get(position).date;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return a value from 0 to 16 here, so every entry's
        // viewType must stay in that range for row recycling to work.
        return 17;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public synchronized int getItemViewType(int position) {
        int v=0;
        if (entries.size() > position) {
            MessageChatEntry entry = entries.get(position);
            v=entry.viewType;
        }
        return v;
    }

   @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        LivingLog.log("chat","chat---getview-----开始"+position+"     fanbingbingType=="+displayMode);
        View view;
        ChatBaseHolder holder;
        MessageChatEntry entry = entries.get(position);
        int type = entry.viewType;
        // A new row gets a fresh holder and listener pair; the holder becomes the view's plain tag
        // and the two listeners are stored under the holder's own id keys so a recycled row can
        // hand them back.
        if (convertView == null) {
            holder = holderFactory.createHolder(type, displayMode);
            clickListener = new ChatAdapterOnclickListener();
            longClickListener = new ChatAdapterOnLongclickListener();
            holder.setListeners(clickListener, longClickListener);
            view = holder.getView(type);
            // When the holder yields no view, no tags are set and getView returns null.
            if (view != null) {
                view.setTag(holder);
                view.setTag(holder.getHolderId(), clickListener);
                view.setTag(holder.getTimeLayoutId(), longClickListener);
            }
        } else {
            // The list view only recycles rows built for the same view type, so only the display
            // mode still has to be checked.
            holder = (ChatBaseHolder) convertView.getTag();
            // Same mode: the row, its holder and its own listener pair are reused as they are.
            if(holder.getDisplayMode() == displayMode){
                clickListener = (ChatAdapterOnclickListener)convertView.getTag(holder.getHolderId());
                longClickListener = (ChatAdapterOnLongclickListener)convertView.getTag(holder.getTimeLayoutId());
                view = convertView;
            }else{
                // The mode changed since this row was built, so convertView is discarded and a new
                // holder, view and listener pair are made as for a new row.
                holder = holderFactory.createHolder(type, displayMode);
                clickListener = new ChatAdapterOnclickListener();
                longClickListener = new ChatAdapterOnLongclickListener();
                holder.setListeners(clickListener, longClickListener);
                view = holder.getView(type);
                if (view != null) {
                    view.setTag(holder);
                    view.setTag(holder.getHolderId(), clickListener);
                    view.setTag(holder.getTimeLayoutId(), longClickListener);
                }
            }
        }
        // Pointing the row's listeners at the current position is what makes a recycled row act on
        // the entry now bound to it.
        if(clickListener != null){
            clickListener.setPosition(position);
        }
        if(longClickListener != null){
            longClickListener.setPosition(position);
        }
        if(entry != null){
            // Author and avatar info are set before bindData so the binding can draw them.
            holder.setAuthor(anchorBean);
            holder.setAvatarInfo(hostBean);
            holder.bindData(entry, position);
        }
        LivingLog.log("chat","chat---getview-----结束"+position);
        return view;
    }


    /**
     * The refresh rebinds visible rows so they pick up the new bean.
     */
    public void setAnchorBean(AuchorBean auchorBean) {
        this.anchorBean = auchorBean;
        this.notifyDataSetChanged();
    }

    public void setHostBean(AuchorBean auchorBean) {
        this.hostBean = auchorBean;
        this.notifyDataSetChanged();
    }

    /*********************************************************
     * 拉黑
     *********************************************************/
    private void showBlacklistConfirm(final String uinfo) {
        // The dialog is built once with its title and content; its listener is replaced on every
        // call, and Trigger clears the field so the next call builds a new dialog. Only OK adds
        // uinfo to BlackManager.
        if (null == blackConfirmDialog) {
            blackConfirmDialog = new CustomDialogNew(activity);
            blackConfirmDialog.setTitle(StringUtilsLite.getString(R.string.imchat_black_will_cancel_follow));
            blackConfirmDialog.setContent(StringUtilsLite.getString(R.string.imchat_confirm_black));
        }
        blackConfirmDialog.show();
        blackConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void Trigger(Object tag) {
                blackConfirmDialog = null;
            }

            @Override
            public void onCLickOk() {
                BlackManager.getInstance().addBlack(uinfo);
            }
        });
    }
    //加黑名单
    private void blacklistUser(final String uauchorId) {
        if (!TextUtils.isEmpty(uauchorId)) {//不能为空
            // Adds to the blacklist at once, without the confirm dialog that showBlacklistConfirm
            // shows.
            BlackManager.getInstance().addBlack(uauchorId);
        }
    }
    //举报
    private void reportMessage(final String uAuchorid) {
        if (!TextUtils.isEmpty(uAuchorid)) {//不能为空
            // A new ReportDialog is made per report, for the given id.
            ReportDialog reportDialog = new ReportDialog(activity,uAuchorid);
            reportDialog.show();
        }
    }

/**********红包************/
    private void showRedPacketProgress(final ImRedPacketBean imRedPacketBean,boolean isOpen) {
        // Runs the same packet and connection checks and shows the shared progress dialog the way
        // openRedPacket does, but starts no request.
        if(imRedPacketBean == null){
            return;
        }
        // Offline: a network error toast is shown and no dialog opens.
        if(!HttpUtils.isConnected(AppEnvLite.getContext())){
            ToastUtils.showToast(AppEnvLite.getContext(),  ImConst.NETWORK_ERROR_TIP);
            return;
        }
        if(progressDialog==null){
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDismiss2() {
            }
        });
        redPacketPaused = false;
        progressDialog.showProgress();
    }

    private void showSubsidiaryRedPacket(final ImRedPacketBean redPacketBean,int openType){
        if( redPacketBean == null){
            return;
        }
        if(!HttpUtils.isConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(),  ImConst.NETWORK_ERROR_TIP);
            return;
        }
        // The activity is cast to FragmentActivity, so this only works when the adapter was given
        // one; otherwise the cast throws.
        SubsisiaryRedPacketDialog subsisiarRedPacketDialog= new SubsisiaryRedPacketDialog((FragmentActivity) activity, redPacketBean, openType);
        subsisiarRedPacketDialog .showDetail();

    }

    /**
     * Shows progress, then asks ImRedPacketHelper for the packet detail. On success: a non-empty
     * receivers list opens the detail dialog in mode 0; an empty list with status 2 opens
     * OpenRedPackrtView in mode 1; any other status opens it in mode 0. A null bean or null
     * receivers list opens nothing.
     */
    private void openRedPacket(final ImRedPacketBean imRedPacketBean) {
        if( imRedPacketBean == null){
            return;
        }
        if(!HttpUtils.isConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(),  ImConst.NETWORK_ERROR_TIP);
            return;
        }
        if(progressDialog==null){
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setOptions(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDismiss2() {
            }
        });
        // Cleared before the request so a pause left by an earlier failure cannot swallow this
        // result.
        redPacketPaused = false;
        progressDialog.showProgress();
        ImRedPacketHelper.getInstance().checkRedPacketDetail(imRedPacketBean,new CheckRedPacketDetailListener() {
            @Override
            public void onSuccess(DialogPackageInfoBean bean) {
                if(progressDialog != null){
                    progressDialog.hideProgress();
                }
                LivingLog.log("openRedPacket","红包详情---返回成功");
                // A failure recorded since the request started makes this success close progress
                // and open nothing, after clearing the flag for the next request.
                if (redPacketPaused) {
                    redPacketPaused = false;
                    LivingLog.log("openRedPacket","红包详情---成功-暂停");
                    return;
                }
                if (bean != null) {
                    if (bean.receivers == null) return;
                    if (bean.receivers.size() > 0) {
                        LivingLog.log("openRedPacket","红包详情---红包已经被拆过--展示红包详情");
                        // The detail dialog is given the fetched detail bean, not the chat entry's
                        // packet, with mode 0.
                        SubsisiaryRedPacketDialog subsisiarRedPacketDialog= new SubsisiaryRedPacketDialog((FragmentActivity) activity, bean,0);
                        subsisiarRedPacketDialog.show();

                    } else {
                        if ((bean.status == 2)) {
                            LivingLog.log("openRedPacket","红包详情---红包没有被拆--但是红包已过期");
                            OpenRedPackrtView openPacketView = new OpenRedPackrtView(activity,imRedPacketBean,bean, 1);
                            openPacketView.show();
                        } else {
                            LivingLog.log("openRedPacket","红包详情---红包没有被拆--需要拆红包");
                            OpenRedPackrtView openPacketView = new OpenRedPackrtView(activity,imRedPacketBean, bean, 0);
                            openPacketView.show();
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
                if(progressDialog != null){
                    progressDialog.hideProgress();
                }
                // Marks the pause so that a later success callback shows nothing; progress is
                // hidden either way.
                if(!redPacketPaused){
                    redPacketPaused = true;
                    LivingLog.log("openRedPacket","红包详情---失败-暂停");
                }
                LivingLog.log("openRedPacket","红包详情--返回失败");
            }
        });
    }

    private void jumpToProfile(String uuid) {
        if (activity != null && activity instanceof Activity) {
            // Opens the personal page with an empty second string and 0; nothing happens without
            // an activity.
            ActivityJumpHelper.openPersonalPage(activity, uuid, "", 0);//跳转到个人页
        }
    }

    private void showTextInfo(String textMsg) {
        // Created lazily here when the constructor had no activity; with still no activity the
        // text is not shown.
        if (textInfoDialog == null && activity != null && activity instanceof Activity) {
            textInfoDialog = new ImChatTextInformationDialog(activity);
        }
        if (textInfoDialog != null) {
            textInfoDialog.setText(textMsg);
            textInfoDialog.showDialog();
        }
    }

    private void showResendDialog(final int msgid) {
            // The dialog is built once with the resend text, and Trigger clears it so the next
            // prompt builds anew; the listener is set after show on every call.
            if (null == resendConfirmDialog) {
                resendConfirmDialog = new CustomDialogNew(activity);
                resendConfirmDialog.setContent(StringUtilsLite.getString(R.string.imchat_resend_this_msg));
                resendConfirmDialog.setConfirmText(StringUtilsLite.getString(R.string.imchat_resend));//重发
            }

            resendConfirmDialog.show();
            resendConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object tag) {
                    resendConfirmDialog = null;
                }
                @Override
                public void onClickCancel() {
                }
                @Override
                public void onCLickOk() {
                    // The entry is found again by msgid at confirm time because the list may have
                    // changed while the prompt was open. viewType 1 resends text, 4 an image, 11 a
                    // gif, all by id; 6 passes the whole entry to the gift helper; any other type
                    // does nothing.
                    int entryindex = findEntryIndexById(msgid);
                    if (entryindex >= 0 && entryindex < entries.size()){
                        MessageChatEntry chatentry = entries.get(entryindex);
                        if(chatentry != null){
                            if(chatentry.viewType == 1){
                                ImApi.getInstance().resendText(msgid);
                            }else if(chatentry.viewType == 4){
                                ImApi.getInstance().resendImage(msgid);
                            }else if(chatentry.viewType == 6){
                                ImGiftHelper.getInstance().resendGift(chatentry);
                            }else if(chatentry.viewType == 11){
                                ImApi.getInstance().resendGif(msgid);
                            }
                        }
                    }
                }
            });
        }

    /**
     * The dialog and its listeners are built once and reused. Each call only sets dialogStyle and the
     * target msgid before showing.
     */
    private void showMsgMoreDialog(final int msgid, boolean isSushu, int  dialogStyle) {
        LivingLog.e("im_chat", "showMsgMoreDialog msgId:"+msgid);
            // Nothing is shown when there is no activity, because the dialog is only made with
            // one.
            if (msgMoreDialog == null && activity != null && activity instanceof Activity) {
                msgMoreDialog = new ChatMsgMoreDialog(activity);
                // Android's cancel also dismisses, so a cancel reaches onDialogDismiss through
                // this listener and the dismiss listener.
                msgMoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (longDialogListener != null) {
                            longDialogListener.onDialogDismiss();
                        }
                    }
                });
                msgMoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (longDialogListener != null) {
                            longDialogListener.onDialogDismiss();
                        }
                    }
                });
                // Together with the call after showAt, longDialogListener hears onDialogShow from
                // both places for one menu.
                msgMoreDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (longDialogListener != null) {
                            longDialogListener.onDialogShow();
                        }
                    }
                });
                msgMoreDialog.setOnDialogClickListener(new DialogOnclickListener() {
                    @Override
                    public void onItemClick(int type, final int quxiaomsgid) {
                        //type = 0, 复制
                        //type = 1, 删除
                        //type = 2, 撤回
                        if (type==0){//复制
                            // Copies the entry's text as plain text to the system clipboard and
                            // confirms with a toast; an id no longer in the list copies nothing.
                            int entryindex = findEntryIndexById(quxiaomsgid);
                            if (entryindex >= 0 && entryindex < entries.size()) {
                                MessageChatEntry chatentry = entries.get(entryindex);
                                if(chatentry != null){
                                    ClipboardManager cmb = (ClipboardManager) AppEnvLite.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clipData = ClipData.newPlainText("SingleChatTextLabel", chatentry.text);
                                    cmb.setPrimaryClip(clipData);
                                    Toast toast = Toast.makeText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.imchat_copy_clipboard), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }

                        }else if (type == 1){//删除
                            boolean removeSuccess;
                            // Deleting the last row tells ImApi which message becomes last.
                            // Example: ids [7, 9, 12]; deleting 12 finds index 2, equal to
                            // count-1, and calls deleteLastMessage(12, 9); deleting 7 calls
                            // deleteMessage(7). A single remaining entry passes -1 as the previous
                            // id.
                            int localIndex = findEntryIndexById(quxiaomsgid);
                            if (localIndex == ChatAdapter.this.getCount()-1){
                                MessageChatEntry previousEntry = null;
                                if (localIndex-1>=0&&localIndex-1<entries.size()){
                                    previousEntry = entries.get(localIndex - 1);
                                }
                                if (previousEntry!=null){
                                    removeSuccess = ImApi.getInstance().deleteLastMessage(quxiaomsgid, previousEntry.msgId);
                                }else {
                                    removeSuccess = ImApi.getInstance().deleteLastMessage(quxiaomsgid, -1);
                                }
                            }else {
                                removeSuccess = ImApi.getInstance().deleteMessage(quxiaomsgid);
                            }

                            if (removeSuccess) {
                                // The list is touched only after ImApi reports success, and the
                                // index is looked up again right before removing.
                                int entryindex = findEntryIndexById(quxiaomsgid);
                                if (entryindex >= 0 && entryindex < entries.size()) {
                                    // 被删消息的 showTime 标记移交给下一条
                                    if (entries.get(entryindex).showTime && (entryindex + 1) < entries.size()) {
                                        MessageChatEntry nextMsg = entries.get(entryindex + 1);
                                        nextMsg.showTime = true;
                                    }
                                    entries.remove(entryindex);

                                    if (deleteListener != null) {
                                        deleteListener.onMessageDeleted();
                                    }
                                    notifyDataSetChanged();
                                }
                            }else {
                                LivingLog.log("chat","删除失败");
                            }

                        } else if (type==2){
                            // Revoke only calls ImApi; the local list is not changed here.
                            ImApi.getInstance().revokeMessage(quxiaomsgid);
                        }
                    }
                });
            }
            if (msgMoreDialog != null) {
                // Style comes from the long-click handler: 2 for a right text with sendState 0, 0
                // for other text, 1 for gifts, images, red packets, gifs and video gifts.
                msgMoreDialog.setPendingStyle(dialogStyle);
                msgMoreDialog.showAt(msgid, isSushu);

                if (longDialogListener != null) {
                    longDialogListener.onDialogShow();
                }
            }
        }
//查找对应的msgid

    private int findEntryIndexById(int msgid) {
        // Scans from the newest entry, so when ids repeat the highest index wins; for ids [3, 5,
        // 5], looking up 5 gives 2. No match gives -1.
        int index = -1;
        for (int i = entries.size() - 1; i >= 0; i--) {
            MessageChatEntry entry = entries.get(i);
            if (entry.msgId == msgid) {
                index = i;
                break;
            }
        }
        return index;
    }
    //对话框关闭
    public void dismissDialogs() {
        // Only the resend and more-actions dialogs are closed here, and only when showing; the
        // blacklist, resend confirm, text info and progress dialogs are left as they are.
        if (resendMsgDialog != null && resendMsgDialog.isShowing()) {
            resendMsgDialog.dismiss();
        }
        if (msgMoreDialog != null && msgMoreDialog.isShowing()) {
            msgMoreDialog.dismiss();
        }

    }

    public void setLongDialogListener(LongDialogLister l){
        longDialogListener = l;
    }

    public void setDeleteListener(DeleteImMsgChangeTimeListener listener) {
        deleteListener = listener;
    }

    //长按菜单弹出与关闭的回调
    public interface LongDialogLister{
        void onDialogShow();
        void onDialogDismiss();
    }

    public interface DeleteImMsgChangeTimeListener {
        /**
         * Called once per local deletion, before notifyDataSetChanged.
         */
        void onMessageDeleted();

    }


    /*****点击*****/
    public class ChatAdapterOnclickListener implements View.OnClickListener{
        private int position = 0;

        public void setPosition(int newPosition) {
            position = newPosition;
        }

        @Override
        public void onClick(View v) {
            int type = v.getId();

            // Chat types 1 and 4 skip both avatar jumps, while the handlers below still run.
            if(chatType == 1 || chatType == 4){
            }else{//进入个人页
                if (type == R.id.chat_avatar
                        || type == R.id.chat_avatar
                        || type == R.id.chat_avatar
                        || type == R.id.chat_avatar
                        || type == R.id.chat_avatar ){

                    MessageChatEntry entry = entries.get(position);
                    // Entries whose chatId equals this fixed string don't open a profile; the
                    // others open the peer's uid.
                    if (entry != null && !"26398756".equals(entry.chatId)) {
                        jumpToProfile(entry.peerUid);
                    }
                }
                // Right-side user pictures belong to the sender, so they open selfUid rather than
                // peerUid.
                if (type == R.id.chat_right_text_imageview_userpic
                        || type == R.id.chat_right_gift_imageview_userpic
                        || type == R.id.chat_rightimage_text_imageview_userpic
                        || type == R.id.chat_right_redpacket_imageview_userpic
                        || type == R.id.chat_right_biggif_imageview_userpic) {
                    MessageChatEntry entry = entries.get(position);
                    if (entry != null) {
                        jumpToProfile(entry.selfUid);
                    }
                }
            }

            if(type==R.id.chat_right_text_textview_chattextcontent||
                    type==R.id.chat_left_text_textview_chattextcontent
                    ){
                MessageChatEntry entry = entries.get(position);
            }

            if (type == R.id.chat_right_text_imageview_sendfail
                    || type == R.id.chat_right_gift_imageview_sendfail
                    || type == R.id.chat_rightimage_text_imageview_sendfail
                    || type == R.id.chat_right_biggif_imageview_sendfail){//点发送失败图标重新发送
                // The resend prompt gets the msgId, so it still finds the right entry if rows
                // shift before confirmation.
                MessageChatEntry entry = entries.get(position);
                if (entry != null) {
                    showResendDialog(entry.msgId);
                }
            }

            //图片点击
            if (type == R.id.chat_leftimage_layout_imagezhezhao
                    || type == R.id.chat_rightimage_layout_imagezhezhao){
                // Left images resolve the thumbnail through ImApi and stop when it is empty; their
                // original url is resolved only when stored, else an empty string is sent. Right
                // images send the stored original url unresolved and stop when there is none.
                // isSelf tells the viewer which side was tapped.
                MessageChatEntry chatEntry = entries.get(position);
                if (chatEntry != null) {
                    Intent intent = new Intent(activity, ImChatPhotoView.class);
                    if (type == R.id.chat_leftimage_layout_imagezhezhao){
                        String thumbUrl =  ImApi.getInstance().getThumbUrl(chatEntry.thumbUrl);
                        if (TextUtils.isEmpty(thumbUrl)) {
                            return;
                        }
                        intent.putExtra("thumbUrl", thumbUrl);

                        String originalUrl = !TextUtils.isEmpty(chatEntry.originalUrl) ? ImApi.getInstance().getOriginalUrl(chatEntry.originalUrl) : "";
                        intent.putExtra("originalUrl", originalUrl);
                        intent.putExtra("isSelf", false);
                    }else if (type == R.id.chat_rightimage_layout_imagezhezhao){
                        String originalUrl = chatEntry.originalUrl;
                        if(TextUtils.isEmpty(originalUrl)){
                            return;
                        }

                        if (!TextUtils.isEmpty(chatEntry.originalUrl)) {
                            intent.putExtra("originalUrl", originalUrl);
                        }
                        intent.putExtra("isSelf", true);
                    }

                    // Adds the new-task flag before starting the photo viewer from the adapter's
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }

            if (type == R.id.chat_lahei_tishi_text_textview_chattextcontent){
                MessageChatEntry entry = entries.get(position);
                if(entry != null) {
                    // The view's tag picks the action: 100 asks to blacklist the peer, 101 opens a
                    // report. A missing or non-integer tag throws on the cast or unboxing, is
                    // caught, and leaves 0, so nothing happens.
                    int tag = 0;
                    try {
                        tag = (int) v.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tag == 100) {
                        showBlacklistConfirm(entry.peerUid);
                        LivingLog.log("ChatAdapter","拉黑消息");
                    } else if (tag == 101) {
                        reportMessage(entry.peerUid);
                        LivingLog.log("ChatAdapter","举报消息");
                    }
                }
            }
            // Received packets go through openRedPacket and its detail request; sent packets open
            // the detail dialog directly in mode 1.
            if(type == R.id.chat_left_redpacket_contentlayout){/*点击红包*/
                MessageChatEntry entry = entries.get(position);
                if (entry != null && entry.redPacket != null) {
                    openRedPacket(entry.redPacket);

                }
            }
            if( type==R.id.chat_right_redpacket_contentlayout){
                MessageChatEntry entry = entries.get(position);
                if (entry != null && entry.redPacket != null) {
                    showSubsidiaryRedPacket(entry.redPacket,1);
                }
            }
            if (type == R.id.chat_redpackets_tishi_text_textview_chattextcontent) {
                MessageChatEntry entry = entries.get(position);
                if (entry != null && entry.redPacket != null) {
                    // Outgoing hints pick the dialog mode by msgType: TYPE_OPEN_REDBAG gives mode
                    // 0 and TYPE_BACK_REDBAG gives mode 1, and other msgTypes open nothing.
                    // Incoming hints always use mode 1.
                    if (entry.outgoing){
                    if (entry.msgType == MessageBean.TYPE_OPEN_REDBAG){
                        showSubsidiaryRedPacket(entry.redPacket,0);
                    }else if (entry.msgType == MessageBean.TYPE_BACK_REDBAG){
                        showSubsidiaryRedPacket(entry.redPacket,1);
                    }
                    }else {
                        showSubsidiaryRedPacket(entry.redPacket,1);
                    }
                }
            }
            if (type == R.id.chat_left_videogift_contentlayout
                    || type == R.id.chat_right_videogift_contentlayout) {
                // Chat source 2 only shows a toast and opens no video.
                if(chatSource == 2){
                    ToastUtils.showToast(AppEnvLite.getContext(),StringUtilsLite.getString(R.string.imchat_living_cant_open_short_video));
                }else {
                    MessageChatEntry entry = entries.get(position);
                    if(entry != null && entry.videoGift != null){
                        // Opens the video by the gift's relateId and records a "message_video"
                        // event.
                        ActivityJumpUtils.jumpVideo(activity, entry.videoGift.relateId);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(),"message_video");
                    }
                }
            }
            if(type == R.id.pengpeng_content_container){

                MessageChatEntry chatEntry = entries.get(position);

                // A null entry or empty jumpUid opens nothing.
                String jumpUid = chatEntry == null ? "" : chatEntry.jumpUid;

                if(!TextUtils.isEmpty(jumpUid)){
                    ActivityJumpUtils.jumpPersonal(activity, jumpUid);
                }
            }
        }
    }

    /**
     * Same per-row position scheme as the click listener; onLongClick always returns true, so a
     * long press is consumed and the list view performs no click after it.
     */
    public class ChatAdapterOnLongclickListener implements View.OnLongClickListener{
        private int position = 0;

        public void setPosition(int newPosition) {
            position = newPosition;
        }

        @Override
        public boolean onLongClick(final View v) {
            int type = v.getId();
                if(type == R.id.chat_right_text_textview_chattextcontent){
                    MessageChatEntry entry = entries.get(position);
                    if(entry != null){
                        // A right text message with sendState 0 gets menu type 2. Any other
                        // status gets type 0.
                        if (entry.sendState == 0) {
                            showMsgMoreDialog(entry.msgId, entry.outgoing, 2);
                        }else{
                            showMsgMoreDialog(entry.msgId, entry.outgoing, 0);//复制
                        }
                    }
                }
                // Received text always gets menu style 0.
                if(type == R.id.chat_left_text_textview_chattextcontent){
                    MessageChatEntry entry = entries.get(position);
                    if(entry != null){
                        showMsgMoreDialog(entry.msgId, entry.outgoing, 0);//复制
                    }
                }

            if(type == R.id.chat_right_gift_contentlayout
                    || type == R.id.chat_rightimage_layout_imagezhezhao){
                MessageChatEntry entry = entries.get(position);
                if(entry != null){
                    // Sent gifts and images with sendState 0 get no menu.
                    if (entry.sendState != 0) {
                        showMsgMoreDialog(entry.msgId, entry.outgoing, 1);
                    }
                }
            }
            // Received gifts, received images and the pengpeng container always get menu style 1,
            // whatever their sendState.
            if(type == R.id.chat_left_gift_contentlayout
                    || type == R.id.chat_leftimage_layout_imagezhezhao
                    || type == R.id.pengpeng_content_container){
                MessageChatEntry entry = entries.get(position);
                if(entry != null){
                    showMsgMoreDialog(entry.msgId, entry.outgoing, 1);
                }
            }

            // Both sides of red packets get style 1, with no sendState check.
            if (type == R.id.chat_left_redpacket_contentlayout
                    || type == R.id.chat_right_redpacket_contentlayout){
                MessageChatEntry entry = entries.get(position);
                if(entry != null){
                    showMsgMoreDialog(entry.msgId, entry.outgoing, 1);
                }
            }
            if (type == R.id.chat_right_biggif_gifimageview
                    || type == R.id.chat_left_biggif_gifimageview) {
                MessageChatEntry gifEntry = entries.get(position);
                if (gifEntry != null) {
                    showMsgMoreDialog(gifEntry.msgId, gifEntry.outgoing, 1);
                }
            }
            // Video gifts on either side get style 1; chatSource is not checked for the menu.
            if (type == R.id.chat_left_videogift_contentlayout
                    || type == R.id.chat_right_videogift_contentlayout) {
                MessageChatEntry giftEntry = entries.get(position);
                if (giftEntry != null) {
                    showMsgMoreDialog(giftEntry.msgId, giftEntry.outgoing, 1);
                }
            }
            return true;
        }
    }
}
