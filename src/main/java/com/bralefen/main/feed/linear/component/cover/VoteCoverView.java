package com.bralefen.main.feed.linear.component.cover;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.bean.feed.VoteOption;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A vote feed's card: its question, its images, one row per option and the vote button. While the feed can
 * still be voted on, a tap selects an option (up to multi of them) and the button sends the
 * selected ids, joined by ",", to the listener; once voted, each row shows its percentage.
 */
public class VoteCoverView extends LinearLayout {

    public interface Listener {
        void vote(View view, String relateId, String options, String voteId);
    }

    public Listener listener;
    private final TextView titleView;
    private final ImageCoverView imageCoverView;
    private final LinearLayout optionsLayout;
    private final TextView voteButton;
    private final TextView peopleText;
    private BaseFocusFeed feed;
    private VoteFeed voteFeed;
    private final List<Integer> selectedIds = new ArrayList<>();

    public VoteCoverView(Context context) {
        this(context, null);
    }

    public VoteCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setPadding(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0);
        addView(titleView);
        imageCoverView = new ImageCoverView(context);
        addView(imageCoverView);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(VERTICAL);
        addView(optionsLayout);
        peopleText = new TextView(context);
        addView(peopleText);
        voteButton = new TextView(context);
        voteButton.setGravity(Gravity.CENTER);
        voteButton.setText(R.string.vote);
        voteButton.setTextColor(Color.WHITE);
        voteButton.setBackgroundColor(getResources().getColor(R.color.vote_hit_color));
        voteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVote(v);
            }
        });
        addView(voteButton, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.vote_item_height)));
    }

    /**
     * Binds the feed's real VoteFeed; marginBottom (in dp) is left below the card.
     */
    public void bindFeed(BaseFocusFeed item, int marginBottom) {
        this.feed = item;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), DisplayUtils.dp2px(marginBottom));
        if (item == null || !(item.getRealFeed() instanceof VoteFeed)) {
            return;
        }
        VoteFeed vote = (VoteFeed) item.getRealFeed();
        titleView.setText(vote.title);
        // A vote published without pictures shows no picture view.
        boolean hasImages = Utils.getSize(vote.getVote_images()) > 0;
        imageCoverView.setVisibility(hasImages ? VISIBLE : GONE);
        if (hasImages) {
            imageCoverView.bindVote(item);
        }
        updateVote(vote);
    }

    /**
     * Shows the vote's options and count; a vote that can no longer be voted on shows percentages.
     */
    public void updateVote(VoteFeed vote) {
        this.voteFeed = vote;
        selectedIds.clear();
        optionsLayout.removeAllViews();
        final boolean canVote = Boolean.TRUE.equals(vote.getCanvote());
        List<VoteOption> options = vote.getOptions();
        if (options != null) {
            for (final VoteOption option : options) {
                final TextView row = new TextView(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(10), 0);
                String text = option.getText() == null ? "" : option.getText();
                if (!canVote) {
                    text += "  " + (option.getPercent() == null ? 0 : option.getPercent()) + "%";
                }
                row.setText(text);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteFeed != null && Boolean.TRUE.equals(voteFeed.getCanvote())) {
                            toggleOption(row, option.getId());
                        }
                    }
                });
                optionsLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.vote_item_height)));
            }
        }
        peopleText.setText(StringUtils.getString(R.string.vote_people_count, String.valueOf(vote.getPeople() == null ? 0 : vote.getPeople())));
        voteButton.setVisibility(canVote ? VISIBLE : GONE);
    }

    private void toggleOption(TextView row, Integer id) {
        if (id == null) {
            return;
        }
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
            row.setSelected(false);
            row.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        int multi = voteFeed.getMulti() == null ? 1 : voteFeed.getMulti();
        if (selectedIds.size() >= Math.max(multi, 1)) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.vote_multi_choice_toast));
            return;
        }
        selectedIds.add(id);
        row.setSelected(true);
        row.setBackgroundColor(getResources().getColor(R.color.vote_hit_color));
    }

    private void sendVote(View view) {
        if (listener == null || feed == null || voteFeed == null || selectedIds.isEmpty()) {
            return;
        }
        listener.vote(view, feed.relateid, TextUtils.join(",", selectedIds), voteFeed.relateid);
    }
}
