/*
 * Manages two overlays in one activity's container view: a back button shown when the activity was
 * opened from a deep link with a back URL, and an award bar near the top that hides itself after
 * ten seconds. The constructor stores the activity and container and builds the back-button view,
 * which every other method relies on. Clicking the back button opens the back URL and posts a
 * DeepLinkEventBusBean; when onEventMainThread receives such a bean it removes the button and
 * clears the deep link state. The remembered orientation sets the award bar's top margin, and
 * release drops any pending hide.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.basecomponent.R;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.snackbar.bar.DeepLinkBackVivoView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;

public class BaseActivityManager {
  private boolean showing = false;
  /**
   * Starts undefined, so the bar uses the 110dp margin until onConfigurationChanged reports
   * landscape.
   */
  private int orientation = Configuration.ORIENTATION_UNDEFINED;
  public ViewGroup container;



  /**
   * Any non-null bean removes the back button when container and view exist, then clears the deep
   * link state; the bean's fields are not read.
   */
  public void onEventMainThread(DeepLinkEventBusBean bean){
    if(bean!=null){
      if(container!=null && vivoView!=null){
        showing = false;
        container.removeView(vivoView.getRootView());
      }
      BaseDeepLinkManager.clearDeepLink();
    }
  }

  private DeepLinkBackVivoView vivoView;
  /**
   * Returns early unless a deep link exists and its back is unhandled. The button, 85x36 dp at the
   * left edge and vertically centred, is added only when the activity came from a deep link with a
   * back URL, the caller allows it, and the view is not already a child.
   */
  public void showDeepLinkBack(boolean isHaveDeepLink, boolean isShowDeepLink) {
    if(!isHaveDeepLink){
      return ;
    }
    if(BaseDeepLinkManager.isBackHandled()){
      return;
    }

    if(BaseDeepLinkManager.isFromDeepLink() && BaseDeepLinkManager.hasBackUrl() && isShowDeepLink){
      int len= container.getChildCount();
      boolean findToast = false;
      // Compares direct children by identity with the back view's root so repeated calls do not
      // add it twice.
      for(int i = 0; i < len; i++) {
        View v = container.getChildAt(i);
        if(v==vivoView.getRootView()){
          findToast = true;
        }
      }
      if(!findToast){
        FrameLayout.LayoutParams linearParams = new  FrameLayout.LayoutParams(BaseDeepLinkManager.dpToPx(85f), BaseDeepLinkManager.dpToPx(36f));
        linearParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        container.addView(vivoView.getRootView(), linearParams);
        vivoView.setCallback(new DeepLinkBackVivoView.DeepLinkVivoCallback() {
          @Override
          public void onButtonClick() {
            returnToCaller();
          }
        });
      }
    }
  }

  /**
   * Opens the back URL only when both deep link checks pass, but posts the bean in every case, so
   * the receiver removes the button even without a URL.
   */
  public void returnToCaller(){
    if(BaseDeepLinkManager.isFromDeepLink() && BaseDeepLinkManager.hasBackUrl()){
      openUri(BaseDeepLinkManager.backUrl);
    }
    DeepLinkEventBusBean bean = new DeepLinkEventBusBean(BaseDeepLinkManager.deepLinkAction, BaseDeepLinkManager.backUrl);
    EventBusManager.getInstance().getEventBus().post(bean);
  }

  /**
   * Parses the string as an intent URI, marks it browsable and clears component and selector so
   * the target is resolved from the URI's action, data and categories; request code -1 asks for no
   * result. Parse or start failures are logged, not thrown.
   */
  public void openUri(String mToast) {
    if (mToast == null || TextUtils.isEmpty(mToast))
      return;
    try {
      Intent intent = Intent.parseUri(mToast, 0);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      activity.startActivityIfNeeded(intent, -1);
    } catch (Exception e) {
      LivingLog.logError("", "Intent column not found", e);
    }
  }

  /**
   * Needs the activity in front, an award, and a container. The bar is inflated once and reused:
   * each call rebinds it to the new bean, adds it 214x48 dp at top centre the first time or makes
   * it visible again, then reapplies the margin and restarts the hide timer.
   */
  public void showAwardBar(final GlobalShareAwardsEventBean bean, boolean isHaveAward, boolean isAtFront) {
    if(!isAtFront || !isHaveAward){
      return;
    }
    if(container == null){
      return;
    }
    if(barView == null){
      barView = LayoutInflater.from(activity).inflate(R.layout.share_award_bar, null);
    }
    bindAwardView(barView, bean);

    int len= container.getChildCount();
    boolean findToast = false;
    for(int i = 0; i < len; i++) {
      View v = container.getChildAt(i);
      if(v==barView){
        findToast = true;
      }
    }
    if(!findToast){
      FrameLayout.LayoutParams linearParams = new  FrameLayout.LayoutParams(DisplayUtils.dpToPx(214f), DisplayUtils.dpToPx(48f));
      linearParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
      container.addView(barView, linearParams);
    }else{
      barView.setVisibility(View.VISIBLE);
    }
    updateBarMargin();
    scheduleHide();
  }

  private void updateBarMargin() {
    if(barView==null){
      return;
    }
    // The bar is inflated without a parent, so its layout params stay null until addView gives it
    // FrameLayout params.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) barView.getLayoutParams();
    if(layoutParams==null){
      return;
    }
    // 80dp in landscape, 110dp in every other state, including the undefined start.
    layoutParams.topMargin = DisplayUtils.dpToPx(orientation==Configuration.ORIENTATION_LANDSCAPE?80f:110f);
    barView.setLayoutParams(layoutParams);
  }

  /**
   * Repeats of the same orientation are ignored; a change is stored and the bar, if any, is moved.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    if(orientation == newConfig.orientation) {
      return;
    }
    orientation = newConfig.orientation;
    updateBarMargin();
  }

  /**
   * Looks the views up again and replaces the click listener on each call, so the action opens the
   * latest bean's url.
   */
  private void bindAwardView(View view, final GlobalShareAwardsEventBean bean) {
    if(view!=null){
      iconView = (ImageView) view.findViewById(R.id.award_icon);
      textView = (TextView) view.findViewById(R.id.award_text);
      actionView = view.findViewById(R.id.award_action);
      actionView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if(bean!=null){
            openAwardUrl(bean.url);
          }
        }
      });
    }
    updateAwardIcon(bean);
  }

  /**
   * Null or empty URLs are ignored; otherwise the page opens through JumpUtils with
   * setScreenOrientation(1) and sharing off, and the bar hides at once.
   */
  private void openAwardUrl(String url) {
    if(TextUtils.isEmpty(url)){
      return;
    }
    JumpUtils.H5Inner.open(url).setScreenOrientation(1).setShare(false).launch();
    if(barView!=null){
      barView.setVisibility(View.GONE);
    }
  }

  private void updateAwardIcon(GlobalShareAwardsEventBean bean) {
    if(bean==null){
      return;
    }
    // A type other than the three constants leaves resId at 0, which is still passed to
    // setImageResource; a null type throws NullPointerException at the switch.
    int resId = 0;
    switch (bean.type){
      case GOLDEN_TYPE:
        resId = R.drawable.award_golden;
        break;
      case SILVER_TYPE:
        resId = R.drawable.award_silver;
        break;
      case COPPER_TYPE:
        resId = R.drawable.award_copper;
        break;
    }
    if(iconView!=null){
      iconView.setImageResource(resId);
    }
    if(textView!=null){
      textView.setText(bean.text);
    }
  }

  private ImageView iconView;
  private TextView textView;
  private View actionView;
  private Activity activity;
  private View barView;
  public BaseActivityManager(Activity activity, ViewGroup container){
    this.activity = activity;
    this.container = container;
    // Created once per manager from the application context, so the same view is the one later
    // found, added and removed.
    vivoView = new DeepLinkBackVivoView(activity.getApplicationContext());
  }

  /**
   * Cancels any pending hide first, so each show restarts the full ten seconds rather than hiding
   * early.
   */
  private void scheduleHide() {
    cancelHide();
    if(barView!=null){
      barView.postDelayed(hideRunnable, 10 * 1000L);
    }
  }

  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      // Skips hiding once the activity is gone or finishing.
      if(activity==null || activity.isFinishing()){
        return;
      }
      if(barView!=null){
        barView.setVisibility(View.GONE);//设置为不可见
      }
    }
  };

  public void cancelHide(){
    if(barView!=null){
      barView.removeCallbacks(hideRunnable);
    }
  }

  /**
   * Only cancels the pending hide; views stay attached to the container.
   */
  public void release(){
    cancelHide();
  }

  /**
   * Award types matched against bean.type in updateAwardIcon.
   */
  public static final String GOLDEN_TYPE="golden";
  public static final String SILVER_TYPE="silver";
  public static final String COPPER_TYPE="copper";
}
