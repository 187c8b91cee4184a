/*
 * Hosts the large-subtitle screen: it picks a portrait or landscape layout, finds four containers
 * and an exit button, and lets callers place world-notice, fly, TuhaoEnterView and comment views
 * into those containers. Adding a comment view reveals the exit button, and clearAll empties every
 * container and hides the button again, so the button is visible only between those two calls.
 * Touches can be swallowed on demand, and a click on the exit button is passed to the registered
 * listener.
 */
package com.bralefen.live.largesubtitle.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.views.gradual.GradualLayout;

public class LiveLargeSubtitleView extends CustomBaseView implements View.OnClickListener {

    public interface LargeSubtitleListener {
        void onExitClicked();
    }

    public static final String TAG = "LiveLargeSubtitleView";

    private LargeSubtitleListener listener;

    private ViewGroup worldNoticeContainer;
    private ViewGroup flyContainer;
    private ViewGroup tuhaoEnterContainer;
    private ViewGroup commentContainer;
    private Button exitButton;
    
    /**
     * When true, every touch that reaches this view is consumed here instead of falling through to
     * views behind it; false by default.
     */
    private boolean interceptTouch = false;

    public LiveLargeSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        // The context is cast to Activity, so this view must be created with an Activity context
        // or the cast throws.
        boolean isPortrait = Utils.isPortrait((Activity)getContext());
        LivingLog.e(TAG,"getLayoutId:isPortrait:" + isPortrait);
        return isPortrait ? R.layout.living_large_subtitle : R.layout.living_large_subtitle_land;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so views underneath get no touch events while
        // interception is on.
        if (interceptTouch){
            return true; // 本界面消化事件
        }
        return super.onTouchEvent(event);
    }
    
    public void setInterceptTouch(boolean interceptTouch){
        this.interceptTouch = interceptTouch;
    }

    @Override
    protected void initViews() {
        worldNoticeContainer = (ViewGroup) findViewById(R.id.worldnotice_container);
        flyContainer = (ViewGroup) findViewById(R.id.livefly_container);
        tuhaoEnterContainer = (ViewGroup) findViewById(R.id.tuhaoenter_container);
        commentContainer = (ViewGroup) findViewById(R.id.comment_container);
        exitButton = (Button) findViewById(R.id.btn_exit_subtitle);
        exitButton.setOnClickListener(this);
    }

    public void addWorldNotice(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        worldNoticeContainer.addView(view, params);
    }

    public void addFlyView(FlyView view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        flyContainer.addView(view, params);
    }

    public void addTuhaoEnter(TuhaoEnterView view) {
        // Full width with a fixed height taken from a dimension resource, unlike the other
        // containers, which size by content or fill the parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.enter_view_container_height));
        tuhaoEnterContainer.addView(view, params);
    }

    public void addComment(GradualLayout view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        commentContainer.addView(view, params);
        // Comments arriving is what reveals the exit button; clearAll is the matching step that
        // hides it.
        exitButton.setVisibility(VISIBLE);
    }

    public void clearAll() {
        worldNoticeContainer.removeAllViews();
        flyContainer.removeAllViews();
        tuhaoEnterContainer.removeAllViews();
        commentContainer.removeAllViews();
        // Hiding the button here keeps it in step with the now empty comment container.
        exitButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_subtitle:
                // Without a registered listener the exit click is ignored.
                if (listener == null) {
                    return;
                }
                listener.onExitClicked();
                break;
        }
    }

    public void setLargeSubtitleListener(LargeSubtitleListener listener) {
        this.listener = listener;
    }

}
