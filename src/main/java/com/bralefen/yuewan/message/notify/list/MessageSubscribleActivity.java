/*
 * Shows the signed-in user's follow notifications as a refreshable list, refreshed live while the
 * screen is alive. start() sends users without a token to login instead of opening the screen.
 * onCreate() registers on the event bus, builds the list widget and its adapter through
 * initRefreshListWidget(), then loads page 1. Every page request, whether first load or a later
 * request from the widget, goes through getMessageList(), which reads messages off the main thread
 * and hands them back to the widget on the main thread. Incoming NotifyMessageEvents update or
 * prepend rows in the adapter's item list, and onDestroy() removes the bus registration that
 * onCreate() added.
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

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.imchat.newVersion.message.SubscribeMessage;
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

public class MessageSubscribleActivity extends BaseFragmentActivity {

	/**
	 * Without a token the login screen opens and this screen is never started; otherwise it opens
	 * with no enter animation.
	 */
	public static void start(Activity act) {
		if(!UserUtils.hasToken()) {
			ActivityJumpUtils.jumpLoginActivity(act);
		}else{
			Intent intent = new Intent(act, MessageSubscribleActivity.class);
			act.startActivity(intent);
			act.overridePendingTransition(0, 0);//关闭进入的动画
		}
	}
	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onResume", false);
	}

	protected LinearLayoutManager layoutManager;
	/**
	 * Owns the pull-to-refresh list; created in initRefreshListWidget(), so it is null until
	 * onCreate() has run.
	 */
	private RefreshListWidget<SubscribeMessage> refreshListWidget;
	/**
	 * Holds the rows shown by the list; onProviderEvent() edits its item list directly, so
	 * positions passed to notify calls must add the header count.
	 */
	private HeaderEasyAdapter<SubscribeMessage> adapter;

	/**
	 * Must run before getMessageList() or any bus event arrives, because both dereference
	 * refreshListWidget and adapter.
	 */
	private void initRefreshListWidget(@NonNull final View rootView) {
		refreshListWidget = new RefreshListWidget<SubscribeMessage>() {
			@Override
			protected void requestPageIndex(int pageIndex) {
				getMessageList(pageIndex,0);
			}
		};
		refreshListWidget.bindView((ViewGroup)rootView);
		refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
		layoutManager = new LinearLayoutManager(MessageSubscribleActivity.this, LinearLayoutManager.VERTICAL, false);
		refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);

		adapter = new HeaderEasyAdapter<SubscribeMessage>(MessageSubscribleActivity.this) {
			@Override
			protected ItemViewHolder getViewHolder(int viewType) {
				return new SubscribleMessageHolder();
			}
		};
		refreshListWidget.getRecyclerView().setBackgroundResource(R.color.gw);
		refreshListWidget.setAdapter(adapter, false);
		// Tapping a row opens the profile of the user in that message's fan_user_id field.
		adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<SubscribeMessage>() {
			@Override
			public void onItemClick(int position, SubscribeMessage item) {
					UserDetailActivity.start(MessageSubscribleActivity.this, item.fan_user_id);
			}

		});
		refreshListWidget.getController().disableOverDrag();

		// A blank 30dp footer adds empty space after the last row.
		View footerView = new View(MessageSubscribleActivity.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(30f));
		footerView.setLayoutParams(layoutParams);
		adapter.addFooterView(footerView);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when another screen covers this one, not only when it
		// closes.
		NotifyInfoProvider.getInstance().clearUnread(16L);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		// EventBus rejects a second registration of the same subscriber, so the check keeps a
		// re-run of onCreate() on the same instance from failing.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		setContentView(R.layout.hF);
		ViewGroup rootView = (ViewGroup) findViewById(R.id.Am);

		// An 8dp spacer is attached to the root before the list widget is bound to it.
		View topPaddingView = new View(MessageSubscribleActivity.this);
		topPaddingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(8f)));
		rootView.addView(topPaddingView);
		initRefreshListWidget(rootView);
		findViewById(R.id.uX).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleTv = (TextView) findViewById(R.id.SE);
		titleTv.setText("关注");

		// Page 1 is the initial load; later pages come from requestPageIndex().
		getMessageList(1,0);
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onCreate", false);
	}

	/**
	 * The type argument is the page index; MyConsumer stores it as its extra so accept() can hand
	 * the same index to onGetListData(). The provider is read on an io thread and the result is
	 * delivered on the main thread, where the widget is touched. On failure the error is logged
	 * and the widget is told the load failed through addListError().
	 */
	private void getMessageList(final int type, final long maxTime) {
		Observable.just(maxTime)
				.map(new Function<Long, List<SubscribeMessage>>() {
					@Override
					public List<SubscribeMessage> apply(@io.reactivex.annotations.NonNull Long time) throws Exception {
						return NotifyMessageProvider.getInstance().getSubscribeMessages();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new MyConsumer<List<SubscribeMessage>>(type) {
					@Override
					public void accept(@io.reactivex.annotations.NonNull List<SubscribeMessage> subscribeMessages) throws Exception {
						// getExtra() returns the value given to the MyConsumer constructor, e.g. 1
						// for the first load from onCreate().
						int type = (int) this.getExtra();
						refreshListWidget.onGetListData(subscribeMessages,type);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
						LivingLog.e("IM_TAG", "Message get error: " + throwable.getMessage());
						refreshListWidget.addListError();
					}
				});
	}

	private TextView titleTv;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * Delivered on the main thread, so adapter changes here do not race the list's layout.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProviderEvent(NotifyMessageEvent event){
		// Any other event, including a null message or a message of another type, only ends a
		// pending refresh.
		if(event.message != null && event.message instanceof SubscribeMessage) {
			SubscribeMessage message = (SubscribeMessage) event.message;
			// indexOf() matches by the message's equals(), so an update to a message already in
			// the list replaces that row instead of adding a duplicate.
			int index = adapter.getItems().indexOf(message);
			if (index >= 0) {
				adapter.getItems().set(index, message);
				// Adapter positions count header rows first: with one header and a match at item
				// index 2, row 3 is redrawn.
				adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
			} else {
				// Both branches put the new message first in the list, so the inserted row is
				// always the first one after the headers.
				if (adapter.getItems().size() == 0) {
					adapter.getItems().add(message);
				} else {
					adapter.getItems().add(0, message);
				}
				adapter.notifyItemInserted(adapter.getHeaderViewsCount());
			}
		}else{
			refreshListWidget.refreshComplete();
		}
	}

	@Override
	public void onRestart() {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageSubscribleActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
