/*
 * Binds one page of emoji cells into a grid, building each cell from a shared layout with an
 * image, a selection background and a lock icon. View type 0 cells take the EmojiHelper large/big
 * sizes. View type 1 cells take the column/cell sizes and are also checked against the user's
 * level. Each cell shows the cached bitmap for the emoji's code when EmojiCache has one, and
 * otherwise the model's drawable resource. FaceView creates one adapter per page and reads
 * attributeId back in its page-change listener to find which tab a page belongs to.
 */
package com.bralefen.imchat.face.faceview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.im.R;
import com.bralefen.imchat.face.facehelper.EmojiCache;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.user.UserUtils;

import java.util.List;

public class EmojiViewAdapter extends BaseAdapter {
	/**
	 * Taken from models.size() once in the constructor, so getCount does not follow later changes
	 * to the list.
	 */
	public int count = 0;

	/**
	 * FaceView passes the list's type here and uses it on page change as the key into its
	 * attribute maps.
	 */
	public int attributeId;
	private LayoutInflater inflater;
	private List<EmojiModel> models;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the cell being
	 * bound.
	 */
	private EmojiViewHolder holder=null;
	private Context context;


	public EmojiViewAdapter(Context context,
			List<EmojiModel> models, int attributeId) {
		this.inflater = LayoutInflater.from(context);
		this.models = models;
		this.attributeId = attributeId;
		this.count = models.size();
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		if (models.size()>position){
			EmojiModel model = models.get(position);
			return model.type;
		}else{
			return 0;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Tells the grid to keep separate recycle pools for type 0 and type 1 cells, so a recycled
		// view always arrives with the sizes of its own type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiModel model = models.get(position);
		int type = this.getItemViewType(position);
		if (convertView == null) {

			// Sizes are fixed only when the view is inflated. A recycled view keeps the sizes it
			// got for its type.
			if(type==0){
				holder = new EmojiViewHolder();
				convertView = inflater.inflate(R.layout.an, null);
				holder.image = (ImageView)convertView.findViewById(R.id.bh);
				holder.selectedBackground = convertView.findViewById(R.id.bj);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.bi);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				layoutParams.width = EmojiHelper.largeSize;
				layoutParams.height = EmojiHelper.largeSize;
				holder.image.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.selectedBackground.getLayoutParams();
				layoutParams1.width= EmojiHelper.bigSize;
				layoutParams1.height = EmojiHelper.bigSize;
				holder.selectedBackground.setLayoutParams(layoutParams1);
				
				convertView.setTag(holder);				

				
			}else if(type==1){
				// The same layout as type 0, but the image and background take the column/cell
				// dimensions instead of the large/big ones.
				holder = new EmojiViewHolder();
				convertView = inflater.inflate(R.layout.an, null);
				holder.image = (ImageView)convertView.findViewById(R.id.bh);
				holder.selectedBackground = convertView.findViewById(R.id.bj);
				holder.lockIcon = (ImageView) convertView.findViewById(R.id.bi);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
				layoutParams.width = EmojiHelper.columnWidth;
				layoutParams.height = EmojiHelper.columnIconSize;
				holder.image.setLayoutParams(layoutParams);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) holder.selectedBackground.getLayoutParams();
				layoutParams1.width= EmojiHelper.cellWidth;
				layoutParams1.height = EmojiHelper.pageIconSize;
				holder.selectedBackground.setLayoutParams(layoutParams1);
				
				
				
				convertView.setTag(holder);
			}

			
		} else {
			// The tag set at inflation holds the holder, so the child lookups are skipped for
			// recycled views.
			holder = (EmojiViewHolder) convertView.getTag();
		}

		// Each of the three binding branches below follows the same order: the R.drawable.bV item
		// shows its resource directly; an empty code clears the image; otherwise the cached bitmap
		// wins over imageResId.
		if(type==0){
			holder.lockIcon.setVisibility(View.GONE);
			// FaceView's click handler treats an item whose imageResId is R.drawable.bV as a
			// delete, so its image is always the plain resource.
			if (model.imageResId == R.drawable.bV) {
				holder.image.setImageResource(model.imageResId);
			}else{
				if (TextUtils.isEmpty(model.code)){
					holder.image.setImageDrawable(null);
				}else{
					// Tagging the ImageView with its model lets other code holding only the view
					// get back to the emoji.
					holder.image.setTag(model);
					if (EmojiCache.getBitmap(model.code)!=null){
						holder.image.setImageBitmap(EmojiCache.getBitmap(model.code));
					}else{
						holder.image.setImageResource(model.imageResId);
					}

				}

			}
		}else if(type==1){
			// A gif is unlocked when its level is at most the user's current level. For example,
			// level 3 against user level 5 is unlocked, while level 6 falls to the locked branch.
			if(model.level<= UserUtils.getLevel()){
				holder.lockIcon.setVisibility(View.GONE);
				holder.image.setAlpha(1.0f);
			
				if (model.imageResId == R.drawable.bV) {
					holder.image.setImageResource(model.imageResId);
				}else{
					if (TextUtils.isEmpty(model.code)){
						holder.image.setImageDrawable(null);
					}else{
						holder.image.setTag(model);
						if (EmojiCache.getBitmap(model.code)!=null){
							holder.image.setImageBitmap(EmojiCache.getBitmap(model.code));
						}else{
							holder.image.setImageResource(model.imageResId);
						}

					}

				}
			
			}else{
				// locked for the user's level: show the lock icon and dim the image
				holder.lockIcon.setVisibility(View.VISIBLE);

				if (model.imageResId == R.drawable.bV) {
					holder.image.setImageResource(model.imageResId);
				}else{
					if (TextUtils.isEmpty(model.code)){
						holder.image.setImageDrawable(null);
					}else{
						holder.image.setTag(model);
						if (EmojiCache.getBitmap(model.code)!=null){
							holder.image.setImageBitmap(EmojiCache.getBitmap(model.code));
						}else{
							holder.image.setImageResource(model.imageResId);
						}
						// Dimming is applied only to locked items that have a code.
						holder.image.setAlpha(0.4f);
					}

				}

			}
		}

		return convertView;

	}

	public static class EmojiViewHolder {
		public ImageView image;
		public View selectedBackground;
		public ImageView lockIcon;

	}

}
