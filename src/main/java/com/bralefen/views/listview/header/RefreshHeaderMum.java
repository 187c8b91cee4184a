/*
 * A pull-to-refresh header view that inflates a layout into a container, resizes that container as
 * the user drags, and swaps among three images and a status text as the refresh state changes.
 * updateHeaderHeight clamps each drag delta and moves between the normal and ready states around
 * the normal height. setVisiableHeight writes the result into the container's layout params and
 * gives any height beyond the normal height to a bottom spacer view. The action_* hooks show one
 * image, start or stop the frame animation, and set the status text. The current height, state and
 * start time are fields and methods inherited from AbsRefreshHeader.
 */
package com.bralefen.views.listview.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.utils.StringUtilsLite;

public class RefreshHeaderMum extends AbsRefreshHeader{

	/** 上下文 */
	private Context									mContext			= null;

	/** 容器 */
	protected LinearLayout							container			= null;
	/**
	 * Each action_* method makes exactly one of these three images visible and hides the other
	 * two.
	 */
	private ImageView								mNormalImg			= null;
	private ImageView								mReadyImg			= null;
	private ImageView								mRefreshImg			= null;

	/**
	 * Spacer whose height takes up whatever part of the visible height lies above the normal
	 * header height.
	 */
	private View									bottomView			= null;
	
	/** header高度是否减少 */
	private boolean									isReduceHeaderHeight	= false;
	/** container的LayoutParams */
	private LinearLayout.LayoutParams				containerParams		= null;
	/** bottomView的LayoutParams */
	private LinearLayout.LayoutParams				bottomParams		= null;

	/**
	 * Starts hidden in initView and is shown only through setShowTips.
	 */
	private LinearLayout                            tipsLayout         =null;
	private TextView								tipsStatusTv		= null;
	private TextView								tipsContentTv		= null;
	/**
	 * Taken from the refresh image's background; it is started when a refresh begins and stopped
	 * by the other transitions.
	 */
	private AnimationDrawable						animationDrawable				=null;

	public RefreshHeaderMum(Context context) {
		super(context);
		// Every constructor builds the views right after super, so the fields are non-null before
		// any other method runs.
		initView(context);
	}
	
	public RefreshHeaderMum(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeaderMum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void setShowTips(boolean isNeedShow) {
		if (isNeedShow) {
			tipsLayout.setVisibility(View.VISIBLE);
		}else {
			tipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public TextView getTipsStatusTv(){
		return tipsStatusTv;
	}

	@Override
	public TextView getTipsContentTv(){
		return tipsContentTv;
	}

	private void initView(Context context) {
		mContext = context;

		// 容器
		container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.an, null);
		// The params are set explicitly as LinearLayout.LayoutParams because setVisiableHeight
		// later casts the container's params to that type.
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mNormalImg = (ImageView) container.findViewById(R.id.bn);
		mRefreshImg = (ImageView) container.findViewById(R.id.bp);
		mReadyImg = (ImageView) container.findViewById(R.id.bo);
		bottomView = container.findViewById(R.id.eB);
		tipsLayout = (LinearLayout) container.findViewById(R.id.bA);
		tipsStatusTv = (TextView) container.findViewById(R.id.et);
		tipsContentTv = (TextView) container.findViewById(R.id.ev);
		
		tipsLayout.setVisibility(View.GONE);

		mNormalImg.setBackgroundResource(R.drawable.eh);
		mReadyImg.setBackgroundResource(R.drawable.eh);
		mRefreshImg.setBackgroundResource(R.drawable.eX);
		// This cast succeeds only if the background set on the line above is an AnimationDrawable.
		animationDrawable =  (AnimationDrawable)mRefreshImg.getBackground();

		addView(container);
		// Bottom gravity keeps the container against the lower edge of the header while its height
		// changes.
		setGravity(Gravity.BOTTOM);
	}

	/**
	 * With a normal height of 100 during a refresh, a visible height of 150 and a delta of +80
	 * give min(200, 230) = 200. Outside a refresh, a height of 180 and a delta of +50 become a
	 * delta of +20, which lands exactly on 200. Drags in the finished state are ignored.
	 */
	@Override
	public void updateHeaderHeight(int delta) {
		if (delta == 0) {
			return ;
		}else {
			if (!isStateFinish()) {
				if (isStateRefresh()) {
					// 刷新过程中，高度限制在正常高度与两倍正常高度之间
					if (delta > 0) {
						setVisiableHeight(Math.min(getHeaderNormalHeight()*2, getVisiableHeight() + delta));
					} else {
						setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + delta));
					}
				}else {
					if (getVisiableHeight() + delta >= getHeaderNormalHeight()*2) {
						delta = getHeaderNormalHeight()*2 - getVisiableHeight();
					}else if (getVisiableHeight() + delta <= 0) {
						// A large upward drag is cut so the header collapses to exactly 0 and
						// never goes negative.
						delta = -getVisiableHeight();
					}
					setVisiableHeight(getVisiableHeight() + delta);
					
					// The check uses the clamped height, so reaching exactly the normal height
					// counts as ready. Dropping even one pixel below it returns the header to
					// normal.
					if (isStateNormal()) {
						if (getVisiableHeight() >= getHeaderNormalHeight()) {
							setStateReady();
						}
					}else if (isStateReady()) {
						if (getVisiableHeight() < getHeaderNormalHeight()) {
							setStateNormal();
						}
					}
				}
			}
		}

	}

	@Override
	public void setVisiableHeight(int visiableHeight) {
		// Negative heights and unchanged heights are ignored, so the shrink flag and the layout
		// are only touched on a real change.
		if (visiableHeight < 0) {
			return ;
		} 
		if (container == null) {
			return ;
		}
		
		if (height == visiableHeight) {
			return ;
		}
		
		// 判断是否为缩小Header高度
		if (getVisiableHeight() < visiableHeight) {
			isReduceHeaderHeight = false;
		}else {
			isReduceHeaderHeight = true;
		}
		
		height = visiableHeight;
		
		if (containerParams == null) {
			containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		}
		containerParams.height = height;
		container.setLayoutParams(containerParams);
		
		if (height >= getHeaderNormalHeight()) {
			if (bottomParams == null) {
				bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			}
			// For example, a normal height of 100 and a height of 160 give the spacer 60.
			bottomParams.height = height - getHeaderNormalHeight();
			bottomView.setLayoutParams(bottomParams);
		
		}
		
		// The block above does not run below the normal height, so this resets the spacer to 0
		// when shrinking. Otherwise a fast collapse could leave spacer height behind.
		if (isReduceHeaderHeight && height <= getHeaderNormalHeight()) {
			if (bottomParams == null) {
				bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			}
			if (bottomParams.height>0) {
				bottomParams.height = 0;
				bottomView.setLayoutParams(bottomParams);
			}
		}
	}

	@Override
	public void action_normal_to_ready() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.VISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		
		animationDrawable.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aQ));
	}

	@Override
	public void action_normal_to_refresh() {
		// 时间戳
		beginMillis = System.currentTimeMillis();
		
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		
		animationDrawable.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aU));
	}

	@Override
	public void action_ready_to_refresh() {
		// 时间戳
		beginMillis = System.currentTimeMillis();
		
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		
		animationDrawable.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aU));
	}

	@Override
	public void action_ready_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aT));
	}

	@Override
	public void action_refresh_to_success() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aU));
	}

	@Override
	public void action_refresh_to_failed() {
		mNormalImg.setVisibility(View.INVISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aU));
	}

	@Override
	public void action_refresh_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		
		animationDrawable.stop();
	}

	@Override
	public void action_success_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aT));
	}

	@Override
	public void action_failed_to_normal() {
		mNormalImg.setVisibility(View.VISIBLE);
		mReadyImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.INVISIBLE);
		animationDrawable.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.aT));
	}
}
