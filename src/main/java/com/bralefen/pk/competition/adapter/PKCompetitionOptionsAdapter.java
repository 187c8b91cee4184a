/*
 * Renders a list of string options as tappable rows and passes the tapped option to a panel
 * listener. Each OptionViewHolder shows two sentinel keys as fixed Chinese labels and any other
 * string as it is. Clicks always report the stored raw string.
 */
package com.bralefen.pk.competition.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseRVAdapter;
import com.bralefen.pk.competition.views.PKCompetitionOptionsPanel;

public class PKCompetitionOptionsAdapter extends PKCompetitionOptionsBaseAdapter<String> {
    private PKCompetitionOptionsPanel.OptionsListener optionsListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_competition_options_item, parent, false)
        );
    }

    public void setOptionsListener(PKCompetitionOptionsPanel.OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    class OptionViewHolder extends BaseRVAdapter.BaseViewHolder<String> implements View.OnClickListener {
        private TextView nameView;
        private String value;

        private OptionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = (TextView) findViewById(R.id.tv_option_name);
        }

        /**
         * Only "option_random" and "option_custom" are replaced, showing "随机" and "自定义主题"; the
         * value kept for clicks is still the sentinel key, so the listener sees the key, not the
         * label.
         */
        @Override
        public void bind(String item, int position) {
            value = item;
            if (TextUtils.equals("option_random", item)) {
                nameView.setText("随机");
            } else if (TextUtils.equals("option_custom", item)) {
                nameView.setText("自定义主题");
            } else {
                nameView.setText(item);
            }
        }

        /**
         * Taps made before setOptionsListener is called do nothing; because the field is read at
         * click time, the listener can be attached after rows are bound.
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
