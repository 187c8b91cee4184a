/*
 * Lists notifications that a wish gift was sent, using one refreshable list that loads on open and
 * is updated from the event bus. start() opens the screen only when a token exists and otherwise
 * goes to login. onCreate() registers the activity as a bus subscriber, sets up the widget and
 * adapter in initRefreshListWidget(), and requests page 1. getMessageList() fetches on an io
 * thread and passes the result, tagged with the page index it was asked for, to the widget on the
 * main thread. onProviderEvent() patches the adapter's item list for each WishSendMessage event,
 * and onDestroy() unregisters from the bus.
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
import com.bralefen.imchat.newVersion.message.WishSendMessage;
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

public class MessageWishGiftSendActivity extends BaseFragmentActivity {

	/**
	 * A user without a token lands on login; otherwise the screen opens with the enter animation
	 * turned off.
	 */
	public static void start(Activity act) {
		if(!UserUtils.hasToken()) {
			ActivityJumpUtils.jumpLoginActivity(act);
		}else{
			Intent intent = new Intent(act, MessageWishGiftSendActivity.class);
			act.startActivity(intent);
			act.overridePendingTransition(0, 0);//关闭进入的动画
		}
	}

	protected LinearLayoutManager layoutManager;
	/**
	 * Built in initRefreshListWidget(); getMessageList() callbacks and bus events both use it, so
	 * it must exist before either runs.
	 */
	private RefreshListWidget<WishSendMessage> refreshListWidget;
	/**
	 * Its item list is changed in place by onProviderEvent(), with header rows counted into every
	 * notified position.
	 */
	private HeaderEasyAdapter<WishSendMessage> adapter;

	/**
	 * Sets up the list, adapter, click handling and footer; onCreate() calls it before the first
	 * load.
	 */
	private void initRefreshListWidget(@NonNull final View rootView) {
		refreshListWidget = new RefreshListWidget<WishSendMessage>() {
			@Override
			protected void requestPageIndex(int pageIndex) {
				getMessageList(pageIndex,0);
			}
		};
		refreshListWidget.bindView((ViewGroup)rootView);
		refreshListWidget.getRecyclerView().setBackgroundColor(Color.parseColor("#F8F6F9"));
		layoutManager = new LinearLayoutManager(MessageWishGiftSendActivity.this, LinearLayoutManager.VERTICAL, false);
		refreshListWidget.getRecyclerView().setLayoutManager(layoutManager);

		adapter = new HeaderEasyAdapter<WishSendMessage>(MessageWishGiftSendActivity.this) {
			@Override
			protected ItemViewHolder getViewHolder(int viewType) {
				return new MessageWishSendHolder();
			}
		};
		refreshListWidget.getRecyclerView().setBackgroundResource(R.color.gw);
		refreshListWidget.setAdapter(adapter, false);
		adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<WishSendMessage>() {
			@Override
			public void onItemClick(int position, WishSendMessage item) {
				// A message with is_mystery equal to 1 shows a toast instead of opening a profile;
				// any other value opens the profile of user_id.
				if(item.is_mystery == 1){
					ToastUtils.showToastText(MessageWishGiftSendActivity.this, "神秘人拒绝你的访问哦~");
				}else{
					UserDetailActivity.start(MessageWishGiftSendActivity.this, item.user_id);
				}
			}

		});
		refreshListWidget.getController().disableOverDrag();

		// Adds a 30dp blank footer below the rows.
		View footerView = new View(MessageWishGiftSendActivity.this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(30f));
		footerView.setLayoutParams(layoutParams);
		adapter.addFooterView(footerView);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Called after super.onStop() each time the screen stops, so it also runs when another
		// screen covers this one.
		NotifyInfoProvider.getInstance().clearUnread(22L);
	}

	@Override
	protected void onResume() {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onResume", true);
		super.onResume();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onResume", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onCreate", true);
		super.onCreate(savedInstanceState);
		// Registering the same subscriber twice makes EventBus throw, hence the isRegistered()
		// check.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		setContentView(R.layout.hF);
		ViewGroup rootView = (ViewGroup) findViewById(R.id.Am);

		// The 8dp spacer is added to the root before the widget binds to it.
		View topPaddingView = new View(MessageWishGiftSendActivity.this);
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
		titleTv.setText("心愿礼物赠送通知");

		// Loads page 1 once the views exist; further pages arrive through requestPageIndex().
		getMessageList(1,0);
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onCreate", false);
	}

	/**
	 * type carries the page index through MyConsumer's extra into accept(), so the widget learns
	 * which page the data is for. The provider read happens on an io thread and the widget update
	 * on the main thread. If the read throws, the message is logged and addListError() tells the
	 * widget the page failed.
	 */
	private void getMessageList(final int type, final long maxTime) {
		Observable.just(maxTime)
				.map(new Function<Long, List<WishSendMessage>>() {
					@Override
					public List<WishSendMessage> apply(@io.reactivex.annotations.NonNull Long time) throws Exception {
						return NotifyMessageProvider.getInstance().getWishSendMessages();
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new MyConsumer<List<WishSendMessage>>(type) {
					@Override
					public void accept(@io.reactivex.annotations.NonNull List<WishSendMessage> wishSendMessages) throws Exception {
						// Reads back the index given to the MyConsumer constructor, e.g. 1 when
						// called from onCreate().
						int type = (int) this.getExtra();
						refreshListWidget.onGetListData(wishSendMessages,type);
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
		// Removes the registration made in onCreate(); the check keeps unregister() from running
		// on a subscriber that is not registered.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	/**
	 * The main-thread mode lets this method change the adapter directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onProviderEvent(NotifyMessageEvent event){
		// Null messages and messages of any other type skip the list and only call
		// refreshComplete().
		if(event.message != null && event.message instanceof WishSendMessage) {
			WishSendMessage message = (WishSendMessage) event.message;
			// Matching uses the message's equals(), so a known message is updated in place rather
			// than inserted twice.
			int index = adapter.getItems().indexOf(message);
			if (index >= 0) {
				adapter.getItems().set(index, message);
				// Header rows come before items: with one header, item index 0 is adapter position
				// 1.
				adapter.notifyItemChanged(index + adapter.getHeaderViewsCount());
			} else {
				// Either way the message ends up at item index 0, which is why the insert is
				// notified at the header count.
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
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onRestart", true);
		super.onRestart();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onRestart", false);
	}

	@Override
	public void onStart() {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onStart", true);
		super.onStart();
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onStart", false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ActivityAgent.a("com.bralefen.yuewan.message.notify.list.MessageWishGiftSendActivity", "onWindowFocusChanged", true);
		super.onWindowFocusChanged(hasFocus);
	}
}
