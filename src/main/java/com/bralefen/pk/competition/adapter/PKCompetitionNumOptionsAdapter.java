/*
 * Renders a list of integer options as tappable rows and reports the tapped value to a panel
 * listener. onCreateViewHolder inflates the same row layout for every item. Each OptionViewHolder
 * formats its bound number as a duration, a percentage or plain digits, depending on two flags on
 * the adapter. The flags and the listener are adapter fields that every holder reads when it binds
 * or is clicked.
 */
package com.bralefen.pk.competition.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseRVAdapter;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.pk.competition.views.PKCompetitionNumOptionsPanel;

public class PKCompetitionNumOptionsAdapter extends PKCompetitionOptionsBaseAdapter<Integer> {
    /**
     * Both flags are read only in bind, so changing them leaves rows already on screen with their
     * old text until they are rebound.
     */
    private boolean usePercent = false;
    private PKCompetitionNumOptionsPanel.OptionsListener optionsListener;

    private boolean useTime = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_competition_options_item, parent, false)
        );
    }

    public void setUsePercent(boolean usePercent) {
        this.usePercent = usePercent;
    }

    public void setUseTime(boolean useTime) {
        this.useTime = useTime;
    }

    public void setOptionsListener(PKCompetitionNumOptionsPanel.OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    class OptionViewHolder extends BaseRVAdapter.BaseViewHolder<Integer> implements View.OnClickListener {
        private TextView nameView;
        private Integer value;

        private OptionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = (TextView) findViewById(R.id.tv_option_name);
        }

        /**
         * useTime is tested first, so it wins when both flags are set; for 90, time gives
         * "1分钟30秒", percent gives "90%", and otherwise "90".
         */
        @Override
        public void bind(Integer item, int position) {
            // The raw number is kept so that a click reports it rather than the formatted text.
            value = item;
            if (useTime) {
                nameView.setText(PkCompetitionUtils.formatDuration(item));
            } else if (usePercent) {
                nameView.setText(PkCompetitionUtils.formatPercent(item));
            } else {
                nameView.setText(String.valueOf(item));
            }
        }

        /**
         * Taps are ignored while no listener is set; the listener is looked up at click time, so
         * it can be set after rows are bound.
         */
        @Override
        public void onClick(View v) {
            if (optionsListener == null) {
                return;
            }
            optionsListener.onOptionSelected(value);
        }
    }
}
