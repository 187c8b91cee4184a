package com.bralefen.imchat.redpacket;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.detail.Comment.DialogPackageUser;
import com.bralefen.im.R;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.model.ImRedPacketBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信红包详情：发送者、留言、自己抢到的数额（openType 0）和领取列表
 */
public class SubsisiaryRedPacketDialog extends Dialog {
	private FragmentActivity activity;
	private ImRedPacketBean redPacket;
	private DialogPackageInfoBean detail;
	private int openType;

	/**
	 * Built from the packet of a chat row; showDetail loads the detail first.
	 */
	public SubsisiaryRedPacketDialog(FragmentActivity activity, ImRedPacketBean redPacket, int openType) {
		super(activity);
		this.activity = activity;
		this.redPacket = redPacket;
		this.openType = openType;
	}

	/**
	 * Built from a loaded detail; show displays it at once.
	 */
	public SubsisiaryRedPacketDialog(FragmentActivity activity, DialogPackageInfoBean detail, int openType) {
		super(activity);
		this.activity = activity;
		this.detail = detail;
		this.openType = openType;
	}

	/**
	 * Loads the packet's detail and shows it; a failed load shows nothing (the helper toasts).
	 */
	public void showDetail() {
		ImRedPacketHelper.getInstance().checkRedPacketDetail(redPacket, new CheckRedPacketDetailListener() {
			@Override
			public void onSuccess(DialogPackageInfoBean infoBean) {
				detail = infoBean;
				if (activity != null && !activity.isFinishing()) {
					show();
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	public void show() {
		if (detail == null) {
			return;
		}
		setContentView(R.layout.dialog_im_redpacket_detail);
		((TextView) findViewById(R.id.im_redpacket_detail_sender)).setText(detail.getVerifiedName());
		((TextView) findViewById(R.id.im_redpacket_detail_comment)).setText(detail.comment);
		TextView amountView = (TextView) findViewById(R.id.im_redpacket_detail_amount);
		amountView.setText(String.valueOf(detail.mamountself));
		amountView.setVisibility(openType == 0 ? TextView.VISIBLE : TextView.GONE);
		List<String> rows = new ArrayList<String>();
		if (detail.receivers != null) {
			for (DialogPackageUser user : detail.receivers) {
				String name = user.getVerifiedName();
				rows.add((TextUtils.isEmpty(name) ? "" : name) + "  " + user.amount);
			}
		}
		((ListView) findViewById(R.id.im_redpacket_detail_receivers)).setAdapter(
				new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
		super.show();
	}
}
