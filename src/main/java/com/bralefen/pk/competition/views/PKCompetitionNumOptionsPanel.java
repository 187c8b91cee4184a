/*
 * Option panel for whole-number choices such as duration and reward, backed by
 * PKCompetitionNumOptionsAdapter. Its setters forward to that adapter, so they work only after the
 * base panel's initViews has created it.
 */
package com.bralefen.pk.competition.views;

import android.app.Activity;

import com.bralefen.pk.competition.adapter.PKCompetitionNumOptionsAdapter;
import com.bralefen.pk.competition.adapter.PKCompetitionOptionsBaseAdapter;
import com.bralefen.utils.Utils;

import java.util.ArrayList;

public class PKCompetitionNumOptionsPanel extends PKCompetitionOptionsBasePanel<Integer> {

    public PKCompetitionNumOptionsPanel(Activity activity) {
        super(activity);
    }

    @Override
    protected PKCompetitionOptionsBaseAdapter createAdapter() {
        return new PKCompetitionNumOptionsAdapter();
    }

    public void setOptionsListener(OptionsListener listener) {
        getAdapter().setOptionsListener(listener);
    }

    private PKCompetitionNumOptionsAdapter getAdapter() {
        // The cast holds because createAdapter here always returns this adapter type.
        return (PKCompetitionNumOptionsAdapter) adapter;
    }

    /**
     * setUnitVisible forwards to setUsePercent, and setCustomEnabled forwards to setUseTime.
     */
    public void setUnitVisible(boolean show) {
        getAdapter().setUsePercent(show);
    }

    public void setCustomEnabled(boolean show) {
        getAdapter().setUseTime(show);
    }

    @Override
    public void setItems(ArrayList<Integer> items) {
        // Hides loading first, then shows the empty text when the list is empty, so a fetched
        // empty list does not stay in the loading state.
        setLoadingVisible(false);
        getAdapter().setItems(items);
        setEmptyVisible(Utils.isEmpty(items));
    }

    public interface OptionsListener {

        void onOptionSelected(int option);

    }
}
