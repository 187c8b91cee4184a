/*
 * Shows a dialog listing the PK reward and penalty rules, in a host version or a viewer version
 * picked by the flag given at construction. The text comes from PreferenceManager under a
 * per-version key, with the built-in string passed as the default. onCreate inflates the layout,
 * wires the OK button to dismiss and sets the text. show() sets the text again and sizes the
 * scroll view by orientation, and showRuleDialog builds and shows the dialog in one call.
 */
package com.prinono.zego.lianmaipk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.DisplayUtils;

public class PKPunishRuleDialog extends Dialog {
    /**
     * Landscape scroll height, fixed in the constructor as screen height minus dpToPx(180); for
     * example, a 1080px screen where 180dp is 360px gives 720px.
     */
    private int landscapeScrollHeight;
    private ScrollView ruleScrollView;
    private TextView ruleContentView;

    private static String anchorRuleText = "1）胜负奖惩X%，X%具体值为主播发起PK前所设置，选项为10%，20%，50%，80%，100%；\n" +
            "2）PK结束胜利方将获得失败方PK过程中礼物收益的X%，例：失败方PK中礼物收益100币，约定比例为10%，则胜利方收益增加10币，失败方收益则减10币；（若失败方PK中总收益小于10币，则奖惩比例不生效）\n" +
            "3）结算方式：PK结束后实时结算，弹窗消息告知结果\n" +
            "（如有延迟，主播可在发起PK页【PK收益】中查看）";

    private static String viewerRuleText = "1）【胜负奖惩10%】，X%具体值为主播发起PK前所设置，选项为10%，20%，50%，80%，100%；\n" +
            "2）PK结束胜利方将获得失败方PK过程中礼物收益的X%，例：失败方PK中礼物收益100币，约定比例为10%，则胜利方收益增加10币，失败方收益则减10币；（若失败方PK中总收益小于10币，则奖惩比例不生效）\n" +
            "3）用户PK中送礼给您支持的主播便可助她/他获取胜利，赢得收益！";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pk_punish_rule);
        ruleScrollView = findViewById(R.id.pk_rule_scroll_view);
        ruleContentView = findViewById(R.id.pk_rule_content_view);
        findViewById(R.id.pk_rule_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (anchorMode) {
            ruleContentView.setText(getAnchorRuleText());
        } else {
            ruleContentView.setText(getViewerRuleText());
        }
    }

    @Override
    public void show() {
        // On the first call super.show() runs onCreate, so the views checked below have already
        // been found; portrait uses a fixed 300dp height.
        super.show();
        if (ruleScrollView != null) {
            int orientation = ruleContentView.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ruleScrollView.getLayoutParams().height = DisplayUtils.dpToPx(300.0f);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ruleScrollView.getLayoutParams().height = landscapeScrollHeight;
            }
        }

        if (ruleContentView != null) {
            if (anchorMode) {
                ruleContentView.setText(getAnchorRuleText());
            } else {
                ruleContentView.setText(getViewerRuleText());
            }
        }
    }

    /**
     * Set only by the constructor: true picks the host text, false the viewer text.
     */
    private boolean anchorMode;


    public PKPunishRuleDialog(@NonNull Context context, boolean anchorMode) {
        super(context, R.style.custom_base_dialog);
        this.anchorMode = anchorMode;
        landscapeScrollHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(180.0f);
    }

    public static void showRuleDialog(Context context, boolean anchorMode) {
        new PKPunishRuleDialog(context, anchorMode).show();
    }

    public static String getAnchorRuleText() {
        // The built-in host text is passed as the default for this stored key; getViewerRuleText
        // does the same with its own key and text.
        return PreferenceManager.getString("live_pk_punish_dialog_content_zhubo", anchorRuleText);
    }

    public static String getViewerRuleText() {
        return PreferenceManager.getString("live_pk_punish_dialog_content_kanbo", viewerRuleText);
    }
}
