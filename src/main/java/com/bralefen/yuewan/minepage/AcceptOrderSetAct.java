/*
 * Settings screen for one user skill, keyed by the injected user_skill_id. loadingData fetches the
 * skill's details, and setUserSkillSetInfo binds the name, the price, the label texts and three
 * checkboxes for enabled, main skill and order-taking mode. Each checkbox change saves just that
 * field; a failed save or a nonzero errno fetches the details again, so the screen shows the
 * server's values. The price and label rows open dialogs that report back through onSetSuccess.
 * The view with id OY opens the authorize fragment once details exist.
 */
package com.bralefen.yuewan.minepage;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.me.MeFunctionItemView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.bean.UserSkillSetInfoBean;
import com.bralefen.yuewan.minepage.authorize.UserServeAuthorizeFragment;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.view.dialog.SetLablesDialog;
import com.bralefen.yuewan.view.dialog.SetPriceDialog;
import com.lidroid.xutils.BaseBean;

@Route(path = "/activity/accept_order_set")
public class AcceptOrderSetAct extends BaseActivityNew implements CompoundButton.OnCheckedChangeListener, SetLablesDialog.OnSetAcceptyOrderListener {
    public static final String MINE_ACCEPTY_ORDER_TAG = "AcceptOrderSetAct";

    /**
     * Filled by ARouter injection from the intent's "user_skill_id" extra and sent as-is in every
     * request.
     */
    @Autowired
    String user_skill_id;

    private LinearLayout mContentLl;
    private MeFunctionItemView mMeFunctionLabelView;
    private MeFunctionItemView mMeFunctionPriceView;
    private TextView mSkillName;
    private CheckBox mAcceptyOrderCheckBox;
    private CheckBox mSkillCheckbox;
    private CheckBox mSetMainCheckBox;
    private LinearLayout mLabelContentLl;
    private TextView mPriceTv;

    /**
     * Null until the first response with errno 0; setPrice, setLabel and the OY click check it
     * before use.
     */
    private UserSkillSetInfoBean mUserSkillSetInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override brackets its super call with ActivityAgent.a, passing true
        // before the call and false after it.
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onCreate", false);
    }
    @Override
    protected void onResume() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onResume", true);
        super.onResume();
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onResume", false);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void initView() {
        mContentLl = (LinearLayout) findViewById(R.id.OZ);
        mSkillName = (TextView) findViewById(R.id.Nm);
        mMeFunctionPriceView = (MeFunctionItemView) findViewById(R.id.Pb);
        mMeFunctionLabelView = (MeFunctionItemView) findViewById(R.id.Pa);
        mSkillCheckbox = (CheckBox) findViewById(R.id.hQ);
        mSetMainCheckBox = (CheckBox) findViewById(R.id.hP);

        // The label container and the price text sit inside the two item views, so they are looked
        // up on those views.
        mLabelContentLl = (LinearLayout) mMeFunctionLabelView.findViewById(R.id.ND);
        mPriceTv = (TextView) mMeFunctionPriceView.findViewById(R.id.Nl);

        mAcceptyOrderCheckBox = (CheckBox) findViewById(R.id.hO);
    }

    @Override
    public void initData() {

        mTitleTv.setText(getString(R.string.ks));
        // Clicks from both rows and from the OY view all arrive in onClick.
        mMeFunctionLabelView.setOnClickListener(this);
        mMeFunctionPriceView.setOnClickListener(this);
        findViewById(R.id.OY).setOnClickListener(this);
    }

    @Override
    public void loadingData() {
        super.loadingData();
        // Fetches details for the injected skill id; both response paths dismiss the loading
        // display.
        requestAcceptOrder(user_skill_id);
    }

    @Override
    public Object loadingPagerHostView() {
        return findViewById(R.id.Nk);
    }

    @Override
    public int getLayoutId() {
        return R.layout.U;
    }

    /**
     * Opens this screen through its route path, passing the skill id as the "user_skill_id" extra
     * that injection reads.
     */
    public static void startToActivity(String user_skill_id, boolean isShowSubmitBtn) {
        ARouter.getInstance().build("/activity/accept_order_set")
                .withString("user_skill_id", user_skill_id)
                .navigation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
           case R.id.Pa:
               setLabel();
               break;
            case R.id.Pb:
                setPrice();
                break;
            case R.id.OY:
                // Clicks while offline show a toast and do nothing; clicks before details have
                // loaded are ignored without a message.
                if (!HttpUtils.isNetworkConnected(v.getContext())) {
                    ToastUtils.showToastRes(v.getContext(), R.string.jO);
                    return;
                }
                if (mUserSkillSetInfoBean == null) {
                    return;
                }
                UserServeAuthorizeFragment.newInstance(this, mUserSkillSetInfoBean.getName(), mUserSkillSetInfoBean.getId(), user_skill_id, 1);
                break;
        }
    }

    private void setPrice() {
        // Needs more than one price option. A price_arr of size 1, or no details yet, shows a
        // toast instead of the dialog.
        if (mUserSkillSetInfoBean == null || mUserSkillSetInfoBean.getPrice_arr() == null || mUserSkillSetInfoBean.getPrice_arr().size() <= 1) {
            ToastUtils.showToastText(this,getString(R.string.kr));
            return;
        }
        SetPriceDialog dialog = new SetPriceDialog();
        dialog.setIsCancelOutside(true);
        dialog.setOnSetAcceptyOrderListener(this);
        dialog.setBundler(user_skill_id, mUserSkillSetInfoBean);
        dialog.show(getSupportFragmentManager());
    }

    private void setLabel() {
        // The same rule applies to labels, so a label_arr of size 1 shows the label row but
        // clicking it only toasts.
        if (mUserSkillSetInfoBean == null || mUserSkillSetInfoBean.getLabel_arr() == null || mUserSkillSetInfoBean.getLabel_arr().size() <= 1) {
            ToastUtils.showToastText(this,getString(R.string.kq));
            return;
        }
        SetLablesDialog dialog = new SetLablesDialog();
        dialog.setIsCancelOutside(true);
        dialog.setOnSetAcceptyOrderListener(this);
        // The dialog receives the id and the current details, and reports success to this
        // activity's onSetSuccess.
        dialog.setBundler(user_skill_id, mUserSkillSetInfoBean);
        dialog.show(getSupportFragmentManager());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.hO://接单方式
                // Each checkbox sends only its own field as "1" or "0", with empty strings in the
                // other field arguments.
                requestSaveUserSkill(user_skill_id, "", "", "", mAcceptyOrderCheckBox.isChecked() ? "1":"0","");
                break;
            case R.id.hP://是否为主技能
                requestSaveUserSkill(user_skill_id, "", "", mSetMainCheckBox.isChecked()?"1":"0", "", "");
                break;
            case R.id.hQ://是否启用
                // The content area follows the enabled box at once, before the save result is
                // known.
                if (!isChecked) {
                    mContentLl.setVisibility(View.GONE);
                } else {
                    mContentLl.setVisibility(View.VISIBLE);
                }
                requestSaveUserSkill(user_skill_id, "", mSkillCheckbox.isChecked() ? "1":"0", "", "","");
                break;
        }
    }

    /**
     * 获取个人技能详情
     */
    private void requestAcceptOrder(String user_skill_id) {
        HttpNetHelper.getUserSkillSetInfo(user_skill_id, new ModelRequestListener<UserSkillSetInfoBean>() {
            @Override
            public void onResponse(UserSkillSetInfoBean response) {
                dismissLoading();
                // Only errno 0 updates the screen; any other errno leaves the screen and the
                // stored details unchanged.
                if (response.errno == 0) {
                    // Binding errors are caught and logged under MINE_ACCEPTY_ORDER_TAG instead of
                    // propagating, for example when a list in the response is absent.
                    try {
                        mUserSkillSetInfoBean = response;
                        setUserSkillSetInfo(mUserSkillSetInfoBean);
                    } catch (Exception e) {
                        HLog.log(MINE_ACCEPTY_ORDER_TAG, e.toString());
                    }
                }
            }

            @Override
            public void onAsyncResponse(UserSkillSetInfoBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, UserSkillSetInfoBean response) {
                dismissLoading();
            }
        });
    }

    /**
     * 设置个人技能
     * @param user_skill_id 用户技能id
     * @param status  是否启用
     * @param isMain 是否为主技能
     * @param accDisp 接单方式
     */
    private void requestSaveUserSkill(final String user_skill_id, String price, String status, String isMain, String accDisp, String label) {
        HttpNetHelper.saveUserSkill(user_skill_id, price, status, isMain, accDisp, label, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (response.errno == 0) {
                    // A successful save refreshes the mine page's user data.
                    MineFragment.updateUserInfo();
                } else {
                    // On rejection the details are fetched again so the checkboxes return to the
                    // server's values, and the server's errmsg is shown.
                    requestAcceptOrder(user_skill_id);
                    ToastUtils.showToastText(AcceptOrderSetAct.this,response.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
            @Override
            public void onFailure(HttpError error, int errorCode, String message, BaseBean response) {
                // A failed request does the same and shows the failure message.
                requestAcceptOrder(user_skill_id);
                ToastUtils.showToastText(AcceptOrderSetAct.this,message);
            }
        });
    }

    /**
     * 初始化其他数据
     *
     * @param userSkillSetInfoBean
     */
    public void setUserSkillSetInfo(UserSkillSetInfoBean userSkillSetInfoBean) {
        mSkillName.setText("" + userSkillSetInfoBean.getName());
        // The price text is the price followed by its unit; for example, 30 and "min" give
        // "30min".
        mPriceTv.setText("" + userSkillSetInfoBean.getPrice() + userSkillSetInfoBean.getPrice_unit());
        if (userSkillSetInfoBean.getStatus() == 1) {
           mContentLl.setVisibility(View.VISIBLE);

        }else{
            mContentLl.setVisibility(View.GONE);
        }
        mMeFunctionPriceView.setTitle("单价/"+userSkillSetInfoBean.getUnit_hint());

        // Listeners come off before the boxes are set from server data and go back on afterwards.
        // Otherwise each setChecked would fire onCheckedChanged and send a save, and a failed save
        // would reload and set them again. In this class these are the only places the listeners
        // are attached, so toggles before the first successful load send nothing.
        mSkillCheckbox.setOnCheckedChangeListener(null);
        mSetMainCheckBox.setOnCheckedChangeListener(null);
        mAcceptyOrderCheckBox.setOnCheckedChangeListener(null);
        mSkillCheckbox.setChecked(userSkillSetInfoBean.getStatus() == 1);
        mSetMainCheckBox.setChecked(userSkillSetInfoBean.getIs_main()==1);
        mAcceptyOrderCheckBox.setChecked(userSkillSetInfoBean.getAcc_disp()==1);
        //回调监听
        mSkillCheckbox.setOnCheckedChangeListener(this);
        mSetMainCheckBox.setOnCheckedChangeListener(this);
        mAcceptyOrderCheckBox.setOnCheckedChangeListener(this);
        // The label row shows only when the skill offers labels; its children are rebuilt from
        // scratch on every bind.
        if (userSkillSetInfoBean.getLabel_arr().size() > 0) {
            mMeFunctionLabelView.setVisibility(View.VISIBLE);
            mLabelContentLl.removeAllViews();
            // With no chosen labels, a single placeholder text is shown.
            if(userSkillSetInfoBean.getLabel().size()==0){
                TextView textView = new TextView(this);
                textView.setText("请选择");
                textView.setTextSize(16);
                textView.setTextColor(getResources().getColor(R.color.bG));
                mLabelContentLl.addView(textView);
            }
            for(int i=0;i<userSkillSetInfoBean.getLabel().size();i++){
                String label = userSkillSetInfoBean.getLabel().get(i);
                TextView textView = new TextView(this);
                textView.setMaxLines(1);
                // Every label after the first gets a 12dp left margin; for example, labels a, b
                // and c get margins 0, 12dp and 12dp.
                if(i!=0){
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = DisplayUtils.dpToPx(12f);
                    textView.setLayoutParams(layoutParams);
                }
                textView.setText(label);
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.ar));
                mLabelContentLl.addView(textView);
            }
        } else {
            mMeFunctionLabelView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSetSuccess() {
        MineFragment.updateUserInfo();
        requestAcceptOrder(user_skill_id);
    }

    @Override
    public void onRestart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onStart", true);
        super.onStart();
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.a("com.bralefen.yuewan.minepage.AcceptOrderSetAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
