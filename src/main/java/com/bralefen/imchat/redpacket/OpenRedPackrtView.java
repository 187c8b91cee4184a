package com.bralefen.imchat.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.detail.Comment.DialolgGrabBean;
import com.bralefen.im.R;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.imchathelper.OpenRedPacketListener;
import com.bralefen.imchat.model.ImRedPacketBean;

/**
 * 拆私信红包：显示发送者与留言。mode 0 可拆，拆开后显示红包详情；mode 1 红包已过期，只显示提示
 */
public class OpenRedPackrtView extends Dialog implements View.OnClickListener {
	private Activity activity;
	private ImRedPacketBean redPacket;
	private DialogPackageInfoBean info;
	private int mode;

	public OpenRedPackrtView(Activity activity, ImRedPacketBean redPacket, DialogPackageInfoBean info, int mode) {
		super(activity);
		this.activity = activity;
		this.redPacket = redPacket;
		this.info = info;
		this.mode = mode;
		setContentView(R.layout.dialog_im_redpacket_open);
		((TextView) findViewById(R.id.im_redpacket_open_sender)).setText(info != null ? info.getVerifiedName() : "");
		((TextView) findViewById(R.id.im_redpacket_open_comment)).setText(
				mode == 1 ? activity.getString(R.string.imchat_redpacket_expire) : (redPacket != null ? redPacket.comment : ""));
		Button openButton = (Button) findViewById(R.id.im_redpacket_open_button);
		openButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		openButton.setOnClickListener(this);
	}

	/**
	 * Opens the packet; on success the detail follows in a SubsisiaryRedPacketDialog.
	 */
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		ImRedPacketHelper.getInstance().openRedPacket(activity, redPacket, new OpenRedPacketListener() {
			@Override
			public void onSuccess(DialolgGrabBean bean) {
				dismiss();
				ImRedPacketHelper.getInstance().checkRedPacketDetail(redPacket, new CheckRedPacketDetailListener() {
					@Override
					public void onSuccess(DialogPackageInfoBean detail) {
						if (activity instanceof FragmentActivity && !activity.isFinishing()) {
							new SubsisiaryRedPacketDialog((FragmentActivity) activity, detail, 0).show();
						}
					}

					@Override
					public void onFailed() {
					}
				});
			}

			@Override
			public void onFailed() {
				dismiss();
			}
		});
	}
}
