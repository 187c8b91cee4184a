/*
 * A row view for one winner that shows the avatar and nickname and has a message button. The
 * button reports the bound user to the adapter's ItemBtnListener. For mystery users the button is
 * hidden but keeps its space.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.views.RoundedImageView;

public class LotteryPastWinnerContentItem extends RelativeLayout {

    private Context context;
    private View rootView;

    private RoundedImageView userIcon;
    private TextView nameView;
    private TextView messageView;
    private LotteryPastWinnerAdapter.ItemBtnListener itemListener;

    public LotteryPastWinnerContentItem(Context context, LotteryPastWinnerAdapter.ItemBtnListener itemListener) {
        super(context);
        this.context = context;
        this.itemListener = itemListener;

        initViews();
    }

    private void initViews(){
        // The layout is inflated straight into this view with attach set to true, so findViewById
        // below searches the inflated children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.lottery_past_winner_content_item, this, true);
        userIcon = (RoundedImageView) findViewById(R.id.user_icon);
        nameView = (TextView) findViewById(R.id.user_name);
        messageView = (TextView) findViewById(R.id.send_message);

    }

    public void bindUser(final LotteryUser user){
        // A null user clears the text, the image and the click handler, so a reused row shows
        // nothing from the previous winner.
        if (user == null){
            nameView.setText("");
            messageView.setOnClickListener(null);
            userIcon.setImageDrawable(null);
        }else{
            FrescoImageLoader.getInstance().loadImage(userIcon,user.avatar);
            nameView.setText(user.nickname);

            if (user.isMystery()){
                // INVISIBLE rather than GONE keeps the row's layout unchanged when the button is
                // hidden.
                messageView.setVisibility(INVISIBLE);
            }else{
                messageView.setVisibility(VISIBLE);
            }

            // A new listener is attached on every bind and captures the current user, so a reused
            // row reports the winner it now shows.
            messageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null){
                        itemListener.onItemClick(user);
                    }
                }
            });
        }
    }


}
