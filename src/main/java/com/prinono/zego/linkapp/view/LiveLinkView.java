/*
 * Drives the link panel. It shows a loading, apply, linking, success or failed state by toggling
 * the progress bar, the status row and the action button. Outside code sets these states through
 * the LiveLinkViewCallback methods. A click on the action button is dispatched by the button's
 * current label to a LinkCallback method, so the state methods also decide what the next click
 * does. The view also serves as the download listener, so an apply that first needs a download
 * resumes when the download finishes. initView must run before any state method, because those use
 * the views without null checks.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.linkapp.callback.LinkCallback;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;
import com.prinono.zego.widgets.LianMaiInviteDialog;

public class LiveLinkView extends BaseViewController implements View.OnClickListener, DownloadIndicatorDialog.DownloadListener, LiveLinkViewCallback {
    public static final String TAG = "wzt-zego";
    private LinkCallback callback;

    private View statusLayout;
    private ImageView statusImage;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button actionButton;

    /**
     * The callback may be null; every use of it below checks for that first.
     */
    public LiveLinkView(LinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void initView() {
        // Tapping the top menu area dismisses the panel through onDismiss.
        View topMenu = findViewById(R.id.link_menu_top_view);
        topMenu.setOnClickListener(this);

        statusLayout = findViewById(R.id.link_status);
        statusImage = (ImageView) findViewById(R.id.img_link_status);
        statusText = (TextView) findViewById(R.id.txt_link_status);

        progressBar = (ProgressBar)findViewById(R.id.link_prepare_progress);

        actionButton = (Button) findViewById(R.id.btn_link);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_link:
                // The label is the state: apply, end connect, or anything else. The link_stop and
                // link_quit_apply labels both fall through to onQuit. Changing a label string
                // changes which branch runs.
                String text = actionButton.getText().toString();
                if(text.equals(StringUtils.getString(R.string.link_apply, new Object[0]))) {
                    // When this returns true, the click stops here. This view is passed as the
                    // download listener, and its onFinished later carries on with onApply.
                    boolean shown = LianMaiInviteDialog.showDownloadIfNeeded(getActivity(), this);
                    if (shown) {
                        return;
                    }
                    // When a binding is needed, a tip is shown and the panel is dismissed instead
                    // of applying.
                    if(VideoUtil.needBindForLink()) {
                        VideoUtil.showConnectionTip(getActivity());
                        if(callback != null) {
                            callback.onDismiss();
                        }
                    } else {
                        if(callback != null) {
                            callback.onApply();
                        }
                    }
                } else if(text.equals(StringUtils.getString(R.string.link_end_connect, new Object[0]))){
                    if(callback != null) {
                        callback.onClose();
                        // The sticky event is posted only when a callback exists, and only after
                        // onClose has been called.
                        EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
                    }
                } else {
                    if(callback != null) {
                        callback.onQuit();
                    }
                }
                break;
            case R.id.link_menu_top_view:
                if(callback != null) {
                    callback.onDismiss();
                }
                break;
        }
    }

    private boolean isDynamicLoaderReady() {
        return DynamicLoaderMgr.getInstance().isDownloadFinished();
    }

    /**
     * Only codes 1, 4 and 2 change the display; any other value leaves the panel as it is. Code 1
     * uses the default status text.
     */
    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case 1:
                String statusText = StringUtils.getString(R.string.link_status_default,new Object[0]);
                showApplyState(statusText);
                break;
            case 4:
                showLinkingState();
                break;
            case 2:
                showSuccessState("");
                break;
        }
    }

    /**
     * The button reads link_stop here, so a click reaches onQuit.
     */
    private void showLinkingState() {
        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.line_icon_loading);
        statusText.setText(StringUtils.getString(R.string.link_linking, new Object[0]));

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.bg_link_quit);
        actionButton.setTextColor(getColor2(R.color.link_text_quit));
        actionButton.setText(R.string.link_stop);
    }

    /**
     * Labelling the button link_apply sends the next click down the apply branch of onClick.
     */
    private void showApplyState(String text) {
        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.line_icon_loading);
        statusText.setText(text);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.bg_link_apply);
        actionButton.setTextColor(getColor2(R.color.link_text_apply));
        actionButton.setText(R.string.link_apply);
    }

    /**
     * Only the progress bar stays visible. With the button hidden, no click can reach onClick
     * until another state method runs.
     */
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStatusChangedWithText(int state, String statusText) {
        if(state != 2) {
            showApplyState(statusText);
        } else {
            showSuccessState(statusText);
        }
    }

    /**
     * This resolves a color resource through the context's resources, so it needs a context to be
     * available.
     */
    private int getColor2(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * The action button is hidden, so the user has no link action from this state.
     */
    @Override
    public void showPrepareFailed() {
        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.line_icon_notopen);
        statusText.setText(StringUtils.getString(R.string.link_prepare_failed,new Object[0]));
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void showUnavailable() {
        showPrepareFailed();
    }

    @Override
    public void showSuccess() {
        showSuccessState("");
    }

    /**
     * The link_quit_apply label makes the next click fall to the onQuit branch of onClick.
     */
    private void showSuccessState(String statusText) {
        progressBar.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.line_icon_ok);
        // A null or empty text falls back to the default success string, so showSuccess("") gets a
        // message.
        statusText = TextUtils.isEmpty(statusText) ?
                StringUtils.getString(R.string.link_success_default, new Object[0]) : statusText;
        this.statusText.setText(statusText);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.bg_link_quit);
        actionButton.setTextColor(getColor2(R.color.link_text_quit));
        actionButton.setText(R.string.link_quit_apply);
    }

    @Override
    public void onFailure3(DynamicLoadListener.CompleteType msg) {

    }

    /**
     * Reaching this means a download started from the apply click has finished, so the apply that
     * click paused continues.
     */
    @Override
    public void onFinished() {
        if(callback != null) {
            callback.onApply();
        }
    }

}
