/*
 * Builds a live-room comment input: a transparent filler view at the bottom of this layout, plus
 * an inflated keyboard panel holding the edit box, emoji face panel, send button, two quick-phrase
 * texts and a hot-word entry, all bound to a keyboard layout that reports height changes to
 * mKeyBroadListener. show() opens the panel inside a LiveRoomKeyBroadDialog. Dismissing that
 * dialog, tapping the blank area or pressing back leads to hide(), which reports a zero height and
 * the current text to LiveRoomKeyBroadCallBack. Sending picks a path from EditMode and posts a
 * Message to the handler set by setReplyParas, or calls IEditListener.startComment when no handler
 * was set. A WeakHandler counts a send cool-down down once per second and rewrites the send
 * button's label and enabled state.
 */
package com.bralefen.views.emojiedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.engine.logfile.HLog;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupporterLayout;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadDialog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.HotWordsPopMenu;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WeakHandler.IHandler so that sendCoolingHandler delivers its cool-down ticks to
 * handleMessage on this view.
 */
public class EditInputView extends RelativeLayout implements
		View.OnClickListener, WeakHandler.IHandler {
	public static final String TAG = "EditInputView";
	/**
	 * Message.what for comment text posted to mainHandler; arg1 carries TEXT_NORMAL or TEXT_FLY
	 * and obj carries the text.
	 */
	public static final int SEND_REPLY_CODE = 101;
	/**
	 * Message.what for sticker text; obj is the trimmed input.
	 */
	public static final int MSG_MODIFY_STICKER = 110;
	/**
	 * Message.what for notice changes: arg1 NOTICE_TYPE_UPDATE with the trimmed text in obj, or
	 * NOTICE_TYPE_DELETE from the clear button with no obj.
	 */
	public static final int MSG_MODIFY_NOTICE = 111;
	/**
	 * Used only on sendCoolingHandler; obj is an Integer holding the seconds left.
	 */
	public static final int MSG_START_SEND_COOL_COUNT = 1;
	
	/**
	 * In living mode, startSendCooling and controlSendEnable return at once, so the send button is
	 * left as it is.
	 */
	public static final int MODE_WATCH_ACTIVITY = 1;
	public static final int MODE_LIVING_ACTIVITY = 2;

	public static final int NOTICE_TYPE_UPDATE = 1;
	public static final int NOTICE_TYPE_DELETE = 2;
	/**
	 * TEXT_NORMAL and TEXT_FLY go in arg1 of handler messages; every shown call to
	 * IEditListener.startComment passes TEXT_NORMAL, including fly sends.
	 */
	public static final int TEXT_NORMAL = 233;
	public static final int TEXT_FLY = 250;
	public static final int TEXT_PIAOPING = 268;
	/**
	 * Fly text longer than this is cut to TEXT_FLY_MAX characters. For example, 45 characters
	 * become 20, while 30 characters are sent whole.
	 */
	public static final int TEXT_ALL_FLY_MAX = 40;
	/** fly评论字符限制 */
	private static final int TEXT_FLY_MAX = 20;
	/**
	 * 140 characters, enforced by the length filter from showEditBar and again by the TextWatcher
	 * in initKeyBroadPanel.
	 */
	public static final int TEXT_NORMAL_MAX = 70 * 2;
	public static final int TEXT_NOTICE_MAX = 25;
	public static final int TEXT_STICKER_MAX = 20;
	public static final int ABOUT_TO_SHOW_FRAG = 105;
	public static final int ABOUT_TO_HIDE_FRAG = 104;
	public static final int CLICK_FACE_SHOW = 114;
	public static final int CLICK_FACE_HIDE = 115;
	/**
	 * 220 dp converted to pixels with the application context when the class loads; this is the
	 * starting height of bottomView and matches the portrait panel height set in show().
	 */
	public static final int H_height = ImChatUitl.dpToPx(BaseApplication.getContext(), 220);

	private View backBlankView;
	public BackEditText editInput;
	private FaceView mFaceView;
	private LinearLayout barRelativeLayout;
	/**
	 * Holds the orientation passed to the last show() call; show() compares the new argument with
	 * it before overwriting it.
	 */
	private boolean isLandscape = false;
	private Button buttonEmoji;
	private Button buttonSend;
	/**
	 * Read from a dimension resource in initKeyBroadPanel and only returned by getEditHeight.
	 */
	private int height;

	private View bottomView;

	private String mEditHint;
	/**
	 * Set true by show() and false by hide(). isFinalEnd is cleared by show() and otherwise
	 * changes only through setFinalEnd.
	 */
	private boolean isOpen = false;
	private boolean isFinalEnd = true;
	/**
	 * Set only by setReplyParas with a non-null handler, and a later null argument does not clear
	 * it. While it is null, comment sends go to mIEditListener, and sticker, notice and
	 * clear-notice actions send nothing.
	 */
	private Handler mainHandler = null;

	/**
	 * When true, comment sends become fly sends: a 20-character filter, arg1 TEXT_FLY, truncation
	 * past TEXT_ALL_FLY_MAX, and the send button disabled in watch mode.
	 */
	private boolean m_b_text_ctrl = false;
	
	private EditMode mEditMode = EditMode.COMMENT;
	private View mNoticeTopView;
	private TextView mClearNoticeBtn;
	private LiveRoomKeyBroadDialog mLiveRoomKeyBroadDialog;
	/**
	 * Cached text from setEditTextText, reapplied as an emoji spannable by showFacePanel; emptied
	 * by clearText, clearEditInputContent and by an empty notice.
	 */
	private String setEditInputContent = "";

	/** 判断是否创建过键盘,true表示创建,false表示未创建 */
	private boolean isCreateKeyBroadPanel = false;
	
	private IEditListener mIEditListener;
	/**
	 * 要发送的飞屏开关
	 */
	public Switch piaopingSwitchView;
	/**
	 * 显示喇叭说明的View
	 */
	private TextView piaopingRuleView;
	/**
	 * 飞屏布局
	 */
	private LinearLayout piaopingLayout;

	private String uid;
	private String liveID;
	private String viewerID;
	// @用户名前缀
	private String mAtUserNameStr;
	private KeyBroadLayout mKeyBroadLayout;
	private LiveRoomKeyBroadCallBack mLiveRoomKeyBroadCallBack;

	/**
	 * Both height callbacks follow the same path. A closed state with zero height dismisses the
	 * dialog, whose dismiss listener runs hideEditFragment. The callback gets input-bar height
	 * plus panel height, or 0 when the panel height is 0, and bottomView is resized. The dialog is
	 * used without a null check, so these reports rely on show() having created it.
	 */
	private KeyBroadListener mKeyBroadListener = new KeyBroadListener() {
		@Override
		public void onKeyBroadStateChanged(boolean visible, int totalHeight) {
			// Example in landscape with totalHeight 300: the callback and bottomView both get
			// landscapeInputHeight + 300. With 0, the callback gets 0 while bottomView is sized to
			// landscapeInputHeight alone, and only when a callback is registered.
			if (visible == false && totalHeight == 0) {
				mLiveRoomKeyBroadDialog.dismiss();
			}
			if (mLiveRoomKeyBroadCallBack != null) {
				if (isLandscape) {
					mLiveRoomKeyBroadCallBack.onKeyboardHeightChanged(visible, totalHeight != 0 ? KeyBroadGlobal.landscapeInputHeight + totalHeight : 0);
					setBottomViewHeight(totalHeight + KeyBroadGlobal.landscapeInputHeight);
				} else {
					setBottomViewHeight(KeyBroadGlobal.portraitInputHeight + totalHeight);
					mLiveRoomKeyBroadCallBack.onKeyboardHeightChanged(visible, totalHeight != 0 ? KeyBroadGlobal.portraitInputHeight + totalHeight : 0);
				}
			}

			// Posted on every visible report from the keyboard or the panel, so the handler can
			// get ABOUT_TO_SHOW_FRAG several times while the panel is open.
			if (visible && mainHandler != null) {
				mainHandler.sendEmptyMessage(ABOUT_TO_SHOW_FRAG);
			}
		}

		@Override
		public void onViewClick(View view) {
			if (mLiveRoomKeyBroadCallBack != null) {
				mLiveRoomKeyBroadCallBack.onViewClick(view);
			}
		}

		@Override
		public void onMenuStateChanged(boolean visible, int bottomHeight) {
			// Same handling as onKeyBroadStateChanged, but for the emoji panel's height, and
			// reported through onPanelHeightChanged.
			if (visible == false && bottomHeight == 0) {
				mLiveRoomKeyBroadDialog.dismiss();
			}
			if (mLiveRoomKeyBroadCallBack != null) {
				if (isLandscape) {
					mLiveRoomKeyBroadCallBack.onPanelHeightChanged(visible, bottomHeight != 0 ? KeyBroadGlobal.landscapeInputHeight + bottomHeight : 0);
					setBottomViewHeight(bottomHeight + KeyBroadGlobal.landscapeInputHeight);
				} else {
					setBottomViewHeight(KeyBroadGlobal.portraitInputHeight + bottomHeight);
					mLiveRoomKeyBroadCallBack.onPanelHeightChanged(visible, bottomHeight != 0 ? KeyBroadGlobal.portraitInputHeight + bottomHeight : 0);
				}
			}

			if (visible && mainHandler != null) {
				mainHandler.sendEmptyMessage(ABOUT_TO_SHOW_FRAG);
			}
		}
	};

	private TextView mSpeak1Tv, mSpeak2Tv;
	private ImageView mRefreshIv;
	Animation animation;
	private int mode = MODE_WATCH_ACTIVITY;
	private int flyLevelDisable;
	
	private HotWordsPopMenu hotWordsPopMenu;
	private TextView hotWordsTextView;

	/**
	 * Decides the send path and the empty-text toast. COMMENT is set by showEditBar(true), STICKER
	 * by showStickerEditBar and NOTICE by showAnnoucementEditBar; hide() clears the text in every
	 * mode but COMMENT.
	 */
	public enum EditMode {
		COMMENT,
		STICKER,
		NOTICE
	};
	
	/** 输入组件是否打开 */
	public boolean isOpen() {
		return isOpen;
	}
	
	public boolean isFinalEnd() {
		return isFinalEnd;
	}

	public void setFinalEnd(boolean finalEnd) {
		isFinalEnd = finalEnd;
	}
	
	public void setLiveRoomKeyBroadCallBack(LiveRoomKeyBroadCallBack liveRoomKeyBroadCallBack) {
		this.mLiveRoomKeyBroadCallBack = liveRoomKeyBroadCallBack;
	}

	public EditInputView(Context context) {
		super(context);
		initTry();
	}

	public EditInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTry();
	}

	public EditInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTry();
	}

	@RequiresApi(api = 21)
	public EditInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initTry();
	}

	/**
	 * Any exception from setup, including a context that is not an Activity, is only printed. The
	 * panel then stays uncreated and its fields stay null.
	 */
	private void initTry() {
		try {
			inti();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void inti() throws Exception {
		// Filler view aligned to the parent bottom. It starts H_height tall and fully transparent,
		// and setBottomViewHeight fades it in.
		bottomView = new View(getContext());
		bottomView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		bottomView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		LayoutParams layoutParams3 = new LayoutParams(
				LayoutParams.MATCH_PARENT, H_height);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomView, layoutParams3);
		// The check runs after bottomView is added, so bottomView exists even for a non-Activity
		// context. The Activity cast in show() relies on this check.
		if ((getContext() instanceof Activity)) {
			bottomView.setVisibility(View.VISIBLE);
			bottomView.setAlpha(0);
		} else {
			throw new Exception("load is not Activity");
		}
		initKeyBroadPanel();
	}

	/**
	 * 设置bottomView的高度
	 */
	public void setBottomViewHeight(int height) {
		LayoutParams layoutParams = (LayoutParams) bottomView.getLayoutParams();
		if (height > 0) {
			if (layoutParams.height != height) {
				layoutParams.height = height;
				bottomView.setLayoutParams(layoutParams);
				bottomView.animate().alpha(1.0f).setDuration(1000).start();
			}
		}
	}

	/**
	 * 显示或隐藏bottomView
	 */
	public void setBottomViewShowOrHide(boolean isVisibility) {
		// Shows or hides bottomView together with this whole view, and only when bottomView's
		// visibility differs. Showing also resizes it; hiding leaves the size alone.
		if (isVisibility) {
			if (bottomView.getVisibility() != View.VISIBLE) {
				bottomView.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			}
			// The height is the panel height for the current orientation plus KeyBroadGlobal.inputBarHeight.
			setBottomViewHeight(KeyBroadLayoutGlobal.getPanelHeight(!isLandscape) + KeyBroadGlobal.inputBarHeight);
		}else{
			if (bottomView.getVisibility() != View.GONE) {
				bottomView.setVisibility(View.GONE);
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置背景颜色
	 */
	public void setBackColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * 设置bottomView的颜色
	 */
	public void setBottomViewColor(String color) {
		bottomView.setBackgroundColor(Color.parseColor(color));
	}

	/**
	 * 显示评论输入组件
	 */
	public void show(boolean isLandscape, String content) {
		isOpen = true;
		setFinalEnd(false);
		if (null == mLiveRoomKeyBroadDialog) {
			mLiveRoomKeyBroadDialog = new LiveRoomKeyBroadDialog((Activity) getContext(), this);
			mLiveRoomKeyBroadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					HLog.a("SoftKeyboard", "Soft Keyboard dismiss");
					hideEditFragment();
				}
			});
		}
		if (isLandscape) {
			mKeyBroadLayout.setPanelHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 126));
		} else {
			mKeyBroadLayout.setPanelHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 220));
		}
		//如果切换横竖屏时隐藏表情键盘
		if (this.isLandscape != isLandscape) {
			mFaceView.loadEmojis(false);
		}
		setVisibility(View.VISIBLE);
		mLiveRoomKeyBroadDialog.showPanel();
		getmKeyBroadMatchingSupporterLayout().animate().alpha(1f).setDuration(500).start();
		this.isLandscape = isLandscape;
		// A null or empty content keeps whatever text the box already holds.
		if (!TextUtils.isEmpty(content)) {
			editInput.setText(content);
		}
	}

	/**
	 * 显示表情面板
	 */
	public void showFacePanel() {
		// Asks the keyboard layout to open the soft keyboard for editInput. Any cached text then
		// replaces the box contents, with emoji codes rebuilt as spans and the cursor moved to the
		// end.
		if (isCreateKeyBroadPanel) {
			mKeyBroadMatchingSupporterLayout.showKeyboard(editInput);
			if(!TextUtils.isEmpty(setEditInputContent)){
				SpannableString spannableString=EmojiHelper.getInstance().buildSmallSequenceSpannable(setEditInputContent);
				editInput.setText(spannableString);
				editInput.setSelection(editInput.length());
			}
		}
	}

	/**
	 * 隐藏评论输入组件
	 */
	public void hideEditFragment() {
		if (isCreateKeyBroadPanel) {
			hide();
		}
	}

	//隐藏组件
	private void hide(){
		isOpen = false;
		setVisibility(View.GONE);
		bottomView.animate().alpha(0).setDuration(0).start();
		getmKeyBroadMatchingSupporterLayout().animate().alpha(0f).setDuration(0).start();

		//给LiveRoomKeyBroadCallBack回调进行隐藏处理
		if (mLiveRoomKeyBroadCallBack != null) {
			mLiveRoomKeyBroadCallBack.onKeyboardHeightChanged(false, 0);
		}
		if (mLiveRoomKeyBroadCallBack != null) {
			// onWordClick gets the text before the non-comment clearing below runs, so the caller
			// sees the draft as typed.
			mLiveRoomKeyBroadCallBack.onWordClick(editInput.getText().toString());
		}
		if (mKeyBroadMatchingSupporterLayout != null) {
			mKeyBroadMatchingSupporterLayout.hideKeyboard(editInput, true);
		}
		//隐藏LiveRoomKeyBroadDialog
		if (mLiveRoomKeyBroadDialog != null) {
			if (mLiveRoomKeyBroadDialog.isShowing()) {
				mLiveRoomKeyBroadDialog.cancel();
			}
		}
		if (hotWordsPopMenu != null) {
			hotWordsPopMenu.dismiss();
		}

		// 非评论模式时清空输入内容
		if (mEditMode != EditMode.COMMENT) {
			clearText();
		}

		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(ABOUT_TO_HIDE_FRAG);
		}
	}

	/**
	 * Moves the cursor to the end of the text; does nothing before the panel exists.
	 */
	public void setEditInputSeleter(){
		// 设置焦点
		if (editInput!=null) {
			editInput.setSelection(editInput.length());
		}
	}

	private void showAnimation() {
		getmKeyBroadMatchingSupporterLayout().animate().alpha(0).alphaBy(1).setDuration(400).start();
	}

	public KeyBroadMatchingSupporterLayout getmKeyBroadMatchingSupporterLayout() {
		return mKeyBroadMatchingSupporterLayout;
	}

	/**
	 * 主要定制布局键盘面板
	 */
	private KeyBroadMatchingSupporterLayout mKeyBroadMatchingSupporterLayout;
	/**
	 * Returns false, so setEditTextHintText never stops at its first check.
	 */
	private boolean isUseFlyFreeDanMu(){
		return false;
	}
	/**
	 * Runs once per view. The layout is inflated with no parent and is not added to this view
	 * here; other code reaches it through getmKeyBroadMatchingSupporterLayout, and the dialog
	 * receives this view.
	 */
	private void initKeyBroadPanel() {
		if (isCreateKeyBroadPanel) {
			return;
		} else {
			isCreateKeyBroadPanel = true;
		}
		mKeyBroadMatchingSupporterLayout = (KeyBroadMatchingSupporterLayout) LinearLayout.inflate(getContext(),
				R.layout.hO, null);
		// Starts transparent; show() fades it to 1 and hide() sets it back to 0 at once.
		mKeyBroadMatchingSupporterLayout.setAlpha(0f);
		piaopingLayout = (LinearLayout) mKeyBroadMatchingSupporterLayout.findViewById(R.id.EE);
		piaopingSwitchView = (Switch) mKeyBroadMatchingSupporterLayout.findViewById(R.id.EG);
		piaopingRuleView = (TextView) mKeyBroadMatchingSupporterLayout.findViewById(R.id.EF);

		mSpeak1Tv = (TextView) mKeyBroadMatchingSupporterLayout.findViewById(R.id.FY);
		mSpeak2Tv = (TextView) mKeyBroadMatchingSupporterLayout.findViewById(R.id.FZ);
		mRefreshIv = (ImageView) mKeyBroadMatchingSupporterLayout.findViewById(R.id.Ga);
		mKeyBroadMatchingSupporterLayout.findViewById(R.id.Gb).setOnClickListener(this);
		mSpeak1Tv.setOnClickListener(this);
		mSpeak2Tv.setOnClickListener(this);

		backBlankView = mKeyBroadMatchingSupporterLayout.findViewById(R.id.ep);
		hotWordsTextView = (TextView)mKeyBroadMatchingSupporterLayout.findViewById(R.id.rv);
		hotWordsTextView.setOnClickListener(this);
		mKeyBroadLayout = (KeyBroadLayout) mKeyBroadMatchingSupporterLayout.findViewById(R.id.tX);
		backBlankView.setOnClickListener(this);
		buttonEmoji = (Button) mKeyBroadMatchingSupporterLayout
				.findViewById(R.id.fg);

		editInput = (BackEditText) mKeyBroadMatchingSupporterLayout
				.findViewById(R.id.lO);
		mNoticeTopView = mKeyBroadMatchingSupporterLayout.findViewById(R.id.lP);
		mClearNoticeBtn = (TextView)mKeyBroadMatchingSupporterLayout.findViewById(R.id.ih);
		mClearNoticeBtn.setOnClickListener(this);
		// A second length guard next to the InputFilter: anything past 140 characters is cut and
		// the rest is rebuilt as an emoji spannable. The setText call fires this watcher again,
		// but the text is then at most 140 characters long, so it stops.
		editInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean tooLong = s.length() > TEXT_NORMAL_MAX;
				if (tooLong) {
					s.delete(TEXT_NORMAL_MAX, s.length());
					SpannableString spannableString = EmojiHelper.getInstance().buildSmallSequenceSpannable(s);
					editInput.setText(spannableString);
					// s now has exactly TEXT_NORMAL_MAX characters, so both calls put the cursor
					// at the end.
					editInput.setSelection(TEXT_NORMAL_MAX);
					editInput.setSelection(s.length());
				}
			}
		});
		if (!TextUtils.isEmpty(setEditInputContent)) {
			SpannableString spannableString = EmojiHelper.getInstance().buildSmallSequenceSpannable(setEditInputContent);
			editInput.setText(spannableString);
		}
		editInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// 4 is EditorInfo.IME_ACTION_SEND, so the keyboard's send key acts like the send
				// button. Other actions return false and get default handling.
				if (4 == actionId) {

					doSendEditTextAction();
					return true;
				}
				return false;
			}
		});

		barRelativeLayout = (LinearLayout) mKeyBroadMatchingSupporterLayout
				.findViewById(R.id.SU);
		barRelativeLayout.setOnClickListener(this);

		mFaceView = (FaceView) mKeyBroadMatchingSupporterLayout.findViewById(R.id.mb);
		mFaceView.setSendListener(new EmojiOnSendListener() {
			@Override
			public void addEmoji(EmojiModel emoji) {
				// Inserts an image span built from the emoji's code and resource at the cursor, or
				// appends it when there is no editable. A null emoji, an empty code or a null span
				// is ignored.
				if (null == emoji || TextUtils.isEmpty(emoji.code)) {
					return;
				}

				SpannableString spannableString = EmojiHelper.getInstance().buildResourceSpan(
						emoji.code, emoji.imageResId);
				if (null == spannableString) {
					return;
				}
				int selectionStart = editInput
						.getSelectionStart();// 获取光标所在位置
				Editable editable = editInput.getEditableText();// 获取EditText的文字
				if (editable != null) {
					editable.insert(selectionStart, spannableString);// 将字符串添加到文字的光标所在位置
				} else {
					editInput.append(spannableString);
				}

			}

			@Override
			public void sendGif(EmojiModel emoji) {

			}

			@Override
			public void deleteEmoji(EmojiModel emoji) {
				// Backspace from the face panel. If the character before the cursor is ']', it
				// deletes back to the last '[' before that point, as one token. Example: "ab[xy]"
				// with the cursor at 6 finds '[' at 2 and leaves "ab". Otherwise it deletes one
				// character. With the cursor at 0, or a ']' that has no '[' before it, nothing is
				// deleted.
				int selectionStart = editInput.getSelectionStart();// 获取光标所在位置
				String newPhy = editInput.getText().toString();
				if (selectionStart > 0) {
					if (']' == newPhy.charAt(selectionStart - 1)) {
						String tempStr = newPhy.substring(0, selectionStart - 1);
						int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
						if (i >= 0 && selectionStart >= i)
							editInput.getText().delete(i, selectionStart);
					} else {
						editInput.getText().delete(selectionStart - 1,
								selectionStart);
					}
				}
			}
		});
		// Hides the notice view; hotWordsPopMenu is still null here, so nothing else happens.
		showEditBar(false);
		buttonSend = (Button) mKeyBroadMatchingSupporterLayout
				.findViewById(R.id.fE);
		buttonSend.setOnClickListener(this);

		height = getContext().getResources().getDimensionPixelSize(
				R.dimen.cv);
		// 设置发送按钮样式
		buttonSend.setBackgroundResource(R.drawable.fG);
		buttonSend.setTextColor(getContext().getResources().getColor(R.color.gw));
		buttonSend.setText(StringUtils.getAppString(R.string.nY, new Object[]{}));
		buttonSend.setTextSize(14f);

		flyLevelDisable = DisplayUtils.dip2px(15);

		// The only module handed to bind: it links the emoji button to the face view with two
		// drawables. bind also attaches editInput and mKeyBroadListener, which is how height
		// reports reach this view.
		KeyBroadModuleSuitBean emotion = new KeyBroadModuleSuitBean(buttonEmoji, mFaceView,
				0,
				R.drawable.sv,
				R.drawable.su);

		ArrayList<KeyBroadModuleSuitBean> ys = new ArrayList<KeyBroadModuleSuitBean>();
		ys.add(emotion);
		mKeyBroadMatchingSupporterLayout.bind(editInput, mKeyBroadListener, ys);
	}

	/**
	 * Parses object.data as a String array. Both quick-phrase texts are hidden first, then the
	 * first two items fill them, so a one-item list shows only the first. Further items are
	 * ignored, and a null or empty list or a failure leaves them as they were.
	 */
	public void refreshData() {
		HttpNetHelper.getHotWords(new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean object) {

			}

			@Override
			public void onResponse(BaseBean object) {
				final List list = JSONUtils.fromJsonArray(String[].class, object.data);
				if (list != null && list.size() > 0) {
					mSpeak1Tv.setVisibility(View.INVISIBLE);
					mSpeak2Tv.setVisibility(View.INVISIBLE);
					for (int i = 0; i < list.size(); i++) {
						if (i == 0) {
							mSpeak1Tv.setText((CharSequence) list.get(i));
							mSpeak1Tv.setVisibility(View.VISIBLE);
						} else if (i == 1) {
							mSpeak2Tv.setText((CharSequence) list.get(i));
							mSpeak2Tv.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean object) {
			}

		});
	}

	/**
	 * true switches to COMMENT mode with a 140-character limit, or 20 in fly mode, hides the
	 * notice view and sets the hint. false only hides the notice view and the hot-word menu and
	 * does not change the mode.
	 */
	public void showEditBar(boolean bShow) {
		if (bShow) {
			mEditMode = EditMode.COMMENT;
			if (m_b_text_ctrl) {
				setInputLength(TEXT_FLY_MAX, TEXT_FLY_MAX);
			} else {
				setInputLength(TEXT_NORMAL_MAX, TEXT_NORMAL_MAX);
			}
			DisplayUtils.refreshMetrics(getContext());
			
			if (mNoticeTopView != null)
			{
				mNoticeTopView.setVisibility(View.GONE);
			}
			if (m_b_text_ctrl) {
				setEditTextHintText(mEditHint);
			} else {
				this.editInput.setHint(StringUtils.getAppString(R.string.nR, new Object[]{}));
			}
			initFlyFreeNumState();
		} else {
			mNoticeTopView.setVisibility(View.GONE);
			if(hotWordsPopMenu!=null){
				hotWordsPopMenu.dismiss();
			}
		}
	}
	
	/**
	 * Limits input to 20 characters but keeps the current text; hide() clears it later because the
	 * mode is not COMMENT.
	 */
	public void showStickerEditBar() {
		mEditMode = EditMode.STICKER;
		if (mNoticeTopView != null)
		{
			mNoticeTopView.setVisibility(View.GONE);
		}
		setInputLength(TEXT_STICKER_MAX, TEXT_STICKER_MAX);
		if (editInput != null) {
			this.editInput.setHint(StringUtils.getAppString(R.string.nR, new Object[]{}));
		}
	}
	
	/**
	 * Allows 25 characters and shows the notice view. The clear button is enabled only when a
	 * notice exists. An empty notice empties both the box and the cache; otherwise setEditTextText
	 * loads and caches it.
	 */
	public void showAnnoucementEditBar(String noticeStr) {
		mEditMode = EditMode.NOTICE;
		barRelativeLayout.setVisibility(View.VISIBLE);
		setInputLength(TEXT_NOTICE_MAX, TEXT_NOTICE_MAX);
		
		if (mNoticeTopView != null)
		{
			mNoticeTopView.setVisibility(View.VISIBLE);
		}
		if (mClearNoticeBtn != null) {
			if (TextUtils.isEmpty(noticeStr)) {
				mClearNoticeBtn.setEnabled(false);
			} else {
				mClearNoticeBtn.setEnabled(true);
			}
		}

		editInput.setHint(StringUtils.getAppString(R.string.tw, new Object[]{}));
		if (TextUtils.isEmpty(noticeStr)) {
			setEditInputContent = "";
			editInput.setText("");
		} else {
			setEditTextText(noticeStr);
		}
	}

	/**
	 * A null handler keeps the earlier one, and an empty name leaves the text unchanged because
	 * setEditTextText ignores empty input.
	 */
	public void setReplyParas(Handler handler, String userName) {
		if (handler != null) {
			mainHandler = handler;
		}
		setEditTextText(userName);
	}

	public void setmIEditListener(IEditListener mIEditListener) {
		this.mIEditListener = mIEditListener;
	}

	public IEditListener getIEditListener() {
		return this.mIEditListener;
	}

	/**
	 * Sets plain text, not emoji spans, and remembers it as the prefix for quick sends. In fly
	 * mode the limit grows by the prefix length: an 8-character prefix gives a limit of 28, while
	 * the toast still says 20.
	 */
	public void setAtUserEditTextText(String referUserName) {
		if (!TextUtils.isEmpty(referUserName)) {
			editInput.setText(referUserName);
			editInput.setSelection(editInput.length());
			mAtUserNameStr = referUserName;
			if (m_b_text_ctrl) {
				setInputLength(editInput.length() + TEXT_FLY_MAX,
						TEXT_FLY_MAX);
			}
		}
	}
	
	/** 设置编辑框文本 */
	public void setEditTextText(String newTxt) {
		if (!TextUtils.isEmpty(newTxt)) {
			setEditInputContent = newTxt;
			if (editInput != null) {
				SpannableString spannableString = EmojiHelper.getInstance().buildSmallSequenceSpannable(newTxt);
				editInput.setText(spannableString);
				// 设置焦点
				editInput.setSelection(editInput.length());
			}
		}
	}

	/**
	 * 清除缓存的输入框内容
	 */
	public void clearEditInputContent() {
		setEditInputContent = "";
	}

	/**
	 * 设置评论框提示文本
	 */
	public void setEditTextHintText(String newTxt) {
		if(isUseFlyFreeDanMu())return;
		if (!TextUtils.isEmpty(newTxt) && editInput != null)
			editInput.setHint(newTxt);
	}

	/**
	 * 设置发送按钮文本
	 */
	public void setSendButtonText(String newTxt) {
		if (!TextUtils.isEmpty(newTxt) && buttonSend != null)
			buttonSend.setText(newTxt);
	}

	/**
	 * 设置评论字数长度与字符
	 * 
	 * @param maxLength
	 *            输入框能输入的字数上限
	 * @param toastLength
	 *            超出时提示中显示的长度
	 */
	public void setInputLength(int maxLength, final int toastLength) {
		if (editInput != null) {
			editInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					CharSequence filteredSource = super.filter(source, start,
							end, dest, dstart, dend);
					if (filteredSource != null) {
						ToastUtils.showToastText(getContext(), StringUtils.getAppString(R.string.jB,
                                new Object[]{toastLength}));
					}
					return filteredSource;
				}
			} });
		}
	}

	/**
	 * 设置评论字数长度与字符
	 * 
	 * @param maxLength
	 *            输入框能输入的字数上限
	 * @param toastStr
	 *            超出时弹出的提示文本
	 */
	public void setInputLength(int maxLength, final String toastStr) {
		if (editInput != null) {
			editInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					CharSequence filteredSource = super.filter(source, start,
							end, dest, dstart, dend);
					if (filteredSource != null) {
						ToastUtils.showToastText(getContext(), toastStr);
					}
					return filteredSource;
				}
			} });
		}
	}

	/**
	 * 点击发送按钮触发的事件，内容为空时按编辑状态提示
	 */
	private void doSendEditTextAction() {
		String mBufferStr = editInput.getText().toString();
		if (mBufferStr != null && mBufferStr.trim().length() != 0) {
			sendOperation(mBufferStr);
		} else {
			if (mEditMode == EditMode.COMMENT)
				ToastUtils.showToastText(getContext(), getStringFromId(R.string.fW));
			else if (mEditMode == EditMode.STICKER)
				ToastUtils.showToastText(getContext(), getStringFromId(R.string.fY));
			else if (mEditMode == EditMode.NOTICE)
				ToastUtils.showToastText(getContext(), getStringFromId(R.string.fZ));
		}
	}
	
	/**
	 * 发送普通弹幕
	 * @param danmuStr
	 */
	public void sendMessage(String danmuStr) {
		if (m_b_text_ctrl) {
			setInputLength(TEXT_FLY_MAX, TEXT_FLY_MAX);
		}
		Message msg = new Message();
		msg.what = SEND_REPLY_CODE;
		msg.arg1 = EditInputView.TEXT_NORMAL;
		if (m_b_text_ctrl) {
			if (isModeWatchActivity()) {
				// Disables sending only in watch mode, and only when controlSendEnable's
				// preference check passes. startSendCooling or controlSendEnable(true) turns it
				// back on.
				controlSendEnable(false);
			}
			EventAgentWrapper.onRecordFeipingSend(getContext(), liveID, uid, viewerID, UserUtils.getLevel(), FlyCommentManager.getInstance().getGiftComment());

			msg.arg1 = EditInputView.TEXT_FLY;
			if (danmuStr.length() > TEXT_ALL_FLY_MAX) {
				danmuStr = danmuStr.substring(0, TEXT_FLY_MAX);
			}
		}
		msg.obj = danmuStr;
		if (mainHandler != null) {
			mainHandler.sendMessage(msg);

		}
		
		// The listener is a fallback: it runs only when no handler was ever set.
		if (mIEditListener != null && mainHandler == null) {
			mIEditListener.startComment(TEXT_NORMAL, danmuStr);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fE:
			doSendEditTextAction();
			break;
		case R.id.ep:
			HLog.a("SoftKeyboard", "Soft Keyboard hide cased by blank area click");
			hideEditFragment();
			break;
		case R.id.rv:
			// The menu is created once and reused. Picking a word sends it through sendMessage and
			// then records the word.
			if (hotWordsPopMenu == null) {
				hotWordsPopMenu = new HotWordsPopMenu(getContext());
				hotWordsPopMenu.setClickListener(new HotWordsPopMenu.HotWordsPopMenuClick() {
					@Override
					public void onItemclick(String text) {
						sendMessage(text);
						EventAgentWrapper.onHitwordSendEvent(getContext(), text);
					}
					@Override
					public void onDismiss() {
					}
				});
			}
			EventAgentWrapper.onEvent(getContext(), "hitword_click");
			hotWordsPopMenu
					.show(hotWordsTextView, 1);
			break;
		case R.id.ih://清除公告按钮
			if (mainHandler != null) {
				Message msg = mainHandler.obtainMessage(MSG_MODIFY_NOTICE);
				msg.arg1 = NOTICE_TYPE_DELETE;
				mainHandler.sendMessage(msg);
			}
			break;
		// Refetches the hot words and spins the refresh icon once for 300 ms; the RotateAnimation
		// is built once and reused.
		case R.id.Gb:
			refreshData();
			if (animation == null) {
				animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(300);
				animation.setInterpolator(new AccelerateInterpolator());
			}
			mRefreshIv.startAnimation(animation);
			break;
		case R.id.FY:
			// The @ prefix is used for one quick send and then cleared, so the next quick phrase
			// goes out without it.
			quickSendOperation((mAtUserNameStr == null ? ""
					: mAtUserNameStr)
					+ mSpeak1Tv.getText().toString());
			mAtUserNameStr = "";
			break;
		case R.id.FZ:
			quickSendOperation((mAtUserNameStr == null ? ""
					: mAtUserNameStr)
					+ mSpeak2Tv.getText().toString());
			mAtUserNameStr = "";
			break;
		}
	}

	/**
	 * Quick phrases always go out as TEXT_NORMAL, even in fly mode, and the text box is left
	 * unchanged.
	 */
	private void quickSendOperation(String textResult) {
		EventAgentWrapper.onEvent(AppEnv.getAppContext(), "pelmevio_room_message_fast_user");

		Message msg = new Message();
		msg.what = SEND_REPLY_CODE;
		msg.arg1 = EditInputView.TEXT_NORMAL;
		msg.obj = textResult;
		if (mainHandler != null) {
			mainHandler.sendMessage(msg);
			
		}
		
		if (mIEditListener != null && mainHandler == null) {
			mIEditListener.startComment(TEXT_NORMAL, textResult);
		}
	}

	/**
	 * The box is cleared first; textResult was read before, so it still holds the text.
	 */
	private void sendOperation(String textResult) {
		if (editInput.getText() != null) {
			editInput.getText().clear();
		}

		// Sticker and notice sends need mainHandler; without it they are dropped with no listener
		// fallback.
		if (mEditMode == EditMode.STICKER) {
			if (mainHandler != null) {
				Message msg = mainHandler.obtainMessage(MSG_MODIFY_STICKER);
				msg.obj = textResult.trim();
				mainHandler.sendMessage(msg);
			}
		}
		else if (mEditMode == EditMode.NOTICE) {
			if (mainHandler != null) {
				Message msg = mainHandler.obtainMessage(MSG_MODIFY_NOTICE);
				msg.arg1 = NOTICE_TYPE_UPDATE;
				msg.obj = textResult.trim();
				mainHandler.sendMessage(msg);
				
			}
		}
		else {
			if (m_b_text_ctrl) {
				setInputLength(TEXT_FLY_MAX, TEXT_FLY_MAX);
			}
			Message msg = new Message();
			msg.what = SEND_REPLY_CODE;
			msg.arg1 = EditInputView.TEXT_NORMAL;
			if (m_b_text_ctrl) {
				if (isModeWatchActivity()) {
					controlSendEnable(false);
				}

				EventAgentWrapper.onRecordFeipingSend(getContext(), liveID, uid, viewerID, UserUtils.getLevel(), FlyCommentManager.getInstance().getGiftComment());

				msg.arg1 = EditInputView.TEXT_FLY;
				if (textResult.length() > TEXT_ALL_FLY_MAX) {
					textResult = textResult.substring(0, TEXT_FLY_MAX);
				}
			}

			msg.obj = textResult;
			if (mainHandler != null) {
				mainHandler.sendMessage(msg);
				
			}
			
			if (mIEditListener != null && mainHandler == null) {
				mIEditListener.startComment(TEXT_NORMAL, textResult);
			}
		}

	}

	/**
	 * With a free fly count above zero, fly mode is turned off once the indicator preference is
	 * set. setEditTextHintText ignores "", so the hint stays as it was.
	 */
	private void initFlyFreeNumState() {
		if (UserUtils.getFlyCommentCount() > 0) {
			if (PreferenceManager.isFlyFreeDanmuIndicatorShown()) {
				m_b_text_ctrl = false;
			}
			setEditTextHintText("");
		}
	}

	/**
	 * Returns "" when the view has no context.
	 */
	private String getStringFromId(int id) {
		Context context = getContext();
		if (context != null)
			return context.getResources().getString(id);
		return "";
	}

	public void setInfo(String liveID, String uid, String viewerID) {
		this.liveID = liveID;
		this.uid = uid;
		this.viewerID = viewerID;
	}

	public int getEditHeight() {
		return this.height;
	}

	/**
	 * 刷新表情组件，设置滚动控制器对象
	 * 
	 * @param scrollController
	 */
	public void setScrollController(ScrollController scrollController) {
		if (mFaceView != null)
			mFaceView.setScrollController(scrollController);
	}

	public void setModeWatchActivity(){
		mode = MODE_WATCH_ACTIVITY;
	}

	public boolean isModeWatchActivity() {
		return mode == MODE_WATCH_ACTIVITY;
	}

	public void setModeLivingActivity(){
		mode = MODE_LIVING_ACTIVITY;
	}

	public boolean isModeLivingActivity() {
		return mode == MODE_LIVING_ACTIVITY;
	}

	/**
	 * Passes this view as the IHandler, so cool-down ticks arrive in handleMessage.
	 */
	private WeakHandler sendCoolingHandler = new WeakHandler(this);
	/** 正在发送冷却中 */
	private boolean sendCooling = false;
	/**
	 * Set by pauseSendCooling; while true, ticks keep counting down but the button is not updated.
	 */
	private boolean sendCoolingPause = false;
	/** 发送冷却倒计时 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_START_SEND_COOL_COUNT) {
			int time = (Integer) msg.obj;
			updateSendCoolingStatus(time);

			if (time > 0) {
				// next
				time--;
				coolingTime = time;
				sendCoolingHandler.sendMessageDelayed(sendCoolingHandler.obtainMessage(
						MSG_START_SEND_COOL_COUNT, time), 1000);
			} else {
				sendCooling = false;
			}
		}
	}

	/** 冷却时间 */
	private int coolingTime;

	/**
	 * Ignored in living mode. A positive time starts the count with an immediate first tick and
	 * marks sending as cooling. Zero or a negative time, clamped to 0, goes to
	 * controlSendEnable(true).
	 */
	public void startSendCooling(int time, String msg) {
		if (isModeLivingActivity()) {
			return;
		}
		
		if (time != 0) {
			if (time < 0)
				time = 0;
			coolingTime = time;
			if (time > 0) {
				sendCoolingHandler.obtainMessage(MSG_START_SEND_COOL_COUNT,
						time).sendToTarget();
				sendCooling = true;
				return;
			}
		}
		controlSendEnable(true);
	}

	/**
	 * 控制发送按钮是否可用
	 * 
	 * @param enable
	 */
	public void controlSendEnable(boolean enable) {
		// Does nothing in living mode, or unless the room's switch (its "ishot" value, stored by
		// room id) is on. uid and liveID come from setInfo, so that must be called first.
		if (isModeLivingActivity()) {
			return;
		}
		// uid and liveID are null until setInfo has been called.
		if (!PreferenceManager.isSwitchOn(uid, liveID)) {
			return;
		}
		buttonSend.setEnabled(enable);
	}

	private void pauseSendCooling(boolean pause) {
		this.sendCoolingPause = pause;
		if (!sendCooling && coolingTime == 0) {
			buttonSend.setEnabled(true);
			buttonSend.setText(StringUtils.getAppString(R.string.nY,
					new Object[] {}));
			return;
		}

		if (pause) {
			buttonSend.setEnabled(true);
			buttonSend.setText(StringUtils.getAppString(R.string.nY,
					new Object[] {}));
		} else {
			buttonSend.setEnabled(false);
			buttonSend.setText(StringUtils.getAppString(R.string.nW,
					new Object[] { coolingTime }));
		}
	}
	
	/**
	 * Does nothing while paused; 0 restores the normal send label, and any other value disables
	 * the button and shows the seconds left.
	 */
	private  void updateSendCoolingStatus(int time) {
		if(sendCoolingPause)return;
		if (time == 0) {
			buttonSend.setEnabled(true);
			buttonSend.setText(StringUtils.getAppString(R.string.nY,
					new Object[] {}));
		} else {
			buttonSend.setEnabled(false);
			buttonSend.setText(StringUtils.getAppString(R.string.nW,
					new Object[] { time }));
		}
	}

	/**
	 * Only drops these two references; sendCoolingHandler and the dialog are not touched.
	 */
	public void onDestroy() {
		barRelativeLayout = null;
		mInvisibleCallBack = null;
	}

	/**
	 * isShown is true only when this view and all its ancestors are visible. Returning true tells
	 * the caller the back press was consumed.
	 */
	public boolean backpressed() {
		if (isShown()) {
			HLog.a("SoftKeyboard", "Soft Keyboard hide cased by back pressed");
			hideEditFragment();
			return true;
		}
		return false;
	}

	/**
	 * Receives sends only when no handler is set; in the shown calls, mode is always TEXT_NORMAL.
	 */
	public static interface IEditListener {
		void startComment(int mode, String textResult);
	}
	
	/**
	 * hotWordsTextView comes from the inflated panel, so this needs the panel to exist.
	 */
	public void setShowHotTips(boolean isShowHotTips) {
		if (isShowHotTips) {
			hotWordsTextView.setVisibility(View.VISIBLE);
		} else {
			hotWordsTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新飞屏免费弹幕数目
	 */
	public void refreshFlyFreeNum() {
		// With a free count, setEditTextHintText("") changes nothing; otherwise mEditHint is
		// applied unless it is empty.
		if (UserUtils.getFlyCommentCount() > 0) {
			setEditTextHintText("");
		} else {
			setEditTextHintText(mEditHint);
		}
	}

	/** Fly comments are on and one costs amount: the fly rule line shows it. */
	public void setFlyButtonByAmount(int amount) {
		// An amount of 0 or less hides the rule text, but still writes the number into it.
		if (piaopingRuleView != null) {
			piaopingRuleView.setText(String.valueOf(amount));
			piaopingRuleView.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** After a free fly comment was used up. */
	public void refreshFlyCount() {
		refreshFlyFreeNum();
	}

	/**
	 * Clears both the box and the cached text, so showFacePanel has nothing to restore.
	 */
	public void clearText() {
		setEditInputContent = "";
		if (editInput != null && editInput.getText() != null) {
			editInput.getText().clear();
		}
	}

    /**
     * Returns "" when the panel was never created.
     */
    public String getInputText() {
        if (editInput != null && editInput.getText() != null) {
            return editInput.getText().toString();
        }
        return "";
    }

	// 隐身参数用的回调
	private NobleInvisibleHelper.InvisibleCallBack mInvisibleCallBack;

	public void setNobleInvisibleCallBack(
			NobleInvisibleHelper.InvisibleCallBack callBack) {
		// Stored until onDestroy sets it to null.
		mInvisibleCallBack = callBack;
	}

	/** Lets the text box take input or not. */
	public void setInputEnabled(boolean enabled) {
		// Has no effect before the panel exists.
		if (editInput != null) {
			editInput.setEnabled(enabled);
		}
	}
}
