package com.bralefen.yuewan.gift.backpack.clustersend;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.dialog.popup.core.AbsPopupProvider;
import com.bralefen.dialog.popup.core.Popup;
import com.bralefen.dialog.popup.core.PopupOperation;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.adapter.BaseEasyRecyclerAdapter;
import com.bralefen.views.adapter.EasyRecyclerAdapter;
import com.bralefen.views.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量送弹窗: the backpack items of the tab, each tapped to select it with the count to send; the send button asks
 * for confirmation of the selected items (ClusterSendConfirmProvider, with this popup's bundle).
 */
public class ClusterSendProvider extends AbsPopupProvider<List<BackpackItem>> implements PopupOperation.PopupView<List<? extends BackpackItem>> {

    private ClusterSendOperation operation;
    private EasyRecyclerAdapter<BackpackItem> adapter;
    private TextView sendButton;

    @Override
    public View onCreateView() {
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getActivity());
        title.setText("批量赠送");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF151F24"));
        root.addView(title);
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setId(View.generateViewId());
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(300f)));
        sendButton = new TextView(getActivity());
        sendButton.setText("赠送");
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(Color.WHITE);
        sendButton.setBackgroundColor(Color.parseColor("#FF8F5CF6"));
        sendButton.setPadding(padding, padding / 2, padding, padding / 2);
        root.addView(sendButton);
        return root;
    }

    @Override
    public void initOperation() {
        operation = new ClusterSendOperation();
        operation.setPopupView(this);
    }

    @Override
    public void initView(View rootView) {
        RecyclerView list = (RecyclerView) ((LinearLayout) rootView).getChildAt(1);
        adapter = new EasyRecyclerAdapter<BackpackItem>(getActivity()) {
            @Override
            protected ItemViewHolder getViewHolder(int viewType) {
                return new BackpackClusterSendHolder();
            }
        };
        adapter.setOnItemClickListener(new BaseEasyRecyclerAdapter.OnItemClickListener<BackpackItem>() {
            @Override
            public void onItemClick(int pos, BackpackItem item) {
                item.isClusterSelected = !item.isClusterSelected;
                adapter.notifyItemChanged(pos, item);
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void updateView(final List<BackpackItem> data) {
        adapter.setItems(data);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BackpackItem> selected = new ArrayList<>();
                for (BackpackItem item : data) {
                    if (item.isClusterSelected && item.clusterSendCount > 0) {
                        selected.add(item);
                    }
                }
                if (selected.isEmpty()) {
                    ToastUtils.showToastText(getActivity(), "请选择要赠送的道具");
                    return;
                }
                operation.handleTask(selected);
            }
        });
    }

    @Override
    public void showHandleTaskUi(List<? extends BackpackItem> data) {
        hidePopupView();
        Popup.with(getActivity())
                .bundle(getPopupOptions().getBundle())
                .data(data)
                .clz(ClusterSendConfirmProvider.class)
                .asDialog().apply().showPopupView();
    }

    @Override
    public void showCloseTaskUi(List<? extends BackpackItem> data) {
        hidePopupView();
    }
}
