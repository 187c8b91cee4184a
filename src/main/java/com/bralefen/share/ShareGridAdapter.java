package com.bralefen.share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The share targets of a panel, one a cell or, with a column count above one, that many a row; a tap on a target
 * calls its listener method, chosen by the target's platform.
 */
public class ShareGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShareViewType> items = new ArrayList<>();
    private ShareViewListener listener;
    private int columnCount = 1;
    private int itemSpacing;

    public ShareGridAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ShareViewListener listener) {
        this.listener = listener;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        notifyDataSetChanged();
    }

    /** The targets shown; hidden ones are left out. */
    public void setData(List<ShareViewType> data) {
        items.clear();
        if (data != null) {
            for (ShareViewType item : data) {
                if (item.visible) {
                    items.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position * columnCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(0, itemSpacing, 0, itemSpacing);
        for (int i = 0; i < columnCount; i++) {
            int index = position * columnCount + i;
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.parseColor("#FF151F24"));
            cell.setPadding(0, DisplayUtils.dpToPx(10f), 0, DisplayUtils.dpToPx(10f));
            if (index < items.size()) {
                final ShareViewType item = items.get(index);
                cell.setText(item.label);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareClick(item.platform);
                    }
                });
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * Platforms: 0 WeChat, 1 moments, 2 Weibo, 3 QQ, 4 Qzone, 5 my dynamics, 6 share code, 7 copy link, 8 QR code,
     * 9 SMS, 10 Weibo story; any other (download video, screenshot) is the panel opener's own action.
     */
    private void onShareClick(int platform) {
        if (listener == null) {
            return;
        }
        switch (platform) {
            case 0:
                listener.onShareWeixin();
                break;
            case 1:
                listener.onShareWeixinCircle();
                break;
            case 2:
                listener.onShareWeibo();
                break;
            case 3:
                listener.onShareQQ();
                break;
            case 4:
                listener.onShareQzone();
                break;
            case 5:
                listener.onShareToHJ();
                break;
            case 6:
                listener.onShareCommand();
                break;
            case 7:
                listener.onCopyLink();
                break;
            case 8:
                listener.onShareQRCode();
                break;
            case 9:
                listener.onShareSms();
                break;
            case 10:
                listener.onShareWeiboStory();
                break;
            default:
                listener.onActionShare();
                break;
        }
    }
}
