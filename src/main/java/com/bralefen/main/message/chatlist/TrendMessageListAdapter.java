/*
 * Renders the rows of a message list from MessageContactBean entries, choosing each row's content
 * by its integer type. The types are private chats, secretary pushes, official notices,
 * unfollowed-sender messages, VIP live requests, group notices, group chats, group join offers, a
 * contacts entry and a notification row. getView inflates or reuses a row view and keeps a Holder
 * as its tag. It resets the Holder's shared widgets, then fills them in one switch on the type.
 * The Holder also runs the unread badge logic and the join-group request, which reads the
 * adapter's anchor and secrecy flag and writes the applied state back into the bean at the
 * Holder's stored position.
 */
package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.main.message.HolderWithRequestTag;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.UserLevelView;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.test.TestMsgUtils;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.SmileUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Row views come from two layouts, so item view types are 0 and 1. Callers own the message list
 * and must call notifyDataSetChanged after changing it.
 */
public class TrendMessageListAdapter extends BaseAdapter {
    public static final String LOG_TAG = "TrendMessageListAdapter";

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Held by reference, not copied. getCount and getMessage read it directly, so the list shows a
	 * caller's change only after notifyDataSetChanged.
	 */
	private List<MessageContactBean> messages = null;

	/**
	 * Receives the ignore action from the notification row. It may stay null, and then a tap on
	 * the ignore image does nothing.
	 */
	private AdapterOclickListener clickListener = null;

	private int unreadStyle = 1;

    /**
     * When true, and the anchor's noble mystery_online flag is set, applyToJoinGroup refuses with
     * a toast instead of sending the request.
     */
    private boolean isAnchorSecret;

    /**
     * getView compares this with each Holder's cachedDisplayMode. On a mismatch the row is
     * inflated again instead of reused.
     */
    private int displayMode;

	//头像显示处理帮助类
	private final LaShouBorderMedalAuchorBeanHelper medalHelper= LaShouBorderMedalAuchorBeanHelper.getInstance();
	
	public static final int VIEW_TYPE_NORMAL = 1;
    
	public static final int VIEW_TYPE_OFFICE = 2;

	/**
	 * The inflater is taken once from the given context, and the message list is kept exactly as
	 * passed in.
	 */
	public TrendMessageListAdapter(Context context,List<MessageContactBean> messages) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.messages = messages;
	}

    public void setAnchorSecret(boolean anchorSecret) {
        isAnchorSecret = anchorSecret;
    }

    public void setClickListener(AdapterOclickListener clickListener) {
		this.clickListener = clickListener;
	}

    /**
     * Notifies only on an actual change, so setting the same mode twice does not rebind the list.
     */
    public void setDisplayMode(int mode) {
        if (displayMode != mode) {
            displayMode = mode;
            notifyDataSetChanged();
        }
    }

	public void setUnreadStyle(int unreadStyle) {
		this.unreadStyle = unreadStyle;
	}
	
	/**
	 * The anchor's uid is sent as the author parameter of the join-group request. When null, an
	 * empty author is sent and the secrecy check is skipped.
	 */
	private AuchorBean anchor;
	
	public void setAnchor(AuchorBean anchor) {
		this.anchor = anchor;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay stable when the list changes.
		return position;
	}

	/**
	 * Type 4 rows get 1 and every other type gets 0. For example, a type 4 row gives 1 and a type
	 * 8 row gives 0. This must match the layout choice in getView, or a recycled view of the wrong
	 * layout would be handed back.
	 */
	@Override
	public int getItemViewType(int position) {
		return 4 == getMessage(position).type ? 1 : 0;
	}

	/**
	 * Two view types, matching the 0 and 1 returned by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Like List.get, this throws IndexOutOfBoundsException for a position outside the list.
	 */
	public MessageContactBean getMessage(int position) {
		return messages.get(position);
	}
	
    /**
     * Builds a square icon span, sized to the T20 dimension on both sides and aligned to the text
     * baseline. It is used for the failed and sending markers in group chat previews.
     */
    private ImageSpan createImageSpan(int resId) {
        ImageSpan span = null;
        Drawable d = context.getResources().getDrawable(resId);
        d.setBounds(new Rect(0, 0, context.getResources().getDimensionPixelSize(R.dimen.T20), context.getResources().getDimensionPixelSize(R.dimen.T20)));
        span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
        return span;
    }

	/**
	 * Binding runs in three stages. It gets a Holder, new or recycled. It resets the widgets that
	 * some types change, so no earlier row's state leaks in. Then it fills the row in a switch on
	 * message.type. An unlisted type falls to default and keeps only the reset state plus the time
	 * and the unread badge.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bingbingView = null;
		MessageContactBean message = getMessage(position);
		Holder holder;
        if (convertView == null) {
            // The layout is picked by type the same way getItemViewType does, so a recycled view
            // always comes from the matching layout.
            if (4 == message.type) {
                bingbingView = inflater.inflate(R.layout.fanbingbing_list_item_office_message, null);
            }else {
                bingbingView = inflater.inflate(R.layout.trendmessage_item, null);
            }
            holder = new Holder(bingbingView);
            holder.setPosition(position);
            // Records the display mode this view was built for, checked when the view is reused
            // later.
            holder.cachedDisplayMode = displayMode;
            bingbingView.setTag(holder);
        } else {
            // A Holder built under another display mode is dropped and the row inflated again,
            // even though convertView has the right view type.
            holder = (Holder) convertView.getTag();
            if (holder.cachedDisplayMode != displayMode) {
                if (4 == message.type) {
                    bingbingView = inflater.inflate(R.layout.fanbingbing_list_item_office_message, null);
                }else {
                    bingbingView = inflater.inflate(R.layout.trendmessage_item, null);
                }
                holder = new Holder(bingbingView);
                holder.setPosition(position);
                holder.cachedDisplayMode = displayMode;
                bingbingView.setTag(holder);
            }else{
            	bingbingView=convertView;
            	// The position is refreshed on reuse because applyToJoinGroup reads it to find the
            	// bean to mark as applied.
            	holder.setPosition(position);
            }
        }
        // Title selection is switched per type, so a recycled title does not keep the selected
        // state of its previous row.
        holder.setTitleSelected(message.type);
        holder.timeText.setVisibility(View.VISIBLE);
        // Default time label. The group notice and group chat cases overwrite it with the time of
        // the conversation's last message.
        holder.timeText.setText(TimeUtils.formatTimeOrWeekday(message.time));
        // Sets the count badge or the dot from bean.unReadNum. Cases 7 and 8 may change them again
        // from the conversation's own unread count.
        holder.bindUnread(message);
        
        holder.levelView.setVisibility(View.GONE);
        // Keeps the alarm icon hidden on every row.
        holder.setAlarmVisible(true);

        // Only the row at index 2 drops its divider; every other index shows it.
        if (position==2) {
            holder.dividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        
        holder.bottomOffset.setVisibility(View.GONE);
        // Only the group notice and contacts cases make the contact title layout visible again.
        holder.contactTitleLayout.setVisibility(View.GONE);
        holder.hulueLayout.setVisibility(View.GONE);
        holder.hulueLayout.setOnClickListener(null);
        
        holder.rightArrow.setVisibility(View.GONE);
        // -1 is opaque white (0xFFFFFFFF). bindGroup changes this background, so it is restored
        // here for recycled rows.
        holder.rootLayout.setBackgroundColor(-1);
        holder.applyGroupText.setVisibility(View.GONE);
        holder.notDisturbIcon.setVisibility(View.GONE);
        
        // Clears the request tag the Holder carries, so a recycled row does not keep the tag from
        // its previous binding.
        holder.requestTag = "";

        GoldBorderRoundedView avatarView = holder.avatarView;
        avatarView.reset();
        switch (message.type) {
            case 1:// 私信会话
                ContactBean contactBean = message.contactBean;
                if (contactBean == null) {
                    avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.head_default), 0, 0);
                    holder.titleText.setText("");
                    holder.contentText.setText("");
                } else {
                // For a known contact, the medal helper sets the avatar and border and receives
                // the whole Holder.
                medalHelper.bindAuchorBean(holder,contactBean,context);
                    holder.titleText.setText(contactBean.getVerifiedName());
                    // Latest status 4 is shown as a draft. The draft label is put before the
                    // snippet and the result goes through the emoji builder. An empty snippet
                    // gives an empty line rather than a bare label.
                    if (contactBean.getLatestStatus() == 4) {
                        if(!TextUtils.isEmpty(contactBean.getSnippet())){
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(StringUtilsLite
                                    .getString(R.string.message_draft) + contactBean.getSnippet());
                            holder.contentText.setText(spannableString);
                        }else{
                            holder.contentText.setText("");
                        }


                    } else {
                        // A snippet that is exactly one type-1 emoji code is shown as raw text.
                        // Anything else, such as a sentence with emoji codes inside it, gets
                        // inline emoji spans.
                        if (!isSimpleEmoji(contactBean.getSnippet())) {
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(contactBean.getSnippet());
                            holder.contentText.setText(spannableString);
                        } else {
                            holder.contentText.setText(contactBean.getSnippet());
                        }
                    }
                }
                
                break;
            case 2:// 秘书
                avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_secretary_new), 2, 0);
                holder.titleText.setText(StringUtils.getString(R.string.message_bralefen_secretary));
                // With no push bean, the secretary row keeps its title and shows an empty content
                // line.
                BasePushMessage pushMessage = message.pushBean;
                if (pushMessage == null) {
                    holder.contentText.setText("");
                    break;
                }
                // The content text depends on the concrete push class. A subclass not checked here
                // falls through to an empty line.
                if (pushMessage instanceof PushCommentBean) {
                    PushCommentBean bean = (PushCommentBean) pushMessage;
                    String giftText = bean.getGiftText();
                    // Order of precedence: a non-empty gift text comes first. Next, a quote with a
                    // user gives the reply wording with the operator's name. Otherwise the comment
                    // wording is used, with the operator's name colored black and the content
                    // label from getTypeName.
                    if (!TextUtils.isEmpty(giftText)) {
                        holder.contentText.setText(giftText);
                    } else if (bean.quote != null && bean.quote.user != null) {
                        holder.contentText.setText(context.getString(R.string.message_who_reply_you_text, bean.operator.getVerifiedName()));
                    } else {
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_comment_who_text, R.color.black, 0, bean.operator.getVerifiedName(), getTypeName(bean.type)));
                    }
                } else if (pushMessage instanceof PushFollowerBean) {
                    PushFollowerBean bean = (PushFollowerBean) pushMessage;
                    // The follow source picks the wording. Empty, live or any unrecognized source
                    // uses the plain follow text with the follower's name and the word for you.
                    // video, liaoliao and kaipa use the follow-from text, with a source label
                    // between the two names.
                    if(TextUtils.isEmpty(bean.fromin)) {
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_who_text, R.color.black, -1, bean.user.getVerifiedName(), StringUtils.getString(R.string.message_you)));

                    }else if(TextUtils.equals(bean.fromin, "live")){
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_who_text, R.color.black, -1, bean.user.getVerifiedName(), StringUtils.getString(R.string.message_you)));

                    }else if(TextUtils.equals(bean.fromin, "video")){
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_from_who_text, R.color.black, -1, bean.user.getVerifiedName(),StringUtils.getString(R.string.sixin_video), StringUtils.getString(R.string.message_you)));

                    }else if(TextUtils.equals(bean.fromin, "liaoliao")) {
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_from_who_text, R.color.black, -1, bean.user.getVerifiedName(),StringUtils.getString(R.string.message_liaoliao), StringUtils.getString(R.string.message_you)));
                    }else if(TextUtils.equals(bean.fromin, "kaipa")){
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_from_who_text, R.color.black, -1, bean.user.getVerifiedName(),StringUtils.getString(R.string.message_kaipa), StringUtils.getString(R.string.message_you)));
                    }else {
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_who_text, R.color.black, -1, bean.user.getVerifiedName(), StringUtils.getString(R.string.message_you)));
                    }

                } else if (pushMessage instanceof PushFollowingBean) {
                    PushFollowingBean bean = (PushFollowingBean) pushMessage;
                    // The followed user's name gets an @ prefix, so a name X appears as @X after
                    // the follower's name.
                    String following = "@" + bean.following.getVerifiedName();
                    holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_follow_who_text, R.color.black, -1, bean.user.getVerifiedName(), following));
                } else if (pushMessage instanceof PushNotificationBean) {
                    PushNotificationBean notificationBean = (PushNotificationBean) pushMessage;
                    String fanText = notificationBean.getAccumulateText();
                    // A non-empty accumulated text comes first. Otherwise mType 22 gives the
                    // praise wording and 23 the forward wording, both with the author's name and
                    // the content label. Any other mType gives an empty line.
                    if (!TextUtils.isEmpty(fanText)) {
                        holder.contentText.setText(fanText);
                    } else if (pushMessage.mType == 22) {//如果有人赞了此人
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_praise_who_text, R.color.black, 0, notificationBean.author.getVerifiedName(), getTypeName(notificationBean.type)));
                    } else if (pushMessage.mType == 23) {//转发
                        holder.contentText.setText(Utils.getColoredText(context, R.string.message_who_forward_who_text, R.color.black, 0, notificationBean.author.getVerifiedName(), getTypeName(notificationBean.type)));
                    } else {
                        holder.contentText.setText("");
                    }

                } else if (pushMessage instanceof PushAreaControllerBean) {
                    // Area controller, privilege and date play pushes all follow one rule. Empty
                    // text gives an empty line, a lone type-1 emoji code is shown raw, and any
                    // other text gets inline emoji spans.
                    PushAreaControllerBean bean = (PushAreaControllerBean) pushMessage;
                    if (!TextUtils.isEmpty(bean.mText)) {
                        String text = bean.mText;
                        if (!isSimpleEmoji(text)) {
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(text);
                            holder.contentText.setText(spannableString);
                        } else {
                            holder.contentText.setText(text);
                        }
                    } else {
                        holder.contentText.setText("");
                    }
                } else if (pushMessage instanceof PushPrivilegeBean) {
                    PushPrivilegeBean bean = (PushPrivilegeBean) pushMessage;
                    if (!TextUtils.isEmpty(bean.mText)) {
                        String text = bean.mText;
                        if (!isSimpleEmoji(text)) {
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(text);
                            holder.contentText.setText(spannableString);
                        } else {
                            holder.contentText.setText(text);
                        }
                    } else {
                        holder.contentText.setText("");
                    }
                } else if (pushMessage instanceof PushDatePlayBean) {
                    PushDatePlayBean bean = (PushDatePlayBean) pushMessage;
                    if (!TextUtils.isEmpty(bean.content_txt)) {
                        String text = bean.content_txt;
                        if (!isSimpleEmoji(text)) {
                            SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(text);
                            holder.contentText.setText(spannableString);
                        } else {
                            holder.contentText.setText(text);
                        }
                    } else {
                        holder.contentText.setText("");
                    }
                } else {
                    holder.contentText.setText("");
                }
                break;

            case 3:// 官方
                avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_office), 2, 0);
                // The cast has no type check, so a type 3 entry must carry a non-null
                // PushOfficialBean, or this throws.
                PushOfficialBean pushOfficial = (PushOfficialBean) message.pushBean;
                holder.titleText.setText(StringUtils.getString(R.string.bralefen_official));
                // The level view doubles as the official badge: its text is cleared and an
                // official icon is set as its background. The reset before the switch hides it
                // again for other rows.
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setText("");
                holder.levelView.setBackgroundResource(R.drawable.official_icon);
                if(TextUtils.isEmpty(pushOfficial.contents)) {
                    holder.contentText.setText("");
                }else{
                    String text = pushOfficial.contents;
                    if (!isSimpleEmoji(text)) {
                        SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(text);
                        holder.contentText.setText(spannableString);
                    } else {
                        holder.contentText.setText(text);
                    }

                }
                break;
            case 5:// 未关注的人的消息
                ContactBean recodBean = message.contactBean;
                avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_unfocus), 2, 0);
                holder.titleText.setText(StringUtilsLite.getString(R.string.message_unfocus_information));
                if (recodBean == null) {
                    holder.contentText.setText("");
                } else {
                    // The sender's verified name and a full-width colon come before the snippet.
                    // The emoji check looks only at the snippet, so a lone emoji code is shown raw
                    // after the name.
                    if (!isSimpleEmoji(recodBean.getSnippet())) {
                        SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(recodBean
                                .getVerifiedName() + "：" + recodBean.getSnippet());
                        holder.contentText.setText(spannableString);
                    } else {
                        holder.contentText.setText(recodBean.getVerifiedName() + "：" + recodBean.getSnippet());
                    }
                }
                break;
            case 6:// VIP直播申请
                ContactBean applyBean = message.contactBean;
                avatarView.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.ic_message_secret), 0, 0);
                holder.titleText.setText(StringUtils.getString(R.string.message_vip_live_request));
                if (applyBean == null) {
                    holder.contentText.setText("");
                } else {
                    // Same name-plus-snippet rule as the unfollowed-messages row, under the VIP
                    // live request title and icon.
                    if (!isSimpleEmoji(applyBean.getSnippet())) {
                        SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(applyBean
                                .getVerifiedName() + "：" + applyBean.getSnippet());
                        holder.contentText.setText(spannableString);
                    } else {
                        holder.contentText.setText(applyBean.getVerifiedName() + "：" + applyBean.getSnippet());
                    }
                }
                break;
            case 7:// 群通知
                // The conversation is used without a null check, so a type 7 entry must carry one.
                Conversation con = message.conversationBean;
                LivingLog.e("trendmsg","-----TYPE_GROUP_NOTICE"+con.getConversationId());
                holder.avatarView.loadData(null,FrescoImageLoader.getResourceUrl(R.drawable.list_group_notice),0,0);
                // With unread notices, the row shows the title, a new-application line and the
                // read-status dot. With none, it hides those and shows only the contact title
                // layout with the group notice label.
                if (con.getUnreadMessageCount() > 0) {
                    holder.contactTitleLayout.setVisibility(View.GONE);
                    holder.titleText.setText(StringUtils.getString(R.string.message_group_notice));

                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                    holder.contentText.setText(StringUtils.getString(R.string.message_new_use_apply));

                } else {

                    holder.contactTitleText.setText(StringUtils.getString(R.string.message_group_notice));
                    holder.contactTitleLayout.setVisibility(View.VISIBLE);
                    holder.readStatusIcon.setVisibility(View.GONE);
                    holder.titleText.setText("");
                    holder.contentText.setText("");
                }
                // The time comes from the conversation's last message, or is blank when there is
                // none. Either way it replaces the default set before the switch.
                Message msg =con.getLastMessage();
                if(msg !=null){
                    holder.timeText.setText(DateUtils.getConverstaionListTime(msg.getMsgTime()));
                }else{
                    holder.timeText.setText("");
                }
                break;
            // With no conversation, the row shows a default avatar and blank text, and the badge
            // stays as bindUnread set it.
            case 8:// 群聊
                Conversation conversationBean = message.conversationBean;

                if (conversationBean == null) {
                    holder.avatarView.loadData(null,FrescoImageLoader.getResourceUrl(R.drawable.head_default),0,0);
                    holder.titleText.setText("");
                    holder.contentText.setText("");
                    break;
                }

                if (conversationBean.isNotDisturb()) {
                    holder.notDisturbIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.notDisturbIcon.setVisibility(View.GONE);
                }
                // In a muted group with unread messages, the row shows only the dot instead of the
                // count badge. Calling bindUnread here repeats the call before the switch, which
                // already set the type 8 badge from bean.unReadNum.
                int unread = conversationBean.getUnreadMessageCount();
                if (unread > 0) {
                    if (!conversationBean.isNotDisturb()) {
                        holder.bindUnread(message);
                    } else {
                        holder.unreadText.setVisibility(View.INVISIBLE);
                        holder.readStatusIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.unreadText.setVisibility(View.INVISIBLE);
                    holder.readStatusIcon.setVisibility(View.GONE);
                }

                // Title and content start blank and are filled only when QChatKitAgent knows the
                // group. Without it, the avatar stays reset and the time keeps its default.
                holder.titleText.setText("");
                holder.contentText.setText("");
                QHGroup qhgroup = QChatKitAgent.getQHGroup(conversationBean.getConversationId());
                if (qhgroup != null) {
                    if (!TextUtils.isEmpty(qhgroup.getAvatar())){
                        // A group avatar URL is loaded straight into the inner avatar image rather
                        // than through loadData.
                        FrescoImageLoader.getInstance().loadImage(avatarView.getAvatar(),qhgroup.getAvatar());
                    }else{
                        holder.avatarView.loadData(null,FrescoImageLoader.getResourceUrl(R.drawable.head_default),0,0);
                    }
                    if (!TextUtils.isEmpty(qhgroup.getGroupName())){
                        holder.titleText.setText(qhgroup.getGroupName());
                    }
                    String detailsbrief = "";
                    ImageSpan is = null;
                    Message lastMessage = conversationBean.getLastMessage();
                    if(lastMessage != null) {
                        // TestMsgUtils builds the plain preview text. An empty result leaves the
                        // content line blank.
                        detailsbrief = TestMsgUtils.getLastMsgBrief(lastMessage);
                        if (!TextUtils.isEmpty(detailsbrief)) {
                            // Received messages may get a prefix. If the user is mentioned, it is
                            // the at-me label. Otherwise, in a muted group with more than one
                            // unread, it is the count label: with 5 unread, the label formatted
                            // with 5 goes before the brief. The brief is then parsed as HTML and
                            // smileys are applied.
                            if (Message.Direct.RECEIVE == lastMessage.getDirect()) {
                                if(conversationBean.getAtMeCount()>0){
                                    detailsbrief = StringUtils.getString(R.string.message_some_one_at) + detailsbrief;
                                }
                                else if(conversationBean.isNotDisturb()){
                                    if(unread > 1){
                                        detailsbrief = StringUtilsLite.getString(R.string.message_sometiao,unread) + detailsbrief;
                                    }
                                }
                                holder.contentText.setText(SmileUtils.getSmiledText(context,Html
                                        .fromHtml(detailsbrief)),TextView.BufferType.SPANNABLE);
                            } else {
                                // Own messages get a status marker: none on SUCCESS, a resend icon
                                // on FAIL, and a sending icon for any other status. In the last
                                // two cases, the text img plus a space is put first as a
                                // placeholder for the icon.
                                if (Message.Status.SUCCESS == lastMessage.getStatus()) {
                                    is = null;
                                } else if (Message.Status.FAIL == lastMessage.getStatus()) {
                                    is = createImageSpan(R.drawable.msg_state_fail_resend);
                                    detailsbrief = "img " + detailsbrief;
                                } else {
                                    is = createImageSpan(R.drawable.list_msg_sending);
                                    detailsbrief = "img " + detailsbrief;
                                }
                                Spanned curr = Html.fromHtml(detailsbrief);
                                Spannable spanImg = Spannable.Factory.getInstance().newSpannable(curr);
                                if (is != null) {
                                    // "img ".length() - 1 is 3, so the span covers characters 0 to
                                    // 3, the word img, which the icon replaces on screen. The
                                    // space after it stays as a gap before the brief.
                                    spanImg.setSpan(is, 0, "img ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                // Smileys are added to the same spannable, so the status icon and
                                // the emoji spans sit side by side.
                                SmileUtils.addSmiles(context, spanImg);
                                holder.contentText.setText(spanImg, TextView.BufferType.SPANNABLE);
                            }
                        } else {
                            holder.contentText.setText("");
                        }
                        // The time is taken from the last message only when the group is known and
                        // a last message exists.
                        holder.timeText.setText(DateUtils.getConverstaionListTime(lastMessage.getMsgTime()));
                    }
                }
                
                break;

            case 9:// 申请加群

            	holder.bindGroup(message);
                break;
                
            case -1:// 通讯录
            	// The contacts entry hides the divider, bottom offset and time, and shows only the
            	// contact title and an arrow.
            	holder.dividerLine.setVisibility(View.GONE);
            	holder.bottomOffset.setVisibility(View.GONE);
            	holder.timeText.setVisibility(View.GONE);
            	String header = FrescoImageLoader.getResourceUrl(R.drawable.contacts_icon);
				holder.avatarView.loadData(null,header,0,0);
				holder.contactTitleText.setText(StringUtils.getString(R.string.message_address_book));
				holder.contactTitleLayout.setVisibility(View.VISIBLE);
            	holder.rightArrow.setVisibility(View.VISIBLE);
            	break;

            // Notification rows use the office layout. They hide the time and show a right arrow
            // instead.
            case 4:// 通知

                holder.bottomOffset.setVisibility(View.GONE);
            	holder.timeText.setVisibility(View.GONE);
            	holder.rightArrow.setVisibility(View.VISIBLE);
                // The push title goes into the content line and the push text into the title line.
                holder.contentText.setText(message.pushBean.mTitle);
            	String	avatarUrl = "";
            	if (message.pushBean.mType == 1) {
					avatarUrl = FrescoImageLoader.getResourceUrl(R.drawable.kefu_icon);
				}
				else {
					avatarUrl = FrescoImageLoader.getResourceUrl(R.drawable.kefu_icon);
				}
                holder.avatarView.loadData(null,avatarUrl,2,0);
                holder.titleText.setText(message.pushBean.mText);
                String uid=UserUtils.getUserId();
                //貴族
    			if(NobilityManager.getInstance().isVipServiceOpen(UserUtils.getNobleId())) {
    				String obilityText=	NobilityManager.getInstance().getVipServiceText2(UserUtils.getNobleId());
    				if(!TextUtils.isEmpty(obilityText)) {
                        holder.titleText.setText(obilityText);
    				}
    			}
                // With more than two rows in the list, the bottom offset is shown. Otherwise the
                // ignore layout is hidden, as the reset already did.
                if (getCount() > 2) {
                    holder.bottomOffset.setVisibility(View.VISIBLE);
                }else{
                    holder.hulueLayout.setVisibility(View.GONE);
                }
                // Tapping the ignore image logs an ignore_unread event and reports this row's
                // position and the image id to clickListener. Without a listener, neither happens.
                holder.hulueImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View paramView) {
                        if (clickListener != null) {
                            EventAgentWrapper.onEvent(context, "ignore_unread");
                            clickListener.onItemAction(position, R.id.hulue_imageview);
                        }
                    }

                });
                break;

            default:
                break;
        }
        return bingbingView;
	}

	/**
	 * Callback for row actions, where viewId tells which control was used. getView passes
	 * R.id.hulue_imageview from the notification row.
	 */
	public interface AdapterOclickListener {
		public void onItemAction(final int position, int viewId);
	}

	/**
	 * Caches a row's widgets once per inflation, so rebinding does not call findViewById again. It
	 * also keeps the display mode it was built under and the row position used by the join
	 * request.
	 */
	class Holder extends HolderWithRequestTag {
        View rootLayout;
		ImageView notDisturbIcon;
		TextView contentText;
		TextView timeText;
		ImageView readStatusIcon;
		UserLevelView levelView;
		TextView unreadText;
		ImageView alarmIcon;
		TextView titleText;

		View dividerLine;
		View bottomOffset;
		RelativeLayout contactTitleLayout;
		TextView contactTitleText;
		RelativeLayout hulueLayout;
		ImageView hulueImage;
		ImageView rightArrow;
		TextViewWithFont applyGroupText;
	    int cachedDisplayMode;

		public Holder(View bingbingView) {
            rootLayout = bingbingView.findViewById(R.id.root_layout);
			notDisturbIcon = (ImageView)bingbingView.findViewById(R.id.not_disturb);
			avatarView = (GoldBorderRoundedView) bingbingView.findViewById(R.id.auchor_iv);
			titleText = (TextView) bingbingView.findViewById(R.id.content_tv);
			contentText = (TextView) bingbingView.findViewById(R.id.tv_content);
			timeText = (TextView) bingbingView.findViewById(R.id.tv_time);
			readStatusIcon = (ImageView) bingbingView.findViewById(R.id.img_read_status);
			levelView = (UserLevelView) bingbingView.findViewById(R.id.user_level_view);
			unreadText = (TextView) bingbingView.findViewById(R.id.tv_unread_num99);
			alarmIcon = (ImageView) bingbingView.findViewById(R.id.img_alarm);
			dividerLine=bingbingView.findViewById(R.id.divider_line);
			bottomOffset = bingbingView.findViewById(R.id.bottom_offset);
			contactTitleLayout=(RelativeLayout)bingbingView.findViewById(R.id.layout_title_contact);
			contactTitleText=(TextView)bingbingView.findViewById(R.id.layout_title_contact_tv);
			hulueLayout = (RelativeLayout) bingbingView.findViewById(R.id.hulue_layout);
			hulueImage = (ImageView) bingbingView.findViewById(R.id.hulue_imageview);
			// The avatar's drawee hierarchy is set to a circle, so every avatar in the list is
			// drawn round.
			GenericDraweeHierarchy hierarchy = avatarView.getAvatar().getHierarchy();

			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				avatarView.getAvatar().setHierarchy(hierarchy);
			}
            rightArrow = (ImageView) bingbingView.findViewById(R.id.right_arrow);
            applyGroupText = (TextViewWithFont) bingbingView.findViewById(R.id.apply_group);
		}
        private int position;
        /**
         * Fills a join-offer row from authorGroupBean. A null bean shows a default avatar and
         * blank text. If the user is already in the group, the button is hidden. Otherwise the
         * background changes and the button shows one of two states: a disabled applied state when
         * the user already applied today, or an apply action wired to applyToJoinGroup.
         */
        public void bindGroup(MessageContactBean bean) {
            AuthorGroupBean authorGroupBean = bean.authorGroupBean;
            // Default background for join rows; it is replaced below when the user is not yet a
            // member.
            rootLayout.setBackgroundColor(Color.parseColor("#FFFEFF"));
            // The listener is cleared first, so a recycled button never keeps a click handler from
            // an earlier row.
            applyGroupText.setOnClickListener(null);
            if (authorGroupBean == null) {
                avatarView.loadData(null,FrescoImageLoader.getResourceUrl(R.drawable.head_default),0,0);
                titleText.setText("");
                contentText.setText("");
            }else{
                if(authorGroupBean.isIn()){
                    applyGroupText.setVisibility(View.GONE);
                }else{
                    rootLayout.setBackgroundColor(Color.parseColor("#FFFEF5"));
                    applyGroupText.setVisibility(View.VISIBLE);
                    if(authorGroupBean.isApplied_today()){
                        applyGroupText.setText(StringUtils.getString(R.string.applyed));
                        applyGroupText.setBackgroundResource(R.drawable.round_gray_btn_bg_normal_bingbing);
                        contentText.setText(StringUtils.getString(R.string.message_join_shouhu));
                        timeText.setVisibility(View.GONE);
                        applyGroupText.setOnClickListener(null);
                    }else{
                        applyGroupText.setText(StringUtils.getString(R.string.apply_for_admission));
                        applyGroupText.setBackgroundResource(R.drawable.pink_btn_selector_bingbing);
                        contentText.setText(StringUtils.getString(R.string.message_join_shouhu));
                        timeText.setVisibility(View.GONE);
                        applyGroupText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                applyToJoinGroup();
                            }
                        });
                    }
                }
                titleText.setText(authorGroupBean.getGname());
                if(authorGroupBean!=null){
                    avatarView.loadData(null,authorGroupBean.getAvatar(),0,0);
                }else{
                    avatarView.loadData(null,FrescoImageLoader.getResourceUrl(R.drawable.head_default),0,0);
                }
            }
        }

        /**
         * Sends the join request for the anchor's group. It stops with a toast when there is no
         * network, or when the anchor is secret and in noble mystery mode. The request goes to the
         * group host's applyJoin path with the anchor uid (empty if there is no anchor) and a
         * fresh trace id. HttpClient runs it.
         */
        private void applyToJoinGroup() {
            if(!NetworkDetector.isNetworkConnected(BaseApplication.getContext())){
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.message_network_bad));
                return ;
            }
            if(isAnchorSecret && anchor!=null && anchor.noble!=null && anchor.noble.mystery_online){
                ToastUtils.showToast(AppEnvLite.getContext(), "主播为神秘人期间,不接收私信");
                return ;
            }
            JsonRequest request = new JsonRequest(0, "http://" + HttpConstant.GROUP_HOST+"/group/applyJoin", new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("from", "living");
                    EventAgentWrapper.onEvent(context, "group_application_personal_page_click",hashMap);
                    applyGroupText.setBackgroundResource(R.drawable.round_gray_btn_bg_normal_bingbing);
                    applyGroupText.setText(StringUtils.getString(R.string.applyed));
                    applyGroupText.setOnClickListener(null);
                    MessageContactBean bean = getMessage(position);
                    if(bean!=null && bean.authorGroupBean!=null){
                        bean.authorGroupBean.setApplied_today(true);
                    }
                    Toast.makeText(context, StringUtils.getString(R.string.fans_commit_success_wait), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                    // The failure toast shows the message followed by the integer argument in
                    // parentheses; for example, message x with 500 shows x(500).
                    Toast.makeText(context, s+"("+i+")", Toast.LENGTH_SHORT).show();
                }
            });
            request.addParam("author", anchor!=null?anchor.getUid():"");
            request.addParam("traceid", CommonUtils.genTraceId());
            HttpClient.addRequest(request);
        }

        /**
         * The mapping is inverted: true makes the alarm icon INVISIBLE and false makes it VISIBLE.
         */
        public void setAlarmVisible(boolean visible){
            alarmIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
        
        /**
         * The title's selected state is off only for private chat rows (type 1) and on for every
         * other type.
         */
        public void setTitleSelected(int type){
        	if(type == 1){
        		titleText.setSelected(false);
        	}else{
        		titleText.setSelected(true);
        	}
        }

        /**
         * Badge rules by type. Types 1 and 8 show a count badge and hide the dot. Every other type
         * shows the dot when unread is positive and never shows the count. Sizes: 1 to 9 use a
         * 16dp circle, 10 to 99 a 21dp-wide pill, and above 99 a 25dp pill reading 99+. For
         * example, 42 unread gives a 21dp width and the text 42.
         */
        public void bindUnread(MessageContactBean bean) {
            int unreadnumber = bean.unReadNum;
            switch (bean.type){
                case 8:
                case 1:
                    if(unreadnumber > 0 ){
                        unreadText.setVisibility(View.VISIBLE);

                        ViewGroup.LayoutParams params = unreadText.getLayoutParams();
                        // Height and width start equal for the single-digit circle, and the wider
                        // cases override the width below.
                        params.height= DisplayUtils.dip2px(16);
                        params.width = params.height;
                        unreadText.setBackgroundResource(R.drawable.unread_msg_oval_bg);

                        if(unreadnumber>9 && unreadnumber<100){	//2位数小于99
                            params.width=DisplayUtils.dip2px(21);
                            unreadText.setLayoutParams(params);
                            unreadText.setText(String.valueOf(unreadnumber));
                            unreadText.setBackgroundResource(R.drawable.unread_msg_99plus_bg);
                        }else if(unreadnumber>99){	//3位数大于99
                            params.width=DisplayUtils.dip2px(25);
                            unreadText.setLayoutParams(params);
                            unreadText.setText("99+");
                            unreadText.setBackgroundResource(R.drawable.unread_msg_99plus_bg);
                        }else{
                            // The params are set again even for one digit, so a recycled badge
                            // shrinks back from a wider width.
                            unreadText.setLayoutParams(params);
                            unreadText.setText(String.valueOf(unreadnumber));
                        }
                    }else{
                        unreadText.setVisibility(View.INVISIBLE);
                    }
                    readStatusIcon.setVisibility(View.INVISIBLE);
                    break;
                default:
                    if (unreadnumber > 0) {
                        readStatusIcon.setVisibility(View.VISIBLE);
                    }else{
                        readStatusIcon.setVisibility(View.INVISIBLE);
                    }
                    unreadText.setVisibility(View.INVISIBLE);

                    break;
            }
        }
        
        /**
         * Shows the level view with the given source and side only when location is 1; otherwise
         * it hides the view.
         */
        public void setLevel(int src, boolean left, int location){
        	if(location == 1){
        		levelView.setVisibility(View.VISIBLE);
        		levelView.setLevel(src, left);
        	}else{
        		levelView.setVisibility(View.GONE);
        	}
        }

        /**
         * Called on every bind so the asynchronous join response finds the current row's bean.
         */
        public void setPosition(int ps){
            position = ps;
        }
	}

	/**
	 * Returns true only for a non-empty snippet that, as a whole, is a key of
	 * EmojiHelper.modelsByCode whose model has type 1. A code with extra text around it, or an
	 * emoji of another type, returns false.
	 */
	public static boolean isSimpleEmoji(String msgSnippet) {
		if (TextUtils.isEmpty(msgSnippet)) {
			return false;
		}
		EmojiModel emojiModel = EmojiHelper.modelsByCode.get(msgSnippet);
		if (emojiModel == null) {
			return false;
		}
		if (emojiModel.type == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sets a contact's snippet much like the private chat case, but any snippet found as an emoji
	 * key is shown raw whatever its model type. Status 4 again puts the draft label first.
	 */
	private void setContactSnippet(ContactBean bean, Holder holder) {
		if (bean.getLatestStatus() == 4) {
			EmojiModel emojiModel = EmojiHelper.modelsByCode.get(bean.getSnippet());
			if (emojiModel == null) {
				SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(StringUtilsLite
						.getString(R.string.message_draft) + bean.getSnippet());
				holder.contentText
						.setText(spannableString);
			} else {
				holder.contentText
						.setText((StringUtilsLite
								.getString(R.string.message_draft) + bean
								.getSnippet()));
			}
		} else {
			EmojiModel emojiModel = EmojiHelper.modelsByCode.get(bean.getSnippet());
			if (emojiModel == null) {
				SpannableString spannableString = EmojiHelper.getInstance().buildInlineSpannable(bean.getSnippet());
				holder.contentText.setText(spannableString);
			} else {
				holder.contentText.setText(bean.getSnippet());
			}
		}
	}

	/**
	 * Maps a content type to its label: 2 playback, 3 picture, 4 video, 5 forwarding, 16 vote. Any
	 * other value, including 0 and 1, gets the live label.
	 */
	private String getTypeName(int type) {
		if (type == 2) {
			return StringUtils.getString(R.string.playback);
		}else if(type == 3){
            return StringUtils.getString(R.string.sixin_picture);
        }else if(type == 4){
            return StringUtils.getString(R.string.sixin_video);
        }else if(type == 5){
            return StringUtils.getString(R.string.forwarding);
        }else if(type == 16){
			return StringUtils.getString(R.string.vote);
		}else {
			return StringUtils.getString(R.string.live);
		}
	}
}
