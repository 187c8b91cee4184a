package com.pelmevio.newdynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bralefen.yuewan.dynamic.PublishDynamicAct;

/**
 * The dynamics page of the find tab: the list of everyone's dynamics, and the way to publish one.
 */
public class DynamicNewFragment extends Fragment {

    private static final int REQUEST_PUBLISH = 1001;
    private FrameLayout container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setId(View.generateViewId());
        return container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), DynamicNewListFragment.newInstance("all"))
                .commitAllowingStateLoss();
    }

    /** Opens the publish page; the list shows the new dynamic once it is published and refreshed. */
    public void publishDynamic() {
        startActivityForResult(new Intent(getContext(), PublishDynamicAct.class), REQUEST_PUBLISH);
    }
}
