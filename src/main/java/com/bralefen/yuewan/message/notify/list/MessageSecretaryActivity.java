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
import com.bralefen.imchat.newVersion.message.NotifyMessage;
import com.bralefen.imchat.newVersion.message.SecretaryNotifyMessage;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.adapter.HeaderEasyAdapter;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.refresh.RefreshListWidget;
import com.bralefen.yuewan.widget.MyConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageSecretaryActivity extends BaseFragmentActivity {

    private RefreshListWidget<NotifyMessage> refreshListWidget;

    private HeaderEasyAdapter<NotifyMessage> adapter;

    protected LinearLayoutManager layoutManager;

    private TextView titleTv;

    public static void start(Activity context) {
        if (!UserUtils.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(context);
            return;
        }
        Intent intent = new Intent(context, MessageSecretaryActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onResume", false);
    }

    private void initRefreshListWidget(@NonNull View rootView) {
        refreshListWidget = new RefreshListWidget<NotifyMessage>() {
            @Override
            protected void requestPageIndex(int page) {
                getMessageList(page, 0);
            }
        };
        refreshListWidget.bindView((ViewGroup) rootView);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        refreshListWidget.getController().getSmartRefreshLayout().setBackgroundColor(Color.parseColor("#F8F6F9"));
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HeaderEasyAdapter<NotifyMessage>(MessageSecretaryActivity.this) {
            @Override
            protected ItemViewHolder getViewHolder(int i) {
                return new NotifyMessageHolder();
            }
        };
        refreshListWidget.setAdapter(adapter, false);
        refreshListWidget.getController().disableRefresh();
        refreshListWidget.getController().disableOverDrag();
        View footer = new View(this);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(30f)));
        adapter.addFooterView(footer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(com.bralefen.R.layout.hF);
        initRefreshListWidget(findViewById(com.bralefen.R.id.Am));
        findViewById(com.bralefen.R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSecretaryActivity.this.onBackPressed();
            }
        });
        titleTv = findViewById(com.bralefen.R.id.SE);
        titleTv.setText(getString(com.bralefen.R.string.jf));
        getMessageList(1, 0);
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onCreate", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotifyInfoProvider.getInstance().clearUnread(15L);
    }

    private void getMessageList(final int page, long groupId) {
        Observable.just(groupId)
                .map(new Function<Long, List<NotifyMessage>>() {
                    @Override
                    public List<NotifyMessage> apply(@io.reactivex.annotations.NonNull Long number) throws Exception {
                        return NotifyMessageProvider.getInstance().getSecretaryMessages();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyConsumer<List<NotifyMessage>>(page) {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull List<NotifyMessage> messages) throws Exception {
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
        if (event.message instanceof SecretaryNotifyMessage) {
            int index = adapter.getItems().indexOf(event.message);
            if (index >= 0) {
                adapter.getItems().set(index, event.message);
                adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
            } else {
                if (adapter.getItems().size() == 0) {
                    adapter.getItems().add(event.message);
                } else {
                    adapter.getItems().add(0, event.message);
                }
                adapter.notifyItemInserted(adapter.getHeaderViewsCount());
            }
        } else {
            if (event.messages != null) {
                List<NotifyMessage> items = new ArrayList<>();
                items.addAll(event.messages);
                refreshListWidget.onGetListData(items, 1);
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            refreshListWidget.refreshComplete();
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.yuewan.message.notify.list.MessageSecretaryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
