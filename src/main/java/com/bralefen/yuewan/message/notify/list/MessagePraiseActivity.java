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

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.imchat.newVersion.message.PraiseMessage;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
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
 * 点赞通知列表页
 */

public class MessagePraiseActivity extends BaseFragmentActivity {

    private RefreshListWidget<PraiseMessage> refreshListWidget;

    private HeaderEasyAdapter<PraiseMessage> adapter;

    protected LinearLayoutManager layoutManager;

    private TextView titleTv;

    public static void start(Activity context) {
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, MessagePraiseActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    private void initRefreshListWidget(@NonNull View rootView) {
        refreshListWidget = new RefreshListWidget<PraiseMessage>() {
            @Override
            protected void requestPageIndex(int page) {
                getMessageList(page, 0);
            }
        };
        refreshListWidget.bindView((ViewGroup) rootView);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HeaderEasyAdapter<PraiseMessage>(MessagePraiseActivity.this) {
            @Override
            protected ItemViewHolder getViewHolder(int i) {
                return new MessagePraiseHolder();
            }
        };
        refreshListWidget.getRecyclerView().setBackgroundResource(com.bralefen.R.color.gw);
        refreshListWidget.setAdapter(adapter, false);
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<PraiseMessage>() {
            @Override
            public void onItemClick(int position, PraiseMessage item) {
                UserDetailActivity.start(MessagePraiseActivity.this, item.praise_user_id);
            }
        });
        refreshListWidget.getController().disableOverDrag();
        View footer = new View(this);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(30f)));
        adapter.addFooterView(footer);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotifyInfoProvider.getInstance().clearUnread(20L);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onResume", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.bralefen.R.layout.hF);
        ViewGroup anchor = (ViewGroup) findViewById(com.bralefen.R.id.Am);
        View header = new View(this);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(8f)));
        anchor.addView(header);
        initRefreshListWidget(anchor);
        findViewById(com.bralefen.R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePraiseActivity.this.onBackPressed();
            }
        });
        titleTv = (TextView) findViewById(com.bralefen.R.id.SE);
        titleTv.setText("点赞通知");
        getMessageList(1, 0);
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onCreate", false);
    }

    private void getMessageList(final int page, long groupId) {
        Observable.just(groupId)
                .map(new Function<Long, List<PraiseMessage>>() {
                    @Override
                    public List<PraiseMessage> apply(@io.reactivex.annotations.NonNull Long number) throws Exception {
                        return NotifyMessageProvider.getInstance().getPraiseMessages();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyConsumer<List<PraiseMessage>>(page) {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull List<PraiseMessage> messages) throws Exception {
                        int page = (int) getExtra();
                        refreshListWidget.onGetListData(messages, page);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        LivingLog.e("IM_TAG", "Message get error: " + throwable.getMessage());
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
        if (event.message != null && event.message instanceof PraiseMessage) {
            PraiseMessage message = (PraiseMessage) event.message;
            int index = adapter.getItems().indexOf(message);
            if (index >= 0) {
                adapter.getItems().set(index, message);
                adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
            } else {
                if (adapter.getItems().size() == 0) {
                    adapter.getItems().add(message);
                } else {
                    adapter.getItems().add(0, message);
                }
                adapter.notifyItemInserted(adapter.getHeaderViewsCount());
            }
        } else {
            refreshListWidget.refreshComplete();
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessagePraiseActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
