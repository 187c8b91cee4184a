/*
 * Pull-to-refresh header that grows as the user drags and moves a frame animation between two
 * images as it passes through normal, ready and refreshing states. updateHeaderHeight turns each
 * drag delta into a clamped height and, outside refreshing, crosses into ready or back to normal
 * at the normal header height. setVisiableHeight applies that height to the inflated container and
 * puts any height above normal into a bottom spacer view. Each action_ method handles one state
 * change: it picks which image is visible, which animation runs and what status text is shown. All
 * three constructors call initView, which sets every view field the other methods use.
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

public class RefreshHeaderCartoon extends AbsRefreshHeader {

	private Context mContext = null;
	protected LinearLayout container = null;
	private ImageView mNormalImg = null;
	private ImageView mRefreshImg = null;
	private View bottomView = null;
	/** 标记下拉头高度是否处于减小状态 */
	private boolean isReduceHeaderHeight = false;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams bottomParams = null;

	private LinearLayout tipsLayout = null;
	private TextView tipsStatusTv = null;
	private TextView tipsContentTv = null;

	private AnimationDrawable animationRefresh = null;
	private AnimationDrawable animationNormal = null;
	public RefreshHeaderCartoon(Context context) {
		super(context);
		initView(context);
	}
	public RefreshHeaderCartoon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshHeaderCartoon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void setShowTips(boolean show) {
		if(show){
			tipsLayout.setVisibility(View.VISIBLE);
		}else{
			tipsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public TextView getTipsStatusTv() {
		return tipsStatusTv;
	}

	@Override
	public TextView getTipsContentTv() {
		return tipsContentTv;
	}

	private void initView(Context context) {
		mContext = context;
		// Inflating with a null root drops the XML root's layout params, so explicit match-parent
		// and wrap-content LinearLayout params are set next. setVisiableHeight depends on that
		// type when it casts them.
		container = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.refresh_header_cartoon,null);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mNormalImg = (ImageView) container.findViewById(R.id.refresh_normal_img);
		mRefreshImg = (ImageView) container.findViewById(R.id.refresh_refreshing_img);
		bottomView = container.findViewById(R.id.refresh_bottom_view);

		tipsLayout = (LinearLayout)container.findViewById(R.id.refresh_tips_layout);
		tipsStatusTv = (TextView)container.findViewById(R.id.refresh_tips_status);
		tipsContentTv = (TextView)container.findViewById(R.id.refresh_tips_content);
		tipsLayout.setVisibility(View.GONE);

		// getBackground is cast to AnimationDrawable, so this resource must be a frame-animation
		// list. Both images load it, and each is driven through its own field.
		mNormalImg.setBackgroundResource(R.drawable.refresh_cartoon_anim);
		animationNormal = (AnimationDrawable) mNormalImg.getBackground();

		mRefreshImg.setBackgroundResource(R.drawable.refresh_cartoon_anim);
		animationRefresh = (AnimationDrawable) mRefreshImg.getBackground();

		addView(container);
		// Bottom gravity keeps the container anchored to the bottom edge as the header's height
		// changes.
		setGravity(Gravity.BOTTOM);
	}

	@Override
	public  void updateHeaderHeight(int delta) {
		if (delta == 0)
			return;

		// While finishing, every drag delta is ignored.
		if (!isStateFinish()) {// 不是结束状态，刷新过程中也能够下拉和上滑

			if (isStateRefresh()) {// 正处于刷新状态中

				// 因为可能是从正处于Normal状态，直接突然跳到刷新状态，因此在刷新过程中
				// 也有可能想要显示具体下拉距离，因此在这里加个判断
				if (delta > 0) {// 上滑或下拉到某个高度
					// During refresh the height stays between normal and twice normal. With normal
					// 100 and visible 150, a delta of +80 gives min(200, 230) = 200.
					setVisiableHeight(Math.min(getHeaderNormalHeight()*2,getVisiableHeight() + delta));
				} else {
					// With the same numbers, a delta of -80 gives max(100, 70) = 100, so dragging
					// can never collapse a refreshing header below normal height.
					setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + delta));
				}

			} else {// 其他两种状态

				if(getVisiableHeight()+delta>= getHeaderNormalHeight()*2){
					// Outside refresh the delta is trimmed so the height stays within 0 to twice
					// normal. With normal 100 and visible 180, a delta of +50 becomes 20 and the
					// height lands on 200; with visible 30, a delta of -50 becomes -30 and the
					// height lands on 0.
					delta = getHeaderNormalHeight()*2-getVisiableHeight();
				}else if(getVisiableHeight()+delta<=0){
					delta = -getVisiableHeight();
				}

				setVisiableHeight(getVisiableHeight() + delta);

				if (isStateNormal()) {// 处于Normal状态

					// The threshold is the normal height itself: reaching it switches to ready,
					// and dropping below it while ready switches back. Dragging back and forth
					// across that line toggles the state each time.
					if (getVisiableHeight() >= getHeaderNormalHeight()) {// 拉至Ready状态
						setStateReady();
					}

				} else if (isStateReady()) {// 处于Ready状态

					if (getVisiableHeight() < getHeaderNormalHeight()) {// 返回Normal状态
						setStateNormal();
					}
				}
			}

		}
	}

	@Override
	public void setVisiableHeight(int height) {
		// Negative heights and calls made before the container exists are ignored. An unchanged
		// height is ignored too, which also leaves the shrink flag as it was.
		if (height < 0 || container == null) {
			return;
		}
		if(this.height == height){
			return;
		}
		// The direction is judged against getVisiableHeight before this.height is overwritten
		// below.
		if(getVisiableHeight()<height){
			isReduceHeaderHeight = false;
		}else{
			isReduceHeaderHeight = true;
		}
		this.height = height;
		// The container and spacer params are fetched once, then reused and changed on every call.
		if (containerParams == null) {
			containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		}
		containerParams.height = this.height;
		container.setLayoutParams(containerParams);
		if(this.height>=getHeaderNormalHeight()){
			if (bottomParams == null) {
				bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			}
			// The spacer takes the height above normal; for example, normal 100 and height 160
			// give a 60-pixel spacer.
			bottomParams.height = this.height-getHeaderNormalHeight();
			bottomView.setLayoutParams(bottomParams);
		}
		// 正在刷新之后，往上拖动收起时，有可能第一次收起的高度仍然比NormalHeight大，但是到了NormalHeight以下的状态，则仍然需要归为Normal状态
		if(isReduceHeaderHeight&&this.height<=getHeaderNormalHeight()){
			// Below normal the branch above is skipped. Without this reset, a spacer of 30 left
			// over from a height of 130 would stay when the header shrinks to 90.
			if (bottomParams == null) {
				bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			}
			if (bottomParams.height > 0) {
				bottomParams.height = 0;
				bottomView.setLayoutParams(bottomParams);
			}
		}
	}

	@Override
	public void action_normal_to_ready() {
		// In the normal and ready states the normal image is shown with its animation running, and
		// the refreshing animation is stopped.
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_ready));

	}
	@Override
	public void action_normal_to_refresh() {
		// Entering refresh from either state stores the start time in beginMillis and switches the
		// visible image to the refreshing one.
		beginMillis = System.currentTimeMillis();
		mNormalImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationRefresh.start();
		animationNormal.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_refreshing));

	}
	@Override
	public void action_ready_to_refresh() {
		beginMillis = System.currentTimeMillis();
		mNormalImg.setVisibility(View.INVISIBLE);
		mRefreshImg.setVisibility(View.VISIBLE);
		animationRefresh.start();
		animationNormal.stop();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_refreshing));

	}
	@Override
	public void action_ready_to_normal() {
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_normal));

	}
	@Override
	public void action_refresh_to_success() {
		// Leaving refresh for success or failure goes back to the normal image and its animation.
		// The status text set here is the refreshing string.
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_refreshing));
	}
	@Override
	public void action_refresh_to_failed() {
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_refreshing));
	}
	@Override
	public void action_refresh_to_normal() {
		// Unlike the other exits from refresh, this one leaves the status text unchanged.
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		animationRefresh.stop();
	}

	@Override
	public void action_success_to_normal() {
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_normal));
	}
	@Override
	public void action_failed_to_normal() {
		mRefreshImg.setVisibility(View.INVISIBLE);
		mNormalImg.setVisibility(View.VISIBLE);
		animationRefresh.stop();
		animationNormal.start();
		tipsStatusTv.setText(StringUtilsLite.getAppString(R.string.refresh_tip_normal));
	}
}
