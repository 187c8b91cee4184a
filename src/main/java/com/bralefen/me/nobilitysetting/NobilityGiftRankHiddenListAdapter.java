/*
 * Backs the hidden-list screen's ListView with RankInfoBean rows and lets each row's toggle change
 * the server-side hide flag. The activity feeds pages in through setRanks. getView recycles rows
 * through Holder, and bindView fills them, storing the row's bean as a view tag that the two
 * shared click listeners read back. Tapping the toggle calls setHidden with the inverted flag. The
 * item, found again by uid, is updated and the list redrawn only after the server answers errno 0.
 * Tapping the row opens live playback or the user's profile.
 */
package com.bralefen.me.nobilitysetting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NobilityGiftRankHiddenListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Activity activity;
	/**
	 * Rows in display order; setRanks and delete change membership, each followed by
	 * notifyDataSetChanged.
	 */
	private List<RankInfoBean> items = new ArrayList<RankInfoBean>();
	/**
	 * Pixel caps computed once in the constructor from the screen width.
	 */
	private int nameMaxWidth;
	private int liveNameMaxWidth;
	
	/**
	 * Reads the bean from the tag set in bindView. The requested value is 0 when is_hide is 1 and
	 * 1 for any other value. The bean is not changed here; setHidden updates it after the server
	 * confirms.
	 */
	private View.OnClickListener hideToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RankInfoBean rank = (RankInfoBean) v.getTag();
			if (rank != null) {
				if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
					ToastUtils.showToastById(BaseApplication.getContext(),R.string.network_disabled);
					return;
				}
				int tmp_cmd = 0;
				if (rank.is_hide == 1) {
					tmp_cmd = 0;
				} else {
					tmp_cmd = 1;
				}
				setHidden(rank, tmp_cmd);
			}
		}
	};
	
	/**
	 * Rows whose user feed type is "living" open ActivityJumpCenter with the feed's resid as
	 * "playtid". All other rows open PersonalActivity for a result with request code 1001, which
	 * goes to the hosting activity.
	 */
	private View.OnClickListener itemClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RankInfoBean rank = (RankInfoBean) v.getTag();
			if(rank==null){
				return;
			}
			AuchorBean user = rank.user;
			if (user==null) {
				return;
			}
			if(user.feed!=null&&TextUtils.equals(user.feed.type, "living")){
				Intent intent=new Intent(activity,ActivityJumpCenter.class);
				intent.putExtra("playtid", user.feed.resid);
				activity.startActivity(intent);
			}else{
				Intent intent=new Intent(activity,PersonalActivity.class);
				intent.putExtra("userid", user.uid);
				activity.startActivityForResult(intent, 1001);
			}	
		}
	};
	public NobilityGiftRankHiddenListAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity.getApplicationContext());
		// Example: on a 1080px-wide screen where 220dp converts to 660px, names are capped at
		// 420px. getView applies the cap only when it is positive.
		nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220.0F);
		liveNameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(110.0F);
	}

	/**
	 * Null or empty input is ignored even when isFresh is true, so a refresh that returns no rows
	 * keeps the old ones. Otherwise isFresh clears the list before appending.
	 */
	public void setRanks(ArrayList<RankInfoBean> ranks, boolean isFresh) {
		if (ranks == null || ranks.size() <= 0) {
			return;
		}
		if (isFresh) {
			items.clear();
		}
		items.addAll(ranks);
		notifyDataSetChanged();
	}

	private void delete(int index) {
		if (index < 0 || index >= items.size()) {
			return;
		}
		items.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns the first item whose uid matches, or -1. setHidden uses it to find
	 * the row again after the asynchronous reply, because positions may have shifted by then.
	 */
	private int indexOfUid(String uid) {
		int count = getCount();
		int found = -1;
		for (int i = 0; i < count; i++) {
			if (TextUtils.equals(items.get(i).uid, uid)) {
				found = i;
				break;
			}
		}
		return found;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getRank(position);
	}
	
	/**
	 * Out-of-range positions return null instead of throwing.
	 */
	public RankInfoBean getRank(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids change whenever setRanks replaces or prepends rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The first use of a row view inflates it and caches the child lookups in a Holder stored
		// as its tag; recycled views reuse that Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.nobility_hidefollowlist_item,
					null);
			holder.contentLayout = convertView.findViewById(R.id.layout_content);
			holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.img_header);
			holder.nameView = (TextViewWithFont) convertView.findViewById(R.id.tv_name);
			holder.livingIcon = (ImageView) convertView.findViewById(R.id.iv_living);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.tv_sex);
			holder.hideToggle=(ImageView)convertView.findViewById(R.id.nobilityhidesetting_didiaojinchang_image);
			holder.scoreView = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.topDivider = convertView.findViewById(R.id.top_divider);
			if (nameMaxWidth > 0) {
				holder.nameView.setMaxWidth(nameMaxWidth);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches are needed because a recycled view may still carry the other divider
		// state.
		if(position==0){
			holder.topDivider.setVisibility(View.VISIBLE);
		}else{
			holder.topDivider.setVisibility(View.GONE);
		}
		bindView(holder, getRank(position),position);
		return convertView;
	}

	private void bindView(Holder holder,
			RankInfoBean rank,int position) {
		AuchorBean user = rank.user;
		// The bean goes on the toggle and the content layout so the shared listeners know which
		// row was tapped; the position is stored on the toggle under a separate key.
		holder.hideToggle.setTag(rank);
		holder.hideToggle.setTag(R.id.nobilityhidesetting_didiaojinchang_image,
				Integer.valueOf(position));
		holder.contentLayout.setTag(rank);
		// For a null user the listeners are not attached, but a recycled view may keep earlier
		// ones; both listeners return early when the bean's user is null.
		if (user != null) {
			FrescoImageLoader.getInstance().loadImage(holder.avatarView, user.avatar);
			holder.avatarView.setVerified(user.getVerifiedType(),user.getTuHaoMedal());
			holder.nameView.setText(user.getVerifiedName());
			// Gender matching ignores case; any value other than F or M hides the icon.
			if ("F".equalsIgnoreCase(user.gender) ) {
				holder.sexIcon.setVisibility(View.VISIBLE);
				holder.sexIcon
						.setImageResource(R.drawable.ic_sex_female);
			} else if ("M".equalsIgnoreCase(user.gender)) {
				holder.sexIcon.setVisibility(View.VISIBLE);
				holder.sexIcon
						.setImageResource(R.drawable.ic_sex_male);
			} else {
				holder.sexIcon.setVisibility(View.GONE);
			}
			holder.hideToggle.setOnClickListener(hideToggleListener);
			holder.contentLayout.setOnClickListener(itemClickListener);
			boolean isLiving = false;
			if(user.feed!=null&&TextUtils.equals(user.feed.type, "living")){
				isLiving=true;
			}
			if (isLiving) {
				holder.livingIcon.setVisibility(View.VISIBLE);
			} else {
				holder.livingIcon.setVisibility(View.GONE);
			}
		} else {
			holder.avatarView.setImageURI("");
			holder.nameView.setText("");
			holder.sexIcon.setVisibility(View.GONE);
			holder.livingIcon.setVisibility(View.GONE);
		}
		String score = String.valueOf(rank.score);
		holder.scoreView.setText(StringUtils.getString(R.string.contribute_huajiaobi_count, score));
		// The toggle image shows "on" only when is_hide is exactly 1, matching the inversion rule
		// in hideToggleListener.
		if (rank.is_hide == 1) {
			holder.hideToggle
					.setImageResource(R.drawable.icon_toggle_on_bingbing);
		} else {
			holder.hideToggle
					.setImageResource(R.drawable.icon_toggle_off_bingbing);
		}
	}

	/**
	 * Does nothing when the rank or its user is null. Otherwise it posts the user's uid as
	 * "relateid", the requested flag as "is_hide", and the fixed type "1".
	 */
	private void setHidden(final RankInfoBean rank, final int tmp_cmd) {
		if (rank == null) {
			return;
		}
		final AuchorBean user = rank.user;
		if (user != null) {
			JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

				@Override
				public void onResponse(JSONObject response) {
					// Skips the reply if the activity is gone or finishing, so no toast or redraw
					// reaches a closing screen.
					if (activity == null
							|| activity.isFinishing()) {
						return;
					}
					if (response == null) {
						return;
					}
					LivingLog.log("devtester", "榜单隐身设置response===" + response.toString());
					if(response==null){
						return;
					}
					try {
						// getInt throws when "errno" is missing or not numeric; the catch below
						// logs it. On success the item is looked up again by uid instead of using
						// the captured rank, and it is updated only if it is still in the list.
						int error_no = response.getInt("errno");
						if (error_no == 0) {
							int index = indexOfUid(user.getUid());
							if (index >= 0 && index < getCount()) {
								RankInfoBean feedtime = items.get(index);
								feedtime.is_hide = tmp_cmd;
								notifyDataSetChanged();
							}
						} else {
							String message = response.optString("errmsg");
							if (!TextUtils.isEmpty(message)) {
								ToastUtils.showToast(BaseApplication.getContext(), message);
							}
						}
					} catch (Throwable e) {
						LivingLog.log("devtester", "解析出错");
					}
				}

				@Override
				public void onAsyncResponse(JSONObject response) {
				}

				@Override
				public void onFailure(HttpError error, int errno, String message,
						JSONObject response) {
					// Failure only shows a toast; the bean's flag and the toggle image keep their
					// old state.
					if (!TextUtils.isEmpty(message)) {
						ToastUtils.showToast(BaseApplication.getContext(), message);
					}
				}
			};
			Map<String, String> map = new HashMap<String, String>();
			map.put("f", "android_new");
			String url = HttpUtils.buildUrl(HttpConstant.LASHOU.GIFT_RANK_SET_HIDDEN, map);
			SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
			request.addPostParameter("relateid", (Object) user.getUid());
			request.addPostParameter("is_hide", (Object) String.valueOf(tmp_cmd));

			request.addPostParameter("type", (Object) "1");
			HttpClient.addRequest(request);
		}
	}

	/**
	 * View lookups cached per row view by getView and filled by bindView.
	 */
	class Holder {
		View contentLayout;
		RoundedImageView avatarView;
		TextViewWithFont nameView;
		ImageView livingIcon;
		ImageView sexIcon;
		TextView scoreView;
		ImageView hideToggle;
		View topDivider;
	}
}
