/*
 * Base for swipeable rows. The shared layout holds the delete action, and the subclass's content
 * layout is inflated on top of it as contentView, which the swipe callback slides aside to reveal
 * the action.
 */
package com.bralefen.views.adapter.swip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;

public abstract class SwipItemHolder<T> extends ItemViewHolder<T> implements Extension {

    private View view_list_repo_action_delete;
    private View view_list_repo_action_container;
    View contentView;

    @Override
    public void onCreate(int viewType) {
        view_list_repo_action_delete = getView().findViewById(R.id.XA);
        view_list_repo_action_container = getView().findViewById(R.id.Xz);
        view_list_repo_action_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSiwpButtonDelete();
            }
        });
        // Added last, so it draws above the action views; its clicks are forwarded to the root so
        // the row's own click handling still fires.
        contentView = LayoutInflater.from(getContext()).inflate(getSwipContentLayout(), (ViewGroup) getView(), false);
        ((ViewGroup) getView()).addView(contentView);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().performClick();
            }
        });
    }

    public abstract void onSiwpButtonDelete();

    @Override
    public float getActionWidth() {
        // Width in pixels once laid out; it is 0 before the first layout pass, and onCreate must
        // have run.
        return view_list_repo_action_container.getWidth();
    }

    @Override
    public int getLayoutId() {
        return R.layout.hb;
    }

    public abstract int getSwipContentLayout();
}
