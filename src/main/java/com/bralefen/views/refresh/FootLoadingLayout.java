/*
 * Footer view for a paged list that shows a spinner and a tip for four states: normal, loading, no
 * more data and empty. Each on* method sets the spinner, the tip and the footer's own visibility
 * together, then records the matching state constant. Callers read that constant through getState
 * so they don't start a second load while one is running. Custom no-more and empty tips must be
 * set before the matching method runs. An unset tip falls back to a fixed text, or in the empty
 * state hides the whole footer.
 */
package com.bralefen.views.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.CircularProgressView;

public class FootLoadingLayout extends FrameLayout {

    CircularProgressView refreshProgress;
    TextView tip;

    private String tipTv = "";
    private String noMoreTip = "";
    private String emptyTip = "";

    public static int STATE_NORMAL = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_NO_MORE = 2;
    public static int STATE_EMPTY = 3;

    private int mState;

    public FootLoadingLayout(Context context) {
        super(context);
        init();
    }

    public FootLoadingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand. The footer then
     * starts in the normal state, so the spinner and tip begin hidden.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View target = inflater.inflate(R.layout.jV,this,false);
        refreshProgress = (CircularProgressView) target.findViewById(R.id.Kc);
        tip = (TextView) target.findViewById(R.id.Sj);
        addView(target);
        onNormal();
    }

    public void setNoMoreTip(String tip) {
        noMoreTip = tip;
    }

    public void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    public void onLoadMore() {
        ViewUtils.show(this);
        ViewUtils.show(refreshProgress);
        refreshProgress.setFullProgress(false);
        ViewUtils.show(tip);
        tip.setText("正在加载中...");
        mState = STATE_LOADING;
    }

    public void onNormal() {
        mState = STATE_NORMAL;
        refreshProgress.setFullProgress(true);
        ViewUtils.hide(refreshProgress);
        ViewUtils.hide(tip);
    }


    /**
     * Shows the footer itself again, which matters after onEmptyShow has hidden it.
     */
    public void onHasNoMore() {
        ViewUtils.show(this);
        refreshProgress.setFullProgress(true);
        ViewUtils.hide(refreshProgress);
        ViewUtils.show(tip);
        if(TextUtils.isEmpty(noMoreTip)) {
            tip.setText("已经到底啦~");
        }else {
            tip.setText(noMoreTip);
        }
        mState = STATE_NO_MORE;
    }

    public void onEmptyShow() {
        mState = STATE_EMPTY;
        refreshProgress.setFullProgress(true);
        ViewUtils.hide(refreshProgress);
        if(TextUtils.isEmpty(emptyTip)) {
            // With no empty tip, the footer itself is hidden and the tip is cleared. A later
            // onLoadMore or onHasNoMore shows the footer again, but onNormal does not.
            ViewUtils.hide(this);
            tip.setText("");
        }else {
            ViewUtils.show(tip);
            tip.setText(emptyTip);
        }
    }

    public int getState() {
        return mState;
    }
}
