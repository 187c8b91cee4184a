/*
 * Shows one service order. It fetches the order by the id stored through setId, fills the header,
 * price, category and remark views, then switches the state and comment areas by the order's
 * status. onViewCreated binds the helper, looks up the views, adds the loading overlay and starts
 * the request, so setId must be called before the view is created. The fragment registers on the
 * shared EventBus in onCreate and leaves it in onDestroy. While registered, a posted
 * OrderDetailBean with the same id redraws everything, and a matching IM message redraws only the
 * state area. Confirm and reject clicks are handed to the helper, which is bound to this fragment.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.imchat.newVersion.IMMessageEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.Constants;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.util.ServeServiceDetailHelper;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.willy.ratingbar.BaseRatingBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(
        path = "/serve/fragment/service_detail"
)
public class ServeServiceDetailFragment extends BaseFragment {
    /**
     * Bound in onViewCreated with this fragment; the detail request and the confirm and reject
     * actions all go through it.
     */
    private ServeServiceDetailHelper helper;
    private ViewLoading loading;

    private RoundedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView contact_btn;
    private TextView order_detail_purchase_price;
    private TextView order_detail_purchase_money;
    private TextView category_name;
    private TextView category_time;
    private TextView category_remark;
    /**
     * Public, like reject, confirm and detailBean, so code outside this class can reach it;
     * updateStateDetail makes it visible only for the HAD_PAY state.
     */
    public LinearLayout confirm_container;

    private TextView commentTitle;
    private ConstraintLayout commentContainer;
    private BaseRatingBar commentStar;
    private TextView commentScore;

    public Button reject;
    public Button confirm;

    private LinearLayout stateContainer;
    private TextView state;
    private TextView stateHint;

    /**
     * Order id sent to the helper by requestDetail; null until setId is called.
     */
    private String id;

    /**
     * Last bean drawn by updateServiceDetail; null until the first successful load, and both event
     * handlers ignore every event while it is null.
     */
    public OrderDetailBean detailBean;

    /**
     * Opens the shared secondary activity route rather than this fragment directly, passing this
     * fragment's route path as fragment_path along with a localized title and the order id.
     */
    public static void newInstance(String id){
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path", "/serve/fragment/service_detail")
                .withString("title", StringUtils.getString(R.string.serve_service_detail_title))
                .withString("id", id)
                .navigation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a second onCreate on the same instance from registering
        // twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends delivery of OrderDetailBean and IMMessageEvent posts to this
        // instance.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serve_service_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper must exist before requestDetail runs at the end of this method.
        helper = ServeServiceDetailHelper.bind(this);

        anchor_avatar = (RoundedImageView)view.findViewById(R.id.anchor_avatar);
        anchor_name = (TextView)view.findViewById(R.id.anchor_name);
        contact_btn = (TextView)view.findViewById(R.id.contact_btn);
        order_detail_purchase_price = (TextView)view.findViewById(R.id.order_detail_purchase_price);
        order_detail_purchase_money = (TextView)view.findViewById(R.id.order_detail_purchase_money);
        category_name = (TextView)view.findViewById(R.id.category_name);
        category_time = (TextView)view.findViewById(R.id.category_time);
        category_remark = (TextView)view.findViewById(R.id.category_remark);
        confirm_container = (LinearLayout)view.findViewById(R.id.confirm_container);

        commentTitle = (TextView)view.findViewById(R.id.order_detail_comment_title);
        commentContainer = (ConstraintLayout)view.findViewById(R.id.order_detail_comment_container);
        commentStar = (BaseRatingBar)view.findViewById(R.id.comment_star);
        commentScore = (TextView)view.findViewById(R.id.comment_score);

        reject = (Button)view.findViewById(R.id.reject);
        confirm = (Button)view.findViewById(R.id.confirm);

        stateContainer = (LinearLayout)view.findViewById(R.id.state_container);
        state = (TextView)view.findViewById(R.id.state);
        stateHint = (TextView)view.findViewById(R.id.state_hint);

        // The overlay has to be created before requestDetail, which shows it at once; the cast
        // needs the inflated root to be a ViewGroup.
        initLoadingView((ViewGroup) view);
        requestDetail();
    }

    /**
     * The overlay stays visible until one of the callbacks runs; on failure the views keep their
     * layout defaults and detailBean stays null.
     */
    private void requestDetail(){
        loading.setVisibility(View.VISIBLE);
        helper.requestOrderDetailData(id, new ServeServiceDetailHelper.Result() {
            @Override
            public void onSuccess(OrderDetailBean orderDetailBean) {
                // Views are filled before the overlay is hidden.
                updateServiceDetail(orderDetailBean);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Added as the last child of the root and hidden until a request starts.
     */
    private void initLoadingView(ViewGroup viewLayout){
        loading = new ViewLoading(getContext());
        viewLayout.addView(loading);
        loading.setVisibility(View.GONE);
    }

    /**
     * Redraws every field from the given bean and replaces all click listeners, so it can run
     * again on each refresh. Each listener reads the bean passed to this call rather than the
     * field, and because the listeners are replaced each time, clicks act on the bean drawn most
     * recently.
     */
    public void updateServiceDetail(OrderDetailBean detailBean){
        this.detailBean = detailBean;

        FrescoImageLoader.getInstance().loadImage(
                anchor_avatar,
                detailBean.getUser_avatar()
        );
        anchor_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the uid of the signed-in user from UserUtilsLite, passed
                // together with the uid of the order's user.
                UserDetailActivity.start(getContext(), String.valueOf(detailBean.getUid()), UserUtilsLite.getUid());
            }
        });
        anchor_name.setText(detailBean.getUser_name());
        order_detail_purchase_price.setText(String.format(getString(R.string.serve_price_format), detailBean.getPrice()));
        order_detail_purchase_money.setText(String.format(getString(R.string.serve_price_format), detailBean.getPrice()));
        category_name.setText(String.format(getString(R.string.serve_category_name_format), detailBean.getService_name()));
        category_time.setText(String.format(getString(R.string.serve_service_time_format), detailBean.getService_time(), detailBean.getNum_hint()));
        category_remark.setText(String.format(getString(R.string.serve_remark_format), detailBean.getRemark()));

        // The status text is mapped here for the state area and mapped again below for the comment
        // area.
        updateStateDetail(Constants.State.fromStateName(detailBean.getStatus()));

        // Only FINISHED orders that have a comment show the comment block. A FINISHED order whose
        // comment is null leaves both comment views at whatever visibility they already had, and
        // every other status hides them.
        if (Constants.State.fromStateName(detailBean.getStatus()) == Constants.State.FINISHED){
            if (detailBean.getComment() != null){
                commentStar.b((float) (detailBean.getComment().getStar() / 2));
                // The score label uses the comment's star hint text, while the rating bar above
                // gets the star value divided by 2.
                commentScore.setText(String.format(getContext().getString(R.string.serve_comment_score_format), detailBean.getComment().getStar_hint()));
                commentTitle.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);
            }
        } else {
            commentTitle.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
        }

        // Handlers are set again on every redraw; setOnClickListener replaces the earlier one, so
        // they do not pile up.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleConfirmState();
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.handleRejectState();
            }
        });

        contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageChatActivity.start(getContext(), String.valueOf(detailBean.getUid()), detailBean.getUser_name(), detailBean.getUser_avatar());
            }
        });
    }

    /**
     * HAD_PAY shows only the confirm buttons. CONFIRMED and UNDERWAY show the state label with
     * their own hint. CANCEL, NEED_COMM and FINISHED show the label and hide the hint. Any other
     * value falls to default and leaves the views as they were.
     */
    private void updateStateDetail(Constants.State currentState){
        switch (currentState){
            case HAD_PAY:
                stateContainer.setVisibility(View.GONE);
                confirm_container.setVisibility(View.VISIBLE);
                break;
            case CONFIRMED:
                confirm_container.setVisibility(View.GONE);
                stateContainer.setVisibility(View.VISIBLE);
                state.setText(currentState.getText());
                stateHint.setText(getString(R.string.serve_state_confirmed_hint));
                break;
            case UNDERWAY:
                confirm_container.setVisibility(View.GONE);
                stateContainer.setVisibility(View.VISIBLE);
                state.setText(currentState.getText());
                stateHint.setText(getString(R.string.serve_state_underway_hint));
                break;
            case CANCEL:
            case NEED_COMM:
            case FINISHED:
                confirm_container.setVisibility(View.GONE);
                stateContainer.setVisibility(View.VISIBLE);
                state.setText(currentState.getText());
                stateHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderDetailBean orderDetailBean) {
        // Matches by order id against the bean already shown, so posts for other orders, and any
        // post before the first load, are ignored.
        if (detailBean != null && orderDetailBean.getId() == detailBean.getId()) {
            detailBean = orderDetailBean;
            updateServiceDetail(orderDetailBean);
        }
    }

    /**
     * Only logic-type-19 messages whose orderId equals the shown order id are applied. This refreshes
     * the state area only, and detailBean keeps its old status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IMMessageEvent event) {
        if (event.message != null && detailBean != null
                && event.message.logicType == 19
                && TextUtils.equals(event.message.orderId, String.valueOf(detailBean.getId()))) {
            updateStateDetail(Constants.State.fromStateName(event.message.orderStatus));
        }
    }

    /**
     * Must be called before onViewCreated, which reads id for the first request.
     */
    public void setId(String id){
        this.id = id;
    }
}
