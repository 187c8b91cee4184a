/*
 * Binds a list of AuchorBean entries to rows that show an avatar, a name, an ID line, an age and
 * gender chip and a block button. Each row view is inflated once and reused, with its child views
 * cached in a Holder kept in the view's tag. Every bind resets each styled property, because a
 * reused view still carries the previous row's settings. The button calls BlackManager to block or
 * unblock according to the entry's current blocked flag. Tapping the avatar opens
 * UserDetailActivity unless the entry has privilege "12", in which case only a toast is shown.
 */
package com.bralefen.blacklist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.user.UserDetailActivity;

import java.util.List;

public class ListAdapterBlackList extends BaseAdapter {

    private Activity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Held by reference, so getCount and getAnchorAt reflect any change made to this list by its
     * owner.
     */
    private List<AuchorBean> anchors = null;

    public ListAdapterBlackList(Activity activityTemp, List<AuchorBean> anchorsTemp) {
        activity = activityTemp;
        anchors = anchorsTemp;
        inflater = LayoutInflater.from(activity);
    }

	@Override
	public int getCount() {
		return anchors.size();
	}

	public AuchorBean getAnchorAt(int position) {
		return anchors.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getAnchorAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list order changes.
		return position;
	}

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            // Only a new view gets a Holder. A reused view already carries one in its tag, which
            // is read back in the else branch.
            view = inflater.inflate(R.layout.gV, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final Context context = view.getContext();
        final AuchorBean anchor = getAnchorAt(position);

        FrescoImageLoader.getInstance().loadImage(holder.avatar,anchor.avatar);
        holder.nameText.setText(anchor.getVerifiedName());
        // This text is overwritten below unless uid is empty, and in that case the ID view is
        // hidden anyway.
        holder.idText.setText(anchor.getVerifiedDes());
        holder.avatar.setVerified(anchor.getVerifiedType(),anchor.getTuHaoMedal());
        // A new listener is set on every bind so that a reused button acts on this position's
        // entry. It reads blocked at click time, and the adapter neither changes that flag nor
        // refreshes itself.
        holder.blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor.blocked) {
                    BlackManager.getInstance().unblock(anchor.uid);
                } else {
                    BlackManager.getInstance().block(anchor.uid);
                }
            }
        });
        if (anchor.blocked) {
            holder.blockButton.setText(StringUtils.getFormattedString(R.string.bl));
        } else {
            holder.blockButton.setText(StringUtils.getFormattedString(R.string.be));
        }
        if(anchor.age>=0){
            holder.ageGenderText.setText(String.valueOf(anchor.age));
        } else{
            holder.ageGenderText.setText("");
        }
        // A beautiful_number that is non-empty and not "0" is shown in bold with the badge.
        // Otherwise the row shows "ID: " plus uid in the plain style. Both branches set the
        // visibility, colour and typeface because these views are reused.
        if (anchor != null && !TextUtils.isEmpty(anchor.beautiful_number) && !TextUtils.equals("0",anchor.beautiful_number)) {
            holder.idText.setText(anchor.beautiful_number);
            holder.idText.setVisibility(View.VISIBLE);
            holder.badge.setVisibility(View.VISIBLE);
            holder.idText.setTextColor(Color.parseColor("#FFFE481E"));
            holder.idText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            if(!TextUtils.isEmpty(anchor.uid)){
                holder.idText.setText("ID: "+anchor.uid);
                holder.idText.setVisibility(View.VISIBLE);
            } else {
                holder.idText.setVisibility(View.INVISIBLE);
            }
            holder.badge.setVisibility(View.GONE);
            holder.idText.setTextColor(Color.parseColor("#999999"));
            holder.idText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // This check runs after the branches above, so privilege "12" overrides whichever ID text
        // they chose and hides the badge.
        if(anchor.new_noble!=null && anchor.new_noble.my_privilege!=null && anchor.new_noble.my_privilege.get("12")!=null){
            holder.idText.setText("ID :99999999");
            holder.badge.setVisibility(View.GONE);
            holder.idText.setTextColor(Color.parseColor("#999999"));
            holder.idText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        Drawable myDrawable = null;
        if (anchor.gender.equals("F")) {
            myDrawable = context.getResources().getDrawable(R.drawable.lC);
            holder.ageGenderText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dK));
        } else if (anchor.gender.equals("M")) {
            myDrawable = context.getResources().getDrawable(R.drawable.lD);
            holder.ageGenderText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dI));
        } else {
            // Puts back the background captured when the view was first inflated, so a reused row
            // does not keep a previous row's gender background.
            holder.ageGenderText.setBackgroundDrawable(holder.ageGenderBackground);
        }
        if (myDrawable != null) {
            // setCompoundDrawables draws only within the drawable's bounds, so the bounds are set
            // to its minimum size first.
            myDrawable.setBounds(0, 0, myDrawable.getMinimumWidth(), myDrawable.getMinimumHeight());
        }
        holder.ageGenderText.setCompoundDrawables(myDrawable, null, null, null);
        // The chip is hidden only when there is no age and no gender. For example, age -1 with
        // gender "N" hides it, while age -1 with gender "F" shows the icon with empty text.
        if (anchor.age < 0 && (TextUtils.isEmpty(anchor.gender) || anchor.gender.equals("N"))) {
            holder.ageGenderText.setVisibility(View.INVISIBLE);
        } else {
            holder.ageGenderText.setVisibility(View.VISIBLE);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the privilege "12" test used for the ID line, so hidden users cannot be
                // opened from here either.
                if(anchor.new_noble!=null && anchor.new_noble.my_privilege!=null && anchor.new_noble.my_privilege.get("12")!=null){
                    ToastUtils.showToastText(context, "神秘人拒绝你的访问哦~");
                } else {
                    UserDetailActivity.start(activity, anchor.uid,"");
                }
            }
        });
        return view;
    }

    /**
     * Looks up the child views once for each inflated row. ageGenderBackground keeps the layout's
     * original chip background so it can be restored later.
     */
    private static class Holder {

        LinearLayout root;
        RoundedImageView avatar;
        TextView nameText;
        ImageView badge;
        TextView idText;
        TextView blockButton;
        TextView ageGenderText;
        Drawable ageGenderBackground;

        public Holder(View view) {
            this.root = (LinearLayout) view.findViewById(R.id.ur);
            this.avatar = (RoundedImageView) view.findViewById(R.id.sw);
            this.nameText = (TextView) view.findViewById(R.id.UB);
            this.badge = (ImageView) view.findViewById(R.id.yZ);
            this.idText = (TextView) view.findViewById(R.id.Uj);
            this.blockButton = (TextView) view.findViewById(R.id.UV);
            this.ageGenderText = (TextView) view.findViewById(R.id.TV);
            this.ageGenderBackground = this.ageGenderText.getBackground();

        }
    }
}
