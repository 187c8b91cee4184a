/*
 * Confirmation dialog that presents a shared item, either a feed entry or an anchor profile, with
 * the author's avatar and a message whose first mention of the author's name is tinted. showFeed
 * or showAnchor fills in the target, the button label and the message. Tapping sure calls
 * openTarget, which opens the profile when an anchor was set and otherwise picks a live, replay,
 * image or video screen by the feed's type code; the dialog then closes. Cancel only closes it.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.Events;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.RoundedImageView;

public class CommandParseDialog extends Dialog implements View.OnClickListener {
    public TextView sureView;
    public TextView cancelView;
    public RoundedImageView avatarView;
    public TextView contentView;
    private Activity activity;
    private BaseFocusFeed feed;
    private AuchorBean anchor;
    private String content;
    private String authorName;
    /**
     * Resolved once in the constructor from the black color resource and applied by setContent.
     */
    private int highlightColor;

    public CommandParseDialog(Activity context) {
        super(context, R.style.CustomDialog);
        activity = context;
        highlightColor = activity.getResources().getColor(R.color.black);
        initLayout();
    }

    public void initLayout() {
        setContentView(R.layout.dialog_command_parse);
        initViews();
    }

    public void show() {
        super.show();
    }

    public void initViews() {
        sureView = (TextView) findViewById(R.id.tv_sure);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        avatarView = (RoundedImageView) findViewById(R.id.command_user_avatar);
        contentView = (TextView) findViewById(R.id.command_content_tv);
        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Clears any earlier anchor so that openTarget follows the feed branch. authorName is replaced
     * only when the feed has an author; otherwise the highlight uses the previous name.
     */
    public void showFeed(String content, BaseFocusFeed feed) {
        this.feed = feed;
        this.anchor = null;
        if (feed.author != null) {
            authorName = feed.author.getVerifiedName();
        }
        // Type codes 1 to 4 all get the same watch label; other codes keep the current label.
        switch (this.feed.type) {
            case 1:
                sureView.setText(StringUtils.getString(R.string.dialog_watch_rigth_now));
                break;
            case 2:
                sureView.setText(StringUtils.getString(R.string.dialog_watch_rigth_now));
                break;
            case 3:
                sureView.setText(StringUtils.getString(R.string.dialog_watch_rigth_now));
                break;
            case 4:
                sureView.setText(StringUtils.getString(R.string.dialog_watch_rigth_now));
                break;
        }
        if (feed.author != null && avatarView != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, feed.author.avatar);
        }
        setContent(content);
    }

    /**
     * Sets the anchor, which openTarget checks before the feed, so a profile opens even if a feed
     * was shown earlier. The button gets the main-page label.
     */
    public void showAnchor(String content, AuchorBean auchorBean) {
        this.anchor = auchorBean;
        if (auchorBean != null) {
            authorName = auchorBean.getVerifiedName();
        }
        if (auchorBean != null && avatarView != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, auchorBean.avatar);
        }
        sureView.setText(StringUtils.getString(R.string.dialog_look_main_page));
        setContent(content);
    }

    /**
     * Only the first occurrence is highlighted. For content "Watch Amy live" and authorName "Amy",
     * indexOf gives 6 and the span covers 6 to 9. The span flag makes text inserted right after
     * the name take the color, but not text inserted before it.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            if (!TextUtils.isEmpty(authorName)) {
                if (content.contains(authorName)) {
                    int firstIndex = content.indexOf(authorName);
                    if (firstIndex > -1) {
                        ssb.setSpan(new ForegroundColorSpan(highlightColor), firstIndex, firstIndex + authorName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            contentView.setText(ssb);
        }
    }

    public void setSureText(String text) {
        sureView.setText(text);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.tv_sure:
                openTarget();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Nothing opens while the host activity is finishing; onClick still dismisses the dialog
     * afterward.
     */
    private void openTarget() {
        if (activity != null && activity instanceof Activity) {
            if (activity.isFinishing()) {
                return;
            }
            if (anchor != null) {
                PersonalActivity.start(activity, anchor.getUid(), "", 0);
            } else if (feed != null) {
                // Each type code maps to a cast to a feed subclass: 1 live, 2 replay, 3 image, 4
                // video. Other codes open nothing.
                switch (feed.type) {
                    case 1:
                        openLive((LiveFeed) feed);
                        break;
                    case 2:
                        openReplay((ReplayFeed) feed);
                        break;
                    case 3:
                        openImage((ImageFeed) feed);
                        break;
                    case 4:
                        openVideo((VideoFeed) feed);
                        break;
                }
            }
        }
    }

    /**
     * A VR live feed is not opened and only shows a toast. Other live feeds start the watch screen
     * with the NOTIFICATION source tag.
     */
    private void openLive(LiveFeed feed) {
        final Context context = getContext();
        if (feed.isVR()) {
            ToastUtils.showToast(context, StringUtils.getString(R.string.dialog_cant_support));
        } else {
            WatchesListActivity.WatchIntent.start(context, feed, Events.VideoFrom.NOTIFICATION.name(), 0, "", 0);
        }
    }

    /**
     * A non-empty m3u8 address opens the replay by relateid. Without it, the author's profile
     * opens when a uid is known; otherwise nothing happens.
     */
    private void openReplay(ReplayFeed feed) {
        if (!TextUtils.isEmpty(feed.m3u8)) {
            ReplayActivity.startById(activity, feed.relateid, Events.VideoFrom.COMMAND.name());
            return;
        }
        String uid = "";
        if (feed != null && feed.author != null) {
            uid = feed.author.uid;
        }
        if (!TextUtils.isEmpty(uid)) {
            PersonalActivity.start(activity, uid, "", 0);
        }
    }

    /**
     * The image and video detail screens receive only the feed's relateid, under the "relateid"
     * extra.
     */
    private void openImage(ImageFeed feed) {
        Intent intent = new Intent();
        intent.setClass(activity, ActivityPictureDetail.class);
        intent.putExtra("relateid", feed.relateid);
        activity.startActivity(intent);
    }

    private void openVideo(VideoFeed feed) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoDetailActivity.class);
        intent.putExtra("relateid", feed.relateid);
        activity.startActivity(intent);
    }
}
