/*
 * Dialog in which the user picks one participation rule and one opening time, each from its own
 * LotteryRuleRecycleView, and gets both choices back on confirm. initViews fills the two lists
 * with fixed rules, the first of each marked selected, and routes the top bar's clicks to onClick.
 * The back control only dismisses; the right control passes both current selections to the
 * LotteryRuleListener, then dismisses. selectRules restores earlier choices by id, and the static
 * factories build rules whose ids match the list entries.
 */
package com.bralefen.focuslottery.rules;

import android.content.Context;
import android.view.View;

import com.bralefen.R;
import com.bralefen.focuslottery.BaseLotteryDialog;
import com.bralefen.focuslottery.LotteryTopBar;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开奖心动抽奖弹窗，规则列表
 */
public class LotteryRulesDialog extends BaseLotteryDialog implements View.OnClickListener {

    public interface LotteryRuleListener {
        void onRulesSelected(LotteryRule rule1, LotteryRule rule2);
    }

    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_FANS = "fans";
    public static final String TYPE_GIFT = "gift";

    /**
     * Each value becomes a row whose id is the number as a string, so 10 gives id "10".
     */
    private static final int[] MINUTE_OPTIONS = {3, 5, 10, 15};
    /**
     * Index 1, so 5 minutes; createMinuteRule uses this value, while the list built in initViews
     * starts with 3 marked selected.
     */
    private static final int DEFAULT_MINUTES = MINUTE_OPTIONS[1];

    private LotteryRuleRecycleView rulesView;
    private LotteryRuleRecycleView openTimeView;

    private LotteryRuleListener listener;

    public LotteryRulesDialog(Context context, LotteryRuleListener listener) {
        super(context, R.style.imchatDialog);
        this.listener = listener;
    }

    @Override
    protected int getDialogWidth() {
        return DisplayUtils.dip2px(326);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.RightPushAnimation;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_rules_dialog;
    }

    /**
     * Must run before selectRules, because until then both list fields are null and selectRules
     * skips them without effect.
     */
    @Override
    protected void initViews() {
        rulesView = (LotteryRuleRecycleView) findViewById(R.id.lottery_rules_view);
        List<LotteryRule> rules1 = new ArrayList<>();
        rules1.add(new LotteryRule(TYPE_FOLLOW, StringUtils.getString(R.string.lottery_follow_me), true));
        rules1.add(new LotteryRule(TYPE_FANS, StringUtils.getString(R.string.lottery_join_fansgroup), false));
        rulesView.setRules(rules1);

        openTimeView = (LotteryRuleRecycleView) findViewById(R.id.lottery_opentime_view);
        List<LotteryRule> rules2 = new ArrayList<>();
        rules2.add(new LotteryRule(String.valueOf(MINUTE_OPTIONS[0]),
                StringUtils.getString(R.string.lottery_x_mins_after_the_award, String.valueOf(MINUTE_OPTIONS[0])),
                MINUTE_OPTIONS[0], true));
        rules2.add(new LotteryRule(String.valueOf(MINUTE_OPTIONS[1]),
                StringUtils.getString(R.string.lottery_x_mins_after_the_award, String.valueOf(MINUTE_OPTIONS[1])),
                MINUTE_OPTIONS[1], false));
        rules2.add(new LotteryRule(String.valueOf(MINUTE_OPTIONS[2]),
                StringUtils.getString(R.string.lottery_x_mins_after_the_award, String.valueOf(MINUTE_OPTIONS[2])),
                MINUTE_OPTIONS[2], false));
        rules2.add(new LotteryRule(String.valueOf(MINUTE_OPTIONS[3]),
                StringUtils.getString(R.string.lottery_x_mins_after_the_award, String.valueOf(MINUTE_OPTIONS[3])),
                MINUTE_OPTIONS[3], false));
        openTimeView.setRules(rules2);

        LotteryTopBar topBar = (LotteryTopBar) findViewById(R.id.rules_topbar);
        topBar.setTitle(StringUtils.getString(R.string.lottery_participation_rule));
        topBar.setTopBarListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lottery_dialog_top_back:
                dismiss();
                break;
            case R.id.lottery_dialog_top_right:
                // Either argument may be null if its list has no selected rule, for example after
                // selectRules was given an id that is not in that list.
                if (listener != null) {
                    listener.onRulesSelected(rulesView.getSelectedRule(), openTimeView.getSelectedRule());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Matching is by id only: rule1 should carry TYPE_FOLLOW or TYPE_FANS, and rule2 a minute
     * string such as "5". A null rule leaves its list untouched.
     */
    public void selectRules(LotteryRule rule1, LotteryRule rule2) {
        if (rulesView != null && rule1 != null) {
            rulesView.setSelectRule(rule1.id);
        }
        if (openTimeView != null && rule2 != null) {
            openTimeView.setSelectRule(rule2.id);
        }
    }

    public static LotteryRule createFansRule() {
        return new LotteryRule(TYPE_FANS,
                StringUtils.getString(R.string.lottery_join_fansgroup), true);
    }

    /**
     * Produces id "5" with the matching text, so passing it to selectRules selects the 5-minute
     * row.
     */
    public static LotteryRule createMinuteRule() {
        return new LotteryRule(String.valueOf(DEFAULT_MINUTES),
                StringUtils.getString(R.string.lottery_x_mins_after_the_award, String.valueOf(DEFAULT_MINUTES)),
                DEFAULT_MINUTES, true);
    }
}
