package com.bralefen.pk.competition.views;

import android.app.Activity;

import com.bralefen.pk.competition.adapter.PKCompetitionOptionsAdapter;
import com.bralefen.pk.competition.adapter.PKCompetitionOptionsBaseAdapter;
import com.bralefen.utils.Utils;

import java.util.ArrayList;

/**
 * Side panel listing text options (PK themes or punishments), with the random and custom entries.
 */
public class PKCompetitionOptionsPanel extends PKCompetitionOptionsBasePanel<String> {

    public PKCompetitionOptionsPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected PKCompetitionOptionsBaseAdapter createAdapter() {
        return new PKCompetitionOptionsAdapter();
    }

    public void setOptionsListener(OptionsListener listener) {
        getAdapter().setOptionsListener(listener);
    }

    private PKCompetitionOptionsAdapter getAdapter() {
        return (PKCompetitionOptionsAdapter) adapter;
    }

    @Override
    public void setItems(ArrayList<String> items) {
        setLoadingVisible(false);
        getAdapter().setItems(items);
        setEmptyVisible(Utils.isEmpty(items));
    }

    public interface OptionsListener {

        void onOptionSelected(String option);

    }
}
