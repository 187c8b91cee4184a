/*
 * Builds a bottom-docked picker of report categories with three dismiss-only targets, then reports
 * either a feed item or a user with the chosen category. The window size is set once at
 * construction from the orientation current at that time. onClick sends at most one request,
 * preferring sourceId over targetId. On success it shows a thank-you toast that includes the
 * user's nickname, and on failure it shows the server's error text.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.uitl.PlayViewUtil;

public class ReportUserminiCardDialog extends Dialog implements View.OnClickListener {
    private LinearLayout outsideArea;
    private TextView fraudOption;
    private TextView adOption;
    private TextView harassOption;
    private TextView politicsOption;
    private TextView pornOption;
    private TextView closeOption;
    /**
     * Public and set by the constructor; it is used only when sourceId is empty.
     */
    public String targetId;
    private String sourceId;

    public ReportUserminiCardDialog(Context context, String id) {
        // This constructor uses style dF whatever the orientation, unlike the three-argument one,
        // which switches to di outside portrait.
        super(context, R.style.dF);
        targetId = id;
        setContentView(R.layout.jW);
        // Kx has no field; together with the outside area Kw and the close option Kv, it only
        // dismisses the dialog.
        findViewById(R.id.Kx).setOnClickListener(this);
        outsideArea = (LinearLayout) findViewById(R.id.Kw);
        outsideArea.setOnClickListener(this);
        fraudOption = (TextView) findViewById(R.id.Kq);
        fraudOption.setOnClickListener(this);
        adOption = (TextView) findViewById(R.id.Kr);
        adOption.setOnClickListener(this);
        harassOption = (TextView) findViewById(R.id.Ks);
        harassOption.setOnClickListener(this);
        politicsOption = (TextView) findViewById(R.id.Kt);
        politicsOption.setOnClickListener(this);
        pornOption = (TextView) findViewById(R.id.Ku);
        pornOption.setOnClickListener(this);
        closeOption = (TextView) findViewById(R.id.Kv);
        closeOption.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Both branches below replace this screen-width value, so it never reaches setAttributes.
        wl.width = DisplayUtils.getScreenWidth();
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.BOTTOM;
        } else {
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Landscape uses a fixed width of 321dp and portrait fills the width. Both dock at
            // the bottom.
            wl.width = PlayViewUtil.dp2px(321.0F);
            wl.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(wl);
    }

    public ReportUserminiCardDialog(Context context, String id, boolean ll) {
        super(context, context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.style.dF : R.style.di);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        String type = "";
        // Each option reads its own string resource, for example Kr reads cA and Ku reads cy. That
        // text becomes the report type sent to the server, so renaming a label changes what is
        // reported.
        switch (v.getId()) {
            case R.id.Kq:
                type = StringUtils.getAppString(R.string.cw);
                break;
            case R.id.Kr:
                type = StringUtils.getAppString(R.string.cA);
                break;
            case R.id.Ks:
                type = StringUtils.getAppString(R.string.cx);
                break;
            case R.id.Kt:
                type = StringUtils.getAppString(R.string.cz);
                break;
            case R.id.Ku:
                type = StringUtils.getAppString(R.string.cy);
                break;
            case R.id.Kv:
            case R.id.Kx:
            case R.id.Kw:
                dismiss();
                return;
        }
        // Dismissal comes before sending, so the outcome is only visible as a toast.
        dismiss();

        // sourceId takes priority: when it is set, only the feed report is sent, and the method
        // returns without copying the assets.
        if (!TextUtils.isEmpty(sourceId)) {
            UserNetHelper.reportFeed(sourceId, type, new ModelRequestListener<BaseBean>() {
                @Override
                public void onResponse(BaseBean baseBean) {
                    // The string resource dd is filled with the current nickname as its argument.
                    ToastUtils.showToastText(getContext(), StringUtils.getAppString(R.string.dd, UserUtils.getNickname()));
                }

                @Override
                public void onFailure(HttpError arg0, int arg1, String errorinfo, BaseBean arg3) {
                    // A failure with empty error text stays silent.
                    if (!TextUtils.isEmpty(errorinfo)) {
                        ToastUtils.showToastText(getContext(), errorinfo);
                    }
                }

                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }
            });
            return;
        } else if (!TextUtils.isEmpty(targetId)) {
            // The user report always sends an empty second argument, because this dialog keeps no
            // extra id or report type.
            UserNetHelper.reportUser(targetId, "", type, new ModelRequestListener<BaseBean>() {
                @Override
                public void onResponse(BaseBean baseBean) {
                    ToastUtils.showToastText(getContext(), StringUtils.getAppString(R.string.dd, UserUtils.getNickname()));
                }

                @Override
                public void onFailure(HttpError arg0, int arg1, String errorinfo, BaseBean arg3) {
                    if (!TextUtils.isEmpty(errorinfo)) {
                        ToastUtils.showToastText(getContext(), errorinfo);
                    }
                }

                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }
            });
        }

        // Runs whenever sourceId is empty, including when targetId is empty too and nothing was
        // sent.
        copyAsset("reportscreen1.jpg");
        copyAsset("reportscreen2.jpg");
        copyAsset("reportscreen3.jpg");
    }

    private void copyAsset(String fileName) {
        FileUtils.copyAssetToFilesDir(getContext(), fileName);
    }

    private void clearState() {
    }
}
