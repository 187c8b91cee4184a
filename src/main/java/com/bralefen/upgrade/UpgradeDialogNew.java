/*
 * Runs the upgrade prompt: bindUpgrade fills in the title and content lines and decides whether
 * the dialog can be closed. The action button asks the listener to download. The caller then
 * drives the progress display through updateProgress, showDownloadError and showInstallReady. The
 * views are found in onCreate, so the dialog must be created, for example by show(), before
 * bindUpgrade, which uses titleView and actionButton without null checks. The forced flag, set in
 * bindUpgrade, decides whether the back key can close the dialog.
 */
package com.bralefen.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.PelmevioApkStoreManager;
import com.bralefen.upgrade.info.UpgradeBean;

public class UpgradeDialogNew extends Dialog implements View.OnClickListener {

    private static final String LINE_BREAK = "\n";

    private Context context;

    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView progressText;
    private DownLoadProgressBar progressBar;

    private ImageView closeView;
    private Button actionButton;

    private UpgradeBean upgradeBean = null;

    private UpgradeDialogListener listener = null;

    private boolean forced = false;

    public UpgradeDialogNew(Context context) {
        // Uses the dialog's default style resource when no theme is given.
        this(context, R.style.da);
    }

    public UpgradeDialogNew(Context context, int themeResId) {
        super(context, themeResId);
        actionButton = null;
        this.context = context;
        progressText = null;
        progressBar = null;
        contentLayout = null;
        upgradeBean = null;
        listener = null;
        forced = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dK);

        titleView = findViewById(R.id.RT);
        contentLayout = findViewById(R.id.vq);

        progressText = findViewById(R.id.lB);

        progressBar = findViewById(R.id.lA);
        closeView = findViewById(R.id.eW);
        actionButton = findViewById(R.id.fO);

        // Touches outside the dialog never close it; only the close view or the back key can.
        setCanceledOnTouchOutside(false);

        closeView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void setListener(UpgradeDialogListener listener) {
        this.listener = listener;
    }

    public void bindUpgrade(UpgradeBean upgradeBean) {
        this.upgradeBean = upgradeBean;
        // With no bean or no upgrade data, the action button is disabled and the title and content
        // are left as they were.
        if (this.upgradeBean == null || this.upgradeBean.getUpgrade_data() == null) {
            actionButton.setEnabled(false);
            return;
        }

        titleView.setText(this.upgradeBean.getUpgrade_data().getTitle());

        String content = this.upgradeBean.getUpgrade_data().getContent();
        // Empty content keeps the segment views from an earlier bind, because removeAllViews is
        // only reached for non-empty text.
        if (!TextUtils.isEmpty(content)) {
            if (contentLayout != null) {
                contentLayout.removeAllViews();
                // Each line becomes one segment: "A\nB\nC" gives three views, and only the last
                // one hides its divider. String.split drops trailing empty pieces, so "A\n" gives
                // a single segment.
                String[] segments = content.split(LINE_BREAK);
                if (segments.length > 0) {
                    for (int i = 0; i < segments.length; i++) {
                        UpgradeSegmentView segmentView = new UpgradeSegmentView(context);
                        segmentView.bindText(segments[i], i == segments.length - 1);
                        contentLayout.addView(segmentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }

        // For a forced upgrade the close view is INVISIBLE, which keeps its space in the layout,
        // and forced makes onBackPressed ignore the back key.
        if (this.upgradeBean.getUpgrade_data().getIs_forcible() == 1) {
            closeView.setVisibility(View.INVISIBLE);
            forced = true;
        } else {
            closeView.setVisibility(View.VISIBLE);
        }

        actionButton.setEnabled(true);
    }

    public void showDownloadError() {
        if (progressText != null) {
            // In the error state the text turns red, the button reads retry and is enabled again,
            // and the bar switches to its highlighted background.
            progressText.setTextColor(Color.parseColor("#FF5656"));
            progressText.setText("下载失败");
        }
        if (actionButton != null) {
            actionButton.setEnabled(true);
            actionButton.setText("重新下载");
        }
        if (progressBar != null) {
            progressBar.setHighlighted(true);
        }
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            // The same value drives the bar width and the label, for example 42 becomes "42%".
            progressText.setText(progress + "%");
        }
    }

    public void showInstallReady() {
        if (progressBar != null) {
            // Once the file is ready, the progress views are hidden and the button is enabled with
            // the update label for the install step.
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.INVISIBLE);
        }
        if (actionButton != null) {
            actionButton.setEnabled(true);
            actionButton.setText("立即更新");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.eW) {
            // The close view dismisses directly, without calling listener.onDismiss, which only
            // the back key triggers.
            dismiss();
        } else if (id == R.id.fO) {
            // The download path runs only when the store check returns false for the current
            // channel; otherwise this click does nothing here.
            if (!PelmevioApkStoreManager.isStoreAvailable(AppEnv.getAppContext(), AppEnv.getChannel())) {
                if (progressBar != null) {
                    progressBar.setHighlighted(false);
                    // Sets the bar back to its normal colour at 0% and shows it again, undoing a
                    // previous error or install-ready state.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (progressText != null) {
                    progressText.setTextColor(Color.parseColor("#ff8c63ff"));
                    progressText.setText("0%");
                    progressText.setVisibility(View.VISIBLE);
                }
                if (actionButton != null) {
                    // The button stays disabled while downloading, so repeated taps cannot request
                    // more downloads. showDownloadError or showInstallReady enables it again.
                    actionButton.setEnabled(false);
                    actionButton.setText("下载中...");
                }
                if (listener != null && upgradeBean != null && upgradeBean.getUpgrade_data() != null) {
                    // The download URL and the expected package MD5 both come from the bound
                    // upgrade data.
                    listener.onDownloadRequested(upgradeBean.getUpgrade_data().getUrl(), upgradeBean.getUpgrade_data().getPkg_md5());
                }
            }
        }
    }

    public interface UpgradeDialogListener {
        void onDownloadRequested(String url, String md5);
        void onDismiss(Object o);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // A forced upgrade consumes the back key, so neither the listener nor the default handling
        // runs.
        if (forced) {
            return;
        }
        if (listener != null) {
            listener.onDismiss(null);
        }
        super.onBackPressed();
    }

}
