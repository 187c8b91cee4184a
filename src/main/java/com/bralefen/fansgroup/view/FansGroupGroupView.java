/*
 * Row for one fans group: a header image, the group name split into a name part and a fixed
 * suffix, and an operation label. setData fills the image and the name. setState stores the join,
 * apply or applied state and restyles the label to match.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.RoundedImageView;

public class FansGroupGroupView extends RelativeLayout {
    /**
     * 操作状态：加入
     */
    public static final int STATE_JOIN = 1;
    /**
     * 操作状态：申请入团
     */
    public static final int STATE_APPLY = 2;

    /**
     * 操作状态：已申请
     */
    public static final int STATE_APPLIED = 3;

    private RoundedImageView headerView;

    private TextView nameView;
    private TextView suffixView;

    /**
     * Starts as STATE_APPLY, but the label is not styled until setState is called.
     */
    private int state = STATE_APPLY;
    private TextView operationView;

    public FansGroupGroupView(Context context) {
        super(context);
        initViews(context);
    }

    public FansGroupGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FansGroupGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.fansgroup_group_view, this);
        nameView = (TextView) findViewById(R.id.group_name_tv);
        suffixView = (TextView) findViewById(R.id.group_name_tv_suffix);
        headerView = (RoundedImageView) findViewById(R.id.group_header_iv);
        operationView = (TextView) findViewById(R.id.operation_text);
    }

    public void setState(int state) {
        this.state = state;
        // Join and applied both use a grey, right-aligned label with no background. Apply uses a
        // purple, centered label on a rounded background. Any other value is still stored, so
        // getState returns it, but the label is left as it was.
        switch (state) {
            case STATE_JOIN:
                operationView.setText(StringUtilsLite.getString(R.string.fans_group_group_fans_join));
                operationView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                operationView.setTextColor(0xFF979793);
                operationView.setBackgroundResource(0);
                break;
            case STATE_APPLY:
                operationView.setText(StringUtilsLite.getString(R.string.fans_group_group_apply_for_admission));
                operationView.setTextColor(0xFFB44CFF);
                operationView.setGravity(Gravity.CENTER);
                operationView.setBackgroundResource(R.drawable.fansgroup_level_round_bg);
                break;
            case STATE_APPLIED:
                operationView.setText(StringUtilsLite.getString(R.string.fans_group_group_applyed));
                operationView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                operationView.setTextColor(0xFF979793);
                operationView.setBackgroundResource(0);
                break;
            default:
                break;
        }
    }

    public int getState() {
        return state;
    }

    public void setData(String headerUrl, String name) {
        // A null or empty name leaves both text views unchanged, though the header image still
        // loads.
        if (!TextUtils.isEmpty(name)) {
            String suffix = StringUtilsLite.getString(R.string.fans_group_group_some_group);
            // The name is cut at the first occurrence of the suffix string and anything after it
            // is dropped. With suffix S, the name "AbcSx" shows "Abc" followed by S. A name that
            // starts with S shows an empty name part.
            if (name.contains(suffix)) {
                int index = name.indexOf(suffix);
                try {
                    String nameString = name.substring(0, index);
                    nameView.setText(nameString);
                    suffixView.setText(suffix);
                } catch (Exception e) {
                    nameView.setText(name);
                    suffixView.setText("");
                }
            } else {
                // suffixView is cleared here so no suffix from an earlier call remains.
                nameView.setText(name);
                suffixView.setText("");
            }
        }
        FrescoImageLoader.getInstance().loadImage(headerView, headerUrl);
    }
}
