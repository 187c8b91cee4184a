/*
 * Binds a list of AuchorBean into fan rows showing avatar, name, description, gender icon, live
 * badge and follow button. getView inflates a row only when there is no recycled view and caches
 * its subviews in a Holder kept as the view's tag; bind then fills the row for the current bean.
 * Tapping a row opens the live room when the bean's feed type is "living", or else the profile for
 * result. Tapping the follow button sends a follow request, or opens login when signed out.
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

public class ListAdapterFans extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater = null;
	private List<AuchorBean> data = null;
	private int nameMaxWidth;
	private int desMaxWidth;

	/**
	 * A single listener serves every row, because it reads the bean from the tag that bind sets on
	 * the clicked view.
	 */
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
					Intent intent = new Intent(context, PersonalActivity.class);
					// Casts context to Activity, so the profile branch needs the adapter to be
					// built with an Activity.
					intent.putExtra("userid", bean.uid);
					((Activity) context).startActivityForResult(intent, 1002);
				}
			}
		}
	};

	@Override
	public Object getItem(int position) {
		return getAuchorBean(position);
	}

	public ListAdapterFans(Context context, List<AuchorBean> data) {
		this.context = context;
		// Keeps the caller's list by reference; getCount and getAuchorBean read its current size
		// on each call.
		this.data = data;
		inflater = LayoutInflater.from(context);
		// Each width is DisplayUtils.getScreenWidth() minus DisplayUtils.dip2px(n). When the result is zero or
		// negative, getView leaves the TextView's max width unset.
		nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
		desMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(110);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	

	public AuchorBean getAuchorBean(int position){
		// Only indices 0 to size-1 return a bean; for example, -1 or size returns null.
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
			convertView = inflater.inflate(R.layout.list_item_fans, null);
			holder.a = convertView.findViewById(R.id.layout_content);
			holder.b = (GoldBorderRoundedView) convertView.findViewById(R.id.avatar_layout);
			holder.c = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
			holder.e = (ImageView) convertView.findViewById(R.id.focus_iv);
			holder.d = (TextViewWithFont) convertView.findViewById(R.id.tv_des);
			holder.f = (ImageView) convertView.findViewById(R.id.tv_sex);
			holder.g = (ImageView) convertView.findViewById(R.id.iv_living);
			holder.h = convertView.findViewById(R.id.top_divider);
			// Max widths are applied only when a row is inflated, since they are the same for
			// every row.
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
		
		// Set on every bind because a recycled view may come from position 0; only the first row
		// shows the divider.
		if (position == 0) {
			holder.h.setVisibility(View.VISIBLE);
		} else {
			holder.h.setVisibility(View.GONE);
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
			holder.f.setVisibility(View.VISIBLE);
			holder.f.setImageResource(R.drawable.ic_sex_female);
		} else if ("M".equalsIgnoreCase(auchorBean.gender)){
			holder.f.setVisibility(View.VISIBLE);
			holder.f.setImageResource(R.drawable.ic_sex_male);
		} else {
			holder.f.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(verifiedDes)) {
			// An empty or null description shows the default text instead of leaving the line
			// blank.
			holder.d.setText(this.context.getString(R.string.desc_default_text));
		}
		else{
			holder.d.setText(verifiedDes);
		}

		// Replacing the tag on each bind keeps a recycled row pointing at its current bean for
		// itemClickListener.
		holder.a.setTag(auchorBean);
		holder.a.setOnClickListener(itemClickListener);

		// Uses the same "living" test as itemClickListener, so the badge shows exactly when a tap
		// opens the live room.
		boolean isLive = auchorBean.feed != null && TextUtils.equals(auchorBean.feed.type, "living");
		if (isLive) {
			holder.g.setVisibility(View.VISIBLE);
		} else {
			holder.g.setVisibility(View.GONE);
		}
		
		// A followed row keeps any listener from an earlier bind, but a disabled view does not
		// fire clicks. When UserUtils.isLogin() is false, tapping opens login instead of sending the
		// request.
		if (auchorBean.followed) {
			holder.e.setEnabled(false);
		} else {
			holder.e.setEnabled(true);
			holder.e.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View arg0) {
					if (UserUtils.isLogin()) {
						// The request does not change auchorBean.followed, so the button stays
						// enabled until the row is bound again with new data.
						UserNetHelper.follow(auchorBean.uid, "0");
					}else{
						ActivityJumpUtils.jumpLoginActivity((Activity) context);
					}
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply positions, so they change when the list order changes.
		return position;
	}

	/**
	 * Caches the subviews looked up once at inflate so rebinding a recycled row needs no
	 * findViewById.
	 */
	class Holder {
		View a;

		GoldBorderRoundedView b;
		
		TextViewWithFont c;

		TextViewWithFont d;
		
		ImageView e;
		
		ImageView f;
		
		ImageView g;
		
		View h;//头顶的细灰线

		private Holder() {}
	}
}
