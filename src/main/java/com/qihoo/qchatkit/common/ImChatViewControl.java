/*
 * Builds and drives a group chat screen that lives inside a host Activity: it inflates the chat
 * layout, wires the input bar, emoji pager, message list and title bar, and loads, receives and
 * sends messages through QChatKitAgent and a Conversation. The constructor runs onCreate, and the
 * host must then forward onResume, onPause, onStop, onDestroy, onBackPressed, onNewIntent and, in
 * PORTRAIT mode, onActivityResult. The conversation, mMessageAdapter and listView are shared by
 * every path, and public boolean flags coordinate touches on the list with the keyboard and
 * panels. Async callbacks check the onDestroy flag before touching views. The ChatViewType chooses
 * title icons, emoji grid shape, panel height and whether activity results arrive through
 * GetActivityBackData.
 */
package com.qihoo.qchatkit.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.NewMessageListener.FilterType;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.thumbnails.CompressListener;
import com.qihoo.qchat.thumbnails.CompressorManager;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupAtPersonActivity;
import com.qihoo.qchatkit.activity.GroupManageActivity;
import com.qihoo.qchatkit.activity.LivingListActivity;
import com.qihoo.qchatkit.adapter.ExpressionAdapter;
import com.qihoo.qchatkit.adapter.ExpressionPagerAdapter;
import com.qihoo.qchatkit.adapter.MessageAdapter;
import com.qihoo.qchatkit.adapter.MessageAdapter.AvatorOnLongClickListener;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.config.Constant.ChatViewType;
import com.qihoo.qchatkit.emoji.EmojiController;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.manager.GroupManagerController.OnBurstListener;
import com.qihoo.qchatkit.manager.GroupManagerController.OnClearHistoryListener;
import com.qihoo.qchatkit.manager.GroupManagerController.OnDeleteGroupMemberListener;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.ContactUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.PathUtil;
import com.qihoo.qchatkit.utils.SmileUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.BgMiddleView;
import com.qihoo.qchatkit.view.ExpandGridView;
import com.qihoo.qchatkit.view.GroupLiveListView;
import com.qihoo.qchatkit.view.ImChatListview;
import com.qihoo.qchatkit.view.PasteEditText;
import com.qihoo.qchatkit.view.RefreshAbsListView.OnRefreshListener;
import com.qihoo.qchatkit.view.SimpleOnPageChangeListener;
import com.qihoo.qchatkit.view.SimpleTextWatcher;
import com.qihoo.qchatkit.view.TitleTextView;
import com.qihoo.qchatkit.view.UnreadMsgText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves every button registered in setListener and refreshTitle, and it dispatches on
 * the view id.
 */
public class ImChatViewControl implements OnClickListener {
	private static final String TAG = "wjw01";
	/**
	 * Request codes are also written to GetActivityBackData.requestCode just before each
	 * startActivityForResult, and onActivityResult branches on them. The @ picker uses the literal
	 * 1, not one of these constants.
	 */
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	public static final int REQUEST_CODE_GroupManageActivity = 112;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int REQUEST_CODE_FILE =10;
	
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	/**
	 * Checked in onActivityResult for any request code other than 1; it sets RESULT_OK and closes
	 * the screen.
	 */
	public static final int RESULT_CODE_EXIT_GROUP = 7;
	

	/**
	 * Clipboard text that starts with this prefix is treated as an image path when pasting: the
	 * prefix is stripped and the rest is passed to sendPicture.
	 */
	public static final String COPY_IMAGE = "QChatIMG";

	
	/** 当前用户id */
	private long userId;
	Activity mActivity;
	private KeyBoardOutView RootView;

	private PasteEditText mEditTextContent;
	/**
	 * Static, so it holds whichever control ran prepareInit last; onDestroy resets it to null.
	 */
	public static Activity activityInstance;
	private ClipboardManager clipboard;
	private ImChatListview listView;
	private RelativeLayout title_right_rel;
	private Button btnMore;
	private MessageAdapter mMessageAdapter;
	private View buttonSetModeKeyboard;
	private TitleTextView txt_title;
	private View buttonSend;
	
	private ImageView img_right;
	private LinearLayout emojiIconContainer;
	private ImageView iv_emoticons_normal;
	private LinearLayout btnContainer;
	private PowerManager.WakeLock wakeLock;
	private ViewPager expressionViewpager;
	private LinearLayout moreLayout;

	private TextView number_title;
	private ImageView img_not_disturb_title;
	private UnreadMsgText Text_unread_msg;
	private LinearLayout dotLinearLayout;
	private GroupLiveListView mLiveListInGroup;
	private ArrayList<ImageView> imageViewList;
	/**
	 * Appended as the last cell of every emoji page; a click on it deletes backwards instead of
	 * inserting an emoji.
	 */
	private static final String DELETE_FILE_NAME = "chat_biaoqing_delete_selector";
	/** 当前表情页下标 */
	private int currentViewPagerIndex = 0;
	/** 表情页的个数 */
	private int emojiViewPagerCount;
	private List<String> reslist;
	/**
	 * Captured in updateConversation before the conversation is marked read, so it still holds the
	 * count of unread messages at entry. The unread badge appears only when it is at least 15.
	 */
	private int UnreadMsgCount;
	/**
	 * Page size for the initial conversation fetch; the header refresh passes its own literal 20.
	 */
	private final int pageSize = 20;
	/**
	 * True once the jump to the first unread message is no longer needed; deal_unreadMsg then
	 * returns at once.
	 */
	private boolean UnreadMsgState = false;
	/** 获取到与聊天人或群的会话对象 */
	private Conversation conversation;
	
	private File cameraFile;
	/** 1 单聊，2 群聊 */
	private int chatType;
	/** 群id */
	private long groupId;
	/**
	 * Zero means no first unread message is known. updateConversation reads it before
	 * asyncLoadConversation assigns it.
	 */
	private long firstUnReadMsgId = 0;
	/**
	 * Cached message for firstUnReadMsgId, used to scroll straight to it when it is already in the
	 * loaded list.
	 */
	private Message HereHaveFirstUnReadMessage = null;
	public boolean isDebugable;

	/**
	 * Adapter position that resendMessage resets to the CREATE status.
	 */
	public static int resendPos;
	
	public static final int CHATTYPE_SINGLE = 1;

	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Stops overlapping asyncLoadConversation calls; cleared on error, on a null result or at the
	 * end of the posted UI work.
	 */
	private boolean isLoadingConversation;
	Constant.ChatViewType mChatViewType = null; 
	/**
	 * Height hint passed to KeyBoardOutView and BgMiddleView; the three-argument constructor
	 * passes -1.
	 */
	int hopeHeight=-1;
	
	WindowManager mWindowManager;
	View BgMiddle;
	boolean isZhuBo=false;	
	/**
	 * Host-supplied actions. The top one is handed to the root view, the back one runs from
	 * back_lin outside PORTRAIT, and the close one runs from img_right outside PORTRAIT.
	 */
	Runnable TopTransparentClickRunnable = null;	
	Runnable BackLeftClickRunnable = null;	
	Runnable CloseRightClickRunnable = null;	
	public Constant.ChatViewType getChatViewType()
	{
		return mChatViewType;
	}
	
	public View getLayout()
	{
		return RootView;
	}

	/**
	 * Passes the runnable straight to RootView. The constructor has already inflated RootView, so
	 * this can be called any time after construction.
	 */
	public void setTopTransparentClick(Runnable run)
	{
		TopTransparentClickRunnable = run;
		RootView.setTopTransparentClick(TopTransparentClickRunnable);
	}
	
	public void setBackLeftClick(Runnable run)
	{
		BackLeftClickRunnable = run;
	}
	
	public void setCloseRightClick(Runnable run)
	{
		CloseRightClickRunnable = run;
	}	
	
	/**
	 * Ends the screen when QChatKitAgent reports no user id above zero. Only this method returns
	 * early, so onCreate still goes on to prepareInit and the later steps.
	 */
	private void preTransferData() {
		userId =  QChatKitAgent.getUserId();	
		// 当前用户不存在时，直接关闭页面
		if (userId <= 0) {
			finishActivity();
			return;
		}
		
	}

	/**
	 * Same as the full constructor with hopeHeight -1 and not a streamer (isZhuBo false).
	 */
	public ImChatViewControl(Activity activity,Constant.ChatViewType ChatViewType,long Chat_Group_id)
	{		
		this(activity,ChatViewType,Chat_Group_id,-1,false);
	}
	
	/**
	 * All setup runs in onCreate, so the returned object already has its views inflated and its
	 * listeners registered.
	 */
	public ImChatViewControl(Activity activity,Constant.ChatViewType ChatViewType,long Chat_Group_id,int HopeHeight,boolean mIsZhuBo) {
		
		onCreate(activity,ChatViewType,Chat_Group_id,HopeHeight,mIsZhuBo);
	}
	
	/**
	 * PORTRAIT keeps the group icon and the title_right_rel click from setListener. The other
	 * modes swap in a close icon, remove the title_right_rel click and send img_right clicks to
	 * CloseRightClickRunnable. onCreate calls this after setListener so that clearing the listener
	 * sticks.
	 */
	private void initTitle()
	{		
		if (mChatViewType == Constant.ChatViewType.PORTRAIT) {
			img_right.setImageResource(R.drawable.group_title_group_image_selector);
		} else {			
			int v_padding_top = Tools.dip2px(mActivity, 16.6f);			
			int v_padding = Tools.dip2px(mActivity, 12f);
			int v_padding_left = Tools.dip2px(mActivity, 21.2f);
			img_right.setImageResource(R.drawable.live_profile_close);	
			img_right.setPadding(v_padding_left, v_padding_top, v_padding, v_padding_top);	
			title_right_rel.setOnClickListener(null);
			img_right.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					if (CloseRightClickRunnable != null)
					{
						CloseRightClickRunnable.run();
					}					
				}
			});		
			
			ImageView img_back = ((ImageView)RootView.findViewById(R.id.img_back));
			img_back.setImageResource(R.drawable.live_profile_back);
			
			// The cast below relies on the back icon sitting in a LinearLayout in the inflated
			// layout; a null params object skips the resize.
			ViewGroup.LayoutParams params_back = img_back.getLayoutParams();
			ALog.i("wjw02", "--ImChatViewControl--initTitle--img_back.getLayoutParams()-->>"+params_back);
			if (params_back != null)
			{
				params_back.width = Tools.dip2px(mActivity, 17f);
				params_back.height = Tools.dip2px(mActivity, 17f);	
				((LinearLayout.LayoutParams) params_back).leftMargin = Tools
						.dip2px(mActivity, 12);
				img_back.setLayoutParams(params_back);		
				img_back.setPadding(0, 0, 0, 0);
			}
		}	
		number_title.setVisibility(View.VISIBLE);
	}
	
	private void initView() {

		isApkDebugable(mActivity);
		//初始化views
		RootView = (KeyBoardOutView)LinearLayout.inflate(mActivity, R.layout.activity_chat, null);
		RootView.setChatViewType(mChatViewType,hopeHeight);
		RootView.setBackgroundDrawable(null);
		
		
		txt_title = (TitleTextView) RootView.findViewById(R.id.txt_title);
		img_right = (ImageView) RootView.findViewById(R.id.img_right);
		listView = (ImChatListview) RootView.findViewById(R.id.list);
		mEditTextContent = (PasteEditText) RootView.findViewById(R.id.et_sendmessage);
		buttonSetModeKeyboard = RootView.findViewById(R.id.btn_set_mode_keyboard);
		buttonSend = RootView.findViewById(R.id.btn_send);
		expressionViewpager = (ViewPager) RootView.findViewById(R.id.vPager);
		emojiIconContainer = (LinearLayout) RootView.findViewById(R.id.ll_face_container);
		btnContainer = (LinearLayout) RootView.findViewById(R.id.ll_btn_container);
		iv_emoticons_normal = (ImageView) RootView.findViewById(R.id.iv_emoticons_normal);
		btnMore = (Button) RootView.findViewById(R.id.btn_more);
		dotLinearLayout = (LinearLayout) RootView.findViewById(R.id.dot_indicator_lin);
		
		moreLayout = (LinearLayout) RootView.findViewById(R.id.panel_root);
		// Registers the bottom panel with the root so that its height and visibility switch
		// against the keyboard.
		RootView.setFaceAndMore(moreLayout);
		
		// Panel height comes from the keyboard height saved under a per-orientation key. Values
		// above 121dp are used as they are. Landscape otherwise falls back to 190dp, and portrait
		// keeps the height from the layout. For example, at density 2 the threshold is 242px, so a
		// saved 600 gives a 600px panel, while a missing value (-1) gives 380px in landscape.
		if(mChatViewType == Constant.ChatViewType.LANDSCAPE)
		{
			int height_key = SPUser.getInstance().getIntValue(mActivity, "KeyHeightMark_LANDSCAPE", -1);
			ALog.i("wjw02", "--ImChatViewControl--initView--LANDSCAPE--height_key-->>"+height_key);
			
			if(height_key>Tools.dip2px(mActivity, 121))
			{				
				setMoreLayout_height(height_key);		
			}
			else
			{
				setMoreLayout_height(Tools.dip2px(mActivity, 190));
			}
			
		}
		else
		{
			int height_key = SPUser.getInstance().getIntValue(mActivity, "KeyHeightMark_PORTRAIT", -1);
			ALog.i("wjw02", "--ImChatViewControl--initView--PORTRAIT--height_key-->>"+height_key);
			if(height_key>Tools.dip2px(mActivity, 121))
			{				
				setMoreLayout_height(height_key);
			}
		}
		
		
		number_title=(TextView)RootView.findViewById(R.id.number_title);
		
		img_not_disturb_title=(ImageView)RootView.findViewById(R.id.icon_not_disturb);

		title_right_rel=(RelativeLayout)RootView.findViewById(R.id.title_right_rel);
		
		// Landscape mode and streamer mode offer only local photos, not the camera.
		if (mChatViewType == Constant.ChatViewType.LANDSCAPE || isZhuBo) {
			RootView.findViewById(R.id.view_camera).setVisibility(View.GONE);
		}

		Text_unread_msg = (UnreadMsgText)RootView.findViewById(R.id.unread_msg);
		// Tapping the unread badge hides it and jumps to the first unread message, loading older
		// messages when needed.
		Text_unread_msg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					init_first=false;
					setUnreadMsgAnimaGone();
					deal_unreadMsg();
				}catch (Exception e) {e.printStackTrace();}
			}
		});
		
		mLiveListInGroup = (GroupLiveListView)RootView.findViewById(R.id.live_lin);
		// Clicking the live strip opens LivingListActivity for this group; the strip itself is
		// initialised with the group id and view mode.
		mLiveListInGroup.setClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, LivingListActivity.class);
						intent.putExtra("chat_id", groupId);
						mActivity.startActivity(intent);
						GlobalUtils.goActivity(mActivity);
					}
				}
			);
		mLiveListInGroup.init(groupId,mChatViewType);
	}
	
	
	/**
	 * Both branches end with the height set to input_tmp. When the panel has no params yet,
	 * MATCH_PARENT by WRAP_CONTENT params are created first, and their height is then replaced.
	 */
	private void setMoreLayout_height(int input_tmp)
	{
		if(moreLayout==null)return;
		ViewGroup.LayoutParams params_more = moreLayout.getLayoutParams();
		if (params_more == null) {
			params_more = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{//设值
			params_more.height=input_tmp;			
		}
		
		params_more.height=input_tmp;
		moreLayout.setLayoutParams(params_more);
	}

	/**
	 * Runs after initView because every step here uses the views it looked up.
	 */
	private void prepareInit() {		
		activityInstance = mActivity;
		// 剪切板
		clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
		//进入页面时始终隐藏软键盘
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//保持屏幕常亮(暗)
		PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);	
		// Created here and never acquired in this class; onPause releases it only when isHeld
		// reports true.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"demo");
		
		 // Input is capped at 400 characters, and MyInputFilter watches each typed '@'.
		 mEditTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400),new MyInputFilter()});
		 
		// 表情
		preInitEmoji();
		
		//消息输入框输入时点击函数
		mEditTextContent.requestFocus();
		mEditTextContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_UP) {
					//显示软键盘
					KeyboardUtil.showKeyboard(mEditTextContent);
				}
				listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);	
				buttonSetModeKeyboard.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				
				return false;
			}

		});
		  // 监听文字框
		  mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
		    // On ACTION_DOWN the flag is cleared, and a fake DOWN then CANCEL is sent to the list.
		    // The list's touch listener sees that DOWN with the flag false and only re-arms the
		    // flag, so tapping the input does not close the keyboard, and the next real touch on
		    // the list does. Returning false lets the EditText handle the touch as usual.
		    if (event.getAction() == MotionEvent.ACTION_DOWN) {

		    	ListView_ACTION_DOWN_Yes=false;
				listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				long Start_time = SystemClock.uptimeMillis();
				MotionEvent MyEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
				listView.dispatchTouchEvent(MyEvent);
				MotionEvent StopEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
				listView.dispatchTouchEvent(StopEvent);
				
				buttonSetModeKeyboard.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
		    
		    } else if (event.getAction() == MotionEvent.ACTION_UP) {
		     
		    }
		    return false;
		   }
		  });
		  
		  mEditTextContent.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {				
					ALog.i("wjw02", "--ImChatViewControl--onCreateContextMenu--01-->>");
				}
			});
		  mEditTextContent.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ALog.i("wjw02", "--ImChatViewControl--onLongClick--01-->>");	
					return false;
				}
			});
		  
		  
		// The send button is shown only while the trimmed text is non-empty. The other two
		// callbacks make one backspace over a mention's closing U+2005 separator remove the whole
		// "@name".
		mEditTextContent.addTextChangedListener(new SimpleTextWatcher() {
			int index_At=0,end_At=0;
			boolean AtHave_mark=false;
			String AtHave_pre_str="";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString().trim())) {
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					buttonSend.setVisibility(View.GONE);
				}			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				AtHave_mark=false;
				ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--s--->>"+s);
				ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--start--->>"+start);
				ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--count--->>"+count);
				ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--after--->>"+after);			
				
				
				try{
					// Only a single-character deletion counts (count 1, after 0). Texts shorter
					// than 3 characters are ignored.
					if((count==1)&&(after==0)){
						if(s.length()<3)return;
						char cut_char = s.charAt(start);
						ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--cut_char--->>"+cut_char);	
						if(cut_char==('\u2005')){
							ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--cut_char--==-->>");
							
							// Scans back at most 59 characters for '@' or fullwidth '@'. Example:
							// in "hi @Ann" plus U+2005 (length 8), deleting index 7 gives start 7.
							// temp 4 reaches '@' at index 3, so the range becomes [3,7).
							for (int temp=1;temp<60;temp++){
								
								int temp_index=(start-(temp));
								if(temp_index<0){
									break;		
								}
								
								char cut_char_temp = s.charAt(temp_index);
								if(cut_char_temp==('@')||cut_char_temp==('\uFF20')){
									index_At = temp_index;
									end_At = start;
									mEditTextContent.getEditableText();									
									ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--index--==-->>"+index_At);
									ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--(start+1)--==-->>"+(start+(1)));
										AtHave_mark=true;

									break;
								}
								
								
							}
							
							
						}

					}				
				}catch (Exception e) {e.printStackTrace();
				ALog.i(TAG, "--ImChatViewControl--beforeTextChanged--Exception--->>"+e);	
				}
				
			}

			@Override
			public void afterTextChanged(Editable editable) {
				ALog.i(TAG, "--ImChatViewControl--afterTextChanged--editable.toString()--->>"+editable);
				ALog.i(TAG, "--ImChatViewControl--afterTextChanged--AtHave_mark--->>"+AtHave_mark);	
				try{				
					if(AtHave_mark){						
						// Runs after the separator itself has gone, removing "@name". With the
						// example above, "hi " is left. setTextKeepState re-applies the text
						// without moving the cursor.
						editable.delete(index_At,end_At);
						mEditTextContent.setTextKeepState(mEditTextContent.getEditableText());
						
					}
				}catch (Exception e) {e.printStackTrace();
				ALog.i(TAG, "--ImChatViewControl--afterTextChanged--Exception--->>"+e);	
				}
			}
		});
		
		// 监听回车键
		  mEditTextContent.setOnKeyListener(new View.OnKeyListener() {
			   @Override
			   public boolean onKey(View v, int keyCode, KeyEvent event) {
			    if (keyCode == KeyEvent.KEYCODE_ENTER) {
			     checkCurrentEditText();
			    }
			    return false;
			   }
			  });
		// 群聊

		chatType = 2;
		
			
		// Pulling down the header loads older history; loading at the footer is turned off.
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(false);
		listView.setOnRefreshListener(onRefreshListener);

		listView.setScrollBackTime(200);
		
		// The adapter receives this control; ReSendMessage, CopyMessage, DeleteMessage and
		// dealScrollNewItem are the public entry points it can call back.
		mMessageAdapter = new MessageAdapter(mActivity, this,mChatViewType,userId);
		listView.setAdapter(mMessageAdapter);
		// The first ACTION_DOWN after the flag has been reset only arms it; each later DOWN closes
		// the keyboard and panels unless an avatar long-press is in progress. DOWN also clears
		// init_first and LoadMoreMsgMark, and UP clears the long-press flag. The listener always
		// returns false so the list still scrolls.
		listView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ALog.i("wjw02", "--ImChatViewControl--listView.setOnTouchListener--01--event.getAction()-->>"+event.getAction());
				ALog.i("wjw02", "--ImChatViewControl--listView.setOnTouchListener--01--setAvatorOnLongClickListener_mark-->>"+setAvatorOnLongClickListener_mark);
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					init_first=false;
					LoadMoreMsgMark = false;
					if(ListView_ACTION_DOWN_Yes&&!setAvatorOnLongClickListener_mark){
						deal_keyBoard_dismiss("listView.setOnTouchListener");
					}else
					{
						ListView_ACTION_DOWN_Yes=true;
					}				
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					
				}
				else if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					

				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					
					setAvatorOnLongClickListener_mark = false;
					
				}
				if(setAvatorOnLongClickListener_mark)
				{
					setAvatorOnLongClickListener_mark = false;
					return false;
				}
				event.getAction();
				return false;
			}
			
		});
		
		// Scroll idle or touch-scroll closes the keyboard and panels unless an avatar long-press
		// has just inserted a mention. Each onScroll goes to the adapter, and its exceptions are
		// swallowed.
		listView.setOnMyScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					
					
				}else if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					ALog.i("wjw02", "--ImChatViewControl--listView.setOnMyScrollListener--SCROLL_STATE_IDLE||SCROLL_STATE_TOUCH_SCROLL-->>");
					if(setAvatorOnLongClickListener_mark)return;
					deal_keyBoard_dismiss("listView-onScrollStateChanged");
					
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				try{
					mMessageAdapter.deal_onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}catch (Exception e) {e.printStackTrace();}
				
			}
			
		});
		
		// A long-press on an avatar sets the flag first, so the fake DOWN/CANCEL that follows does
		// not close the keyboard. It then inserts a mention of the sender. AtSelectBack_Mark is
		// false, so a name already in the text is not added twice.
		mMessageAdapter.setAvatorOnLongClickListener(new AvatorOnLongClickListener(){
			@Override
			public void avatorOnLongClick(Message m) {
				ALog.i("wjw02", "--ImChatViewControl--avatorOnLongClick--01-->>");
				if(m!=null)
				{
					setAvatorOnLongClickListener_mark = true;
					long Start_time = SystemClock.uptimeMillis();
					MotionEvent MyEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
					listView.dispatchTouchEvent(MyEvent);
					MotionEvent StopEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);					
					listView.dispatchTouchEvent(StopEvent);
					
					long id_str = m.getFrom().getId();
					String nick_name = m.getFrom().getNickname();
					
					// The trailing space and trailing U+2005 are the separators that
					// processAtModule splits on. For id 42 and nick Ann, "42 " gives ["42"] and
					// "@Ann" plus U+2005 gives ["@Ann"].
					String idExtraStr = String.valueOf(id_str)+" ";
					String nameExtraStr = "@"+nick_name+"\u2005";
					processAtModule(idExtraStr, nameExtraStr,false);
				}
				
			}
		});

		
			}
	

	
	
	
	/**
	 * Shared touch flags. ListView_ACTION_DOWN_Yes false means the next list DOWN only arms the
	 * flag. The long-press flag suppresses dismissal until the next UP or touch.
	 */
	public boolean ListView_ACTION_DOWN_Yes = false;
	public boolean setAvatorOnLongClickListener_mark=false;
	
	/**
	 * Hides the keyboard and every bottom panel and puts back the emoji toggle; str_mark only
	 * appears in the log.
	 */
	private void deal_keyBoard_dismiss(String str_mark)
	{
		ALog.i("wjw02", "--ImChatViewControl--deal_keyBoard_dismiss--str_mark-->>"+str_mark);
		
		KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
		moreLayout.setVisibility(View.GONE);
		btnContainer.setVisibility(View.GONE);
		emojiIconContainer.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);					
		buttonSetModeKeyboard.setVisibility(View.GONE);
	}
	
	
	/**
	 * Unlike the text watcher, this does not trim, so whitespace-only text keeps the send button
	 * visible. Returns true when the text is empty.
	 */
	private boolean checkCurrentEditText() {
		if (TextUtils.isEmpty(mEditTextContent.getText().toString())) {
			buttonSend.setVisibility(View.GONE);
			return true;
		} else {
			buttonSend.setVisibility(View.VISIBLE);
		}
		return false;
	}
	
	/**
	 * Join state for a header refresh: the DB load and the header collapse each call
	 * deal_headerRefreshBack once. Only the second call touches the list, using the values stored
	 * by the DB callback.
	 */
	private int deal_headerRefreshBack=0;
	private long headerRefreshBack_msgId=0;
	private int headerRefreshBack_pageSize = 0;
	private Object headerRefreshBack_data = null; 
	
	/**
	 * Either event may arrive first. When the DB result is zero messages, only the collapse call
	 * arrives, the counter stops at 1 and nothing moves. On the second call the adapter is
	 * reloaded, the old top message shows its time, and the list is placed at pageSize+1. For
	 * example, 12 older messages select position 13. Before Lollipop, setSelection is followed by
	 * a 200px scroll with zero duration.
	 */
	private void deal_headerRefreshBack(boolean mIsHeaderRefreshBack,long msgId,int pageSize,Object data)
	{

		deal_headerRefreshBack++;
		ALog.i("wjw01", "--PepperGroupChatActivity--deal_headerRefreshBack--deal_headerRefreshBack-->>"+deal_headerRefreshBack);
		if(mIsHeaderRefreshBack)
		{
			headerRefreshBack_msgId = msgId;
			headerRefreshBack_pageSize = pageSize;
			headerRefreshBack_data = data;
		
		}
		
		
		
		if(deal_headerRefreshBack>=2){
			mMessageAdapter.updateConversation(conversation,"deal_headerRefreshBack");
			listView.setTranscriptMode(listView.TRANSCRIPT_MODE_NORMAL);
			listView.clearFocus();
			ALog.i("wjw01", "--PepperGroupChatActivity--deal_headerRefreshBack--Build.VERSION.SDK_INT-->>"+Build.VERSION.SDK_INT);
			Message pojo_temp = conversation.getMessage(headerRefreshBack_msgId);		
			pojo_temp.setTimeShow(true);
			LoadMoreMsgMark = true;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				listView.setSelectionFromTop(headerRefreshBack_pageSize+1,listView.getHeaderNormalHeight());
				listView.setHeaderRefreshFinish(true);
				
			}else{
				listView.setSelection(headerRefreshBack_pageSize+1);
				listView.smoothScrollBy(200,0);
				listView.setHeaderRefreshFinish(true);
			
			}
		}	
	}
	
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {

		public void headerRefresh() {

			
			try{
				// The adapter's first item is the oldest loaded message. Any exception while
				// reading it or starting the loads lands in the catch, which ends the refresh.
				final long start_id = mMessageAdapter.getItem(0).getMsgId();
				QChatCallback mCB = new QChatCallback() {
					@Override
					public void onError(int code, String errString) {
						if(onDestroy){
							return;
						}
						listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						listView.setHeaderRefreshFinish(true);
					}
					public void onSuccess(Object result) {
						if(onDestroy){
							return;
						}
						// The result is turned into an int through its string form and counts the
						// messages loaded.
						int msgNum = CommonUtils.str2int(String.valueOf(result));
						if (msgNum > 0) {					
							deal_headerRefreshBack(true,start_id,msgNum,result);
						} else {
							listView.setHeaderRefreshFinish(true);
						}
					}
				};
				
				// Reset before both requests are issued, so the counter starts from zero for this
				// refresh.
				deal_headerRefreshBack=0;
				conversation.loadMoreMsgFromDB(start_id, 20, mCB);
				
				// Second half of the join: fires when the header has collapsed to its normal
				// height.
				listView.setHead_MaxToNormal(new QChatCallback(){

					@Override
					public void onError(int code, String errString) {
						
						
					}

					@Override
					public void onSuccess(Object result) {
						deal_headerRefreshBack(false,0,0,null);
					}});
			}catch (Exception e) {
				listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				listView.setHeaderRefreshFinish(true);
				return;
			}
			
			
		}

		@Override
		public void footerRefresh() {
			
		}

	};
	
	
	/**
	 * Splits the emoji name list into pages by mode, where each page i takes [NumAtPage*i,
	 * NumAtPage*(i+1)) clamped to the list end. For example, if NumAtPage were 20 and the list
	 * held 45 names, page 2 would get indices 40 to 44.
	 */
	private void preInitEmoji() {
		reslist = EmojiController.getInstance().getEmojiList(mActivity, R.raw.emojigroup);
		//初始化表情viewpager
		if(mChatViewType==ChatViewType.LANDSCAPE)
		{
			emojiViewPagerCount = EmojiController.getInstance().getEmojiViewPagerCount_LANDSCAPE(reslist);
		}else
		{
			emojiViewPagerCount = EmojiController.getInstance().getEmojiViewPagerCount(reslist);
		}
		
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < emojiViewPagerCount; i++) {
			int columns = EmojiController.NumAtPage * (i + 1);
			int size = EmojiController.NumAtPage * i;
			List<String> subList;
			if (columns > reslist.size() - 1) {
				subList = reslist.subList(size, reslist.size());
			} else {
				subList = reslist.subList(size, columns);
			}
			views.add(getGridChildView(subList));

		}
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

		// 初始化底部的dot
		preInitDotIndicator(emojiViewPagerCount);
		// Assumes at least one emoji page, because get(0) fails on an empty dot list.
		imageViewList.get(currentViewPagerIndex).setImageResource(R.drawable.dot_circle_selected);

		expressionViewpager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentViewPagerIndex = position;
				for (int i = 0; i < emojiViewPagerCount; i++) {
					imageViewList.get(i).setImageResource(R.drawable.dot_circle);
					imageViewList.get(position).setImageResource(R.drawable.dot_circle_selected);
				}
			}
		});
	}

	/**
	 * Adds one dot per page, each with dot_sapcing margins on both sides; onPageSelected swaps the
	 * selected drawable.
	 */
	private void preInitDotIndicator(int count) {
		imageViewList = new ArrayList<ImageView>();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(mActivity.getResources().getDimensionPixelOffset(R.dimen.dot_sapcing), 0,
					mActivity.getResources().getDimensionPixelOffset(R.dimen.dot_sapcing), 0);
			
			imageView.setLayoutParams(params);
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.dot_circle);
			imageViewList.add(imageView);
			dotLinearLayout.addView(imageView);
		}
	}


	
	/**
	 *
	 * 初始化底部发送控件的监听事件
	 */
	private void setListener() {

		// All these views route to onClick. The three group-management listeners go to the shared
		// GroupManagerController instance, so the control registered most recently receives
		// clear-history, member-removed and burst events.
		RootView.findViewById(R.id.back_lin).setOnClickListener(this);
		RootView.findViewById(R.id.view_camera).setOnClickListener(this);
		RootView.findViewById(R.id.view_photo).setOnClickListener(this);
		mEditTextContent.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		iv_emoticons_normal.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		buttonSetModeKeyboard.setOnClickListener(this);
		title_right_rel.setOnClickListener(this);
		

		// 群管理监听
		GroupManagerController.InstanceHolder.groupManagerController.setOnClearHistoryListener(onClearHistoryListener);
		GroupManagerController.InstanceHolder.groupManagerController.setOnDeleteGroupMemberListener(onDeleteGroupMemberListener);
		GroupManagerController.InstanceHolder.groupManagerController.setOnBurstListener(onBurstListener);
	}

	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back_lin){
			// Outside PORTRAIT the host decides what back means. In PORTRAIT the keyboard and
			// panels are closed before the activity finishes.
			if(mChatViewType!=Constant.ChatViewType.PORTRAIT){
				if (BackLeftClickRunnable != null)
				{
					BackLeftClickRunnable.run();
				}	
			}else{
				KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
				modifyStatue();
				moreLayout.setVisibility(View.GONE);
					
				finishActivity();
			}
						
		}else if(id == R.id.title_right_rel){
			// Group management opens only in PORTRAIT; the request code is stored in
			// GetActivityBackData before launching.
			if(mChatViewType!=Constant.ChatViewType.PORTRAIT)
			{
				return;
			}
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
			moreLayout.setVisibility(View.GONE);
			modifyStatue();
			ALog.i("wjw02", "--ImChatViewControl--enter--群组管理-1->>");	
			Intent intent = new Intent(mActivity,GroupManageActivity.class);	
			intent.putExtra("chat_id", groupId);
			intent.putExtra("user_id", userId);
			GetActivityBackData.requestCode = REQUEST_CODE_GroupManageActivity;						
			mActivity.startActivityForResult(intent,REQUEST_CODE_GroupManageActivity);
			GlobalUtils.goActivity(mActivity);
		}else if(id == R.id.et_sendmessage){
			// Tapping the input lets the root resize with the keyboard again, and the emoji toggle
			// is shown in place of the keyboard-mode button.
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			mEditTextContent.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
			RootView.setHeightMatchFull();
			buttonSetModeKeyboard.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
		

		}else if(id == R.id.btn_more){
			// The root is pinned to a fixed height before the keyboard hides, so the list does not
			// jump while the "more" buttons panel takes its place.
			mEditTextContent.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);			
			RootView.setHeightFixedFull();
			RootView.setFaceAndMoreState(true);
			emojiIconContainer.setVisibility(View.GONE);
			buttonSetModeKeyboard.setVisibility(View.GONE);
			btnContainer.setVisibility(View.VISIBLE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);

	

		}else if(id == R.id.iv_emoticons_normal){
			// Same pinning as "more", but the emoji pager is shown and the keyboard-mode button
			// replaces the emoji toggle.
			RootView.setHeightFixedFull();
			RootView.setFaceAndMoreState(true);
			mEditTextContent.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
			btnContainer.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.GONE);
			emojiIconContainer.setVisibility(View.VISIBLE);
			buttonSetModeKeyboard.setVisibility(View.VISIBLE);

						
				

		}else if(id == R.id.btn_set_mode_keyboard){
			// Switches back to typing: the root resizes with the keyboard, the emoji toggle
			// returns and the keyboard opens.
			listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			mEditTextContent.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);			
			RootView.setFaceAndMoreState(true);
			RootView.setHeightMatchFull();
			buttonSetModeKeyboard.setVisibility(View.GONE);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			KeyboardUtil.showKeyboard(mEditTextContent);		
			

		}else if(id == R.id.view_camera){//现场拍摄发送照片
					
			// Camera and gallery close the keyboard and panels before launching their picker.
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
			moreLayout.setVisibility(View.GONE);
			modifyStatue();
			// 点击照相图标
			selectPicFromCamera();
			
			

		}else if(id == R.id.view_photo){//本地发送照片
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
			moreLayout.setVisibility(View.GONE);
			modifyStatue();
			// 点击图片图标
			
			selectPicFromLocal();//选取信息图片
			

		}else if(id == R.id.btn_send){
			
			sendTextContent(mEditTextContent.getText().toString());
			

		}

	}
	
	/**
	 * Uses request code 1, which is matched by the first branch of onActivityResult and hands the
	 * picked members to processAtModule.
	 */
	private void goGroupPerson() { //打开@群成员选择页
			Intent intent = new Intent(mActivity,GroupAtPersonActivity.class);	
			intent.putExtra("chat_id", groupId);
			intent.putExtra("user_id", userId);
			GetActivityBackData.requestCode = 1;						
			mActivity.startActivityForResult(intent,1);
			GlobalUtils.goActivity(mActivity);	
	}
	
	private void setAtImageSpan_________(String nickname)
	{
		String content = String.valueOf(mEditTextContent.getText().toString());

		SpannableString spannableString = new SpannableString(
				content);
		if (SmileUtils.containsKeys(content)) {
			ArrayList<String> hasKeys = SmileUtils.getContainsKeys(content);
			if (hasKeys != null) {
				for (String key : hasKeys) {
					try {
						Field field = Class.forName(
								"com.qihoo.qchatkit.utils.SmileUtils").getField(key);
						mEditTextContent.append(
              		 	  		   SmileUtils.getSmiledText(mActivity, (String) field.get(null),mEditTextContent.getTextSize()), 
              		 	  		   content.indexOf(key),
                                   content.indexOf(key)+key.length()
                                   );
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		mEditTextContent.setTextKeepState(spannableString);
		mEditTextContent.setSelection(mEditTextContent.length());
	}
	
	
	/**
	 * Resets the input bar to plain typing: both panels hidden and the emoji toggle shown.
	 */
	private void modifyStatue() {
		emojiIconContainer.setVisibility(View.GONE);
		btnContainer.setVisibility(View.GONE);
		buttonSetModeKeyboard.setVisibility(View.GONE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 返回
	 */
	public void finishActivity() {
		//关闭上一个页面时有一个动画效果
		mActivity.finish();
		// The custom transition is set right after finish so that it applies to this close.
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Returns when the jump is already done. If the cached first unread message is in the loaded
	 * list, it scrolls there. Otherwise it loads the range from firstUnReadMsgId up to the current
	 * oldest message.
	 */
	private void deal_unreadMsg(){
				ALog.i("wjw02", "--epperGroupChatActivity--deal_unreadMsg--UnreadMsgState-->>"+UnreadMsgState);
				if(UnreadMsgState==true){
					return;
				}
				ALog.i("wjw02", "--epperGroupChatActivity--deal_unreadMsg--HereHaveFirstUnReadMessage-->>"+HereHaveFirstUnReadMessage);
				if(HereHaveFirstUnReadMessage!=null){
					int index = conversation.haveMessage(HereHaveFirstUnReadMessage);
					ALog.i("wjw02", "--epperGroupChatActivity--deal_unreadMsg--index-->>"+index);
					if(index!=-1){						
						listView.smoothScrollToPositionFromTop(index,0);
						return;
					}
					
				}				
				asyncLoadConversation_unreadMsg(firstUnReadMsgId,mMessageAdapter.getMessage(0).getMsgId(),mMessageAdapter.getMessage(0));
	}	

	
	
	private void asyncLoadConversation_unreadMsg(long firstUnReadMsgId,long firstMessageMsgId,Message meg_get) {
			
			// On success the adapter reloads the conversation and scrolls to the returned index,
			// with anything at or below -1 treated as 0. Errors leave the list as it is.
			conversation.loadRangeMsgs(firstUnReadMsgId,firstMessageMsgId,meg_get,new QChatCallback(){

			@Override
			public void onSuccess(Object result) {
				
				if(onDestroy){return;}
				
				mMessageAdapter.updateConversation(conversation,"asyncLoadConversation_unreadMsg");
				mMessageAdapter.notifyDataSetChanged();
				int index_get= (Integer) result;
  			
  				ALog.i("wjw02", "--PepperGroupChatActivity--asyncLoadConversation_unreadMsg--in--index_get-->>"+index_get);
  				index_get = (index_get<=-1)?(0):(index_get);
  				ALog.i("wjw02", "--PepperGroupChatActivity--asyncLoadConversation_unreadMsg--in--smoothScrollToPositionFromTop--index-->>"+index_get);
  				listView.smoothScrollToPositionFromTop(index_get,0);
			}

			@Override
			public void onError(int errno, String errString) {
			
			}
			
		});
		

	}


	
	private void setUnreadMsgAnimaVisible(){		
		Text_unread_msg.setUnreadMsgAnimaVisible();		
	}
	
	private void setUnreadMsgAnimaGone(){		
		Text_unread_msg.setUnreadMsgAnimaGone();		
	}
	/**
	 * Set true by onCreate and cleared by a list touch or a badge tap.
	 */
	public boolean init_first=false;
	/**
	 * Set true after a header refresh places the list and cleared by the next list touch.
	 */
	public boolean LoadMoreMsgMark=false;
	/**
	 * At most one load runs at a time. The flag is cleared at the end of the posted UI work, on a
	 * null result or on error. The callback may arrive off the main thread, so all view work is
	 * posted to the main handler and skipped once destroyed.
	 */
	private void asyncLoadConversation(final boolean isFirstCall) {
		if(isLoadingConversation) {
			return;
		}
		isLoadingConversation = true;
		QChatKitAgent.asyncGetConversation(groupId, pageSize,new QChatCallback<Conversation>(){ 

			@Override
			public void onSuccess(final Conversation result) {
				
				if(onDestroy){
					return;
				}
				
				// A null result clears the guard without posting any UI work.
				if (null == result) {
					isLoadingConversation = false;
					return;
				}
				
				GlobalUtils.getHandler().post(new Runnable(){
					@Override
					public void run() {
						if(onDestroy){return;}
						// updateConversation captures the unread count and marks the conversation
						// read before the adapter reloads it.
						updateConversation(result);
						mMessageAdapter.updateConversation(conversation,"asyncLoadConversation");
						listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						mMessageAdapter.refresh();
						
						
						if(mMessageAdapter!=null){
							// Only lists with more than 6 messages stack from the bottom, so short
							// conversations start at the top.
							listView.setStackFromBottom(mMessageAdapter.getCount()>6);
							listView.setSelection(mMessageAdapter.getCount()-1);
						}
						// Only the onResume load registers the new-message listener and evaluates
						// the badge; the clear-history reload passes false.
						if (isFirstCall) {
							QChatKitAgent.registNewMessageListener(groupId, FilterType.Any,mNewMessageListener);
									
							//至于会话中第一条未读消息的查询，可以参考如下实现
							firstUnReadMsgId = conversation.getFirstUnReadMsgId();
							//先判断是否有未读信息
							if (UnreadMsgCount>=15&&firstUnReadMsgId>0) {														
							  HereHaveFirstUnReadMessage = conversation.getMessage(firstUnReadMsgId);						
							  if(HereHaveFirstUnReadMessage!=null){	
								 Text_unread_msg.setTextContent(UnreadMsgCount);
								 setUnreadMsgAnimaVisible();
							    mMessageAdapter.setUnreadMessageCheckBack(firstUnReadMsgId,new QChatCallback(){
									@Override
									public void onSuccess(Object result) {	
										HereHaveFirstUnReadMessage=(Message) result;
										UnreadMsgState=true;
										setUnreadMsgAnimaGone();
									}

									@Override
									public void onError(int errorNum,
											String errorDetail) {
							
										}								    	
							        });
							      }else{								
							    	// The first unread message is not loaded yet. The conversation
							    	// callback scans the list it delivers for that id and caches
							    	// the match. The adapter callback, as in the branch above,
							    	// ends the badge.
							    	UnreadMsgState=false;							    	
							    	Text_unread_msg.setTextContent(UnreadMsgCount);
									setUnreadMsgAnimaVisible();
							    	conversation.setUnreadMessageCheckBack(new QChatCallback(){
										@Override
										public void onSuccess(Object result) {
											List<Message> msgList = (List<Message>) result;
											try{
												boolean msg_have_in_Mark=false;
												if(firstUnReadMsgId!=0){
													for(int temp=0;temp<msgList.size();temp++){
														if(msgList.get(temp).getMsgId()==firstUnReadMsgId){
															HereHaveFirstUnReadMessage=msgList.get(temp);
															msg_have_in_Mark=true;
															break;
														}											
													}
													if(msg_have_in_Mark){
														return;
													}
												}
												
											}catch (Exception e) {e.printStackTrace();}
										}

										@Override
										public void onError(int errorNum,
												String errorDetail) {
											
										}								    	
							        });
										
									mMessageAdapter.setUnreadMessageCheckBack(firstUnReadMsgId,new QChatCallback(){
										@Override
										public void onSuccess(Object result) {	
											HereHaveFirstUnReadMessage=(Message) result;
											UnreadMsgState=true;
											setUnreadMsgAnimaGone();
										}

										@Override
										public void onError(int errorNum,
												String errorDetail) {
								
											}								    	
								        });
										

							    }
						    }else {
						    	UnreadMsgState=true;
						     }
						}
						isLoadingConversation = false;
					}
				});				
				
			}
			@Override
			public void onError(int errno, String errString) {
				isLoadingConversation = false;
			}
			
		});
	}
	
	/**
	 * Pairs ids split on spaces with names split on U+2005 by index; ids that have no name are
	 * ignored, and empty names are skipped. A name is added when the text does not already contain
	 * it, or always when it comes from the picker. Each added pair is recorded in cidNameMap, and
	 * the names go in at the cursor, each followed by U+2005.
	 */
	private void processAtModule(String idExtraStr, String nameExtraStr, Boolean AtSelectBack_Mark) {
		ALog.i(TAG, "--ImChatViewControl--processAtModule--idExtraStr-->"+idExtraStr);
		ALog.i(TAG, "--ImChatViewControl--processAtModule--nameExtraStr-->"+nameExtraStr);
		ALog.i(TAG, "--ImChatViewControl--processAtModule--AtSelectBack_Mark-->"+AtSelectBack_Mark);
		
		String[] idExtra = idExtraStr.split(" ");
		String[] nameExtra = nameExtraStr.split("\u2005");
		
		String nameStr = "" ;
		
		String text_str = mEditTextContent.getText().toString();
		boolean have_mark = false;
		if(idExtra.length>0){
			
			for(int i=0;i<idExtra.length;i++){
				
				if((nameExtra.length>i)){
					if(!text_str.contains(nameExtra[i])||(AtSelectBack_Mark==true)){
						if((nameExtra[i]==null)||(nameExtra[i].equals("")))continue;
						nameStr+=(nameExtra[i]+"\u2005");
						cidNameMap.put(idExtra[i], nameExtra[i]);
						have_mark = true;
					}
				}								
			}						
		}
		
		ALog.i(TAG, "--ImChatViewControl--processAtModule--have_mark-->"+have_mark);
		// A picker result always reaches this block, even when no name was added. In that case an
		// empty string is inserted and only the '@' is removed.
		if((have_mark==true)||(AtSelectBack_Mark==true)){
			ALog.i(TAG, "--ImChatViewControl--processAtModule--lastNameStr-->"+nameStr);
			ALog.i(TAG, "--ImChatViewControl--processAtModule--mEditTextContent.getText().toString()-->"+mEditTextContent.getText().toString());
			int index = mEditTextContent.getSelectionStart();
			mEditTextContent.getText().insert(index,nameStr);
			
			ALog.i(TAG, "--ImChatViewControl--processAtModule--text_str-->"+text_str);
			
			// The '@' just before the cursor is the one MyInputFilter let through when it opened
			// the picker; for picker results it is removed so that the inserted names stand alone.
			if(index>=1)
			{
				String now_wen_ben_str = mEditTextContent.getText().toString();
				
				String cur_char = now_wen_ben_str.substring(index-1, index);
				if((cur_char.equalsIgnoreCase("@")||cur_char.equalsIgnoreCase("\uFF20")))
				{
					ALog.i(TAG, "--ImChatViewControl--processAtModule--cur_char==@-->");
					if(AtSelectBack_Mark==true)
					{
						mEditTextContent.getText().replace(index-1, index, "");
					}					
				}
			}
			
			Tools.showSoft(mActivity,mEditTextContent);						
		}	
	}
		
		/**
		 * Needs external storage. It builds a timestamped .jpg path under the image directory,
		 * creates its parent folders and launches an explicitly named capture activity with that
		 * path. onActivityResult sends cameraFile only if the file exists.
		 */
		public void selectPicFromCamera() {
			if (!com.qihoo.qchatkit.utils.CommonUtils.isExitsSdcard()) {
				
				String st = mActivity.getResources().getString(R.string.sd_card_does_not_exist);
				Toast.makeText(mActivity, st, Toast.LENGTH_SHORT).show();
				return;
			}
	
			String cameraFilePath = PathUtil.getInstance().getImagePath() + File.separator + "Walk"
					+ System.currentTimeMillis() + ".jpg";	
			cameraFile = new File(cameraFilePath);
			cameraFile.getParentFile().mkdirs();
			//打开拍照页面
			Intent intent = new Intent();
		    intent.setClassName("com.bralefen", "com.bralefen.imchat.pickimage.TakePicActivity");
		    intent.putExtra("uid", String.valueOf(userId));
		    intent.putExtra("groupid", ""+groupId);
		    intent.putExtra("ImPicPath", cameraFilePath);
		    intent.putExtra("ImRequestCode", REQUEST_CODE_CAMERA);
		    GetActivityBackData.requestCode = REQUEST_CODE_CAMERA;
			mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
		

	/**
	 * 选择图片发送
	 */
	public void selectPicFromLocal() {
		
		// The explicitly named picker returns a "url_list" extra, and onActivityResult sends each
		// path in order.
		Intent intent = new Intent();
	    intent.setClassName("com.bralefen", "com.bralefen.imchat.pickimage.PickImageActivity");
	    intent.putExtra("uid", String.valueOf(userId));
	    intent.putExtra("from_im", "from_im");
	    GetActivityBackData.requestCode = REQUEST_CODE_LOCAL;
		mActivity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	
    /**
     * Mention id to display name, filled by processAtModule and emptied by each isSendAtMessage
     * call.
     */
    private Map<String, String> cidNameMap = new HashMap<String, String>();
    private ArrayList<String> isSendAtMessage(String message) {
        boolean isAt = false;
        ArrayList<String> cids = new ArrayList<String>();
        if(cidNameMap != null){
            for(String cid : cidNameMap.keySet()){
                String name = cidNameMap.get(cid);
                if(message.contains(name)){
                	ALog.i(TAG, "--ImChatViewControl--isSendAtMessage--value-->>"+name);
                    cids.add(cid);
                    isAt = true;
                }
            }
        }
        cidNameMap.clear();
        if(message.contains("@")||message.contains("\uFF20")){
        	if(isAt){
        		return cids;		
            }        
        }
        return null;
    }
	
	private OnBurstListener onBurstListener = new OnBurstListener(){
		@Override
		public void onBurst(){
			sendBurstContent();
		}
	};

	/**
	 * Triggered by the controller's burst event: adds a fixed group text message to the
	 * conversation and the list and reports RESULT_OK to the opener.
	 */
	private void sendBurstContent(){
		Message msg = Message.createSendMessage(Message.Type.TXT);		
		//设置接收人
		msg.setTo(ContactUtils.getContactByGroupId(groupId));
		//消息内容
		TextMessageBody body = new TextMessageBody("新人爆照");
		msg.addBody(body);	
		msg.setChatType(Message.ChatType.GroupChat);		
		msg.setConversationId(groupId);				
		conversation.addMessage(msg);	
		mMessageAdapter.addMessage(msg,"sendBurstContent");
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);	
		mMessageAdapter.refresh();
		mActivity.setResult(mActivity.RESULT_OK);
		
	}

	/**
	 * 发送文字内容
	 */
	private void sendTextContent(String content) {
		
		if (TextUtils.isEmpty(content.toString().trim())){
			return;
		}
		
        ArrayList<String> cids = isSendAtMessage(content);
        Message msg = null;       
        // A non-null id list makes an AT message carrying those ids; otherwise the content goes as
        // plain text. Both are addressed to the group contact.
        if(cids != null) {
            msg = Message.createSendMessage(Message.Type.AT);
            //设置接收人
    		msg.setTo(ContactUtils.getContactByGroupId(groupId));
    		//消息内容
    		AtMessageBody body = new AtMessageBody(content);
    		body.setAtUserIds(cids); // 设置要@的人的uid
    		msg.addBody(body);
        } else {
            msg = Message.createSendMessage(Message.Type.TXT);
            //设置接收人
    		msg.setTo(ContactUtils.getContactByGroupId(groupId));
    		//消息内容
    		TextMessageBody body = new TextMessageBody(content);
    		msg.addBody(body);
        }	
		msg.setChatType(Message.ChatType.GroupChat);		
		msg.setConversationId(groupId);
			conversation.addMessage(msg);	
			mMessageAdapter.addMessage(msg,"sendTextContent");
			listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			try{
				listView.invalidate();
				long Start_time = SystemClock.uptimeMillis();
				// The flag is cleared before the fake DOWN/CANCEL, so the list only re-arms it and
				// the keyboard stays open after sending.
				ListView_ACTION_DOWN_Yes=false;
				MotionEvent MyEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
				listView.dispatchTouchEvent(MyEvent);
				MotionEvent StopEvent = MotionEvent.obtain(Start_time,SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);				
				listView.dispatchTouchEvent(StopEvent);
			
			}catch (Exception e) {	e.printStackTrace();	}
			
			mMessageAdapter.refresh();
		
		// Clearing the text fires the watcher, which hides the send button; RESULT_OK tells the
		// opener the conversation changed.
		mEditTextContent.setText("");
		mActivity.setResult(mActivity.RESULT_OK);
	}

	/**
	 * 发送图片
	 */
	private synchronized void sendPicture(final String filePath) {
		// The image is compressed first. Success may arrive off the main thread, so the message is
		// built in a posted runnable, and onDestroy is checked at each of the three hops. A
		// compression error only shows a toast.
		if(onDestroy){return;}
		CompressorManager.getInstance().compress(new File(filePath),groupId,new CompressListener(){
           	@Override 
           	public void onSuccess(final String thumbnailsPath,final String tinyLocalPath,final String tinyPath) {
           		if(onDestroy){return;}
	           	GlobalUtils.getHandler().post(new Runnable(){
	           		@Override
					public void run() {
	           			if(onDestroy){return;} 
	           			Message msg = Message.createSendMessage(Message.Type.IMAGE);
	           			msg.setChatType(Message.ChatType.GroupChat);
	           			msg.setTo(ContactUtils.getContactByGroupId(groupId));
	           			ImageMessageBody body = new ImageMessageBody(new File(filePath));
	           			body.setThumbnailUrl(thumbnailsPath);
	           			body.setTinyLocalPath(tinyLocalPath);
	           			body.setTinyPath(tinyPath);
	           			msg.addBody(body);
	           			msg.setStatus(Message.Status.CREATE);
	           			msg.setConversationId(groupId);	           		
	           			conversation.addMessage(msg);
	           			mMessageAdapter.addMessage(msg,"sendPicture");
	           			listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	           			mMessageAdapter.refresh();
	           			listView.setSelection(mMessageAdapter.getCount() - 1);
	           			mActivity.setResult(mActivity.RESULT_OK);
	           		}
	           	});
           	}
           	@Override
			public void onError(Throwable e) {
           		if(onDestroy){return;} 
           		GlobalUtils.showToast(mActivity,"发送失败");
            }
    	});
		
	
	}

	
	private void sendPicByUri(Uri selectedImage) {
		// Uses the DATA column of the content-resolver row. Without a cursor it treats the Uri
		// path as a local file, and a missing path or file shows the not-found toast.
		Cursor cursor = mActivity.getContentResolver().query(selectedImage, null, null, null, null);
		String st = mActivity.getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			cursor = null;

			if (picturePath == null || picturePath.equals("null")) {
				Toast.makeText(mActivity, st, Toast.LENGTH_SHORT).show();
				return;
			}
			sendPicture(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast.makeText(mActivity, st, Toast.LENGTH_SHORT).show();
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}

	/**
	 * Puts the message at resendPos back to CREATE with the resend mark; the NORMAL transcript
	 * mode keeps the list from jumping when it refreshes.
	 */
	private void resendMessage() {
		Message msg = mMessageAdapter.getMessage(resendPos);
		msg.setStatus(Message.Status.CREATE);
		msg.setIsResend(true);
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_NORMAL);
		mMessageAdapter.refresh();
	}
		

	/**
	 * Same as resendMessage, but for the given message; the position is only logged.
	 */
	public void ReSendMessage(Message deleteMsg,int ReSendPosition) {
		ALog.i("wjw02", "--ImChatViewControl--resendMessage--message.getTraceId()-->>"+deleteMsg.getTraceId());
		ALog.i("wjw02", "--ImChatViewControl--resendMessage--message.getMsgId()-->>"+deleteMsg.getMsgId());
		ALog.i("wjw02", "--ImChatViewControl--resendMessage--ReSendPosition-->>"+ReSendPosition);
		deleteMsg.setStatus(Message.Status.CREATE);
		deleteMsg.setIsResend(true);		
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_NORMAL);
		mMessageAdapter.refresh();
		
	}
	
	/**
	 * Only text bodies copy. Any other body type fails the cast, which is caught and logged, and
	 * the clipboard is left unchanged.
	 */
	public void CopyMessage(Message deleteMsg) {
		ALog.i(TAG, "--ImChatViewControl--DeleteMessage--删除消息--copyMsg->"+deleteMsg);	
		if(deleteMsg==null)return;			
		try {
			clipboard.setText(((TextMessageBody) deleteMsg.getBody()).getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			ALog.e("wjw02", "--ImChatViewControl--CopyMessage--Exception-->>"+e);
		}
			
            
	}
	/**
	 * Removes the message from the conversation, reloads the adapter from it and refreshes without
	 * auto-scrolling.
	 */
	public void DeleteMessage(Message deleteMsg) {
		ALog.i(TAG, "--ImChatViewControl--DeleteMessage--删除消息--deleteMsg->"+deleteMsg);		
		if(deleteMsg==null){
			return;
		}
		
		conversation.removeMessage(deleteMsg);//删除消息
		mMessageAdapter.updateConversation(conversation,"删除消息");
		listView.setTranscriptMode(listView.TRANSCRIPT_MODE_NORMAL);
		mMessageAdapter.refresh();
		
	}
	
	/**
	 * Same bottom stacking rule as the initial load (more than 6 items), then selects the last
	 * row.
	 */
	public void dealScrollNewItem()	{
		try {
			listView.setStackFromBottom(mMessageAdapter.getCount()>6);
			listView.setSelection(mMessageAdapter.getCount() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 生成一页表情的GridView，末尾追加删除键
	 */
	private View getGridChildView(List<String> reslist) {
		
		View view = View.inflate(mActivity, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
				
		// Landscape pages are 2 rows of 12 emoji and portrait pages are 3 rows of 7.
		if(mChatViewType==ChatViewType.LANDSCAPE)
		{	
			gv.setRow_num(2);
			gv.setNumColumns(12);
		}else
		{
			gv.setRow_num(3);
			gv.setNumColumns(7);
		}
		
		
		// The incoming list is a subList view of reslist, so the delete key is appended to a copy
		// to leave the backing list untouched.
		final List<String> list = new ArrayList<String>();
		list.addAll(reslist);
		
		list.add(DELETE_FILE_NAME);
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(mActivity, 1, list);
		gv.setAdapter(expressionAdapter);
		
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {

					if (!filename.equals(DELETE_FILE_NAME)) {
						// The emoji name selects a public static field of SmileUtils by
						// reflection. Its value is rendered as spans at the input's text size and
						// inserted at the cursor.
						Field field = Class.forName("com.qihoo.qchatkit.utils.SmileUtils").getField(filename);
						int index = mEditTextContent.getSelectionStart(); 
						mEditTextContent.getText().insert(index, SmileUtils.getSmiledText( mActivity,
                            (String) field.get(null),mEditTextContent.getTextSize())
							            );
					} else {

						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int startIndex = mEditTextContent.getSelectionStart();
							if (startIndex>  0)
							 {
		              			Spanned mSpanned =mEditTextContent.getEditableText(); 
		              			final ImageSpan[] mIMSpan = mSpanned.getSpans(0, startIndex, ImageSpan.class); 
		            			final DynamicDrawableSpan[] dynamicDrawableSpan = mSpanned.getSpans(0, startIndex, DynamicDrawableSpan.class); 
		            			final CharacterStyle[] mCharacterStyle = mSpanned.getSpans(0, startIndex, CharacterStyle.class); 
		              			
		              			ALog.i("wjw02", "--ImChatViewControl--getGridChildView--imageSpan.length-->>"+mIMSpan.length);
		              			ALog.i("wjw02", "--ImChatViewControl--getGridChildView--dynamicDrawableSpan.length-->>"+dynamicDrawableSpan.length);
		              			ALog.i("wjw02", "--ImChatViewControl--getGridChildView--mCharacterStyle.length-->>"+mCharacterStyle.length);
		              			
		              			
		              			// With no image span before the cursor, the selection is extended
		              			// one step left and that range is deleted. If the range delete
		              			// throws, a single character before the cursor is removed instead.
		              			if(mIMSpan.length<=0){
		            			    boolean extendLeft_mark = Selection.extendLeft(mEditTextContent.getEditableText(), mEditTextContent.getLayout());
		            			    int IndexEnd = mEditTextContent.getSelectionEnd();
		            			    int IndexStart = mEditTextContent.getSelectionStart();
		            			    if(IndexStart>IndexEnd){
		            			    	IndexStart = mEditTextContent.getSelectionEnd();
		            			    	IndexEnd = mEditTextContent.getSelectionStart();
		            			    	
		            			    }
		            			    
		            			    ALog.i("wjw02", "--ImChatViewControl--getGridChildView--mEditTextContent.getEditableText().length()-->>"+mEditTextContent.getEditableText().length());
	            			    	ALog.i("wjw02", "--ImChatViewControl--getGridChildView--IndexStart-->>"+IndexStart);
	            			    	ALog.i("wjw02", "--ImChatViewControl--getGridChildView--IndexEnd-->>"+IndexEnd);
	            			    	ALog.i("wjw02", "--ImChatViewControl--getGridChildView--extendLeft_mark-->>"+extendLeft_mark);
		            			    
		            			    try{
		            			    	mEditTextContent.getEditableText().delete(IndexStart, IndexEnd);
		            			    }catch (Exception e) {
		            			    	e.printStackTrace();
		            			    	try{
		            			    		mEditTextContent.getEditableText().delete(startIndex - 1, startIndex);
		            			    	}catch (Exception ee) {
		            			    		ee.printStackTrace();
		            			    	}	    
	                      			}	    
		            			    
		            			
		              			}else{
		              					final int start = mSpanned.getSpanStart(mIMSpan[mIMSpan.length-1]); 
		              			        final int end = mSpanned.getSpanEnd(mIMSpan[mIMSpan.length-1]); 
		              			        
		              			        // When that emoji span ends exactly at the cursor, the
		              			        // whole span is deleted; for a span covering 2 to 6 with
		              			        // the cursor at 6, all four characters go. Otherwise one
		              			        // character is removed.
		              			        if(end == startIndex){
		              			        	mEditTextContent.getText().delete(start, end);
		              			        }else{
		              			        	mEditTextContent.getEditableText().delete(startIndex - 1, startIndex);
		              			        }
		              			}
		            			
		            			
		            					
							}
							

							
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		return view;
	}
	
	/**
	 * Title, member count and mute icon come from the cached group. A kicked user sees a count of
	 * 1 and, in PORTRAIT, a hidden and unclickable management button. With no group a fixed
	 * fallback title is shown without the count or mute icon.
	 */
	private void refreshTitle()
	{
		int group_count=0;
		QHGroup group = QChatKitAgent.getQHGroup(groupId);	
		ALog.i("wjw01", "qhGroup的值："+group);
		if (group != null) {
			String groupName = group.getGroupName();					
			ALog.i("wjw02", "--ImChatViewControl--refreshTitle--groupName--->>"+groupName );
			int totalCount = group.getMemberTotal();	
			
			group_count=totalCount;
			if(QHGroup.GroupStatus.KICKED == group.getGroupStatus())
				group_count=1;
			
			txt_title.setText(groupName);	
			StringBuffer sb = new StringBuffer();
			number_title.setText(sb.append("(").append(group_count)
					.append(")").toString().trim());		
			number_title.setVisibility(View.VISIBLE);	
			if(!TextUtils.isEmpty(groupName))
				Tools.setTitleContent(mActivity, txt_title, groupName);
			
			if(group.getIsNotDisturb())
			    img_not_disturb_title.setVisibility(View.VISIBLE);
		    else
			    img_not_disturb_title.setVisibility(View.GONE);
		    
			if(mChatViewType==ChatViewType.PORTRAIT)
			{
				// 群管理
				if(QHGroup.GroupStatus.KICKED == group.getGroupStatus())
				{
					title_right_rel.setVisibility(View.INVISIBLE);
					title_right_rel.setOnClickListener(null);					
				}else{
					title_right_rel.setVisibility(View.VISIBLE);
					title_right_rel.setOnClickListener(this);
				}
			}	
		}else{
			txt_title.setText("守护团");		
			number_title.setVisibility(View.GONE);
		    img_not_disturb_title.setVisibility(View.GONE);
		}			
	}
	
	
	
	/**
	 * An equal conversation changes nothing. On the first load firstUnReadMsgId is still 0, so any
	 * badge animation is cleared here and the first-call block in asyncLoadConversation decides
	 * afresh. The count is captured before setRead runs.
	 */
	private void updateConversation(Conversation newConversation) {
		if (newConversation != null && newConversation.equals(conversation)) {
			return;
		}
		conversation = newConversation;
		UnreadMsgCount = conversation.getUnreadMessageCount();
		try{	
			if(UnreadMsgCount<15||firstUnReadMsgId<=0){//此处ANIMA需要清空
				Text_unread_msg.clearAnimation();
				Text_unread_msg.setAnimation(null);
				Text_unread_msg.setVisibility(View.GONE);
			}	
		}catch (Exception e) {e.printStackTrace();}
		if (conversation.getUnreadMessageCount() > 0) {

				conversation.setRead();
		}		
	}

	/**
	 * PORTRAIT adds nothing. Landscape adds a plain colored view, and PORTRAIT_VIEW adds a
	 * BgMiddleView, each as a separate non-focusable, non-touchable window. The loop then logs
	 * each ancestor's layout size until a parent is null or not a View, or until reading the
	 * params throws.
	 */
	public void initBgMiddle()
	{
		if(mChatViewType==ChatViewType.PORTRAIT)
		{
			return;
		}
		ALog.i("wjw02", "--ImChatViewControl--initBgMiddle-->>");
		if(mChatViewType==ChatViewType.LANDSCAPE)
		{
			initBgMiddle_LANDSCAPE();
		}else
		{
			initBgMiddle_PORTRAIT_VIEW();
		}
		
		//逐级打印父布局的宽高
		View mView = BgMiddle;
		while(true)
		{
			ViewParent parent = mView.getParent();
			if(parent==null)
			{
				return;
			}
			ALog.i("wjw02", "--AtSearchDialog--test--test--mView.getClass().toString()-->>"+parent.getClass().toString());
			try{
				if(parent instanceof View)
				{
					mView = (View) parent;
					ViewGroup.LayoutParams params = mView.getLayoutParams();
					ALog.i("wjw02", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.width->>"+params.width);
					ALog.i("wjw02", "--AtSearchDialog--test--test--mView.getClass().toString()-Params.height->>"+params.height);
					continue;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}
	
	public void initBgMiddle_LANDSCAPE()
	{
		ALog.i("wjw02", "--ImChatViewControl--initBgMiddle_LANDSCAPE-->>");
		BgMiddle = new View(mActivity);
		BgMiddle.setBackgroundColor(Tools.getColor(mActivity, R.color.FC16));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				Tools.dip2px(mActivity, Tools.dip2px(mActivity, 10000f)),
				Tools.dip2px(mActivity, Tools.dip2px(mActivity, 10000f)),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(BgMiddle, params);
	}
	
	public void initBgMiddle_PORTRAIT_VIEW()
	{
		ALog.i("wjw02", "--ImChatViewControl--initBgMiddle_PORTRAIT_VIEW-->>");
		BgMiddle = new BgMiddleView(mActivity, mChatViewType, hopeHeight);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				Tools.dip2px(mActivity, Tools.dip2px(mActivity, 10000f)),
				Tools.dip2px(mActivity, Tools.dip2px(mActivity, 10000f)),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(BgMiddle, params);
	}

	/**
	 * After a clear-history event the conversation is reloaded without registering listeners
	 * again.
	 */
	private OnClearHistoryListener onClearHistoryListener = new OnClearHistoryListener() {

		@Override
		public void clearHistory() {
			asyncLoadConversation(false);
		}
	};
	private OnDeleteGroupMemberListener onDeleteGroupMemberListener = new OnDeleteGroupMemberListener() {

		@Override
		public void deleteGroupMember() {
			refreshTitle();
		}
	};	
	
	/**
	 * Runs on the UI thread. Messages from other conversations are dropped. A message whose trace
	 * id is already present is not added again, but an outgoing one still forces a refresh so that
	 * its status updates.
	 */
	NewMessageListener mNewMessageListener = new NewMessageListener() {

		@Override
		public void onReceived(final List<Message> newMsgs) {
			
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(onDestroy){return;}						
					if(null == conversation) {
						return;
					}
					// 取出属于该会话的新消息
					if(null == newMsgs) {
						return;
					}
					
					List<Message> toAddMsgs = new ArrayList<Message>();
					boolean doListRefresh = false;
					for (Message message : newMsgs) {
						if(null == message) {
							continue;
						}
						if(groupId != message.getConversationId())
						{
							continue;
						}
						if (!conversation.checkExist(message.getTraceId())) {
							toAddMsgs.add(message);
						} else {
							if(!doListRefresh && Message.Direct.SEND == message.getDirect()) {
								doListRefresh = true;
							}
						}
					}
					
					if(toAddMsgs.isEmpty() && !doListRefresh) {
						return;
					}
					// Auto-scroll happens only when the last visible row already shows the last
					// message. Any failure reading the row leaves it false, so the list keeps its
					// place.
					boolean No_Visiblity = false;
					try {
						int count = listView.getChildCount();
						ALog.i("wjw02", "--ImChatViewControl--mNewMessageListener--listViewChildCount-->>"+count);
						View view = listView.getChildAt(count-1);					
						MessageAdapter.ViewHolder viewHolder = (MessageAdapter.ViewHolder) view.getTag();
	
						No_Visiblity = viewHolder.TraceId.equals(mMessageAdapter.getLastMessage().getTraceId());
					} catch (Exception e) {
						ALog.i("wjw02", "--ImChatViewControl--mNewMessageListener--Exception-->>"+e);
						e.printStackTrace();
					}
					

					for (Message message : toAddMsgs) {
						conversation.addMessage(message);
						mMessageAdapter.addMessage(message,"sendBurstContent");
					}
					ALog.i("wjw02", "--ImChatViewControl--mNewMessageListener--LastVisible-->>"+No_Visiblity);
					if(No_Visiblity){
						listView.setTranscriptMode(listView.TRANSCRIPT_MODE_ALWAYS_SCROLL);	
					}else{
						listView.setTranscriptMode(listView.TRANSCRIPT_MODE_NORMAL);
					}
					
					mMessageAdapter.refresh();
					
				}
				
			});
			
		}
	};
	ConversationChangedListener mConversationChangedListener = new ConversationChangedListener(){
		@Override
		public void onChanged(Long conversationId) {
			ALog.i("wjw02", "--ImChatViewControl--mConversationChangedListener--01-->>");
			if(onDestroy){return;}	
			// Comparing the Long with the long groupId unboxes it, so this is a numeric
			// comparison.
			if(conversationId == null || conversationId != groupId) {
				return ;
			}
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(onDestroy){return;}
					refreshTitle();
					
				}
				
			});
			
		}
	};
	
	/**
	 * 调试开关，固定返回false
	 */
	public boolean isApkDebugable(Context context) {
		return false;
    }
	
	/**
	 * The order matters. deal_Intent may finish at once, initView must come before prepareInit and
	 * setListener that use its views, and initTitle must follow setListener. Any receiver left
	 * from another screen is cleared before this one registers.
	 */
	public void onCreate(Activity mActivity,Constant.ChatViewType ChatViewType,long Chat_Group_id,int HopeHeight,boolean mIsZhuBo) {

		init_first=true;
		mChatViewType = ChatViewType;
		
		this.mActivity = mActivity;
		ALog.i("wjw02", "--ImChatViewControl--onCreate-->>");
		
		groupId = Chat_Group_id;
		this.hopeHeight=HopeHeight;
		
		ALog.i("wjw02", "--ImChatViewControl--mChatViewType-->>"+mChatViewType);
		this.isZhuBo=mIsZhuBo;
		deal_Intent(mActivity.getIntent());		
		initView();
		preTransferData();
		prepareInit();		

		setListener();
		initTitle();		
		
		GetActivityBackData.setRecieveActivityBackData(null);
		setRecieveActivityBackData();
	}
	
	public void setRecieveActivityBackData()
	{
		// Only the embedded modes receive results through GetActivityBackData. In PORTRAIT no
		// receiver is set, so results reach onActivityResult only when the host forwards them.
		if(mChatViewType==ChatViewType.LANDSCAPE || mChatViewType==ChatViewType.PORTRAIT_VIEW)
		{
			GetActivityBackData.setRecieveActivityBackData(new RecieveActivityBackData(){

				@Override
				public void recieveBackData(int requestCode, int resultCode,
						Intent data) {
					ALog.i("wjw02", "--ImChatViewControl--recieveBackData-->>");
					onActivityResult(requestCode,resultCode,data);	
				}
				
			});
		}
	}
		
	/**
	 * Each resume reloads with isFirstCall true, which registers the new-message listener again,
	 * and onPause removes it. The conversation listener follows the same pairing.
	 */
	public void onResume(){
		
		ALog.i("wjw02", "--ImChatViewControl--onResume-->>");
		mLiveListInGroup.onResume();

		// 需要主动更新当前会话
		asyncLoadConversation(true);

		QChatKitAgent.registConversationChangedListener(mConversationChangedListener);
		refreshTitle();
	}

	public void onPause(){
		ALog.i("wjw02", "--ImChatViewControl--onPause-->>");
		
		try{
			// Exceptions from unregistering are ignored so that the wake lock and live list are
			// still handled.
			QChatKitAgent.unregistConversationChangedListener(mConversationChangedListener);
			QChatKitAgent.unregistNewMessageListener(groupId, FilterType.Any, mNewMessageListener);
		}catch (Exception e) {}
		
		if (wakeLock.isHeld())
			wakeLock.release();
				
		mLiveListInGroup.onPause();
	}
	
	public void onStop(){
		ALog.i("wjw02", "--ImChatViewControl--onStop-->>");
		mLiveListInGroup.onStop();
	}
	
	/**
	 * Checked by every async callback and posted runnable; once true, they return without touching
	 * views.
	 */
	boolean onDestroy=false;
	
	/**
	 * Sets the flag first so that pending callbacks stop, then detaches receivers and listeners
	 * and removes the overlay window.
	 */
	public void onDestroy(){
		ALog.i("wjw02", "--ImChatViewControl--onDestroy-->>");
		onDestroy = true;
		GetActivityBackData.setRecieveActivityBackData(null);
		mLiveListInGroup.onDestroy();
		QChatKitAgent.unregistNewMessageListener(groupId, FilterType.Any, mNewMessageListener);
		activityInstance = null;

		if(Text_unread_msg!=null)Text_unread_msg.recycle();
		Text_unread_msg=null;		
		
		try
		{
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch (Exception e) {e.printStackTrace();}
		
		
		clearBgMiddle();
	}
	
	private void clearBgMiddle()
	{
		try
		{
			// mWindowManager is set only by the initBgMiddle variants, so without an overlay
			// nothing is removed.
			if(mWindowManager != null)
			{
				mWindowManager.removeViewImmediate(BgMiddle);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * 处理返回事件
	 * @return true：消耗返回事件
	 */
	public boolean onBackPressed(){

		// An open keyboard is closed first. Otherwise an open panel is hidden and the root
		// restores its layout. Returning false lets the host handle back.
		boolean SoftKeyBoradState = GlobalUtils.getSoftKeyboardStatus(mActivity);
		if(SoftKeyBoradState==true){
			
			moreLayout.setVisibility(View.GONE);			
			KeyboardUtil.hideKeyboard(mActivity, mEditTextContent);
			
			modifyStatue();
			return true;
		}else if(moreLayout.getVisibility()== View.VISIBLE){
			
			moreLayout.setVisibility(View.GONE);
			RootView.deal_BackPressed();
			return true;
		}else{
			
		}
			
		return false;
	}

	/**
	 * 结果回调
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALog.i("wjw01", "--ImChatViewControl--onActivityResult--requestCode-->>"+requestCode);
		ALog.i("wjw01", "--ImChatViewControl--onActivityResult--resultCode-->>"+resultCode);
		ALog.i("wjw01", "--ImChatViewControl--onActivityResult--data-->>"+data);
		
		// A cancelled picker returns no data; the keyboard is then asked to show again if it is
		// hidden.
		if (requestCode == 1) {//@功能逻辑
			ALog.i("wjw01", "--ImChatViewControl--onActivityResult--@功能逻辑-->");
			if(data==null){
				if(!GlobalUtils.getSoftKeyboardStatus(mActivity)){
					mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}					
				return;
			}
			
			String idExtraStr = data.getStringExtra("id");
			String nameExtraStr = data.getStringExtra("name");
			processAtModule(idExtraStr,nameExtraStr,true);
			
		}else if (resultCode == RESULT_CODE_EXIT_GROUP) {
			ALog.i("wjw01", "--ImChatViewControl--onActivityResult--没用过1-->");
			mActivity.setResult(mActivity.RESULT_OK);
			finishActivity();
			return;
		} else {
			// Context-menu results and anything other than RESULT_OK are ignored here.
			if (requestCode != REQUEST_CODE_CONTEXT_MENU && resultCode == mActivity.RESULT_OK) {
				if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult-清空消息执行-没用过2->");
					// 清空会话

					conversation.clearMessageList(null);
					mMessageAdapter.updateConversation(conversation,"清空会话");
					mMessageAdapter.refresh();

				} else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照相图片                                                                                
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult-发送相机拍摄的照片->");
					ALog.i("wjw01", "发送相机拍摄的照片");
					if (cameraFile != null && cameraFile.exists()){
						sendPicture(cameraFile.getAbsolutePath());
					}
				
				} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片                                                                                            
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--发送本地照片-->");
					if (data != null) {
						ArrayList<String> url_list = data.getStringArrayListExtra("url_list");
						ALog.i("wjw01", "url_list的值："+url_list);
						if(url_list!=null){
							String url = "";
							for(int i = 0;i < url_list.size();i++){
								url = url_list.get(i);
								ALog.i("wjw01", "url的值："+url);
								sendPicture(url);
							}
						}
					}
				}else if(requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_PICTURE) {
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--重新发送消息-->");
					resendMessage();
				} else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {//粘贴
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--粘贴-->");
					// 粘贴
					if (!TextUtils.isEmpty(clipboard.getText())) {
						String pasteText = clipboard.getText().toString();
						mEditTextContent.setSelection(pasteText.length());
						if(pasteText.startsWith(COPY_IMAGE)){
							// 把图片前缀去掉，还原成正常的path
							sendPicture(pasteText.replace(COPY_IMAGE, ""));
						}
					
					}
				}else if(requestCode == REQUEST_CODE_GroupManageActivity){//用户主动退群
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--REQUEST_CODE_GroupManageActivity-->");
					if(resultCode == mActivity.RESULT_OK){
						ALog.i("wjw01", "--ImChatViewControl--onActivityResult--REQUEST_CODE_GroupManageActivity退群-->");
						finishActivity();
					} 
				}
				else if(mMessageAdapter.getCount()>0){
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--没用过-3-->");
					mMessageAdapter.refresh();
					mActivity.setResult(mActivity.RESULT_OK);
				}else if(requestCode == REQUEST_CODE_GROUP_DETAIL){
					ALog.i("wjw01", "--ImChatViewControl--onActivityResult--没用过-4-->");
					mMessageAdapter.refresh();
				}
			}
		}
	}

	public void onNewIntent(Intent intent) {
		ALog.i("wjw01", "--ImChatViewControl--onNewIntent--intent-->"+intent);
		
		deal_Intent(intent);
	}
	
	/**
	 * An ExitGroupSuccess extra, on the first intent or a new one, closes the screen.
	 */
	public void deal_Intent(Intent intent)
	{
		if(intent!=null)
		{		
			boolean ExitGroupSuccess = intent.getBooleanExtra("ExitGroupSuccess", false);
			
			if(ExitGroupSuccess) {
				finishActivity();
			}
			
		}
	}

	/**
	 * Active only in PORTRAIT for a group that exists and has not kicked the user. When exactly
	 * one '@' or fullwidth '@' is typed, it opens the member picker unless
	 * GlobalUtils.isEnglishAtMessage accepts the preceding character. The source is always
	 * returned unchanged, so the '@' stays in the text until processAtModule removes it.
	 */
	class MyInputFilter implements  InputFilter {
		private MyInputFilter() {
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			String str = source.toString();
			
			if(mChatViewType!=ChatViewType.PORTRAIT) return source;
			//如果被踢出群或群解散
			QHGroup group = QChatKitAgent.getQHGroup(groupId);
			if(group != null && QHGroup.GroupStatus.KICKED != group.getGroupStatus()){
				
			}else{
				return source;
			}
			
			if(str.equalsIgnoreCase("@")||str.equalsIgnoreCase("\uFF20")){
				try{
					if(dstart>0){
						String end_char = dest.toString().substring(dstart-1, dstart);
						if(GlobalUtils.isEnglishAtMessage(end_char)){
							if(mChatViewType==ChatViewType.PORTRAIT){
								return source;
							}
						}
					}					
					goGroupPerson();
				}catch (Exception e) {
					ALog.i("wjw02", "--ImChatViewControl-filter--Exception-->>"+e);
					e.printStackTrace();
				}	
			}
			
			
			return source;
		}
	}
	
	
	
	
}
