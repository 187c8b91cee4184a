/*
 * Shows the wish-list-setting reminder messages in a pull-to-refresh list. start checks for a
 * login token and then opens either this screen or the login screen. onCreate registers with the
 * EventBus, builds the list and loads page 1. getMessageList reads the WishSetMessage list from
 * NotifyMessageProvider on an io thread and hands it to the refresh widget on the main thread; the
 * widget also calls it back for later page requests. While the screen is alive, onProviderEvent
 * merges pushed WishSetMessage events into the adapter's items, and onStop clears unread state in
 * NotifyInfoProvider.
 */
package com.bralefen.yuewan.message.notify.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.imchat.newVersion.message.WishSetMessage;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.widget.MyConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 心愿单设置提醒列表
 */
public class MessageWishGiftSetActivity extends BaseFragmentActivity {


    /**
     * Owns paging and the RecyclerView. It is created in initRefreshListWidget, so it stays null
     * until onCreate has run that method.
     */
    private RefreshListWidget<WishSetMessage> refreshListWidget;
    /**
     * Holds the shown rows. onProviderEvent edits its item list directly, so every notify call
     * must add getHeaderViewsCount(), because adapter positions count header views.
     */
    private HeaderEasyAdapter<WishSetMessage> adapter;
    private TextView titleTv;

    protected LinearLayoutManager layoutManager;


    public static void start(Activity activity) {
        // Without a token the user is sent to login, and this screen is not opened.
        if (UserUtils.hasToken()) {
            Intent intent = new Intent(activity, MessageWishGiftSetActivity.class);
            // The zero-animation transition is applied to the calling activity after the new
            // screen is started.
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            ActivityJumpUtils.jumpLoginActivity(activity);
        }

    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshListWidget(@NonNull View parentView) {
        // Every page request, whether first load or load-more, goes through getMessageList with
        // time 0. The provider call takes no page argument, so each request returns the same list,
        // and only the index tells the widget which page it is.
        refreshListWidget = new RefreshListWidget<WishSetMessage>() {
            @Override
            protected void requestPageIndex(int index) {
                getMessageList(index, 0);
            }
        };
        refreshListWidget.bindView((ViewGroup) parentView);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        // Every row type maps to MessageWishSetHolder, so the type value makes no difference.
        adapter = new HeaderEasyAdapter<WishSetMessage>(this) {
            @Override
            protected ItemViewHolder getViewHolder(int type) {
                return new MessageWishSetHolder();
            }
        };
        refreshListWidget.getRecyclerView().setBackgroundResource(R.color.gw);
        refreshListWidget.setAdapter(adapter, false);
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<WishSetMessage>() {
            @Override
            public void onItemClick(int pos, WishSetMessage item) {
                // Rows from a mystery user (is_mystery == 1) only show a toast; any other value
                // opens that user's detail page by user_id.
                if (item.is_mystery == 1) {
                    ToastUtils.showToastText(MessageWishGiftSetActivity.this, "神秘人拒绝你的访问哦~");
                } else {
                    UserDetailActivity.start(MessageWishGiftSetActivity.this, item.user_id);
                }
            }
        });
        refreshListWidget.getController().disableOverDrag();
        // A 30dp blank footer leaves space below the last message.
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , DensityUtil.dp2px(30)));
        adapter.addFooterView(view);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, not only when the activity finishes. Leaving for a user detail
        // page or going to the background therefore also clears the unread state for id 21.
        NotifyInfoProvider.getInstance().clearUnread(21L);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents a second register call, which EventBus rejects with an
        // exception; onDestroy undoes the registration with the matching check.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.hF);
        ViewGroup refreshContainer = findViewById(R.id.Am);

        // An 8dp spacer is added to the container before the refresh widget binds to it.
        View divider = new View(this);
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(8)));
        refreshContainer.addView(divider);

        initRefreshListWidget(refreshContainer);
        findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTv = findViewById(R.id.SE);
        titleTv.setText("心愿单设置提醒");
        // The first load uses page index 1, the same index the widget gets back in onGetListData.
        getMessageList(1, 0);
    }

    private void getMessageList(int index, long time) {
        // The map step runs on Schedulers.io(), which keeps the provider read off the main thread.
        // Results and errors arrive on the main thread, where the widget and adapter can be
        // touched.
        Observable.just(time).map(new Function<Long, List<WishSetMessage>>() {
            @Override
            public List<WishSetMessage> apply(@io.reactivex.annotations.NonNull Long aLong) throws Exception {
                return NotifyMessageProvider.getInstance().getWishSetMessages();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyConsumer<List<WishSetMessage>>(index) {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull List<WishSetMessage> messages) throws Exception {
                        // MyConsumer is built with the page index, and getExtra's value, cast to
                        // int, is passed on as the page, so each result is applied to the page
                        // that asked for it.
                        int current = (int) getExtra();
                        refreshListWidget.onGetListData(messages, current);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // On failure the error is logged under IM_TAG, and the widget is told the
                        // load failed instead of receiving data.
                        LivingLog.writeLog("IM_TAG", "Message get error: " + throwable.getMessage());
                        refreshListWidget.addListError();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderEvent(NotifyMessageEvent event) {
        // Events with no message, or with another message type, only end any pending refresh and
        // leave the list unchanged.
        if (event.message == null || !(event.message instanceof WishSetMessage)) {
            refreshListWidget.refreshComplete();
            return;
        }
        WishSetMessage message = (WishSetMessage) event.message;
        // indexOf relies on WishSetMessage equality to find a message that is already shown, and a
        // match is replaced in place. Example: with one header view, a match at item 2 is redrawn
        // at adapter position 3.
        int index = adapter.getItems().indexOf(message);
        if (index >= 0) {
            adapter.getItems().set(index, message);
            adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
        } else {
            // Both branches put the new message first, so notifyItemInserted at the header count
            // points at that first row, e.g. position 1 with one header.
            if(adapter.getItems().size() == 0){
                adapter.getItems().add(message);
            }else{
                adapter.getItems().add(0,message);
            }
            adapter.notifyItemInserted(adapter.getHeaderViewsCount());
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
