/*
 * Shows one streamer in the horizontal strip: avatar, display name, watch count and a follow
 * button that is shown only when the author is not followed yet. Subviews are found and click
 * handlers set in onFinishInflate, so the view must be inflated from layout before bindFeed is
 * called. Avatar clicks go to the host through Listener, and follow clicks send a follow request
 * that hides the button on success or shows a failure toast.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.FeedView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * Keeps the last valid feed passed to bindFeed, which getFeed and the click handlers read.
 */
public class HorizonFocusItemView extends LinearLayout implements View.OnClickListener, FeedView {
    public static final String TAG = "HorizonFocusItemView";
    private SimpleDraweeView avatarView;
    private TextView nickNameView;
    private TextView watchCountView;
    private LiveFeed feed;
    private View focusButton;
    private Listener listener;

    public HorizonFocusItemView(Context context) {
        super(context);
    }

    public HorizonFocusItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonFocusItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The child views exist only after inflation, so the view relies on being built from its
     * layout resource.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        avatarView.setOnClickListener(this);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        watchCountView = (TextView) findViewById(R.id.watch_count);
        focusButton = findViewById(R.id.focus_btn);
        focusButton.setOnClickListener(this);
    }

    /**
     * A feed without an author is ignored entirely, so the view keeps showing and returning its
     * previous feed.
     */
    public void bindFeed(LiveFeed feed) {
        if (feed == null || feed.author == null) {
            //数据错误
            return;
        }
        this.feed = feed;
        AuchorBean author = feed.author;
        FrescoImageLoader.getInstance().loadImage(avatarView, author.avatar);
        nickNameView.setText(author.getVerifiedName());
        watchCountView.setText(StringUtils.getString(R.string.focus_watching_count, NumberUtils.formatCount(feed
                .watches)));
        // Followed authors hide the button; others show it, so a reused view does not keep the
        // previous feed's state.
        if (author.followed) {
            focusButton.setVisibility(View.GONE);
        } else {
            focusButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler serves both clickable children, told apart by view id; avatar clicks are dropped
     * when no listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.avatar:
                if (listener != null) {
                    listener.onAvatarClick(v, feed);
                }
                break;
            case R.id.focus_btn:
                followAuthor();
                break;
            default:
                break;
        }

    }

    /**
     * Follows the bound author by uid and passes the feed's relateid along with it. Nothing is
     * sent when no feed is bound or the author has no uid.
     */
    private void followAuthor() {
        String relationId = null;
        if (feed != null && feed.author != null) {
            relationId = feed.author.uid;
        }
        if (relationId == null) {
            return;
        }
        // The TAG string is passed with the request; the response callbacks below control the
        // follow button.
        UserNetHelper.followUser(relationId, feed.relateid, TAG, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onResponse(BaseBean result) {
                onFollowSuccess(result);
            }

            // A successful response only hides the button; the author's followed field on the
            // bound feed is not changed.
            void onFollowSuccess(BaseBean o) {
                focusButton.setVisibility(GONE);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean
                    errObject) {
                onFollowFailure(error, errno, errmsg, errObject);
            }

            // Every failure shows the same fixed message, whatever the error code or server
            // message.
            void onFollowFailure(HttpError error, int errno, String errmsg, BaseBean
                    errObject) {
                int resId = R.string.lottery_follow_fail;
                ToastUtils.showToast(getContext(), StringUtils.getString(resId), false);
            }
        });
    }

    /**
     * Returns null until a feed with an author has been bound.
     */
    @Override
    public BaseFeed getFeed() {
        return feed;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAvatarClick(View view, LiveFeed feed);
    }
}
