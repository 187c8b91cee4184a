/*
 * Fills a grid of song categories, each cell a square cover image with a name, and reports taps on
 * a cover to a FragmentListener. The owning fragment hands over the list through setCategories,
 * which copies it and refreshes the grid. getView then binds one category per cell, reusing
 * inflated cells through a holder and a per-cell click listener stored as view tags. Each cell's
 * side is worked out once per inflation from the screen width.
 */
package com.bralefen.music.chooseasong.catagory.catetorylist;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.music.chooseasong.bean.SongsCategoryBean;
import com.bralefen.music.listener.FragmentListener;

import java.util.ArrayList;

/**
 * 「歌曲分类」页面Adapter
 * Adapter:分类列表
 *
 **/
public class CategoryListAdapter extends BaseAdapter {

	private Context context;
	private CategoryListHolder singerHolder;
	private CategoryListOnclickListener onClickListener;
	/**
	 * setCategories copies into this list, so later changes to the caller's list do not reach the
	 * grid.
	 */
	private ArrayList<SongsCategoryBean> categories = new ArrayList<SongsCategoryBean>();
	/**
	 * Null until setFragmentListener is called; while it is null, cover taps do nothing.
	 */
	private FragmentListener fragmentListener = null;

	public CategoryListAdapter (Context context) {
		this.context = context;
	}

	/**
	 * 设置FragmentListener接口
	 * 
	 * @param fragmentListener
	 */
	public void setFragmentListener(FragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	/**
	 * 设置分类，替换原有数据
	 * 
	 * @param categories
	 */
	public void setCategories(ArrayList<SongsCategoryBean> categories) {
		// A null or empty list is ignored, so the grid keeps showing what it had before.
		if( null == categories || categories.size() == 0) {
			return;
		}

		if (this.categories == null) {
			this.categories = new ArrayList<SongsCategoryBean>();
		}
		this.categories.clear();
		this.categories.addAll(categories);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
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

		if (convertView == null) {
			singerHolder = new CategoryListHolder();
			convertView = LinearLayout.inflate(context,
					R.layout.categorylist_grid_item, null);
			singerHolder.singerLayout = (RelativeLayout) convertView
					.findViewById(R.id.categorylist_relative_singer);
			singerHolder.coverImage = (SimpleDraweeView) convertView
					.findViewById(R.id.categorylist_image);
			singerHolder.nameText = (TextView) convertView
					.findViewById(R.id.categorylist_textname);

			// 自适应item大小
			adjustItemSize(singerHolder.singerLayout);

			convertView.setTag(singerHolder);

			// Each inflated cell gets one listener, stored as a tag keyed by the image id and
			// reused whenever the cell is recycled.
			onClickListener = new CategoryListOnclickListener();
			convertView.setTag(R.id.categorylist_image, onClickListener);
		} else {
			singerHolder = (CategoryListHolder) convertView.getTag();
			onClickListener = (CategoryListOnclickListener) convertView
					.getTag(R.id.categorylist_image);
		}

		// The position is set again on every bind, so a recycled cell reports the row it now
		// shows, not the row it was created for.
		if (onClickListener != null) {
			onClickListener.setPosition(position);
			singerHolder.coverImage.setOnClickListener(onClickListener);
		}

		SongsCategoryBean category = categories.get(position);

		// A null entry leaves the cell's image and name as they were last bound.
		if (category != null) {
			if (TextUtils.isEmpty(category.cover)) {
				FrescoImageLoader.getInstance().loadResource(singerHolder.coverImage,
						R.drawable.main_def_bg);
			} else {
				FrescoImageLoader.getInstance().loadImage(singerHolder.coverImage,
						category.cover);
			}

			if (TextUtils.isEmpty(category.name)) {
				singerHolder.nameText.setText("");
			} else {
				singerHolder.nameText.setText(category.name);
			}
		}

		return convertView;
	}
	
	/**
	 * 调整item大小
	 * 
	 * @param item
	 */
	private void adjustItemSize(View item) {
		if (item ==null) {
			return;
		}
		DisplayMetrics metric = new DisplayMetrics();
		metric = BaseApplication.getContext().getResources().getDisplayMetrics();
		// 屏幕的宽（像素）
		int width = metric.widthPixels;
				
		int margin = ImChatUitl.dip2px(BaseApplication.getContext(), 15f);
		// Example: on a 1080 px wide screen where the margin comes back as 45 px, size = (1080 -
		// 45) / 2 = 517 by integer division, used for both width and height.
		int size = (width - margin) / 2;

		// The item's layout params must be RelativeLayout.LayoutParams, or this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		item.setLayoutParams(layoutParams);
	}

	/**
	 * 分类item的holder
	 */
	public static class CategoryListHolder {
		public RelativeLayout singerLayout;
		public SimpleDraweeView coverImage;
		public TextView nameText;
	}

	/**
	 * 分类item的点击监听类
	 */
	public class CategoryListOnclickListener implements View.OnClickListener {

		private int position = 0;
		
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Only taps on the cover image are reported, and the third argument is always 0.
			if (v.getId() == R.id.categorylist_image) {
				if (fragmentListener != null) {
					fragmentListener.onSongsCategoryClicked(
							categories.get(position), position, 0);
				}
			}
		}
	}

}
