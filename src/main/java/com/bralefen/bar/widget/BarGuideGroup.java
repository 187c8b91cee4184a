/*
 * Drives the bar's guide overlay: a mask, a bartender image and a BarGuideView. The guide view
 * reports through guideListener. When the guide becomes available, the bartender and mask are
 * shown; when it finishes, they are hidden and the owner's hide listener is told. The ready flag
 * is set at construction and cleared on finish, so dismiss() cannot report the finish twice.
 */
package com.bralefen.bar.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.bralefen.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.view.BarGuideView;
import com.bralefen.bar.view.FixedImageView;
import com.bralefen.bar.widget.helper.BarBitmapHelper;

public class BarGuideGroup {
    private View maskView;
    private FixedImageView barkeeperView;
    private BarGuideView guideView;

    private OnBarGuideHideListener hideListener;
    private boolean ready;

    public BarGuideGroup(View rootView, OnBarGuideHideListener hideListener) {
        this.hideListener = hideListener;

        maskView = rootView.findViewById(R.id.bar_guide_mask_bg);
        barkeeperView = (FixedImageView) rootView.findViewById(R.id.bar_barkeeper_iv);
        guideView = (BarGuideView) rootView.findViewById(R.id.bar_guide_view);

        // guideListener is a field initializer, which runs before this constructor body, so a
        // non-null listener is passed here.
        guideView.setBarGuideListener(guideListener);

        final String url = BarResManager.getInstance().getBartenderPath();

        BarBitmapHelper.getInstance().loadBitmap(url, new BarBitmapHelper.BarLoadBitmapTaskCallBack(barkeeperView,
                url) {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if (barkeeperView != null) {
                    barkeeperView.setImageBitmap(bitmap);
                }
            }
        });

        ready = true;
    }

    public void stopGuide() {
        if (guideView != null) {
            guideView.showGuide();
        }
    }

    public void dismiss() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }

        // Finishing only while ready means a second dismiss, or one after the guide has finished,
        // hides the guide view without notifying the hide listener again.
        if (guideListener != null && ready) {
            guideListener.onGuideFinished();
        }
    }

    public boolean isReady() {
        return ready;
    }

    private BarGuideView.OnBarGuideListener guideListener = new BarGuideView.OnBarGuideListener() {
        @Override
        public void onGuideAvailabilityChanged(boolean avail) {
            if (avail) {
                if (barkeeperView != null) {
                    barkeeperView.setVisibility(View.VISIBLE);
                }

                if (maskView != null) {
                    maskView.setVisibility(View.VISIBLE);
                }
            } else {
                // When the guide becomes unavailable only the bartender is hidden; the mask keeps
                // its visibility.
                if (barkeeperView != null) {
                    barkeeperView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onGuideFinished() {
            ready = false;

            if (barkeeperView != null) {
                barkeeperView.setVisibility(View.GONE);
            }

            if (maskView != null) {
                maskView.setVisibility(View.GONE);
            }

            if (hideListener != null) {
                hideListener.onHide();
            }
        }
    };

    public interface OnBarGuideHideListener {
        void onHide();
    }
}
