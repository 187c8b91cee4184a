/*
 * A banner variant for ranking notices: it inflates its own layout with fixed widths, shows the
 * top sender's avatar and uses the rank's background resource. start runs a notice only if it is
 * an ExceedRankNotice and the helper's acceptIfNewer returns true for it. Any other notice ends at
 * once: the listener's onAnimationEnd is called with null, so a caller waiting on it moves on.
 */
package com.bralefen.gift.notice;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatExceedRankHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.GoldBorderRoundedView;

public class ExceedRankNoticeView extends ActiveNoticeView {

    private GoldBorderRoundedView headerView;
    private final ChatExceedRankHelper helper = new ChatExceedRankHelper();
    public ExceedRankNoticeView(Context context) {
        super(context);
    }

    public ExceedRankNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void init(Context context) {
        // Replaces the parent's init entirely: the widths are fixed at 352 dp and 262 dp instead
        // of being read from layout params.
        inflate(context, R.layout.active_notice_exceed_rank, this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        bgWidth = DisplayUtils.dip2px(352);
        contentWidth = DisplayUtils.dip2px(262);
        headerView = (GoldBorderRoundedView) findViewById(R.id.user_header_view);
        background = (LinearLayout) findViewById(R.id.notice_bg_view);
        title = (TextView) findViewById(R.id.notice_title);
        container = findViewById(R.id.notice_container);
    }

    @Override
    void applyBackground(Notice notice, View background) {
        // For any other notice class the background and avatar are left as they are.
        if(!(notice instanceof ExceedRankNotice)) {
            return;
        }
        ExceedRankNotice exceedRankNotice = (ExceedRankNotice)notice;
        if(exceedRankNotice.chatExceedRank != null) {
            headerView.loadData(exceedRankNotice.chatExceedRank.topSender, "", 0, 0);
        }
        background.setBackgroundResource(exceedRankNotice.getRankResInt());
    }

    @Override
    public void start(Notice notice, Animator.AnimatorListener listener) {
        if(!(notice instanceof ExceedRankNotice)) {
            // The listener receives null as the animation, so it must not use its argument.
            if(listener != null) listener.onAnimationEnd(null);
            return;
        }
        setBackgroundResource(0);
        final ExceedRankNotice exceedRankNotice = (ExceedRankNotice)notice;
        boolean accepted = helper.acceptIfNewer(exceedRankNotice.chatExceedRank);
        if(!accepted) {
            if(listener != null) { listener.onAnimationEnd(null); }
            return;
        }
        super.start(notice, listener);
    }

    @Override
    public boolean accept(Notice notice) {
        if(!(notice instanceof ExceedRankNotice)){
            return false;
        }
        ExceedRankNotice rankNotice = (ExceedRankNotice)notice;
        // Requires both the class and type code 134.
        return rankNotice.type == 134;
    }


    public void clearExceedRank() {
        // Delegates to the helper, which also decides what start accepts later.
        helper.clear();
    }
}
