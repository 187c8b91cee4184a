/*
 * Feeds the moments list with three row kinds: position 0 is the header for the publishing user,
 * positions 1 to items.size() are moment items, and the row after the last item is the tail. The
 * activity pushes data in through setHeadBean, setItems and setFootBean, and getCount decides from
 * those whether the header and tail rows exist. getView picks the row kind by position, reuses or
 * inflates a layout through a shared ViewHolder, and bindData fills it. Click listeners read a uid
 * or videoid from the clicked view's tag, and the video listener asks the callback for relateId
 * and offset before opening the player.
 */
package com.bralefen.moment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.moment.bean.MomentFootBean;
import com.bralefen.moment.bean.MomentHeadBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;

/**
 * Header and items must be set before rows are bound; item rows read headBean.publishtime to
 * compute each moment's time.
 */
public class MomentAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private final int TYPE_HEADER = 0;
	private final int TYPE_ITEM = 1;
	private final int TYPE_FOOTER = 2;
	/**
	 * Matches the three type constants so the list recycles each row kind only into views of the
	 * same kind.
	 */
	private final int VIEW_TYPE_COUNT = 3;

	private Context context;
	private MomentHeadBean headBean;
	private ArrayList<MomentItemBean> items;
	private MomentFootBean footBean;
	private MomentsAapterCallback callback;
	/**
	 * Implemented by the activity so the video click can pass on the current relateId and paging
	 * offset.
	 */
	public interface MomentsAapterCallback{
		public String getRelateId();
		public String getOffset();
	}
	/**
	 * 视频总数
	 */
	private	int totalCount = 0;
	private String from;

	public MomentAdapter(Context context,String from) {
		super();
		this.context = context;
		this.from = from;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if(position==0) return TYPE_HEADER;
		// The footer follows the last item, so its position comes from the current list size.
		// With 10 items the footer sits at position 11.
		if(position==(null==items?0:items.size()) + 1) return TYPE_FOOTER;
		return TYPE_ITEM;
	}

	/**
	 * A null head is ignored, so the previous header stays.
	 */
	public void setHeadBean(MomentHeadBean headBean) {
		if(null!=headBean){
			this.headBean = headBean;
			totalCount = headBean.smallvideos;
		}
	}
	
	/**
	 * Keeps the given list by reference, so later appends by the caller show up after
	 * notifyDataSetChanged.
	 */
	public void setItems(ArrayList<MomentItemBean> items) {
		if(null!=items){
			this.items = items;
			totalCount = items.size();
		}
	}
	/**
	 * Null is accepted here and removes the tail row from the count.
	 */
	public void setFootBean(MomentFootBean footBean) {
		this.footBean = footBean;
		if(null!=items){
			totalCount = items.size();
		}
	}

	@Override
	public int getCount() {
		// With no items, the header still shows if it has user info, plus the tail row if one is
		// set; with no user info the list is empty.
		if(null==items||items.size()==0){
			//items为空
			if(headBean!=null&&null!=headBean.userInfo){
				//头部数据存在
				if(footBean!=null){
					//尾巴数据存在
					return 2;
				}
				return 1;
			}
			return 0;
		}
		//items存在
		if(totalCount==items.size()&&footBean!=null){
			//最后一页，尾巴存在
			return items.size()+2;
		}
		return items.size()+1;
		
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		int type = getItemViewType(position);
		// A recycled view already has the matching holder in its tag, because row types are
		// recycled separately.
		if(null == convertView){
			switch (type) {
			case TYPE_HEADER:
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.moment_header_view, parent, false);
				vh.headLayout = (RelativeLayout) convertView.findViewById(R.id.moment_head_layout);
				vh.headBg = (SimpleDraweeView) convertView.findViewById(R.id.moment_head_bg);
				vh.headUserIcon = (RoundedImageView) convertView.findViewById(R.id.user_icon);
				vh.headUserName = (TextView) convertView.findViewById(R.id.user_name);
				vh.headUserSex = (ImageView) convertView.findViewById(R.id.user_sex);
				vh.headUserTime = (TextView) convertView.findViewById(R.id.user_time);
				vh.headUserLocation = (TextView) convertView.findViewById(R.id.user_location);
				vh.headUserCount = (TextView) convertView.findViewById(R.id.user_count);
				vh.headFollow = (ImageView) convertView.findViewById(R.id.moment_follow);
				vh.headFollowed = (ImageView) convertView.findViewById(R.id.moment_followed);
				convertView.setTag(vh);
				break;
			case TYPE_ITEM:
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.moment_item_view, parent, false);
				vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.moment_item_layout);
				vh.itemUserIcon = (RoundedImageView) convertView.findViewById(R.id.moment_usericon);
				vh.itemImage = (SimpleDraweeView) convertView.findViewById(R.id.moment_image);
				vh.itemTime = (TextView) convertView.findViewById(R.id.moment_time);
				vh.itemWatches = (TextView) convertView.findViewById(R.id.moment_watches);
				vh.itemPraise = (TextView) convertView.findViewById(R.id.moment_praise);
				vh.itemBest = (TextView) convertView.findViewById(R.id.moment_one);
				vh.centerLine = convertView.findViewById(R.id.moment_center_line);
				convertView.setTag(vh);
				break;
			case TYPE_FOOTER:
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.moment_footer_view, parent, false);
				vh.footerIcon = (RoundedImageView) convertView.findViewById(R.id.footer_icon);
				vh.footerDuration = (TextView) convertView.findViewById(R.id.footer_duration);
				vh.footerWatches = (TextView) convertView.findViewById(R.id.footer_watches);
				vh.footerPraise = (TextView) convertView.findViewById(R.id.footer_praise);
				convertView.setTag(vh);
				break;
			default:
				break;
			}
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		MomentItemBean vo = null;
		if(type==TYPE_ITEM){
			// Item rows start at position 1, so position 1 maps to items[0]; the index is clamped
			// into 0..size-1.
			int index = position - 1;
			if(index<0) index = 0;
			if(index>=items.size()) index = items.size() - 1;
			vo = items.get(index);
		}
		vh.bindData(type,vo,position);
		return convertView;
	}

	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the uid set during binding; an empty tag does nothing.
			String uid = (String) v.getTag();
			if(!TextUtils.isEmpty(uid))
				PersonalActivity.start(context,uid,"",0);
		}
	};

	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String videoid = (String) v.getTag();
			if(TextUtils.isEmpty(videoid)) return;
			if(callback!=null){
				// The whole loaded list is passed along with the clicked video id.
				VideoUtil.openMomentVideo(context, from, callback.getRelateId(), videoid, callback.getOffset(), items);
			}
			// The extra event is only logged when the screen was opened with from equal to
			// "wonderful_moment"; the details event is logged for every video click.
			if(TextUtils.equals(from,"wonderful_moment")){
				EventAgentWrapper.onEvent(context,"roomview_moment");
			}
			EventAgentWrapper.onEvent(context,"click_highlights_details");
		}
	};
	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logged-out users are sent to login instead of following.
			if (!UserUtils.isLogin()) {
				ActivityJumpUtils.jumpLoginActivity((Activity) context);
			}else{
				String uid = (String) v.getTag();
				if(!TextUtils.isEmpty(uid))
					UserNetHelper.follow(uid,"");
			}
		}
	};
	
	/**
	 * One holder type serves all three row kinds; only the fields for the inflated layout are
	 * filled, the rest stay null.
	 */
	class ViewHolder{
		//用户基本信息头部
		public RelativeLayout headLayout;
		public SimpleDraweeView headBg;
		public RoundedImageView headUserIcon;
		public TextView headUserName;
		public TextView headUserTime;
		public ImageView headUserSex;
		public TextView headUserLocation;
		public TextView headUserCount;
		public ImageView headFollow;
		public ImageView headFollowed;
		
		//项内容部分
		public RelativeLayout itemLayout;
		public RoundedImageView itemUserIcon;
		public SimpleDraweeView itemImage;
		public TextView itemTime;
		public TextView itemWatches;
		public TextView itemPraise;
		public TextView itemBest;
		public View centerLine;
		
		//footer部分
		public RoundedImageView footerIcon;
		public TextView footerWatches;
		public TextView footerDuration;
		public TextView footerPraise;
		
		public void bindData(int type ,MomentItemBean vo,int position){
			switch (type) {
			case TYPE_HEADER:
				if(null!=headBean&&null!=headBean.userInfo){
					//用户头部信息
					FrescoImageLoader.getInstance().loadImage(headUserIcon, headBean.userInfo.avatar);
					headUserIcon.setVerified(headBean.userInfo.getVerifiedType(), headBean.userInfo.getTuHaoMedal());
					headUserIcon.setTag(headBean.userInfo.getUid());
					headUserIcon.setOnClickListener(userClickListener);

					headLayout.setTag(headBean.userInfo.getUid());
					headLayout.setOnClickListener(userClickListener);

					FrescoImageLoader.getInstance().loadImage(headBg, headBean.userInfo.avatar_l);
					headUserName.setText(headBean.userInfo.getVerifiedName());
					headUserTime.setText(TimeUtils.formatDateString(headBean.publishtime,StringUtils.getString(R.string.moment_formatter_yyyy_MM_dd)));
					headUserLocation.setText(headBean.location);
					headUserCount.setText(StringUtils.getString(R.string.moment_how_many_wonderful_moments,headBean.smallvideos));
					
					//adjust the max width of name
					int nameWidth = 15;
					
					// Gender matches F or M in either case; any other value hides the icon.
					if("F".equals(headBean.userInfo.gender)||"f".equals(headBean.userInfo.gender)){
						headUserSex.setBackgroundResource(R.drawable.ic_sex_female);
						headUserSex.setVisibility(View.VISIBLE);
					}else if("M".equals(headBean.userInfo.gender)||"m".equals(headBean.userInfo.gender)){
						headUserSex.setBackgroundResource(R.drawable.ic_sex_male);
						headUserSex.setVisibility(View.VISIBLE);
					}else{
						headUserSex.setVisibility(View.GONE);
						nameWidth = 0;
					}
					
					// Example at density 2 with an icon: 15 + 155 = 170 dp, so dip2px(170) = 340 px
					// is taken off the screen width.
					headUserName.setMaxWidth(DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(nameWidth + 155));
					// Follow controls are hidden on the viewer's own header; the followed image
					// opens the profile, the follow image sends a follow request.
					if(!TextUtils.equals(headBean.userInfo.getUid(), UserUtils.getUserId())){
						if(headBean.userInfo.followed){
							headFollowed.setTag(headBean.userInfo.getUid());
							headFollowed.setVisibility(View.VISIBLE);
							headFollow.setVisibility(View.GONE);
							headFollowed.setOnClickListener(userClickListener);
						}else{
							headFollow.setTag(headBean.userInfo.getUid());
							headFollowed.setVisibility(View.GONE);
							headFollow.setVisibility(View.VISIBLE);
							headFollow.setOnClickListener(followClickListener);
						}
					}else{
						headFollowed.setVisibility(View.GONE);
						headFollow.setVisibility(View.GONE);
					}
				}
				break;
			case TYPE_ITEM:
				if(null!=vo){
					//项目数据
					FrescoImageLoader.getInstance().loadImage(itemUserIcon, vo.avatar);
					itemUserIcon.setTag(vo.uid);
					itemUserIcon.setOnClickListener(userClickListener);
					FrescoImageLoader.getInstance().loadImage(itemImage, vo.cover);
					itemLayout.setTag(vo.videoid);
					itemLayout.setOnClickListener(videoClickListener);
					if(vo.is_best==1){
						itemBest.setVisibility(View.VISIBLE);
					}else{
						itemBest.setVisibility(View.GONE);
					}
					long startTime = TimeUtils.parseDateTimeMillis(headBean.publishtime);
					// Seconds from the publish time to this moment: a recordtime 90,000 ms after
					// publishtime gives 90.
					long timeNew = (vo.recordtime-startTime)/1000;					
					itemTime.setText(TimeUtils.formatDuration(timeNew));
					itemWatches.setText(StringUtils.getString(R.string.moment_how_many_paises,NumberUtils.formatNumber(vo.praises)));
					itemPraise.setText(StringUtils.getString(R.string.moment_how_many_views,NumberUtils.formatNumber(vo.watches)));
					if(centerLine!=null){
						// Item positions run 1 to items.size(), so this hides the divider only on
						// the last item; with 10 items, position 10.
						if(position==items.size())
							centerLine.setVisibility(View.GONE);
						else
							centerLine.setVisibility(View.VISIBLE);
					}
				}
				break;
			case TYPE_FOOTER:
				// The tail row reuses the header user's avatar and uid; its numbers come from the
				// foot bean.
				if(null!=headBean&&null!=headBean.userInfo){
					FrescoImageLoader.getInstance().loadImage(footerIcon, headBean.userInfo.avatar);
					footerIcon.setTag(headBean.userInfo.getUid());
					footerIcon.setOnClickListener(userClickListener);
				}
				if(null!=footBean){
					footerWatches.setText(NumberUtils.formatNumber(footBean.watches));
					footerDuration.setText(TimeUtils.formatDuration(footBean.duration));
					footerPraise.setText(NumberUtils.formatNumber(footBean.praises));
				}
				break;
			default:
				break;
			}
		}
	}

	public void setCallback(MomentsAapterCallback callback) {
		this.callback = callback;
	}
}
