/*
 * Row view for one feed's author: avatar, name, gender icon, description, and either a follow
 * button or an "invisible" label. bindFeed stores the feed and fills the child views. A tap on the
 * row hands the bound feed to the Listener. A tap on the follow button sends a follow request for
 * the bound author. Rows are recycled, so both click handlers read `liveFeed` at click time, and
 * the follow callback checks that the view still shows the same author before changing the button.
 */
package com.bralefen.main.focus.allfocus;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;
import com.lidroid.xutils.BaseBean;

/**
 * 关注列表item
 */

public class FocusItemView extends RelativeLayout {
    /**
     * Null until bindFeed is first called.
     */
    private LiveFeed liveFeed;
    private GoldBorderRoundedView avatarView;
    private TextViewWithFont nameView;
    private ImageView followButton;
    private TextView invisibleTextView;
    private TextViewWithFont descView;
    private ImageView genderView;

    public FocusItemView(Context context) {
        super(context);
        initView(context);
    }

    public FocusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.view_focus_or_recommen_item, this, true);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.avatar_layout);
        nameView = (TextViewWithFont) findViewById(R.id.tv_name);
        followButton = (ImageView) findViewById(R.id.focus_iv);
        invisibleTextView = (TextView) findViewById(R.id.focus_invisible_tv);
        descView = (TextViewWithFont) findViewById(R.id.tv_des);
        genderView = (ImageView) findViewById(R.id.tv_sex);

        // Both widths scale with the screen: on a 360dp-wide screen the name is capped at 140dp
        // and the description at 200dp.
        int nameMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220);
        int descMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(160);
        nameView.setMaxWidth(nameMaxWidth);
        descView.setMaxWidth(descMaxWidth);
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing for an unbound row or an author without a uid.
                if (liveFeed == null || liveFeed.author == null || liveFeed.author.uid == null) {
                    return;
                }
                // The author is captured now, because the view may be rebound to another feed
                // before the response arrives.
                final AuchorBean clickedAuthor = liveFeed.author;
                UserNetHelper.followUser(liveFeed.author.uid, "0", "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean baseBean) {

                    }

                    @Override
                    public void onResponse(BaseBean result) {
                        handleFollowSuccess(result);
                    }

                    @Override
                    public void onFailure(HttpError error, int responseCode, String message, BaseBean result) {
                        handleFollowFailure(error, responseCode, message, result);
                    }

                    void handleFollowSuccess(BaseBean result){
                        // The captured author is marked as followed even if the view has since
                        // been rebound, so a later bindFeed for that author disables the button.
                        clickedAuthor.followed = true;
                        // Identity comparison: the button is disabled only if this view still
                        // shows the same author object.
                        if (liveFeed != null && liveFeed.author == clickedAuthor) {
                            followButton.setEnabled(false);
                        }
                    }

                    void handleFollowFailure(HttpError error, int responseCode, String message, BaseBean result){
                        // Shows a fixed failure message using the application context; the error
                        // details are not shown.
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.lottery_follow_fail));
                    }
                });
            }
        });

        // Forwards the current feed, which is null if the row was never bound.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(liveFeed);
                }
            }
        });
    }

    /**
     * Null until setListener is called; row taps are dropped before then.
     */
    private Listener itemListener;

    public void setListener(Listener listener){
        this.itemListener = listener;
    }

    /**
     * `feed` is dereferenced on the next line and `author` further down, so neither may be null.
     * Every branch sets each view's visibility and enabled state explicitly, because a recycled
     * view keeps its state from the previous feed.
     */
    public void bindFeed(LiveFeed feed) {
        liveFeed = feed;
        final AuchorBean author = feed.author;
        avatarView.loadData(author, null, 0, 0);
        nameView.setText(author.getVerifiedName());
        String desc = author.getVerifiedDes();
        // Gender is compared without regard to case; any other value, including null, hides the
        // icon.
        if ("F".equalsIgnoreCase(author.gender)) {
            genderView.setVisibility(VISIBLE);
            genderView.setImageResource(R.drawable.ic_sex_female);
        } else if ("M".equalsIgnoreCase(author.gender)) {
            genderView.setVisibility(VISIBLE);
            genderView.setImageResource(R.drawable.ic_sex_male);
        } else {
            genderView.setVisibility(GONE);
        }

        // A null or empty description is replaced by the default text.
        if (TextUtils.isEmpty(desc)) {
            descView.setText(getContext().getString(R.string.desc_default_text));
        } else {
            descView.setText(desc);
        }
        // For a hidden author the label replaces the follow button, and the followed state is not
        // applied.
        if (author.is_hide) {
            invisibleTextView.setVisibility(VISIBLE);
            followButton.setVisibility(GONE);
        } else {
            followButton.setVisibility(VISIBLE);
            invisibleTextView.setVisibility(GONE);
            if (author.followed) {
                followButton.setEnabled(false);
            } else {
                followButton.setEnabled(true);
            }
        }

    }

    /**
     * Receives the bound feed when the row is tapped.
     */
    public interface Listener{
         void onItemClick(LiveFeed feed);
    }
}
