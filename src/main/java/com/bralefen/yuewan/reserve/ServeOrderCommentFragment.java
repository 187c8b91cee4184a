/*
 * Lets the user rate an order, pick labels and write a comment, then submit it through the helper.
 * onViewCreated wires the views and uses a preset order detail when one was given, otherwise it
 * fetches the detail by id; the label list is also requested right away. updateCommentDetail fills
 * the header and attaches the submit and contact handlers, so both buttons do nothing until a
 * detail is available. Submission sends the order id, the text, the selected label values joined
 * by commas and the star rating doubled to an integer.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.main.square.question.util.NameLengthFilter;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.reserve.bean.LabelInfoBean;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;
import com.bralefen.yuewan.reserve.util.ServeOrderCommentHelper;
import com.bralefen.yuewan.reserve.util.ServeOrderDetailHelper;
import com.bralefen.yuewan.reserve.view.ServeTagContainerLayout;
import com.willy.ratingbar.BaseRatingBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The same path is sent as fragment_path by newInstance when it opens the secondary activity.
 */
@Route(path = "/serve/fragment/order_comment")
public class ServeOrderCommentFragment extends BaseFragment {
    private ServeOrderCommentHelper helper;
    private EditText content;
    private BaseRatingBar star;
    private TextView star_num;
    private RoundedImageView anchor_avatar;
    private TextView anchor_name;
    private TextView contact_btn;
    private Button comment;
    private ViewLoading loading;
    private String id;
    private ServeTagContainerLayout order_comment_tag;
    /**
     * May be set through setDetailBean before the view is created; when it is present the detail
     * request is skipped.
     */
    public OrderDetailBean detailBean;

    /**
     * Sends the detail as a Serializable extra together with the id and the title string.
     */
    public static void newInstance(OrderDetailBean beanBody, String id) {
        ARouter.getInstance().build("/play/activity/secondary")
                .withString("fragment_path", "/serve/fragment/order_comment")
                .withString("title", StringUtils.getFormattedString(R.string.oj))
                .withSerializable("order_detail", (Serializable) beanBody)
                .withString("id", id)
                .navigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.km, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper = ServeOrderCommentHelper.bind(this);

        anchor_avatar = (RoundedImageView)view.findViewById(R.id.bI);
        anchor_name = (TextView)view.findViewById(R.id.bP);
        contact_btn = (TextView)view.findViewById(R.id.jk);
        content = (EditText)view.findViewById(R.id.CL);
        // Input passes through NameLengthFilter with a limit of 500.
        InputFilter[] filters = { new NameLengthFilter(500) };
        content.setFilters(filters);
        star = (BaseRatingBar)view.findViewById(R.id.CN);
        star_num = (TextView)view.findViewById(R.id.CO);
        // The number beside the stars is hidden at zero and otherwise shows the raw float, such as
        // 3.5.
        star.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    ViewUtils.hideView(star_num);
                }
                else {
                    ViewUtils.showView(star_num);
                    star_num.setText(String.valueOf(rating));
                }
            }
        });

        order_comment_tag = view.findViewById(R.id.CP);
        // The limit of 3 holds only until labels arrive, when updateLabels replaces it with the
        // number of labels.
        order_comment_tag.setMaxSelectedTagCount(3);
        order_comment_tag.mTagTitleTv.setVisibility(View.GONE);
        order_comment_tag.mTagTitleCountTv.setVisibility(View.GONE);
        comment = (Button)view.findViewById(R.id.iM);
        initLoadingView((ViewGroup)view);
        // With a preset bean the header is filled without a network call; otherwise the loading
        // view runs while the detail is fetched.
        if (detailBean != null) {
            updateCommentDetail(detailBean);
        } else {
            requestDetail();
        }

        // Runs at once, so if the detail is still being fetched the label request uses the id
        // field rather than the fetched bean.
        requestLabel();
    }

    private void requestLabel() {
        // Prefers the bean's id and falls back to the id string passed in.
        String protocolId = String.valueOf(detailBean != null ? detailBean.getId() : id);
        helper.requestSkillLabel(protocolId, new ServeOrderCommentHelper.LabelResult() {
            @Override
            public void onSuccess(List<LabelInfoBean> list) {
                updateLabels(list);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void updateLabels(List<LabelInfoBean> list) {
        List<Tag> tags = new ArrayList<>();
        order_comment_tag.setMaxSelectedTagCount(list.size());
        // Each label becomes a tag whose text is the label name and whose val is the label value
        // as a string; getLabels later sends these vals.
        for (LabelInfoBean bean : list) {
            Tag tag = new Tag();
            tag.text = bean.getName();
            tag.val = String.valueOf(bean.getVal());
            tags.add(tag);
        }
        order_comment_tag.addTags(tags);
    }

    private void initLoadingView(ViewGroup group) {
        loading = new ViewLoading(getContext());
        group.addView(loading);
        loading.setVisibility(View.GONE);
    }

    private void updateCommentDetail(final OrderDetailBean detailBean) {
        // A null bean leaves the screen unchanged, and neither button gets a listener.
        if (detailBean == null) {
            return;
        }
        // Stored so that requestLabel and any later calls see the fetched bean.
        this.detailBean = detailBean;
        FrescoImageLoader.getInstance().loadImage(anchor_avatar, detailBean.getUser_avatar());
        anchor_name.setText(detailBean.getUser_name());
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 星级乘以2后提交
                int starNum = Math.round(star.c() * 2);
                // The value read from the rating bar is doubled and rounded, so 3.5 stars gives 7
                // and 4 stars gives 8.
                helper.submitComment(
                        String.valueOf(detailBean.getId()),
                        content.getText().toString(),
                        getLabels(),
                        starNum);
            }
        });
        contact_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with the order's anchor id, passing the detail's user name and
                // avatar.
                MessageChatActivity.start(
                        getContext(),
                        String.valueOf(detailBean.getAnchor_id()),
                        detailBean.getUser_name(),
                        detailBean.getUser_avatar());
            }
        });
    }

    /**
     * Each selected tag's val is followed by a comma, so vals 2 and 5 give "2,5," and no selection
     * gives an empty string; the order follows the iteration order of the selected map.
     */
    private String getLabels() {
        StringBuilder builder = new StringBuilder();
        if (order_comment_tag != null && order_comment_tag.getSelectedMap() != null) {
            Map<Integer, Tag> selectMap = order_comment_tag.getSelectedMap();
            for (Map.Entry<Integer, Tag> entry : selectMap.entrySet()) {
                builder.append(entry.getValue().val);
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public void setDetailBean(OrderDetailBean beanBody) {
        detailBean = beanBody;
    }

    public void setId(String id) {
        this.id = id;
    }

    private void requestDetail() {
        loading.setVisibility(View.VISIBLE);
        // On failure only the loading view is hidden; the header stays empty and neither button
        // gets a listener.
        helper.requestOrderDetailData(id, new ServeOrderDetailHelper.Result() {
            @Override
            public void onSuccess(OrderDetailBean bean) {
                updateCommentDetail(bean);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                loading.setVisibility(View.GONE);
            }
        });
    }
}
