/*
 * Shows a vertical block holding a grid of moments and a label that opens the full moment list. A
 * caller hands moments to bindMoments, which copies them into the view's own list, picks a column
 * count and cell size from how many there are, sizes the grid to fit every row, and then refreshes
 * the inner adapter. The adapter reads that list and those sizes straight from the outer view's
 * fields, so it only sees new values once bindMoments has set them. Tapping a cell or the label
 * starts another activity, but only when the context is an Activity.
 */
package com.bralefen.finish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.utils.DensityUtil;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imagepicker.hjphoto.HJPhotoBean;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.moment.MomentActivity;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.MyNoScrollListView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveFinishMomentView extends LinearLayout implements View.OnClickListener {

	/** 为 3 时表示精彩片段列表 */
	public int type;
	private MyNoScrollListView gridView;
	/**
	 * The view's own copy of the bound moments, cleared and refilled on each bind; the adapter and
	 * buildPhotoList both read it.
	 */
	private ArrayList<MomentItemBean> moments = null;
	private TextView videoText;
	private TextView tipsText;
	private Context context = null;
	private MyAdapter adapter = null;
	private int horizontalPadding;
	private int itemSpacing;
	/**
	 * Column count and the sizes below are recomputed on every bind and read by the adapter when
	 * it builds cells.
	 */
	private int columnCount = 1;
	private int extraPadding = 0;
	private int contentWidth = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private RelativeLayout videoTextLayout;
	/**
	 * Sent as the relateid extra when the label is tapped; it stays null until setLiveid is
	 * called.
	 */
	private String liveId;

	public LiveFinishMomentView(Context context) {
		super(context);
		init(context);
	}

	public LiveFinishMomentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end here, so the layout is inflated and the adapter attached before any
	 * bind can happen.
	 */
	private void init(Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(android.R.color.transparent);
		horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.gridview_padding_left_right);
		itemSpacing = DensityUtil.dip2px(context, 2.0F);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.live_finish_moment_view, this);
		videoTextLayout = (RelativeLayout) findViewById(R.id.live_finish_videotext);
		videoText = (TextView) findViewById(R.id.video_text);
		tipsText = (TextView) findViewById(R.id.video_text_tishi);
		gridView = (MyNoScrollListView) findViewById(R.id.gridview);
		moments = new ArrayList<MomentItemBean>();
		// The adapter is attached while the list is still empty, so it shows nothing until
		// bindMoments fills the list and notifies it.
		adapter = new MyAdapter(this.context);
		gridView.setAdapter(adapter);
		videoText.setOnClickListener(this);
	}

	public void setLiveid(String liveId) {
		this.liveId = liveId;
	}

	/**
	 * Only the label registers this listener. Starting an activity from a context that is not an
	 * Activity needs a new-task flag, so the launch is skipped in that case instead.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_text) {
			Intent intent = new Intent(context, MomentActivity.class);
			intent.putExtra("relateid", liveId);
			if (context instanceof Activity) {
				context.startActivity(intent);
			}
		}
	}

	/** 必须使用此方法添加内容 */
	public void bindMoments(List<MomentItemBean> moments, int type, int gridViewTop) {
		this.type = type;
		// The moments argument must not be null. The uncut size is kept because the label reports
		// it even when only six are shown.
		int topreSize = moments.size();
		// 只显示前六个
		List<MomentItemBean> tempMoments = new ArrayList<MomentItemBean>();
		// Only type 3 is cut to its first six, and every other type keeps all its moments. For
		// example, ten moments of type 3 bind six, and the label reads ten.
		if (this.type == 3 && topreSize > 6) {
			for (int i = 0; i < 6; i++) {
				tempMoments.add(moments.get(i));
			}
		} else {
			tempMoments.addAll(moments);
		}
		// The list is filled from a copy, so this view never holds or changes the caller's list.
		this.moments.clear();
		this.moments.addAll(tempMoments);
		DisplayMetrics screenInfo = new DisplayMetrics();
		// Content width is the screen width minus 110 dp. On a 1080-pixel screen where 110 dp is
		// 330 px and 2 dp is 6 px, this gives 750.
		this.contentWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - ImChatUitl.dip2px(context, 110.0F);
		itemWidth = 0;
		itemHeight = 0;
		// The layout is chosen by count, with 750 as the content width. One moment fills a 750 x
		// 375 cell. Two give two 372-pixel squares. Four give two columns of 372 x 246 cells. Any
		// other count, three included, uses three columns of 246-pixel squares.
		if (this.moments.size() == 1) {
			columnCount = 1;
			itemWidth = contentWidth;
			itemHeight = (int) (itemWidth * 0.5);
		} else if (this.moments.size() == 2) {
			columnCount = 2;
			itemWidth = (contentWidth - ImChatUitl.dip2px(context, 2.0F)) / 2;
			itemHeight = itemWidth;
		} else if (this.moments.size() == 4) {
			columnCount = 2;
			itemWidth = (contentWidth - ImChatUitl.dip2px(context, 2.0F)) / 2;
			itemHeight = (contentWidth - ImChatUitl.dip2px(context, 2.0F) * 2) / 3;
		} else {
			columnCount = 3;
			itemWidth = (contentWidth - ImChatUitl.dip2px(context, 2.0F) * 2) / 3;
			itemHeight = itemWidth;
		}
		// The adapter is notified after the sizes change, so new cells use the new size. Cells
		// already inflated keep the size they were created with.
		adapter.notifyDataSetChanged();
		LayoutParams params = (LayoutParams) gridView.getLayoutParams();
		if (params == null) {
			// Height is rows times itemHeight plus one spacing between each pair of rows, with
			// rows rounded up. Six items in three columns: 2 * 246 + 1 * 6 = 498.
			params = new LayoutParams(contentWidth, itemHeight * ((this.moments.size() + columnCount - 1) / columnCount) + ((this.moments.size() + columnCount - 1) / columnCount - 1) * itemSpacing);
		} else {
			params.width = contentWidth;
			params.height = itemHeight * ((this.moments.size() + columnCount - 1) / columnCount) + ((this.moments.size() + columnCount - 1) / columnCount - 1) * itemSpacing;
		}
		gridView.setLayoutParams(params);
		if (this.type == 3) {
			if (topreSize > 6) {
				// The label is made visible only here and shows the uncut total. It is hidden again
				// when six or fewer are bound.
				videoText.setVisibility(View.VISIBLE);
				videoText.setText(StringUtils.getString(R.string.finish_unit_size, topreSize + ""));
			} else {
				videoText.setVisibility(View.GONE);
				// 不超过六个时提示文字水平居中
				RelativeLayout.LayoutParams ls = (android.widget.RelativeLayout.LayoutParams) tipsText.getLayoutParams();
				// The cast needs the tips text to sit in a RelativeLayout, or it throws
				// ClassCastException.
				ls.addRule(RelativeLayout.CENTER_HORIZONTAL);
				tipsText.setLayoutParams(ls);
			}
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is bound. Each entry keeps its index and the
	 * moment's avatar path, not the cover that the grid shows.
	 */
	private List<HJPhotoBean> buildPhotoList() {
		if (moments == null || moments.size() <= 0)
			return null;
		List<HJPhotoBean> photos = new ArrayList<HJPhotoBean>();
		for (int i = 0; i < moments.size(); i++) {
			HJPhotoBean photo = new HJPhotoBean();
			photo.setPosition(i);
			photo.setPath(moments.get(i).avatar);
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * Grid adapter whose count, columns, spacing and width all come from the outer view's fields,
	 * so a bind changes them without touching the adapter.
	 */
	class MyAdapter extends BaseGridAdapter {

		LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGridCount() {
			return moments.size();
		}

		@Override
		public Object getGridItem(int position) {
			return getMoment(position);
		}

		public MomentItemBean getMoment(int position) {
			return moments.get(position);
		}

		@Override
		public View getGridView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new cell gets the current cell size once. A recycled cell reuses its holder and
			// keeps its earlier size.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_finish_auchor, null);
				convertView.setLayoutParams(new LayoutParams(getItemWidth(), getItemHeight()));
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final MomentItemBean moment = getMoment(position);
			// A null moment leaves the cell's image and click listener as they were from its last
			// use.
			if (moment != null) {
				String imgUrl = moment.cover;
				if (TextUtils.isEmpty(imgUrl)) {
					holder.anchorImage.setImageURI(FrescoImageLoader.getResourceUri(R.drawable.main_def_bg));
				} else if (imgUrl.startsWith("http://") ^ imgUrl.startsWith("https://") || imgUrl.startsWith("ftp://")) {
					FrescoImageLoader.getInstance().loadImage(holder.anchorImage, imgUrl);
				} else {
					holder.anchorImage.setImageURI(FrescoImageLoader.getFileUri(imgUrl));
				}
				// A fresh listener on every bind keeps a recycled cell pointing at the moment now
				// in it. Only type 3 cells launch the video, and the event is logged only when the
				// launch happens.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type == 3) {
							// 精彩片段开视频
							Intent intent = new Intent(context, VideoDetailActivity.class);
							intent.putExtra("relateid", moment.videoid);
							if (context instanceof Activity) {
								EventAgentWrapper.onEvent(context, "wonderful_cut_live");
								context.startActivity(intent);
							}
						}

					}
				});
			}
			// The check mark is always hidden here, and the video badge shows only for type 3.
			holder.checkedIcon.setVisibility(View.GONE);
			if (type == 3) {
				holder.videoIcon.setVisibility(View.VISIBLE);
			} else {
				holder.videoIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		public int getItemHeight() {
			return itemHeight;
		}

		public int getItemWidth() {
			return itemWidth;
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public int getContentViewWidth() {
			return contentWidth;
		}

		@Override
		public int getHorizontalSpacing() {
			return itemSpacing;
		}

		@Override
		public int getVerticalSpacing() {
			return itemSpacing;
		}

		@Override
		public int getPaddingLeft() {
			return 0;
		}

		public int getPaddingTop() {
			return 0;
		}

	}

	/**
	 * Holds the three child views found once per inflated cell and is stored as that cell's tag.
	 */
	class Holder {

		RoundedImageView anchorImage;
		ImageView checkedIcon;
		ImageView videoIcon;

		public Holder(View convertView) {
			anchorImage = (RoundedImageView) convertView.findViewById(R.id.img_finish_auchor);
			checkedIcon = (ImageView) convertView.findViewById(R.id.img_checked);
			videoIcon = (ImageView) convertView.findViewById(R.id.img_video_icon);
		}
	}
}
