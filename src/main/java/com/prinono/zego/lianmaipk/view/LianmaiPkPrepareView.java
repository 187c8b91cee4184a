package com.prinono.zego.lianmaipk.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;

import java.util.List;

/**
 * The host's first step before a PK: the anchors on the link, one row each, and a button that
 * goes on to the confirm step with them.
 */
public class LianmaiPkPrepareView extends LianmaiPkBaseViewController {

    public interface LianmaiPkPrepareCallback {
        void onConfirm(Activity activity, List<AuchorBean> lianmaiList);
    }

    private LianmaiPkPrepareCallback callback;
    private List<AuchorBean> lianmaiList;

    public void setCallback(LianmaiPkPrepareCallback callback) {
        this.callback = callback;
    }

    public void setLianmaiList(List<AuchorBean> lianmaiList) {
        this.lianmaiList = lianmaiList;
        ViewGroup root = (ViewGroup) getRootView();
        root.removeAllViews();
        if (lianmaiList != null) {
            for (AuchorBean anchor : lianmaiList) {
                if (anchor == null) {
                    continue;
                }
                TextView row = new TextView(getContext());
                row.setGravity(Gravity.CENTER);
                row.setText(anchor.getVerifiedName());
                root.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        Button confirm = new Button(getContext());
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (callback != null) {
                    callback.onConfirm((Activity) getContext(), LianmaiPkPrepareView.this.lianmaiList);
                }
            }
        });
        root.addView(confirm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
