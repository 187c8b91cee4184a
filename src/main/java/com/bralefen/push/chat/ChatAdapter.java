/*
 * Shows a live-room chat feed in a RecyclerView. getItemViewType maps each BaseChatText's numeric
 * type to one of the TYPE_* view categories. createHolder then inflates the large or normal layout
 * for that category, chosen by mLargeMode. bindHolder switches on the same chat type to set text,
 * click handlers and visibility. Display text comes lazily from a ChatInterceptImp that the
 * constructor registers with ChatFactory, and it is cached on each chat object. Clicks go through
 * two shared listeners that read the chat back from the clicked view's tag, and setAnchor supplies
 * the anchor that several types need before they render.
 */
package com.bralefen.push.chat;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatCollectPrommBean;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatIntercept;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.fansgroup.view.CommentFansGroupLevelLabel;
import com.bralefen.push.chat.spannablehelper.ChatInterceptImp;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.TitleCardView;
import com.bralefen.views.UserLevelView;
import com.bralefen.views.gradual.CommentTextView;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CommentHolder> {
	public static final String TAG = "ChatAdapter";
	/**
	 * View-type ids returned by getItemViewType and consumed by createHolder; they are distinct
	 * from the chat's own type field, which bindHolder switches on.
	 */
	private static final int TYPE_BLANK = 0;// 占位的
	private static final int TYPE_COMMENT = 1;// 普通评论
	private static final int TYPE_FOCUS = 2;// 关注
	private static final int TYPE_PEOPLE_UP = 3; // 排名提升
	private static final int TYPE_NOTICE = 4; //公告、警告
	private static final int TYPE_GIFT = 5; // 礼物消息
	private static final int TYPE_REDPACKET = 6; //抽奖红包消息
	private static final int TYPE_FOCUS_LARGE_COMMENT = 7; //关注 式入场的大评论消息
	private static final int TYPE_LIGHT = 8; //点亮爱心
	private static final int TYPE_GUARD = 9; //守护
	private static final int TYPE_TAKE_TAG = 11; //领取标签
	private static final int TYPE_EARNING = 12; //分享收益
	private static final int TYPE_PROOM_COLLECT = 13; //proom收菜

	private boolean mEnabled = true;
	/**显示评论内容数据*/
	private List<BaseChatText> mChatList;

	/**
	 * Set through setAnchor; while null, gift rows (type 30) are skipped, types 55/57/58/103 show
	 * empty text, and the share icons of types 199 and 200 stay hidden.
	 */
	private AuchorBean mAnchor;
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Pixel size from a dimension resource, used as both width and height of the plain View
	 * created for TYPE_BLANK.
	 */
	private int mItemHeight;

	private ChatManager.OnItemCommentClickListener mItemCommentClickListener;

	@Override
	public void onBindViewHolder(CommentHolder holder, int position) {
		bindHolder(holder,position);
	}

	@Override
	public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	@Override
	public long getItemId(int position) {
		// The id is the adapter position itself, so an item's id changes whenever items before it
		// are inserted or removed.
		return position;
	}

	/**
	 * Builds the spannable display text for chats; the constructor gives it mClickListener and
	 * registers it with ChatFactory, and release() undoes both.
	 */
	private ChatInterceptImp mInterceptor;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the BaseChatText stored by CommentHolder.bind or set directly in
			// bindHolder; an untagged view yields null and nothing is reported.
			BaseChatText chat = (BaseChatText)v.getTag();
			// A click on the share icon of a ChatShareJoin sets ShareComeClick to 3 before the
			// listener is called, so the listener receives the chat with that value already set.
			if(v.getId() == R.id.chat_notice_share && chat instanceof ChatShareJoin){
				((ChatShareJoin) chat).ShareComeClick=3;

			}
			if(mItemCommentClickListener != null && chat != null) {
				mItemCommentClickListener.onCommentClick(chat);

			}
		}
	};

	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			BaseChatText chat = (BaseChatText)v.getTag();
			// Long presses are reported only for type 9 chats, the only case in bindHolder that
			// installs this listener; returning false leaves the long press unconsumed.
			if (chat != null && 9 == chat.type) {
				if(mItemCommentClickListener != null && chat != null) {
					mItemCommentClickListener.onCommentLongClick(chat);
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Selects the large or normal layout in each get*Layout helper and the mLargeChatText or
	 * mChatText field in getDisplayText.
	 */
	private boolean mLargeMode = false;

	public ChatAdapter(Context context, List<BaseChatText> list) {
		if (mInterceptor != null) {
			mInterceptor.setLargeTextMode(mLargeMode);
		}
		this.mContext = context;
		this.mChatList = list;

		mInflater = LayoutInflater.from(mContext);
		mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.comment_list_item_height);
		// Created after the context and inflater are set; the shared click listener is attached
		// before the interceptor is handed to ChatFactory.
		mInterceptor = new ChatInterceptImp();
		mInterceptor.setClickListener(mClickListener);
		ChatFactory.setIntercept(mInterceptor);
	}

	/**
	 * One holder class serves every layout; each field is looked up by id and is null when the
	 * inflated layout lacks that view, which is why the optional ones are null-checked.
	 */
	static class CommentHolder extends RecyclerView.ViewHolder {
		public ImageView mNoticeShare;
		private TitleCardView mTitleCard;

		public CommentHolder(View itemView) {
			super(itemView);

			mItemView = itemView;
			mCommentView = (TextView) itemView.findViewById(R.id.comment);
			mNobleIcon = (ImageView) itemView.findViewById(R.id.chat_noble);
			mLevelView = (UserLevelView) itemView.findViewById(R.id.chat_level);
			mFansGroupLabel = (CommentFansGroupLevelLabel) itemView.findViewById(R.id.fansgroup_level);
			mCommentText = (CommentTextView) itemView.findViewById(R.id.chat_comment);
			mCommentIcon = (SimpleDraweeView) itemView.findViewById(R.id.comment_icon);
			mGiftBg = (LinearLayout) itemView.findViewById(R.id.gift_bg);
			mRedBg = (LinearLayout) itemView.findViewById(R.id.red_bg);
			mContentView = (TextView) itemView.findViewById(R.id.content);
			mSetTagLayout = (LinearLayout) itemView.findViewById(R.id.settag_layout);
			mCommentLargeText = (TextView) itemView.findViewById(R.id.chat_comment_large);
			mNoticeShare = (ImageView) itemView.findViewById(R.id.chat_notice_share);
			mTitleCard = (TitleCardView) itemView.findViewById(R.id.chat_title_card);
			mProomRoleIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_proom_role_icon);
		}

		public View mItemView;
		public TextView mCommentView;
		public UserLevelView mLevelView;
		public CommentFansGroupLevelLabel mFansGroupLabel;
		public ImageView mNobleIcon;
		public CommentTextView mCommentText;
		public SimpleDraweeView mCommentIcon;
		public LinearLayout mGiftBg;
		public LinearLayout mRedBg;
		public TextView mContentView;
		private LinearLayout mSetTagLayout;
		public TextView mCommentLargeText;
		private BaseChatText mChat;
		/**
		 * 趴菜装饰
		 */
		private SimpleDraweeView mProomRoleIcon;

		/**
		 * Stores the chat and tags every present clickable view with it, so the shared listeners
		 * can recover it. It also resets the title card and role icon, because holders are
		 * recycled between chats.
		 */
		public void bind(BaseChatText chat) {
			mChat = chat;
			if (mCommentView != null) {
				mCommentView.setTag(chat);
			}
			if (mCommentText != null) {
				mCommentText.setTag(chat);
			}
			if (mGiftBg != null) {
				mGiftBg.setTag(chat);
			}
			if (mRedBg != null) {
				mRedBg.setTag(chat);
			}
			if (mNoticeShare != null) {
				mNoticeShare.setTag(chat);
			}

			if (mSetTagLayout != null) {
				mSetTagLayout.setTag(chat);
			}
			if(mTitleCard != null){
				mTitleCard.setVisibility(View.GONE);
			}
			if(mProomRoleIcon != null){
				// The role icon is loaded from role_icon only when the author reports it valid;
				// otherwise it is hidden, so a recycled row does not keep the previous chat's
				// icon.
				if(chat.mAuthorBean!=null && chat.mAuthorBean.isProomRoleIncoValid()){
					if(mProomRoleIcon.getVisibility() != View.VISIBLE){
						mProomRoleIcon.setVisibility(View.VISIBLE);
					}
					FrescoImageLoader.getInstance().loadImage(mProomRoleIcon, chat.mAuthorBean.role_icon);
				}else{
					mProomRoleIcon.setVisibility(View.GONE);
				}
			}
		}

		public BaseChatText getChat() {
			return mChat;
		}
	}

	/**
	 * Does nothing when position is out of range, for example position 5 with 5 items; otherwise
	 * the whole list is refreshed, and isList is not read.
	 */
	public void refreshItem(boolean isList, int position) {
		if (position >= 0 && position < getItemCount()) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Each case inflates with a null parent, so the layout root's own layout_* attributes are not
	 * applied. That is why the blank and proom-collect cases set explicit params. Every view is
	 * tagged with its holder, and a viewType with no case returns null.
	 */
	public CommentHolder createHolder(ViewGroup parent, int viewType) {
		CommentHolder holder = null;
		switch (viewType) {
			case TYPE_COMMENT: {
				View v = mInflater.inflate(getCommentLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_FOCUS: {
				View v = mInflater.inflate(getFocusLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_PEOPLE_UP: {
				View v = mInflater.inflate(getPeopleUpLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_NOTICE: {
				View v = mInflater.inflate(getNoticeLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_GIFT: {
				View v = mInflater.inflate(getGiftLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_REDPACKET: {
				View v = mInflater.inflate(getRedPacketLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_FOCUS_LARGE_COMMENT: {
				View v = mInflater.inflate(getFocusCommentLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_BLANK: {
				View v = new View(mContext);
				// A bare square placeholder, mItemHeight pixels on each side, with no child views,
				// so every holder field stays null.
				v.setLayoutParams(new AbsListView.LayoutParams(mItemHeight, mItemHeight));
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_LIGHT: {
				View v = mInflater.inflate(getLightLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_GUARD: {//守护
				View v = mInflater.inflate(getGuardLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_TAKE_TAG: {
				View v = mInflater.inflate(getTakeTagLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_EARNING: {
				View v = mInflater.inflate(getEarningLayout(), null, false);
				holder = new CommentHolder(v);
				v.setTag(holder);
			}
			break;
			case TYPE_PROOM_COLLECT: {
				View v = mInflater.inflate(getProomCollectLayout(), null, false);
				// Fixed size of 250dp by 35.7dp, converted to pixels by DisplayUtils.dpToPx.
				v.setLayoutParams(new AbsListView.LayoutParams(DisplayUtils.dpToPx(250f),DisplayUtils.dpToPx(35.7f)));
				holder = new CommentHolder(v);
				v.setTag(holder);
				break;
			}
		}
		return holder;
	}
	/**
	 * Returns without touching the holder when position is past the list or the chat is null. Each
	 * case assumes the views of the layout that getItemViewType chose for that type, for example
	 * that mCommentText exists.
	 */
	public void bindHolder(CommentHolder holder, int position) {
		if (mChatList == null || mChatList.size() <= position) return;

		BaseChatText sComment = mChatList.get(position);
		if (sComment == null) return;

		if(holder != null && holder.mCommentText != null){
			// setBreakStrategy exists only from API 23; 0 is Layout.BREAK_STRATEGY_SIMPLE.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				holder.mCommentText.setBreakStrategy(0);
			}
		}
		switch(sComment.type){
			// Proom collect rows use textMsg directly instead of the interceptor, and tag
			// mCommentText themselves because bind is not called.
			case -103:
				if(sComment instanceof ChatCollectPrommBean){
					holder.mCommentText.setOnClickListener(mClickListener);
					holder.mCommentText.setText(((ChatCollectPrommBean) sComment).textMsg);
					holder.mCommentText.setTag(sComment);
				}
				break;
			// Tags the views through bind and hides the share icon; no click listener is set in
			// this case.
			case -102:
			case 102:
				holder.bind(sComment);
				holder.mCommentText.setText(getDisplayText(sComment));
				if(holder.mNoticeShare  != null){
					holder.mNoticeShare.setVisibility(View.GONE);
				}
				break;
			case -101:
			// These notice types clear the click listener and do not call bind.
			case 119:
			case 131:
				holder.mCommentText.setOnClickListener(null);
				holder.mCommentText.setText(getDisplayText(sComment));
				if(holder.mNoticeShare  != null){
					holder.mNoticeShare.setVisibility(View.GONE);
				}
				break;
			// Plain comment with click and long-press handlers. The level is 1 without an author
			// and 999 when the author's noble is in mystery mode; for example, level 25 with
			// mystery_online true becomes 999. hideUserLevel then hides the level view.
			case 9: {
				holder.bind(sComment);
				holder.mCommentText.setOnClickListener(mClickListener);
				holder.mCommentText.setOnLongClickListener(mLongClickListener);
				holder.mCommentText.setText(getDisplayText(sComment));
				int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
				if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
					level = 999;
				}
				hideUserLevel(holder.mLevelView, level);
				hideNobleIcon(holder.mNobleIcon, sComment);
				hideFansGroupLabel(holder.mFansGroupLabel, sComment);
			}
			break;
			case 10: {
				holder.bind(sComment);
				holder.mCommentText.setOnClickListener(mClickListener);
				int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
				if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
					level = 999;
				}
				hideUserLevel(holder.mLevelView, level);
				holder.mCommentText.setText(getDisplayText(sComment));
				hideNobleIcon(holder.mNobleIcon, sComment);
				hideFansGroupLabel(holder.mFansGroupLabel, sComment);
			}
			break;
			case 11:
			// Types 11 and 18 have clicks cleared and are not bound.
			case 18:
				holder.mCommentText.setOnClickListener(null);
				holder.mCommentText.setText(getDisplayText(sComment));
				break;
			case 17:
			case 37:
			// Same handling as type 9, without the long-press listener.
			case 43: {
				holder.bind(sComment);
				holder.mCommentText.setOnClickListener(mClickListener);
				holder.mCommentText.setText(getDisplayText(sComment));
				int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
				if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
					level = 999;
				}
				hideUserLevel(holder.mLevelView, level);
				hideNobleIcon(holder.mNobleIcon, sComment);
				hideFansGroupLabel(holder.mFansGroupLabel, sComment);
			}
			break;
			// Earnings row: the share-icon decision is made only for ChatEarnings instances, and
			// bind below tags mNoticeShare so the click listener receives this chat.
			case 29:
				if(sComment instanceof ChatEarnings){
					ChatEarnings chatEarnings = (ChatEarnings) sComment;
					if(holder.mNoticeShare  != null){
						String uid = UserUtils.getUserId();
						// The share icon shows only for share earnings, when the current user is
						// neither the author nor the anchor. Without an anchor it stays hidden.
						if (chatEarnings.isShareEarnings && !TextUtils.equals(chatEarnings.mAuthorBean.getUid(), uid)
								&& mAnchor != null && !TextUtils.equals(mAnchor.getUid(), uid)){
							holder.mNoticeShare.setVisibility(View.VISIBLE);
							holder.mNoticeShare.setOnClickListener(mClickListener);
						} else {
							holder.mNoticeShare.setVisibility(View.GONE);
						}
					}
				}
				holder.bind(sComment);
				holder.mCommentText.setText(getDisplayText(sComment));
				break;
			// Gift row: shows the gift icon from mGiftBean.icon next to the text.
			case 30:
				if(sComment instanceof ChatGift){
					ChatGift chatGift= (ChatGift) sComment;
					// This break leaves the whole switch, so no text, tag or icon is set for the
					// row while the anchor is unknown.
					if(mAnchor==null)
						break;
					holder.bind(chatGift);
					holder.mCommentText.setText(getDisplayText(chatGift));
					holder.mCommentIcon.setVisibility(View.VISIBLE);
					FrescoImageLoader.getInstance().loadImage(holder.mCommentIcon,chatGift.mGiftBean.icon);

					holder.mCommentText.setOnClickListener(mClickListener);
					int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
					if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
						level = 999;
					}
					hideUserLevel(holder.mLevelView, level);
					hideNobleIcon(holder.mNobleIcon, sComment);
					hideFansGroupLabel(holder.mFansGroupLabel, sComment);

				}

				break;
			case 36:
			case 95:
			// Notice-like rows: clicks cleared and share icon hidden, without bind.
			case 159:
				holder.mCommentText.setOnClickListener(null);
				holder.mCommentText.setText(getDisplayText(sComment));
				if(holder.mNoticeShare  != null){
					holder.mNoticeShare.setVisibility(View.GONE);
				}
				break;
			case 41:
				// Sets text and hides the share icon; the click listener and tags are left as they
				// were.
				holder.mCommentText.setText(getDisplayText(sComment));
				if(holder.mNoticeShare  != null){
					holder.mNoticeShare.setVisibility(View.GONE);
				}
				break;
			case 55:
			case 57:
			case 58:
			// bind and the click listener are applied whether or not the anchor is known; the text
			// and badges need the anchor, and without it the text is set to empty.
			case 103:
				holder.bind(sComment);
				holder.mCommentText.setOnClickListener(mClickListener);
				if(mAnchor != null){
					holder.mCommentText.setText(getDisplayText(sComment));
					int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
					if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
						level = 999;
					}
					hideUserLevel(holder.mLevelView, level);
					hideNobleIcon(holder.mNobleIcon, sComment);
					hideFansGroupLabel(holder.mFansGroupLabel, sComment);
				} else {
					holder.mCommentText.setText("");
				}
				break;
			// Guard row with a fixed alpha80_white text color. The color stays on the holder, but
			// only type 160 maps to TYPE_GUARD, so no other chat type reuses these holders.
			case 160: {
				holder.bind(sComment);
				holder.mCommentText.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.alpha80_white));
				holder.mCommentText.setOnClickListener(mClickListener);
				holder.mCommentText.setText(getDisplayText(sComment));
				int level= sComment.mAuthorBean != null ? sComment.mAuthorBean.level : 1;
				if(sComment.mAuthorBean != null && sComment.mAuthorBean.noble != null && sComment.mAuthorBean.noble.mystery_online) {
					level = 999;
				}
				hideUserLevel(holder.mLevelView, level);
				hideNobleIcon(holder.mNobleIcon, sComment);
				hideFansGroupLabel(holder.mFansGroupLabel, sComment);
			}
			break;
			// Join/quit row: bind always runs, but text is set only for a ChatJoinQuit carrying a
			// tourist label, with the level fixed at 1.
			case 193:
				holder.bind(sComment);
				if(sComment instanceof  ChatJoinQuit){
					// 游客
					if(((ChatJoinQuit) sComment).mTouristUserLabel!=null){
						holder.mCommentText.setOnClickListener(null);
						int level = 1;

						hideUserLevel(holder.mLevelView, level);
						holder.mCommentText.setText(getDisplayText(sComment));
						hideNobleIcon(holder.mNobleIcon, sComment);
						hideFansGroupLabel(holder.mFansGroupLabel, sComment);
					}
				}
				break;
			case 199:
				if(holder.mNoticeShare  != null){
					String uid = UserUtils.getUserId();
					// Like type 200, the icon stays hidden without an author or anchor.
					if (sComment.mAuthorBean != null && mAnchor != null && !TextUtils.equals(sComment.mAuthorBean.getUid(), uid)
							&& !TextUtils.equals(mAnchor.getUid(), uid) ){
						holder.mNoticeShare.setVisibility(View.VISIBLE);
						holder.mNoticeShare.setOnClickListener(mClickListener);
					} else {
						holder.mNoticeShare.setVisibility(View.GONE);
					}
				}
				// bind runs after the icon decision and tags mNoticeShare, which is what lets the
				// share click deliver this chat.
				holder.bind(sComment);
				holder.mCommentText.setText(getDisplayText(sComment));
				break;
			// Share-join row: the icon shows only when the author and anchor are both known, the
			// current user is neither of them, and award is true.
			case 200:

				if(holder.mNoticeShare  != null) {
					String uid = UserUtils.getUserId();
					if(sComment instanceof ChatShareJoin){
						ChatShareJoin shareJoin = (ChatShareJoin) sComment;
						// Passes the shared click listener to the chat object itself before its
						// text is built.
						shareJoin.setOnClickListener(mClickListener);
						if (shareJoin.mAuthorBean != null && mAnchor != null) {
							if (!TextUtils.equals(shareJoin.mAuthorBean.getUid(), uid)
									&& !TextUtils.equals(mAnchor.getUid(), uid) && shareJoin.award) {
								holder.mNoticeShare.setVisibility(View.VISIBLE);
								holder.mNoticeShare.setOnClickListener(mClickListener);
							} else {
								holder.mNoticeShare.setVisibility(View.GONE);
							}
						} else {
							holder.mNoticeShare.setVisibility(View.GONE);
						}
					}
				}
				holder.bind(sComment);
				// LinkMovementMethod is needed for clickable spans in the text to receive touches.
				holder.mCommentText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.mCommentText.setText(getDisplayText(sComment));
				break;
			// Take-tag row: clicks on mSetTagLayout are forwarded to the shared listener.
			case 99999:
				holder.bind(sComment);
				holder.mSetTagLayout.setOnClickListener(mClickListener);
				//判断item高度统一
				holder.mItemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(26f)));
				break;
		}
	}



	/**
	 * Null chats, positions past the list and unlisted types all map to TYPE_BLANK, an empty
	 * square placeholder. Several chat types share one view type, so they share a layout while
	 * bindHolder still treats them differently; for example, 9 and 18 are both TYPE_COMMENT.
	 */
	@Override
	public int getItemViewType(int position) {

		if(position < mChatList.size()){
			BaseChatText sComment = mChatList.get(position);

			if (sComment != null) {
				switch (sComment.type) {
					case -103:
						return TYPE_PROOM_COLLECT;
					case -102:
					case -101:
					case 41:
					case 95:
					case 102:
					case 119:
					case 131:
						return TYPE_NOTICE;
					case 0:
						return TYPE_BLANK;
					case 9:
					case 18:
						return TYPE_COMMENT;
					case 10:
					case 193:
						return TYPE_FOCUS_LARGE_COMMENT;
					case 11:
					case 36:
					case 159:
						return TYPE_PEOPLE_UP;
					case 17:
					case 37:
					case 43:
					case 55:
					case 57:
					case 58:
					case 62:
					case 103:
						return TYPE_FOCUS;
					case 29:
					case 199:
					case 200:
						return TYPE_EARNING;
					case 30:
						return TYPE_GIFT;
					case 160:
						return TYPE_GUARD;
					case 99999:
						return TYPE_TAKE_TAG;
					default:
						return TYPE_BLANK;
				}

			}
		}

		return TYPE_BLANK;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if(mChatList==null)
			return 0;
		return mChatList.size();
	}

	/**
	 * Hides the level view; the level argument is not read.
	 */
	private void hideUserLevel(UserLevelView levelView, int level) {
		levelView.setVisibility(View.GONE);
	}

	/**
	 * Hides the noble icon; the chat argument is not read.
	 */
	private void hideNobleIcon(ImageView iconView, BaseChatText chat) {
		iconView.setVisibility(View.GONE);
	}

	/**
	 * Hides the fans-group label; the chat argument is not read.
	 */
	private void hideFansGroupLabel(CommentFansGroupLevelLabel fansGroup, BaseChatText chat) {
		fansGroup.setVisibility(View.GONE);
	}

	/**
	 * Passing null stops click reporting, since both shared listeners check for null.
	 */
	public void setOnItemCommentClickListener(ChatManager.OnItemCommentClickListener listener){
		mItemCommentClickListener = listener;
	}

	/**
	 * Clears this adapter's click listener, removes the interceptor from ChatFactory and detaches
	 * the click listener from the interceptor.
	 */
	public void release() {
		mItemCommentClickListener = null;
		ChatFactory.setIntercept((ChatIntercept)null);
		if (mInterceptor != null) {
			mInterceptor.setClickListener((View.OnClickListener) null);
		}
	}
	/**
	 * Does not notify the adapter, so rows already bound keep their anchor-dependent state until
	 * they are rebound.
	 */
	public void setAnchor(AuchorBean mAuchor) {
		mAnchor=mAuchor;

	}
	/**
	 * Display text is built lazily and cached on the chat object, with a separate field for each
	 * mode. The field read afterwards is whichever one mInterceptor.intercept filled for the
	 * current mode. If intercept leaves it null, null is returned and shown as empty text.
	 */
	private SpannableStringBuilder getDisplayText(BaseChatText comment){
		// Each mode has its own cache field, so switching modes needs no clearing. For example,
		// the first normal-mode bind fills mChatText, and later binds reuse it without calling
		// intercept.
		if (mLargeMode) {
			if (comment.mLargeChatText == null) {
				mInterceptor.intercept(comment);
			}
			return comment.mLargeChatText;
		} else {
			if (comment.mChatText == null) {
				mInterceptor.intercept(comment);
			}
			return comment.mChatText;
		}
	}

	/**
	 * The layout is picked when a holder is created. Some helpers return the same layout in both
	 * modes, and some fall back to list_item_comment in normal mode.
	 */
	private int getCommentLayout() {
		return mLargeMode ? R.layout.list_item_comment_large : R.layout.list_item_comment;
	}

	private int getFocusCommentLayout() {
		return mLargeMode ? R.layout.list_item_comment_focus_large : R.layout.list_item_comment;
	}

	private int getFocusLayout() {
		return mLargeMode ? R.layout.list_item_comment_focus_large : R.layout.list_item_comment_focus;
	}

	private int getPeopleUpLayout() {
		return mLargeMode ? R.layout.list_item_comment_people_up_large : R.layout.list_item_comment_people_up;
	}

	private int getNoticeLayout() {
		return mLargeMode ? R.layout.list_item_comment_noticet_large : R.layout.list_item_comment_noticet;
	}

	private int getEarningLayout() {
		return mLargeMode ? R.layout.list_item_comment_earning_large : R.layout.list_item_comment_earning;
	}

	private int getGiftLayout() {
		return mLargeMode ? R.layout.list_item_comment_gift_large : R.layout.list_item_comment_gift;
	}

	private int getRedPacketLayout(){
		return  mLargeMode ? R.layout.list_item_comment_redpacket_large : R.layout.list_item_comment_redpacket;
	}

	private int getTakeTagLayout() {
		return mLargeMode ? R.layout.list_item_comment_take_tag : R.layout.list_item_comment_take_tag;
	}

	private int getLightLayout() {
		return mLargeMode ? R.layout.list_item_comment_light_large : R.layout.list_item_comment_light;
	}

	private int getGuardLayout() {
		return mLargeMode ? R.layout.list_item_comment_guard_large : R.layout.list_item_comment;
	}

	private int getFriendLayout() {
		return mLargeMode ? R.layout.list_item_comment_friend_large : R.layout.list_item_comment_friend;
	}

	private int getProomCollectLayout(){
	    return mLargeMode?R.layout.liveroom_chat_proom_collect_layout:R.layout.liveroom_chat_proom_collect_layout;
	}

	/**
	 * Updates the flag, tells the interceptor to build large text, then rebinds all rows so
	 * getDisplayText reads mLargeChatText.
	 */
	public void enableLargeMode() {
		mLargeMode = true;
		mInterceptor.setLargeTextMode(mLargeMode);
		notifyDataSetChanged();
	}

	/**
	 * Reverses enableLargeMode: normal-text mode in the interceptor and a full rebind reading
	 * mChatText.
	 */
	public void disableLargeMode() {
		mLargeMode = false;
		mInterceptor.setLargeTextMode(mLargeMode);
		notifyDataSetChanged();
	}

}
