package com.pelmevio.xinyuan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking a gift for the wish: the gifts in a grid, one selected at a time, the count to ask for, and buttons to go
 * back, close and confirm.
 */
public class WishGiftListDialog extends Dialog {
    public TextView backButton;
    public TextView closeButton;
    public View blankArea;
    public TextView confirmButton;
    public EditText numberInput;
    public GiftAdapter giftAdapter;
    public WishGiftListBean.GiftBean selectedGift;

    public WishGiftListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        blankArea = new View(context);
        root.addView(blankArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        LinearLayout bar = new LinearLayout(context);
        backButton = newButton(context, bar, "<");
        TextView title = newButton(context, bar, "选择礼物");
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        closeButton = newButton(context, bar, "×");
        panel.addView(bar);
        RecyclerView giftList = new RecyclerView(context);
        giftList.setLayoutManager(new GridLayoutManager(context, 4));
        giftAdapter = new GiftAdapter();
        giftList.setAdapter(giftAdapter);
        panel.addView(giftList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(200f)));
        LinearLayout inputRow = new LinearLayout(context);
        numberInput = new EditText(context);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setHint("礼物数量");
        inputRow.addView(numberInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        confirmButton = newButton(context, inputRow, "确定");
        panel.addView(inputRow);
        root.addView(panel);
        setContentView(root);
    }

    private TextView newButton(Context context, LinearLayout row, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF151F24"));
        int padding = DisplayUtils.dpToPx(10f);
        button.setPadding(padding, padding, padding, padding);
        row.addView(button);
        return button;
    }

    /** The gifts to pick from; the one tapped is selected and becomes the dialog's selected gift. */
    public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public int selectedIndex = -1;
        private final List<WishGiftListBean.GiftBean> data = new ArrayList<>();

        public void clear() {
            data.clear();
            selectedIndex = -1;
            selectedGift = null;
            notifyDataSetChanged();
        }

        public void addData(List<WishGiftListBean.GiftBean> list) {
            data.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = DisplayUtils.dpToPx(48f);
            item.addView(new SimpleDraweeView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(parent.getContext());
            name.setTextSize(12);
            item.addView(name);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            LinearLayout item = (LinearLayout) holder.itemView;
            WishGiftListBean.GiftBean gift = data.get(position);
            FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) item.getChildAt(0), gift.gift_image);
            TextView name = (TextView) item.getChildAt(1);
            name.setText(gift.gift_name);
            boolean selected = position == selectedIndex;
            name.setTextColor(selected ? Color.parseColor("#FF8F5CF6") : Color.parseColor("#FF151F24"));
            item.setBackgroundColor(selected ? Color.parseColor("#FFEDE5FF") : Color.TRANSPARENT);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedIndex = adapterPosition;
                    selectedGift = data.get(selectedIndex);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
