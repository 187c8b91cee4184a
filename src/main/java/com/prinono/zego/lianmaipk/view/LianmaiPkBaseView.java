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

    protected void initViews() {
    }

    /**
     * The PK of the screen this view is on: the screen hands it out as a LianmaiPkManagerProvider;
     * null elsewhere.
     */
    protected LianmaiPkManager getPkInfo() {
        Context context = getContext();
        return context instanceof LianmaiPkManagerProvider ? ((LianmaiPkManagerProvider) context).getPkManager() : null;
    }
}
