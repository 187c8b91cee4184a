/*
 * Fills one inflated template page of ActivitySubscriptInnerViewpager with data, choosing the
 * binder by page position. Each binder loads the page background and sets texts and colours. For
 * countdown texts, it installs a TimeFetcher on an ActivitySubscriptTimerTextView and registers
 * that view with the manager. Once a fetcher reports that the end time has passed, an
 * OnCountDownOver callback updates the page, for example by replacing the text or refreshing the
 * PK results. Colours that come as strings are parsed leniently and fall back to white.
 */
package com.bralefen.lashou.view;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouSubscriptAvatarBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptPKBean;
import com.bralefen.lashou.bean.LashouSubscriptThreeRawBean;
import com.bralefen.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class ActivitySubscriptTemplateLoader {
    private final ActivitySubscriptInnerViewpager viewpager;
    private final LashouSubscriptManager manager = LashouSubscriptManager.getInstance();
    private final FrescoImageLoader imageLoader = FrescoImageLoader.getInstance();


    ActivitySubscriptTemplateLoader(ActivitySubscriptInnerViewpager viewpager) {
        this.viewpager = viewpager;
    }

    /**
     * Called by a timer view's fetcher once the remaining time reaches zero. startTime receives
     * the end time and count receives the current server time.
     */
    interface OnCountDownOver {
        void onCountDown(long startTime, long count);
    }

    public void bindTemplate(int id, ViewGroup parent, LashouSubscriptDefaultBean bean) {
        // Position 0 is the countdown template, 1 the three-row, 2 the PK and 3 the avatar,
        // matching the inner pager's layout order. Any other position binds nothing.
        switch (id) {
            case 0: {
                bindCountdownTemplate(parent, bean);
                break;
            }
            case 1:
                bindThreeRawTemplate(parent, bean);
                break;
            case 2:
                bindPkTemplate(parent, bean);
                break;
            case 3:
                bindAvatarTemplate(parent, bean);
                break;
            default:
                break;

        }
    }


    /**
     * Every value here comes from the pager's icon rather than from the bean, so this page binds
     * even when the bean is null.
     */
    private void bindCountdownTemplate(ViewGroup parent, LashouSubscriptDefaultBean bean) {
        loadBackground(parent, viewpager.icon.default_image);

        final TextView timeView = (TextView) parent.findViewById(R.id.activity_countdown_text_view);
        setTextColorSafely(timeView, viewpager.icon.font_color);
        bindCountdown(timeView,
                        false,
                        viewpager.icon.end_time,
                        viewpager.icon.content,
                        viewpager.icon.countdown,
                        viewpager.icon.countdown_content,
                        false,
                        manager.getServerTime(),
                        new CountOverImpl(timeView, viewpager.icon.countdown_content));
    }

    private void bindThreeRawTemplate(ViewGroup parent, LashouSubscriptDefaultBean bean) {
        if (!(bean instanceof LashouSubscriptThreeRawBean)) {
            return;
        }
        LashouSubscriptThreeRawBean data = (LashouSubscriptThreeRawBean) bean;
        LashouSubscriptThreeRawBean.Ext ext = data.ext;
        if (ext == null) {
            return;
        }
        loadBackground(parent, ext.image);
        List<LashouSubscriptThreeRawBean.Item> items = data.ext.items;
        if (items == null || items.isEmpty()) {
            return;
        }
        int index = 0;
        int textCount = 0;
        int childIndex = 0;
        // Walks the page's children in order, skips anything that is not a TextView, and stops
        // when either the children or the items run out.
        while (childIndex < parent.getChildCount() && index < items.size()) {
            View child = parent.getChildAt(childIndex++);
            if (!(child instanceof TextView)) {
                continue;
            }
            LashouSubscriptThreeRawBean.Item currentItem = items.get(index);
            TextView childText = (TextView) child;

            // text views alternate between an item's prop and its val
            int mod = (textCount++) & 1;

            // For example, with items A and B the text views get A.prop, A.val, B.prop and B.val.
            // The index advances only after a val, so a page with three text views leaves B's val
            // unset.
            if (mod != 0) {
                childText.setText(currentItem.val);
                setTextColorSafely(childText, ext.val_color);
                index++;
            } else {
                childText.setText(currentItem.prop);
                setTextColorSafely(childText, ext.prop_color);
            }
        }
    }

    private void bindPkTemplate(ViewGroup parent, LashouSubscriptDefaultBean bean) {
        if (!(bean instanceof LashouSubscriptPKBean)) {
            return;
        }
        LashouSubscriptPKBean data = (LashouSubscriptPKBean) bean;
        final LashouSubscriptPKBean.Ext ext = data.ext;
        // Both users are required. If either is missing, the page is left untouched, including its
        // background.
        if (ext == null || ext.user1 == null || ext.user2 == null) {
            return;
        }
        loadBackground(parent, ext.image);

        final PKSimpleDraweeView user1Avatar = (PKSimpleDraweeView) parent.findViewById(R.id.activity_pk_user_1_avatar);
        user1Avatar.setUserInformation(ext.user1);
        final TextView user1Score = (TextView) parent.findViewById(R.id.activity_pk_user_1_score);
        user1Score.setText(ext.user1.score);

        final TextView timeText = (TextView) parent.findViewById(R.id.activity_label3_time_text_view);
        final PKSimpleDraweeView user2Avatar = (PKSimpleDraweeView) parent.findViewById(R.id.activity_pk_user_2_avatar);
        user2Avatar.setUserInformation(ext.user2);
        final TextView user2Score = (TextView) parent.findViewById(R.id.activity_pk_user_2_score);
        user2Score.setText(ext.user2.score);

        setTextColorSafely(timeText, ext.countdown_color);
        setTextColorSafely(user1Score, ext.user1.font_color);
        setTextColorSafely(user2Score, ext.user2.font_color);
        long serverTime = manager.getServerTime();
        // If the PK has already ended at bind time, the results are applied right away instead of
        // waiting for the next tick to reach the callback.
        if (ext.end_time <= serverTime) {
            PKStatusSetting.bindStatus(user1Avatar, user1Score, ext.user1);
            PKStatusSetting.bindStatus(user2Avatar, user2Score, ext.user2);
        }
        // Passing empty text with forceSuffix true always installs a live countdown, with days
        // shown. ltForceContent is passed as true to formatCountdown.
        bindCountdown(timeText,
                        true,
                        ext.end_time,
                        "",
                        true,
                        ext.countdown_content,
                        true,
                        serverTime,
                        new CountOverImpl(timeText, ext.countdown_content) {
                            @Override
                            public void onCountDown(long startTime, long count) {
                                super.onCountDown(startTime, count);
                                PKStatusSetting.bindStatus(user1Avatar, user1Score, ext.user1);
                                PKStatusSetting.bindStatus(user2Avatar, user2Score, ext.user2);
                            }
                        });
    }

    private void bindAvatarTemplate(ViewGroup parent, LashouSubscriptDefaultBean bean) {
        if (!(bean instanceof LashouSubscriptAvatarBean)) {
            return;
        }
        LashouSubscriptAvatarBean data = (LashouSubscriptAvatarBean) bean;
        LashouSubscriptAvatarBean.Ext ext = data.ext;
        if (ext == null || ext.user == null) {
            return;
        }
        loadBackground(parent, ext.image);
        final SimpleDraweeView avatar = (SimpleDraweeView) parent.findViewById(R.id.activity_label_4_avatar);
        imageLoader.displayImage(avatar, ext.user.avatar, R.drawable.head_default);
        TextView userNickname = (TextView) parent.findViewById(R.id.activity_label_4_activity_name_text_view);
        userNickname.setText(ext.user.nickname);
        setTextColorSafely(userNickname, ext.user.font_color);

        final TextView timeText = (TextView) parent.findViewById(R.id.activity_label4_time_text_view);

        // A non-empty ext.content is shown as fixed text and no timer is installed. Otherwise
        // ext.countdown decides whether a live countdown is installed or the text is cleared.
        bindCountdown(timeText,
                        false,
                        ext.end_time,
                        ext.content,
                        ext.countdown,
                        ext.countdown_content,
                        false,
                        manager.getServerTime(),
                        new CountOverImpl(timeText, ext.countdown_content));
        setTextColorSafely(timeText, ext.countdown_color);
    }

    private void setTextColorSafely(TextView text, String color) {
        // Any parse failure, including a null or malformed colour string, falls back to white
        // instead of throwing.
        try {
            text.setTextColor(Color.parseColor(color));
        } catch (Exception any) {
            text.setTextColor(Color.WHITE);
        }
    }

    /**
     * Decides what the view shows. A non-empty text is shown as is; with empty text and
     * forceSuffix false the view is cleared; otherwise the view shows endTime - serverTime
     * formatted by the manager, and a fetcher recomputes it from each tick's time. For example,
     * endTime 1000 and serverTime 940 format 60, and isFinished becomes true once a tick's time
     * reaches 1000. Views that are not ActivitySubscriptTimerTextView are left untouched.
     */
    private void bindCountdown(@NonNull TextView view, final boolean showDay, final int endTime, String text, boolean forceSuffix, final String forceContent, final boolean ltForceContent, final long serverTime, final OnCountDownOver onOver) {
        if (!(view instanceof ActivitySubscriptTimerTextView)) {
            return;
        }
        final ActivitySubscriptTimerTextView textView = (ActivitySubscriptTimerTextView) view;
        String value;
        boolean shouldDisplayText = !TextUtils.isEmpty(text);
        if (!shouldDisplayText && !forceSuffix) {
            value = "";
        } else {
            if (shouldDisplayText) {
                value = text;
            } else {
                value = LashouSubscriptManager.formatCountdown(endTime - serverTime, showDay, forceContent, ltForceContent);
                textView.setTimeFetcher(new ActivitySubscriptTimerTextView.TimeFetcher() {
                    @Override
                    public String formatRemaining(long time) {
                        return LashouSubscriptManager.formatCountdown(endTime - time, showDay, forceContent, ltForceContent);
                    }

                    @Override
                    public boolean isFinished(long time) {
                        return endTime - time <= 0;
                    }

                    @Override
                    public void onTick(long timestamp) {
                        if (onOver != null) {
                            onOver.onCountDown(endTime, timestamp);
                        }
                    }
                });
                // The view implements the manager's CountDownListener, and registering it here is
                // what connects it to the manager's countdown updates.
                viewpager.manager.addTimerView(textView);
            }
        }
        // Only the first value is set here. Any later text for a countdown comes from the timer
        // view's own refresh.
        textView.setText(value);
    }

    /**
     * A null page or an empty source logs an error and keeps the existing background. The page
     * must contain a SimpleDraweeView with the id activity_background.
     */
    private void loadBackground(ViewGroup view, String src) {
        if (view == null || TextUtils.isEmpty(src)) {
            LogManagerLite.getInstance().e("服务端的默认角标地址不合法");
            return;
        }
        SimpleDraweeView background = (SimpleDraweeView) view.findViewById(R.id.activity_background);
        imageLoader.displayImage(background, src, R.drawable.head_default);
    }

    /**
     * Holds the view weakly, so a pending callback does not keep a removed page alive; once the
     * view is collected, the callback does nothing. When countText is empty, the callback replaces
     * the text with a fixed string resource.
     */
    static class CountOverImpl implements OnCountDownOver {
        private final WeakReference<TextView> viewRef;
        private final String countText;

        CountOverImpl(TextView view, String countText) {
            viewRef = new WeakReference<>(view);
            this.countText = countText;
        }

        @Override
        public void onCountDown(long startTime, long count) {
            TextView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (TextUtils.isEmpty(countText)) {
                view.setText(StringUtils.getString(R.string.lashou_to_view_the_situation));
            }
        }
    }
}
