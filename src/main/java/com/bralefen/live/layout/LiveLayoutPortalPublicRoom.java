/*
 * Free layout for a public room, driven by a LiveMicLayoutBean that lists window rectangles (as
 * percentages of the screen) and which content goes into each. refresh and both apply hooks all
 * rerun one full pass: it places the render surface and each video view from its layout detail,
 * fills and shows or hides views from the contents list, hides spare views, and after layout
 * reports the lowest visible bottom edge through the height callback. Attaching data stops mounts,
 * refreshing hides stickers and takes manual z-order control, and onDetach hands all of that back
 * for the next layout.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.LayoutBean;
import com.bralefen.live.layout.bean.LayoutDetailsBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.List;

public class LiveLayoutPortalPublicRoom extends LiveLayoutBase {

    private static final String TAG = "LayoutPortalPublicRoom";

    @Override
    public void setLayoutDatas(LiveLayoutDatas layoutDatas) {
        super.setLayoutDatas(layoutDatas);
        // Clearing the data is allowed and does nothing more; mounts are stopped only when a
        // render view is present.
        if (layoutDatas == null) {
            return;
        }
        if (layoutDatas.renderView == null) {
            return;
        }

        //disable mounts with this layout
        layoutDatas.renderView.stopMounts();
    }

    /**
     * Window positions depend on the whole layout description, so a request for one view still
     * rebuilds every window.
     */
    @Override
    public void applyLayout() {
        refreshPublicLayout();
    }

    @Override
    public void applyViewLayout(final LinkVideoView linkVideoView) {
        refreshPublicLayout();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Called by the manager before the next layout gets the data; these three calls undo the
        // render-view settings made by refresh and refreshPublicLayout.
        if (layoutDatas.renderView != null) {
            //显示贴纸
            layoutDatas.renderView.setShowSticker(true);

            layoutDatas.renderView.setAutoCalcLayoutWhenLandscapeVideo(true);

            // 取消手动Z Order的控制
            layoutDatas.renderView.setUseManualZorder(false);
        }

        if (layoutDatas.getVideoViews() == null) {
            return;
        }
        // Each view is hidden and gets its bottom-right alignment back, the rules that
        // refreshPublicLayout clears, and that state is stored as its origin parameters.
        for (LinkVideoView linkVideoView : layoutDatas.getVideoViews()) {
            linkVideoView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)linkVideoView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            linkVideoView.setLayoutParams(layoutParams);

            linkVideoView.setOriginLayoutParams(layoutParams);
            linkVideoView.refreshView();
        }
    }

    /**
     * Replaces the base refresh entirely, so the base step that enables drag on every view does
     * not run; drag comes from each layout detail instead.
     */
    @Override
    public void refresh() {
        ///隐藏贴纸
        if (layoutDatas.renderView != null) {
            layoutDatas.renderView.setShowSticker(false);
        }
        refreshPublicLayout();
    }

    /**
     * 刷新自由布局
     */
    private void refreshPublicLayout() {
        // Both must be present; when the mic layout alone is missing, the render flags below are
        // still set before returning.
        if (layoutDatas.renderView == null || layoutDatas.getVideoViews() == null) {
            return;
        }

        // 不自动计算Layout、开启手动Z Order的控制
        layoutDatas.renderView.setAutoCalcLayoutWhenLandscapeVideo(false);
        layoutDatas.renderView.setUseManualZorder(true);

        // 取自由布局的信息，根据信息布局
        int surfaceWidth = layoutDatas.renderView.getViewWidth();
        int surfaceHeight = layoutDatas.renderView.getViewHeight();

        LiveMicLayoutBean layoutBean = layoutDatas.getMicLayout();
        if (layoutBean == null) {
            return;
        }

        // 刷新自由布局主播的大小、位置、移动、缩放功能的配置信息
        for (int i = 0; i < layoutBean.getLayout().getDetails().size(); i++) {
            LayoutDetailsBean layoutDetailsBean = layoutBean.getLayout().getDetails().get(i);
            LinkVideoView linkVideoView = layoutDatas.getVideoViews().get(i);
            applyDetailLayout(surfaceWidth, surfaceHeight, layoutBean.getLayout(), layoutDetailsBean, i, linkVideoView);
        }

        final int contentSize = layoutBean.getContents().size();
        int layoutMode = layoutBean.getLayout_mode();
        boolean showGift = layoutBean.showGift();
        for (int i = 0; i < contentSize; i++) {
            ContentsBean content = layoutBean.getContents().get(i);

            // A content chooses its window by layout_index, so contents may fill windows in any
            // order; the index must exist in both the details and the view list.
            int layoutIndex = content.getLayout_index();
            LayoutDetailsBean layoutDetailsBean = layoutBean.getLayout().getDetails().get(layoutIndex);
            LinkVideoView linkVideoView = layoutDatas.getVideoViews().get(layoutIndex);

            applyContent(layoutDetailsBean, layoutMode, content, showGift, linkVideoView);

            Rect rect = calcRect(layoutBean.getLayout(), layoutDetailsBean);
            // A detail with an unsupported base ends the whole pass, so the remaining contents,
            // the height report and the hiding of spare views are skipped.
            if (rect == null) {
                return;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linkVideoView.getLayoutParams();
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            layoutParams.bottomMargin = 0;
            layoutParams.alignWithParent = false;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

            linkVideoView.setOriginLayoutParams(layoutParams);

            // Only the last content posts the height report, so it is measured once, after the
            // position updates queued for the views.
            if (i == contentSize - 1) {
                linkVideoView.post(new Runnable() {
                    @Override
                    public void run() {
                        long bottom = calcMaxBottom(layoutDatas.getVideoViews());
                        if (heightCallback != null) {
                            heightCallback.onHeightChanged(bottom);
                        }
                    }
                });
            }
        }

        // Views at list positions from the contents count onward are hidden: with 2 contents and 4
        // views, views 2 and 3 go GONE.
        for (int i = contentSize; i < layoutDatas.getVideoViews().size(); i++) {// 需要隐藏掉多余的画面
            layoutDatas.getVideoViews().get(i).setVisibility(View.GONE);
        }
    }

    private void applyDetailLayout(int surfaceWidth, int surfaceHeight, LayoutBean layoutBean, LayoutDetailsBean layoutDetailsBean, int position, final LinkVideoView linkVideoView) {
        if (layoutDetailsBean == null) {
            return;
        }

        final Rect rect = calcRect(layoutBean, layoutDetailsBean);
        if (rect == null) {
            return;
        }

        // 配置画面的位置大小与Z Order为自由布局中位置配置的值
        layoutDatas.renderView.setViewLayoutAndZorder(linkVideoView.getIndex(), rect, position);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linkVideoView.getLayoutParams();
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();
        layoutParams.bottomMargin = 0;
        // Alignment rules and the bottom margin are cleared so the view's position comes only from
        // the posted setX and setY below.
        layoutParams.alignWithParent = false;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        linkVideoView.setLayoutParams(layoutParams);

        linkVideoView.setOriginLayoutParams(layoutParams);


        // Posted so the absolute position is applied after the new size has taken effect.
        linkVideoView.post(new Runnable() {
            @Override
            public void run() {
                linkVideoView.setX(rect.left);
                linkVideoView.setY(rect.top);
            }
        });

        linkVideoView.refreshView();
        // 自由布局的缩放、移动设置
        linkVideoView.setSupportZoom(layoutDetailsBean.isZoomable());
        // 非移动窗口没有拖拽功能
        linkVideoView.setSupportDrag(layoutDetailsBean.isMovable());
        linkVideoView.setUserViewVisible(View.GONE);
    }

    private Rect calcRect(LayoutBean layoutBean, LayoutDetailsBean layoutDetailsBean) {
        float width = DisplayUtils.getScreenWidth();
        float height = DisplayUtils.getScreenHeight();

        // When both ratio fields are positive, the layout's own aspect ratio replaces the screen
        // height: height ratio 16 over width ratio 9 on a 1080-pixel-wide screen gives a
        // 1920-pixel height.
        boolean needResetHeight = false;
        if (layoutBean.getScreen_height_ratio() > 0 && layoutBean.getScreen_width_ratio() > 0) {
            needResetHeight = true;
        }

        if (needResetHeight) {
            float ratio = Float.valueOf(layoutBean.getScreen_height_ratio());
            ratio /= Float.valueOf(layoutBean.getScreen_width_ratio());
            width = DisplayUtils.getScreenWidth();
            height = DisplayUtils.getScreenWidth() * ratio;
        }

        Rect rect = new Rect();
        // For top_left, x and y are offsets from the top-left corner: width 1080, x 50, width
        // share 50 gives left 540 and right 1080. With a reset height, the status bar height is
        // subtracted from the top.
        if (TextUtils.equals(layoutDetailsBean.getBase(), "top_left")) {
            rect.left = (int) (width * layoutDetailsBean.getX() / 100);
            rect.right = (int) (rect.left + width * layoutDetailsBean.getWidth() / 100);

            if (needResetHeight) {
                rect.top = (int) (height * layoutDetailsBean.getY() / 100 - DisplayUtils.getStatusBarHeight(AppEnvLite.getContext()));
            } else {
                rect.top = (int) (height * layoutDetailsBean.getY() / 100);
            }
            rect.bottom = (int) (rect.top + height * layoutDetailsBean.getHeight() / 100);
            LivingLog.e("PROOM5", String.format("getVievLayout [left:%d,right:%d,top:%d,bottom:%d]", rect.left, rect.right, rect.top, rect.bottom));

        } else if (TextUtils.equals(layoutDetailsBean.getBase(), "bottom_right")) {
            // For bottom_right, x and y are measured from the right and bottom edges: x 0 with
            // width share 30 on a 1080-pixel width gives right 1080 and left 756.
            rect.right = (int) ((100 - layoutDetailsBean.getX()) * width / 100);
            rect.left = (int) (rect.right - width * layoutDetailsBean.getWidth() / 100);

            rect.bottom = (int) ((100 - layoutDetailsBean.getY()) * height / 100);
            rect.top = (int) (rect.bottom - height * layoutDetailsBean.getHeight() / 100);
        } else {
            // Any other base is logged with a stack trace and returns null, which callers treat as
            // "skip this window".
            Log.e(TAG, "updateVideoViewLayout unsupport base=" + layoutDetailsBean.getBase(), new RuntimeException("log"));
            return null;
        }
        return rect;
    }

    private void applyContent(LayoutDetailsBean layoutDetailsBean, int layoutMode, ContentsBean content, boolean showGift, LinkVideoView linkVideoView) {
        // Width is a percentage, so in layout mode 1 a window wider than 80 per cent of the screen
        // is flagged as the large one.
        if (layoutMode == 1 && layoutDetailsBean.getWidth() > 80) {// 大小窗口的情况
            linkVideoView.setContent(layoutMode, content, true, showGift);
        } else {
            linkVideoView.setContent(layoutMode, content, false, showGift);
        }

        // Visibility follows the content type alone: 0 hides the window and any other value shows
        // it.
        if (content.getType() == 0) {// 窗口不显示的情况
            linkVideoView.setVisibility(View.GONE);
        } else {
            linkVideoView.setVisibility(View.VISIBLE);
        }
    }

    private LinkVideoView findViewByUid(String uid) {
        for (LinkVideoView videoView : layoutDatas.getVideoViews()) {
            SlaveLink slaveLink = videoView.getSlaveLink();
            if (slaveLink != null && TextUtils.equals(slaveLink.getGuest().getUid(), uid)) {
                return videoView;
            }
        }
        return null;
    }

    private long calcMaxBottom(List<LinkVideoView> linkVideoViews) {
        // Starts at -1, which is returned when no view is visible; otherwise it is the largest
        // screen y plus height among visible views, e.g. a view at y 200 and 600 tall gives 800.
        int top = -1;
        for (LinkVideoView view : linkVideoViews) {
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            int bottom = locations[1] + view.getHeight();
            if (view.getVisibility() == View.VISIBLE && bottom > top) {
                top = bottom;
            }

        }
        return top;
    }

    public void setHeightCallback(VideoLayoutChangeDammnHeightCallabck callback) {
        this.heightCallback = callback;
    }

    /**
     * Set through the manager while this layout is current; when null, the measured height is
     * computed but not reported.
     */
    private VideoLayoutChangeDammnHeightCallabck heightCallback;

    public interface VideoLayoutChangeDammnHeightCallabck {
        void onHeightChanged(long marginTop);
    }
}
