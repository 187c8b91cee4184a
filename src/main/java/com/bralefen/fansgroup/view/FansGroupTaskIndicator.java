/*
 * Shows a fan club mission's progress as a gift icon, a progress text and a
 * HorizontalProgressBarV2. bindMission fills the views and records whether the data wants the
 * indicator shown, but it never changes visibility itself. The caller must then call the
 * no-argument setVisibility(), which combines that flag with the LiveStateListener's checks.
 * Without a listener set through setLiveStateListener, the indicator stays hidden. hide() clears
 * the flag and hides the view at once.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.R;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.RoundedImageView;

public class FansGroupTaskIndicator extends ConstraintLayout {

    private RoundedImageView iconView;
    private TextView receiveText;
    private HorizontalProgressBarV2 progressBar;
    /**
     * Holds only the data's view on visibility. bindMission sets it, hide clears it, and
     * setVisibility() reads it.
     */
    private boolean shouldShow = false;
    private LiveStateListener liveStateListener;

    /**
     * Only this constructor inflates; the other two delegate here, so inflation and initViews run
     * once per instance.
     */
    public FansGroupTaskIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.fans_group_task_indicator, this);
        initViews();
    }

    public FansGroupTaskIndicator(Context context) {
        this(context, null);
    }

    public FansGroupTaskIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        iconView = findViewById(R.id.task_icon_iv);
        receiveText = findViewById(R.id.task_receive_item);
        progressBar = findViewById(R.id.task_progress);
    }

    public void bindMission(ClubMissionProgressBean progressBean){
        // A null bean changes nothing, so the flag and views keep whatever the previous bind left.
        if (progressBean == null){
            return;
        }
        shouldShow = progressBean.is_show;
        ClubMissionProgressBean.ProgressInfo progressInfo = progressBean.progress_info;
        // Missing progress, or a finished mission such as 5 of 5, forces the flag off and skips
        // the view updates. A num above goal still passes this check, and the progress bar then
        // clamps it to goal.
        if (progressInfo == null || progressInfo.progress == null || progressInfo.progress.num == progressInfo.progress.goal){
            shouldShow = false;
            return;
        }

        // The image is decoded downsized to a 20dp square, with progressive rendering and
        // automatic rotation turned on.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(progressInfo.giftpic)).setProgressiveRenderingEnabled(true).setResizeOptions(new ResizeOptions(DisplayUtils.dpToPx(20f), DisplayUtils.dpToPx(20f))).setAutoRotateEnabled(true).build();
        AbstractDraweeController controller;
        PipelineDraweeControllerBuilder controllerBuilder;
        // Handing over the current controller lets Fresco reuse it when this view is rebound,
        // instead of starting from scratch.
        controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(iconView.getController()).setTapToRetryEnabled(true);
        controller = controllerBuilder.setControllerListener(null).setAutoPlayAnimations(true).build();
        iconView.setController(controller);

        String text = buildProgressText(progressInfo);
        receiveText.setText(text);

        if (progressInfo.progress != null){
            // The goal becomes the bar's max and num its progress, with the "num/goal" label drawn
            // on the bar.
            progressBar.setMaxAndProgress(progressInfo.progress.goal, progressInfo.progress.num, true);
        }
    }

    /**
     * Yields progress_text, or an empty string when it is missing, so setText never gets null.
     */
    private String buildProgressText(ClubMissionProgressBean.ProgressInfo progressInfo){
        StringBuilder stringBuilder = new StringBuilder();
        if(progressInfo != null && progressInfo.progress_text != null){
            stringBuilder.append(progressInfo.progress_text);
        }
        return stringBuilder.toString();
    }

    public void hide(){
        shouldShow = false;
        setVisibility(GONE);
    }

    /**
     * The view becomes visible only when a listener exists, shouldShow is true and every one of
     * the listener's seven checks is false. Any other combination hides it.
     */
    public void setVisibility() {
        if (liveStateListener != null) {
            if (liveStateListener.isOverlayBusy() || liveStateListener.isSessionBlocked() || liveStateListener.isPanelOpen() || liveStateListener.isDialogShowing()
                    || liveStateListener.isInteractionActive() || liveStateListener.isScreenOccupied() || !shouldShow || liveStateListener.isIndicatorSuppressed()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Storing the listener does not refresh visibility; it takes effect on the next
     * setVisibility() call.
     */
    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }
}
