/*
 * Shows the author's avatar and a follow button on a video or image detail page. setData stores
 * the feed whose author drives both the avatar and the follow request. setDataFromFocusDetail
 * builds a minimal feed from a detail feed and an author and sets the button from the author's
 * followed flag, while loadFollowStatus asks the server and sets the button from the reply. Clicks
 * on the avatar or follow button go to an optional HostFocusView listener, after any follow
 * request is sent.
 */
package com.bralefen.video.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.live.HostFocusView;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailHostView extends CustomBaseView implements View.OnClickListener {

    private RoundedImageView avatarView;
    private ImageView followView;
    /**
     * Set only by setData; read by the follow click and by loadFollowStatus, including when its
     * reply arrives.
     */
    private BaseFocusFeed feed;

    private HostFocusView.OnHostFocusClickListener focusClickListener;

    public VideoDetailHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        avatarView = (RoundedImageView) findViewById(R.id.img_icon);
        avatarView.setOnClickListener(this);

        followView = (ImageView) findViewById(R.id.text_host_follow);
        followView.setOnClickListener(this);
    }

    public void setOnHostFocusClickListener(HostFocusView.OnHostFocusClickListener listener) {
        this.focusClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_icon:
                if (focusClickListener != null) {
                    focusClickListener.onAvatarClick();
                }
                break;

            // Needs a feed with an author already set, and when the user is not logged in the
            // context must be an Activity. The follow listener is called in both the logged-in and
            // the login-redirect cases.
            case R.id.text_host_follow:
                if (UserUtils.isLogin()) {
                    UserNetHelper.followUser(feed.author.uid, feed.relateid);

                    OpenAppNotificationApi.getInstance().notifyIfNeeded(getContext());
                } else {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                }

                if (focusClickListener != null) {
                    focusClickListener.onFollowClick();
                }
                break;
        }
    }

    /**
     * Only relateid and author are copied into the new feed. Type 3 gives an ImageFeed; type 4 and
     * every other type give a VideoFeed.
     */
    public void setDataFromFocusDetail(BaseFocusFeed feed, AuchorBean author) {
        BaseFocusFeed transformFeed = null;
        if (feed.type == 3) {
            transformFeed = new ImageFeed();
            transformFeed.relateid = feed.relateid;
            transformFeed.author = author;
        } else if (feed.type == 4) {
            transformFeed = new VideoFeed();
            transformFeed.relateid = feed.relateid;
            transformFeed.author = author;
        } else {
            transformFeed = new VideoFeed();
            transformFeed.relateid = feed.relateid;
            transformFeed.author = author;
        }
        setData(transformFeed);
        updateFollowButton(transformFeed);
    }

    private void loadAvatar(BaseFocusFeed feed) {
        if (feed != null && feed.author != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, feed.author.avatar);
        }
    }

    public void setData(BaseFocusFeed feed) {
        this.feed = feed;
        loadAvatar(feed);
    }

    /**
     * The button is shown only when the author is not followed and is not the logged-in user;
     * INVISIBLE keeps its layout space. A null feed or author leaves the button as it was.
     */
    private void updateFollowButton(BaseFocusFeed feed) {
        if (feed != null && feed.author != null) {
            AuchorBean author = feed.author;
            if (!author.followed && !TextUtils.equals(author.getUid(), UserUtils.getUserId())) {
                followView.setVisibility(View.VISIBLE);
            } else {
                followView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_detail_host;
    }

    public View getFollowView() {
        return followView;
    }

    /**
     * The reply's data string is parsed as JSON and read as a users object keyed by uid. For
     * example {"users":{"42":true}} with author uid 42 hides the button, while a missing key reads
     * as false and shows it. Failures and unparsable replies leave the button unchanged.
     */
    public void loadFollowStatus() {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errMsg, BaseBean basebean) {
            }

            @Override
            public void onResponse(BaseBean response) {
                JSONObject data = null;
                try {
                    data = new JSONObject(response.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    return;
                }
                // The feed is read again here because setData may have replaced it while the
                // request was pending.
                if (feed == null || feed.author == null || TextUtils.isEmpty(feed.author.uid)) {
                    return;
                }
                JSONObject users = data.optJSONObject("users");
                if (users == null) {
                    return;
                }
                boolean followed = users.optBoolean(feed.author.uid);
                followView.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };
        // No request is made without an author uid.
        if (feed != null && feed.author != null && !TextUtils.isEmpty(feed.author.uid))
            UserNetHelper.checkFollowStatus(feed.author.uid, listener);
    }
}
