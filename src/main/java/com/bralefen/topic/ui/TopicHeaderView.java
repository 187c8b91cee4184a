/*
 * A vertical header for a topic list that shows the given cards in a banner and, for the first
 * card, a join row whose button opens that card's button_url in an in-app web page. bindCards
 * fills the banner, stores the first card and decides whether the join row is visible. onClick
 * reads that stored card, so the button only acts after a bind that kept a card.
 */
package com.bralefen.topic.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.JumpUtils;

import java.util.List;

public class TopicHeaderView extends LinearLayout implements View.OnClickListener {

    private ActivityView banner;
    private View joinLayout;

    private CardInfo card;

    private TextView joinTitle;
    private TextView joinButton;

    public TopicHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public TopicHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so rootView is this view itself.
        View rootView = inflate(context, R.layout.topic_header_view, this);
        banner = (ActivityView) rootView.findViewById(R.id.topic_header_banner);

        joinLayout = rootView.findViewById(R.id.topic_header_join_layout);

        joinTitle = (TextView) rootView.findViewById(R.id.join_title);
        joinButton = (TextView) rootView.findViewById(R.id.join_click);
        joinButton.setOnClickListener(this);
    }

    public void bindCards(List<CardInfo> cardInfoList) {
        // A null list leaves the banner, the stored card and the join row exactly as they were.
        if (cardInfoList == null)
            return;

        if (banner != null) {
            banner.setBanners(cardInfoList);
        }

        if (cardInfoList.size() > 0) {
            card = cardInfoList.get(0);
            // The join row needs a link: a missing first card or an empty button_url hides it,
            // while card still holds that first entry.
            if (card == null || TextUtils.isEmpty(card.button_url)) {
                joinLayout.setVisibility(GONE);
                return;
            }

            joinLayout.setVisibility(VISIBLE);
            joinTitle.setText(card.short_label);

            // Without button_text the button keeps whatever text it already had.
            if (!TextUtils.isEmpty(card.button_text)) {
                joinButton.setText(card.button_text);
            }

        } else {
            // Clearing card makes any later click on the join button do nothing.
            card = null;
            joinLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.join_click) {
            if (card != null) {
                JumpUtils.H5Inner.create(card.button_url).start(getContext());
            }
        }
    }
}
