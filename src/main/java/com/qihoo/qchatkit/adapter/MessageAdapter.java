/*
 * Binds a list of chat Message objects to ListView rows, choosing one of seven row layouts by
 * message type and direction and filling each row through a ViewHolder kept in the row's tag.
 * getView is the hub: it reuses or rebuilds the row, sets up the burst-photo, avatar, resend and
 * long-press handlers, then hands off to a handler for each message type and finally decides
 * whether a timestamp is shown. Text and @ rows get a noble-id bubble background from a drawable
 * cache. On a cache miss the background is fetched asynchronously and applied only if the row
 * still shows the same position inside the visible range recorded by deal_onScroll. Image rows
 * load a thumbnail from a byte cache or from a background file read. Messages not yet sent go
 * through sendMsgInBackground, whose status callbacks update the progress bar and failure icon on
 * the main thread.
 */
package com.qihoo.qchatkit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.Message.Direct;
import com.qihoo.qchat.model.Message.ReadType;
import com.qihoo.qchat.model.Message.Status;
import com.qihoo.qchat.model.Message.Type;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.BigImageActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.agent.QChatKitAgent.MsgStatusCallback;
import com.qihoo.qchatkit.appintf.common.AppCommonAsyncActionListener;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.bean.NobleInfo;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.common.WHandler;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.dialog.ButtonListCenterDialog;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.CustomDialog.DialogModeEnum;
import com.qihoo.qchatkit.dialog.CustomDialog.DismissListener;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.manager.GroupManagerController.OnBurstListener;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.AsyncHelper.AsyncCallback;
import com.qihoo.qchatkit.utils.AsyncHelper.AsyncRunnable;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;
import com.qihoo.qchatkit.utils.SmileUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.ChatMsgText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.WeakHashMap;

/**
 * Callers change the rows through updateConversation, addMessage or removeMessage and must then
 * call refresh, because none of those three notifies the ListView.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Thin logging wrappers. i, d, v and w all write at info level through Log.i, while e and
	 * first write at error level through Log.e, so a logcat filter set to debug or verbose only
	 * still shows these lines at info level.
	 */
	static public class ALog {

		public static void i(String string, String string2) {
			Log.i(string, string2);
		}

		public static void e(String string, String string2) {
			Log.e(string, string2);
		}
		
		public static void d(String string, String string2) {
			Log.i(string, string2);		
		}
		
		public static void v(String string, String string2) {
			Log.i(string, string2);		
		}
		
		public static void w(String string, String string2) {
			Log.i(string, string2);		
		}

		public static void first(String string, String string2) {
			Log.e(string, string2);	
		}
	}
	
	
	/**
	 * Set through setAvatorOnLongClickListener and invoked with the row's message when the avatar
	 * of a received message is long-pressed. getView calls it directly, so it must be set before
	 * any received row can be long-pressed.
	 */
	public interface AvatorOnLongClickListener{
		public void avatorOnLongClick(Message message);
	}

	/**
	 * View-type ids returned by getItemViewType. They must stay within 0..6, because
	 * getViewTypeCount reports 7 and the ListView recycler keeps one scrap list per id.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;
	private static final int MESSAGE_TYPE_SYSTEM = 4;
	private static final int MESSAGE_TYPE_UNKONWN = 5;
	private static final int MESSAGE_TYPE_BURST = 6;
	private static final String TAG = "chatlog";

	/**
	 * Backing list for the rows. updateConversation replaces it with a fresh copy, while
	 * addMessage and removeMessage edit it in place.
	 */
	private List<Message> msgList = new ArrayList<Message>();

	private Map<Integer, Timer> timers = new Hashtable<Integer, Timer>();

	private long firstUnReadMsgId; // 第一条未读的消息id
	/**
	 * Paired with firstUnReadMsgId. getView fires this callback when it binds the row whose
	 * message id matches, then clears it, so it runs at most once per setUnreadMessageCheckBack
	 * call.
	 */
	private QChatCallback unreadMessageCheckBack = null;

	/**
	 * Visible-window snapshot written by deal_onScroll and read by the asynchronous
	 * noble-background callback, which drops updates for positions outside it.
	 */
	int VisibleItemFirst_here;
	int visibleItemCount_here;
	int totalItemCount_here;
	int VisibleItemLast_here;
	
	/**
	 * The context must be an Activity: it is cast here and later used to start activities and show
	 * dialogs. The signed-in user's noble id is cached in NobleId_self, with the marker "-null"
	 * standing for no id. Any exception from the lookup chain is printed, and the field keeps its
	 * "-null" default.
	 */
	public MessageAdapter(Context context, ImChatViewControl mImChatViewControl, Constant.ChatViewType ChatViewType, Long userId) {
		inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		this.mImChatViewControl = mImChatViewControl;
		this.context=context;
		this.userId = userId;
		this.mChatViewType = ChatViewType;
		// The corner radius is read with getDimensionPixelOffset, which truncates. The default
		// sizes are read with getDimensionPixelSize, which rounds and gives at least one pixel for
		// a non-zero dimension.
		chat_image_radius=context.getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.chat_image_radius);
		default_image_width=getResourceDimen(context.getApplicationContext(), R.dimen.chat_image_default_width);
		default_image_height=getResourceDimen(context.getApplicationContext(), R.dimen.chat_image_default_height);
		
		try {
			NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
			if(NobleId_self == null){
				NobleId_self = "-null";
			}
			ALog.i("qcdbg02","--MessageAdapter--constructor-->>"+NobleId_self);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cycles the signed-in user's noble id 1 -> 2 -> 3 -> 1, with null or any other value going to
	 * 1, and writes it back to the user's ext info. For example "2" becomes "3", and "0" becomes
	 * "1". NobleId_self is then re-read from the stored value so the bubble lookup sees the new
	 * id.
	 */
	public void changeNobleId_self() {
		String nobleId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
		if(nobleId == null){
			nobleId = "-null";
		}
		if(nobleId.equals("1")){
			QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("2");
		}else if(nobleId.equals("2")){
			QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("3");
		}else if(nobleId.equals("3")){
			QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
		}else{
			QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
		}
		NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
		ALog.i("qcdbg02","--MessageAdapter--changeNobleId_self--NobleId_self-->>"+NobleId_self);
	}

	private int getResourceDimen(Context context, int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}
	/**
	 * Arms the one-shot first-unread callback. A second call replaces both the id and the
	 * callback.
	 */
	public void setUnreadMessageCheckBack(long firstUnReadMsgId, QChatCallback callback) {
		this.firstUnReadMsgId = firstUnReadMsgId;
		this.unreadMessageCheckBack = callback;
	}
	
	/**
	 * Copies the conversation's messages into a new list and swaps it in, so later changes made
	 * through the Conversation do not show until the next update. The mark argument only tags the
	 * log output.
	 */
	public void updateConversation(Conversation c, String mark) {
		Log.e("qcdbg03","--MessageAdapter--updateConversation--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
		Log.e("qcdbg03","--MessageAdapter--updateConversation--1-isInMainThread()-->>"+Tools.isInMainThread());

		List<Message> msgList_new = new ArrayList<Message>();
		c.copyMsgList(msgList_new);

		ALog.i("qcdbg03","--MessageAdapter--updateConversation--mark->>"+mark);
		ALog.i("qcdbg03","--MessageAdapter--updateConversation--msgList_new.size())-2->>"+msgList_new.size());

		msgList = msgList_new;
	}

	/**
	 * Appends to the end of the list, creating the list if it is null. No duplicate check is made,
	 * so adding the same message twice gives two rows.
	 */
	public void addMessage(Message msg, String mark) {

		ALog.e("qcdbg03","--MessageAdapter--addMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
		ALog.e("qcdbg03","--MessageAdapter--addMessage--1-isInMainThread()-->>"+Tools.isInMainThread());
		ALog.i("qcdbg03","--MessageAdapter--addMessage--mark->>"+mark);

		if(msgList == null){
			msgList = new ArrayList<Message>();
		}
		msgList.add(msg);
	}
	/**
	 * Removes only the first message whose id matches, then stops; an id not in the list leaves
	 * the list unchanged. Breaking right after the remove also keeps the loop from indexing past
	 * the now shorter list.
	 */
	public void removeMessage(long msdId) {
		int size = msgList.size();
		for (int i = 0; i < size; i++) {
			if (msgList.get(i).getMsgId() == msdId) {
				msgList.remove(i);
				break;
			}
		}
	}

	/**
	 * Bounds-checked lookup. It returns null instead of throwing when the list is null or the
	 * position is out of range.
	 */
	public Message getMessage(int pos) {
		if (msgList == null || pos < 0 || pos >= msgList.size())
			return null;
		return msgList.get(pos);
	}


	/**
	 * Returns null for a null or empty list; otherwise returns the newest row, since addMessage
	 * appends at the end.
	 */
	public Message getLastMessage() {
		if (msgList != null && !msgList.isEmpty()) {
			return msgList.get(msgList.size()-1);
		}
		return null;
	}

	/**
	 * Makes the ListView rebind every visible row from msgList. This is the step that makes the
	 * list-changing methods above take effect on screen.
	 */
	public void refresh(){
		ALog.i("chatlog", "refresh方法执行！！");
		notifyDataSetChanged();
	}

	/**
	 * Meant to be forwarded from the list's scroll listener. It stores the visible window; for
	 * example, first 10 with a count of 5 records a last visible position of 14.
	 */
	public void deal_onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
		this.VisibleItemFirst_here = firstVisibleItem;
		this.visibleItemCount_here = visibleItemCount;
		this.totalItemCount_here = totalItemCount;
		this.VisibleItemLast_here = firstVisibleItem + visibleItemCount - 1;//需减1，避免越界

		ALog.i("qcdbg01","--MessageAdapter--deal_onScroll--VisibleItemFirst_here-->"+VisibleItemFirst_here);
		ALog.i("qcdbg01","--MessageAdapter--deal_onScroll--VisibleItemLast_here-->"+VisibleItemLast_here);
		ALog.i("qcdbg01","--MessageAdapter--deal_onScroll--visibleItemCount_here-->"+visibleItemCount_here);
		ALog.i("qcdbg01","--MessageAdapter--deal_onScroll--totalItemCount_here-->"+totalItemCount_here);
	}

	@Override
	public int getCount() {
		if (msgList == null)
			return 0;
		return msgList.size();
	}

	@Override
	public Message getItem(int position) {
		if (msgList == null) {
			return null;
		}
		return getMessage(position);
	}

	/**
	 * Uses the position as the id, so ids shift when messages are inserted or removed;
	 * BaseAdapter's hasStableIds stays false.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must equal the number of distinct ids 0..6 returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * TXT and AT share the text layouts, IMAGE splits by direction, and NOTICE, BURST and UNKONWN
	 * get one id each. For example, a received AT message gives 0 and a sent image gives 2. Any
	 * other type is logged and gets -1, which ListView treats as the ignore type, so such rows are
	 * never put back for reuse.
	 */
	@Override
	public int getItemViewType(int position) {
		Message message = getMessage(position);
		if (message.getType() == Type.TXT||message.getType() == Type.AT) {
			return message.getDirect() == Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		} else if (message.getType() == Type.IMAGE) {
			return message.getDirect() == Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;

		}else if(message.getType() == Type.NOTICE){
			return MESSAGE_TYPE_SYSTEM;
		}else if(message.getType() == Type.BURST){
			return MESSAGE_TYPE_BURST;
		}else if(message.getType() == Type.UNKONWN){
			return MESSAGE_TYPE_UNKONWN;
		}else{
			ALog.i("qcdbg_error","--MessageAdapter--getItemViewType--qcdbg_error--message.getType()-->>"+message.getType());
		}
		
		return -1;// invalid
	}
	/**
	 * Default image size in pixels, read from resources in the constructor.
	 */
	int default_image_width;
	int default_image_height;
	private Activity activity;
	private Context context;
	private LayoutInflater inflater;
	private Long userId;
	ImChatViewControl mImChatViewControl;
	/**
	 * Result of handleNoticeMessage for the current getView call. It is read only for NOTICE rows,
	 * which set it in the same call, and true tells getView to hide the timestamp.
	 */
	private boolean isNull;

	/**
	 * Corner radius in pixels, passed to GlobalUtils.getFitDrawable by showImageView_now.
	 */
	int chat_image_radius;

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = getItem(position);

		//收到第一条未读消息
 		if(unreadMessageCheckBack!=null && message.getMsgId()==firstUnReadMsgId) {
 			unreadMessageCheckBack.onSuccess(message);
		 	unreadMessageCheckBack= null;
 		}

 		ViewHolder holder;
		// A new row is inflated for this message's type. Its holder records the trace id, position
		// and type so that a later reuse can tell whether the recycled layout fits.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = createViewByMessage(message, holder, position);

			holder.TraceId = message.getTraceId();
			holder.Position = position;
			holder.MessageType = message.getType();
			
			test_holder(holder);
			
			convertView.setTag(holder);
			test_holder(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.TraceId = message.getTraceId();
			holder.Position = position;

			// A recycled row of a different type is rebuilt, except that TXT and AT reuse each
			// other's rows because both inflate the same text layouts and fill the same holder
			// fields. For example, a TXT row reused for an AT message keeps its views, but a TXT
			// row reused for an IMAGE message is inflated again.
			if(holder.MessageType != message.getType()){
				if(!(message.getType() == Type.TXT && holder.MessageType == Type.AT) ){
					if(!(message.getType() == Type.AT && holder.MessageType == Type.TXT)){
						holder = new ViewHolder();
						convertView = createViewByMessage(message, holder, position);
						convertView.setTag(holder);
						
						holder.TraceId = message.getTraceId();
						holder.Position = position;
						holder.MessageType  = message.getType();

					}
				}
			}
		}

		//爆照处理
		if(message.getType() == Message.Type.BURST){
			// Burst-photo rows take their listener from the shared GroupManagerController
			// instance. A click count of 1 or more shows the used background and makes the button
			// unclickable; a count of 0 arms it through exectuteClick. The click count is read
			// from the in-memory body, so the state set on click shows on the next bind.
			OnBurstListener onBurstListener = GroupManagerController.InstanceHolder.groupManagerController.getOnBurstListener();	
			MessageBody body = message.getBody();	
		
			if(body instanceof BurstMessageBody){
				BurstMessageBody body2 = (BurstMessageBody) body;
				if(body!=null){
					int clickCount = 0 ;
					clickCount = body2.getClickCount();
					ALog.i("chatlog","clickCount的值："+clickCount);
					ALog.i("chatlog","message.getMsgId()的值："+message.getMsgId());
					//爆照
					test_holder(holder);
					
					if(clickCount >= 1){
						//已经点击过,不可点击了
	    				holder.burst.setBackgroundResource(R.drawable.chat_burst_text_not_click);		    				
	    				holder.burst.setClickable(false);	    				
	    			}else{
	    				 exectuteClick(holder, message, onBurstListener);
	    			}				
				}
			}
		}

		// Only image, text and @ rows have avatar and nickname views filled in their holder.
		// Notice, unknown and burst layouts leave head_iv and tv_userId null.
		if(message.getType() != Type.NOTICE&&message.getType()!=Type.UNKONWN&& message.getType()!=Type.BURST){
			//展示头像和昵称
			showAvatorAndName(message, holder);
		}


		// BURST has no case here because its row was handled above. UNKONWN runs into default,
		// which only breaks.
		switch (message.getType()) {
		case IMAGE:
			handleImageMessage(message, holder, position, convertView);
			break;
		case TXT:
			handleTextMessage(message, holder, position);
			break;
		case AT:
			handleAtMessage(message, holder, position);
			break;
		case NOTICE:
			isNull=handleNoticeMessage(message, holder, position);
			break;			
		case UNKONWN:
			handleUnkonwnMessage(message, holder, position);
		default:
			break;
		}
		// On sent rows the avatar's long press is consumed with no action; returning true stops
		// any further long-press handling. Tapping the msg_status icon asks whether to resend.
		if (message.getDirect() == Direct.SEND) {
			// 添加长按事件监听
			if (holder.head_iv != null) {
				holder.head_iv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}
			// The status icon is found by id on the row itself. On layouts without that id the
			// lookup returns null and no resend listener is set.
			final View finalV = convertView;
			View imgV = null;
			if (finalV != null)
				imgV = finalV.findViewById(R.id.msg_status);
			if (imgV != null) {
				imgV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view_msg_status) {
					 	dealAgainSend(message,position);
					}
				});
			}
		} else {
			// long click avator
			if (holder.head_iv != null) {
				// On received rows, a long press on the avatar hands the message to the host
				// listener. The touch listener sets setAvatorOnLongClickListener_mark and clears
				// ListView_ACTION_DOWN_Yes on ACTION_DOWN, and clears the mark again on ACTION_UP
				// or ACTION_CANCEL.
				holder.head_iv.setOnLongClickListener(new OnLongClickListener() { // 长按头像的长按事件

					@Override
					public boolean onLongClick(View v) {
						avatorOnLongClickListener.avatorOnLongClick(message);
						return true;
					}
				});

				holder.head_iv.setOnTouchListener(new OnTouchListener() { // 长按头像的点击事件

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						com.qihoo.qchatkit.push.ALog.i("qcdbg02", "--MessageAdapter--holder.head_iv.setOnTouchListener--01--event.getAction()-->>" + event.getAction());
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mImChatViewControl.setAvatorOnLongClickListener_mark = true;
							mImChatViewControl.ListView_ACTION_DOWN_Yes = false;
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							
						}else if (event.getAction() == MotionEvent.ACTION_UP) {
							mImChatViewControl.setAvatorOnLongClickListener_mark = false;
						}

						// Returning false leaves the touch unconsumed, so the long-click and click
						// listeners on the same avatar still receive it.
						return false;
					}
				});
			}
		}

		// 头像点击事件
		if (holder.head_iv != null) {
			// Only the PORTRAIT chat view opens a profile. The target id is the signed-in user for
			// sent messages and the sender's id for received ones, and it is passed to GlobalUtils
			// together with a fixed package and activity class name.
			holder.head_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mChatViewType != Constant.ChatViewType.PORTRAIT) {
						ALog.i("qcdbg02", "--MessageAdapter--head_iv.setOnClickListener--非PORTRAIT不跳-->>");
					}else {
						long jump_user_id = 0L;
						if(message.getDirect() == Direct.SEND){
							jump_user_id = userId;
						}else{
							jump_user_id = message.getFrom().getId();
						}
						GlobalUtils.throwPackageStartActivity(activity, "com.bralefen", "com.bralefen.profile.ta.PersonalActivity", jump_user_id);
						GlobalUtils.goActivity(activity);
					}	
				}
			});
		}

		// A notice whose text resolved to empty also has its timestamp hidden, so neither text nor
		// time shows. Burst rows never get a timestamp, and every other row goes through
		// showTimestamp.
		if(isNull&&message.getType()==Type.NOTICE){
			TextView timestamp=(TextView) convertView.findViewById(R.id.timestamp);
			timestamp.setVisibility(View.GONE);
			ALog.i("chatlog", "通知类型下隐藏时间布局");
		}else if(message.getType()!=Type.BURST){
			showTimestamp(message, position, convertView);
		}
		return convertView;
	}

	/**
	 * Asks for confirmation before resending. Only the confirm button acts, passing the message
	 * and its row position to ImChatViewControl.ReSendMessage; cancel and Trigger do nothing.
	 */
	private void dealAgainSend(Message message,int mposition) {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setDialogModeEnum(DialogModeEnum.DOUBLE);
		dialog.setSureText("确定");
		dialog.setCancelText("取消");
		final int position = mposition;
		dialog.setDismissListener(new DismissListener() {
			
			@Override
			public void onClickSure() {
				mImChatViewControl.ReSendMessage(message,position);
			}
			
			@Override
			public void onClickCancel() {
				
			}

			@Override
			public void Trigger(Object backData) {
					
			}
		});
		dialog.setContent(activity.getString(R.string.confirm_resend));
		dialog.show();
	}

	/**
	 * Logs every holder field and the current thread name for debugging; it changes no view.
	 */
	private void test_holder(ViewHolder holder){
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.Position-->>"+holder.Position);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.MessageType-->>"+holder.MessageType);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.burst-->>"+holder.burst);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.iv-->>"+holder.iv);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.tv-->>"+holder.tv);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.pb-->>"+holder.pb);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.staus_iv-->>"+holder.staus_iv);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.head_iv-->>"+holder.head_iv);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.tv_userId-->>"+holder.tv_userId);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.dbg_tv_sender-->>"+holder.dbg_tv_sender);
		ALog.i("qcdbg02", "--MessageAdapter--test_holder--holder.dbg_tv_receiver-->>"+holder.dbg_tv_receiver);

		ALog.i("qcdbg02", "--MessageAdapter--handleImageMessage--1-Thread.currentThread().getName()-->>"+Thread.currentThread().getName());

	}

	/**
	 * Inflates the layout that matches the message type and direction, then fills only the holder
	 * fields that layout provides. The inflation uses a null parent, so the root element's layout_
	 * attributes are not applied.
	 */
	private View createViewByMessage(Message message, ViewHolder holder, int position) {
		View convertView = null;

		switch (message.getType()) {
		case IMAGE: // 图片消息
			convertView = message.getDirect() == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null) : inflater.inflate(R.layout.row_sent_picture, null);
			break;
			//爆照
		case BURST:
			convertView = inflater.inflate(R.layout.lay_burst_photo,null);
			break;
		//通知	
		case NOTICE:
			convertView = inflater.inflate(R.layout.row_system_message, null);
			break;	
		
		case UNKONWN:
			convertView = inflater.inflate(R.layout.row_system_message, null);
			break;
		
		default: // 文本消息和其它消息
			convertView = message.getDirect() == Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null) : inflater.inflate(R.layout.row_sent_message, null);
			break;
		}
		// Image and text layouts share the ids msg_status, iv_userhead and tv_userid, but their
		// progress bars differ: progressBar for images and pb_sending for text. updateItemView
		// relies on the same split.
		if (message.getType() == Type.IMAGE) {
			holder.iv = ((ChatImageView) convertView.findViewById(R.id.iv_sendPicture));
			holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv = (TextView) convertView.findViewById(R.id.percentage);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
		} else if (message.getType() == Type.TXT||message.getType() == Type.AT) {
			
			ALog.i("qcdbg02", "--MessageAdapter--createViewByMessage--holder赋值-TXT||AT->>");
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
			holder.head_iv = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv = ((ChatMsgText) convertView.findViewById(R.id.tv_chatcontent));
			holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.dbg_tv_sender= (TextView) convertView.findViewById(R.id.tv_chatcontent_dbg_sender);
			holder.dbg_tv_receiver= (TextView) convertView.findViewById(R.id.tv_chatcontent_dbg_receiver);
		}else if(message.getType() == Type.NOTICE||message.getType() == Type.UNKONWN) {
			ALog.i("qcdbg02", "--MessageAdapter--createViewByMessage--holder赋值-UNKONWN||NOTICE->>");
			holder.tv=(TextView) convertView.findViewById(R.id.tv_chatcontent);
		}else if(message.getType() == Type.BURST){
			//爆照
			ALog.i("qcdbg02", "--MessageAdapter--createViewByMessage--holder赋值-BURST->>");
			holder.burst=(TextView) convertView.findViewById(R.id.text_burst);
			ALog.i("qcdbg02", "--MessageAdapter--createViewByMessage--holder赋值-BURST-holder.burst->>"+holder.burst);
		}else{
			ALog.i("qcdbg02", "--MessageAdapter--createViewByMessage--holder赋值-error->>");
			ALog.i("qcdbgerror", "--MessageAdapter--createViewByMessage--holder赋值-->>");
		}
		return convertView;
	}
	/**
	 * 更新聊天记录中每个Item
	 * @param view 
	 * @param position
	 * @param message 该条目对应的消息对象
	 */
	public void updateItemView(View view,int position, Message message) {

		// Rebinds a single row without notifying the whole list. It looks up the progress, status,
		// name and avatar views again from the row, sends the message again with isResend set to
		// true, and recomputes the timestamp.
		ALog.i("chatlog", "updateView方法执行！！");
		ALog.i("chatlog", "view的值："+view);
		ALog.i("chatlog", "message的值："+message);

		if(view==null||message==null){
			return;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.pb=null;
		if(holder == null){
			return;
		}	
		if(message.getType()==Type.IMAGE){//图片和其他的进度条视图id不一样
			holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
		}else{
			holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
		}	
		holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
		holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
		holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);		
		
		// With isResend set to true, updateSendedView updates only this holder on completion and
		// skips notifyDataSetChanged.
		sendMsgInBackground(message, holder, true);

		showTimestamp(message, position, view);
	}

	
	
	/**
	 * Arms a burst-photo button. When a burst listener exists, a click sets the body's click count
	 * to 1 in memory before the database update starts, so the next bind shows the used state
	 * whether or not the update succeeds. onBurst runs only after a successful update, and a
	 * failure is only logged.
	 */
	private void exectuteClick(ViewHolder holder, final Message message,
			final OnBurstListener onBurstListener) {

		holder.burst.setClickable(true);
		Mark.logCaller();
		holder.burst.setBackgroundResource(R.drawable.chat_burst_text_pressed);
		holder.burst.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View bursrPhotosBtn) {

				if(onBurstListener!=null){
					//修改cliecount字段
					BurstMessageBody body = (BurstMessageBody) message.getBody();
					body.setClickCount(1);
					//修改数据库
					QChatKitAgent.asyncUpdateMessage(message, new QChatCallback() {

						@Override
						public void onSuccess(Object data) {
							// Switches to the main-thread handler before calling onBurst, because
							// the update callback's thread is not fixed here.
							GlobalUtils.getHandler().post(new Runnable() {

								@Override
								public void run() {
									ALog.i("chatlog", "更新成功");
									onBurstListener.onBurst();
								}
							});
						}

						@Override
						public void onError(int erroNumber, String errorMsg) {
							ALog.i("chatlog", "更新失败");
							ALog.i("chatlog", "errno的值："+erroNumber);
							ALog.i("chatlog", "errmsg的值："+errorMsg);
						}
					});
			    }
			}
		});
	}

	private AvatorOnLongClickListener avatorOnLongClickListener;

	public void setAvatorOnLongClickListener(final AvatorOnLongClickListener avatorOnLongClickListener) {
		this.avatorOnLongClickListener = avatorOnLongClickListener;
	}


	/**
	 * 显示时间戳
	 * @param message
	 * @param position
	 * @param convertView
	 */
	private void showTimestamp(Message message, int position, View convertView) {
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		ALog.i("chatlog", "position的值："+position);
		ALog.i("chatlog", "message.getMsgTime()的值："+message.getMsgTime());
		// The first row and any message flagged by getTimeShow always show their time. Any other
		// row shows it only when DateUtils.isShowEnough judges the gap to the previous row's
		// message long enough; for example, position 5 is compared against position 4. Every
		// layout reaching here must contain a timestamp view.
		if (position == 0 || message.getTimeShow()) {
			ALog.i("chatlog", "position == 0,显示时间");
			// 显示时间戳
			timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长，显示时间
			if (DateUtils.isShowEnough(message.getMsgTime(), getMessage(position - 1).getMsgTime())) {
				ALog.i("chatlog", "两条消息时间离得稍长,显示时间");
				timestamp.setText(DateUtils.getTimestampString(message.getMsgTime()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				ALog.i("chatlog", "隐藏时间布局");
				timestamp.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 展示头像和昵称
	 * @param message
	 * @param holder
	 */
	private void showAvatorAndName(Message message, ViewHolder holder) {
		//首先获取用户的头像和昵称
		//判断是接收到的消息还是发送的消息
		if(message.getDirect().equals(Direct.RECEIVE)){
			//接收消息
			Contact from = message.getFrom();
			// A received message takes its avatar and nickname from the sender Contact. With no
			// sender, both stay null: the name text becomes empty and null is passed to
			// ImageUtils.showAvator.
			String avatarUrl = null;
			String nickName = null;
			if(from!=null){
				avatarUrl = from.getAvatar();
				nickName = from.getNickname();
			}

			ALog.i("chatlog", "接收的nickName的值："+nickName);
			ALog.i("chatlog","接收的小头像的avatarUrl"+avatarUrl);
			holder.tv_userId.setText(nickName);
			ImageUtils.showAvator(avatarUrl, holder.head_iv);
		} else if (message.getDirect().equals(Direct.SEND)) {
			//发送的消息
			BizUser user = QChatKitAgent.getBizUser(userId);
			// A sent message always shows the signed-in user's own profile, looked up by userId,
			// not data carried on the message.
			String avatarUrl = null;
			String nickName = null;
			if(user!=null){
				avatarUrl = user.getAvatarUrl();
				nickName =user.getNickname();
			}
			ALog.i("chatlog", "发送人的nickName的值："+nickName);
			ALog.i("chatlog","发送人的小头像的avatarUrl"+avatarUrl);
			holder.tv_userId.setText(nickName);
			ImageUtils.showAvator(avatarUrl, holder.head_iv);
		}
	}

	private int burstCount;

	private Map<String, Integer> burstCountMap = new HashMap<String, Integer>();

	private ArrayList<Map<String, Integer>> burstCountList = new ArrayList<Map<String, Integer>>();

	private int lastPosition = -1;

	// 图片控件当前绑定的消息
	private Map<ImageView, Message> imageViewMessages = new WeakHashMap<ImageView, Message>();

	/**
	 * 处理未知消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleUnkonwnMessage(Message message, ViewHolder holder, int position) {
		// Shows a fixed "not supported" text whatever the body holds.
		holder.tv.setText("暂不支持");
		holder.tv.setVisibility(View.VISIBLE);
	}
	/**
	 * 处理通知消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private boolean handleNoticeMessage(Message message, ViewHolder holder,
			int position) {

		// The body is cast to TextMessageBody, so a notice must carry a text body.
		// NoticeMessageUtils is given userId before it turns the raw text into display text. An
		// empty result hides the text and returns true, and getView then hides the timestamp as
		// well.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		NoticeMessageUtils.setUserId(userId);
		String msg = NoticeMessageUtils.getNoticeMsg(txtBody.getMessage());
		ALog.i("chatlog", "通知的消息msg的值："+msg);
		if(TextUtils.isEmpty(msg)){
			holder.tv.setVisibility(View.GONE);
			return true;
		}
		holder.tv.setVisibility(View.VISIBLE);
		holder.tv.setText(msg);
		return false;
	}
	
	
	Constant.ChatViewType mChatViewType = null;
	WHandler mWHandler = new WHandler();
	/**
	 * Last noble id seen for the signed-in user, with "-null" meaning none. setNobleIdBgFromCache
	 * compares the current id with it to detect changes.
	 */
	String NobleId_self = "-null";

	// 贵族气泡背景在缓存中的key
	private String getNobleIdPic_Mark(String nobleId, Message.Direct direct) {
		// Cache key combining the noble id and the direction, so sent and received bubbles are
		// cached separately. For example, id "2" on a sent message gives "2-qcdbg-SEND", and a
		// null id gives a key starting with "null".
		return nobleId + "-qcdbg-" + direct;
	}

	// 从缓存中设置贵族气泡背景，返回{贵族id, 是否已设置}
	private Object[] setNobleIdBgFromCache(final Message message, final ViewHolder holder, final String str_mark) {
		String nobleId;
		boolean nobleIdPic_have;
		// For sent messages the current id is compared with NobleId_self. On a change the field is
		// updated, and the whole list is refreshed unless the old value was "-null". For example,
		// "-null" to "2" updates silently, while "2" to "3" calls notifyDataSetChanged.
		if (message.getDirect() == Direct.SEND) {
			nobleId = null;
			try {
				nobleId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
				if (nobleId != null && !nobleId.equals(NobleId_self)) {
					if (!"-null".equals(NobleId_self)) {
						notifyDataSetChanged();
					}
					NobleId_self = nobleId;
				} else if (nobleId == null && NobleId_self != null) {
					if (!"-null".equals(NobleId_self)) {
						notifyDataSetChanged();
					}
					NobleId_self = "-null";
				}
			} catch (Exception e) {
				// On an exception nobleId keeps null or the value already read, and the cache is
				// still looked up with that key.
				ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--Exception-->>" + e);
				e.printStackTrace();
			}
			String nobleIdPic_Mark = getNobleIdPic_Mark(nobleId, message.getDirect());
			ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleIdPic_Mark-->>" + nobleIdPic_Mark);
			// A cached drawable is applied both as the view background and through
			// setTextBgDrawable. On a miss the default send selector is used, and the false flag
			// tells getNobleIdBgFromBraleFen to fetch the image.
			Drawable mDrawable = ImageCacheManager.getTinyDrawableCaches(nobleIdPic_Mark);
			if (mDrawable != null) {
				ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleId-mDrawable!=null->>");
				((ChatMsgText) holder.tv).setBackgroundDrawable(mDrawable);
				((ChatMsgText) holder.tv).setTextBgDrawable(mDrawable);
				nobleIdPic_have = true;
			} else {
				ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleId-mDrawable==null->>");
				((ChatMsgText) holder.tv).setBackgroundResource(R.drawable.chat_send_selector);
				nobleIdPic_have = false;
			}
			ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleId-SEND->>" + nobleId);
		} else {
			nobleId = null;
			try {
				// For received messages the id from the user store overrides the id stored on the
				// sender contact. When the store has no id, a sender id other than "0" is reset to
				// "0". Either change refreshes the whole list.
				nobleId = QChatKitAgent.getBizUser(message.getFrom().getUserId()).getUserExtInfo().getNobleId();
				String fromNobleId = message.getFrom().getUserExtInfo().getNobleId();
				if (nobleId != null && !nobleId.equals(fromNobleId)) {
					message.getFrom().getUserExtInfo().setNobleId(nobleId);
					notifyDataSetChanged();
				} else if (fromNobleId != null && !fromNobleId.equals(nobleId) && !"0".equals(fromNobleId)) {
					message.getFrom().getUserExtInfo().setNobleId("0");
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--Exception-->>" + e);
				e.printStackTrace();
			}
			Drawable mDrawable = ImageCacheManager.getTinyDrawableCaches(getNobleIdPic_Mark(nobleId, message.getDirect()));
			if (mDrawable != null) {
				((ChatMsgText) holder.tv).setBackgroundDrawable(mDrawable);
				((ChatMsgText) holder.tv).setTextBgDrawable(mDrawable);
				nobleIdPic_have = true;
			} else {
				((ChatMsgText) holder.tv).setBackgroundResource(R.drawable.chat_receive_selector);
				nobleIdPic_have = false;
			}
			ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleId-RECEIVE->>" + nobleId);
		}
		ALog.i("qcdbg02", "--MessageAdapter--setNobleIdBgFromCache--" + str_mark + "--NobleIdPic_have->>" + nobleIdPic_have);
		return new Object[]{nobleId, nobleIdPic_have};
	}

	// 缓存中没有时异步获取贵族气泡背景
	private void getNobleIdBgFromBraleFen(final Message message, final ViewHolder holder, final String NobleId, final boolean NobleIdPic_have, final int position, final String str_mark) {
		// Fetches only when the id is non-empty and the cache missed. The response uses the
		// right-hand bubble for sent messages and the left-hand one for received messages. It is
		// cached under the id the response itself reports, so later binds for that id hit the
		// cache even if this row has moved on.
		if (NobleId != null && !NobleId.equals("") && !NobleIdPic_have) {
			AppCommonHelper.asyncGetNobleInfo(NobleId, new AppCommonAsyncActionListener<NobleInfo>() {
				@Override
				public void onResponse(NobleInfo info) {
					Drawable textBg;
					try {
						if (message.getDirect() == Direct.SEND) {
							textBg = info.getRightTextBg();
						} else {
							textBg = info.getLeftTextBg();
						}
					} catch (Exception e) {
						ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--printStackTrace-->>" + e);
						e.printStackTrace();
						textBg = null;
					}
					if (textBg == null) {
						ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--mDrawable==null-->>");
						return;
					}
					ImageCacheManager.setTinyDrawableCaches(getNobleIdPic_Mark(info.getNobleId(), message.getDirect()), textBg);
					// The text or @ handler set holder.tv's tag to the position before this fetch
					// started. A different value means the recycled row now shows another message,
					// so the drawable is cached but not applied.
					final int position_last = (Integer) holder.tv.getTag();
					if (position_last != position) {
						ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--position_last!=position--position_last->>" + position_last);
						return;
					}
					boolean inMainThread = Tools.isInMainThread();
					ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--isInMainThread-->>" + inMainThread);
					final Drawable mDrawable = textBg;
					// The last check runs on mWHandler. It drops the update if the position is
					// outside the window deal_onScroll last recorded, allowing one row above the
					// first visible; for example, with 10..14 visible, positions 9 through 14 are
					// updated.
					mWHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--message-->>" + ((TextMessageBody) message.getBody()).getMessage());
								ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--position_last-->>" + position_last);
								if (position_last < VisibleItemFirst_here - 1 || position_last > VisibleItemLast_here) {
									ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--不在显示范围-->>");
									ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--VisibleItemFirst_here-->>" + VisibleItemFirst_here);
									ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--" + str_mark + "--VisibleItemLast_here-->>" + VisibleItemLast_here);
									return;
								}
								((ChatMsgText) holder.tv).setTextBgDrawable(mDrawable);
								// On the first load, ImChatViewControl is asked to scroll to the
								// newest item again after the background is set.
								if (mImChatViewControl.init_first) {
									mImChatViewControl.dealScrollNewItem();
								} else {
									boolean loadMoreMsgMark = mImChatViewControl.LoadMoreMsgMark;
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
				}
			});
		}
		ALog.i("qcdbg02", "--MessageAdapter--asyncGetNobleInfo--NobleId-last->>");
	}

	/**
	 * 处理文本消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(final Message message, ViewHolder holder, final int position) {
		// Text whose message string is null is skipped entirely, leaving the recycled row's old
		// content. Otherwise emoticon codes become spans sized to the view's text size, and a long
		// press opens the copy and delete menu. The position is stored in the tv tag before the
		// noble-background lookup, which compares against it.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		if (txtBody != null && txtBody.getMessage() == null) {
			return;
		}
		Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage(), holder.tv.getTextSize());
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setMassageLongTouchEvent(message);
				return true;
			}
		});
		holder.tv.setTag(position);
		Object[] os = setNobleIdBgFromCache(message, holder, "handleTextMessage");
		getNobleIdBgFromBraleFen(message, holder, (String) os[0], (Boolean) os[1], position, "handleTextMessage");
		// For sent messages the status sets the indicators. SUCCESS hides both, FAIL shows the
		// retry icon, LOCAL_SAVED and SENDING show the spinner, and CREATE starts the send.
		// Exceptions from the view updates are printed and ignored.
		if (message.getDirect() == Direct.SEND) {
			switch (message.getStatus()) {
			case SUCCESS:
				try {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case FAIL:
				try {
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOCAL_SAVED:
			case SENDING:
				try {
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CREATE:
				// Binding a row in CREATE state is what starts sending it. isResend is false, so
				// completion refreshes the whole list.
				sendMsgInBackground(message, holder, false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理@消息
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleAtMessage(final Message message, ViewHolder holder, final int position) {
		// Same flow as handleTextMessage, but it reads an AtMessageBody, skips everything when the
		// body or its message is null, and updates the indicators without try blocks.
		AtMessageBody atBody = (AtMessageBody) message.getBody();
		if (atBody != null && atBody.getMessage() != null) {
			Spannable span = SmileUtils.getSmiledText(context, atBody.getMessage(), holder.tv.getTextSize());
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);
			holder.tv.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					setMassageLongTouchEvent(message);
					return true;
				}
			});
			holder.tv.setTag(position);
			Object[] os = setNobleIdBgFromCache(message, holder, "handleAtMessage");
			getNobleIdBgFromBraleFen(message, holder, (String) os[0], (Boolean) os[1], position, "handleAtMessage");
			if (message.getDirect() == Direct.SEND) {
				switch (message.getStatus()) {
				case SUCCESS:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case LOCAL_SAVED:
				case SENDING:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case CREATE:
					sendMsgInBackground(message, holder, false);
					break;
				default:
					break;
				}
			}
		}
	}
			
		/**
		 * Shared click handler for image thumbnails. The message comes from the view's tag, which
		 * is set when a thumbnail is shown and cleared by setImageNull, so a view with no
		 * thumbnail opens nothing.
		 */
		View.OnClickListener imageClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(v == null){
					return;
				}
				Message message = (Message) v.getTag();			
				if(message == null){
					return;
				}			
				ImageMessageBody body = (ImageMessageBody) message.getBody();
				if(body == null){
					return;
				}
				Intent intent = new Intent(activity, BigImageActivity.class);
				if (Direct.SEND == message.getDirect()) {
					//本地发送的图片,判断本地路径是否存在
					String localFilePath = body.getThumbnailUrl();
					// A sent image passes its thumbnail path as "local" only when that file
					// exists, always together with "remote". A received image passes only the
					// remote URL.
					if(TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists()){
						intent.putExtra("remote", body.getRemoteUrl());
					}else{
						intent.putExtra("local", body.getThumbnailUrl());
						intent.putExtra("remote", body.getRemoteUrl());
					}				
				} else {
					//不是SEND的,其它就是remote的了
					intent.putExtra("remote", body.getRemoteUrl());				
				}
				activity.startActivity(intent);
			}
		};

	/**
	 * Per-row cache of child views, plus the position, trace id and message type the row was last
	 * bound to. createViewByMessage fills only the fields the row's layout has; the others stay
	 * null.
	 */
	public static class ViewHolder {

		// 爆照
		TextView burst;
		// 文本/表情
		TextView tv;

		ImageView head_iv;
		TextView tv_userId;
		ImageView iv_read_status;
		
		//图片消息
		// 图片
		ChatImageView iv;
		// 进度条
		public ProgressBar pb;
		// 失败按钮
		public ImageView staus_iv;
		TextView tv_file_download_state;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		TextView tv_file_name;
		TextView tv_file_size;

		ImageView playBtn;
		TextView timeLength;
		TextView size;

		TextView tv_ack;
		TextView tv_delivered;
		LinearLayout lin_notice;
		
		/**
		 * MessageType is recorded when the row is inflated, and getView reads it to decide whether
		 * a recycled row can be reused.
		 */
		public int Position;
		public String TraceId;
		public Message.Type MessageType;
		
		
		TextView dbg_tv_sender;
		
		TextView dbg_tv_receiver;
		
	}

	/**
	 * Resets a thumbnail to the default image and clears its clickability and tag, so
	 * imageClickListener finds no message if it is reached.
	 */
	public void setImageNull(final ImageView mImageView) {
		mImageView.setImageResource(R.drawable.default_image);
		mImageView.setClickable(false);
		mImageView.setTag(null);
	}

	/**
	 * 处理图片消息
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(final Message message, final ViewHolder holder, final int position,final View convertView) {

		new Handler();

		// The progress bar's tag and the imageViewMessages entry record which message this
		// ImageView now shows. showImageView's background path compares against that map and
		// discards a late result for a row that has been rebound.
		holder.pb.setTag(position);
		imageViewMessages.put(holder.iv, message);


		try {
			Mark.logCaller();
			holder.iv.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					setMassageLongTouchEvent(message);
					return true;
				}
			});
					
		} catch (Exception e) {
			e.printStackTrace();
		}


		if (Direct.RECEIVE == message.getDirect()) {
			// 接收的消息
			handleReceiveImageMessage(message, holder);

		} else if (Direct.SEND == message.getDirect()) {
			// 发送
			handleSendImageMessage(message, holder);
		}
	}

	/**
	 * 长按显示不同的事件
	 * @param message
	 */
	private void setMassageLongTouchEvent(final Message message) {
		// Builds a centered dialog whose labels and actions are parallel arrays. TXT and AT get
		// copy and delete, IMAGE gets delete only, and any other type shows no dialog. Each action
		// only forwards the message to ImChatViewControl.
		int messageType = message.getType().ordinal();
		if (messageType == Type.TXT.ordinal()||messageType == Type.AT.ordinal()) {
			String[] texts = new String[] { activity.getResources().getString(R.string.copy_message), activity.getResources().getString(R.string.delete_message) };
			Runnable[] runnables = new Runnable[] {new Runnable() {
				@Override
				public void run() {
					ALog.i("qcdbg02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT-复制--run-->>");
					mImChatViewControl.CopyMessage(message);
				}
			}, new Runnable() {
				@Override
				public void run() {
					ALog.i("qcdbg02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT--删除--run-->>");
					mImChatViewControl.DeleteMessage(message);
				}
			}};
			ButtonListCenterDialog mDialog = new ButtonListCenterDialog(activity, texts, runnables);
			mDialog.show();
		}else if (messageType == Type.IMAGE.ordinal()) {			
			String[] texts = new String[] { activity.getResources().getString(R.string.delete) };
			Runnable[] runnables = new Runnable[] {new Runnable() {
				@Override
				public void run() {
					ALog.i("qcdbg02", "--MessageAdapter--setMassageLongTouchEvent--IMAGE--delete--run-->>");
				 	mImChatViewControl.DeleteMessage(message);
				}
			}};
			new ButtonListCenterDialog(activity, texts, runnables).show();
			ALog.i("qcdbg02", "--MessageAdapter--setMassageLongTouchEvent--IMAGE--delete--Dialog.show-2->>");
		}
	}

	/**
	 * 处理接收到的图片消息
	 * @param message
	 * @param holder
	 */
	private void handleReceiveImageMessage(final Message message, final ViewHolder holder) {
		// Received images never show progress or a percentage. A non-empty tiny path leads to a
		// thumbnail load; otherwise only the default image is set.
		holder.pb.setVisibility(View.GONE);
		holder.tv.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(((ImageMessageBody) message.getBody()).getTinyPath())) {
			//显示图片
			showImageView(holder.iv, message);
		} else {
			holder.iv.setImageResource(R.drawable.default_image);
		}
	}

	/**
	 * 处理发送的图片消息
	 * @param message
	 * @param holder
	 */
	private void handleSendImageMessage(final Message message, final ViewHolder holder) {
		// A sent image needs a non-empty local thumbnail file. A null path, a missing file or a
		// zero-length file shows the default image with the failure icon, and the message is not
		// sent.
		holder.tv.setVisibility(View.GONE);
		ImageMessageBody body = (ImageMessageBody) message.getBody();
		String tinyLocalPath = body.getTinyLocalPath();
		ALog.i("chatlog", "tinyLocalPath的值："+tinyLocalPath);
		if (tinyLocalPath == null) {
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			holder.iv.setImageResource(R.drawable.default_image);
			return;
		}
		File tinyFile = new File(tinyLocalPath);
		//本地存在缩略图片，直接显示.
		if(tinyFile.exists()&&tinyFile.length()>0){			
			showImageView(holder.iv, message);
			Status status = message.getStatus();
			// With the thumbnail present, the indicators follow the status as they do for text.
			switch (status) {
			case SUCCESS:
				holder.tv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.tv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case LOCAL_SAVED:
			case SENDING:
				holder.pb.setVisibility(View.VISIBLE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case CREATE:
				// 还没有发送的消息,执行消息发送
			case UPLOADED_FILE:
				// 已经传完文件，但是还没有发送到服务器，继续执行发送
				sendMsgInBackground(message, holder,false);
			
			default:
				break;
			}
			//图片消息默认隐藏文本
			if (Status.SUCCESS == message.getStatus() && Type.TXT != message.getType()) {
				holder.tv.setVisibility(View.GONE);
			}	
		}else{			
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
			holder.iv.setImageResource(R.drawable.default_image);
			return;
		}
	}

	/**
	 * 这里只是重新封装一下发送消息的方法，方便进行界面的展示
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final Message message, final ViewHolder holder, final boolean isResend) {
		// Shows the spinner, resets the status to CREATE and hands the message to
		// QChatKitAgent.asyncSendMsg. Each status callback is posted to the main handler. Image
		// sends show their progress as a percentage in holder.tv; for example, a progress of 42
		// shows "42%". Only FAIL and SUCCESS change the adapter's message and call
		// updateSendedView; SENDING, LOCAL_SAVED and UPLOADED_FILE leave the view as it is.
		ALog.i("chatlog", "sendMsgInBackground方法执行！！");
		ALog.i("chatlog", "isResend的值："+isResend);
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		//设置消息的状态为创建
		message.setStatus(Status.CREATE);
		QChatKitAgent.asyncSendMsg(message, new MsgStatusCallback() {
			
			@Override
			public void onMsgStatusChanged(final Message msg) {
				if (msg == null) {
					return;
				}
				GlobalUtils.getHandler().post(new Runnable() {
					
					@Override
					public void run() {
						Type type = msg.getType();
						ALog.i("chatlog", "type的值："+type);
						if (type == Type.IMAGE) {
							int sendProgress = msg.getSendProgress();
							ALog.i("chatlog", "sendProgress的值："+sendProgress);
							Direct direct = msg.getDirect();
							ALog.i("chatlog", "direct的值："+direct);
							if (direct == Direct.SEND) {
								ALog.i("chatlog", "holder.tv的值："+holder.tv);
								if (holder.tv != null) {
									holder.tv.setVisibility(View.VISIBLE);
									holder.tv.setText(sendProgress + "%");
								}
							}
						}
						Status status = msg.getStatus();
						ALog.i("chatlog", "status的值："+status);
						switch (status) {
						case SENDING:
							break;
						case LOCAL_SAVED://本地已保存
							break;
						case UPLOADED_FILE://文件已上传
							break;
						case FAIL:
							// 已读状态设为已读
							message.setReadType(ReadType.READ);
							// 消息发送状态设为失败状态
							message.setStatus((Status.FAIL));
							if (holder.tv != null && message.getType() == Type.IMAGE) {
								holder.tv.setVisibility(View.GONE);
							}
							updateSendedView(message, holder, isResend);
							break;
						case SUCCESS:
							// 消息发送成功
							message.setMsgSvrId(msg.getMsgSvrId());
							message.setMsgTime(msg.getMsgTime());
							message.setStatus(msg.getStatus());
							message.setReadType(msg.getReadType());
							if (holder.tv != null && message.getType() == Type.IMAGE) {
								holder.tv.setVisibility(View.GONE);
							}
							updateSendedView(message, holder, isResend);
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * 更新相关UI
	 * @param message
	 * @param holder
	 */
	private void updateSendedView(Message message, ViewHolder holder, boolean isResend) {

		// Sets the indicators only for the two final states. A first send also calls
		// notifyDataSetChanged, which rebinds every row with the updated message; a resend skips
		// that and relies on updateItemView's direct update of this holder.
		ALog.i("chatlog", "updateSendedView方法执行！！");
		if (message.getStatus() == Status.SUCCESS) {
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
		} else if (message.getStatus() == Status.FAIL) {
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
		}

		if (!isResend) {
			notifyDataSetChanged();
		}
	}

	
	/**
	 * Thumbnail loader that caches decoded Bitmaps rather than bytes. A bitmap cache hit is shown
	 * at once. On a miss, GlobalUtils.getFitDrawable builds the bitmap in the background, given
	 * chat_image_radius; the result is cast to Bitmap, cached and shown on the main thread, or the
	 * default image is shown on null or failure.
	 */
	private boolean showImageView_now(final ChatImageView iv, final Message message)
	{
		ALog.i("chatlog", "showImageView展示图片方法执行");	
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		if (imgBody == null) {
			return false;
		}
		String tinyPath;
		if (Direct.SEND == message.getDirect()) {
			tinyPath =imgBody.getTinyLocalPath();
		} else {
			tinyPath =imgBody.getTinyPath();
		}
		boolean isLoaded = false;
		// 检测内存缓存和文件缓存
		Bitmap tmpMap = ImageCacheManager.getTinyBitmapCaches(tinyPath);
		if(tmpMap != null){
			ALog.i("chatlog", "从内存中读取图片");
			iv.setLayoutParams(getImageViewLayoutParams(iv,tmpMap.getWidth(),tmpMap.getHeight()));
			iv.setBackgroundDrawable(null);
			iv.setImageBitmap(tmpMap);
			iv.setClickable(true);
			iv.setTag(message);
			iv.setOnClickListener(imageClickListener);	
			isLoaded = true;
		}			
		if(!isLoaded){
			ALog.i("chatlog", "从文件缓存中读取图片");
			// 图片路径
			final String tinyPath2 = tinyPath;
			AsyncHelper.asyncRun(new AsyncRunnable() {
					
					@Override
					public Object run() {
						String tinyPath = tinyPath2;
						return GlobalUtils.getFitDrawable(activity,tinyPath,chat_image_radius);
					}
				}, new AsyncCallback() {					
					@Override
					public void onSuccess(final Object data) {
						GlobalUtils.getHandler().post(new Runnable() {
							@Override
							public void run() {
								ALog.i("chatlog", "onSuccess方法执行！！");
								ALog.i("chatlog","data的值："+String.valueOf(data));
								if(data == null){
									setImageNull(iv);
								}else{
									Bitmap mData = (Bitmap) data;
									if(mData == null){
										setImageNull(iv);
									}else{
										ImageCacheManager.setTinyBitmapCaches(tinyPath2, mData);
										iv.setLayoutParams(getImageViewLayoutParams(iv,mData.getWidth(),mData.getHeight()));
										
										iv.setBackgroundDrawable(null);
										iv.setImageBitmap(mData);  
										iv.setClickable(true);
										iv.setTag(message);
										iv.setOnClickListener(imageClickListener);
									}
								}
							}
						});
					}
					
					@Override
					public void onFailure(int errno, String errmsg) {
						ALog.i("chatlog", "onFailure方法执行！！");
						GlobalUtils.getHandler().post(new Runnable() {
							@Override
							public void run() {
								setImageNull(iv);
							}
						});
					}
			});


		}
		// Returns true once the image is shown or loading has started; false only for a missing
		// body.
		return true;
	}	
	
	
	

	/**
	 * Sizes the view to the bitmap's pixel width and height by editing the view's existing params
	 * object and returning it. The view must already have layout params, which it gets from its
	 * inflated row.
	 */
	public ViewGroup.LayoutParams getImageViewLayoutParams(ImageView imageView,int srcWidth,int srcHeight){
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		Mark.logCaller();
		layoutParams.height = srcHeight;
		layoutParams.width = srcWidth;
		return layoutParams;
	}

	/**
	 * Thumbnail loader that caches file bytes. It uses the local tiny path for sent messages and
	 * getTinyPath for received ones, tries the byte cache first and decodes with
	 * GlobalUtils.compressBitmapByWH. On a miss, the file is read on a background thread and the
	 * bytes are cached before decoding. A null read or a failure shows the default image.
	 */
	private boolean showImageView(final ChatImageView iv, final Message message) {
		ALog.i("chatlog", "showImageView展示图片方法执行");	
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		boolean isLoaded = false;
		if (imgBody == null) {
			return false;
		}
		String tinyPath;
		if (Direct.SEND == message.getDirect()) {
			tinyPath =imgBody.getTinyLocalPath();
		} else {
			tinyPath =imgBody.getTinyPath();
		}
		
		// 检测内存缓存和文件缓存
		byte[] tinyBytes = ImageCacheManager.getTinyCaches(tinyPath);
		if(tinyBytes != null){
			Bitmap tmpMap = GlobalUtils.compressBitmapByWH(activity,tinyBytes);
			if(tmpMap != null){
				BitmapDrawable tmpDrawable = GlobalUtils.getBitmapDrawable(tmpMap);
				if(tmpDrawable != null){
					ALog.i("chatlog", "从内存中读取图片");
					iv.setLayoutParams(getImageViewLayoutParams(iv,tmpMap.getWidth(),tmpMap.getHeight()));			
					iv.setBackgroundDrawable(tmpDrawable);
					iv.setClickable(true);
					iv.setTag(message);
					iv.setOnClickListener(imageClickListener);	
					isLoaded = true;
				}				
			}
		}
		if(!isLoaded){
			ALog.i("chatlog", "从文件缓存中读取图片");
			// 图片路径
			final String tinyPath2 = tinyPath;
			AsyncHelper.asyncRun(new AsyncRunnable() {
					
					@Override
					public Object run() {
						String tinyPath = tinyPath2;
						ALog.i("chatlog", "tinyPath："+tinyPath);
						return CommonUtils.getFileBytes(tinyPath);
					}
				}, new AsyncCallback() {					
					@Override
					public void onSuccess(final Object data) {
						ALog.i("chatlog", "onSuccess方法执行！！");
						ALog.i("chatlog","data的值："+String.valueOf(data));						
						final byte[] tinyBytes = (byte[]) data;
						if(tinyBytes == null){
							GlobalUtils.getHandler().post(new Runnable() {
								@Override
								public void run() {
									setImageNull(iv);
								}
							});
						}else{
							ImageCacheManager.setTinyCaches(tinyPath2, tinyBytes);
							GlobalUtils.getHandler().post(new Runnable() {
								@Override
								public void run() {
									// Identity check against the message this ImageView was last
									// bound to. If the row has been rebound to another message,
									// even one with the same content, the result is discarded, so
									// a recycled row never shows an older row's image.
									if (imageViewMessages.get(iv) != message) {
										return;
									}
									Bitmap tmpMap = GlobalUtils.compressBitmapByWH(activity,tinyBytes);
									if(tmpMap == null){
										return;
									}
									BitmapDrawable tmpDrawable = GlobalUtils.getBitmapDrawable(tmpMap);
									if(tmpDrawable == null){
										return;
									}
									
									iv.setLayoutParams(getImageViewLayoutParams(iv,tmpMap.getWidth(),tmpMap.getHeight()));
									iv.setBackgroundDrawable(tmpDrawable);
									iv.setClickable(true);
									iv.setTag(message);
									iv.setOnClickListener(imageClickListener);
									//是第一次进入的话，滑动到最后
									if (mImChatViewControl.init_first) {
										mImChatViewControl.dealScrollNewItem();
									}
								}
							});
						}
					}
					
					@Override
					public void onFailure(int errno, String errmsg) {
						ALog.i("chatlog", "onFailure方法执行！！");
						GlobalUtils.getHandler().post(new Runnable() {
							@Override
							public void run() {
								setImageNull(iv);
							}
						});
					}
			});


		}
		return true;
	}	

}
