package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;

/**
 * A PK view that inflates its own layout into itself, then binds its views in initViews.
 */
public abstract class LianmaiPkBaseView extends FrameLayout {

    public LianmaiPkBaseView(Context context) {
        super(context);
        init(context);
    }

    public LianmaiPkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    protected abstract int getLayoutId();

    private LianmaiPkManager pkManager;

    /** The PK this view shows, set by its owner (the watched room's PK views) over the screen's own. */
    public void setLianmaiPkManager(LianmaiPkManager manager) {
        pkManager = manager;
    }

    protected void initViews() {
    }

    /**
     * The PK of the screen this view is on: the screen hands it out as a LianmaiPkManagerProvider;
     * null elsewhere.
     */
    protected LianmaiPkManager getPkInfo() {
        if (pkManager != null) {
            return pkManager;
        }
        Context context = getContext();
        return context instanceof LianmaiPkManagerProvider ? ((LianmaiPkManagerProvider) context).getPkManager() : null;
    }
}
