/*
 * Chat fragment laid out as a dialog: it sets the title, adds a tappable spacer above the content,
 * and reports closing through OnDismissListen. The spacer first takes a third of the screen
 * height, then follows the soft keyboard height plus the status bar height. Back, tapping the
 * spacer, and goLive all call onDismiss, which ChatConversationDialog uses to finish itself.
 */
package com.bralefen.yuewan.message.chat.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtils;
import com.prinono.zego.uitl.PlayViewUtil;

public class MessageChatDialogFragment extends MessageBaseChatFragment {

	public static final String USER_ID = "user_id";
	public static final String USER_AVATER = "user_avater";
	public static final String USER_NAME = "user_name";
	private TextView titleTv;
	private int statusBarHeight;
	private View spaceView;
	private MessageChatDialogFragment.OnDismissListen mOnDismissListen;


	@Override
	protected void goLive() {
		// Steps back first, then tells the listener so the hosting dialog can close too.
		onBackPressed();
		if (mOnDismissListen != null) {
			mOnDismissListen.onDismiss();
		}
	}

	@Override
	protected void initContentView(View view) {
		titleTv = view.findViewById(R.id.SE);
		// Title order: the fixed mystery title when isFromMystery is set or the conversation has
		// mystery == 1, otherwise the sender's display name; with no sendUser and no mystery flag
		// the title stays as the layout set it.
		if (isFromMystery) {
			titleTv.setText("神秘人");
		} else if (sendUser != null) {
			if (conversation != null && conversation.mystery == 1) {
				titleTv.setText("神秘人");
			} else {
				titleTv.setText(sendUser.getDisplayName());
			}
		}

		View backView = view.findViewById(R.id.uX);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				if (mOnDismissListen != null) {
					mOnDismissListen.onDismiss();
				}
			}
		});

		view.findViewById(R.id.An).setBackgroundResource(R.drawable.Gu);
		messageKeyboardHolder.keyboard.setNotShowPage(true);
		ViewGroup layout = view.findViewById(R.id.Am);
		spaceView = new View(getActivity());
		// Starting height is a third of the screen, for example 640 on a 1920-pixel-tall screen.
		int space = PlayViewUtil.getScreenHeight() / 3;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space);
		spaceView.setLayoutParams(layoutParams);
		// Index 0 puts the spacer above the chat content in the layout.
		layout.addView(spaceView, 0);
		spaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDismissListen != null) {
					mOnDismissListen.onDismiss();
				}
			}
		});
		// The status bar height must be cached before the sizing call below, which adds it to the
		// keyboard height.
		statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity());
		onSoftHeightChangeActivity(messageKeyboardHolder.keyboard.getSoftbordHeight());
	}

	public void setOnDismissListen(MessageChatDialogFragment.OnDismissListen dismissListen) {
		mOnDismissListen = dismissListen;
	}

	@Override
	protected void onListPageShow(int key, int height) {
		// Scrolls to the newest message when a keyboard page opens, and shows eventView only while
		// a page is open.
		layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
		ViewUtils.showView(eventView);
	}

	@Override
	protected void onListPageDismiss() {
		ViewUtils.hideView(eventView);
	}

	@Override
	protected int getContentId() {
		return R.layout.bR;
	}

	@Override
	protected void onSoftHeightChangeActivity(int height) {
		ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
		// The spacer height becomes keyboard height plus status bar height, for example 800 + 60 =
		// 860, and is only reapplied when that sum changes.
		if (layoutParams.height != statusBarHeight + height) {
			layoutParams.height = height + statusBarHeight;
			spaceView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void updateTitle() {
		// Uses the same title rules as initContentView, so later changes to the sender or
		// conversation are reflected.
		if (isFromMystery) {
			titleTv.setText("神秘人");
		} else if (sendUser != null) {
			if (conversation != null && conversation.mystery == 1) {
				titleTv.setText("神秘人");
			} else {
				titleTv.setText(sendUser.getDisplayName());
			}
		}
	}

	public interface OnDismissListen {
		void onDismiss();
	}
}
