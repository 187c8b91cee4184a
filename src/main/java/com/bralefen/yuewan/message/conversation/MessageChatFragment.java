/*
 * Shows the user's conversation list under a scrolling top-tip banner. It rebuilds the list from
 * ConversationInfoEvent messages posted on the EventBus. Loads, deletes and unread clearing all go
 * through ConversationInfoProvider. The adapter changes only when the matching event arrives in
 * onProviderEvent. Swipe-to-delete rows are handled by ItemTouchHelperExtension, and any open row
 * is closed on scroll, pause, hiding and every list change.
 */
package com.bralefen.yuewan.message.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.provider.ConversationInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.swip.ItemTouchHelperExtension;
import com.bralefen.views.adapter.swip.ItemTouchHelperSwipCallback;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.pelmevio.newmessage.TopTipsBean;
import com.prinono.zego.uitl.PlayViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatFragment extends BaseFragment {

    /**
     * Passed to MessageChatActivity.start as the tag for chats opened from this list.
     */
    public static final String FROM_MESSAGE = "from_message";
    private static final String TAG = "MessageChatFragment";
    private HeaderEasyAdapter<Conversation> adapter;
    public String sixin_from;

    private RefreshListWidget<Conversation> refreshListWidget;
    private ItemTouchHelperExtension mItemTouchHelper;
    private TextView mTvMarquee;

    public static MessageChatFragment newInstance(Bundle args) {// 传递参数
        MessageChatFragment fragment = new MessageChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids registering twice, which greenrobot EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop once the fragment is destroyed.
        EventBusManager.getInstance().getBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is built in code as a vertical white LinearLayout. The tip banner is added
        // first, so it sits above whatever onViewCreated adds later.
        LinearLayout view = new LinearLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        View topView = LayoutInflater.from(getContext()).inflate(R.layout.ce, null);
        mTvMarquee = (TextView) topView.findViewById(R.id.Us);
        view.addView(topView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list widget binds first, then the loading view is appended to the same root.
        // mItemTouchHelper is also created here, so it stays null before this point.
        initRefreshListWidget(view);
        initLoadingView((ViewGroup) view);
    }

    private void initLoadingView(ViewGroup rootView) {
        loading = new ViewLoading(getContext());
        loading.setVisibility(View.GONE);
        rootView.addView(loading);
    }

    @Override
    protected void onLazyInitView() {
        super.onLazyInitView();
    }

    private ViewGroup root;
    private ViewLoading loading;

    private void initRefreshListWidget(@NonNull View view) {
        root = (ViewGroup) view.findViewById(R.id.Lm);
        refreshListWidget = new RefreshListWidget<Conversation>() {

            @Override
            protected void requestPageIndex(int pageIndex) {
                //加载消息列表
                ConversationInfoProvider.getInstance().loadConversations();
            }

            @Override
            public View setEmptyLayout(ViewGroup rootView) {
                return PlaceHolderView.createEmptyView(getActivity(), R.drawable.nB, getString(R.string.gn));
            }

            @Override
            public View setErrorLayout(ViewGroup rootView) {
                return PlaceHolderView.createErrorView(getContext());
            }
        };

        refreshListWidget.bindView((ViewGroup) view);
        refreshListWidget.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));

        // Delete only asks the provider to remove the item by type and targetId. The row leaves
        // the adapter when a ConversationInfoEvent with removed arrives.
        adapter = new HeaderEasyAdapter<Conversation>(getContext(), new ConversationItemListener() {
            @Override
            public void onItemDelete(Conversation item) {
                ConversationInfoProvider.getInstance().deleteConversation(item.type, item.targetId);
            }
        }) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new ConversationItemHolder();
            }
        };
        // A minimum width of the screen width and the selected state let a marquee-style TextView
        // scroll without focus.
        mTvMarquee.setMinWidth(PlayViewUtil.getScreenWidth());
        mTvMarquee.setSelected(true);
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<Conversation>() {
            @Override
            public void onItemClick(int position, Conversation item) {
                onItemClickEvent(item);
            }
        });
        refreshListWidget.setAdapter(adapter, false);
        // Pull-to-refresh and over-drag are off, so reloads come from onStart, requestPageIndex
        // and events.
        refreshListWidget.getController().disableRefresh();
        refreshListWidget.getController().disableOverDrag();
        ItemTouchHelperSwipCallback callback = new ItemTouchHelperSwipCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(callback);
        mItemTouchHelper.attachToRecyclerView(refreshListWidget.getRecyclerView());
        // Any row swiped open is closed as soon as the list scrolls.
        refreshListWidget.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mItemTouchHelper.closeOpened();
            }
        });
    }

    /**
     * 单条消息点击事件
     * @param conversation
     */
    protected void onItemClickEvent(Conversation conversation) {
        // Opens the chat with the conversation's targetId, title and cover, then asks the provider
        // to clear that conversation's unread count.
        MessageChatActivity.start(getActivity(), conversation.targetId,
                conversation.title, conversation.cover, FROM_MESSAGE);
        ConversationInfoProvider.getInstance().clearUnread(conversation.type, conversation.targetId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the whole conversation list each time the fragment starts.
        ConversationInfoProvider.getInstance().loadConversations();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // The null check covers the case where this runs before onViewCreated has created the
        // helper.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.closeOpened();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Refreshes the top tip each time the fragment becomes visible.
        getTopTips();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mItemTouchHelper != null) {
            mItemTouchHelper.closeOpened();
        }
    }

    /**
     * Only one event field is handled, in the order updated, removed, conversations. The first
     * non-null field wins and the method returns. Matching uses Conversation's equals through
     * indexOf. Adapter positions add the header count: with one header, item index 3 is adapter
     * position 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(ConversationInfoEvent event) {
        if (event.updated != null) {
            int index = adapter.getItems().indexOf(event.updated);
            if (index >= 0) {
                adapter.getItems().remove(index);
                adapter.notifyItemRemoved(index+adapter.getHeaderViewsCount());
            }
            // The updated conversation is removed from its old place and reinserted at the top, at
            // the first position after the headers.
            adapter.addItemFirst(event.updated);
            adapter.notifyItemInserted(adapter.getHeaderViewsCount());

            refreshListWidget.resolveResult();
            mItemTouchHelper.closeOpened();
            return;
        }

        if (event.removed != null) {
            int index = adapter.getItems().indexOf(event.removed);
            if (index >= 0) {
                adapter.getItems().remove(index);
                adapter.notifyItemRemoved(index+adapter.getHeaderViewsCount());
            }
            refreshListWidget.resolveResult();
            mItemTouchHelper.closeOpened();
            return;
        }

        if (event.conversations != null) {
            // Sorts a copy using Conversation's natural order, so the list carried by the event is
            // not reordered. The copy is passed as page 1.
            List<Conversation> conversations = new ArrayList<>();
            conversations.addAll(event.conversations);
            Collections.sort(conversations);
            refreshListWidget.onGetListData(conversations,1);
            mItemTouchHelper.closeOpened();
            LivingLog.e("IM_TAG", "chat conversation list refresh, size: " + conversations.size());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(String str) {
        // Any other string posted on the bus is ignored here.
        if (TextUtils.equals(str, "refresh_Message_chat_header")) {
            getTopTips();
        }
    }

    /**
     * An empty or missing msg_tab hides the banner; otherwise the banner shows that text. On
     * failure the error is only logged, and the banner keeps its current state.
     */
    public void getTopTips() {
        HttpNetHelper.getTopTips(new ModelRequestListener<TopTipsBean>() {

            @Override
            public void onAsyncResponse(TopTipsBean topTipsBean) {
            }

            @Override
            public void onResponse(TopTipsBean topTipsBean) {
                String msgTab = topTipsBean.getMsg_tab();
                if (TextUtils.isEmpty(msgTab)) {
                    mTvMarquee.setVisibility(View.GONE);
                } else {
                    mTvMarquee.setVisibility(View.VISIBLE);
                    mTvMarquee.setText(msgTab);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, TopTipsBean topTipsBean) {
                LivingLog.logWarn(TAG, "getTopTips onFailure error msg : " + msg);
            }
        });
    }
}
