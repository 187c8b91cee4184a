/*
 * Builds the header row shown above a singer's song list from its own inflated layout. It shows
 * the singer's name with a fallback string, the cover image and one of three background drawables
 * picked at random. The fragment calls setHeader once when it adds the header, and setCount after
 * each successful response.
 */
package com.bralefen.music.chooseasong.singer.songs;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.Random;

public class SingerSongsHeadView implements View.OnClickListener{
	
	/** 根部局 */
	private View rootView;
	/** 背景图 */
	private ImageView backImage;
	/** 歌手头像 */
	private SimpleDraweeView coverImage;
	/** 歌手名字 */
	private TextView singerNameText;
	/** 歌手歌曲数 */
	private TextView countText;
	/** 正方形边 */
	private int itemSize = 0;
	/** 随机背景 */
	private Integer[] backgrounds = { R.drawable.singer_bg13x, R.drawable.singer_bg23x, R.drawable.singer_bg33x };
	
	private FragmentListener listener = null;
	
	public View getRootView() {
		return rootView;
	}
	
	public SingerSongsHeadView(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// One fifth of the screen width, so a 1080-pixel-wide screen gives 216; setSquare uses it
		// as the side length.
		itemSize = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels / 5;
		initViews(context);
	}
	
	public void setListener(FragmentListener listener) {
		this.listener = listener;
	}
	
	private void initViews(Context context) {
		rootView = LinearLayout.inflate(context, R.layout.singersongsheadview, null);
		backImage = (ImageView) rootView.findViewById(R.id.singersongsheader_back_image);
		coverImage = (SimpleDraweeView) rootView.findViewById(R.id.singersongsheader_image);
		singerNameText = (TextView) rootView.findViewById(R.id.singersongsheader_text_singer_name);
		countText = (TextView) rootView.findViewById(R.id.csingersongsheader_text_counts);
	}
	
	/**
	 * An empty name falls back to the music_songer string, and the cover URL goes straight to
	 * Fresco.
	 */
	public void setHeader(String singerName, String cover) {
		if (!TextUtils.isEmpty(singerName)) {
			singerNameText.setText(singerName);
		} else {
			singerNameText.setText(StringUtils.getString(R.string.music_songer));
		}
		FrescoImageLoader.getInstance().loadImage(coverImage, cover);
		// nextInt takes the array length, 3, so it returns 0, 1 or 2, and each case sets the
		// drawable at that position. A new pick is made on every call.
		int index = new Random().nextInt(backgrounds.length);
		LivingLog.debug("随机索引", "index===" + index);
		switch (index) {
		case 0:
			backImage.setImageResource(R.drawable.singer_bg13x);
			break;
		case 1:
			backImage.setImageResource(R.drawable.singer_bg23x);
			break;
		case 2:
			backImage.setImageResource(R.drawable.singer_bg33x);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty or null count is shown as "0" in the same music_count format.
	 */
	public void setCount(String count) {
		if (!TextUtils.isEmpty(count)) {
			countText.setText(StringUtils.getString(R.string.music_count, count));
		} else {
			countText.setText(StringUtils.getString(R.string.music_count, 0 + ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/** 使图片是正方形 */
	private void setSquare(View view) {
		if (view == null) {
			return;
		}
		// The layout params are cast to RelativeLayout.LayoutParams, so the view must sit inside a
		// RelativeLayout. A null view returns without change.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = itemSize;
		params.height = itemSize;
		view.setLayoutParams(params);
	}
}
