/*
 * Shows a live-stream strip for a group in portrait chat and refreshes it about once a minute
 * while resumed. init must run first with PORTRAIT and the group id; with any other type the data
 * and timer methods return at once. onResume requests the group's feeds, and a 60 second countdown
 * repeats the request when it finishes and restarts itself, until onPause, onStop or onDestroy
 * cancels it. Each response is hashed and skipped if unchanged, then parsed into a count and
 * avatar strings. The avatars are loaded and rounded on a worker thread, and the result is set as
 * a LiveDrawable background on the chat_live child through the handler.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.MD5Utils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.manager.GlobalSimpleThreadManager;
import com.qihoo.qchatkit.utils.GlobalUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLiveListView extends LinearLayout {
	private int windowWidth = 0;
	private View mLiveView;
	private long mGroupId;
	private Constant.ChatViewType mChatViewType;
	private Context mContext;
	/**
	 * MD5 of the last shown response. It is cleared when the strip is hidden, so the same data is
	 * drawn again after a hide.
	 */
	private String mLastFeedHash;
	private ArrayList<String> iconList = new ArrayList<>();
	private MyCountDownTimer myCountDownTimer;
	private int livingCount;//正在直播的用户数


	public GroupLiveListView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
	}

	public GroupLiveListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
	}

	public GroupLiveListView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context.getApplicationContext();
	}

	public void onResume() {
		getLiveData();
		checkLive();

	}
	public void onPause() {
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
	}
	public void onStop() {
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
	}
	public void onDestroy(){
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
	}
	public void onCreate() {

	}
	public void init(long groupId,Constant.ChatViewType chatViewType) {
		this.mChatViewType = chatViewType;
		// For other types, mGroupId and windowWidth keep their defaults.
		if (mChatViewType != Constant.ChatViewType.PORTRAIT) {
			return;
		}

		mGroupId = groupId;
		windowWidth = GlobalUtils.getWindowWidth(mContext);
	}

	public void setClickListener(View.OnClickListener onClickListener){
		setOnClickListener(onClickListener);
	}

	private void getLiveData(){
		if (mChatViewType != Constant.ChatViewType.PORTRAIT) {
			return;
		}

		// When offline, the strip is hidden at once, but the request is still sent.
		if (!GlobalUtils.getInternetState(mContext)){
			hideLiveRect();
		}
		QChatKitAgent.asyncGetFeedsEnterInGroup(mGroupId, new QChatCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject == null){
					hideLiveArea();
					return;
				}

				String feedHash = MD5Utils.getMD5(jsonObject.toString());
				Logger.i("GroupLiveListView","feedHash:"+feedHash);
				// Identical JSON text gives the same hash and leaves the current strip unchanged.
				if (feedHash.equals(mLastFeedHash)) {
					return;
				}

				mLastFeedHash = feedHash;
				analyzeLiveData(jsonObject);
				if (livingCount > 0 && !iconList.isEmpty()){
					// These copies are needed because the next response overwrites iconList and
					// livingCount while this task may still be running.
					final ArrayList<String> icons = new ArrayList<>(iconList);
					final int count = livingCount;
					GlobalSimpleThreadManager.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							final ArrayList<BitmapDrawable> bitmapList = new ArrayList<>();
							for (int i = 0; i < icons.size(); i++) {
								BitmapDrawable bitmap = GlobalUtils.getRoundBitmapDrawable(ImageUtils.loadIcon(icons.get(i)) );
								if (bitmap != null){
									bitmapList.add(bitmap);
								}
							}
							// If no avatar loads, the strip is hidden; hideLiveArea posts to the
							// handler, so the view change runs on the handler's thread rather than
							// the worker's.
							if (bitmapList.isEmpty()){
								hideLiveArea();
								return;
							}
							GlobalUtils.getHandler().post(new Runnable() {
								@Override
								public void run() {

									if (getVisibility() != View.VISIBLE){
										setVisibility(View.VISIBLE);
									}

									// chat_live is looked up among this layout's children once and
									// then reused.
									if (mLiveView==null){
										mLiveView = findViewById(R.id.chat_live);
									}


									LiveDrawable liveDrawable = new LiveDrawable(mContext,count,bitmapList,windowWidth);
									mLiveView.setBackgroundDrawable(liveDrawable);
								}
							});


						}
					});
				}else {
					hideLiveArea();
				}

			}

			@Override
			public void onError(int errno, String errString) {
				hideLiveArea();
			}

			private void hideLiveArea(){

				GlobalUtils.getHandler().post(new Runnable() {
					@Override
					public void run() {
						hideLiveRect();
					}
				});

			}
		});

	}



	private void checkLive(){
		if (Constant.ChatViewType.PORTRAIT != mChatViewType) {
			return;
		}

		if (myCountDownTimer == null) {
			// The timer is created once and restarted with start(). onTick does nothing, so only
			// the finish after 60000 ms matters.
			myCountDownTimer = new MyCountDownTimer(1000 * 60, 1000);
		}
		myCountDownTimer.start();

	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getLiveData();
			checkLive();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * State is reset first, so a null, zero-count or feed-less response leaves livingCount 0 or
	 * iconList empty, and the caller then hides the strip. For example, count 5 with two feed
	 * objects gives livingCount 5 and two avatars; a missing avatar comes back from optString as
	 * an empty string and is still added.
	 */
	private void analyzeLiveData(JSONObject jsonObject){
		iconList.clear();
		livingCount = 0;
		if (jsonObject == null){
			return;
		}

		livingCount = jsonObject.optInt("count");
		if (livingCount <= 0){
			return;
		}

		JSONArray feeds = jsonObject.optJSONArray("feeds");
		if (feeds == null || feeds.length() == 0){
			return;
		}

		JSONObject feedInfo = null;
		for (int i = 0; i < feeds.length(); i++) {
			feedInfo = feeds.optJSONObject(i);
			if (feedInfo != null){
				iconList.add(feedInfo.optString("avatar"));
			}
		}


	}

	private void hideLiveRect(){
		mLastFeedHash = null;
		setVisibility(View.GONE);
	}
}
