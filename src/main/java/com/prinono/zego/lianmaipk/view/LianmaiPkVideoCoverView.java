/*
 * Overlay drawn over one player's video in a link-mic PK: it inflates a layout holding a result
 * image, a vote button and a coloured border. On attach and detach it adds itself to, or removes
 * itself from, the hosting context when that context implements LianmaiPkVideoCoverManager. The
 * LianmaiPkVideoCoverController methods switch the result image between three drawables and show
 * or hide the container, vote button and border. A vote tap sends a gift to the player whose uid
 * was stored with setUid, and asks for login first if needed.
 */
package com.prinono.zego.lianmaipk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;

public class LianmaiPkVideoCoverView extends LianmaiPkBaseView implements View.OnClickListener, LianmaiPkVideoCoverController {

    public static final String TAG = "LianmaiPkVideoCoverView";

    private ViewGroup container;

    private ImageView resultImage;

    private Button voteButton;

    private View borderView;

    private GradientDrawable borderDrawable;

    /**
     * Border stroke in pixels (1dp converted once at construction), reused by every setColorScheme
     * call.
     */
    private int strokeWidth = DisplayUtils.dip2px(1.0f);

    /**
     * Player that a vote gift goes to, stored by setUid; while it is null or empty, vote taps do
     * nothing after logging the event.
     */
    private String uid;

    /**
     * Distance from the bottom edge for the result image in landscape; see updateResultLayout.
     */
    private int resultBottomMargin = DisplayUtils.dip2px(20f);

    /**
     * Distance from the top edge for the result image in portrait.
     */
    private int resultTopMargin = DisplayUtils.dip2px(110f);

    public LianmaiPkVideoCoverView(Context context) {
        super(context);
    }

    public LianmaiPkVideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.link_pk_video_rect;
    }

    /**
     * Container, result image and vote button start hidden; controller calls reveal them. The
     * layout must give the border view a GradientDrawable background, otherwise the cast throws
     * here.
     */
    @Override
    protected void initViews() {
        super.initViews();
        container = (ViewGroup) findViewById(R.id.components_container);
        container.setVisibility(GONE);

        resultImage = (ImageView) findViewById(R.id.img_pk_result);
        resultImage.setVisibility(GONE);

        borderView = findViewById(R.id.pk_cover_border_view);

        voteButton = (Button) findViewById(R.id.btn_vote);
        voteButton.setVisibility(GONE);
        voteButton.setOnClickListener(this);
        borderDrawable = (GradientDrawable) borderView.getBackground();
    }

    /**
     * Registration lets the manager (the hosting Activity) reach every live cover; a context that
     * does not implement the manager gets no registration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext() instanceof LianmaiPkVideoCoverManager) {
            ((LianmaiPkVideoCoverManager) getContext()).addCover(this);
        }
    }

    /**
     * Pairs with onAttachedToWindow so the manager does not keep a cover that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof LianmaiPkVideoCoverManager) {
            ((LianmaiPkVideoCoverManager) getContext()).removeCover(this);
        }
    }

    /**
     * Repositions the result image for the current orientation, then shows it with the first of
     * the three result drawables.
     */
    @Override
    public void showCover() {
        LivingLog.print(TAG, "onDogFall:mUid:", uid, "width:", getWidth(), "height:", getHeight());
        updateResultLayout();

        resultImage.setVisibility(VISIBLE);
        resultImage.setImageResource(R.drawable.pk_ic_pingju);
    }

    @Override
    public void hideCover() {
        updateResultLayout();
        resultImage.setVisibility(VISIBLE);
        resultImage.setImageResource(R.drawable.pk_ic_chenggong);
    }

    @Override
    public void startCover() {
        updateResultLayout();
        resultImage.setVisibility(VISIBLE);
        resultImage.setImageResource(R.drawable.pk_ic_shibai);
    }

    /**
     * Hides the container and result image; the vote button and border keep their state.
     */
    @Override
    public void stopCover() {
        container.setVisibility(GONE);
        resultImage.setVisibility(GONE);
    }

    /**
     * Landscape pins the image to the parent bottom with a 20dp bottom margin, and portrait pins
     * it to the top with a 110dp top margin. The opposing rule is cleared first because
     * RelativeLayout would otherwise honour both rules and stretch the image. If the context is
     * not an Activity, the cast throws, the exception is caught and the layout stays as it was.
     */
    private void updateResultLayout() {
        try {
            if (Utils.isLandscape((Activity) getContext())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultImage.getLayoutParams();
                if (params != null) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, resultBottomMargin);
                }
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultImage.getLayoutParams();
                if (params != null) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.setMargins(0, resultTopMargin, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reveals the container; the result image is left as the last show, hide or start call
     * set it.
     */
    @Override
    public void releaseCover() {
        container.setVisibility(VISIBLE);
    }

    /**
     * Toggles only the vote button, not the whole cover.
     */
    @Override
    public void setCoverVisible(boolean visible) {
        voteButton.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setMirror(boolean isMirror) {
        borderView.setVisibility(isMirror ? VISIBLE : GONE);
    }

    /**
     * 0 selects the pink button and left-side colour, and 1 selects blue and the right side. Any
     * other value, such as 2 or -1, falls back to the same styling as 0. The border stroke is
     * changed only when the background cast in initViews gave a drawable.
     */
    @Override
    public void setColorScheme(int color) {
        switch (color) {
            case 0:
                voteButton.setBackgroundResource(R.drawable.pk_btn_vote_bg_pink);
                if (borderDrawable != null) {
                    borderDrawable.setStroke(strokeWidth, getResources().getColor(R.color.gift_pk_left_color));
                }
                break;

            case 1:
                voteButton.setBackgroundResource(R.drawable.pk_btn_vote_bg_blue);
                if (borderDrawable != null) {
                    borderDrawable.setStroke(strokeWidth, getResources().getColor(R.color.gift_pk_right_color));
                }
                break;

            default:
                voteButton.setBackgroundResource(R.drawable.pk_btn_vote_bg_pink);
                if (borderDrawable != null) {
                    borderDrawable.setStroke(strokeWidth, getResources().getColor(R.color.gift_pk_left_color));
                }
                break;
        }
    }

    @Override
    public void setUid(String uid) {
        LivingLog.print(TAG, "setUid:uid:", uid);
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    /**
     * The event is logged before the checks, so every tap is counted, even one without a uid or
     * from a logged-out user. The gift target is the uid field, not getUid(), so a subclass that
     * overrides getUid does not change who receives the vote.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_vote) {
            EventAgentWrapper.onEvent(getContext(), "live_pk_vote");
            if (TextUtils.isEmpty(uid)) {
                return;
            }

            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                return;
            }

            LianmaiPkController.sendGiftToPlayer(getPkInfo(), uid);
        }
    }
}
