/*
 * Shows a list of the contacts returned by ImApi.getUnfollowedContacts, either full-page with a
 * top bar (type 0) or in a dialog-style container sized from the screen height. loadContacts
 * fetches on JobWorker and passes the result to updateList, which switches the layout among its
 * loading, empty and list states. Tapping a row opens a chat and clears that row's unread count; a
 * long press offers deletion through CustomDialogNew. The owner must call registerEventBus and
 * unregisterEventBus so that UserBean and MessageBean events reload the list; closing the chat
 * dialog also reloads it.
 */
package com.bralefen.main.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.main.message.adapter.UnFollowedMessageAdapter;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.RefreshListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnFollowedMessageView implements View.OnClickListener {

    /**
     * Inflated once in initView and handed to the host through getRootView; every other view field
     * is looked up inside it.
     */
    private View rootView;
    private View viewLayout;
    private TopBarView topBar;

    private View unfollowedLayout;
    private View tipsLayout;

    private View dialogTypeLayout;
    private View leftReturnLayout;
    private View rightCloseLayout;

    private View loadingView;
    private View emptyLayout;
    private ImageView emptyIv;

    private RefreshListView listView;

    private UnFollowedMessageAdapter adapter;

    private FragmentActivity activity;
    private CustomDialogNew deleteDialog;
    /**
     * At most one chat dialog is held; showChatDialog dismisses and replaces it on each call.
     */
    private ImChatDialog chatDialog;
    // 0 在 Activity 中加载，其他值在对话框中加载，决定聊天框的打开方式
    private int type = 0;
    /**
     * Forwarded unchanged to each ImChatDialog this view creates.
     */
    private int chatSource = 1;

    /**
     * Fields are assigned before initView because initView reads type to pick the layout;
     * isFromDialog's field initializer runs before this body, so the value passed here is the one
     * kept.
     */
    public UnFollowedMessageView(int type, FragmentActivity activity,int chatSource,boolean isFromDialog){
        this.type = type;
        this.activity = activity;
        this.chatSource = chatSource;
        this.isFromDialog = isFromDialog;
        initView();
    }

    public View getRootView(){
        return rootView;
    }

    public View getViewLayout(){return viewLayout;}

    public View getLeftReturnLayout(){return leftReturnLayout;}

    public View getRightCloseLayout(){return rightCloseLayout;}

    /**
     * The isRegistered guard makes repeated calls harmless, since greenrobot EventBus throws when
     * one subscriber is registered twice.
     */
    public void registerEventBus(){
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)==false){
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    public void unregisterEventBus(){
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Only UserBean events of type 3 or 4 reload the list, and only when errno is neither 1136 nor
     * 1103; other types are ignored. A finishing activity is skipped so its views are not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if(activity.isFinishing()) return;
        switch (event.type) {
            case 3:
            case 4:
                if(event.errno != 1136 && event.errno != 1103){
                    loadContacts();
                }
                break;
        }
    }

    /**
     * Any MessageBean reloads the whole list instead of patching a single row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean bean) {
        if(activity.isFinishing()) return;
        loadContacts();
    }

    private void initView(){
        // Inflated with the application context and no parent; the host attaches rootView itself.
        rootView = LinearLayout.inflate(BaseApplication.getContext(), R.layout.activity_unfollowed_message_view,null);
        viewLayout = rootView.findViewById(R.id.view_layout);
        tipsLayout = rootView.findViewById(R.id.tips_layout);
        unfollowedLayout = rootView.findViewById(R.id.unfollowed_layout);
        topBar = (TopBarView) rootView.findViewById(R.id.topbar_view);
        topBar.titleView.setText(StringUtils.getString(R.string.message_unfollow_person, new Object[0]));
        topBar.leftButton.setOnClickListener(this);

        dialogTypeLayout = rootView.findViewById(R.id.barlayout_dialogtype);
        leftReturnLayout = rootView.findViewById(R.id.barlayout_left_return);
        rightCloseLayout = rootView.findViewById(R.id.barlayout_right_close);

        loadingView = rootView.findViewById(R.id.loading_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyIv = (ImageView) rootView.findViewById(R.id.empty_iv);
        listView = (RefreshListView) rootView.findViewById(R.id.list_view);
        // Pull-to-refresh is off at both ends, so the list changes only through loadContacts or
        // local edits.
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(false);

        // In dialog mode the container takes the full screen height in landscape and half of it
        // otherwise; for example, a screen height of 1920 gives 960 in portrait.
        if(type==0){
            dialogTypeLayout.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }else{
            dialogTypeLayout.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            int screenHeight = DisplayUtils.getScreenHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) unfollowedLayout.getLayoutParams();
            if (isLandscape()) {
                layoutParams.height = screenHeight;
            } else {
                layoutParams.height = screenHeight/2;
            }
            unfollowedLayout.setLayoutParams(layoutParams);
        }

        adapter = new UnFollowedMessageAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, indexes adapter.getItems(); the bounds check drops
                // any id outside the list, such as a negative one.
                int index = (int)id;
                List<ContactBean> list = adapter.getItems();
                if (!list.isEmpty() && index >=0 && index < list.size()) {
                    ContactBean bean = list.get(index);
                    if(type==0){
                        Intent intent = new Intent(activity, ImChatActivity.class);
                        intent.putExtra("receiverUid", bean.getUserid());
                        intent.putExtra("showType",3);
                        activity.startActivity(intent);
                    }else {
                        showChatDialog(bean.getUserid());
                    }
                    // The unread count is cleared and the row redrawn locally before MessageUtils
                    // is told, so the badge disappears without waiting for a reload.
                    if (bean.getUnreadCount() > 0) {
                        bean.setUnreadCount(0);
                        adapter.notifyDataSetChanged();
                        // 发送已读通知
                        MessageUtils.markMessagesRead(bean.getUserid());
                    }

                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press returns true even for an id outside the list, so a long press
                // never also fires the item click.
                int index = (int)id;
                List<ContactBean> list = adapter.getItems();
                if (!list.isEmpty() && index >= 0 && index < list.size()) {
                    ContactBean bean = list.get(index);
                    showDeleteDialog(bean);
                }
                return true;
            }
        });
    }

    public boolean isLandscape(){
        // Any requested orientation other than portrait counts as landscape,
        // SCREEN_ORIENTATION_UNSPECIFIED included; a null activity gives false.
        return activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Passed to each ImChatDialog; it can be changed after construction because it is public.
     */
    public boolean isFromDialog =false;


    /**
     * The dialog is built once and reused, but its listener is replaced on every call, so OK
     * always acts on the bean of the latest long press.
     */
    public void showDeleteDialog(final ContactBean bean){
        if(deleteDialog ==null){
            deleteDialog = new CustomDialogNew(activity);
            deleteDialog.setMessageText(StringUtils.getString(R.string.comfirm_delete_msg, new Object[0]));
        }
        if(deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        deleteDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onCLickOk() {
                // The chat is deleted through MessageUtils even if the bean has already left the
                // list; the in-memory list is then edited in place, and removing the last item
                // switches to the empty state.
                MessageUtils.deleteChat(bean.getUserid());
                if (adapter.getItems().contains(bean)) {
                    adapter.getItems().remove(bean);
                    adapter.notifyDataSetChanged();
                    if (adapter.getItems().isEmpty()) {
                        showEmpty();
                    }
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        deleteDialog.show();
    }

    // 以陌生人私信的类型打开聊天框
    private void showChatDialog(String useridString){
        // Any open chat dialog is closed and dropped first, so only one is on screen at a time.
        if (chatDialog != null && chatDialog.isShowing()) {
            chatDialog.dismiss();
            chatDialog = null;
        }
        chatDialog = new ImChatDialog(activity, 4, useridString,chatSource,isFromDialog,isLandscape());
        chatDialog.updateChat(7);
        chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reloading on dismiss refreshes unread counts and order after the user leaves the
                // chat.
                loadContacts();
            }
        });
        chatDialog.show();
    }

    /**
     * Counts the loads started and is never decremented, so only the first load shows the loading
     * view; later reloads refresh quietly over the current list.
     */
    public int loadCount = 0;
    public void loadContacts() {
        JobWorker.submit(new JobWorker.Task<List<ContactBean>>() {
            @Override
            public void onStart() {
                if (loadCount == 0) {
                    showLoading();
                }
                loadCount++;
            }

            @Override
            public List<ContactBean> doInBackground() {
                // The fetch runs in doInBackground, and onComplete only updates the views when the
                // activity is not finishing.
                return ImApi.getInstance().getUnfollowedContacts();
            }
            @Override
            public void onComplete(List<ContactBean> list) {
                if(activity.isFinishing()) return;
                updateList(list);
            }
        });
    }

    private void updateList(List<ContactBean> contactBeanList) {
        // A null or empty result shows the empty state and leaves the adapter's old items
        // unchanged.
        if (contactBeanList == null || contactBeanList.isEmpty()) {
            showEmpty();
        } else {
            if (adapter != null) {
                adapter.setItems(contactBeanList);
                showList();
            }
        }
    }

    /**
     * Only shows the loading view; the list and empty views keep their visibility until showList
     * or showEmpty runs.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }


    private  void showList() {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private  void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is handled; it forwards to the activity's back handling.
        if(v.getId()==R.id.top_bar_left_btn){
            activity.onBackPressed();
        }
    }
}
