/*
 * Shows a two-column grid of LotteryRule rows in which one rule at a time is meant to be selected.
 * The owner calls setRules first, and the view remembers the first rule flagged selected. Each
 * bound row turns a tap into onItemClick with its rule, and the view's listener moves the selected
 * flag from the old rule to the new one and redraws. setSelectRule picks a rule by id through the
 * adapter, and getSelectedRule hands the current choice back.
 */
package com.bralefen.focuslottery.rules;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.List;

/**
 * 开奖心动抽奖弹窗,规则选择列表View
 */
public class LotteryRuleRecycleView extends RecyclerView{
    /**
     * Holds the same list object given to setRules, so selected flags changed here are also seen
     * through the caller's rule objects.
     */
    private LotteryRuleAdapter adapter;
    /**
     * The rule whose selected flag is true; null until setRules finds a flagged rule, and null
     * again when setSelectRule matches no id.
     */
    private LotteryRule selectedRule;
    public LotteryRuleRecycleView(Context context) {
        this(context, null);
    }

    public LotteryRuleRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryRuleRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        adapter = new LotteryRuleAdapter(context, new OnItemClickListener() {
            @Override
            public void onItemClick(LotteryRule rule) {
                // A tap takes effect only when a rule is already selected and the tapped one has a
                // different id. Re-tapping the current choice does nothing, and with nothing
                // selected yet taps are ignored. Example: with 3 selected, tapping 10 clears 3,
                // sets 10 and redraws both rows.
                if (selectedRule != null && rule != null
                        && !TextUtils.equals(selectedRule.id, rule.id)) {
                    selectedRule.selected = false;
                    rule.selected = true;
                    selectedRule = rule;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        setLayoutManager(new GridLayoutManager(context, 2));
        addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(16), DisplayUtils.dip2px(8)));
        setAdapter(adapter);
    }

    /**
     * rules2 must not be null, since it is iterated after being handed to the adapter. If no rule
     * is flagged, selectedRule keeps its earlier value; if several are flagged, the first one
     * wins.
     */
    public void setRules(List<LotteryRule> rules2) {
        if (adapter != null) {
            adapter.setRules2(rules2);
            adapter.notifyDataSetChanged();
            for (LotteryRule rule : rules2) {
                if (rule.selected) {
                    this.selectedRule = rule;
                    break;
                }
            }
        }
    }

    /**
     * The adapter clears every other flag, so an id with no match leaves nothing selected and sets
     * selectedRule to null.
     */
    public void setSelectRule(String ruleId) {
        if (adapter != null) {
            selectedRule = adapter.selectRuleById(ruleId);
        }
    }

    public LotteryRule getSelectedRule() {
        return selectedRule;
    }

    interface OnItemClickListener {
        void onItemClick(LotteryRule rule);
    }

    static class LotteryRuleAdapter extends RecyclerView.Adapter<RuleViewHolder> {
        private LayoutInflater inflater;
        private AbsListView.LayoutParams itemLayoutParams;

        private List<LotteryRule> rules;
        private OnItemClickListener listener;

        public LotteryRuleAdapter(Context context, OnItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(44));
            this.listener = listener;
        }

        public void setRules2(List<LotteryRule> rules) {
            this.rules = rules;
        }

        /**
         * Marks the rule with ruleId as the only selected one and returns it, or null if none
         * matches. The refresh runs when the match was not already selected or when none matches,
         * because under the single-choice rule nothing else can have changed otherwise.
         */
        public LotteryRule selectRuleById(String ruleId) {
            LotteryRule rule = null;
            boolean dataChanged = false;
            // Example with ids 3, 5, 10, 15 and 3 selected: selectRuleById("10") clears 3, 5 and
            // 15 and sets 10, and because 10 was not selected before, the grid is refreshed.
            if (rules != null) {
                for (LotteryRule r : rules) {
                    if (TextUtils.equals(ruleId, r.id)) {
                        if (!r.selected) {
                            dataChanged = true;
                        }
                        rule = r;
                        rule.selected = true;
                    } else {
                        r.selected = false;
                    }
                }
            }
            if (dataChanged || rule == null) {
                notifyDataSetChanged();
            }
            return rule;
        }

        @Override
        public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(R.layout.lottery_rule_item, parent, false);
            return new RuleViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RuleViewHolder holder, int position) {
            if (holder != null && rules != null) {
                // A new click listener is set on each bind, so a recycled row reports the rule now
                // at its position, not the one it showed before.
                final LotteryRule rule = rules.get(position);
                if (rule != null) {
                    holder.textView.setText(rule.text);
                    holder.textView.setSelected(rule.selected);
                    holder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(rule);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero until setRules supplies a list, so the grid is empty before that.
            return rules != null ? rules.size() : 0;
        }
    }

    static class RuleViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RuleViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.lottery_rule_item_tv);
        }
    }

}
