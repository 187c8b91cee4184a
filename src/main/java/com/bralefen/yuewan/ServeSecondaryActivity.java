package com.bralefen.yuewan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.bralefen.R;
import com.bralefen.main.MainActivity;
import com.bralefen.views.TopBarView;
import com.bralefen.views.fragment.FragmentController;
import com.bralefen.yuewan.minepage.authorize.UserServeAuthorizeFragment;
import com.bralefen.yuewan.minepage.follow.UserFollowOrFansFragment;
import com.bralefen.yuewan.reserve.ServeAnchorSkillDetailFragment;
import com.bralefen.yuewan.reserve.ServeAnchorsSelectFragment;
import com.bralefen.yuewan.reserve.ServeCategoryFragment;
import com.bralefen.yuewan.reserve.ServeOrderCommentFragment;
import com.bralefen.yuewan.reserve.ServeOrderDetailFragment;
import com.bralefen.yuewan.reserve.ServePurchaseRemarkEditFragment;
import com.bralefen.yuewan.reserve.ServeServiceDetailFragment;
import com.bralefen.yuewan.reserve.ServeSkillCommentsFragment;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Hosts one serve fragment chosen by the fragment_path extra. Adapts the top bar and back
 * behaviour to that fragment.
 */
@Route(path = Constants.Router.ACTIVITY_SECONDARY)
public class ServeSecondaryActivity extends RxAppCompatActivity {
//展示二级页面
    @Autowired
    String fragment_path;
    @Autowired
    String title;
    @Autowired
    String uid;
    @Autowired
    String id;
    @Autowired
    String user_skill_id;
    @Autowired
    OrderDetailBean order_detail;
    /**
     * Only takes effect when the hosted fragment is ServeOrderDetailFragment; see close().
     */
    @Autowired
    boolean back_to_home;
    @Autowired
    String skill_id;

    /**
     * These primitive fields keep false or 0 when their extra is absent, because their current
     * value is the injector's default.
     */
    @Autowired
    boolean isFansPage;
    @Autowired
    int cateType;
    @Autowired
    int auth_status;

    private TopBarView topBarView;
    Drawable downDrawable;
    Drawable upDrawable;
    private Fragment container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_secondary);
        // Must run before initTopBarView and initFragment, which read title and fragment_path.
        // setContentView comes first because initTopBarView looks up top_bar in that layout.
        ARouter.getInstance().inject(this);

        initTopBarView();
        initFragment();
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initFragment() {
        FragmentController fragmentController = new FragmentController(getSupportFragmentManager(), R.id.fragment_container);
        // The class comes from sFragments by path. container is the only hosted fragment, and
        // every later instanceof check tests it.
        container = fragmentController.addFragment(Constants.Router.sFragments.get(fragment_path));
        fragmentController.setAnim(R.anim.fragment_enter, R.anim.fragment_exit);
        // Setters run before start(0), so the fragment holds its ids and flags before it is
        // started.
        wrapperFragment(container);
        fragmentController.start(0);
    }

    private void initTopBarView() {
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        topBarView.mCenter.setText(title);

        topBarView.mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Loaded before wrapperTopBarView, which tints and shows them on the anchors-select page.
        // Loading them later would leave updateTopBarArrowColor wrapping null.
        upDrawable = getResources().getDrawable(R.drawable.arrow_up);
        downDrawable = getResources().getDrawable(R.drawable.arrow_down);

        wrapperTopBarView();
    }

    @Override
    public void onBackPressed() {
        // Routed through close() so the back key and the top-bar left button behave the same.
        // super is not called, so finishing is left to close().
        close();
    }

    private void close() {
        // Checked in this order. An order detail opened with back_to_home opens home instead. The
        // skill detail page closes itself through finishPage. Every other page, including a null
        // container, just finishes.
        if(back_to_home && container!=null && container instanceof ServeOrderDetailFragment){
            MainActivity.start(this);
        }else if(container!=null && container instanceof ServeAnchorSkillDetailFragment){
            ((ServeAnchorSkillDetailFragment)container).finishPage();
        }else {
            finish();
        }
    }

    /**
     * Sets up the right-hand button per page; unlisted paths keep the bar as laid out. The skill
     * detail page hides the whole bar, so only the back key reaches close() there.
     */
    private void wrapperTopBarView() {
        if (TextUtils.equals(fragment_path, Constants.Router.FRAGMENT_SERVE_ANCHORS_SELECT)) {
            topBarView.mRight.setText(getString(R.string.anchors_filter));
            topBarView.mRight.setTextColor(Color.parseColor("#333333"));
            // Tinting comes before updateTopBarArrow(false), so the first arrow shown is already
            // the tinted one.
            updateTopBarArrowColor(Color.parseColor("#333333"));
            updateTopBarArrow(false);

            topBarView.mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container instanceof ServeAnchorsSelectFragment) {
                        // The arrow points up while the filter popup is open;
                        // resetTopBarFilterLayout turns it back down.
                        updateTopBarArrow(true);
                        ((ServeAnchorsSelectFragment) container).showPop(topBarView);
                    }
                }
            });
        } else if (TextUtils.equals(fragment_path, Constants.Router.FRAGMENT_SERVE_PURCHASE_REMARK_EDIT)) {
            topBarView.mRight.setText(getString(R.string.remark_submit));
            topBarView.mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container instanceof ServePurchaseRemarkEditFragment) {
                        ((ServePurchaseRemarkEditFragment) container).submitRemark();
                    }
                }
            });
        } else if (TextUtils.equals(fragment_path, Constants.Router.FRAGMENT_SERVE_ANCHOR_SKILL_DETAIL)) {
            topBarView.setVisibility(View.GONE);
        } else if(TextUtils.equals(fragment_path, Constants.Router.FRAGMENT_SERVE_ORDER_DETAIL)){
            topBarView.mRight.setVisibility(View.VISIBLE);
            final Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_cancel_order);
            // Same bounds requirement as in updateTopBarArrow.
            leftDrawable.setBounds(0, 0,leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            topBarView.mRight.setCompoundDrawables(null, null, leftDrawable, null);
            topBarView.mRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (container instanceof ServeOrderDetailFragment) {
                        ((ServeOrderDetailFragment) container).cancelOrder();
                    }
                }
            });
        }
    }

    private void updateTopBarArrow(boolean open) {
        Drawable drawable = null;
        if (open) {
            drawable = upDrawable;
        } else {
            drawable = downDrawable;
        }
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's minimum size each time.
        drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        topBarView.mRight.setCompoundDrawables(null, null, drawable, null);
    }

    public void resetTopBarFilterLayout() {
        updateTopBarArrow(false);
    }

    /**
     * 给右侧箭头和文字着色
     *
     * @param color
     */
    public void updateTopBarArrowColor(int color) {
        // The fields are replaced by the wrapped drawables, so later updateTopBarArrow calls show
        // tinted arrows. Call only after the drawables are loaded.
        upDrawable = setTint(upDrawable, color);
        downDrawable = setTint(downDrawable, color);
        topBarView.mRight.setTextColor(color);
    }

    public Drawable setTint(Drawable drawable, int color) {
        // wrap may return a different object, and the tint is set on that one, so callers must
        // keep the returned drawable.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }


    /**
     * Hides the right-hand button that the order detail page shows for cancelling.
     */
    public void hideTopBarCancel() {
        topBarView.mRight.setVisibility(View.GONE);
    }

    /**
     * Passes the injected extras to the hosted fragment by its type. Only the first matching
     * branch runs. Extras a fragment needs but did not receive stay null, 0 or false. Fragment
     * types not listed here get nothing.
     */
    private void wrapperFragment(Fragment fragment){
        if(fragment instanceof UserFollowOrFansFragment){
            ((UserFollowOrFansFragment) fragment).setUid(uid);
            ((UserFollowOrFansFragment) fragment).setFansPage(isFansPage);
        }else if(fragment instanceof ServeOrderDetailFragment){
            ((ServeOrderDetailFragment) fragment).setId(id);
        }else if(fragment instanceof ServeServiceDetailFragment){
            ((ServeServiceDetailFragment) fragment).setId(id);
        }else if(fragment instanceof ServeOrderCommentFragment){
            ((ServeOrderCommentFragment)fragment).setDetailBean(order_detail);
            ((ServeOrderCommentFragment)fragment).setId(id);
        }else if(fragment instanceof ServeAnchorsSelectFragment){
            ((ServeAnchorsSelectFragment)fragment).setSkillId(skill_id);
        }else if(fragment instanceof ServeAnchorSkillDetailFragment){
            ((ServeAnchorSkillDetailFragment)fragment).setUserSkillId(user_skill_id);
        }else if(fragment instanceof ServeSkillCommentsFragment){
            ((ServeSkillCommentsFragment)fragment).setUserSkillId(user_skill_id);
        }else if(fragment instanceof ServeCategoryFragment){
            ((ServeCategoryFragment)fragment).setCateType(cateType);
        }else if(fragment instanceof UserServeAuthorizeFragment){
            ((UserServeAuthorizeFragment)fragment).setAuth_status(auth_status);
            ((UserServeAuthorizeFragment)fragment).setUserSkillId(user_skill_id);
            ((UserServeAuthorizeFragment)fragment).setSkill_id(skill_id);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity first. Forwarding them lets the hosted fragment handle
        // requests that return here.
        if (container !=null){
            container.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.ServeSecondaryActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
