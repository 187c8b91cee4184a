/*
 * Base view holder for a chat bubble row, shared by message subclasses. Each subclass supplies the
 * inner content layout, binds its views and fills it; this class handles the side, timestamp,
 * avatar and send-status icons. onCreate picks the side from the view type, inflates the subclass
 * layout into the content container and wires the avatar click. onSetValues stores the message,
 * delegates the content to setContentValue and fills the common parts. conversation and
 * isFromMystery, set from outside, decide which avatar is shown and whether the sender's profile
 * can be opened.
 */
package com.bralefen.yuewan.message.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.imchat.newVersion.conversation.Conversation;
import com.bralefen.imchat.newVersion.message.XMessage;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.adapter.ItemViewHolder;
import com.bralefen.views.adapter.PositionInfo;
import com.bralefen.yuewan.user.UserDetailActivity;

public abstract class ChatViewHolder<T extends XMessage> extends ItemViewHolder<XMessage>{

	protected int position;
	protected boolean isLeft;

	/**
	 * A subclass that sets this to false gets a plain color background on the content instead of
	 * the side-specific bubble drawable.
	 */
	protected boolean contentRootNeedBg = true;


	TextView date;
	View dividerView;
	SimpleDraweeView avatar;


	ViewGroup content;
	ImageView sendFailed;
	View sending_ic;

	public Conversation conversation;
	public boolean isFromMystery;//神秘人

	protected T mMessage;

	public void setIsLeft(boolean isLeft){
		this.isLeft = isLeft;
	}

	@Override
	public void onCreate(int type) {
		// view types from 1000 up are shown on the left side
		if (type >= 1000)
			isLeft = true;
		else
			isLeft = false;
		date = (TextView) getView().findViewById(R.id.jL);
		dividerView = getView().findViewById(R.id.lq);
		avatar = (SimpleDraweeView) getView().findViewById(R.id.dc);
		content = (ViewGroup) getView().findViewById(R.id.jn);
		sendFailed = (ImageView) getView().findViewById(R.id.Nb);
		sending_ic = getView().findViewById(R.id.Ni);

		// A layout id of 0 or less skips inflation, so initConetentView receives the empty
		// container.
		if (getContentLayoutId() > 0)
			LayoutInflater.from(getContext()).inflate(getContentLayoutId(), content, true);
		initConetentView(content);

		if (contentRootNeedBg) {
			if (isLeft) {
				content.setBackgroundResource(R.drawable.cY);
			} else {
				content.setBackgroundResource(R.drawable.db);
			}
		} else {
			content.setBackgroundResource(R.color.fF);
		}

		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Own messages open the current user's profile. Other messages open the sender's
				// profile, unless the conversation's mystery flag is 1 or isFromMystery is set, in
				// which case a refusal toast is shown instead.
				if(mMessage != null){
					if(mMessage.selfUser != null && mMessage.isSelf){
						UserDetailActivity.start((Activity) getContext(),mMessage.selfUser.getUid(),mMessage.selfUser.getNickname());
					}else if(mMessage.fromUser != null && !mMessage.isSelf){
							boolean isMystery = (conversation != null && conversation.mystery == 1)
									? true
									: false;
								if (isMystery || isFromMystery)//神秘人
									ToastUtils.showToastText(getContext(), "神秘人拒绝你的访问哦~");
								else
							UserDetailActivity.start((Activity) getContext(),mMessage.fromUser.getUid(),mMessage.fromUser.getNickname());
					}
				}
			}
		});
	}
	@Override
	public void onSetValues(XMessage xMessage, PositionInfo pi, Object payload) {
		onSetValues(xMessage, pi);
	}

	@Override
	public void onSetValues(XMessage xMessage, PositionInfo pi) {
		// This is an unchecked cast, so each holder must receive only messages of its own T type.
		mMessage = (T) xMessage;
		position = pi.getPosition();
		setContentValue(mMessage, pi.getPosition());

		if (xMessage.showTime) {
			date.setVisibility(View.VISIBLE);
			date.setText(MessageUtils.formatTime(xMessage.time));
		} else {
			date.setVisibility(View.GONE);
		}
		// Own messages use selfUser's avatar. For other messages, the mystery case loads a fixed
		// placeholder address; otherwise the conversation cover is preferred over fromUser's
		// avatar.
		if(xMessage.isSelf){
			FrescoImageLoader.getInstance().loadRoundedImage(avatar, xMessage.selfUser.getAvatar());
		}else{
			if(isFromMystery){
				FrescoImageLoader.getInstance().loadRoundedImage(avatar, "http://mystery");
			}else{
				if (null != conversation){
					FrescoImageLoader.getInstance().loadRoundedImage(avatar, conversation.cover);
				}else{
					FrescoImageLoader.getInstance().loadRoundedImage(avatar, xMessage.fromUser.getAvatar());
				}
			}
		}


		// Received (left) rows never show send-status icons; only sent rows reflect sendStatus.
		if (isLeft) {
			ViewUtils.makeInvisible(sendFailed);
			ViewUtils.makeInvisible(sending_ic);
		} else {
			updateSendStatus(xMessage);
		}
		sendFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	void updateSendStatus(XMessage xMessage) {
		// Status 0 shows the sending icon, 1 hides both icons and 2 shows the failed icon. Any
		// other value leaves the icons as they were.
		switch (xMessage.sendStatus) {
		case 0: // sending
			ViewUtils.makeInvisible(sendFailed);
			ViewUtils.showView(sending_ic);
			break;
		case 1: // success
			ViewUtils.makeInvisible(sendFailed);
			ViewUtils.makeInvisible(sending_ic);
			break;
		case 2:// failed
			ViewUtils.showView(sendFailed);
			ViewUtils.makeInvisible(sending_ic);
			break;
		default:
			break;
		}
	}

	protected abstract void setContentValue(T message, int position);

	protected abstract int getContentLayoutId();

	protected abstract void initConetentView(View content);

	@Override
	public int getLayoutId() {
		// Reads the current isLeft, which setIsLeft can set and onCreate overwrites from the view
		// type.
		if(isLeft){
			return R.layout.hJ;
		}else{
			return R.layout.hK;
		}
	}
}
