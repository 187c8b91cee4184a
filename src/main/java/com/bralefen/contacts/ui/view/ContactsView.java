/*
 * Builds and drives the contacts list shared by ContactsActivity and ContactsDialog. It inflates
 * the layout, sizes it for activity mode (type 0) or dialog mode (type 1), and reports back, close
 * and open-chat as codes 1, 0 and 2 to one ChatClickListerner. Message 501 on the worker thread
 * runs loadContactsData(), which fills ContactsHelper and posts 601 to the main-thread
 * WeakHandler; handleMessage() then calls updateList() to copy the entries and letter index into
 * the adapter. start() must precede refresh() or reload(), because it creates threadHandler and
 * registers for bus events; stop() ends both.
 */
package com.bralefen.contacts.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.contacts.adapter.ConstactsAdapter;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.contacts.ui.SerachContactsActivity;
import com.bralefen.contacts.ui.SerachContactsDialog;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.imchatview.KeyBoardLayout;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qihoo.qchatkit.activity.GroupListActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsView implements View.OnClickListener, WeakHandler.IHandler {

	private View rootView; // 根视图
	private View contactLayoutUp; // 布局(取出上面空白背景层)
	private RelativeLayout dialogTypeLayout; // 头部根布局类型
	private ImageButton leftReturnButton; // 左侧返回按钮
	private TextView titleText; // 标题提示
	private ImageButton rightCloseButton; // 右侧关闭按钮
	private TopBarView topBar; // 联系人页头部布局
	private RelativeLayout searchLayout; // 联系人头部搜索布局
	private RelativeLayout groupChatLayout; // 联系人头部群聊布局

	private TouchIndexView indexBar; // 字母导航
	private TextView indexHint;
	private KeyBoardLayout keyboardLayout;
	private ListView listView; // 联系人列表
	private View headView; // 列表头部布局
	private View loadingView; // 加载视图
	private View errorView; // 错误视图
	private SerachContactsDialog searchDialog; // 搜索对话框
	private RoundedImageView headImage; // 群聊按钮头像

	/**
	 * Copy of ContactsHelper's first-letter index, mapping each letter to its adapter position;
	 * rebuilt on every updateList() and read by the index bar.
	 */
	private HashMap<String, Integer> letterPositions;
	private ConstactsAdapter adapter;
	private FragmentActivity activity;
	/**
	 * Posts to workThread's looper; replaced on each start(), and null until the first one.
	 */
	private ContactsThreadHandler threadHandler;
	private HandlerThread workThread;
	private int contactType = 0;
	/**
	 * Delivers 601 back to handleMessage() on the main thread after a background load.
	 */
	private WeakHandler handler = new WeakHandler(this);
	public boolean fromChat = false;
	private ChatClickListerner clickListener = null;
	private int listType = 1;

	public View getContactLayoutUp() {
		return contactLayoutUp;
	}

	public void setClickListener(ChatClickListerner clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Builds all views immediately, so getRootView() and getContactLayoutUp() are ready as soon as
	 * the constructor returns.
	 */
	public ContactsView(int type, FragmentActivity activity, int listType,
			boolean from) {
		this.contactType = type;
		this.fromChat = from;
		this.activity = activity;
		this.listType = listType;
		initViews();
	}

	public View getRootView() {
		return rootView;
	}

	private void initViews() {

		rootView = LinearLayout.inflate(AppEnvLite.getContext(),
				R.layout.view_contact, null);
		keyboardLayout = (KeyBoardLayout) rootView
				.findViewById(R.id.contact_layout);
		keyboardLayout
				.setOnkeyboarddStateListener(new KeyBoardLayout.onKeyboardsChangeListener() {

					@Override
					public void onKeyboardStateChanged(int keyBoardState) {
						if (keyBoardState == 2) {
							adapter.isEntriesEmpty();
						}
					}
				});

		dialogTypeLayout = (RelativeLayout) rootView
				.findViewById(R.id.contact_barlayout_dialogtype);
		leftReturnButton = (ImageButton) rootView
				.findViewById(R.id.contact_barlayout_left_return);
		leftReturnButton.setOnClickListener(this);
		rightCloseButton = (ImageButton) rootView
				.findViewById(R.id.contact_barlayout_right_close);
		rightCloseButton.setOnClickListener(this);
		loadingView = rootView.findViewById(R.id.loading_view);
		errorView = rootView.findViewById(R.id.error_view);
		View errorBtn = rootView.findViewById(R.id.refresh_btn);
		errorBtn.setOnClickListener(this);

		topBar = (TopBarView) rootView.findViewById(R.id.contact_barlayout_activitytype);
		topBar.titleView.setText(StringUtilsLite.getString(R.string.contact_mail_list, new Object[0]));
		topBar.rightButton.setVisibility(View.GONE);
		topBar.backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(1);
				}
			}
		});

		headView = LinearLayout.inflate(AppEnvLite.getContext(),
				R.layout.constact_list_headview, null);
		groupChatLayout = (RelativeLayout) headView.findViewById(R.id.contact_headview_groupchat_layout);
		headImage = (RoundedImageView) headView.findViewById(R.id.contact_listitem_imagepic);
		groupChatLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout) headView.findViewById(R.id.contact_barlayout_serach);
		searchLayout.setOnClickListener(this);
		dialogTypeLayout = (RelativeLayout) rootView
				.findViewById(R.id.contact_barlayout_dialogtype);
		contactLayoutUp = rootView
				.findViewById(R.id.contact_layout_upp);
		indexHint = (TextView) rootView.findViewById(R.id.contact_indexview);
		indexBar = (TouchIndexView) rootView.findViewById(R.id.contact_bar);

		indexBar.setOnTouchLetterChangedListener(new TouchIndexView.OnTouchLetterChangedListener() {

			@Override
			public void onLetterChanged(String letter, boolean fingerTouch) {
				if (fingerTouch) {
					indexHint.setVisibility(View.VISIBLE);
					indexHint.setText(letter);
				} else {
					indexHint.setVisibility(View.GONE);
					indexHint.setText(letter);
				}
				// Positions count adapter rows, while the ListView's row 0 is the header. A
				// non-zero position is shifted by one; for example, a letter at position 5 selects
				// row 6. Position 0 selects row 0, so the header stays in view. Letters missing
				// from the map leave the list where it is.
				if (letterPositions != null) {
					if (letterPositions.containsKey(letter)) {
						int position = letterPositions.get(letter);
						if (position != 0) {
							listView.setSelection(position + 1);
						} else {
							listView.setSelection(position);
						}
					}
				}
			}
		});

		listView = (ListView) rootView.findViewById(R.id.contact_listview);
		// The header is added before setAdapter, as older ListView versions require, and it takes
		// row 0.
		listView.addHeaderView(headView);
		headImage.setOval(true);
		adapter = new ConstactsAdapter(1,
				activity, contactType, listType, fromChat);
		listView.setAdapter(adapter);
		// Opening a chat from a row is reported as code 2, which both dialog owners treat as a
		// dismissal.
		adapter.setOpenChatViewListener(new ConstactsAdapter.OpenChatViewListener() {

			@Override
			public void onOpenChat() {
				if (clickListener != null) {
					clickListener.onClick(2);
				}
			}
		});

		if (contactType == 0) {
			topBar.setVisibility(View.VISIBLE);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
			// Index bar height is 70% of the screen minus 88 dp. For example, a 1920 px screen at
			// density 3 gives (1920 - 264) * 0.7 = 1159.2, cast to 1159 px.
			int viewHeight = (int) ((metrics.heightPixels - dpToPx(AppEnvLite.getContext(), 88)) * 0.7);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indexBar
					.getLayoutParams();
			params.height = viewHeight;
			indexBar.setLayoutParams(params);
			if (PreferenceManagerIM.isGroupChatEnabled()) {
				groupChatLayout.setVisibility(View.VISIBLE);
			}
		} else if (contactType == 1) {
			dialogTypeLayout.setVisibility(View.VISIBLE);
			DisplayMetrics metrics = new DisplayMetrics();
			metrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
			// In dialog mode the blank upper strip is fixed at 75 dp; ContactsDialog dismisses on
			// taps there.
			int barHeight = dpToPx(AppEnvLite.getContext(), 75);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contactLayoutUp
					.getLayoutParams();
			params.height = barHeight;
			contactLayoutUp.setLayoutParams(params);
			// Same rule with 163 dp taken off: at 1920 px and density 3, (1920 - 489) * 0.7 =
			// 1001.7, cast to 1001 px.
			int viewHeight = (int) ((metrics.heightPixels - dpToPx(AppEnvLite.getContext(), 163)) * 0.7);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) indexBar
					.getLayoutParams();
			params2.height = viewHeight;
			indexBar.setLayoutParams(params2);
		}
		TextView group_view = (TextView) headView.findViewById(R.id.group_view);
		group_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "group_contacts_click");
				activity.startActivity(new Intent(activity, GroupListActivity.class));
			}
		});
		group_view.setVisibility(View.GONE);
	}

	/**
	 * Resets to the loading state. With no cached contacts, a load is queued only if none was
	 * requested yet, so repeated calls while empty keep the loading view until an event or a 601
	 * message replaces it. With cached contacts, the list shows at once through updateList() and a
	 * fresh load is still queued.
	 */
	public void refresh() {
		errorView.setVisibility(View.GONE);
		indexBar.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		if (ContactsHelper.getInstance().isEmpty()) {
			if (!ImApi.getInstance().isContactsRequested()) {
				ImApi.getInstance().setContactsRequested(true);
				threadHandler.sendEmptyMessage(501);
			}
		} else {
			ImApi.getInstance().setContactsRequested(true);
			updateList();
			threadHandler.sendEmptyMessage(501);
		}
	}

	/**
	 * Queues a background load without touching the loading or error views.
	 */
	public void reload() {
		threadHandler.sendEmptyMessage(501);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.contact_barlayout_serach) {// 搜索
			// Activity mode opens the search as its own screen; dialog mode stacks a search dialog
			// over this one.
			if (contactType == 0) {
				Intent intent = new Intent(activity,
						SerachContactsActivity.class);
				activity.startActivity(intent);
			} else if (contactType == 1) {
				// Created on the first search tap and reused after that. Its onClose is forwarded
				// as code 2 so the owner closes too, while onReturn leaves this list open.
				if (searchDialog == null) {
					searchDialog = new SerachContactsDialog(activity,
							contactType, listType, fromChat);
					searchDialog
							.setCallback(new SerachContactsDialog.OpenChatListCallBack() {

								@Override
								public void onClose() {
									if (clickListener != null) {
										clickListener.onClick(2);
									}
								}

								@Override
								public void onReturn() {

								}
							});
				}
				searchDialog.show();
			}
		}
		if (view.getId() == R.id.contact_barlayout_right_close) {
			if (clickListener != null) {
				clickListener.onClick(0);
			}
		}
		if (view.getId() == R.id.contact_barlayout_left_return) {
			if (clickListener != null) {
				clickListener.onClick(1);
			}
		}

		if (view.getId() == R.id.refresh_btn) {
			refresh();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Only 601, sent by loadContactsData(), is handled; it arrives on the main thread, so
		// updateList() can touch views.
		if (msg.what == 601) {
			updateList();
		}
	}

	private void updateList() {
		// Loading and error views are hidden either way, and the index bar shows only when there
		// are entries. An empty result leaves all three hidden; only EVENT_CODE_SECOND shows the
		// error view.
		if (ContactsHelper.getInstance().allEntries != null
				&& ContactsHelper.getInstance().allEntries.size() != 0) {
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			indexBar.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			indexBar.setVisibility(View.GONE);
		}
		// The map is cleared and refilled, so letters dropped since the last load no longer match.
		if (letterPositions == null) letterPositions = new HashMap<String, Integer>();
		else letterPositions.clear();
		letterPositions.putAll(ContactsHelper.getInstance().allFirstCharIndex);
		adapter.setEntries(ContactsHelper.getInstance().allEntries);
	}

	// 在工作线程中运行，加载完成后通知主线程刷新列表
	private void loadContactsData() {
		try {
			// Waits 800 ms on the worker thread, so the UI is not blocked. An interrupt is only
			// printed, and the load still goes ahead.
			Thread.sleep(800);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// ContactsHelper is filled here on the worker thread; updateList() reads it later on the
		// main thread after 601.
		ContactsHelper.getInstance().loadAllContacts();
		handler.sendEmptyMessage(601);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImEventBean msgBean) {
		if (msgBean == null) {
			return;
		}
		LivingLog.debug("ContactsView", "联系人加载广播--msgBean---" + msgBean);
		// EVENT_CODE_FIRST queues a new load. EVENT_CODE_SECOND ends the loading state, shows the
		// error view only when the adapter has no entries, and adds a toast when the network is
		// down.
		if (msgBean.eventCode == ImEventBean.EVENT_CODE_FIRST) {
			threadHandler.sendEmptyMessage(501);
		}
		if (msgBean.eventCode == ImEventBean.EVENT_CODE_SECOND) {
			if ((adapter != null && adapter.isEntriesEmpty())) {
				errorView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				indexBar.setVisibility(View.GONE);
			} else {
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				indexBar.setVisibility(View.VISIBLE);
			}
			if (!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
				ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.contact_no_network, new Object[0]));
			}
		}
		if (msgBean.eventCode == ImEventBean.EVENT_CODE_THIRD) {

		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean whatEvent) {
        // Types 3 and 4 trigger a reload; other types are ignored.
        switch (whatEvent.type) {
            case 3:
            case 4:
                LivingLog.debug("ContactsView", "联系人更改通知");
                reload();
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued 501 messages do not keep the view
     * reachable; once the view is collected they are dropped.
     */
    static class ContactsThreadHandler extends Handler {

		private WeakReference<ContactsView> viewRef;

		public ContactsThreadHandler(ContactsView view, Looper looper) {
			super(looper);
			this.viewRef = new WeakReference<ContactsView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsView view = viewRef.get();
			if (view == null) {
				return;
			}
			// 501 is the only message; several queued 501s run one after another on the single
			// worker thread.
			if (msg.what == 501) {
				view.loadContactsData();
			}
		}
	}

	public void start() {
		// Guarded so repeated start() calls register only once, since the bus rejects a second
		// registration of the same subscriber.
		if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().register(this);
		}
		// Each call quits any earlier thread, starts a new thread and replaces threadHandler, so
		// one stop() ends it. getLooper() blocks until the new thread's
		// looper is ready.
		if (workThread != null) {
			workThread.quit();
		}
		workThread = new HandlerThread("constactThread");
		workThread.start();
		threadHandler = new ContactsThreadHandler(this, workThread.getLooper());

		// Only warns with a toast; the thread and subscription are set up regardless, so a later
		// refresh can still load.
		if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite
					.getString(R.string.contact_no_network, new Object[0]));
		}
	}

	public void stop() {
		// Quitting the looper discards any 501 still queued, so a load that has not begun never
		// runs after stop(); one already running still finishes and posts 601.
		workThread.quit();
		if (EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().unregister(this);
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast; for example, 75 dp at density
	 * 1.5 gives 112.5 + 0.5 = 113 px.
	 */
	private int dpToPx(final Context context, final float fl) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				fl, context.getResources().getDisplayMetrics()) + 0.5);
	}
}
