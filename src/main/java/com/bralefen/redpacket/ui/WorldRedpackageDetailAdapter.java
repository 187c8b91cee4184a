/*
 * Lists red packet receivers with avatar, name, amount, and an optional luck icon and luck title.
 * addReceivers appends to the adapter's list and then removes duplicates from the whole list by
 * uid, so overlapping batches keep the first copy of each receiver. getView reuses rows through
 * GRedHolder tags and hides the luck views when a receiver has none.
 */
package com.bralefen.redpacket.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.redpacket.request.user.Receiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorldRedpackageDetailAdapter extends BaseAdapter {

	private List<Receiver> receivers = new ArrayList<Receiver>();
	public Context context;
	
	public WorldRedpackageDetailAdapter(Context context){
		this.context = context;
	}
	
	public void addReceivers(List<Receiver> users){
		// A null or empty batch adds nothing but still refreshes the view.
		if (users != null && users.size()>0) {
			this.receivers.addAll(users);
			// Deduplication runs over the entire accumulated list after every append, not just
			// over the new batch.
			removeDuplicates(receivers);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return receivers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the Receiver at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GRedHolder holder = null;
		if (convertView == null) {
			// A new row is inflated with no parent, and its holder goes into the tag so later
			// reuse skips the view lookups.
			convertView = LinearLayout.inflate(context, R.layout.view_groupredpacket_item, null);
			holder = new GRedHolder();
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.redpacket_text_receiver_layout);
			holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.redpacket_imageview_receiver_userpic);
			holder.nameView = (TextView)convertView.findViewById(R.id.redpacket_text_receiver_name);
			holder.amountView = (TextView)convertView.findViewById(R.id.redpacket_text_receiver_amount);

			holder.starView = (TextView)convertView.findViewById(R.id.world_rpkg_user_star);
			holder.luckTextView = (TextView) convertView.findViewById(R.id.redpacket_text_receiver_luck_text);
			holder.luckImageView = (SimpleDraweeView) convertView.findViewById(R.id.redpacket_text_receiver_luck_img);

			convertView.setTag(holder);
		}else{
			holder = (GRedHolder)convertView.getTag();
		}	
		Receiver receiver = receivers.get(position);
		if(receiver != null){
			FrescoImageLoader.getInstance().loadImage(holder.avatar, receiver.avatar);
			if(TextUtils.isEmpty(receiver.getRealName())){
				holder.nameView.setText("");
			}else{
				holder.nameView.setText(receiver.getRealName());
			}
			String count = ""+receiver.amount;
			if (TextUtils.isEmpty(count)) {
				holder.amountView.setText("");
			}else{
				holder.amountView.setText(StringUtils.getString(R.string.comment_bean_total, receiver.amount));
			}
			// Both luck views are set explicitly to GONE or VISIBLE, so a recycled row never keeps
			// the previous receiver's luck icon or title.
			if (TextUtils.isEmpty(receiver.luck_icon)) {
				holder.luckImageView.setVisibility(View.GONE);
			} else {
				holder.luckImageView.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().loadImage(holder.luckImageView, receiver.luck_icon);
			}
			if (TextUtils.isEmpty(receiver.luck_title)) {
				holder.luckTextView.setVisibility(View.GONE);
			} else {
				holder.luckTextView.setVisibility(View.VISIBLE);
				holder.luckTextView.setText(receiver.luck_title);
			}

		}else{
			// A null entry blanks the name and the amount.
			holder.nameView.setText("");
			holder.amountView.setText("");
		}
		return convertView;
	}
	
	/**
	 * Gives the same value as getCount.
	 */
	public int getReceiverCount(){
		return receivers.size();
	}
	
	public static class GRedHolder{   
		public RelativeLayout layout;
		public SimpleDraweeView avatar;
		public TextView nameView;
		public TextView amountView;
		public TextView starView;
		public TextView luckTextView;
		public SimpleDraweeView luckImageView;
	}

    // Keeps the first receiver per uid, dropping null entries and entries without uid
    public static void removeDuplicates(List<Receiver> list) {
        // The list is rebuilt in place: it is cleared and refilled, so the adapter's own list
        // field sees the result, and first appearances keep their order. For uids a, b, a, null,
        // c, the result is a, b, c.
        Set<String> set = new HashSet<String>();
        List<Receiver> newList = new ArrayList<Receiver>();
        for (Receiver receiver : list) {
            if (receiver == null || receiver.uid == null) {
                continue;
            }
            if (set.add(receiver.uid)) {
                newList.add(receiver);
            } else {
                // Logs once for every duplicate that is dropped.
                LivingLog.log("receiver-dedup", "repet");
            }
        }
        list.clear();
        list.addAll(newList);
    }

}
