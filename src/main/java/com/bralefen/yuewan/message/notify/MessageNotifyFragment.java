/*
 * Shows the notification conversations in a tab, and all of its data comes from NotifyInfoProvider
 * through the event bus. onStart and the list widget's page requests only call loadConversations.
 * The provider answers with a NotifyConversationEvent, which onProviderEvent applies to the
 * adapter in one of three ways: as a full sorted list, as one conversation moved to the top, or as
 * a removal. Tapping a row opens the screen for its conversation type and clears its unread count.
 * Swiping exposes a delete: for types 17, 18 and 19 a server request is sent first, and other
 * types are removed through the provider directly. A swiped-open row is closed on scroll, pause,
 * invisibility and after list changes.
 */
package com.bralefen.yuewan.message.notify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.provider.NotifyConversationEvent;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.swip.ItemTouchHelperExtension;
import com.bralefen.views.adapter.swip.ItemTouchHelperSwipCallback;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.message.conversation.ConversationItemHolder;
import com.bralefen.yuewan.message.conversation.ConversationItemListener;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;
import com.bralefen.yuewan.message.notify.list.MessagePraiseActivity;
import com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity;
import com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity;
import com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity;
import com.bralefen.yuewan.message.notify.list.MessageWishGiftSetActivity;
import com.bralefen.yuewan.message.notify.sheet.MessageSheetActivity;
import com.bralefen.yuewan.widget.ModelRequestIml;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息通知Tab
 */
public class MessageNotifyFragment extends BaseFragment {
    /**
     * Has header views ahead of the conversations, so every notify call below adds
     * getHeaderViewsCount() to the list index.
     */
    private HeaderEasyAdapter<Conversation> adapter;
    private RefreshListWidget<Conversation> refreshListWidget;
    /**
     * Created in onViewCreated, so it is still null in lifecycle callbacks that run before that;
     * onPause and onInvisible check for this.
     */
    private ItemTouchHelperExtension mItemTouchHelper;
    private ViewGroup root;
    private ViewLoading loading;

    public static MessageNotifyFragment newInstance(Bundle bundle) {
        MessageNotifyFragment fragment = new MessageNotifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus refuses to register the same subscriber twice, so registration is guarded in
        // case onCreate runs again on this instance.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty container; the list widget and the loading view are both added into it in
        // onViewCreated.
        FrameLayout view = new FrameLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is bound first and the loading view is added after it, so the FrameLayout draws
        // the loading view on top. It starts GONE.
        initRefreshListWidget(view);
        initLoadingView((ViewGroup) view);
    }

    private void initLoadingView(ViewGroup parent) {
        loading = new ViewLoading(getContext());
        loading.setVisibility(View.GONE);
        parent.addView(loading);
    }


    @Override
    protected void onLazyInitView() {
        super.onLazyInitView();
    }

    private void initRefreshListWidget(@NonNull View view) {
        root = view.findViewById(R.id.Lm);
        refreshListWidget = new RefreshListWidget<Conversation>() {
            @Override
            protected void requestPageIndex(int page) {
                NotifyInfoProvider.getInstance().loadConversations();
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(getActivity(),R.drawable.nB,getString(R.string.gn));
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                return PlaceHolderView.createErrorView(getContext());
            }
        };

        refreshListWidget.bindView((ViewGroup) view);

        refreshListWidget.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HeaderEasyAdapter<Conversation>(getContext(), new ConversationItemListener() {
            // Called from a swiped row's delete action.
            @Override
            public void onItemDelete(Conversation conversation) {
                // sheet conversations (17, 18, 19) are deleted on the server
                if(conversation.type == 17 || conversation.type == 19
                        || conversation.type == 18){
                    // Sheet rows stay in the list until the server confirms; they are removed in
                    // delSheetConversation's onResponse.
                    delSheetConversation(conversation.type);
                }else{
                    // Other types are removed locally by type and targetId, and the provider's
                    // removal event then takes the row out of the adapter.
                    NotifyInfoProvider.getInstance().removeConversation(conversation.type, conversation.targetId);
                }

            }
        }) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new ConversationItemHolder();
            }
        };
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<Conversation>() {
            @Override
            public void onItemClick(int position, Conversation conversation) {
                // Dispatches on conversation type. Only type 14 passes targetId and title, and it
                // also clears unread for that target. A type not listed here opens nothing.
                if (conversation.type == 15) {
                    MessageSecretaryActivity.start(getActivity());
                } else if(conversation.type == 14){
                    MessageOfficialActivity.start(getActivity(), conversation.targetId, conversation.title);
                    NotifyInfoProvider.getInstance().clearUnread(conversation.type, conversation.targetId);
                }else if(conversation.type == 16){
                    MessageSubscribleActivity.start(getActivity());
                }else if(conversation.type == 20){
                    MessagePraiseActivity.start(getActivity());
                }else if(conversation.type == 21){
                    MessageWishGiftSetActivity.start(getActivity());
                }else if(conversation.type == 22){
                    MessageWishGiftSendActivity.start(getActivity());
                }else if(conversation.type == 17){
                    MessageSheetActivity.start(getActivity(), MessageSheetActivity.TYPE_GRAB_SHEET);
                }else if(conversation.type == 19){
                    MessageSheetActivity.start(getActivity(), MessageSheetActivity.TYPE_RECIEVE_SHEET);
                }else if(conversation.type == 18){
                    MessageSheetActivity.start(getActivity(), MessageSheetActivity.TYPE_ORDER_SHEET);
                }
                // Runs for every tapped row, including types that opened no screen.
                NotifyInfoProvider.getInstance().clearUnread(conversation.type);
            }
        });

        refreshListWidget.setAdapter(adapter,false);
        // Pull-to-refresh and over-drag are off, so the list reloads only through onStart and
        // provider events.
        refreshListWidget.getController().disableRefresh();
        refreshListWidget.getController().disableOverDrag();

        ItemTouchHelperSwipCallback callback = new ItemTouchHelperSwipCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(callback);
        mItemTouchHelper.attachToRecyclerView(refreshListWidget.getRecyclerView());

        // Closes any swiped-open row as soon as the list moves, so a revealed delete button does
        // not stay open while rows scroll.
        refreshListWidget.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mItemTouchHelper.closeOpened();
            }
        });
    }

    /**
     * msgType is passed to ModelRequestIml so the callback can read it back with getExtra(). The
     * "type" parameter maps 18 to USER_ORDER and 19 to ORDER_CONFIRM; any other value, which from
     * onItemDelete can only be 17, maps to DEMAND_DISP.
     */
    private void delSheetConversation(int msgType){
        ModelRequest request = new ModelRequest(1, HttpConstant.Play.notifyDeleteUrl, new ModelRequestIml<BaseBean>(msgType) {
            @Override
            public void onAsyncResponse(BaseBean response) { }
            @Override
            public void onResponse(BaseBean response) {
                // Recovers the type stored when the request was built and removes that sheet
                // conversation with the fixed targetId "0".
                int msgType = (Integer) getExtra();
                NotifyInfoProvider.getInstance().removeConversation(msgType, "0");
            }
            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                // On failure the row is kept and the widget's list-error state is shown instead.
                refreshListWidget.addListError();
            }
        });
        if(msgType == 18){//全新单子
            request.addPostParameter("type", "USER_ORDER");
        }else if(msgType == 19){//对方确认通知
            request.addPostParameter("type", "ORDER_CONFIRM");
        }else{//单子广播
            request.addPostParameter("type", "DEMAND_DISP");
        }

        request.setResponseClass(BaseBean.class);
        HttpClient.enqueue(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts; the list is filled when the provider's event
        // comes back.
        NotifyInfoProvider.getInstance().loadConversations();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if(mItemTouchHelper!=null){
            mItemTouchHelper.closeOpened();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mItemTouchHelper!=null){
            mItemTouchHelper.closeOpened();
        }
    }

    /**
     * Only the first non-null field is handled, in the order updated, removed, conversations. Type
     * 14 conversations never appear in this list: they are filtered out of full loads and ignored
     * in updates and removals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(NotifyConversationEvent event) {
        if (event.updated != null) {
            if (event.updated.type != 14) {
                // Matches through Conversation.equals. Example with one header: a matching row at
                // index 3 is removed and notified at adapter position 4, then reinserted at index
                // 0 and notified at position 1, which moves it to the top.
                int position = adapter.getItems().indexOf(event.updated);
                if (position >= 0) {
                    adapter.getItems().remove(position);
                    adapter.notifyItemRemoved(position + adapter.getHeaderViewsCount());
                }
                adapter.addItemFirst(event.updated);
                adapter.notifyItemInserted(adapter.getHeaderViewsCount());
                refreshListWidget.resolveResult();
                // Closed after the move because the open row's position may have shifted.
                mItemTouchHelper.closeOpened();
            }
            return;
        }

        if (event.removed != null) {
            if (event.removed.type != 14) {
                // A removal for a conversation that is not shown changes nothing in the adapter,
                // but the widget state and swipe state are still refreshed.
                int position = adapter.getItems().indexOf(event.removed);
                if (position >= 0) {
                    adapter.getItems().remove(position);
                    adapter.notifyItemRemoved(position + adapter.getHeaderViewsCount());
                }
                refreshListWidget.resolveResult();
                mItemTouchHelper.closeOpened();
            }
            return;
        }

        if (event.conversations != null) {
            // Copies only non-14 conversations, so event.conversations itself is neither filtered
            // nor sorted.
            List<Conversation> conversations = new ArrayList<>();
            for (Conversation conversation : event.conversations) {
                if (conversation.type != 14) {
                    conversations.add(conversation);
                }
            }
            // Order comes from Conversation's own compareTo.
            Collections.sort(conversations);
            // Passed as page 1 because the provider delivers the full set in one event.
            refreshListWidget.onGetListData(conversations, 1);
            LivingLog.e("IM_TAG", "notify conversation list refresh, size: " + conversations.size());

            mItemTouchHelper.closeOpened();
        }
    }

}
