/*
 * Semi-transparent overlay showing one of two guide panels, chosen by tag, until the user taps it
 * once. The first tap stores a per-tag preference flag and hides the view; later showGuide calls
 * with that tag hide it at once. Each hide notifies the listener.
 */
package com.bralefen.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.CustomBaseView;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.Utils;

public class DetailGuideView extends CustomBaseView implements View.OnClickListener {
    public static final String TAG_DOUBLE_CLICK = "tag_double_click";
    public static final String TAG_UNDOWN_SWITCH = "tag_undown_switch";
    private static final String KEY_DETAIL_GUIDED = "has_detail_guided";

    private ViewGroup updownSwitchGuide;
    private ViewGroup doubleClickGuide;

    private String guideTag;

    private DetailGuideListener guideListener;

    public DetailGuideView(Context context) {
        super(context);
    }

    public DetailGuideView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_guide_view;
    }

    @Override
    protected void initView() {
        setBackgroundColor(getResources().getColor(R.color.alpha50_black));
        setFocusable(false);
        setFocusableInTouchMode(false);
        setClickable(false);

        // setOnClickListener makes the view clickable again, so the setClickable(false) above does
        // not stop taps reaching onClick.
        setOnClickListener(this);

        updownSwitchGuide = (ViewGroup) findViewById(R.id.guide_updown_swith);
        doubleClickGuide = (ViewGroup) findViewById(R.id.guide_double_click);

        updownSwitchGuide.setVisibility(GONE);
        doubleClickGuide.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Marks the tag from the last showGuide call as seen.
        PreferenceManager.putBoolean(DetailGuideView.buildPreferenceKey(guideTag), true);
        hideGuide();
    }

    /**
     * An empty or already-seen tag hides the view and notifies the listener; a tag other than the
     * two constants makes the view visible but leaves both panels as they were.
     */
    public void showGuide(String guideTag) {
        if (TextUtils.isEmpty(guideTag)) {
            hideGuide();
            return;
        }
        this.guideTag = guideTag;
        if (isGuided(guideTag)) {
            hideGuide();
            return;
        }

        setVisibility(VISIBLE);
        if (TextUtils.equals(guideTag, TAG_DOUBLE_CLICK)) {
            updownSwitchGuide.setVisibility(GONE);
            doubleClickGuide.setVisibility(VISIBLE);
        } else if (TextUtils.equals(guideTag, TAG_UNDOWN_SWITCH)) {
            updownSwitchGuide.setVisibility(VISIBLE);
            doubleClickGuide.setVisibility(GONE);
        }
    }

    public interface DetailGuideListener {
        void onGuideDismissed();
    }

    /**
     * Notifies the listener on every call, even when the view was already hidden.
     */
    private void hideGuide() {
        setVisibility(GONE);
        if (guideListener == null) {
            return;
        }
        guideListener.onGuideDismissed();
    }

    public static boolean isGuided(String guideTag) {
        return PreferenceManager.getBoolean(buildPreferenceKey(guideTag), false);
    }

    /**
     * Each tag gets its own flag, e.g. prefix + "tag_double_click" + "has_detail_guided".
     */
    private static String buildPreferenceKey(String type) {
        return Utils.getKeyPrefix(BaseApplication.getContext()) + type + KEY_DETAIL_GUIDED;
    }

    public void setDetailGuideListener(DetailGuideListener listener) {
        guideListener = listener;
    }
}
