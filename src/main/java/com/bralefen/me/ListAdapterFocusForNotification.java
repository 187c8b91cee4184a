/*
 * Lists followed users, each with a toggle for that user's live notifications. bind loads the
 * avatar through Fresco and shows the verification mark, name, description (hidden when empty),
 * level and a toggle image chosen from the bean's notice flag. A toggle tap reports through
 * NoticeChangeListener and sends setLiveNotice; a row tap opens the profile for result. The host
 * sets the listener through setNoticeChangeListener, and every call checks it for null first.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.UserLevelView;

import java.util.List;

public class ListAdapterFocusForNotification extends BaseAdapter {

	private Context context;
	
	private Handler handler = null;
	private LayoutInflater inflater = null;
	private List<AuchorBean> data = null;
	private int nameMaxWidth;
	/**
	 * Public and settable through setNoticeChangeListener; while it is null, toggle taps still
	 * send requests but report nothing.
	 */
	public NoticeChangeListener noticeChangeListener;

	@Override
	public Object getItem(int position) {
		return getAuchorBean(position);
	}

	public ListAdapterFocusForNotification(Context context, List<AuchorBean> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	

	public AuchorBean getAuchorBean(int position){
		// Out-of-range positions, such as -1 or size, return null instead of throwing.
		if (position >= 0 && position < data.size()) {
			return data.get(position);
		}
		return null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_item_focus_for_notification, null);
			holder.a = convertView.findViewById(R.id.layout_content);
			holder.b = (RoundedImageView) convertView.findViewById(R.id.img_header);
			holder.c = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
			holder.d = (UserLevelView) convertView.findViewById(R.id.fans_list_item_level);
			holder.f = (ImageView) convertView.findViewById(R.id.img_add);
			holder.e = (TextViewWithFont) convertView.findViewById(R.id.tv_des);
			// Applied only on inflate; a zero or negative width leaves the TextView's max width
			// unset.
			if (nameMaxWidth > 0) {
				holder.c.setMaxWidth(nameMaxWidth);
			}	
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		

		bind(holder, getAuchorBean(position), position);
		convertView.setTag(holder);

		return convertView;
	}

	private void bind(Holder holder, final AuchorBean auchorBean,
			final int position) {
		//头像
		FrescoImageLoader.getInstance().loadImage(holder.b, auchorBean.avatar);
		holder.b.setVerified(auchorBean.getVerifiedType(),auchorBean.getTuHaoMedal());
		//姓名
		holder.c.setText(auchorBean.getVerifiedName());
		String verifiedDes = auchorBean.getVerifiedDes();
		holder.e.setText(verifiedDes);
		// The text is set first and then the view is hidden when empty, so an empty description
		// takes no space.
		if (TextUtils.isEmpty(verifiedDes)) {
			holder.e.setVisibility(View.GONE);
		}else {
			holder.e.setVisibility(View.VISIBLE);
		}
		
		holder.d.setLevel(auchorBean.level, auchorBean.isOfficial());
		
		//通知
		if (auchorBean.notice) {
			holder.f.setImageResource(R.drawable.icon_toggle_on_bingbing);
		}else {
			holder.f.setImageResource(R.drawable.icon_toggle_off_bingbing);
		}
		
		holder.f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning notices off is always sent. Turning them on needs
				// NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext()) to be true; if not, only
				// onNotificationDisabled is called and no request goes out.
				String notice = "";//是否接收推送
				// For example, with notice true the request sends "N" and the listener gets false;
				// with notice false and system notifications on, it sends "Y" and the listener
				// gets true.
				if (auchorBean.notice) {
					notice = "N";

				}else{
					boolean enable = NotificationsUtils.isNotificationEnabled(AppEnvLite.getAppContext());
					if (!enable) {
						if (noticeChangeListener!=null) {
							noticeChangeListener.onNotificationDisabled();
						}
						return;
					}
					notice = "Y";
				}
				if (noticeChangeListener!=null) {
					noticeChangeListener.onNoticeChanged(!auchorBean.notice);
				}
				// Sent with a null callback, so the outcome of the request does not reach this
				// adapter.
				UserHttpManager.getInstance().setLiveNotice(auchorBean.uid, notice, null);
			}
		});

		holder.a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(new Intent(context, PersonalActivity.class));
				intent.putExtra("userid", auchorBean.uid);
				((Activity) context).startActivityForResult(intent, 1001);
			}
		});
	}

	public void setNoticeChangeListener(NoticeChangeListener noticeChangeListener) {
		this.noticeChangeListener = noticeChangeListener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		View a;

		RoundedImageView b;
		
		TextViewWithFont c;

		UserLevelView d;
		
		TextViewWithFont e;
		
		ImageView f;

		private Holder() {}
	}
	
	/**
	 * onNoticeChanged receives the requested new state before the request is sent;
	 * onNotificationDisabled fires instead when system notifications are off and the user tries to
	 * turn notices on.
	 */
	interface NoticeChangeListener{
		void onNoticeChanged(boolean noticeStatus);
		void onNotificationDisabled();
	}
}
