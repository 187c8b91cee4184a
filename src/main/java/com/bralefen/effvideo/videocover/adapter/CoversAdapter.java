/*
 * Shows the frame list as a horizontal strip of fixed-size thumbnails and reports taps to an
 * OnCoverSelectListener. The host supplies the list and the selected index. Each bound row shows
 * its preview image, and only the selected row shows the overlay and its time. A tap reads the row
 * index from the view tag, notifies the listener, asks for every row to be redrawn and records the
 * new selection.
 */
package com.bralefen.effvideo.videocover.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.localvideosdk.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

/**
 * 封面列表适配器
 */
public class CoversAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	public static final String TAG = "CoversAdapter";

	protected Activity activity;
	/**
	 * The same list object the host passes in; null until setVideoInfos, and getItemCount reports
	 * that as zero rows.
	 */
	private ArrayList<LocalVideoInfo> videoInfos;// 模型列表
	private OnCoverSelectListener coverSelectListener;
	private int coverWidth;// 封面宽
	private int coverHeight;// 封面高
	/**
	 * Starts at 0, so the first row is drawn as selected even before setSelectedPosition.
	 */
	private int selectedPosition;// 选中的位置

	public CoversAdapter(Activity activity, int coverWidth, int coverHeght) {
		this.activity = activity;
		this.coverWidth = coverWidth;
		this.coverHeight = coverHeght;
	}

	public void setVideoInfos(ArrayList<LocalVideoInfo> mediaInfos) {
		this.videoInfos = mediaInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (videoInfos == null) {
			return 0;
		}
		return videoInfos.size();
	}

	/**
	 * Does not redraw by itself; the activity calls it before handing over the list.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public void bindCover(CoverViewHolder holder, int position) {
		LocalVideoInfo model = videoInfos.get(position);
		// onClick reads this position tag to find the tapped model.
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(this);
		// 显示帧对应的的时间
		holder.timeText.setText(formatTime(model.time));
		// 显示预览图
		if (FileUtilsLite.fileExists(model.path)) {
			FrescoImageLoader.getInstance().loadImage(holder.previewImage, "file://" + model.path);
		}
		// 显示选中样式
		boolean selected = selectedPosition == position;
		holder.selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		// The time label appears only on the selected row, together with the overlay.
		holder.timeText.setVisibility(!selected ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 格式化时间
	 * 
	 */
	private String formatTime(long microseconds) {
		long time = microseconds / 1000;
		long second = time % 60;
		long minute = (time / 60) % 60;
		StringBuilder sb = new StringBuilder();
		if (minute < 10) {
			sb.append("0" + minute + ":");
		} else {
			sb.append("" + minute + ":");
		}
		if (second < 10) {
			sb.append("0" + second);
		} else {
			sb.append("" + second);
		}
		return sb.toString();
	}

	public CoverViewHolder createCoverViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.choose_videocover_item, parent, false);
		return new CoverViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindCover((CoverViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createCoverViewHolder(parent, viewType);
	}

	class CoverViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public SimpleDraweeView previewImage;// 预览图
		public TextView timeText;// 显示图片对应时间
		public View selectedView;

		public CoverViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			previewImage = (SimpleDraweeView) itemView.findViewById(R.id.img_cover_preview);
			timeText = (TextView) itemView.findViewById(R.id.txt_cover_time);
			timeText.setTextColor(itemView.getContext().getResources().getColor(R.color.black));
			ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
			// The preview and the overlay both take the size given to the adapter, so the
			// selection frame covers the thumbnail exactly.
			layoutParams.width = coverWidth;
			layoutParams.height = coverHeight;
			previewImage.setLayoutParams(layoutParams);
			selectedView = itemView.findViewById(R.id.view_selected);
			selectedView.setBackgroundResource(R.drawable.bg_choose_videocover_selected_bingbing);
			layoutParams = selectedView.getLayoutParams();
			layoutParams.width = coverWidth;
			layoutParams.height = coverHeight;
			selectedView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View view) {
		EventAgentWrapper.onEvent(activity, "local_record_video_select_gift_frame");
		// The position was stored as an Integer tag in bindCover.
		int position = (Integer) view.getTag();
		LocalVideoInfo model = videoInfos.get(position);
		LivingLog.e(TAG, "onClick:model:" + model);
		notifyCoverSelected(model);
		// Set after notifyDataSetChanged, which still works because rebinding happens on a later
		// layout pass, where the rows see the new index.
		selectedPosition = position;
	}

	/**
	 * 通知封面选择变化
	 */
	private void notifyCoverSelected(LocalVideoInfo coverInfo) {
		// The listener is optional; without one a tap only moves the highlight.
		if (coverSelectListener != null) {
			coverSelectListener.onCoverSelected(coverInfo);
		}
		notifyDataSetChanged();
	}

	public interface OnCoverSelectListener {
		void onCoverSelected(LocalVideoInfo coverInfo);
	}

	public void setOnCoverSelectListener(OnCoverSelectListener coverSelectListener) {
		this.coverSelectListener = coverSelectListener;
	}
}
