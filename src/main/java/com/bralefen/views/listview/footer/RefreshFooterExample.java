/*
 * Inflates a layout with a tip text and an animated loading image, then adds it to this footer.
 * The AbsFooter state hooks swap the tip text and show or hide the frame animation. The swipe
 * callbacks onLoadMore and onMove put the footer into the loading state. Height changes are
 * applied to the inflated container's layout params rather than to the footer itself.
 */
package com.bralefen.views.listview.footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.bralefen.baseui.R;
import com.bralefen.utils.StringUtilsLite;

public class RefreshFooterExample extends AbsFooter implements SwipeLoadMoreTrigger, SwipeTrigger {

    private TextView tipsText = null;
    private ImageView loadingImg = null;
    private LinearLayout container = null;
    private int mFooterHeight;
    
    /**
     * This is the loadingImg background read back in initView. showAnim and hiddenAnim start and
     * stop it.
     */
    private AnimationDrawable animationDrawable = null;

    public RefreshFooterExample(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshFooterExample(Context context) {
        super(context);
        
        initView(context);
    }
    private void showAnim(){
    	// Only loadingImg is checked for null, because initView sets animationDrawable right after
    	// it.
    	if(loadingImg != null){
			loadingImg.setVisibility(View.VISIBLE);
			animationDrawable.start();//开始动画
		}
    }
    private void hiddenAnim(){
    	if(loadingImg != null){
			loadingImg.setVisibility(View.GONE);
			animationDrawable.stop();
		}
    }
    private void initView(Context context) {
        // With a null root the inflated view gets no layout params from its XML root, so explicit
        // MATCH_PARENT by WRAP_CONTENT params are set next.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);

        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        tipsText = (TextView) container.findViewById(R.id.footer_tips_text);
        loadingImg = (ImageView) container.findViewById(R.id.footer_loading_img);
        loadingImg.setBackgroundResource(R.drawable.footer_loading_anim);
        // The cast works only if footer_loading_anim is a frame animation drawable.
        animationDrawable = (AnimationDrawable) loadingImg  
        		.getBackground();
        tipsText.setText(StringUtilsLite.getAppString(R.string.footer_normal,new Object[0]));
        // Starts with the image hidden and the animation stopped, which matches the initial NORMAL
        // state in AbsFooter.
        hiddenAnim();

        // Keeps the container pinned to the top when the footer is taller than its content.
        setGravity(Gravity.TOP);
        addView(container);
        
        mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.footer_height);
    }

    @Override
    public void action_normal_to_refresh() {
       tipsText.setText(getFooterLoadingText());
       showAnim();
    }

    @Override
    public void action_normal_to_nomore() {
    	tipsText.setText(getFooterNoMoreTips());
    }

    @Override
    public void action_refresh_to_normal() {
    	tipsText.setText(StringUtilsLite.getAppString(R.string.footer_normal,new Object[0]));
    	hiddenAnim();
    }

    @Override
    public void action_refresh_to_nomore() {
    	tipsText.setText(getFooterNoMoreTips());
    	hiddenAnim();
    }

    @Override
    public void action_nomore_to_normal() {
    	// No hiddenAnim call is needed here, because the no-more state is entered either without
    	// showing the animation or by hiding it.
    	tipsText.setText(StringUtilsLite.getAppString(R.string.footer_normal,new Object[0]));
    }

    @Override
    public void action_nomore_to_refresh() {
    	tipsText.setText(getFooterLoadingText());
    	showAnim();
    }
    
    @Override
    public void setFootText(String str) {
        super.setFootText(str);
        // The new text is shown at once only while the no-more tip is on screen. In any other
        // state it appears at the next switch to no-more.
        if (isStateNoMore()) {
            tipsText.setText(getFooterNoMoreTips());
        }
    }

    @Override
    public void setVisiableHeight(int height) {
        // Negative heights are ignored, and the same height skips a new layout pass.
        if (height < 0 || container == null)
            return;
        if (this.height == height)
            return;
        this.height = height;
        // Reuses the LinearLayout params set in initView and changes only their height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    @Override
    public void onLoadMore() {
    	// Any further calls while already loading do nothing, because setState ignores a repeated
    	// state.
    	setStateRefresh();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // This runs on every move event before completion and enters the refresh state, so a
        // later reset to normal hides the loading text and animation.
        if (!isComplete)
        	setStateRefresh();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        
    }

	@Override
	public void updateFooterHeight(int delta) {
		if (delta == 0) {
			return;
		}
		// Growing sets the height to at least the normal height. For example, with normal 100,
		// visible 40 and delta 20, max(100, 60) gives 100.
		if (delta > 0) {
			setVisiableHeight(Math.max(getFooterNormalHeight(),
					getVisiableHeight() + delta));
		} else {
			// For a negative delta, its magnitude is added and the result is capped at twice the
			// normal height. For example, with normal 100, visible 150 and delta -80, min(200,
			// 230) gives 200.
			setVisiableHeight(Math.min(getFooterNormalHeight() * 2,
					getVisiableHeight() + (-delta)));
		}
	}
}
