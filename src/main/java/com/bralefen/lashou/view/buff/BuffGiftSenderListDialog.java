/*
 * Bottom dialog that lists buff gift senders in a RecyclerView and switches between loading, error
 * and list panes through their visibility. It is built from a BuffGiftView and passes timer reads
 * and updates to that view, while the adapter gets the shared BuffGiftTimer and a reference to the
 * dialog. The loading pane shows until showSenders or showError runs. Once showError has run,
 * hasError stays true for the dialog's life, so later showSenders calls show the error pane
 * instead of the list.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

public class BuffGiftSenderListDialog extends CustomBaseDialog {

    /**
     * Created during field initialisation, before the constructor body runs, so the adapter is
     * ready when setupRecyclerView attaches it.
     */
    private final BuffSenderListAdapter adapter = new BuffSenderListAdapter(this);
    private RecyclerView recyclerView;
    private TextView instructionView;
    private View errorView, normalView, contentView;
    private ImageView loadingView;
    private BuffGiftView giftView;

    private boolean hasError = false;
    /**
     * The theme argument is not used; the style is fixed to UserMiniDialog.
     */
    private BuffGiftSenderListDialog(Context context, int theme, BuffGiftTimer timer) {
        super(context, R.style.UserMiniDialog);
        // Inflated without a parent, so the root's layout size comes from the LayoutParams given
        // to setContentView below.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.buff_gift_dialog_layout, null, false);
        setupRecyclerView(contentView, timer);

        instructionView = (TextView) contentView.findViewById(R.id.buff_gift_instruction);
        errorView = contentView.findViewById(R.id.buff_sender_list_dialog_error);
        normalView = contentView.findViewById(R.id.buff_sender_list_normal);
        loadingView = (ImageView) contentView.findViewById(R.id.buff_sender_list_loading);
        Drawable background = context.getResources().getDrawable(R.drawable.refresh_loading_anim);
        // The animation is started only when the resource is an AnimationDrawable; otherwise the
        // loading view keeps the image from the layout.
        if (background instanceof AnimationDrawable) {
            AnimationDrawable loadingAnim = (AnimationDrawable) background;
            loadingView.setImageDrawable(loadingAnim);
            loadingAnim.start();
        }
        // Full screen width, and WRAP_CONTENT height.
        setContentView(contentView, new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    BuffGiftSenderListDialog(BuffGiftView giftView, BuffGiftTimer timer) {
        this(giftView.getContext(), 0, timer);
        // giftView is set only after the private constructor returns, so constructor code must not
        // use it. dismissDialog and the timer methods all depend on it.
        this.giftView = giftView;
    }

    private void setupRecyclerView(View contentView, BuffGiftTimer timer) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.buff_gift_sender_list);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(contentView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new InternalItemDecoration());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        adapter.setTimer(timer);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getDialogWidth() {
        // On a 1920x1080 landscape screen, this gives 1080.
        return DisplayUtils.isLandscape()
                // 在横屏情况下，宽度需要根据高宽两者中判断，选最小者做为控件宽度。
                ? Math.min(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight())
                : DisplayUtils.getScreenWidth();
    }

    public void showSenders(BuffSenderListBean listBean) {
        // The error pane takes priority over any list data passed in.
        if (hasError) {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            normalView.setVisibility(View.INVISIBLE);
            return;
        }
        errorView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        normalView.setVisibility(View.VISIBLE);
        adapter.setListBean(listBean);
    }

    void showError() {
        hasError = true;
        normalView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    void refreshPosition(final int position) {
        // While isComputingLayout() returns true, removal is deferred by reposting this same Runnable
        // until it is false. The position is fixed at call time.
        if (!recyclerView.isComputingLayout()) {
            adapter.removeItem(position);
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(this);
                    return;
                }
                adapter.removeItem(position);
            }
        });
    }

    void dismissDialog() {
        if (isShowing()) {
            this.dismiss();
        }
        // The gift view is reset even when the dialog was not showing.
        giftView.reset();
    }

    long getRemainMillis() {
        return giftView.getCurrentTime();
    }

    long getEndMillis() {
        return giftView.getTotalEndTime();
    }

    public void updateTimer(long endTime, boolean updateView) {
        giftView.setTotalEndTime(endTime, updateView);
    }

    public void updateTime(long currentTime) {
        giftView.syncTime(currentTime);
    }

    boolean isErrorShown() {
        return hasError;
    }

    @Override
    protected int getDialogHeight() {
        // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
        return -2;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    static class InternalItemDecoration extends RecyclerView.ItemDecoration {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private InternalItemDecoration() {
            paint.setColor(Color.parseColor("#D7D6D6"));
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width is converted from dp, so the line is 1dp thick on any screen
            // density.
            paint.setStrokeWidth(DisplayUtils.dip2px(1f));
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Draws a 1dp gray line under each visible child. The child whose adapter position is
            // 0 gets a full-width line. The rest start 70.5dp in.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) == 0) {
                    c.drawLine(0, child.getBottom(), parent.getRight(), child.getBottom(), paint);
                } else {
                    c.drawLine(DisplayUtils.dip2px(70.5f), child.getBottom(), parent.getRight(), child.getBottom(), paint);
                }
            }
        }
    }
}
