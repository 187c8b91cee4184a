/*
 * Shows the secretary's push messages in a ListView, drawing each of seven kinds of message with
 * its own row layout and inner holder class. getItemViewType maps each message's mType to a row
 * type. getView inflates a new row or reuses a recycled one, keeps the holder in the row's tag,
 * and calls that holder's bind with the message cast to its bean class. Each bind stores the bean
 * in view tags, so click handlers read the item currently shown rather than the one the row was
 * built for. A confirmed long press deletes the item from storage, removes it from the shared
 * mList, refreshes the list and posts bus events through deleteMessage.
 */
package com.bralefen.main.message.secretary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;

import java.util.List;

/**
 * The holders are inner, non-static classes, so each one reaches the adapter's mList,
 * mAttachedContext, notifyDataSetChanged and deleteMessage directly.
 */
public class SecretaryListAdapter extends BaseAdapter {
	public static final String TAG = "SecretaryListAdapter";

	/**
	 * Holder for rows of mType 22 and 23. A root click opens the content the message refers to, an
	 * avatar click opens the author's profile, and a long press on the root asks before deleting.
	 */
	final class MessageNotificationViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		Context mContext;
		View mRootView;
		GoldBorderRoundedView mAvatarView;
		TextView mTitleView;
		TextView mContentView;
		TextView mTimeView;
		RoundedImageView mImageView;

		MessageNotificationViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (GoldBorderRoundedView) mView.findViewById(R.id.auchor_iv);
			mTitleView = (TextView) mView.findViewById(R.id.title_tv);
			mTimeView = (TextView) mView.findViewById(R.id.time_tv);
			mContentView = (TextView) mView.findViewById(R.id.tv_content);
			mImageView = (RoundedImageView) mView
					.findViewById(R.id.notification_right_iv);
		}

		/**
		 * When the bean or its author is null the method returns before anything is set, so a
		 * recycled row keeps the tags and text of its previous item.
		 */
		void bind(PushNotificationBean bean) {
			if (bean == null || bean.author == null)
				return;
			mRootView.setTag(bean);
			mAvatarView.setTag(bean);

			mAvatarView.loadData(bean.author, null, 0, 0);

			mTitleView.setText(bean.author.getVerifiedName());
			// Only mType 22 and 23 set the content line; for any other mType the text is left as
			// the previous binding set it.
			if (bean.mType == 22) {
				if (TextUtils.isEmpty(bean.content)) {
					mContentView.setText(StringUtils.getString(R.string.message_like_you,
							getTypeName(bean.type)));
				} else {
					mContentView.setText(bean.content);
				}

			} else if (bean.mType == 23) {
				mContentView.setText(StringUtils.getString(R.string.message_forwarding_you,
						getTypeName(bean.type)));
			}
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));

			String image = bean.image;
			// 没有图片时使用原内容的图片
			if (TextUtils.isEmpty(image) && bean.orign != null) {
				image = bean.orign.image;
			}
			FrescoImageLoader.getInstance().loadImage(mImageView,
					StringUtils.nullToEmpty(image));
			// The holder itself is the listener, so setting it again on each bind just replaces
			// the listener with the same object.
			mAvatarView.setOnClickListener(this);
			mRootView.setOnClickListener(this);
			mRootView.setOnLongClickListener(this);
		}

		/**
		 * Picks the word put into the like, forward and comment strings from the content type.
		 * Type 2, 3, 4, 5 and 16 each have their own string, and every other value, 1 included,
		 * falls through to R.string.live; for example, type 16 puts the vote string into
		 * message_like_you.
		 */
		private String getTypeName(int type) {
			LivingLog.debug(TAG, "type===" + type);
			if (type == 2) {
				return StringUtils.getString(R.string.playback);
			}
			if (type == 3) {
				return StringUtils.getString(R.string.sixin_picture);
			}
			if (type == 4) {
				return StringUtils.getString(R.string.sixin_video);
			}
			if (type == 5) {
				return StringUtils.getString(R.string.forwarding);
			}
			if (type == 16) {
				return StringUtils.getString(R.string.vote);
			}
			return StringUtils.getString(R.string.live);
		}

		/**
		 * Dispatches on bean.type: 1 goes to the jump center with "playtid", 2 to the replay
		 * screen, 3 to the photo browser and 4 to video detail. For type 5 it uses the original's
		 * type and relateid, and it does nothing when orign is null or the type is outside 1 to 5.
		 */
		private void openContent(PushNotificationBean bean) {
			// 做点赞和转发的事件

			LivingLog.debug("11111", "bean.type==" + bean.type);

			if (bean.type == 1) {
				// Holders are built in getView with mAttachedContext, so mContext and
				// mAttachedContext are the same object here.
				Intent intent = new Intent(mContext, ActivityJumpCenter.class);
				intent.putExtra("playtid", bean.relateid);
				mAttachedContext.startActivity(intent);
			} else if (bean.type == 2) {
				// The replay screen is given a ReplayFeed built from the notification's own
				// fields, with an empty string as the last argument.
				ReplayFeed feed = new ReplayFeed();
				feed.author = bean.author;
				feed.relateid = bean.relateid;
				feed.title = bean.title;
				feed.image = bean.image;
				ReplayActivity.startFeed(mContext, feed, "");
			} else if (bean.type == 3) {
				PictureUtil.openPhotoBrowse(mContext, bean.relateid);
			} else if (bean.type == 4) {
				Intent intent = new Intent(mContext, VideoDetailActivity.class);
				intent.putExtra("relateid", bean.relateid);
				mContext.startActivity(intent);
			} else if (bean.type == 5 && bean.orign != null) {
				// 转发的id
				if (bean.orign.type == 1) {
					Intent intent = new Intent(mContext, ActivityJumpCenter.class);
					intent.putExtra("playtid", bean.orign.relateid);
					mAttachedContext.startActivity(intent);
				} else if (bean.orign.type == 2) {
					ReplayFeed feed = new ReplayFeed();
					// For a forwarded replay the author is the notification's author, while the
					// id, title and image come from the original.
					feed.author = bean.author;
					feed.relateid = bean.orign.relateid;
					feed.title = bean.orign.title;
					feed.image = bean.orign.image;
					ReplayActivity.startFeed(mContext, feed, "");
				} else if (bean.orign.type == 3) {
					PictureUtil.openPhotoBrowse(mContext, bean.orign.relateid);
				} else if (bean.orign.type == 4) {
					Intent intent = new Intent(mContext, VideoDetailActivity.class);
					intent.putExtra("relateid", bean.orign.relateid);
					mContext.startActivity(intent);
				}
			}

		}

		/**
		 * Tags are set only after bind's null check passes, so a bean read from a tag has a
		 * non-null author.
		 */
		private void openProfile(PushNotificationBean bean) {
			PersonalActivity.start(mContext, bean.author.uid, "", 0);
		}

		@Override
		public void onClick(View v) {
			// One listener serves both the root row and the avatar, so the view id decides whether
			// the content or the profile opens.
			int i = v.getId();
			if (i == R.id.root_layout) {
				openContent((PushNotificationBean) v.getTag());

			} else if (i == R.id.auchor_iv) {
				openProfile((PushNotificationBean) v.getTag());
			}

		}

		@Override
		public boolean onLongClick(View v) {
			int i = v.getId();
			// Only the root row offers deletion, and the delete runs only after the dialog's
			// confirm button is pressed; cancel does nothing.
			if (i == R.id.root_layout) {
				final PushNotificationBean bean = (PushNotificationBean) v
						.getTag();
				if (bean == null) {
					return false;
				}
				new MessageDialogManager(mAttachedContext)
						.show(new MessageDialogManager.ButtonClickListener() {
							@Override
							public void onConfirmClick() {
								deleteNotification(bean);
							}

							@Override
							public void onCancelClick() {
							}
						});
			}
			// Returning true consumes the long press, so the click listener on the same view does
			// not run when the finger lifts.
			return true;
		}

		// 删除点赞
		private void deleteNotification(PushNotificationBean bean) {
			// Steps run in order: delete the stored record, drop the bean from the shared list,
			// redraw, then announce the deletion.
			if (bean == null)
				return;
			// The record is looked up by the bean's runtime class and its _id, so the same call
			// serves every message class.
			PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			// Without this refresh the ListView would keep the old count and could ask getView for
			// a position past the end of the shortened list.
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for official messages, the default row type. Its listeners are attached once in the
	 * constructor, and each event reads the current bean from the view's tag.
	 */
	final class MessageOfficialViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		Context mContext;
		View mRootView;
		RoundedImageView mAvatarView;
		TextView mContentView;
		TextView mTimeView;

		MessageOfficialViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (RoundedImageView) mView.findViewById(R.id.auchor_iv);
			mContentView = (TextView) mView.findViewById(R.id.content_tv);
			mTimeView = (TextView) mView.findViewById(R.id.time_tv);
			mRootView.setOnClickListener(this);
			mRootView.setOnLongClickListener(this);
			// The avatar is made circular once per holder; since a recycled row keeps its holder,
			// bind never has to redo it.
			GenericDraweeHierarchy hierarchy = mAvatarView.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				mAvatarView.setHierarchy(hierarchy);
			}
		}

		void bind(PushOfficialBean bean) {//官方小秘书
			if (bean == null || bean.sender == null)
				return;
			mRootView.setTag(bean);
			// The content view is tagged as well, but only the root row has listeners, so clicks
			// read the root's tag.
			mContentView.setTag(bean);
			FrescoImageLoader.getInstance().loadImage(mAvatarView, bean.sender.avatar);
			mContentView.setText(bean.contents);
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
		}

		@Override
		public void onClick(View v) {
			// A missing bean or an empty scheme makes the click do nothing.
			PushOfficialBean bean = (PushOfficialBean) v.getTag();
			if (bean == null || TextUtils.isEmpty(bean.scheme)) {
				return;
			}
			// Both branches build the same ACTION_VIEW intent from the scheme, so the prefix check
			// does not change what is launched.
			if (bean.scheme.startsWith("bralefen://")) {
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse(bean.scheme));
				mContext.startActivity(in);

			} else {
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse(bean.scheme));
				mContext.startActivity(in);
			}

		}

		@Override
		public boolean onLongClick(View v) {
			final PushOfficialBean bean = (PushOfficialBean) v.getTag();
			if (bean == null) {
				return false;
			}
			// The bean is captured as final so the dialog callback deletes the item that was
			// pressed, even if the row is rebound before the user confirms.
			new MessageDialogManager(mAttachedContext)
					.show(new MessageDialogManager.ButtonClickListener() {
						@Override
						public void onConfirmClick() {
							deleteOfficial(bean);
						}

						@Override
						public void onCancelClick() {
						}
					});
			return true;
		}

		// 删除官方消息
		private void deleteOfficial(PushOfficialBean bean) {
			// The stored record is removed, the row is dropped from mList, the list is redrawn and
			// deleteMessage posts the events, in that order.
			if (bean == null)
				return;
			// Messages are removed from PushDataManager by _id; followers go through
			// PushFollowerManager, which keeps their tables.
			PushDataManager.getInstance().deleteById(PushOfficialBean.class,
					bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for rows of mType 1, new followers. It does not implement the listener interfaces;
	 * bind attaches new anonymous listeners each time.
	 */
	final class MessageFansViewHolder {
		Context mContext;
		View mRootView;
		GoldBorderRoundedView mAvatarView;
		TextView mNameView;
		TextView mContentView;
		TextView mTimeView;

		MessageFansViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (GoldBorderRoundedView) mView.findViewById(R.id.auchor_iv);
			mNameView = (TextView) mView.findViewById(R.id.content_tv);
			mContentView = (TextView) mView.findViewById(R.id.tv_content);
			mTimeView = (TextView) mView.findViewById(R.id.tv_time);
		}

		void bind(PushFollowerBean bean) {
			if (bean == null || bean.user == null)
				return;
			mRootView.setTag(bean);

			mAvatarView.loadData(bean.user, null, 0, 0);

			mNameView.setText(bean.user.getVerifiedName());
			// An empty fromin, "live" or any value not listed all give message_follow_you;
			// "video", "liaoliao" and "kaipa" each pick their own string.
			if (TextUtils.isEmpty(bean.fromin)) {
				mContentView.setText(StringUtils.getString(R.string.message_follow_you));
			} else {
				if (TextUtils.equals(bean.fromin, "live")) {
					mContentView.setText(StringUtils.getString(R.string.message_follow_you));
				} else if (TextUtils.equals(bean.fromin, "video")) {
					mContentView.setText(StringUtils
							.getString(R.string.message_follow_you_by_video));
				} else if (TextUtils.equals(bean.fromin, "liaoliao")) {
					mContentView.setText(StringUtils
							.getString(R.string.message_follow_you_by_liaoliao));
				} else if (TextUtils.equals(bean.fromin, "kaipa")) {
					mContentView.setText(StringUtils
							.getString(R.string.message_follow_you_by_kaipa));
				} else {
					mContentView.setText(StringUtils.getString(R.string.message_follow_you));
				}
			}

			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
			// The new listener reads the bean from the tag when clicked, so it opens the profile
			// of the follower the row shows at that moment.
			mRootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vx) {
					PushFollowerBean dx = (PushFollowerBean) vx.getTag();
					PersonalActivity.start(mContext, dx.user.uid, "", 0);
				}
			});
			mRootView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View vx) {
					final PushFollowerBean dx = (PushFollowerBean) vx.getTag();
					if (dx == null) {
						return false;
					}
					// Confirming removes the follower entry through deleteFollower; cancel leaves
					// it in place.
					new MessageDialogManager(mAttachedContext)
							.show(new MessageDialogManager.ButtonClickListener() {
								@Override
								public void onConfirmClick() {
									deleteFollower(dx);
								}

								@Override
								public void onCancelClick() {
								}
							});
					return true;
				}
			});
		}

		/**
		 * If the user is logged in it unfollows when bean.followed is set and follows otherwise,
		 * and a null bean does nothing. If no one is logged in it opens the login screen with the
		 * "dialog" extra set to true instead.
		 */
		private void toggleFollow(AuchorBean bean) {
			if (UserUtils.isLoggedIn()) {
				if (bean != null) {
					if (bean.followed) {
						unfollowUser(bean.uid);
					} else {
						followUser(bean.uid);
					}
				}
			} else {
				Intent mIntent = new Intent();
				mIntent.putExtra("dialog", true);
				// The cast requires the adapter to have been built with an Activity as its
				// context.
				LoginAndRegisterActivity.start((Activity) mAttachedContext, mIntent);
			}
		}

		private void followUser(String uid) {
			// The uid goes through String.valueOf and the second argument is always "0".
			UserNetHelper.follow(String.valueOf(uid), "0");
		}

		private void unfollowUser(String uid) {
			UserNetHelper.unfollow(String.valueOf(uid));
		}

		// 删除关注
		private void deleteFollower(PushFollowerBean bean) {
			if (bean == null)
				return;
			// Followers are removed through PushFollowerManager.deleteBean with the whole bean,
			// not by class and _id like the other kinds.
			PushFollowerManager.getInstance().deleteBean(bean);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for rows of mType 27, where one user followed another. Clicking the avatar opens the
	 * acting user's profile, and clicking the row opens the followed user's profile.
	 */
	final class FollowedMessageViewHolder {
		Context mContext;
		View mRootView;
		GoldBorderRoundedView mAvatarView;
		TextView mNameView;
		TextView mContentView;
		TextView mTimeView;

		FollowedMessageViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (GoldBorderRoundedView) mView.findViewById(R.id.auchor_iv);
			mNameView = (TextView) mView.findViewById(R.id.content_tv);
			mContentView = (TextView) mView.findViewById(R.id.tv_content);
			mTimeView = (TextView) mView.findViewById(R.id.tv_time);
		}

		void bind(PushFollowingBean bean) {
			// The followed user is needed as well, because the content line is built from that
			// user's name.
			if (bean == null || bean.user == null || bean.following == null)
				return;
			mRootView.setTag(bean);

			mAvatarView.setTag(bean);

			mAvatarView.loadData(bean.user, null, 0, 0);
			// The followed user's name gets a leading "@"; a verified name of abc yields "@abc"
			// inside message_follow_sb.
			String name = "@" + bean.following.getVerifiedName();
			mNameView.setText(bean.user.getVerifiedName());
			mContentView.setText(StringUtils.getString(R.string.message_follow_sb, name));
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
			// The handler's local bean shadows bind's parameter and is read from the avatar's tag
			// when clicked, not captured at bind time.
			mAvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PushFollowingBean bean = (PushFollowingBean) v.getTag();
					PersonalActivity.start(mContext, bean.user.uid, "", 0);
				}
			});
			mRootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vx) {
					PushFollowingBean dx = (PushFollowingBean) vx.getTag();
					// The root click opens the followed user (dx.following), not the actor shown
					// in the avatar.
					PersonalActivity.start(mContext, dx.following.uid, "", 0);
				}
			});

			mRootView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View vx) {
					final PushFollowingBean dx = (PushFollowingBean) vx
							.getTag();
					if (dx == null) {
						return false;
					}
					new MessageDialogManager(mAttachedContext)
							.show(new MessageDialogManager.ButtonClickListener() {
								@Override
								public void onConfirmClick() {
									deleteFollowing(dx);
								}

								@Override
								public void onCancelClick() {
								}
							});
					return true;
				}

			});
		}

		// 删除我的小秘书的关注中的消息
		private void deleteFollowing(PushFollowingBean bean) {
			if (bean == null)
				return;
			PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for rows of mType 52. The avatar always shows a fixed drawable, a click on it opens
	 * the sender's profile, and a long press on the root offers deletion.
	 */
	final class AreaControllerViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		Context mContext;
		View mRootView;
		RoundedImageView mAvatarView;
		TextView mTitleView;
		TextView mTimeView;

		AreaControllerViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (RoundedImageView) mView.findViewById(R.id.auchor_iv);
			mTitleView = (TextView) mView.findViewById(R.id.title_tv);
			mTimeView = (TextView) mView.findViewById(R.id.time_tv);
			GenericDraweeHierarchy hierarchy = mAvatarView.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				mAvatarView.setHierarchy(hierarchy);
			}
		}

		void bind(PushAreaControllerBean bean) {
			if (bean == null || bean.sender == null)
				return;
			mRootView.setTag(bean);
			mAvatarView.setTag(bean);
			// The icon comes from a bundled drawable passed to the loader as a resource URL, so
			// the sender's avatar is never loaded here, although bind still requires a non-null
			// sender.
			FrescoImageLoader.getInstance().loadImage(mAvatarView, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_secretary_new));
			if (!TextUtils.isEmpty(bean.mText)) {
				mTitleView.setText(bean.mText);
			} else {
				// The title is set to an empty string rather than left alone, so a recycled row
				// does not keep the previous item's text.
				mTitleView.setText("");
			}
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
			mAvatarView.setOnClickListener(this);
			mRootView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.auchor_iv) {
				openSenderProfile((PushAreaControllerBean) v.getTag());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			int i = v.getId();
			if (i == R.id.root_layout) {
				final PushAreaControllerBean bean = (PushAreaControllerBean) v
						.getTag();
				if (bean == null) {
					return false;
				}
				new MessageDialogManager(mAttachedContext)
						.show(new MessageDialogManager.ButtonClickListener() {
							@Override
							public void onConfirmClick() {
								deleteAreaControllerMessage(bean);
							}

							@Override
							public void onCancelClick() {
							}
						});
			}
			// False is returned even after the dialog is shown, so the framework treats this long
			// press as not consumed; the root row has no click listener in this holder.
			return false;
		}

		private void openSenderProfile(PushAreaControllerBean bean) {
			PersonalActivity.start(mContext, bean.sender.uid, "", 0);
		}

		private void deleteAreaControllerMessage(PushAreaControllerBean bean) {
			if (bean == null)
				return;
			PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for rows of mType 60. It works like the area-controller holder and uses the same
	 * layout, but shows its own secretary drawable as the icon.
	 */
	final class PrivilegeHolder implements View.OnClickListener,
			View.OnLongClickListener {
		Context mContext;
		View mRootView;
		RoundedImageView mAvatarView;
		TextView mTitleView;
		TextView mTimeView;

		PrivilegeHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (RoundedImageView) mView.findViewById(R.id.auchor_iv);
			mTitleView = (TextView) mView.findViewById(R.id.title_tv);
			mTimeView = (TextView) mView.findViewById(R.id.time_tv);
			GenericDraweeHierarchy hierarchy = mAvatarView.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				mAvatarView.setHierarchy(hierarchy);
			}
		}

		void bind(PushPrivilegeBean bean) {
			if (bean == null || bean.sender == null)
				return;
			mRootView.setTag(bean);
			mAvatarView.setTag(bean);
			FrescoImageLoader.getInstance().loadImage(mAvatarView, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_secretary));
			if (!TextUtils.isEmpty(bean.mText)) {
				mTitleView.setText(bean.mText);
			} else {
				mTitleView.setText("");
			}
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
			mAvatarView.setOnClickListener(this);
			mRootView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.auchor_iv) {
				openSenderProfile((PushPrivilegeBean) v.getTag());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			int i = v.getId();
			if (i == R.id.root_layout) {
				final PushPrivilegeBean bean = (PushPrivilegeBean) v
						.getTag();
				if (bean == null) {
					return false;
				}
				new MessageDialogManager(mAttachedContext)
						.show(new MessageDialogManager.ButtonClickListener() {
							@Override
							public void onConfirmClick() {
								deletePrivilegeMessage(bean);
							}

							@Override
							public void onCancelClick() {
							}
						});
			}
			return false;
		}

		private void openSenderProfile(PushPrivilegeBean bean) {
			PersonalActivity.start(mContext, bean.sender.uid, "", 0);
		}

		private void deletePrivilegeMessage(PushPrivilegeBean bean) {
			if (bean == null)
				return;
			PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}
	}

	/**
	 * Holder for rows of mType 24. It shows the operator, the comment text and a thumbnail; a root
	 * click opens the content, an avatar click opens the operator's profile, and a long press
	 * offers deletion.
	 */
	final class MessageCommentViewHolder implements View.OnClickListener,
			View.OnLongClickListener {
		Context mContext;
		View mRootView;
		GoldBorderRoundedView mAvatarView;
		TextView mTitleView;
		TextView mContentView;
		TextView mTimeView;
		TextView mCommentView;
		RoundedImageView mImageView;
		private int mNormalMarginTop;
		private int mGiftMarginTop;

		MessageCommentViewHolder(Context context, View mView) {
			mContext = context;
			mRootView = mView.findViewById(R.id.root_layout);
			mAvatarView = (GoldBorderRoundedView) mView.findViewById(R.id.auchor_iv);
			mTitleView = (TextView) mView.findViewById(R.id.title_tv);
			mContentView = (TextView) mView.findViewById(R.id.tv_content);
			mTimeView = (TextView) mView.findViewById(R.id.tv_time);
			mCommentView = (TextView) mView.findViewById(R.id.content_comment);
			mImageView = (RoundedImageView) mView
					.findViewById(R.id.notification_right_iv);
			mRootView.setOnClickListener(this);
			mRootView.setOnLongClickListener(this);
			mAvatarView.setOnClickListener(this);
			// Both top margins are read from dimension resources once per holder and chosen per
			// item in bind.
			mNormalMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.message_comment_content_margin_top_normal);
			mGiftMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.message_comment_content_margin_top_gift);
		}

		private void bind(PushCommentBean bean) {
			if (bean == null || bean.operator == null || bean.author == null)
				return;
			mRootView.setTag(bean);
			mAvatarView.setTag(bean);

			mAvatarView.loadData(bean.operator, null, 0, 0);

			mTitleView.setText(bean.operator.getVerifiedName());
			int margin;
			// A content value of exactly "1" hides the description line and moves the comment up
			// to the gift margin; any other value shows the line and uses the normal margin.
			if ("1".equals(bean.content)) {
				mContentView.setVisibility(View.GONE);
				margin = mGiftMarginTop;
			} else {
				mContentView.setVisibility(View.VISIBLE);
				// A quote with a user gives the reply wording; otherwise the comment wording is
				// used with the content type's name.
				if (bean.quote != null && bean.quote.user != null) {
					mContentView.setText(StringUtils.getString(R.string.message_reply_you));
				} else {
					mContentView.setText(StringUtils.getString(R.string.message_comment_you,
							getTypeName(bean.type)));
				}
				margin = mNormalMarginTop;
			}
			mCommentView.setText(bean.comments);
			ViewGroup.LayoutParams params = mCommentView.getLayoutParams();
			// The margin is written only when the comment view sits in a RelativeLayout; other
			// layout params leave the spacing unchanged.
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams)params).topMargin = margin;
			}
			mTimeView.setText(TimeUtils.formatRelativeDateTime(bean.creatime));
			String image = bean.image;
			// When the comment has no image of its own, the thumbnail falls back to the original
			// content's image.
			if (TextUtils.isEmpty(image) && bean.origin != null) {
				image = bean.origin.image;
			}
			FrescoImageLoader.getInstance().loadImage(mImageView,
					StringUtils.nullToEmpty(image));
		}

		/**
		 * Same type-to-word mapping as the notification holder: 2, 3, 4, 5 and 16 have their own
		 * strings and every other value gives R.string.live.
		 */
		private String getTypeName(int i) {
			if (i == 2) {
				return StringUtils.getString(R.string.playback);
			} else if (i == 3) {
				return StringUtils.getString(R.string.sixin_picture);
			} else if (i == 4) {
				return StringUtils.getString(R.string.sixin_video);
			} else if (i == 5) {
				return StringUtils.getString(R.string.forwarding);
			} else if (i == 16) {
				return StringUtils.getString(R.string.vote);
			} else {
				return StringUtils.getString(R.string.live);
			}
		}

		/**
		 * Type 2 starts ReplayActivity with a "replayid" extra rather than building a ReplayFeed
		 * as the notification holder does; the other types match that holder.
		 */
		private void openContent(PushCommentBean bean) {
			if (bean == null) {
				return;
			}

			if (bean.type == 1) {
				Intent intent = new Intent(mContext, ActivityJumpCenter.class);
				intent.putExtra("playtid", bean.relateid);
				mAttachedContext.startActivity(intent);
			} else if (bean.type == 2) {
				Intent intent = new Intent(mContext, ReplayActivity.class);
				intent.putExtra("replayid", bean.relateid);
				mContext.startActivity(intent);
			} else if (bean.type == 3) {
				PictureUtil.openPhotoBrowse(mContext, bean.relateid);
			} else if (bean.type == 4) {
				Intent intent = new Intent(mContext, VideoDetailActivity.class);
				intent.putExtra("relateid", bean.relateid);
				mContext.startActivity(intent);
			} else if (bean.type == 5 && bean.origin != null) {
				// For type 5 only original types 3 and 4 open anything, and both use the
				// original's relateid.
				if (bean.origin.type == 3) {
					PictureUtil.openPhotoBrowse(mContext, bean.origin.relateid);
				} else if (bean.origin.type == 4) {
					Intent intent = new Intent(mContext, VideoDetailActivity.class);
					intent.putExtra("relateid", bean.origin.relateid);
					mContext.startActivity(intent);
				}
			}
		}

		private void openProfile(PushCommentBean bean) {
			if (bean == null || bean.operator == null)
				return;
			PersonalActivity.start(mContext, bean.operator.uid, "", 0);
		}

		@Override
		public void onClick(View v) {
			// The constructor registered this holder on both the root and the avatar, so the view
			// id picks the action.
			int i = v.getId();
			if (i == R.id.root_layout) {
				openContent((PushCommentBean) v.getTag());
			} else if (i == R.id.auchor_iv) {
				openProfile((PushCommentBean) v.getTag());
			}
		}

		// 删除评论和@消息
		private void deleteComment(PushCommentBean bean) {
			if (bean == null)
				return;
			// The record is removed by runtime class and _id, then dropped from mList; the list is
			// refreshed and the events are posted.
			PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
			if (mList != null && mList.contains(bean)) {
				mList.remove(bean);
			}
			notifyDataSetChanged();
			deleteMessage(bean);
		}

		@Override
		public boolean onLongClick(View v) {
			int i = v.getId();
			if (i == R.id.root_layout) {
				final PushCommentBean bean = (PushCommentBean) v.getTag();
				if (bean == null) {
					return false;
				}
				new MessageDialogManager(mAttachedContext)
						.show(new MessageDialogManager.ButtonClickListener() {
							@Override
							public void onConfirmClick() {
								deleteComment(bean);
							}

							@Override
							public void onCancelClick() {
							}
						});
			}
			// The long press is consumed for every view id, so the root's click listener does not
			// also run when the finger lifts.
			return true;
		}

	}

	/**
	 * The row-type ids run from 0 to 6 with no gaps, which is the range ListView expects from
	 * getItemViewType.
	 */
	public final int TYPE_NOTIFICATION = 0;
	public final int TYPE_COMMENT = 1;
	public final int TYPE_FANS = 2;
	public final int TYPE_OFFICIAL = 3;
	public final int TYPE_FOLLOWING = 4;
	public final int TYPE_AREA_CONTROLLER = 5;
	public final int TYPE_PRIVILEGE = 6;

	/**
	 * Must stay greater than every id getItemViewType returns; ListView keeps one recycle pool per
	 * id below this count.
	 */
	private final int VIEW_TYPE_COUNT = 7;
	/**
	 * Holds the same list object the caller passed in, and getList hands that same object back, so
	 * removals done here are seen by the caller.
	 */
	private List<BasePushMessage> mList = null;
	private Context mAttachedContext;
	private LayoutInflater mInflate;

	/**
	 * The list is stored without copying, and it must not be null because getCount, getItem and
	 * getItemViewType read it directly.
	 */
	public SecretaryListAdapter(Context context, List<BasePushMessage> list) {
		mAttachedContext = context;
		mInflate = LayoutInflater.from(mAttachedContext);
		mList = list;
	}

	public List<BasePushMessage> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so the ids of later rows shift down by one after each
		// deletion.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int i) {
		// Maps mType to a row type: 22 and 23 to notification, 24 to comment, 1 to fans, 27 to
		// following, 52 to area controller and 60 to privilege; 25, 26, 28, 118 and any other
		// value go to official.
		BasePushMessage bean = mList.get(i);
		int type = bean.mType;
		if (type == 22
				|| type == 23) {
			// 转发和点赞
			return TYPE_NOTIFICATION;
		} else if (type == 24) {
			// 评论
			return TYPE_COMMENT;
		} else if (type == 1) {
			// 关注
			return TYPE_FANS;
		} else if (type == 26
				|| type == 25
				|| type == 28
				|| type == 118) {
			// 官方信息
			return TYPE_OFFICIAL;
		} else if (type == 27) {
			// 我的小秘书关注的消息
			return TYPE_FOLLOWING;
		} else if (type == 52) {
			return TYPE_AREA_CONTROLLER;
		} else if (type == 60) {
			return TYPE_PRIVILEGE;
		} else {
			// Any unlisted mType is drawn as an official row, so the message must be a
			// PushOfficialBean or the cast in getView fails.
			return TYPE_OFFICIAL;
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// The row type is computed once and used both to pick the holder and to choose the cast in
		// bind.
		int type = getItemViewType(i);
		View convertView = view;
		MessageNotificationViewHolder notificationViewHolder = null;
		MessageCommentViewHolder commentViewHolder = null;
		MessageFansViewHolder fansViewHolder = null;
		MessageOfficialViewHolder officialViewHolder = null;
		FollowedMessageViewHolder followedMessageViewHolder = null;
		AreaControllerViewHolder areaControllerViewHolder = null;
		PrivilegeHolder privilegeHolder = null;
		// With no recycled view, the layout for the type is inflated and a new holder, built with
		// mAttachedContext, is stored in the row's tag.
		if (view == null) {
			if (type == TYPE_NOTIFICATION) {
				// 转发和点赞
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_notification, viewgroup,
						false);
				notificationViewHolder = new MessageNotificationViewHolder(
						mAttachedContext, convertView);
				convertView.setTag(notificationViewHolder);
			} else if (type == TYPE_COMMENT) {
				// 评论
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_comment, viewgroup, false);
				commentViewHolder = new MessageCommentViewHolder(
						mAttachedContext, convertView);
				convertView.setTag(commentViewHolder);
			} else if (type == TYPE_FANS) {
				// 关注的人
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_fans, viewgroup, false);
				fansViewHolder = new MessageFansViewHolder(mAttachedContext,
						convertView);
				convertView.setTag(fansViewHolder);
			} else if (type == TYPE_OFFICIAL) {
				// 官方信息
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_official, viewgroup, false);
				officialViewHolder = new MessageOfficialViewHolder(
						mAttachedContext, convertView);
				convertView.setTag(officialViewHolder);
			} else if (type == TYPE_FOLLOWING) {
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_focus, viewgroup, false);
				followedMessageViewHolder = new FollowedMessageViewHolder(
						mAttachedContext, convertView);
				convertView.setTag(followedMessageViewHolder);
			} else if (type == TYPE_AREA_CONTROLLER) {
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_area_controller, viewgroup, false);
				areaControllerViewHolder = new AreaControllerViewHolder(mAttachedContext,
						convertView);
				convertView.setTag(areaControllerViewHolder);
			} else if (type == TYPE_PRIVILEGE) {
				// Privilege rows reuse the area-controller layout but have their own type id, so
				// their rows always carry a PrivilegeHolder.
				convertView = mInflate.inflate(
						R.layout.list_item_secretary_area_controller, viewgroup, false);
				privilegeHolder = new PrivilegeHolder(mAttachedContext,
						convertView);
				convertView.setTag(privilegeHolder);
			}
		} else {
			// The tag cast is safe only because ListView hands back a recycled view from the same
			// type's pool, whose tag holds the matching holder class.
			if (type == TYPE_NOTIFICATION) {
				// 转发和点赞
				notificationViewHolder = (MessageNotificationViewHolder) view
						.getTag();
			} else if (type == TYPE_COMMENT) {
				// 评论或@
				commentViewHolder = (MessageCommentViewHolder) view.getTag();
			} else if (type == TYPE_FANS) {
				// 关注的人
				fansViewHolder = (MessageFansViewHolder) view.getTag();
			} else if (type == TYPE_OFFICIAL) {
				// 官方信息
				officialViewHolder = (MessageOfficialViewHolder) view.getTag();
			} else if (type == TYPE_FOLLOWING) {
				followedMessageViewHolder = (FollowedMessageViewHolder) view
						.getTag();
			} else if (type == TYPE_AREA_CONTROLLER) {
				areaControllerViewHolder = (AreaControllerViewHolder) view.getTag();
			} else if (type == TYPE_PRIVILEGE) {
				privilegeHolder = (PrivilegeHolder) view.getTag();
			}
		}
		// Each holder's bind takes its own bean class, so the cast relies on getItemViewType
		// having mapped this mType to that holder.
		BasePushMessage bean = mList.get(i);
		if (type == TYPE_NOTIFICATION) {
			// 转发和点赞
			notificationViewHolder.bind((PushNotificationBean) bean);
		} else if (type == TYPE_COMMENT) {
			// 评论或@
			commentViewHolder.bind((PushCommentBean) bean);
		} else if (type == TYPE_FANS) {
			// 关注的人
			fansViewHolder.bind((PushFollowerBean) bean);
		} else if (type == TYPE_OFFICIAL) {
			// 官方信息
			officialViewHolder.bind((PushOfficialBean) bean);
		} else if (type == TYPE_FOLLOWING) {
			followedMessageViewHolder.bind((PushFollowingBean) bean);
		} else if (type == TYPE_AREA_CONTROLLER) {
			areaControllerViewHolder.bind((PushAreaControllerBean) bean);
		} else if (type == TYPE_PRIVILEGE) {
			privilegeHolder.bind((PushPrivilegeBean) bean);
		}

		return convertView;
	}

	/**
	 * Called by every delete path after the row has left mList and the list has been refreshed.
	 */
	private void deleteMessage(BasePushMessage bean) {
		// The del flag is set before posting, so subscribers receive the bean already marked as
		// deleted; a SecretaryUpdateEventBean is then posted as a second, separate event.
		bean.del = 1;
		EventBusManager.getInstance().getEventBus().post(bean);
		EventBusManager.getInstance().getEventBus().post(new SecretaryUpdateEventBean());
	}
}
