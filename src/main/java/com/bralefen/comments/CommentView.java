/*
 * Builds and runs a video comment screen: it inflates the layout, wires an input bar that switches
 * between the soft keyboard and an emoji panel, loads replies page by page into a list adapter,
 * and posts or deletes replies over HTTP. bindVideo stores the ids, creates the draft reply and
 * loads the first page. Footer refreshes then fetch more pages, using the last loaded reply id as
 * the cursor. List taps come back through the handler as messages and lead either to a reply or to
 * an action menu. replyInfo is the shared list behind the adapter. sendInfo holds the draft's
 * target and is reset whenever the input fully closes, so bindVideo must run before any input is
 * sent or closed.
 */
package com.bralefen.comments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.detail.adapter.DetailCommentAdapter;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.imchatview.KeyBoardLayout;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.menu.VideoCommentMenu;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.listview.RefreshAbsListView;
import com.lidroid.xutils.BaseBean;

/**
 * Owns the whole comment UI for one activity and handles clicks on its own buttons. It also acts
 * as the handler target for messages sent by the comment adapter.
 */
public class CommentView implements View.OnClickListener, WeakHandler.IHandler {

	/**
	 * Callback fired after every send-button tap, whether or not sendReply passed its checks.
	 */
	public interface ICommentViewListener {
		void onSendClick();
	}

	private RelativeLayout barInputLayout;
	private ImageView faceButton, keyboardButton;
	private Button sendButton;
	private TopBarView topBar;
	private RelativeLayout inputLayout;
	private BackEditText inputEdit;
	private ImChatListview commentList;
	private TextView commentCountText;
	private DetailCommentAdapter adapter;
	private ViewFlipper contentFlipper;
	private ViewGroup commentsContainer;
	private FaceView faceView;
	private View emptyView;
	private TextView emptyTipText, refreshButton;
	private ImageView emptyImage;
	protected ViewLoading loadingView;
	private KeyBoardLayout rootLayout;

	private FragmentActivity activity;
	
	private String videoId, replyType, ownerId;
	private HttpTask loadTask;

	private ReplySendInfo sendInfo;
	
	private VideoCommentMenu commentMenu;
	
	public static final String TAG = "VideoCommentsView";
	/**
	 * Height in px that the emoji content area is forced to, set from 220 dp in initViews.
	 */
	private int showHeight=0;

	/**
	 * Raw pixel threshold used by isKeyboardShown. The gap below the input must exceed it before
	 * the keyboard counts as open.
	 */
	private final int minPanelHeight = 180;
	/**
	 * Scratch rect reused by every global-bounds query, so each call overwrites the result of the
	 * one before.
	 */
	private Rect visibleRect = new Rect();
	/**
	 * Visible bottom of the root layout, captured once. It is the reference point for measuring
	 * the gap below the input.
	 */
	private int layoutBottom;

	/**
	 * Set when the emoji button is tapped while the keyboard is up. The pre-draw listener then
	 * waits for the keyboard to close and opens the panel afterwards.
	 */
	private boolean faceLayoutPending;
	public boolean refreshOnLoad = false;

	ICommentViewListener listener;
	/**
	 * Guards footer paging so only one load-more request runs at a time. It is cleared on page
	 * success or failure, or when a new load cancels the old task.
	 */
	private boolean loadingMore = false;

	/**
	 * Shared with the adapter as its backing list, so every change here must be followed by
	 * notifyDataChanged or setReplyList.
	 */
	private ReplyInfo replyInfo = new ReplyInfo();
	/**
	 * Delivers adapter actions and the delayed focus message (what 501) back to handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this);
	
	public static final int MSG_COMMENT_ACTION = 10000;
	public static final int MSG_REPLY_ACTION = 10001;

	/**
	 * Visibility flag only; it is set by show and hide and changes no views.
	 */
	private boolean shown = false;
	
	/**
	 * Builds all views at once, so getRootLayout is usable right after construction. Loading still
	 * waits for bindVideo.
	 */
	public CommentView(FragmentActivity activity) {
		super();
		this.activity = activity;
		initViews();
	}

	public RelativeLayout getRootLayout()
	{
		return this.rootLayout;
	}
	/**
	 * Resetting sendInfo here drops any pending reply target, and loadComments(first=true)
	 * replaces the whole list. The refresh button calls this again to retry.
	 */
	public void bindVideo(String videoId, String replyType, String ownerId) {
		this.videoId = videoId;
		this.replyType = replyType;
		this.ownerId = ownerId;
		sendInfo = new ReplySendInfo(this.videoId);
		loadComments(videoId,true);
	}
	
	/**
	 * Inflates the layout with no parent, caches its views, and installs every listener. The view
	 * tree is empty until a caller attaches getRootLayout.
	 */
	public void initViews() {
		rootLayout = (KeyBoardLayout) LinearLayout.inflate(
				BaseApplication.getContext(), R.layout.comment_layout, null);
		// Each global layout tries to capture layoutBottom, but updateLayoutBottom only records
		// the first positive value.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				updateLayoutBottom(true);
			}
		});

		commentsContainer = (ViewGroup) rootLayout
				.findViewById(R.id.comments_container);

		inputEdit = (BackEditText) rootLayout.findViewById(R.id.chatactivity_edittext_input);
		faceButton = (ImageView) rootLayout
				.findViewById(R.id.chatactivity_imagebutton_keybroadface);
		faceButton.setOnClickListener(this);
		keyboardButton = (ImageView) rootLayout
				.findViewById(R.id.chatactivity_imagebutton_keybroad);
		keyboardButton.setOnClickListener(this);
		contentFlipper = (ViewFlipper) rootLayout
				.findViewById(R.id.chatactivity_content_viewflipper);
		sendButton = (Button) rootLayout
				.findViewById(R.id.chatactivity_button_send);
		sendButton.setOnClickListener(this);
		barInputLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.chatactivity_linearlayout_barinput);
		inputLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.chatactivity_linearlayout_input);
		// 220 dp becomes px through dpToPx. At density 3.0 that is 660 + 0.5, truncated to 660.
		showHeight = dpToPx(BaseApplication.getContext(), 220);
		ViewGroup.LayoutParams layoutParams = contentFlipper.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.height=showHeight;
			contentFlipper.setLayoutParams(layoutParams);
		}
		// Tells the keyboard layout the panel height up front so it can reserve the same space the
		// flipper will use.
		rootLayout.setShowheight(showHeight, false);
		loadingView =(ViewLoading) rootLayout.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.GONE);
		faceView = (FaceView) rootLayout
				.findViewById(R.id.chatactivity_emoji_layout);
		faceView.setSendListener(new EmojiOnSendListener() {

			@Override
			public void addEmoji(EmojiModel model) {
				// Builds a span for the emoji code and inserts it at the cursor. If there is no
				// editable it appends to the end instead.
				SpannableString spannableString = EmojiHelper.getInstance().buildResourceSpan(model.code,
						model.imageResId);
				int cursor = inputEdit.getSelectionStart();
				Editable editable = inputEdit.getEditableText();
				if (editable != null) {
					editable.insert(cursor, spannableString);
				} else {
					inputEdit.append(spannableString);
				}
			}

			@Override
			public void deleteEmoji(EmojiModel model) {
				int cursor = inputEdit.getSelectionStart();
				String beforeString = inputEdit.getText().toString();
				// Example: text "hi[ab]" with the cursor at 6. The char before the cursor is ']',
				// and lastIndexOf("[", 5) is 2, so delete(2, 6) leaves "hi". Any other char before
				// the cursor is removed singly.
				if (cursor > 0) {
					// an emoji is stored as "[...]", so delete it as a whole
					if ("]".equals(beforeString.substring(cursor - 1, cursor))
							&& beforeString.lastIndexOf("[", cursor - 1) >= 0) {
						int index = beforeString.lastIndexOf("[", cursor - 1);
						inputEdit.getText().delete(index, cursor);
					} else {
						inputEdit.getText().delete(cursor - 1, cursor);
					}
				} else {
					// At the start of the text, a delete tap only clears a reply hint. Unlike
					// onDeletePressed, it leaves sendInfo's target untouched.
					if (!TextUtils.isEmpty(inputEdit.getHint())) {
						inputEdit.setHint("");
					}

				}
			}

			@Override
			public void sendGif(EmojiModel value) {
			}
		});
		// Caps input at 140 chars. LengthFilter returns null when it accepts the edit unchanged,
		// so a non-null result means the text was cut or refused, and a toast is shown.
		inputEdit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(140) {
					@Override
					public CharSequence filter(CharSequence source,
							int start, int end, Spanned dest, int dstart,
							int dend) {
						CharSequence charSequence = super.filter(source, start,
								end, dest, dstart, dend);
						if (charSequence != null) {
							ToastUtils.showToast(
									activity,
									StringUtils.getString(R.string.comment_max_input,
											new Object[0]));
						}
						return charSequence;
					}

				} });

		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the default editor handling in place.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					sendReply();
				}
				return false;
			}
		});
		rootLayout
				.setOnkeyboarddStateListener(new KeyBoardLayout.onKeyboardsChangeListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						// On keyboard state 1, the list loses window focus and the buttons go back
						// to showing the emoji icon.
						if (state == 1) {
							commentList.onWindowFocusChanged(false);
							if (keyboardButton != null
									&& keyboardButton.getVisibility() == View.VISIBLE) {
								keyboardButton.setVisibility(View.GONE);
							}
							if (faceButton != null
									&& faceButton.getVisibility() == View.GONE) {
								faceButton.setVisibility(View.VISIBLE);
							}
						}
					}

				});

		inputEdit
				.setOnBackPressedListener(new BackEditText.OnBackPressedListener() {
					// While a reply hint is showing, the first delete on an empty field cancels
					// the reply target (hint and sendInfo) and consumes the key.
					public boolean onDeletePressed() {
						if (!TextUtils.isEmpty(inputEdit.getHint())) {
							inputEdit.setHint("");
							sendInfo.reset();
							return true;
						}
						return false;
					}

					@Override
					public boolean onBackPressed() {
						LivingLog.d("debuguser", "fanhuijian");
						if (isContentPanelShown()) {
							if (keyboardButton != null
									&& keyboardButton.getVisibility() == View.VISIBLE) {
								keyboardButton.setVisibility(View.GONE);
							}
							if (faceButton != null
									&& faceButton.getVisibility() == View.GONE) {
								faceButton.setVisibility(View.VISIBLE);
							}
							hideContentPanel(true);
							return true;
						} else if (isKeyboardShown()) {
							LivingLog.d("debuguser", "fanhuijian11111");
							hideKeyboard(inputEdit, true);
							return true;
						}

						return false;
					}

				});

		// Coordinates the switch from keyboard to emoji panel without layout jumps. Returning
		// false cancels the current frame while sizes are being fixed.
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// While the keyboard is still closing, it pins the flipper to showHeight and
				// raises the root's show height if the measured gap is larger. Once the keyboard
				// is gone, the panel opens and the flag clears.
				if (faceLayoutPending) {
					if (isKeyboardShown()) {
						int height = getPanelHeight();
						ViewGroup.LayoutParams layoutParams = contentFlipper
								.getLayoutParams();
						if (layoutParams != null
								&& layoutParams.height != showHeight) {
							layoutParams.height = showHeight;
							contentFlipper.setLayoutParams(layoutParams);
						}
						if (height > showHeight) {
							rootLayout.setShowheight(height, false);
						}

					} else {

						showContentPanel();
						faceLayoutPending = false;
					}
					return false;
				}
				// If the keyboard opened over a visible panel, the panel is hidden without
				// clearing the reply target.
				if (isContentPanelShown() && isKeyboardShown()) {
					hideContentPanel(false);
					return false;
				}
				return true;
			}
		};
		inputEdit.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

		topBar = (TopBarView) rootLayout.findViewById(R.id.barlayout_activitytype);
		topBar.titleView.setText(StringUtils.getString(R.string.comment_comment, new Object[0]));
		// The top bar's left button finishes the host activity outright.
		topBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		commentCountText = (TextView) rootLayout.findViewById(R.id.txt_comments_num);
		commentCountText.setText("0");
		commentList = (ImChatListview) rootLayout.findViewById(R.id.list_comments);
		// Only footer paging is enabled. The footer starts blank and in no-more state until the
		// first page reports data.more.
		commentList.setHeaderRefreshEnable(false);
		commentList.setFooterRefreshEnable(true);
		commentList.setFootTextViewText("");
		commentList.setShowFooterIgnoreAnyCase(true);
		commentList.setFooterRefreshNoMore(true);
		commentList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {

			}

			@Override
			public void onFooterRefresh() {
				// Loads the next page only when no load is running and the last page set more.
				// Otherwise it just ends the footer animation.
				if (!loadingMore && replyInfo.more) {
					loadComments(videoId, false);
					loadingMore = true;
					commentList.setShowFooterIgnoreAnyCase(true);
				} else {
					commentList.setFooterRefreshFinish();
					commentList.setShowFooterIgnoreAnyCase(true);
				}
			}
		});
		// The adapter gets the handler, so its item actions reach handleMessage as MSG_* messages.
		adapter = new DetailCommentAdapter(handler, replyInfo.replies);
		commentList.setAdapter(adapter);
		// Every intercepted touch resets the buttons to the emoji icon before onInterceptTouch
		// decides whether to close the input.
		commentList.setInterceptTouchEventListener(new InterceptTouchEventListener() {

			@Override
			public boolean onInterceptTouchY(int y) {
				LivingLog.d("hideView", "hideView-----listview  键盘收起");
				if (keyboardButton != null) {
					keyboardButton.setVisibility(View.GONE);
				}
				if (faceButton != null) {
					faceButton.setVisibility(View.VISIBLE);
				}
				return CommentView.this.onInterceptTouch(y);
			}
		});

		emptyView = rootLayout.findViewById(R.id.result_empty);
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(this);
		emptyImage = (ImageView) rootLayout.findViewById(R.id.comment_layout_image);
		emptyTipText = (TextView) rootLayout.findViewById(R.id.txt_empty_tip);

		refreshButton = (TextView) rootLayout.findViewById(R.id.refresh_btns);
		refreshButton.setOnClickListener(this);

		rootLayout.findViewById(R.id.event_view).setOnClickListener(this);

		barInputLayout.setBackgroundResource(R.drawable.fanbingbing_chat_bar);
		faceButton.setImageResource(R.drawable.fanbingbing_chat_face_icon);
		inputEdit.setBackgroundResource(R.drawable.fanbingbing_chat_edittext_back);

		int padding1 = ImChatUitl.dip2px(BaseApplication.getContext(), 5);
		int padding2 = ImChatUitl.dip2px(BaseApplication.getContext(), 12);

		inputEdit.setPadding(padding2, padding1, padding2, padding1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout
				.getLayoutParams();
		// Sets the input layout's right margin to 108 dp.
		params.rightMargin = DisplayUtils.dip2px(108);
		inputLayout.setLayoutParams(params);

	}
	
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	/**
	 * Pushes the shared list to the adapter again after replyInfo has been changed in place.
	 */
	public void notifyDataChanged() {
		adapter.setReplyList(replyInfo.replies);
	}

	public void setFooterText(String text) {
		commentList.setFootTextViewText(text);
	}
	
	public ReplyInfo getReplyInfo() {
		return replyInfo;
	}
	
	/**
	 * Deletes one reply on the server. On success it removes it locally, decrements total and
	 * refreshes the count and empty state; a failure toasts the server message or a default.
	 */
	private void deleteReply(final ReplyBean reply) {
		if (!HttpUtils.isNetworkAvailable(activity)) {
			ToastUtils.showToastRes(activity, R.string.network_disabled);
			return;
		}
		ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onResponse(BaseBean response) {
				onDeleteSuccess(response);
			}
			
			public void onDeleteSuccess(BaseBean data) {
				ToastUtils.showToast(activity, StringUtils.getString(R.string.comment_delete_success, new Object[0]));
				replyInfo.remove(reply);
				replyInfo.total--;
				notifyDataChanged();
				// When no items remain in section 0, the footer switches to the prompt inviting a
				// first comment.
				if (adapter.getItemCountInSection(0) == 0) {
					commentList.setFootLoadingText(StringUtils.getString(R.string.comment_send_comment_tips, new Object[0]));
				}
				refreshCommentCount(replyInfo);
			}

			@Override
			public void onAsyncResponse(BaseBean response) {
			}
			
			public void onDeleteFailure(HttpError error, int errno, String msg, BaseBean data) {
				ToastUtils.showToast(activity, !TextUtils.isEmpty(msg) ? msg
						: StringUtils.getString(R.string.toast_delete_failure, new Object[0]));
			}
			
			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean data) {
				onDeleteFailure(error, errno, msg, data);
			}
		};
		VideoUtil.deleteComment(videoId, reply.rid, requestListener);
	}

	/**
	 * Fetches one page of replies. first=true shows the loading view and, on success, replaces the
	 * list; first=false appends.
	 */
	private void loadComments(String videoId, final boolean first) {
		if (!HttpUtils.isNetworkAvailable(activity)) {
			ToastUtils.showToastRes(activity, R.string.text_loading_error);
			// Offline, it shows the error empty state with a retry button (type 2) instead of
			// issuing a request.
			showEmptyState(0,
					StringUtils.getString(R.string.text_loading_error, new Object[0]),2);
			return;
		}

		ModelRequestListener requestListener = new ModelRequestListener<ReplyInfo>() {

			@Override
			public void onResponse(ReplyInfo response) {
				onLoadSuccess(response);
			}

			@Override
			public void onAsyncResponse(ReplyInfo response) {
				onAsyncLoaded(response);
			}
			
			public void onLoadSuccess(ReplyInfo data) {
				commentList.setFooterRefreshFinish();
				commentList.setShowFooterIgnoreAnyCase(true);
				if (data == null) {
					return;
				}
				// A first page with total 0 sets the no-more footer. refreshCommentCount then
				// shows the empty box, the input is focused after 200 ms, and the rest is skipped.
				if (first) {
					replyInfo.clear();
					replyInfo.addAll(first, data);
					if (data.total == 0) {
						commentList
								.setFootTextViewText(StringUtils
										.getString(R.string.comment_send_comment_tips,
												new Object[0]));
						commentList.setFooterRefreshNoMore(true);
						refreshCommentCount(data);
						handler.sendEmptyMessageDelayed(501,200);
						
						return;
					} else {
						refreshCommentCount(data);

					}
				} else{
					// Paging success clears the guard before appending, so the next footer pull
					// can load again.
					loadingMore = false;
					replyInfo.addAll(first, data);
				
				}
				
				// data.more decides whether the footer can still page or shows the no-more text.
				if (data.more) {
					commentList.setFooterRefreshNoMore(false);
				} else {
					commentList
							.setFootTextViewText(StringUtils
									.getString(R.string.comment_nomore_comment,
											new Object[0]));
					commentList.setFooterRefreshNoMore(true);

				}
				commentList.setVisibility(View.VISIBLE);
				adapter.setReplyList(replyInfo.replies);
				if(loadingView.getVisibility()==View.VISIBLE)
					loadingView.setVisibility(View.GONE);
				// After a first page, the list scrolls to the top and the input is focused after
				// 200 ms.
				if(first){
					commentList.setSelection(0);
					handler.sendEmptyMessageDelayed(501,200);
				}
			
				
			}

			public void onLoadFailure(HttpError error, int errno, String msg,
					ReplyInfo data) {
				commentList.setFooterRefreshFinish();
				commentList.setShowFooterIgnoreAnyCase(true);
				if(loadingView.getVisibility()==View.VISIBLE)
					loadingView.setVisibility(View.GONE);
				// A failed first load shows the retry empty state. A failed page only stops paging
				// by marking the footer no-more.
				if (first) {
					showEmptyState(0,
							StringUtils.getString(R.string.text_loading_error,
									new Object[0]),2);
				} else {
					loadingMore = false;
					commentList.setFooterRefreshNoMore(true);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg,
					ReplyInfo data) {
				onLoadFailure(error, errno, msg, data);
				
			}

			public void onAsyncLoaded(ReplyInfo data) {

			}
		};
		// Starting any load cancels the previous task and clears loadingMore. This is why a
		// refresh during paging doesn't leave the guard stuck.
		if (loadTask != null) {
			loadTask.cancel();
			loadingMore = false;
		}
		// The cursor is the rid of the last loaded reply, or an empty string when the list is
		// empty. It is computed for both first and later loads and passed with the first flag.
		String rid = "";
		if (replyInfo != null && !Utils.isEmpty(replyInfo.replies)) {
			rid = replyInfo.replies.get(replyInfo.replies.size() - 1).rid;
		}
		if(first){
			loadingView.setVisibility(View.VISIBLE);
		}
		loadTask = VideoUtil.requestReplies(videoId, first, rid,requestListener);
	}
	
	/**
	 * Shows total in the count label and routes it to showEmptyState. With total 0 this shows the
	 * empty box without retry (type 1); with any positive total it shows the list.
	 */
	private void refreshCommentCount(ReplyInfo data) {
		int total = data.total;
		if (commentCountText != null) {
			commentCountText.setText(String.valueOf(total));
			showEmptyState(total,StringUtils.getString(R.string.video_no_comments, new Object[0]),1);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 表情键盘切换并隐藏聊天层
		if (id == R.id.chatactivity_imagebutton_keybroadface) {
			hideEmojiPanel();

			// With the panel open, the emoji tab (child 0) switches to the keyboard, and any other
			// child reopens the panel. With the keyboard up, the keyboard is hidden without
			// clearing the reply target, and the pre-draw listener opens the panel later.
			if (isContentPanelShown()) {
				if (isEmojiTabSelected()) {
					showKeyboard(inputEdit);
				} else {
					showContentPanel();
				}

			} else if (isKeyboardShown()) {

				faceLayoutPending = true;
				hideKeyboard(inputEdit, false);
			} else {
				showContentPanel();
			}

		}
		// 返回键盘并显示聊天曾
		if (id == R.id.chatactivity_imagebutton_keybroad) {
			if (keyboardButton != null
					&& keyboardButton.getVisibility() == View.VISIBLE) {
				keyboardButton.setVisibility(View.GONE);
			}
			if (faceButton != null && faceButton.getVisibility() == View.GONE) {
				faceButton.setVisibility(View.VISIBLE);
			}
			showKeyboard(inputEdit);
		}

		if (id == R.id.chatactivity_button_send) {
			sendReply();
			if(listener!=null)
			{
				listener.onSendClick();
			}
			
		}
		// Retry hides the empty view and runs bindVideo again, which also drops any reply target.
		if (id == R.id.refresh_btns) {
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			bindVideo(videoId, replyType, ownerId);
		}
		// Tapping the empty area closes whichever input is open and resets the buttons.
		if (id == R.id.result_empty) {
			if (isContentPanelShown() || isKeyboardShown()) {
				hideContentPanel(true);
				hideKeyboard(inputEdit, true);
				if (keyboardButton != null) {
					keyboardButton.setVisibility(View.GONE);
				}
				if (faceButton != null) {
					faceButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Refuses empty or whitespace-only text. Logged-out users go to login and the draft is kept.
	 */
	private void sendReply() {
		if (!HttpUtils.isNetworkAvailable(activity)) {
			ToastUtils.showToastRes(activity, R.string.network_disabled);
			return;
		}
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(activity.getApplicationContext(),StringUtils.getString(R.string.comment_input_reply_tips, new Object[0]));
			return;
		} else if (TextUtils.isEmpty(content.trim())) {
			ToastUtils.showToast(activity.getApplicationContext(),StringUtils.getString(R.string.comment_input_reply_tips, new Object[0]));
			return;
		} else {
			sendInfo.content = content;
		}
		if (UserUtils.isLogin()) {
			sendButton.setText(StringUtils.getString(R.string.comment_sending, new Object[0]));
			// postReply builds its request from sendInfo before closeInput resets it through
			// hideContentPanel(true), so this order matters.
			postReply(sendInfo);
			closeInput();
			if (keyboardButton != null
					&& keyboardButton.getVisibility() == View.VISIBLE) {
				keyboardButton.setVisibility(View.GONE);
			}
			if (faceButton != null && faceButton.getVisibility() == View.GONE) {
				faceButton.setVisibility(View.VISIBLE);
			}
			
		} else {
			ActivityJumpUtils.jumpLoginActivity(activity);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case MSG_COMMENT_ACTION:
			break;
		case MSG_REPLY_ACTION:{
			// A tap on a reply while input is open only closes the input, so the first tap
			// dismisses it.
			if (isContentPanelShown() || isKeyboardShown()) {
				closeInput();
				return;
			}
			if (UserUtils.isLogin()) {
				ReplyBean replyBean = (ReplyBean) msg.obj;
				if (replyBean != null) {
					// The author of the reply, or the owner passed to bindVideo, gets the
					// reply/delete menu. Everyone else goes straight to replying.
					if ((replyBean.user != null && TextUtils.equals(
							replyBean.user.getUid(), UserUtils.getUid()))
							|| TextUtils.equals(ownerId,
									UserUtils.getUid())) {
						showCommentMenu(replyBean);
					} else {
						replyTo(replyBean);
					}
				}
			} else {
				ActivityJumpUtils.jumpLoginActivity(activity);
			}
			break;
		}
		// focus the input and open the keyboard
		case 501:{
			inputEdit.requestFocus();
			showKeyboard(inputEdit);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Points the draft at the tapped reply (qid = its rid) and shows the name in the hint.
	 * Clearing the hint through delete or a full close also cancels this target.
	 */
	private void replyTo(ReplyBean replyBean) {
		if (replyBean == null)
			return;
		
		String replyName = replyBean.user != null ? replyBean.user.getVerifiedName() : "";
		sendInfo.qid = replyBean.rid;
		sendInfo.replyName = replyName;
		sendInfo.replyContent = replyBean.content;
		inputEdit.setHint(StringUtils.getString(R.string.comment_reply_comment, new Object[0])
				+ replyName);
		inputEdit.setHintTextColor(Color.parseColor("#999999"));
		inputEdit.requestFocus();
		showKeyboard(inputEdit);
	}

	private void showCommentMenu(final ReplyBean reply) {
		if (reply == null)
			return;
		// A single menu instance is reused. Its listener is replaced on every show, so the
		// callbacks act on the latest reply.
		if (commentMenu == null) {
			commentMenu = new VideoCommentMenu();
		}
		commentMenu.show(activity);
		commentMenu.setListener(new VideoCommentMenu.CommentActionListener() {

			@Override
			public void onCommentClick(Dialog dialog) {
				dialog.dismiss();
				replyTo(reply);
				// replyTo already opened the keyboard; the delayed 501 message requests focus and
				// the keyboard once more, 200 ms later.
				handler.sendEmptyMessageDelayed(501, 200);
			}

			@Override
			public void onDeleteClick(Dialog dialog) {
				dialog.dismiss();
				deleteReply(reply);
			}

			@Override
			public void onCancelClick(Dialog dialog) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * Posts a new reply carrying the parent id, the target id (qid, left unset for a top-level
	 * comment), the content, the reply type and whether the user has a bound phone.
	 */
	private void postReply(final ReplySendInfo replySendInfo) {
		ModelRequestListener requestListener = new ModelRequestListener<ReplyBean>() {

			@Override
			public void onResponse(ReplyBean response) {
				onSendSuccess(response);
			}

			@Override
			public void onAsyncResponse(ReplyBean response) {
				onAsyncSent(response);
			}
			
			@Override
			public void onFailure(HttpError error, int errno, String msg,
					ReplyBean data) {
				onSendError(error, errno, msg, data);
			}
			
			public void onSendSuccess(ReplyBean data) {
				sendButton.setText(StringUtils.getString(R.string.comment_send_comment, new Object[0]));
				if (data == null) {
					return;
				}
				// The new reply is added locally and total is raised, so the count updates without
				// reloading. The input, hint and target are then cleared.
				getReplyInfo().add(data);
				getReplyInfo().total++;
				notifyDataChanged();
				sendInfo.reset();
				inputEdit.setHint("");
				commentList.setSelection(0);
				inputEdit.setText("");
				refreshCommentCount(getReplyInfo());
				setFooterText(StringUtils.getString(R.string.comment_nomore_comment,
						new Object[0]));

			}
			
			public void onAsyncSent(ReplyBean data) {
				
			}
			
			public void onSendError(HttpError error, int errno, String msg,
					ReplyBean data) {
				sendButton.setText(StringUtils.getString(R.string.comment_send_comment, new Object[0]));
				// errno 1550 and 1200 each have their own handling: a dedicated failure string and
				// the bind dialog. Any other error gets the generic send-failed toast.
				if (errno == 1550) {
					ToastUtils.showToast(
							activity,
							StringUtils.getString(R.string.comment_send_fail_shield,
									new Object[0]));
				}else if(errno == 1200) {
					VideoUtil.showCommentBindDialog((Context) activity);
				}else {
					ToastUtils.showToast(
							activity,
							StringUtils.getString(R.string.comment_send_fail,
									new Object[0]));
				}
			}
		};

		// The request is queued on HttpClient, and the result arrives through requestListener
		// above.
		ModelRequest request = new ModelRequest<>(1,
				HttpConstant.REPLY.ADD, requestListener);
		request.addPostParameter("pid", replySendInfo.pid);
		request.addPostParameter("qid", replySendInfo.qid);
		request.addPostParameter("content", replySendInfo.content);
		request.addPostParameter("type", replyType);
		request.addPostParameter("isbind", UserUtils.isBindPhone() ? "Y" : "N");
		HttpClient.addRequest(request);
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Shows the current count and empty state again without reloading data.
	 */
	public void show() {
		shown = true;
		if (replyInfo == null)
			return;
		refreshCommentCount(replyInfo);
	}

	public void hide() {
		shown = false;
	}

	/**
	 * Empties the list locally and sets the empty state from total, without making a network
	 * request.
	 */
	public void reload() {
		replyInfo.clear();
		if (adapter != null) {
			adapter.setReplyList(replyInfo.replies);
		}
		refreshCommentCount(replyInfo);
	}
	
	/**
	 * With count ≤ 0, the list is swapped for the empty view. showType 1 shows the box image
	 * without retry, 2 shows the error image with retry, and any other value keeps the previous
	 * image and button.
	 */
	private void showEmptyState(int count, String msg, int showType) {
		if(emptyView == null || commentList == null) {
			return;
		}
		if (count <= 0) {
			emptyView.setVisibility(View.VISIBLE);
            if(loadingView.getVisibility()==View.VISIBLE)
				loadingView.setVisibility(View.GONE);
			if(showType == 1){
				refreshButton.setVisibility(View.GONE);
				emptyImage.setImageResource(R.drawable.blank_page_box);
			}else if(showType == 2){
				refreshButton.setVisibility(View.VISIBLE);
				emptyImage.setImageResource(R.drawable.state_error_bingbing);
			}
			commentList.setVisibility(View.GONE);
			emptyTipText.setText(msg);
		} else {
			emptyView.setVisibility(View.GONE);
			commentList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Full close: the panel hides and the keyboard closes, each clearing the hint and reply
	 * target.
	 */
	private void closeInput() {
		hideContentPanel(true);
		hideKeyboard(inputEdit, true);
	}

	private void hideEmojiPanel() {
		if (faceView != null) {
			faceView.setVisibility(View.GONE);
		}

	}

	/**
	 * Records the root's visible bottom only while layoutBottom ≤ 0. The first positive value
	 * sticks, and later layouts, including those with the keyboard open, leave it unchanged.
	 */
	private void updateLayoutBottom(boolean withBounds) {
		if (withBounds && layoutBottom <= 0) {
			rootLayout.getGlobalVisibleRect(visibleRect);
			layoutBottom = visibleRect.bottom;
		}
	}

	private void showContentPanel() {

		if (contentFlipper.getVisibility() != View.VISIBLE) {
			contentFlipper.setVisibility(View.VISIBLE);
			commentList.onWindowFocusChanged(false);
		}
		contentFlipper.setDisplayedChild(0);
		if (keyboardButton != null
				&& keyboardButton.getVisibility() == View.GONE) {
			keyboardButton.setVisibility(View.VISIBLE);
		}
		if (faceButton != null && faceButton.getVisibility() == View.VISIBLE) {
			faceButton.setVisibility(View.GONE);
		}
	}

	/**
	 * fullyClose=true also cancels the reply target. false hides only the panel, used when the
	 * keyboard takes its place.
	 */
	private void hideContentPanel(boolean fullyClose) {
		if (inputEdit != null && fullyClose) {
			inputEdit.setHint("");
			sendInfo.reset();
		}
		if (contentFlipper.getVisibility() != View.GONE) {
			contentFlipper.setVisibility(View.GONE);
		}
	}

	/**
	 * Gap between the input's bottom and the saved root bottom, minus 8 dp. Example: 1800 − 1000 −
	 * 16 (8 dp at density 2) = 784 px.
	 */
	private int getPanelHeight() {
		return layoutBottom - getInputBottom()
				- dpToPx(BaseApplication.getContext(), 8);
	}

	/**
	 * Touches above this line (the input top minus 8 dp) count as outside the input area.
	 */
	private int getInputTopWithMargin() {
		return getInputTop() - dpToPx(BaseApplication.getContext(), 8);
	}

	private int getInputBottom() {
		inputEdit.getGlobalVisibleRect(visibleRect);
		return visibleRect.bottom;
	}

	private int getInputTop() {
		inputEdit.getGlobalVisibleRect(visibleRect);
		return visibleRect.top;
	}

	/**
	 * Converts dp to px, rounding to nearest by adding 0.5 before truncating.
	 */
	private int dpToPx(Context context, float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
				.getResources().getDisplayMetrics()) + 0.5);
	}

	/**
	 * Requests the soft keyboard for the view and swaps the buttons back to the emoji icon.
	 */
	private void showKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);

		if (keyboardButton != null
				&& keyboardButton.getVisibility() == View.VISIBLE) {
			keyboardButton.setVisibility(View.GONE);
		}
		if (faceButton != null && faceButton.getVisibility() == View.GONE) {
			faceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reply target is cleared before the null check, so a fullyClose call resets sendInfo even
	 * without a view.
	 */
	private void hideKeyboard(View view, boolean fullyClose) {
		if (inputEdit != null && fullyClose) {
			inputEdit.setHint("");
			sendInfo.reset();
		}
		if (view == null) {
			return;
		}
		((InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				view.getWindowToken(), 0);
	}

	private boolean isContentPanelShown() {
		boolean isShown = contentFlipper.getVisibility() == View.VISIBLE;

		return isShown;
	}

	/**
	 * The keyboard is inferred from the gap below the input. It must exceed 180 px with the panel
	 * hidden, or 180 px plus the flipper's height when the panel is shown. Example: a gap of 784
	 * with the panel hidden counts as open.
	 */
	private boolean isKeyboardShown() {
		int height = getPanelHeight();
		return height > minPanelHeight && !isContentPanelShown()
				|| height > minPanelHeight + contentFlipper.getHeight()
				&& isContentPanelShown();
	}

	/**
	 * Child 0 is the tab that showContentPanel always selects.
	 */
	private boolean isEmojiTabSelected() {
		return contentFlipper.getDisplayedChild() == 0;
	}

	/**
	 * Called with a touch y from the list. When it lies above the input margin and any input is
	 * open, the input fully closes and the touch is consumed.
	 */
	public boolean onInterceptTouch(int y) {
		if (y < getInputTopWithMargin()) {
			if (isContentPanelShown() || isKeyboardShown()) {
				hideContentPanel(true);
				hideKeyboard(inputEdit, true);
				return true;
			}

		}
		return false;

	}

	/**
	 * Lets the host close the input from outside, for example before leaving the screen.
	 */
	public void dismissInput() {
		if (isContentPanelShown() || isKeyboardShown()) {
			closeInput();
		}
	}
	public void setListener(ICommentViewListener listener) {
		this.listener = listener;
	}

}
