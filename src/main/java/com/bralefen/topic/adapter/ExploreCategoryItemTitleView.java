/*
 * A title row for an explore category: it shows a channel title and an optional "more" link that
 * opens that category's topic list. onFinishInflate looks up the two child views and attaches the
 * link's click handler, so the view must come from a layout containing channel_name and more_text
 * before bindFeeds or showTitle is called. bindFeeds stores the Feeds that the click handler later
 * reads, and showTitle sets only the text and hides the link.
 */
package com.bralefen.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.topic.model.category.Feeds;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.TextViewWithBlodFont;

public class ExploreCategoryItemTitleView extends RelativeLayout {

    public TextViewWithBlodFont channelNameView;
    private View moreTextView;
    private Feeds feeds;

    public ExploreCategoryItemTitleView(Context context) {
        super(context);
    }

    public ExploreCategoryItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExploreCategoryItemTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        channelNameView = (TextViewWithBlodFont)findViewById(R.id.channel_name);
        moreTextView = findViewById(R.id.more_text);
        // The handler reads the field at click time, so it opens whichever Feeds was bound last;
        // with nothing bound, or an empty name, a tap does nothing.
        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeds != null) {
                    String listType = null;
                    if (!TextUtils.isEmpty(feeds.name)) {
                        // Both branches pass the same list type, "banner_" plus the name; only the
                        // two trailing flags differ, true for super tags and false otherwise.
                        if (feeds.setting!=null && feeds.setting.is_super_tag) {
                            listType = "banner_" + feeds.name;
                            ActivityJumpUtils.jumpTopicListCategoryActivity(getContext(),
                                    feeds.title, feeds.name, listType,
                                    true,true);
                        } else {
                            listType = "banner_" + feeds.name;
                            ActivityJumpUtils.jumpTopicListCategoryActivity(getContext(),
                                    feeds.title, feeds.name, listType,
                                    false,false);
                        }
                    }
                }
            }
        });
    }

    public void bindFeeds(Feeds feeds) {
        // A null argument is ignored, so the previously bound Feeds and link visibility stay in
        // place.
        if (feeds == null) {
            return;
        }
        this.feeds = feeds;
        // The link is shown only when a setting exists and asks for it; a missing setting hides
        // it.
        if (feeds.setting != null && feeds.setting.show_more) {
            moreTextView.setVisibility(View.VISIBLE);
        } else {
            moreTextView.setVisibility(View.GONE);
        }
        channelNameView.setText(feeds.title);
    }

    public void showTitle(String title) {
        // Only the link is hidden; any Feeds bound earlier stays stored.
        moreTextView.setVisibility(View.GONE);
        channelNameView.setText(title);
    }
}
