package com.pelmevio.newmessage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;

import co.lujun.androidtagview.TagContainerLayout;

/**
 * The profile card over a private chat. The chat fragment fills it from MessageUserCardBean and
 * animates cardLayout's height to expand or collapse it.
 */
public class MessageUserCardView extends FrameLayout {
    public final LinearLayout cardLayout;
    public final SimpleDraweeView avatarView;
    public final TextView nicknameView;
    public final TextView genderAgeView;
    public final TextView soundView;
    public final TextView signatureView;
    public final LottieAnimationView liveAnimView;
    public final TextView liveButton;
    public final TagContainerLayout tagsLayout;
    public final TagContainerLayout targetTagsLayout;
    public final FrameLayout expandButton;
    public final ImageView expandIcon;

    public MessageUserCardView(Context context) {
        this(context, null);
    }

    public MessageUserCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        cardLayout = new LinearLayout(context);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setPadding(pad, pad, pad, pad);
        addView(cardLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(context);
        avatarView = new SimpleDraweeView(context);
        header.addView(avatarView, new LinearLayout.LayoutParams(pad * 6, pad * 6));
        nicknameView = text(header);
        genderAgeView = text(header);
        soundView = text(header);
        liveAnimView = new LottieAnimationView(context);
        header.addView(liveAnimView, new LinearLayout.LayoutParams(pad * 3, pad * 3));
        liveButton = text(header);
        liveButton.setText("直播中");
        cardLayout.addView(header);

        signatureView = text(cardLayout);
        tagsLayout = new TagContainerLayout(context);
        cardLayout.addView(tagsLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        targetTagsLayout = new TagContainerLayout(context);
        cardLayout.addView(targetTagsLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        expandButton = new FrameLayout(context);
        expandIcon = new ImageView(context);
        expandButton.addView(expandIcon, new LayoutParams(pad * 3, pad * 3));
        LayoutParams expandParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expandParams.gravity = android.view.Gravity.END | android.view.Gravity.BOTTOM;
        addView(expandButton, expandParams);
    }

    private TextView text(LinearLayout parent) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.BLACK);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }
}
