package com.pelmevio.newparty;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.yuewan.party.bean.PartyHeaderBean;
import com.bralefen.yuewan.party.page.PartyPageFragment;

import java.util.List;

/**
 * A category page of the new party tab: the party page, which tells its tab when it is selected and hands out the
 * header module that leads somewhere (its jump data), for the tab's jump button.
 */
public class PartyNewPageFragment extends PartyPageFragment {

    public interface OnFragmentListener {
        void onHeaderSelected(PartyHeaderBean partyHeaderBean);
    }

    private OnFragmentListener onFragmentListener;

    public void setOnFragmentListener(OnFragmentListener listener) {
        this.onFragmentListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header modules arrive after the page was selected: the tab's jump button follows them.
        headerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (onFragmentListener != null) {
                    onFragmentListener.onHeaderSelected(getHeaderBean());
                }
            }
        });
    }

    public void onPageSelected() {
        onItemSelect();
        if (onFragmentListener != null) {
            onFragmentListener.onHeaderSelected(getHeaderBean());
        }
    }

    /** The first header module with jump data, or null before the page loaded or when none has. */
    public PartyHeaderBean getHeaderBean() {
        List<PartyHeaderBean> headers = headerAdapter == null ? null : headerAdapter.getItems();
        if (headers != null) {
            for (PartyHeaderBean header : headers) {
                if (header.jump_data != null) {
                    return header;
                }
            }
        }
        return null;
    }
}
