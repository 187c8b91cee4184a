/*
 * Shows the user's message sessions as a list ordered newest first and keeps it current by
 * polling. A background RefreshAsyncTask fetches sessions from ImApi and posts them through the
 * WeakHandler as MSG_LOAD_LIST. handleMessage then copies them into mSessionList, the list the
 * adapter renders. Event-bus handlers only raise mModifyCount, and a MSG_RELOAD check, repeated
 * every second while the fragment is visible, starts a new fetch once that count is above zero;
 * each delivered list resets it. Taps open the screen for each session type, long taps offer
 * deletion, and the top-bar buttons open contacts or mark everything read.
 */
package com.bralefen.main.message.chatlist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.StyleBean;
import com.bralefen.contacts.ui.ContactsActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.ui.ImChatActivity;
import com.bralefen.imchat.ui.OfficalMsgActivity;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.main.message.UnFollowedMessageActivity;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.main.message.kefu.KefuBean;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.main.message.secretary.SecretaryActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.common.ViewItemLoading;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.activity.JoinGroupControlActivity;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrendMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, WeakHandler.IHandler, NobleIdGlobalState.NobleIdStateListener,
		MeFragmentListener, RefreshAbsListView.OnRefreshListener {
	public static final String TAG = TrendMessageFragment.class.getSimpleName();

	/**
	 * Every message this fragment schedules goes through this one queue to handleMessage: reload
	 * checks, list delivery and the LaShou cache timer. removeMessages with one what value
	 * therefore leaves the other kinds pending.
	 */
	private final WeakHandler mHandler = new WeakHandler(this);

	private RefreshListView mListView;
	private ImageView mMarkReaded;
	/**
	 * The rows the adapter shows. The adapter holds this same instance, so it is refilled in place
	 * with clear and addAll rather than replaced. It stays null until onViewCreated.
	 */
	private List<MessageContactBean> mSessionList = null;
	private TrendMessageListAdapter mAdapter = null;
	private static final String PARCEL_LIST_KEY = "DATA_PARCEL_LIST";
	private ViewItemLoading mViewItemLoading = null;//这个按钮在消息列表没出来前一直显示

	private View mEmptyView = null;
    private ImageView mArrowBackBtn;
    private RelativeLayout actionbar_view_layout;
	private static final int MSG_CHECK_MODE = 100;
	/**
	 * The periodic check message. postRefreshDelayed keeps at most one pending, and handleMessage
	 * either starts a fetch or posts the check again.
	 */
	private static final int MSG_RELOAD = 100;
	private static final int MSG_LOAD_LIST = 101;
	private static final int MSG_KEFU_MESSAGE = 102;
	private static final int MSG_KEFU_UNREAD = 103;
	/**
	 * Delay before resetLaShouTimer's message switches the LaShou cache off again.
	 */
	private static final long REFRESH_DELAY_MS = 6000;
	/**
	 * Interval between checks of mModifyCount while nothing has changed.
	 */
	private static final int RELOAD_DELAY_MS = 1000;
	/**
	 * Serves both as the request code for screens opened for a result and as a handler what value;
	 * it does not clash with 100 to 103.
	 */
	private static final int REQUEST_CODE_CHAT = 291;

	/**
	 * The fetch in flight. startRefresh cancels it before starting another, and a cancelled
	 * AsyncTask skips onPostExecute, so only the newest result reaches the list.
	 */
	private RefreshAsyncTask refreshTask;

	/**
	 * Counts change events since the last delivered list; a MSG_RELOAD check starts a fetch only
	 * when it is above zero.
	 */
	private int mModifyCount = 0;
	/**
	 * Holds the last list received through MSG_LOAD_LIST; sortSessionList rebuilds mSessionList
	 * from it.
	 */
	private List<MessageContactBean> cachedContacts;
	private TextViewWithBlodFont mTopBarTitle;
	private ImageView mAddGroupBtn;
	private ImageView emptyBgImg;

	public static TrendMessageFragment newInstance(Bundle bundle) {
		TrendMessageFragment f = new TrendMessageFragment();
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NobleIdGlobalState.register(this);
		// The isRegistered check matters because EventBus throws when the same subscriber
		// registers twice.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NobleIdGlobalState.unregister(this);
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		// Cancelling here keeps a running fetch from posting its list after the fragment is
		// destroyed.
		if (refreshTask != null && !refreshTask.isCancelled()) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (conversationListener != null) {
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			cancelScheduledRefresh();
		} else {
			// While logged out, raising the count makes the next check call startRefresh, which
			// shows the empty state.
			if (!UserUtils.isLogin()) {
				increaseModifyCount();
			}
			// A short 100 ms delay gives the first check; later checks follow every
			// RELOAD_DELAY_MS.
			postRefreshDelayed(100);
		}
	}

	@Override
	public void onPause() {
		// Stops polling while the fragment is not in front; onResume starts it again.
		cancelScheduledRefresh();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (!UserUtils.isLogin()) {
			increaseModifyCount();
		}
		postRefreshDelayed(100);
		super.onResume();
	}

	/**
	 * Rebuilds the visible rows from cachedContacts, orders them by time with the newest first,
	 * then redraws. Example: times 5000, 9000 and 7000 become 9000, 7000, 5000. Equal times
	 * compare as 0, and Collections.sort is stable, so such rows keep their received order.
	 */
	private void sortSessionList() {
		mSessionList.clear();
		if (cachedContacts != null && cachedContacts.size() > 0) {
			mSessionList.addAll(cachedContacts);
		}
		Collections.sort(mSessionList, new Comparator<MessageContactBean>() {
			@Override
			public int compare(MessageContactBean o1, MessageContactBean o2) {
				int flag = 0;
				if (o1.time < o2.time) {
					flag = 1;
				} else if (o1.time > o2.time) {
					flag = -1;
				} else {
					flag = o1.time < o2.time ? -1
							: (o1.time == o2.time ? 0 : 1);
				}
				return flag;
			}
		});
		mAdapter.notifyDataSetChanged();
	}

	private List<MessageContactBean> conversationList;
	/**
	 * Asks QChatKitAgent for all conversations and, inside runOnUiThread, turns each one into a
	 * MessageContactBean. GroupNotice becomes type 7 and Normal becomes type 8, the two types that
	 * onItemClick opens as group screens.
	 */
	private void loadConversations() {
		QChatKitAgent.asyncGetAllConversations(new QChatCallback<List<Conversation>>() {

			@Override
			public void onSuccess(final List<Conversation> result) {
				Logger.i(TAG, "ddyy initViews asyncGetAllConversations onSuccess");
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						conversationList = new ArrayList<MessageContactBean>();
						for (Conversation c : result) {
							MessageContactBean bean = new MessageContactBean();
							if (c.getConversationType() == Conversation.ConversationType.GroupNotice){
								bean.type = 7;
							} else if (c.getConversationType() == Conversation.ConversationType.Normal){
								bean.type = 8;
							}
							bean.conversationBean = c;
							bean.time = c.getOrderTime();
							//兼容没有毫秒的一些消息
							if (bean.time < 9999999999L){
								// Example: an order time of 1700000000 is read as seconds and
								// becomes 1700000000000 ms, so it sorts together with millisecond
								// times.
								bean.time *= 1000;
							}
							bean.unReadNum = c.getUnreadMessageCount();
							conversationList.add(bean);
						}
						sortSessionList();
					}
				});
			}

			@Override
			public void onError(final int errno, final String errmsg) {
				Logger.i(TAG, "ddyy initViews asyncGetAllConversations onError errno:" + errno + ", errmsg:" + errmsg);
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});
	}

	/**
	 * Queues the next MSG_RELOAD check RELOAD_DELAY_MS from now and replaces any check already
	 * pending.
	 */
	public void scheduleRefresh() {
		postRefreshDelayed(RELOAD_DELAY_MS);
	}

	private void postRefreshDelayed(long delay) {
		// Removing first keeps at most one MSG_RELOAD pending, so repeated calls push the check
		// back instead of stacking extra ones.
		cancelScheduledRefresh();
		mHandler.sendEmptyMessageDelayed(MSG_RELOAD, delay);
	}

	private void cancelScheduledRefresh() {
		mHandler.removeMessages(MSG_RELOAD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Locks the host activity to portrait each time this view is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return (ViewGroup) inflater.inflate(R.layout.fragment_trend_message,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (RefreshListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		mViewItemLoading = (ViewItemLoading) view
				.findViewById(R.id.view_item_state);
		mEmptyView = view.findViewById(R.id.layout_empty);
		mMarkReaded = (ImageView) view
				.findViewById(R.id.top_bar_left_btn);
		mTopBarTitle = (TextViewWithBlodFont) view.findViewById(R.id.top_bar_center_btn);
		mAddGroupBtn = (ImageView) view
				.findViewById(R.id.top_bar_right_btn);
		mArrowBackBtn = (ImageView) view.findViewById(R.id.top_bar_left_return_btn);
		mArrowBackBtn.setOnClickListener(this);
		actionbar_view_layout = (RelativeLayout) view.findViewById(R.id.actionbar_view_layout);
		emptyBgImg = (ImageView) view.findViewById(R.id.layout_empty_bg);
		// mMarkReaded is the top bar's left button, and onClick opens contacts for it. The right
		// button, mAddGroupBtn, marks everything read.
		mMarkReaded.setOnClickListener(this);
		mAddGroupBtn.setOnClickListener(this);
		// Runs after actionbar_view_layout and emptyBgImg are found, because it sets both.
		applyThemeBackground();
		// 获取会话列表
		mSessionList = new ArrayList<MessageContactBean>();
		// The adapter keeps this list, so any later change must be made to mSessionList and
		// followed by notifyDataSetChanged.
		mAdapter = new TrendMessageListAdapter(getActivity(), mSessionList);
		// Any action the adapter reports marks every session read, whatever its type or position.
		mAdapter.setClickListener(new TrendMessageListAdapter.AdapterOclickListener() {
			@Override
			public void onItemAction(int type, int position) {
				markAllRead();
			}
		});
		mAdapter.setUnreadStyle(1);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(null);
		mListView.setHeaderRefreshEnable(false);
		mListView.setFooterRefreshEnable(true);
		mListView.setFooterRefreshNoMore(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnRefreshListener(this);

		// Shows the loading view until the first list arrives.
		updateViewState(1);

		// A session list that ImApi already holds is shown at once. It takes the same
		// MSG_LOAD_LIST path as a fetched list and is queued, so it is handled after this method
		// returns.
		List<MessageContactBean> list = ImApi.getInstance().getCachedSessionList();
		if (list != null && list.size() > 0 && mHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_LOAD_LIST;
			ArrayList<Parcelable> contacts = new ArrayList<Parcelable>();
			contacts.addAll(list);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(PARCEL_LIST_KEY, contacts);
			msg.setData(bundle);
			try {
				mHandler.sendMessage(msg);
			} catch (NullPointerException e) {

			}
		}
		// refresh() calls startRefresh a second time, which cancels the task just started, so only
		// one result arrives.
		startRefresh();
		refresh();
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	/**
	 * Passed to findSessionList on every fetch. Within this class only onLoadMore assigns it, and
	 * only to true.
	 */
	public boolean hasMoreData;

	@Override
	public void onLoadMore() {
		// The flag is turned on only when a full page is loaded, meaning a size of at least
		// ImConst.SESSION_PAGE_SIZE. A shorter list leaves the flag as it was, and the list is
		// fetched again either way.
		int size = mSessionList != null ? mSessionList.size() : 0;
		if (size>= ImConst.SESSION_PAGE_SIZE) {
			hasMoreData = true;
		}
		startRefresh();
	}

	/**
	 * 所有消息已读
	 */
	public void markAllRead() {
		// Clears counts only in the loaded rows; the change for all messages is passed on to
		// MessageUtils.
		for (MessageContactBean bean: mSessionList) {
			bean.unReadNum = 0;
		}
		mAdapter.notifyDataSetChanged();
		MessageUtils.markAllLiveMessagesRead();
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.message_unread_ignored));
        onAllMarkedRead();
	}

	private void onAllMarkedRead() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_bar_left_btn: {
	            Intent intent = new Intent(getActivity(), ContactsActivity.class);
	            startActivity(intent);
			}
			break;
			case R.id.top_bar_left_return_btn:{
			    getActivity().finish();
			}
			break;
			case R.id.top_bar_right_btn: {
				markAllRead();
			}
			break;
			default:
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, is used as the index into mSessionList, and ids outside
		// 0..size-1 are ignored.
		int index = (int) id;
		if (index < 0 || index >= mSessionList.size()) {
			return;
		}
		MessageContactBean contactSession = mSessionList.get(index);
		Intent intent;
		// type picks the target: -1 contacts, 1 ImChatActivity, 2 SecretaryActivity, 3
		// OfficalMsgActivity, 4 KefuUtils.openKefu, 5 UnFollowedMessageActivity, 7
		// JoinGroupControlActivity and 8 PepperGroupChatActivity. Any other value does nothing.
		switch (contactSession.type) {
			case -1: {
				intent = new Intent(getActivity(), ContactsActivity.class);
				startActivity(intent);
			}
			break;
			case 1:
				intent = new Intent(getActivity(),
						ImChatActivity.class);
				intent.putExtra("receiverUid",
						contactSession.contactBean.getUserid());
				intent.putExtra("showType",3);
				// Opened for a result so that onActivityResult can turn the LaShou cache on and
				// restart its timer.
				startActivityForResult(intent, REQUEST_CODE_CHAT);

				// Unread is cleared locally first, so the row updates without waiting for the next
				// fetch.
				if (contactSession.unReadNum > 0) {
					contactSession.unReadNum = 0;
					mAdapter.notifyDataSetChanged();
					MessageUtils
							.markMessagesRead(contactSession.contactBean
									.getUserid());

				}
				break;
			//小秘书
			case 2:
				intent = new Intent(getActivity(), SecretaryActivity.class);
				startActivity(intent);
				if (contactSession.unReadNum > 0) {
					contactSession.unReadNum = 0;
					mAdapter.notifyDataSetChanged();
					MessageUtils.clearDotNews();
				}
				break;
			case 3:
				intent = new Intent(getActivity(), OfficalMsgActivity.class);
				intent.putExtra("showType",2);
				intent.putExtra("isZhubo",1);
				intent.putExtra("horizonta",0);
				startActivity(intent);
				if (contactSession.unReadNum > 0) {
					contactSession.unReadNum = 0;
					mAdapter.notifyDataSetChanged();
					MessageUtils.clearUnreadDots();
				}
				break;
			case 4:
				KefuUtils.openKefu();
				EventAgentWrapper.onEvent(getActivity(), "help_enter");
				break;
			case 5:
				Intent unfollow_intent = new Intent(getActivity(), UnFollowedMessageActivity.class);
				// Also uses REQUEST_CODE_CHAT, so returning from this screen turns the LaShou
				// cache on as well.
				startActivityForResult(unfollow_intent, REQUEST_CODE_CHAT);
				break;
			case 7:{
				Intent group_intent = new Intent(getContext(), JoinGroupControlActivity.class);
				group_intent.putExtra("chat_id", contactSession.conversationBean.getConversationId());
				getContext().startActivity(group_intent);
				// Only type 7 calls setRead on open; type 8 does not call it here.
				contactSession.conversationBean.setRead();
			}
			break;
			case 8:{
				Intent group_intent = new Intent(getContext(), PepperGroupChatActivity.class);
				group_intent.putExtra("chat_id", contactSession.conversationBean.getConversationId());
				getContext().startActivity(group_intent);
			}
			break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, not only those with REQUEST_CODE_CHAT, restarts the timer that switches
		// the cache off after REFRESH_DELAY_MS.
		if (requestCode == REQUEST_CODE_CHAT) {
			LaShouBorderMedalAuchorBeanHelper.getInstance().setCacheEnabled(true);
		}
		resetLaShouTimer();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void resetLaShouTimer() {
		// Removing first means each call moves the switch-off back to a full 6000 ms from now.
		mHandler.removeMessages(REQUEST_CODE_CHAT);
		mHandler.sendEmptyMessageDelayed(REQUEST_CODE_CHAT, REFRESH_DELAY_MS);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		int index = (int) id;
		if (index < 0 || index >= mSessionList.size()) {
			return true;
		}
		MessageContactBean contactSession = mSessionList.get(index);
		// Only types 1, 2, 3, 7 and 8 offer deletion. Returning true for every row consumes the
		// long press, so onItemClick is not called as well.
		switch (contactSession.type) {
			case 1:
			case 3:
			case 2:
			case 8:
			case 7:
				showDeleteDialog(contactSession);
				break;
			default:
				break;

		}
		return true;
	}

	/**
	 * 删除对话框
	 *
	 * @param bean
	 */
	public void showDeleteDialog(final MessageContactBean bean) {
		// Deletion runs only when the user confirms. The type's data is cleared through
		// MessageUtils or onConversationRemoved, the row is dropped from mSessionList, and a list
		// left empty switches to the empty state.
		final CustomDialogNew cdn = new CustomDialogNew(mContext);
		cdn.setContent(StringUtils.getString(R.string.comfirm_delete_msg));
		cdn.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				if (bean.type == 1) {
					MessageUtils.deleteChat(bean.contactBean.getUserid());
				} else if (bean.type == 3) {
					MessageUtils.clearOfficeMessages();
				} else if (bean.type == 2) {
					MessageUtils.clearServiceMessages();
				} else if (bean.type == 5){
					// 此类型无需删除
				} else if (bean.type == 7) {
					onConversationRemoved(bean.conversationBean.getConversationId(), Conversation.ConversationType.GroupNotice);
				} else if (bean.type == 8) {
					onConversationRemoved(bean.conversationBean.getConversationId(), Conversation.ConversationType.Normal);
				}
				if (mSessionList.contains(bean)) {
					mSessionList.remove(bean);
					mAdapter.notifyDataSetChanged();
					if (mSessionList.size() == 0) {
						updateViewState(3);
					}
				}

			}

			@Override
			public void Trigger(Object o) {
			}

			@Override
			public void onClickCancel() {

			}
		});
		cdn.show();
	}

	/**
	 * Fetches the session list off the UI thread and posts it to the given handler as
	 * MSG_LOAD_LIST. As an inner class it reads the fragment's hasMoreData while running.
	 */
	class RefreshAsyncTask extends AsyncTask<Void, Void, List<MessageContactBean>> {
		
		private WeakHandler handler;

		public RefreshAsyncTask(WeakHandler handler) {
			this.handler = handler;
		}

		@Override
		protected List<MessageContactBean> doInBackground(Void... voids) {
			long start=System.currentTimeMillis();
			LogManager.getInstance().e(
					"TrendMessageFragment--findSessionList--starttime:"
							+ start);
			LivingLog.d("dev_a",
					"TrendMessageFragment--findSessionList--starttime:"+start);
			List<MessageContactBean> beans = ImApi
					.getInstance()
					.findSessionList(true, true, false, "main",hasMoreData);
			LivingLog.d("dev_a",
					"TrendMessageFragment--findSessionList--costtime:"
							+ (System.currentTimeMillis() - start) + " ms");
			return beans;
		}

		@Override
		protected void onPostExecute(List<MessageContactBean> contactBeans) {
			super.onPostExecute(contactBeans);
			// The list is wrapped in a Bundle under PARCEL_LIST_KEY because handleMessage reads it
			// from there. Adding the beans to an ArrayList of Parcelable requires
			// MessageContactBean to be Parcelable.
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_LIST;
				ArrayList<Parcelable> contacts = new ArrayList<Parcelable>();
				contacts.addAll(contactBeans);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(PARCEL_LIST_KEY, contacts);
				msg.setData(bundle);
				try {
					handler.sendMessage(msg);
				}catch (NullPointerException e) {

				}

			}
		}
	}

	/**
	 * When logged out, this shows the empty state and returns without posting another check.
	 * Polling then waits until something calls startRefresh or postRefreshDelayed again.
	 */
	private void startRefresh() {
		LivingLog.d("dev_a", "TrendMessageFragment--refresh start");
		if (!UserUtils.isLogin()) {
			updateViewState(3);
			return;
		}
		// The pending check is dropped because MSG_LOAD_LIST schedules the next one when this
		// fetch delivers.
		cancelScheduledRefresh();

		if (refreshTask != null && !refreshTask.isCancelled()) {
			LivingLog.d("dev_a", "TrendMessageFragment--refresh--cancel");
			refreshTask.cancel(true);
		}
		refreshTask = new RefreshAsyncTask(mHandler);
		// Each fetch runs on a newly created cached thread pool instead of AsyncTask's default
		// serial executor.
		refreshTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_RELOAD:
				LivingLog.d("dev_b","会话列表fragment--mHandler--MSG_WHAT_CHECK-----modifyCount=="+mModifyCount);
				// Example: two new-message events since the last list make the count 2, so this
				// check fetches. With a count of 0 it only posts itself again 1000 ms later.
				if (mModifyCount > 0) {
					startRefresh();
				} else {
					// 没有变化，稍后再检查
					scheduleRefresh();
				}
				break;
			// Arrives REFRESH_DELAY_MS after resetLaShouTimer, which is called from
			// onActivityResult and refreshData.
			case REQUEST_CODE_CHAT:{
				LaShouBorderMedalAuchorBeanHelper.getInstance().setCacheEnabled(false);
			}
			break;
			case MSG_LOAD_LIST:
				// A missing or empty list shows the empty state, which also clears any rows
				// already on screen.
				if (msg.getData() != null) {
					ArrayList<MessageContactBean> parcels = msg.getData()
							.getParcelableArrayList(PARCEL_LIST_KEY);
					cachedContacts = parcels;
					LivingLog.e("dev_c", "--------------------noGroupList: "
							+ cachedContacts);
					if (cachedContacts != null && cachedContacts.size() > 0) {
						sortSessionList();
						updateViewState(0);
					} else {
						updateViewState(3);
					}
				} else {
					updateViewState(3);
				}
				// The count reset and the next check happen whatever the result, so polling
				// continues after an empty list too.
				resetModifyCount();
				// 重启一次定时任务
				scheduleRefresh();
				mListView.setHeaderRefreshFinish(true);
				break;
			case MSG_KEFU_MESSAGE:{
				// Stored per user: the key is the fixed prefix followed by the user id.
				String message = msg.getData().getString("msgcontent");
				PreferenceManager.putString("kefu_last_messagemessage"
						+ UserUtils.getUserId(), message);
				startRefresh();
			}
			break;
			case MSG_KEFU_UNREAD:{
				PreferenceManager.putInt("kefu_unreadnum"
						+ UserUtils.getUserId(), 1);
				// Posts the recomputed total unread count to the event bus for other subscribers.
				EventBusManager.getInstance().getEventBus().post(PushDataManager.getInstance().countAllUnread());
				startRefresh();
			}
			default:
				break;

		}
	}

	private void updateViewState(int state) {
		// 1: 加载中，3: 无内容，其他: 隐藏加载和空页面
		switch (state) {
		case 1: {
			// The waiting text is set only while the upgradedSixinSession preference is false;
			// otherwise the loading view keeps whatever text it has.
			if (!PreferenceManager.getBoolean("upgradedSixinSession",
					false)) {
				mViewItemLoading
						.setTextViewContent(StringUtils.getString(R.string.message_please_wait));
			}
			mViewItemLoading.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
			break;
		case 3: {
			mViewItemLoading.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			// Entering the empty state also drops the rows, so the empty view does not appear over
			// old entries.
			if (mSessionList.size() > 0) {
				mSessionList.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
			break;
		default:
			mViewItemLoading.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Every change event calls this, and a positive count is what lets the next MSG_RELOAD check
	 * fetch.
	 */
	public void increaseModifyCount() {
		mModifyCount++;
		LivingLog.d("dev_b", "会话列表fragment--plusModeCount--显示----消息数量加一  ----modifyCount=="+mModifyCount);
	}

	public void resetModifyCount() {
		mModifyCount = 0;
		LivingLog.d("dev_b", "会话列表fragment--resetModeCount--重置新消息数量-----modifyCount=="+mModifyCount);
	}

	
	/**
	 * Runs on a ChangeUserBean event. The previous rows and ImApi's session cache are dropped
	 * before fetching, so the old rows are not shown while the new fetch runs.
	 */
	public void onLoginSuccess() {
		LogManager.getInstance().e("TrendMessageFragment--loginSuccess");
		mSessionList.clear();
		mAdapter.notifyDataSetChanged();
		ImApi.getInstance().resetSessionCache();
		startRefresh();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final BasePushMessage bean) {
		if (isFragmentInvalid())
			return;
		// Only the push types listed below count as a change; any other type is ignored and starts
		// no fetch.
		int type = bean.mType;
		switch (type) {
			case 1:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 39:
			case 44:
			case 52:
			case 60:
			case 70:
			case 71:
			case 118:
				increaseModifyCount();
				break;
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final MessageBean bean) {
		if (isFragmentInvalid())
			return;
		LivingLog.d("dev_a", "TrendMessageFragment--onEventMainThread--MessageBean:"
						+ bean.getMessageid());
		// Change events only raise the count; the fetch itself waits for the next MSG_RELOAD
		// check.
		increaseModifyCount();

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final DraftBean bean){
		if (isFragmentInvalid())
			return;
		increaseModifyCount();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final MessageUnReadNumBean bean) {
		if (isFragmentInvalid())
			return;
		increaseModifyCount();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ChangeUserBean bean) {
		if (isFragmentInvalid())
			return;
		onLoginSuccess();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final UserBean bean) {
		if (isFragmentInvalid())
			return;
		increaseModifyCount();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final SecretaryUpdateEventBean bean) {
		if (isFragmentInvalid())
			return;
		increaseModifyCount();
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final ChatContentDeleteBean bean) {
		if (isFragmentInvalid())
			return;
		increaseModifyCount();
	}

	private void applyThemeBackground() {
		// Light theme gets a white action bar and the bingbing empty image; otherwise the bar uses
		// layer_color_1 and the image is ic_message_empty.
		if (PreferenceManager.isLightTheme()) {
			actionbar_view_layout.setBackgroundColor(getResources().getColor(R.color.white));
			emptyBgImg.setImageResource(R.drawable.ic_message_empty_bingbing);
		} else {
			actionbar_view_layout.setBackgroundColor(getResources().getColor(R.color.layer_color_1));
			if (PreferenceManager.isLightTheme()) {
				emptyBgImg.setImageResource(R.drawable.state_empty_bingbing);
			} else {
				emptyBgImg.setImageResource(R.drawable.ic_message_empty);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final StyleBean bean) {
		// The background matching the current theme is applied for every style event. Only display
		// modes 0 and 1 are passed to the adapter.
		applyThemeBackground();
		if (bean != null) {
			if (bean.type == 1) {
				if (mAdapter != null && mListView != null) {
					mAdapter.setDisplayMode(bean.type);
				}
			} else if (bean.type == 0) {
				if (mAdapter != null && mListView != null) {
					mAdapter.setDisplayMode(bean.type);
				}
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final KefuBean bean) {
		if (isFragmentInvalid())
			return;
		// Unlike the other events, a KefuBean fetches at once instead of waiting for the count
		// check.
		startRefresh();
	}

	/**
	 * Same as startRefresh; the list's onRefresh also comes here.
	 */
	public void refresh() {
		startRefresh();
	}

	@Override
	public void scrollToTop() {
		if (mListView != null) {
			mListView.scrollTo(0, 0);
		}
	}

	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		if (mListView != null) {
			mListView.setFooterRefreshEnable(enabled);
		}
	}

    @Override
    public void refreshData() {
        // Turns the LaShou cache on now and lets resetLaShouTimer switch it off REFRESH_DELAY_MS
        // later, then jumps to the top and fetches.
        LaShouBorderMedalAuchorBeanHelper.getInstance().setCacheEnabled(true);
        resetLaShouTimer();
	    scrollToTop();
	    startRefresh();
    }

	@Override
	public void onStateChanged() {
		// Only redraws the rows already loaded; no fetch is started.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private ConversationChangedListener conversationListener = new ConversationChangedListener() {
		@Override
		public void onChanged(Long conId) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	};

	private void onConversationRemoved(long cid, Conversation.ConversationType conType) {
	}


}
