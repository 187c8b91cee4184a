package com.bralefen.main.exploretag.manager.easytagdragview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.main.exploretag.manager.easytagdragview.adapter.DragTipAdapter;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the user's tags: the upper grid holds the chosen tags in order, the lower one the others.
 * Tapping a chosen tag moves it down to the others, tapping another tag appends it to the chosen
 * ones, and a long press moves a chosen tag to the front. The confirm button hands the chosen
 * tags to the OnCompleteCallback.
 */
public class EasyTipDragView extends LinearLayout {

    public interface OnCompleteCallback {
        void onComplete(ArrayList<Tip> tips);
    }

    private static final int COLUMNS = 4;
    private final DragTipAdapter dragTipAdapter = new DragTipAdapter();
    private final DragTipAdapter addTipAdapter = new DragTipAdapter();
    private OnCompleteCallback onCompleteCallback;

    public EasyTipDragView(Context context) {
        this(context, null);
    }

    public EasyTipDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        TextView confirm = new TextView(context);
        confirm.setGravity(Gravity.CENTER);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompleteCallback != null) {
                    onCompleteCallback.onComplete(dragTipAdapter.getData());
                }
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(44)));
        addView(createGrid(context, dragTipAdapter, addTipAdapter, true));
        addView(createGrid(context, addTipAdapter, dragTipAdapter, false));
    }

    private GridView createGrid(Context context, final DragTipAdapter from, final DragTipAdapter to, boolean reorder) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(from);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                to.getData().add(from.getData().remove(position));
                from.notifyDataSetChanged();
                to.notifyDataSetChanged();
            }
        });
        if (reorder) {
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    from.getData().add(0, from.getData().remove(position));
                    from.notifyDataSetChanged();
                    return true;
                }
            });
        }
        return grid;
    }

    public void setDragData(List<Tip> tips) {
        dragTipAdapter.setData(tips);
    }

    public void setAddData(List<Tip> tips) {
        addTipAdapter.setData(tips);
    }

    public DragTipAdapter getDragTipAdapter() {
        return dragTipAdapter;
    }

    public void setOnCompleteCallback(OnCompleteCallback callback) {
        this.onCompleteCallback = callback;
    }

    public void open() {
        setVisibility(VISIBLE);
    }
}
