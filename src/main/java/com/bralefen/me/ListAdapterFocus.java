/*
 * Binds AuchorBean items into followed-user rows, with the same inflate-or-reuse Holder pattern as
 * the fans adapter. Both the avatar and the row body open the live room for a "living" feed, or
 * else the profile with FocusActivity.REQUEST_CODE_FOCUS. That request code lets
 * FocusActivity.onActivityResult update the follow list. Rows flagged is_hide show a text label in
 * place of the follow button; other rows get a follow button that is enabled only when not yet
 * followed.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

import java.util.List;

public class ListAdapterFocus extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater = null;
	private List<AuchorBean> data = null;
	private int nameMaxWidth;
	private int desMaxWidth;

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AuchorBean bean = (AuchorBean) v.getTag();
			if (bean != null) {
				if (bean.feed != null && TextUtils.equals(bean.feed.type, "living")) {
					Intent intent = new Intent(context, ActivityJumpCenter.class);
					intent.putExtra("playtid", bean.feed.resid);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							PersonalActivity.class);
					intent.putExtra("userid", bean.uid);
					((Activity) context).startActivityForResult(intent,
							FocusActivity.REQUEST_CODE_FOCUS);
				}
			}
		}
	};
	
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AuchorBean bean = (AuchorBean) v.getTag();
			if (bean != null) {
				Intent intent = new Intent(context,
						PersonalActivity.class);
				// Passes the whole bean as a Parcelable under "user_bean", unlike
				// itemClickListener, which passes only the uid as "userid".
				intent.putExtra("user_bean", (android.os.Parcelable) bean);
				((Activity) context).startActivityForResult(intent,
						FocusActivity.REQUEST_CODE_FOCUS);
			}
		}
	};

	@Override
	public Object getItem(int position) {
		return getAuchorBean(position);
	}

	public ListAdapterFocus(Context context, List<AuchorBean> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
		// Both widths shrink as the dip margin grows; for example, on a 1080 px screen where
		// dip2px(220) is 660 and dip2px(160) is 480, the name gets 420 px and the description 600
		// px.
		desMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(160);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	

	public AuchorBean getAuchorBean(int position){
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
			// Each recycled row keeps the Holder set here as its tag; the else branch relies on
			// that to cast the tag back.
			convertView = inflater.inflate(R.layout.list_item_focus, null);
			holder.a = convertView.findViewById(R.id.layout_content);
			holder.b = (GoldBorderRoundedView) convertView.findViewById(R.id.avatar_layout);
			holder.c = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
			holder.e = (ImageView) convertView.findViewById(R.id.focus_iv);
			holder.f = (TextView) convertView.findViewById(R.id.focus_invisible_tv);
			holder.d = (TextViewWithFont) convertView.findViewById(R.id.tv_des);
			holder.g = (ImageView) convertView.findViewById(R.id.tv_sex);
			holder.h = (ImageView) convertView.findViewById(R.id.iv_living);
			holder.i = convertView.findViewById(R.id.top_divider);
			if (nameMaxWidth > 0) {
				holder.c.setMaxWidth(nameMaxWidth);
			}	
			if (desMaxWidth > 0) {
				holder.d.setMaxWidth(desMaxWidth);
			}	
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Re-evaluated on each bind because recycled rows can move between the first and later
		// positions.
		if (position == 0) {
			holder.i.setVisibility(View.VISIBLE);
		} else {
			holder.i.setVisibility(View.GONE);
		}

		bind(holder, getAuchorBean(position), position);

		return convertView;
	}

	private void bind(Holder holder, final AuchorBean auchorBean,
			final int position) {
		
		
		holder.b.loadData(auchorBean, null, 0, 0);
		holder.c.setText(auchorBean.getVerifiedName());
		String verifiedDes = auchorBean.getVerifiedDes();
		if ("F".equalsIgnoreCase(auchorBean.gender)) {
			holder.g.setVisibility(View.VISIBLE);
			holder.g.setImageResource(R.drawable.ic_sex_female);
		} else if ("M".equalsIgnoreCase(auchorBean.gender)){
			holder.g.setVisibility(View.VISIBLE);
			holder.g.setImageResource(R.drawable.ic_sex_male);
		} else {
			holder.g.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(verifiedDes)) {
			holder.d.setText(this.context.getString(R.string.desc_default_text));
		}
		else{
			holder.d.setText(verifiedDes);
		}

		// The avatar shares itemClickListener with the row body, so tapping it also chooses
		// between the live room and the profile.
		holder.b.setTag(auchorBean);
		holder.b.setOnClickListener(itemClickListener);
		
		holder.a.setTag(auchorBean);
		holder.a.setOnClickListener(itemClickListener);

		boolean isLive = auchorBean.feed != null && TextUtils.equals(auchorBean.feed.type, "living");
		if (isLive) {
			holder.h.setVisibility(View.VISIBLE);
		} else {
			holder.h.setVisibility(View.GONE);
		}
		
		// A hidden row swaps the follow button for the label; its enabled state and any listener
		// from an earlier bind remain, but a GONE view takes no taps.
		if (auchorBean.is_hide) {
			holder.f.setVisibility(View.VISIBLE);
			holder.e.setVisibility(View.GONE);
		} else {
			holder.e.setVisibility(View.VISIBLE);
			holder.f.setVisibility(View.GONE);
			
			// Disabling is enough for followed rows: a disabled view ignores the listener kept
			// from a previous bind. When UserUtils.isLogin() is false, tapping opens login.
			if (auchorBean.followed) {
				holder.e.setEnabled(false);
			} else {
				holder.e.setEnabled(true);
				holder.e.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View arg0) {
						if (UserUtils.isLogin()) {
							UserNetHelper.follow(auchorBean.uid, "0");
						}else{
							ActivityJumpUtils.jumpLoginActivity((Activity) context);
						}
					}
				});
			}
		}

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	/**
	 * Holds the subviews found at inflate; the live badge and divider are toggled on every bind.
	 */
	class Holder {
		View a;

		GoldBorderRoundedView b;
		
		TextViewWithFont c;

		TextViewWithFont d;
		
		ImageView e;
		TextView f;
		
		ImageView g;
		
		ImageView h;//直播标识
		
		View i;//头顶的细灰线

		private Holder() {}
	}

}
