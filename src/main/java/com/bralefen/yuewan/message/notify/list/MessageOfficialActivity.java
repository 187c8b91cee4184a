/*
 * Shows the official notification messages of one target id as a scrolling list with a blank
 * footer. Messages are read from NotifyMessageProvider on an io thread and applied on the main
 * thread. The first load fills the list and jumps to the end. Each pull request passes the current
 * top item's mTime to the provider and prepends what comes back. NotifyMessageEvent messages from
 * the same sender replace an equal item or are appended. Unread counts for the target are cleared
 * in onStop, and finish first hands the stored push to PushNotificationRouter.openMainTab.
 */
package com.bralefen.yuewan.message.notify.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.imchat.newVersion.message.OfficialNotifyMessage;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyMessageEvent;
import com.bralefen.imchat.newVersion.provider.NotifyMessageProvider;
import com.bralefen.main.square.view.PlaceHolderView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.push.notification.PushNotificationRouter;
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

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageOfficialActivity extends BaseFragmentActivity {

    /**
     * When the user is logged out, only an Activity context is sent to login; any other context
     * returns without doing anything. FLAG_ACTIVITY_NEW_TASK is required when starting an activity
     * from a non-Activity context.
     */
    public static void start(Context context, String targetId, String title) {
        if (!UserUtils.isLoggedIn()) {
            if (context instanceof Activity) {
                ActivityJumpUtils.jumpLoginActivity((Activity) context);
            }
            return;
        }
        Intent intent = new Intent(context, MessageOfficialActivity.class);
        // These keys are read back in onCreate. start never sets the "push" extra, so push stays
        // null when the screen is opened this way.
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetUserName", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Used both to jump to the last position and to test whether the user is near the end when a
     * live message arrives.
     */
    protected LinearLayoutManager layoutManager;
    private HeaderEasyAdapter<OfficialNotifyMessage> adapter;
    private RefreshListWidget<OfficialNotifyMessage> refreshListWidget;
    private TextView titleTv;

    private String targetId;
    private String targetUserName;

    private PushBeanNew push;

    private void initRefreshListWidget(@NonNull View view) {
        refreshListWidget = new RefreshListWidget<OfficialNotifyMessage>() {
            @Override
            protected void requestPageIndex(int page) {
                // The time is 0 while the list is empty; otherwise it is the mTime of item 0, and
                // the results are inserted above that item. Example: if the top item has mTime
                // 1700, getOfficialMessages receives 1700.
                long time = 0;
                if (adapter.getItems().size() > 0) {
                    time = adapter.getItems().get(0).mTime;
                }
                getMessageList(page, time);
            }

            @Override
            public View setEmptyLayout(ViewGroup parent) {
                return PlaceHolderView.createEmptyView(MessageOfficialActivity.this, R.drawable.nB,
                        MessageOfficialActivity.this.getString(R.string.gn));
            }

            @Override
            public View setErrorLayout(ViewGroup parent) {
                // The error layout is the same placeholder as the empty one.
                return PlaceHolderView.createEmptyView(MessageOfficialActivity.this, R.drawable.nB,
                        MessageOfficialActivity.this.getString(R.string.gn));
            }
        };
        refreshListWidget.bindView((ViewGroup) view);
        refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
        refreshListWidget.getController().getSmartRefreshLayout().setBackgroundColor(Color.parseColor("#F8F6F9"));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);
        adapter = new HeaderEasyAdapter<OfficialNotifyMessage>(this) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new NotifyOfficialHolder();
            }
        };
        refreshListWidget.setAdapter(adapter,false);
        refreshListWidget.getController().disableOverDrag();

        // A 30dp blank footer leaves space below the last message. It counts in getItemCount(), so
        // toBottom lands on the footer.
        View footerView = new View(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(30.0F)));
        adapter.addFooterView(footerView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when finishing, so messages seen before backgrounding are
        // cleared.
        NotifyInfoProvider.getInstance().clearUnreadForTarget(targetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        targetId = getIntent().getStringExtra("targetId");
        targetUserName = getIntent().getStringExtra("targetUserName");
        push = (PushBeanNew) getIntent().getSerializableExtra("push");

        // Without a target the screen closes before any layout is set. The finish override still
        // runs and calls openMainTab.
        if (TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        setContentView(R.layout.hF);
        initRefreshListWidget(findViewById(R.id.Am));
        findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTv = findViewById(R.id.SE);
        titleTv.setText(targetUserName);
        // The initial load uses page 1 and time 0, so the list is empty and the first-load branch
        // runs.
        getMessageList(1, 0);
    }

    private void getMessageList(int page, long time) {
        // The provider query runs on Schedulers.io(), and the consumer touches the adapter only on
        // the Android main thread.
        Observable.just(time).map(new Function<Long, List<OfficialNotifyMessage>>() {
            @Override
            public List<OfficialNotifyMessage> apply(@io.reactivex.annotations.NonNull Long aLong)
                    throws Exception {
                return NotifyMessageProvider.getInstance().getOfficialMessages(aLong, targetId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyConsumer<List<OfficialNotifyMessage>>(page) {
            @Override
            public void accept(@io.reactivex.annotations.NonNull List<OfficialNotifyMessage> officialNotifyMessages) throws
                    Exception {
                // The provider's list is reversed in place before it is added.
                Collections.reverse(officialNotifyMessages);
                // The first-load check runs before anything is added. On an empty list all items
                // are appended with a full rebind. Otherwise they go in at index 0; for example,
                // 20 older messages with 0 headers give notifyItemRangeInserted(0, 20).
                boolean first = adapter.getRealItemCount() == 0;
                if (first) {
                    adapter.getItems().addAll(officialNotifyMessages);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getItems().addAll(0, officialNotifyMessages);
                    adapter.notifyItemRangeInserted(adapter.getHeaderViewsCount(), officialNotifyMessages.size());
                }
                refreshListWidget.refreshComplete();
                // The first load shows the end of the list. Later pages nudge the view upward so
                // the newly inserted items start to come into view.
                if (first) {
                    toBottom();
                } else {
                    smoothScrollLittle();
                }
                // A load that leaves the list empty shows the error layout, which looks the same
                // as the empty one.
                if(adapter.getItems().size() == 0){
                    refreshListWidget.addListError();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                LivingLog.e("IM_TAG", "Message get error: " + throwable.getMessage());
                refreshListWidget.addListError();
            }
        });
    }

    private void toBottom() {
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    protected void smoothScrollLittle() {
        // Negative dx and dy scroll 80px left and 230px toward the start of the list.
        refreshListWidget.getRecyclerView().smoothScrollBy(-80, -230);
    }

    @Override
    public void finish() {
        // Routes to the main tab with the push that opened this screen before the activity closes;
        // push may be null.
        PushNotificationRouter.openMainTab(this, push);
        super.finish();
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
        if(event.message instanceof OfficialNotifyMessage){
            OfficialNotifyMessage message = (OfficialNotifyMessage) event.message;
            // Events for other senders are ignored.
            if(!targetId.equals(message.sendUid))return;
            // An equal message already in the list is replaced in place; a new one is appended
            // before the footer.
            int position = adapter.getItems().indexOf(message);
            if (position >= 0) {
                adapter.getItems().set(position, message);
                adapter.notifyItemChanged(position + adapter.getHeaderViewsCount());
            } else {
                // Taken before the add, so it is the new item's adapter position.
                int start = adapter.getHeaderViewsCount() + adapter.getRealItemCount();
                adapter.getItems().add(message);
                adapter.notifyItemRangeInserted(start, 1);
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Auto-scrolls only when the user was at or near the end. For example, with
                // itemCount 12 after the insert, it scrolls when the last visible position is 10
                // or more.
                if (lastVisibleItemPosition >= adapter.getItemCount() - 2) {
                    toBottom();
                }
            }
        }else{
            // Any other kind of message only ends the widget's refresh state.
            refreshListWidget.refreshComplete();
        }
    }

}
