/*
 * Form that collects the topic, penalty, duration and reward of a competition invite and hands
 * them to a PKCompetitionConfirmCallback when the confirm button is tapped. setData stores the
 * server options and restores the last choices from PreferenceManager. Every later pick goes
 * through an apply method, which updates the current field, the shown text and the stored
 * preference together. Topic and penalty come from lazily built option panels or a free-text
 * dialog, and duration and reward come from number panels. A panel opened before options exist
 * shows a loading state, and refreshPanel fills it once the options are fetched.
 */
package com.bralefen.pk.competition.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.model.PKCompetitionOptions;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.utils.StringUtils;

public class PKCompetitionConfirmView extends CustomBaseView implements View.OnClickListener {

    // 竞赛默认时间：5分钟
    private static final int DEFAULT_PK_TIME = 5 * 60;
    /**
     * Type stored for a topic or penalty picked from the option list, next to 1 for random and 2
     * for custom text. It is also the fallback when no type has been stored yet.
     */
    private static final int DEFAULT_THEME_TYPE = 0;

    // 已选择主题
    private static final String KEY_PK_THEME = "last_pk_theme";
    // 已选择主题标题
    private static final String KEY_PK_THEME_STR = "last_pk_theme_str";
    // 已选择主题类型
    private static final String KEY_PK_THEME_TYPE = "last_pk_theme_type";

    // 已选择惩罚
    private static final String KEY_PUNISH_THEME = "last_punish_theme";
    // 已选择惩罚标题
    private static final String KEY_PUNISH_THEME_STR = "last_punish_theme_str";
    // 已选择惩罚类型
    private static final String KEY_PUNISH_THEME_TYPE = "last_punish_theme_type";

    // 已选择时长
    private static final String KEY_PK_TIME = "last_pk_time";
    // 已选择奖励
    private static final String KEY_PK_BONUS = "last_pk_bonus";

    // 选项面板：主题
    private static final int TYPE_TOPIC = 1;
    // 选项面板：惩罚
    private static final int TYPE_PUNISH = 2;
    // 选项面板：时长
    private static final int TYPE_TIME = 3;
    // 选项面板：奖励
    private static final int TYPE_BONUS = 4;

    private PkDialogTopBar topBar;
    private EditText themeEdit;
    private EditText punishEdit;
    private EditText timeEdit;
    private EditText bonusEdit;
    private Button confirmButton;

    /**
     * Each panel is built on its first open and then reused, so its selection listener is attached
     * only once.
     */
    private PKCompetitionOptionsPanel topicPanel;
    private PKCompetitionOptionsPanel punishPanel;
    private PKCompetitionNumOptionsPanel timePanel;
    private PKCompetitionNumOptionsPanel bonusPanel;

    /**
     * Options last received from setData or from a fetch in refreshPanel; while this is null, a
     * panel must fetch before it can list items.
     */
    private PKCompetitionOptions options;
    private PKCompetitionOptionsManager optionsManager;
    private PKCompetitionConfirmCallback callback;

    /**
     * Resolved topic and penalty texts and their types, copied into the invite on confirm. An
     * empty topic or penalty keeps the confirm button disabled.
     */
    private String currentTheme = "";
    private int currentThemeType = DEFAULT_THEME_TYPE;
    private String currentPunishTheme = "";
    private int currentPunishThemeType = DEFAULT_THEME_TYPE;
    /**
     * Duration starts at 5 * 60 = 300 and reward at 0 until setData restores the saved values.
     */
    private int currentTime = DEFAULT_PK_TIME;
    private int currentBonus = 0;

    public PKCompetitionConfirmView(Context context) {
        super(context);
    }

    public PKCompetitionConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        topBar = (PkDialogTopBar) findViewById(R.id.dialog_topbar);
        topBar.setBackVisible(false);
        topBar.setRightVisible(false);
        topBar.setTitle("");

        themeEdit = (EditText) findViewById(R.id.edit_pk_theme);
        themeEdit.setOnClickListener(this);
        // A null key listener blocks typing but keeps the field clickable, so a tap opens the
        // free-text dialog instead of the keyboard.
        themeEdit.setKeyListener(null);
        findViewById(R.id.img_add_pktheme).setOnClickListener(this);
        punishEdit = (EditText) findViewById(R.id.edit_punish_theme);
        punishEdit.setOnClickListener(this);
        punishEdit.setKeyListener(null);
        findViewById(R.id.img_add_punishtheme).setOnClickListener(this);
        timeEdit = (EditText) findViewById(R.id.edit_pk_time);
        // The duration and reward fields get no click listener; only their icons open the number
        // panels.
        timeEdit.setKeyListener(null);
        findViewById(R.id.img_set_pktime).setOnClickListener(this);
        bonusEdit = (EditText) findViewById(R.id.edit_pk_bonus);
        bonusEdit.setKeyListener(null);
        findViewById(R.id.img_set_pkbonus).setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm_pk);
        confirmButton.setOnClickListener(this);
        // Stays disabled until updateConfirmEnabled sees both a topic and a penalty.
        confirmButton.setEnabled(false);

        optionsManager = PKCompetitionOptionsManager.newInstance();
    }

    public void setTitle(String title) {
        topBar.setTitle(title);
    }

    /**
     * The random marker is stored as the saved choice, while a freshly drawn topic becomes the
     * shown and sent text, so restoring a random choice draws again. Any other value is stored as
     * it is, with type 2 when typed by hand and 0 when picked from the list.
     */
    private void applyPkTheme(String theme, boolean isManual) {
        // 类型 1：随机，2：自定义
        if (TextUtils.equals(theme, "option_random")) {
            PreferenceManager.setString(KEY_PK_THEME, "option_random");
            savePkThemeType(1);
            theme = PkCompetitionUtils.randomTopic(options);
        } else {
            PreferenceManager.setString(KEY_PK_THEME, theme);
            savePkThemeType(isManual ? 2 : DEFAULT_THEME_TYPE);
        }
        currentTheme = theme;
        // The resolved text goes to its own key, which getSavedPkTheme reads, so the stored choice
        // can stay the random marker.
        PreferenceManager.setString(KEY_PK_THEME_STR, theme);
        themeEdit.setText(currentTheme);
        updateConfirmEnabled();
    }

    private void savePkThemeType(int type) {
        PreferenceManager.setInt(KEY_PK_THEME_TYPE, type);
        currentThemeType = type;
    }

    /**
     * Same steps as applyPkTheme, applied to the penalty with the penalty keys and randomPunish.
     */
    private void applyPunishTheme(String theme, boolean isManual) {
        // 类型 1：随机，2：自定义
        if (TextUtils.equals(theme, "option_random")) {
            PreferenceManager.setString(KEY_PUNISH_THEME, "option_random");
            savePunishThemeType(1);
            theme = PkCompetitionUtils.randomPunish(options);
        } else {
            PreferenceManager.setString(KEY_PUNISH_THEME, theme);
            savePunishThemeType(isManual ? 2 : DEFAULT_THEME_TYPE);
        }
        currentPunishTheme = theme;
        PreferenceManager.setString(KEY_PUNISH_THEME_STR, theme);
        punishEdit.setText(currentPunishTheme);
        updateConfirmEnabled();
    }

    private void savePunishThemeType(int type) {
        PreferenceManager.setInt(KEY_PUNISH_THEME_TYPE, type);
        currentPunishThemeType = type;
    }

    /**
     * Duration and reward only update the field, the text and the preference; they never change
     * whether confirm is enabled.
     */
    private void applyPkTime(int time) {
        currentTime = time;
        timeEdit.setText(PkCompetitionUtils.formatDuration(time));
        PreferenceManager.setInt(KEY_PK_TIME, time);
    }

    private void applyBonus(int bonus) {
        currentBonus = bonus;
        bonusEdit.setText(StringUtils.getString(R.string.pk_invite_bonus, bonus));
        PreferenceManager.setInt(KEY_PK_BONUS, bonus);
    }

    /**
     * Confirm needs only a non-empty topic and penalty, because duration and reward always hold a
     * value.
     */
    private void updateConfirmEnabled() {
        boolean enabled = !TextUtils.isEmpty(currentTheme) && !TextUtils.isEmpty(currentPunishTheme);
        confirmButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_pk:
                // Without a callback the tap does nothing, even when the button is enabled.
                if (callback == null) {
                    return;
                }
                // The invite carries the resolved texts, so a random choice sends the drawn topic
                // rather than the marker.
                PKCompetitionInviteInfo inviteInfo = new PKCompetitionInviteInfo();
                inviteInfo.pkTheme = currentTheme;
                inviteInfo.pkThemeType = currentThemeType;
                inviteInfo.punishTheme = currentPunishTheme;
                inviteInfo.punishThemeType = currentPunishThemeType;
                inviteInfo.pkTime = currentTime;
                inviteInfo.pkBonus = currentBonus;
                callback.onConfirm(inviteInfo);
                break;
            // Tapping a text field opens the free-text dialog prefilled with the current value,
            // while the icons open the option panels.
            case R.id.edit_pk_theme:
                showCustomPkThemeDialog(currentTheme);
                break;
            case R.id.edit_punish_theme:
                showCustomPunishDialog(currentPunishTheme);
                break;
            case R.id.img_add_pktheme:
                showPkThemePanel(options);
                break;
            case R.id.img_add_punishtheme:
                showPunishPanel(options);
                break;
            case R.id.img_set_pktime:
                showTimePanel(options);
                break;
            case R.id.img_set_pkbonus:
                showBonusPanel(options);
                break;
        }
    }

    /**
     * A new dialog is built on each open. A confirmed text is applied as manual, so its type
     * becomes 2.
     */
    private void showCustomPkThemeDialog(String theme) {
        final PKCompetitionCustomThemeDialog dialog = new PKCompetitionCustomThemeDialog(callback.getActivity());
        dialog.setTitleText("");
        dialog.setTagName("");
        dialog.setHint(StringUtils.getString(R.string.pk_invite_input_pktheme));
        dialog.setInputText(theme);
        dialog.setListener(new PKCompetitionCustomThemeDialog.CustomThemeListener() {
            @Override
            public void onThemeConfirmed(String theme) {
                dialog.dismiss();
                applyPkTheme(theme, true);
            }
        });
        dialog.show();
    }

    /**
     * Options passed in are used directly. With null options the panel shows loading and
     * refreshPanel fills it later. The panel is shown only when the callback has a window.
     */
    private void showPkThemePanel(PKCompetitionOptions options) {
        if (topicPanel == null) {
            topicPanel = new PKCompetitionOptionsPanel(callback.getActivity());
            topicPanel.setOptionsListener(new PKCompetitionOptionsPanel.OptionsListener() {
                @Override
                public void onOptionSelected(String option) {
                    topicPanel.dismiss();
                    // The custom entry hands off to the free-text dialog. Any other entry goes to
                    // applyPkTheme as a list pick, and that method also handles the random marker.
                    if (TextUtils.equals("option_custom", option)) {
                        // 自定义主题
                        showCustomPkThemeDialog(currentTheme);
                        return;
                    }
                    applyPkTheme(option, false);
                }
            });
        }
        if (options != null) {
            topicPanel.setItems(options.topic);
        } else {
            topicPanel.setLoadingVisible(true);
            // 拉取比赛配置
            refreshPanel(TYPE_TOPIC);
        }
        if (callback.getWindow() != null) {
            topicPanel.showAtAnchor(callback.getWindow().getDecorView());
        }
    }

    /**
     * Penalty counterpart of showCustomPkThemeDialog; a confirmed text is applied to the penalty
     * with type 2.
     */
    private void showCustomPunishDialog(String punish) {
        final PKCompetitionCustomThemeDialog dialog = new PKCompetitionCustomThemeDialog(callback.getActivity());
        dialog.setTitleText("");
        dialog.setTagName("");
        dialog.setHint(StringUtils.getString(R.string.pk_invite_input_punishtheme));
        dialog.setInputText(punish);
        dialog.setListener(new PKCompetitionCustomThemeDialog.CustomThemeListener() {
            @Override
            public void onThemeConfirmed(String punish) {
                dialog.dismiss();
                applyPunishTheme(punish, true);
            }
        });
        dialog.show();
    }

    /**
     * Penalty counterpart of showPkThemePanel; it lists options.punish and fetches with
     * TYPE_PUNISH when options are missing.
     */
    private void showPunishPanel(PKCompetitionOptions options) {
        if (punishPanel == null) {
            punishPanel = new PKCompetitionOptionsPanel(callback.getActivity());
            punishPanel.setOptionsListener(new PKCompetitionOptionsPanel.OptionsListener() {
                @Override
                public void onOptionSelected(String option) {
                    punishPanel.dismiss();
                    if (TextUtils.equals("option_custom", option)) {
                        // 自定义
                        showCustomPunishDialog(currentPunishTheme);
                        return;
                    }
                    applyPunishTheme(option, false);
                }
            });
        }
        if (options != null) {
            punishPanel.setItems(options.punish);
        } else {
            punishPanel.setLoadingVisible(true);
            // 拉取比赛配置
            refreshPanel(TYPE_PUNISH);
        }
        if (callback.getWindow() != null) {
            punishPanel.showAtAnchor(callback.getWindow().getDecorView());
        }
    }


    /**
     * The duration panel turns on setCustomEnabled and hides the unit, while the reward panel
     * below does the opposite. Both apply the picked number directly.
     */
    private void showTimePanel(PKCompetitionOptions options) {
        if (timePanel == null) {
            timePanel = new PKCompetitionNumOptionsPanel(callback.getActivity());
            timePanel.setCustomEnabled(true);
            timePanel.setUnitVisible(false);
            timePanel.setOptionsListener(new PKCompetitionNumOptionsPanel.OptionsListener() {
                @Override
                public void onOptionSelected(int time) {
                    timePanel.dismiss();
                    applyPkTime(time);
                }
            });
        }
        // Duration items come from time_limit here; the reward panel uses award_percent.
        if (options != null) {
            timePanel.setItems(options.time_limit);
        } else {
            timePanel.setLoadingVisible(true);
            // 拉取比赛配置
            refreshPanel(TYPE_TIME);
        }
        if (callback.getWindow() != null) {
            timePanel.showAtAnchor(callback.getWindow().getDecorView());
        }
    }

    private void showBonusPanel(PKCompetitionOptions options) {
        if (bonusPanel == null) {
            bonusPanel = new PKCompetitionNumOptionsPanel(callback.getActivity());
            bonusPanel.setCustomEnabled(false);
            bonusPanel.setUnitVisible(true);
            bonusPanel.setOptionsListener(new PKCompetitionNumOptionsPanel.OptionsListener() {
                @Override
                public void onOptionSelected(int bonus) {
                    bonusPanel.dismiss();
                    applyBonus(bonus);
                }
            });
        }
        if (options != null) {
            bonusPanel.setItems(options.award_percent);
        } else {
            bonusPanel.setLoadingVisible(true);
            // 拉取比赛配置
            refreshPanel(TYPE_BONUS);
        }
        if (callback.getWindow() != null) {
            bonusPanel.showAtAnchor(callback.getWindow().getDecorView());
        }
    }

    /**
     * Stores the options and restores each saved choice through the apply methods, which also
     * write the result back. For a list-picked topic (type 0), a saved topic missing from the
     * current topics is replaced by the first one, so saved X with topics [A, B] becomes A. An
     * empty saved topic or an empty topic list keeps the saved value, so confirm can stay
     * disabled. Types 1 and 2 skip this check, so a random choice draws again and custom text
     * stays type 2.
     */
    public void setData(PKCompetitionOptions options) {
        this.options = options;
        int lastTypeTheme = PreferenceManager.getInt(KEY_PK_THEME_TYPE, DEFAULT_THEME_TYPE);
        String lastTheme = PreferenceManager.getString(KEY_PK_THEME, "");
        if (lastTypeTheme == DEFAULT_THEME_TYPE) {
            if (!TextUtils.isEmpty(lastTheme) &&
                    !PkCompetitionUtils.containsTopic(lastTheme, this.options) &&
                    !PkCompetitionUtils.isTopicEmpty(this.options)) {
                lastTheme = this.options.topic.get(0);
            }
            applyPkTheme(lastTheme, false);
        } else {
            applyPkTheme(lastTheme, lastTypeTheme == 2);
        }

        // The penalty follows the same rules, checked against the penalty list.
        int lastTypePunish = PreferenceManager.getInt(KEY_PUNISH_THEME_TYPE, DEFAULT_THEME_TYPE);
        String lastPunish = PreferenceManager.getString(KEY_PUNISH_THEME, "");
        if (lastTypePunish == DEFAULT_THEME_TYPE) {
            if (!TextUtils.isEmpty(lastPunish) &&
                    !PkCompetitionUtils.containsPunish(lastPunish, this.options) &&
                    !PkCompetitionUtils.isPunishEmpty(this.options)) {
                lastPunish = this.options.punish.get(0);
            }
            applyPunishTheme(lastPunish, false);
        } else {
            applyPunishTheme(lastPunish, lastTypePunish == 2);
        }

        // Duration and reward have no type. A saved value missing from a non-empty list falls back
        // to the list's first entry, so saved 300 with limits [180, 600] becomes 180. When nothing
        // was saved, the defaults 300 and 0 go through the same check.
        int lastTime = PreferenceManager.getInt(KEY_PK_TIME, DEFAULT_PK_TIME);
        if (!PkCompetitionUtils.containsTimeLimit(lastTime, this.options) &&
                !PkCompetitionUtils.isTimeLimitEmpty(this.options)) {
            lastTime = this.options.time_limit.get(0);
        }
        applyPkTime(lastTime);

        int lastBonus = PreferenceManager.getInt(KEY_PK_BONUS, 0);
        if (!PkCompetitionUtils.containsAwardPercent(lastBonus, this.options) &&
                !PkCompetitionUtils.isAwardPercentEmpty(this.options)) {
            lastBonus = this.options.award_percent.get(0);
        }
        applyBonus(lastBonus);
    }

    /**
     * Static readers of the stored choices, usable without a view. The theme readers return the
     * resolved text rather than the stored choice.
     */
    public static String getSavedPkTheme() {
        return PreferenceManager.getString(KEY_PK_THEME_STR, "");
    }

    public static int getSavedPkThemeType() {
        return PreferenceManager.getInt(KEY_PK_THEME_TYPE, DEFAULT_THEME_TYPE);
    }

    public static String getSavedPunishTheme() {
        return PreferenceManager.getString(KEY_PUNISH_THEME_STR, "");
    }

    public static int getSavedPunishThemeType() {
        return PreferenceManager.getInt(KEY_PUNISH_THEME_TYPE, DEFAULT_THEME_TYPE);
    }

    public static int getSavedPkTime() {
        return PreferenceManager.getInt(KEY_PK_TIME, DEFAULT_PK_TIME);
    }

    public static int getSavedPkBonus() {
        return PreferenceManager.getInt(KEY_PK_BONUS, 0);
    }

    /**
     * The fetched options are kept even when the host is gone, so the next open can list them
     * without fetching. Only the panel matching type is filled, and only while the callback
     * reports showing. That panel exists because its show method created it before calling here.
     */
    private void refreshPanel(final int type) {
        optionsManager.fetchOptions(new PKCompetitionOptionsManager.OptionsListener() {
            @Override
            public void onOptionsLoaded(PKCompetitionOptions options) {
                PKCompetitionConfirmView.this.options = options;
                if (callback == null || !callback.isShowing()) {
                    return;
                }
                switch (type) {
                    case TYPE_TOPIC:
                        topicPanel.setItems(options.topic);
                        break;
                    case TYPE_PUNISH:
                        punishPanel.setItems(options.punish);
                        break;
                    case TYPE_TIME:
                        timePanel.setItems(options.time_limit);
                        break;
                    case TYPE_BONUS:
                        bonusPanel.setItems(options.award_percent);
                        break;
                }
            }
        });
    }

    /**
     * onClick is the only method that allows a null callback; every panel and dialog opener calls
     * into it, so it must be set before any of them run.
     */
    public void setConfirmCallback(PKCompetitionConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift_pk_invite_confirm;
    }

    /**
     * Host of the form. It receives the invite, supplies the activity for panels and dialogs and
     * the window whose decor view anchors the panels, and reports whether it is still showing so
     * that late fetch results are dropped.
     */
    public interface PKCompetitionConfirmCallback {
        void onConfirm(PKCompetitionInviteInfo info);

        Activity getActivity();

        Window getWindow();

        boolean isShowing();
    }

}
