/*
 * A frame overlay that shows either a spinning loading icon or an error panel with a refresh
 * button, or hides itself. initView looks up the child views once. showLoading, showError and hide
 * then toggle the two panels and share one rotation animation. A refresh tap goes to whichever
 * ViewStateLayoutCallBack was last registered.
 */
package com.bralefen.live.commnet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.bralefen.R;

public class CommentStatusLayout extends FrameLayout {

	private View contentView = null;

	private View loadingLayout;

	private View errorLayout;

	private View refreshButton;

	private View loadingIcon;

	private Animation rotateAnimation;

    private ViewStateLayoutCallBack callBack;

	public CommentStatusLayout(Context context) {
		super(context);
		initView();
	}

	public CommentStatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CommentStatusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// With this view as the root, inflate attaches the layout and returns this view itself, so
		// the lookups below find the inflated children.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.comment_state_layout, this);
		loadingLayout = findViewById(R.id.loading_layout);
		errorLayout = findViewById(R.id.error_layout);
		refreshButton = findViewById(R.id.refresh_btn);
		loadingIcon = findViewById(R.id.loading_icon);
		// Turns from 360 to 0 degrees about the icon's own centre (0.5 of its width and height),
		// so it spins counter-clockwise. It completes one turn every 700 ms and restarts until
		// cancelled.
		rotateAnimation = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setDuration(700);
		loadingIcon.setAnimation(rotateAnimation);
		refreshButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// callBack is read at tap time, so a callback set after construction still gets
				// the tap, and with none set the tap does nothing.
				if (callBack != null){
					callBack.onRetry();
				}
			}
			
		});
	}

 public void setmViewStateLayoutCallBack(ViewStateLayoutCallBack mViewStateLayoutCallBack){
        this.callBack = mViewStateLayoutCallBack;
    }
	public void hide(){
		setVisibility(View.GONE);
		// Cancelling stops the endless spin once the loading panel is gone.
		rotateAnimation.cancel();
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	public void showError(){
		setVisibility(View.VISIBLE);
		rotateAnimation.cancel();
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	public void showLoading(){
		setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(rotateAnimation);
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

    public interface ViewStateLayoutCallBack{
        void onRetry();
    }

}
