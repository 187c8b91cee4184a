/*
 * A panel that loads, shows and posts replies for one source id. setFragment must run after
 * construction: it connects the shared EditInputView, builds the adapter over replyInfo.replies,
 * finds the child views and starts the first page load. loadReplies pages through the list using
 * the rid of the last loaded reply, and sendReply posts sendInfo. The adapter and the input view
 * report back through the WeakHandler into handleMessage, which sets the reply target or starts a
 * send. The flags sending, sendFailed, inputVisible and keyboardShown are shared by the send
 * callbacks, handleMessage and a layout listener; that listener decides whether closing the
 * keyboard clears the reply target.
 */
package com.bralefen.replay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewItemLoading;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

public class ReplayCommentView extends RelativeLayout implements
		View.OnClickListener, WeakHandler.IHandler {

	public static final int MSG_LOAD = 10000;
	/**
	 * The adapter sends these two codes through the handler when a row's reply or delete button is
	 * tapped.
	 */
	public static final int MSG_REPLY = 10001;
	public static final int MSG_DELETE = 10002;
	
	private final String tag = ReplayCommentView.class.getSimpleName();
	
	private ReplayActivity activity;
	private Context context;
	private LayoutInflater inflater;
	private String sourceId;
	private RelativeLayout rootLayout;
	private EditInputView inputView;
	private TextView commentCountView;
	private FrameLayout packupView;
	private LinearLayout emptyView;
	private ViewItemLoading loadingView;
	private FrameLayout refreshView;
	private LinearLayout retryLayout;
	private TextView retryButton;
	private RefreshListView listView;
	private ReplayCommentAdapter adapter;
	/**
	 * Holds every loaded reply. After each change, adapter.setReplies is called again with
	 * replyInfo.replies, so the adapter always reads the current list.
	 */
	private ReplyInfo replyInfo = new ReplyInfo();
	/**
	 * The reply target and text for the next post. It is created in setFragment, so handleMessage
	 * and the keyboard listener depend on that call having run.
	 */
	private ReplySendInfo sendInfo;
	/**
	 * Only list loads are kept here, so that a new load can cancel the one still running.
	 */
	private HttpTask requestTask;

	/**
	 * Stops onLoadMore from starting a second page while one is already in flight. The load
	 * callbacks clear it on both success and failure.
	 */
	private boolean loadingMore = false;
	private boolean keyboardShown = false;
	private boolean sending = false;
	private boolean inputVisible = false;
	private boolean sendFailed = false;

	private Handler handler = new WeakHandler(this);
	private OnCommentChangeListener commentChangeListener;

	public ReplayCommentView(Context context) {
		super(context);
		init(context);
	}

	public ReplayCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReplayCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Only inflates the layout. The child views are looked up later in setFragment, so their
	 * fields stay null until then.
	 */
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.replay_comment, this);
		this.context = context;
	}

	public void setFragment(ReplayActivity activity, EditInputView inputView,
			final String sourceId) {
		this.activity = activity;
		this.sourceId = sourceId;
		this.sendInfo = new ReplySendInfo(sourceId);
		this.inputView = inputView;
		if (inputView != null) {
			inputView.setInputLength(140, 140);
			// Hands this view's WeakHandler to the input view so that its events reach
			// handleMessage.
			inputView.setReplyParas(handler, null);
			inputView.setVisibility(View.GONE);
		}

		adapter = new ReplayCommentAdapter(context, handler, replyInfo.replies);

		rootLayout = (RelativeLayout) findViewById(R.id.replay_comment_root);
		rootLayout.setOnClickListener(this);

		listView = (RefreshListView) findViewById(R.id.replay_comment_list);
		listView.setHeaderRefreshEnable(false);
		listView.setFootTextViewText(StringUtils.getString(R.string.comment_nomore_comment));
		listView.setFooterRefreshNoMore(true);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				LivingLog.e(tag, "mor = " + replyInfo.more);
				LivingLog.e(tag, "moreRefresh = " + loadingMore);
				// Asks for the next page only if no page is loading and the last response reported
				// more.
				if (!loadingMore && replyInfo.more) {
					loadReplies(sourceId, false);
					// This must come after loadReplies: that method clears loadingMore when it
					// cancels an earlier task, and setting the flag here keeps it true for the
					// request just started.
					loadingMore = true;
				}
			}
		});

		commentCountView = (TextView) findViewById(R.id.replay_comment_num);

		packupView = (FrameLayout) findViewById(R.id.packup);
		packupView.setOnClickListener(this);

		emptyView = (LinearLayout) findViewById(R.id.replay_comment_empty);

		loadingView = (ViewItemLoading) findViewById(R.id.replay_comment_loading);

		refreshView = (FrameLayout) findViewById(R.id.replay_comment_refresh);
		refreshView.setOnClickListener(this);

		retryLayout = (LinearLayout) findViewById(R.id.replay_comment_retry);
		retryButton = (TextView) findViewById(R.id.replay_comment_btn_retry);
		retryButton.setOnClickListener(this);

		loadReplies(sourceId, true);
		// track the soft keyboard; when it closes without a pending send, drop the reply target
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect localRect = new Rect();
						ReplayCommentView.this.rootLayout
								.getWindowVisibleDisplayFrame(localRect);
						// The keyboard counts as shown while the visible frame ends above the
						// root's bottom, for example a frame bottom of 1100 against a root bottom
						// of 1920. keyboardShown makes sure only the shown-to-hidden transition
						// acts.
						if ((localRect.bottom < rootLayout.getRootView()
								.getBottom()) && !keyboardShown) {
							keyboardShown = true;
						} else if ((localRect.bottom == rootLayout.getRootView()
								.getBottom()) && keyboardShown) {
							keyboardShown = false;
							LivingLog.e(tag, "isSend = " + sending + " - " + sendFailed);
							// The reply target is cleared only when no send is in flight, the last
							// send did not fail, and the input was not showing when the last 114
							// or MSG_DELETE message arrived.
							if (!sending && !sendFailed && !inputVisible) {
								sendInfo.reset();
								if(inputView != null && getVisibility() == View.VISIBLE){
									inputView.setVisibility(View.VISIBLE);
									inputView.setEditTextHintText(StringUtils.getString(R.string.say_something));
								}
							}
						}

					}
				});
	}

	/**
	 * A first load asks for offset 0 with direct 1. Later pages use the rid of the last loaded
	 * reply as the offset, with direct 0, so replyInfo.replies must not be empty for a non-first
	 * call.
	 */
	private void loadReplies(final String pid, final boolean first) {
		ModelRequestListener listener = new ModelRequestListener() {
			public void onResponse(Object object) {
				handleResponse((ReplyInfo) object);
			}

			protected void handleResponse(ReplyInfo replyInfo) {
				loadingView.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				// A null page hides the spinner and the retry view but leaves the list, the footer
				// and the count as they were.
				if (replyInfo != null) {
					if (first) {
						LivingLog.e(tag, "total = " + replyInfo.total);
						ReplayCommentView.this.replyInfo.addAll(first,
								replyInfo);
						// With a total of 0 the list is replaced by the empty view, and the method
						// returns before the footer and the adapter are touched.
						if (replyInfo.total == 0) {
							updateCommentCount(0);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							return;
						} else {
							updateCommentCount(replyInfo.total);
						}
					} else {
						loadingMore = false;
						ReplayCommentView.this.replyInfo.addAll(first,
								replyInfo);
					}
					listView.setFooterRefreshFinish();
					// The footer's no-more state follows the more flag of the page just received.
					if (replyInfo.more) {
						listView.setFooterRefreshNoMore(false);
					} else {
						listView.setFooterRefreshNoMore(true);
					}

					listView.setVisibility(View.VISIBLE);
					adapter.setReplies(ReplayCommentView.this.replyInfo.replies);
					if (first) {
						listView.setSelection(0);
					}
				}
			}

			public void onAsyncResponse(Object object) {
			}

			public void onFailure(HttpError error, int errno, String msg,
					Object object) {
				handleFailure(error, errno, msg, (ReplyInfo) object);
			}

			// If the first load fails, the retry view is shown. If a later page fails, the footer
			// is marked no-more, which stops further paging until reload.
			protected void handleFailure(HttpError error, int errno,
					String msg, ReplyInfo replyInfo) {
				loadingView.setVisibility(View.GONE);
				if (first) {
					emptyView.setVisibility(View.GONE);
					retryLayout.setVisibility(View.VISIBLE);
				} else {
					loadingMore = false;
					listView.setFooterRefreshFinish();
					listView.setFooterRefreshNoMore(true);
				}
			}
		};

		ModelRequest request = new ModelRequest(1,
				HttpConstant.REPLY.LIST, listener);
		request.setResponseClass(ReplyInfo.class);
		request.addPostParameter("pid", pid);
		if (first) {
			request.addPostParameter("offset", "0");
			request.addPostParameter("direct", "1");
		} else {
			request.addPostParameter("offset", replyInfo.replies.get(
					replyInfo.replies.size() - 1).rid);
			request.addPostParameter("direct", "0");
		}

		// Cancels the list request still in flight so that its response cannot merge into
		// replyInfo after the new one.
		if (requestTask != null) {
			requestTask.cancel();
			loadingMore = false;
		}
		requestTask = HttpClient.addRequest(request);
	}

	/**
	 * Posts info for this panel's pid, with qid as the reply target. The task is not stored in
	 * requestTask, so later list loads never cancel it.
	 */
	private void sendReply(ReplySendInfo info) {
		ModelRequestListener listener = new ModelRequestListener() {
			public void onResponse(Object object) {
				handleResponse((ReplyBean) object);
			}

			protected void handleResponse(ReplyBean reply) {
				sending = false;
				sendFailed = false;
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				inputView.setSendButtonText(StringUtils.getString(R.string.send));
				inputView.setEditTextHintText(StringUtils.getString(R.string.say_something));
				if (reply != null) {
					// The new reply is added locally and total is raised by one instead of
					// reloading, so the header count stays in step without a round trip.
					replyInfo.add(reply);
					replyInfo.total++;
					adapter.setReplies(replyInfo.replies);

					sendInfo.reset();
					updateCommentCount(replyInfo.total);
				}
			}

			public void onAsyncResponse(Object object) {
			}

			public void onFailure(HttpError error, int errno, String msg,
					final Object object) {
				handleFailure(error, errno, msg, (ReplyBean) object);
			}

			// Puts the unsent text back into the input so it can be sent again. Setting sendFailed
			// keeps the keyboard listener from resetting sendInfo. One specific errno selects a
			// separate toast text.
			protected void handleFailure(HttpError error, int errno,
					String msg, ReplyBean reply) {
				sending = false;
				sendFailed = true;
				inputView.setSendButtonText(StringUtils.getString(R.string.send));
				inputView.setEditTextText(sendInfo.content);
				if (errno == 1550) {
					ToastUtils.showToast(context, StringUtils
							.getString(R.string.comment_send_fail_shield));
				} else {
					ToastUtils.showToast(context, StringUtils
							.getString(R.string.comment_send_fail));
				}
				LivingLog.e(tag, "msg = " + msg);
				LivingLog.e(tag, "errno = " + errno);
			}
		};

		ModelRequest request = new ModelRequest(1,
				HttpConstant.REPLY.ADD, listener);
		request.setResponseClass(ReplyBean.class);
		request.addPostParameter("pid", info.pid);
		request.addPostParameter("qid", info.qid);
		request.addPostParameter("content", info.content);
		request.addPostParameter("type", "replay");
		HttpClient.addRequest(request);
	}

	/**
	 * Keeps the input view and the listener in step with this panel before applying the new
	 * visibility. When the panel is shown with replies already loaded, the list is shown and
	 * rebound.
	 */
	public void setVisibility(int visibility) {
		if (visibility == VISIBLE) {
			if (inputView != null) {
				inputView.setVisibility(View.VISIBLE);
			}
			if (commentChangeListener != null) {
				commentChangeListener.onVisibilityChanged(true);
			}
			if (adapter != null && replyInfo.replies != null && replyInfo.replies.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				adapter.setReplies(replyInfo.replies);
			}
		} else {
			if (inputView != null) {
				inputView.setVisibility(View.GONE);
				inputView.hideEditFragment();
			}
			if (commentChangeListener != null) {
				commentChangeListener.onVisibilityChanged(false);
			}
		}
		super.setVisibility(visibility);
	}

	/**
	 * Tapping the packup view or the root closes the panel, and both the retry and refresh views
	 * reload from the first page.
	 */
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.packup) {
			setVisibility(GONE);
		} else if (i == R.id.replay_comment_btn_retry) {
			reload();
		} else if (i == R.id.replay_comment_refresh) {
			reload();
		} else if (i == R.id.replay_comment_root) {
			setVisibility(GONE);
		}
	}

	/**
	 * Empties the loaded replies, shows only the spinner, and reopens the footer for paging before
	 * the first page is requested again.
	 */
	private void reload() {
		replyInfo.clear();
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		listView.setFooterRefreshFinish();
		listView.setFooterRefreshNoMore(false);
		loadReplies(sourceId, true);
	}

	/**
	 * The listener receives the raw total, and the header shows the formatted count. A total of 0
	 * uses the plain title instead.
	 */
	private void updateCommentCount(int total) {
		String value = StringUtils.getString(R.string.reply_comment_count,
				NumberUtils.formatCount((long) total));
		if (total == 0) {
			value = StringUtils.getString(R.string.reply_comment);
		}
		if (commentChangeListener != null) {
			commentChangeListener.onCountChanged(total);
		}
		commentCountView.setText(value);
	}

	/**
	 * Hides the panel and puts its child views back into the loading state. The null checks allow
	 * this to run before setFragment; replyInfo itself is left unchanged.
	 */
	public void reset(boolean resetTitle) {
		if (resetTitle && commentCountView != null) {
			commentCountView.setText(StringUtils.getString(R.string.reply_comment));
		}
		setVisibility(GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		if (retryLayout != null) {
			retryLayout.setVisibility(View.GONE);
		}
	}

	public void jumpToLogin() {
		// getContext() must be an Activity, or the cast throws.
		ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_REPLY:
			ReplyBean replyBean = (ReplyBean) msg.obj;
			// The tapped reply's rid becomes qid, so the next send is posted as a reply to it. The
			// input's hint is then changed to name that reply's author.
			sendInfo.qid = replyBean.rid;
			sendInfo.replyName = replyBean.user.getVerifiedName();
			sendInfo.replyContent = replyBean.content;
			inputView.setEditTextHintText(StringUtils.getString(R.string.reply_to_sb, replyBean.user.getVerifiedName()));
			inputView.show(false, null);
			break;
		// Only records whether the input view is currently shown. The keyboard listener reads this
		// value later.
		case 114:
		case MSG_DELETE:
			if (inputView != null) {
				inputVisible = inputView.isShown();
			}
			break;
		// send request from the input view; the text comes in msg.obj
		case 101:
			String content = (String) msg.obj;
			sendInfo.content = content;
			// When the user is not logged in, the input is hidden and the login screen opens. No
			// request is made, but the text stays in sendInfo.content.
			if (!UserUtils.isLogin()) {
				inputView.hideEditFragment();
				jumpToLogin();
				return;
			}
			inputView.setSendButtonText(StringUtils.getString(R.string.comment_sending));
			// sending stays true until sendReply's response or failure callback clears it, which
			// keeps the keyboard listener from resetting the target in the meantime.
			sending = true;
			sendFailed = false;
			sendReply(sendInfo);
			break;
		}
	}

	public void setOnCommentChangeListener(OnCommentChangeListener listener) {
		commentChangeListener = listener;
	}
	
	/**
	 * onCountChanged is called from updateCommentCount and onVisibilityChanged from setVisibility.
	 */
	public interface OnCommentChangeListener{
		public void onCountChanged(int count);
		public void onVisibilityChanged(boolean visibility);
	}
}
