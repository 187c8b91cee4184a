/*
 * Adapter for a list of recommended users that also shows loading, empty, error and header rows,
 * chosen by each ItemDataStar's type. At construction it measures the height full-screen rows
 * should take and loads its fixed strings. getView builds or recycles a row with a shared Holder,
 * then bindItem fills a user row: avatar, name, introduction, follow icon and up to three feed
 * thumbnails in a ThreeGridView. Clicks on thumbnails, the follow icon and the user area open the
 * matching screen, send a follow request or open the profile; error rows call the
 * ErrorReloadInterface to reload.
 */
package com.bralefen.recommend;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.recommend.beans.StarItemBean;
import com.bralefen.recommend.views.PhotoTextImageView;
import com.bralefen.recommend.views.ThreeGridView;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.common.ViewItemEmpy;
import com.bralefen.views.common.ViewItemError;
import com.bralefen.views.common.ViewItemLoading;

import java.util.List;

public class ListAdapterStars extends BaseAdapter {
	private Fragment fragment= null;
	private FragmentActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * The caller's list is held directly, not copied, so the caller must call notifyDataSetChanged
	 * after changing it.
	 */
	private List<ItemDataStar> items = null;
	/**
	 * Pixel height given to loading, empty and error rows so they fill the visible area below the
	 * bars.
	 */
	private int listHeight = 0;
	private ErrorReloadInterface errorReloadListener = null;
	private String recommendTitle = "";
	private String defaultIntro = "";

	/**
	 * One holder class serves every view type; only the fields for the row's own type are set.
	 */
	class Holder {
		ThreeGridView gridView;
		RoundedImageView headerImg;
		TextViewWithBlodFont nameTv;
		TextViewWithFont introduceTv;
		View userLayout;
		ImageView focusIv;
		/**
		 * The follow icon from the layout, kept so a recycled row can go back to it after showing
		 * the followed icon.
		 */
		Drawable focusDefaultDrawable;
		TextViewWithFont sumStarsTv;
		TextView emptyView;
		View errorView;

		private Holder() {
		}
	}

	public ListAdapterStars(Fragment fragment, FragmentActivity activavity, List<ItemDataStar> itemList) {
		this.fragment = fragment;
		this.activity = activavity;
		this.inflater = this.activity.getLayoutInflater();
		this.items = itemList;
		// Measured once here, so later changes to the window size are not reflected.
		computeListHeight();
		loadStringResources();
	}

	public void setErrorReloadListener(ErrorReloadInterface listener) {
		this.errorReloadListener = listener;
	}

	private void computeListHeight() {
		Resources resources = this.activity.getResources();
		Rect windowRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
		// Visible frame height minus top bar, bottom padding and indicator; e.g. a frame from 50
		// to 1920 gives 1870 before the three dimensions are subtracted.
		listHeight = windowRect.bottom - windowRect.top;
		listHeight -= resources.getDimensionPixelSize(R.dimen.top_bar_height);
		listHeight -= resources.getDimensionPixelSize(R.dimen.home_padding_bottom);
		listHeight -= resources.getDimensionPixelSize(R.dimen.indicator_height);
	}

	private void loadStringResources() {
		Resources resources = this.activity.getResources();
		recommendTitle = StringUtils.getString(R.string.recommend_users, new Object[0]);
		defaultIntro = resources.getString(R.string.star_introduce_default);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ItemDataStar getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Types 0 to 4 as listed in getView; getItemViewType returns ItemDataStar.type unchanged,
		// so every item's type must fall in that range.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		ItemDataStar dataStar = items.get(position);
		return dataStar.type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end gets no view.
		if (position >= getCount()) {
			return null;
		}
		Holder holder = null;
		int type = getItemViewType(position);
		ItemDataStar dataStar = getItemAt(position);
		// view types: 0 loading, 1 empty, 2 error, 3 star item, 4 header
		if (convertView == null) {
			holder = new Holder();
			if (type == 3) {
				convertView = inflater.inflate(R.layout.list_item_stars, null);
				findHolderViews(dataStar, convertView, holder, position);
			} else if (type == 4) {
				convertView = inflater.inflate(R.layout.list_item_stars_header, null);
				holder.sumStarsTv = (TextViewWithFont) convertView.findViewById(R.id.tv_sum_stars);
			} else if (type == 2) {
				convertView = new ViewItemError(activity, listHeight);
				holder.errorView = convertView;
			} else if (type == 1) {
				ViewItemEmpy emptyView = new ViewItemEmpy(activity, listHeight);
				convertView = emptyView;
				holder.emptyView = emptyView.getTextView();
			} else if (type == 0) {
				convertView = new ViewItemLoading(activity, listHeight);
			}
			// The holder rides on the row as its tag so a recycled row skips the lookups above.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (type == 3) {
			bindItem(dataStar, convertView, holder, position);
		} else if (type == 4) {
			holder.sumStarsTv.setText(recommendTitle);
		} else if (type == 2) {
			// Set on each bind; it calls onRefresh only when a reload listener has been supplied.
			holder.errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (errorReloadListener != null) {
						errorReloadListener.onRefresh();
					}
				}
			});
		}
		return convertView;
	}

	private void findHolderViews(ItemDataStar dataStar, View convertView, Holder holder, int position) {
		holder.gridView = (ThreeGridView) convertView.findViewById(R.id.three_grid_view);
		holder.headerImg = (RoundedImageView) convertView.findViewById(R.id.img_header);
		holder.nameTv = (TextViewWithBlodFont) convertView.findViewById(R.id.tv_name);
		holder.introduceTv = (TextViewWithFont) convertView.findViewById(R.id.tv_introduce);
		holder.userLayout = convertView.findViewById(R.id.layout_user);
		holder.focusIv = (ImageView) convertView.findViewById(R.id.focus_iv);
		// Read before any bind changes the image, so it holds the layout's own icon.
		holder.focusDefaultDrawable = holder.focusIv.getDrawable();
	}

	private void bindItem(final ItemDataStar item, final View convertView, final Holder holder,
						  final int position) {
		final PhotoTextImageView imgLeft = holder.gridView.getLeftView();
		final PhotoTextImageView imgCenter = holder.gridView.getCenterView();
		final PhotoTextImageView imgRight = holder.gridView.getRightView();

		// Requires starItemBean and its user to be non-null.
		final AuchorBean user = item.starItemBean.user;
		FrescoImageLoader.getInstance().loadImage(holder.headerImg, user.avatar);
		String authName = user.getVerifiedName();
		// Falls back to the numeric uid when the verified name is empty.
		holder.nameTv.setText(TextUtils.isEmpty(authName) ? String.valueOf(user.uid) : authName);
		holder.introduceTv.setText(TextUtils.isEmpty(user.signature) ? defaultIntro : user.signature);
		holder.headerImg.setVerified(user.getVerifiedType(), user.getTuHaoMedal());
		LivingLog.e("list-stars", "setNormalItem: " + user.followed);
		// A followed user's icon is disabled, so it fires no click and no second follow request is
		// sent.
		if (!user.followed) {
			holder.focusIv.setEnabled(true);
			holder.focusIv.setImageDrawable(holder.focusDefaultDrawable);
		} else {
			holder.focusIv.setEnabled(false);
			holder.focusIv.setImageResource(R.drawable.rank_list_item_followed_icon);
		}

		// Shows at most three feeds: 5 feeds gives 3, 2 gives 2, and a null list gives 0.
		int showNum = item.starItemBean.feeds == null ? 0
				: (item.starItemBean.feeds.size() > 3 ? 3 : item.starItemBean.feeds.size());
		holder.gridView.setPhotoViewShow(showNum);
		for (int i = 0; i < showNum; ++i) {
			BaseFocusFeed feed = item.starItemBean.feeds.get(i);
			boolean isVr = false;
			boolean isPrivacy = false;
			// Only live and replay feeds carry VR and privacy flags; other feeds show both as
			// false.
			if (feed instanceof LiveFeed) {
				LiveFeed liveFeed = (LiveFeed) feed;
				isVr = liveFeed.isVR();
				isPrivacy = liveFeed.isPrivacy();
			} else if(feed instanceof ReplayFeed) {
				ReplayFeed replayFeed = (ReplayFeed) feed;
				isVr = replayFeed.isVR();
				isPrivacy = replayFeed.isPrivacy();
			}
			// Feed index picks the slot: 0 left, 1 center, 2 right.
			if (i == 0) {
				FrescoImageLoader.getInstance().loadImage(imgLeft.getCover(), feed.image);
				imgLeft.setType(feed.type, feed.watches, isVr, feed.location, isPrivacy);
			} else if (i == 1) {
				FrescoImageLoader.getInstance().loadImage(imgCenter.getCover(), feed.image);
				imgCenter.setType(feed.type, feed.watches, isVr, feed.location, isPrivacy);
			} else if (i == 2) {
				FrescoImageLoader.getInstance().loadImage(imgRight.getCover(), feed.image);
				imgRight.setType(feed.type, feed.watches, isVr, feed.location, isPrivacy);
			}
		}

		holder.gridView.setOnItemClickListener(new ThreeGridView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				ItemDataStar itemData = item;
				// The grid reports the slot index, which is also the feed's index in the list,
				// since slots were filled in order.
				BaseFocusFeed feed = itemData.starItemBean.feeds.get(position);
				onFeedClick(feed);
			}
		});

		holder.focusIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(v.getContext(), "default_follow_click");
				// Without a login the login screen opens with the "dialog" extra instead of
				// sending the request.
				if (!UserUtils.isLogin()) {
					Intent intent = new Intent(activity, LoginAndRegisterActivity.class);
					intent.putExtra("dialog", true);
					activity.startActivity(intent);
				} else {
					// Sends a follow only; a followed icon is disabled, so there is no unfollow
					// path from here.
					UserNetHelper.follow(user.uid, "0");
				}
			}
		});

		holder.userLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventAgentWrapper.onEvent(v.getContext(), "default_anchor_click");
				Intent intentPersonal = new Intent(new Intent(activity, PersonalActivity.class));
				intentPersonal.putExtra("userid", user.uid);
				// Started through the fragment so the result with request code 1000 goes to the
				// fragment's onActivityResult.
				fragment.startActivityForResult(intentPersonal, 1000);
			}
		});
	}

	/**
	 * Opens the screen for the feed's type: 1 live, 2 replay, 3 picture detail, 4 video detail;
	 * any other type shows a tip. A type 1 feed must be a LiveFeed because it is cast without a
	 * check.
	 */
	private void onFeedClick(BaseFocusFeed feed) {
		if (feed.type == 1) {
			LiveFeed liveFeed = (LiveFeed) feed;
			EventAgentWrapper.onEvent(activity, "default_live_click");
			// A VR live feed shows a notice instead of opening the watch screen.
			if (liveFeed.isVR()) {
				ToastUtils.showToast(activity, StringUtils.getString(R.string.numbered_mode, new Object[0]));
			} else {
				WatchesListActivity.WatchIntent.start(activity, liveFeed, Events.VideoFrom.FOCUSES.name(), 0, "", 0);
			}
		} else if (feed.type == 2) {
			EventAgentWrapper.onEvent(activity, "default_playback_click");
			ReplayActivity.startFeed(activity, feed, Events.VideoFrom.FOCUSES.name());
		} else if (feed.type == 3) {
			Intent picture = new Intent(activity, ActivityPictureDetail.class);
			picture.putExtra("relateid", feed.relateid);
			activity.startActivity(picture);
		} else if (feed.type == 4) {
			Intent video = new Intent(activity, VideoDetailActivity.class);
			video.putExtra("relateid", feed.relateid);
			activity.startActivity(video);
		} else {
			ToastUtils.showToast(BaseApplication.getContext(),
					StringUtils.getString(R.string.views_numbered_mode_tip, new Object[0]));
		}
	}
}
