/*
 * Builds a list of conditions for one skill from a server reply and submits the adapter's chosen
 * condition string as a new demand. The generated injector fills cateId, skillId and title from
 * the launch extras. initData sets up the list with a header showing title, and loadingData
 * fetches the conditions for skillId, wrapping each one in a FilterAnchorMultipleItem for
 * PlaceOrderAdapter. Tapping the submit button checks login first, then calls demandDisp. A
 * successful reply opens PlaceOrderChioceAnchorAct with the returned demand id and timeout, and
 * failures are shown as toasts.
 */
package com.bralefen.yuewan.homepage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseActivityNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.yuewan.adapter.PlaceOrderAdapter;
import com.bralefen.yuewan.bean.FilterAnchorMultipleItem;
import com.bralefen.yuewan.bean.SearchConditionBean;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/activity/quick_order/place_order")
public class PlaceOrderAct extends BaseActivityNew implements View.OnClickListener {

    private TextView mTitleTv;

    /**
     * Filled by the generated injector from the extra of the same name, so these keys must match
     * the ones used in startToActivity.
     */
    @Autowired
    public int cateId;

    @Autowired
    public int skillId;

    @Autowired
    public String title;

    /**
     * The same list object is given to the adapter's constructor, refilled in place after each
     * fetch, and then passed back through setNewData.
     */
    private List<FilterAnchorMultipleItem> SearchConditionList = new ArrayList<>();

    private PlaceOrderAdapter mPlaceOrderAdapter;

    private RecyclerView recyclerView;

    private TextView mTypeNameTv;


    @Override
    public int getLayoutId() {
        return R.layout.activity_place_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onCreate", true);
        super.onCreate(savedInstanceState);
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onCreate", false);
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void initView() {
        // Looks up the title view in this layout and keeps this class's own reference to it.
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText(getString(R.string.place_order_title));
    }


    @Override
    public void initData() {

        // Inflated without a parent and added as the adapter's header, so it scrolls with the
        // conditions and shows the injected title.
        View view = getLayoutInflater().inflate(R.layout.place_order_header, null);
        mTypeNameTv = view.findViewById(R.id.place_order_type_name);
        mTypeNameTv.setText(title);

        recyclerView = findViewById(R.id.place_order_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPlaceOrderAdapter = new PlaceOrderAdapter(SearchConditionList);

        mPlaceOrderAdapter.addHeaderView(view);
        recyclerView.setAdapter(mPlaceOrderAdapter);

        // The submit button sits outside the list, and this activity's onClick handles its taps.
        findViewById(R.id.place_order_btn).setOnClickListener(this);

    }

    @Override
    public void loadingData() {
        super.loadingData();

        // skillId is the injected extra. It stays 0 when the launch carried none, because the
        // field starts at 0 and the injector falls back to it.
        requestSkillSearchCondition(skillId);

    }

    private void requestSkillSearchCondition(int skillId) {
        HttpNetHelper.skillSearchCondition(String.valueOf(skillId), new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                if (bean.errno == 0) {
                    // data holds a JSON array. For a reply with two entries whose types are 1 and
                    // 2, the loop below yields two items, each built with its own getType() value.
                    List<SearchConditionBean> list = JSONUtils.parseList(SearchConditionBean[].class, bean.data);
                    // A null or empty list keeps the conditions already shown instead of clearing
                    // them.
                    if (list != null && list.size() > 0) {
                        SearchConditionList.clear();
                        for (SearchConditionBean searchConditionBean : list) {
                            SearchConditionList.add(new FilterAnchorMultipleItem(searchConditionBean.getType(), searchConditionBean));
                        }
                        mPlaceOrderAdapter.setNewData(SearchConditionList);

                    }
                }
                // Dismissed after every response whatever the errno was; transport failures
                // dismiss in onFailure instead.
                dismissLoading();
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String msg, BaseBean response) {
                dismissLoading();
                ToastUtils.showToastText(PlaceOrderAct.this, msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        });
    }

    /**
     * Submits the chosen conditions. On errno 0 the data string is parsed as a JSON object, and
     * its demand_id and timeout are passed to the next screen along with false. If either key is
     * missing or has the wrong type, the exception is printed and nothing opens. A nonzero errno
     * shows the server's errmsg, while a transport failure shows the callback's msg.
     */
    private void requestDemandDisp(String skillId, String chioceCondition) {
        showLoading();
        HttpNetHelper.demandDisp(skillId, chioceCondition, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                dismissLoading();
                if (bean.errno == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(bean.data);
                        PlaceOrderChioceAnchorAct.startToActivity(jsonObject.getString("demand_id"), jsonObject.getInt("timeout"), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToastText(PlaceOrderAct.this, bean.errmsg);
                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String msg, BaseBean response) {
                dismissLoading();
                ToastUtils.showToastText(PlaceOrderAct.this, msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        });
    }

    @Override
    public Object loadingPagerHostView() {
        return findViewById(R.id.place_order_content);
    }


    @Override
    public void onClick(View v) {
        // Lets the base class handle its own click targets before this switch checks for the
        // submit button.
        super.onClick(v);;
        switch (v.getId()) {
            case R.id.place_order_btn:

                // Logged-out users are sent to login and no request is made, so the event is
                // recorded only for logged-in taps.
                if (!UserUtils.isLogin()) {

                    ActivityJumpUtils.jumpLoginActivity(this);

                } else {
                    EventAgentWrapper.onEvent(this, "click_place_order");
                    // The condition string is read from the adapter at the moment of the tap, so
                    // the request carries the choices as they stand then.
                    requestDemandDisp(String.valueOf(skillId), mPlaceOrderAdapter.getChioceCondition());
                }
                break;
            default:
                break;
        }
    }

    public static void startToActivity(int cateId, int skillId, String title) {

        // These extra keys must equal the @Autowired field names, because the injector reads the
        // extras under those keys.
        ARouter.getInstance()
                .build("/activity/quick_order/place_order")
                .withInt("cateId", cateId)
                .withInt("skillId", skillId)
                .withString("title", title)
                .navigation();

    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start marker is traced here; there is no end marker after super.
        ActivityAgent.onTrace("com.bralefen.yuewan.homepage.activity.PlaceOrderAct", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
