package com.bralefen.detail.refactor.livefeature.notice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.gift.notice.ActiveNoticeView;
import com.bralefen.gift.notice.AuthorRankChangeView;
import com.bralefen.gift.notice.ExceedRankNoticeView;
import com.bralefen.gift.notice.HotTipNoticeView;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.notice.RedPackageMessageView;
import com.bralefen.gift.notice.WorldGiftMessageView;
import com.bralefen.gift.notice.announcement.LiveAnnouncementView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The room's notice strip: tapping a rank notice's text opens its sender's card. */
@RunWith(RobolectricTestRunner.class)
public class WatchNoticeGroupTest {

    @Test
    public void tappingARankNoticesTextOpensItsSender() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        add(container, new HotTipNoticeView(activity), R.id.notice_hot_tip);
        add(container, new AuthorRankChangeView(activity), R.id.notice_author_rank_change);
        add(container, new WorldGiftMessageView(activity), R.id.notice_world_message);
        add(container, new RedPackageMessageView(activity), R.id.notice_redpackage);
        add(container, new LiveAnnouncementView(activity), R.id.notice_live_announcement);
        add(container, new ActiveNoticeView(activity), R.id.active_notice_view);
        add(container, new ExceedRankNoticeView(activity), R.id.exceed_active_notice_view);
        activity.setContentView(container);
        final List<String> opened = new ArrayList<>();
        WatchNoticeGroup group = new WatchNoticeGroup();
        group.setListener(new WatchNoticeGroupListener() {
            @Override
            public String getCurrentLiveId() {
                return "live-1";
            }

            @Override
            public void onAuthorInfoClick(String uid, String displayUid, String nickname, String openFrom, AuchorBean author) {
                opened.add(uid);
            }

            @Override
            public void onGiftReceived(ChatGift gift) {
            }
        });
        NoticeProvider provider = new NoticeProvider();
        group.initNoticeViews(activity, container, false, provider);

        Notice notice = new Notice();
        notice.type = 80;
        notice.rank = 1;
        notice.sender = new AuchorBean();
        notice.sender.uid = "3003";
        notice.sender.nickname = "Fan";
        provider.push(notice);
        ShadowLooper.idleMainLooper();
        container.findViewById(R.id.notice_author_rank_change).findViewById(R.id.notice_gift_title).performClick();

        assertEquals("[3003]", opened.toString());
    }

    private static void add(RelativeLayout container, View view, int id) {
        view.setId(id);
        container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}
