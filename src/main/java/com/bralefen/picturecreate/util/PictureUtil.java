/*
 * Helpers that open picture screens from feed data. startPictureDetail filters the feed list down
 * to image feeds, hands them to PicsPagerManager and starts the detail activity at the tapped
 * feed's position. openPhotoBrowse fetches a feed by relate id, then either starts the browse
 * activity or shows an error toast.
 */
package com.bralefen.picturecreate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.main.feed.photobrowse.PhotoBrowseActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.picturecreate.PicsPagerManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 成片工具类
 */

public class PictureUtil {
	
	/**
	 * Intent extra keys for the feed parcelable, its relate id and the start index within the
	 * pager list.
	 */
	public static final String EXTRA_PHOTO_INFO = "photo_info";
	public static final String EXTRA_RELATE_ID = "relateid";
	public static final String EXTRA_POS = "pic_cur_pos";
	public static final String TAG = "PictureUtil";

	/**
	 * 启动图片详情页
	 */
	public static void startPictureDetail(Context context, BaseFocusFeed info, List<BaseFeed> data) {
		// Nothing is opened without a relate id, since it is both the key matched in the pager
		// list and an intent extra.
		if(info == null || info.relateid == null) {
			return;
		}

		ArrayList<Parcelable> parcelables = new ArrayList<>();

		// The filtered list is shared through PicsPagerManager rather than the intent; only pos
		// and the relate id travel as extras.
		int pos = collectPictureFeeds(parcelables, info.relateid, data);
		PicsPagerManager.getInstance().setFocusFeeds((List) parcelables);

		Intent intent = new Intent(context, ActivityPictureDetail.class);
		intent.putExtra(EXTRA_RELATE_ID, info.relateid);
		intent.putExtra(EXTRA_POS, pos);
		context.startActivity(intent);
	}

	/**
	 * 收集图片Feeds
	 */
	private static int collectPictureFeeds(ArrayList<Parcelable> result, String newsfocuid, List<BaseFeed> newsfeeds) {
		// pos stays 0 when no feed matches, so the detail page then opens at the first image; if
		// several feeds match, the last one wins.
		int pos = 0;
		int index = 0;
		for(BaseFeed temp : newsfeeds) {
			if (temp == null || !(temp instanceof BaseFocusFeed)) {
				continue;
			}
			BaseFocusFeed feed = (BaseFocusFeed)temp;
			// 3 = image feed
			if (feed.getRealType() != 3) {
				continue;
			} 
			// The index counts only kept image feeds. Example: image A, text B, image C with C's
			// relate id gives result A, C and returns 1.
			if (TextUtils.equals(feed.relateid, newsfocuid)) {
				pos = index;
			}
			result.add(feed);
			++index;
		}
		return pos;
	}

	/**
	 * 获取图片URL
	 */
	public static String getImageUrl(BaseFocusFeed info) {
		// A forward feed is replaced by its original post when one is present, so a reshared image
		// yields the original's URL. A forward with no origin, or any non-image feed, returns an
		// empty string.
		if(info instanceof ForwardFeed) {
			BaseFocusFeed origin = ((ForwardFeed) info).origin;
			if (origin != null) {
				info = origin;
			}
		}
		if(info!=null&&info instanceof ImageFeed) {
			ImageFeed imageFeed = (ImageFeed) info;
			return imageFeed.image;
		}
		return "";
	}

	/**
	 * 启动图片浏览页面
	 */
	public static void openPhotoBrowse(final Context context, final String relateId) {

		VideoUtil.requestFeedDetail(relateId, new ModelRequestListener() {
			@Override
			public void onAsyncResponse(Object response) {
				BaseFocusFeed data = (BaseFocusFeed) response;
				handleAsyncFeed(data);
			}

			@Override
			public void onResponse(Object response) {
				BaseFocusFeed data = (BaseFocusFeed) response;
				showPhotoBrowse(data);
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, Object response) {
				BaseFocusFeed result = (BaseFocusFeed)response;
				showError(error, errno, message, result);
			}


			public void showPhotoBrowse(BaseFocusFeed feed) {
				// A missing feed or real feed passes an empty message, so showError falls back to
				// the generic failure text.
				if (feed == null || feed.getRealFeed() == null) {
					showError(null, -1, "", feed);
					return;
				}

				// A reshare whose original was deleted uses code 1506, which showError maps to the
				// not-exist message.
				if(feed.isForwardAndOriginDeleted()) {
					showError(null, 1506, StringUtils.getString(R.string.picturecreate_not_exist), feed);
					return;
				}

				Intent intent = new Intent(context, PhotoBrowseActivity.class);
				intent.putExtra(EXTRA_PHOTO_INFO, (Parcelable)feed);
				intent.putExtra(EXTRA_RELATE_ID, relateId);
				context.startActivity(intent);
				// Passing 0 for both animations removes the activity transition; only an Activity
				// context can do this.
				if(context instanceof Activity) {
					((Activity) context).overridePendingTransition(0, 0);
				}
			}

			public void showError(HttpError error, int errno, String message, BaseFocusFeed result) {
				// Code 1506 always overrides the given message; any other empty message becomes
				// the generic operation-failed text.
				if(errno == 1506) {
					message = StringUtils.getString(R.string.picturecreate_not_exist);
				}
				if(TextUtils.isEmpty(message)) {
					message = StringUtils.getString(R.string.toast_operation_failed);
				}
				ToastUtils.showToast(BaseApplication.getContext(), message);
				return;
			}

			public void handleAsyncFeed(BaseFocusFeed data) {

			}
		});
	}
	
}
