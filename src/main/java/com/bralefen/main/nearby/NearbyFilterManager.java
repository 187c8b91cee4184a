package com.bralefen.main.nearby;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.nearby.FilterParamBean;

/**
 * The filter of the nearby pages, kept across launches: gender on every page, the kind of post
 * on the dynamics page and how recently a person was around on the people page. A choice is
 * saved and handed to the page, which reloads with it.
 */
public class NearbyFilterManager {

    /**
     * Pages that show the filter.
     */
    public static final int MODE_EXPLORE = 1;
    public static final int MODE_DYNAMIC = 2;
    public static final int MODE_PERSON = 3;

    private static final String KEY_EXPLORE_GENDER = "key_nearby_filter_explore_gender";
    private static final String KEY_DYNAMIC_GENDER = "key_nearby_filter_dynamic_gender";
    private static final String KEY_DYNAMIC_TYPE = "key_nearby_filter_dynamic_type";
    private static final String KEY_PERSON_GENDER = "key_nearby_filter_person_gender";
    private static final String KEY_PERSON_TIMEDIFF = "key_nearby_filter_person_timediff";

    /**
     * Gender codes: 0 all, 1 male, 2 female.
     */
    private static final String[] GENDER_NAMES = {"全部", "男", "女"};
    private static final int[] GENDER_VALUES = {0, 1, 2};
    /**
     * Post kinds, as feed types: 0 all, 3 videos, 4 pictures.
     */
    private static final String[] TYPE_NAMES = {"全部", "视频", "图片"};
    private static final int[] TYPE_VALUES = {0, 3, 4};
    /**
     * Last seen within, in minutes; 0 is any time.
     */
    private static final String[] TIMEDIFF_NAMES = {"不限", "15分钟内", "1小时内", "1天内"};
    private static final int[] TIMEDIFF_VALUES = {0, 15, 60, 1440};

    private static final NearbyFilterManager instance = new NearbyFilterManager();

    private PopupWindow popupWindow;

    public static NearbyFilterManager getInstance() {
        return instance;
    }

    public static int getExploreGender() {
        return PreferenceManagerLite.getIntValue(KEY_EXPLORE_GENDER, 0);
    }

    public static int getGender() {
        return PreferenceManagerLite.getIntValue(KEY_DYNAMIC_GENDER, 0);
    }

    public static int getType() {
        return PreferenceManagerLite.getIntValue(KEY_DYNAMIC_TYPE, 0);
    }

    public static int getPersonGender() {
        return PreferenceManagerLite.getIntValue(KEY_PERSON_GENDER, 0);
    }

    public static int getPersonTimeDiff() {
        return PreferenceManagerLite.getIntValue(KEY_PERSON_TIMEDIFF, 0);
    }

    /**
     * Shows the filter of the page (one of the MODE_ values) at the top of anchor, the page's own
     * view, so the bar above the page stays in sight. A tap on an option
     * saves it and hands the page a FilterParamBean with only that field set.
     */
    public void showFilter(Context context, View anchor, final int mode, final OnFilterClickListener listener) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        String genderKey = mode == MODE_EXPLORE ? KEY_EXPLORE_GENDER : mode == MODE_DYNAMIC ? KEY_DYNAMIC_GENDER : KEY_PERSON_GENDER;
        addRow(context, content, "性别", GENDER_NAMES, GENDER_VALUES, genderKey, FIELD_GENDER, listener);
        if (mode == MODE_DYNAMIC) {
            addRow(context, content, "类型", TYPE_NAMES, TYPE_VALUES, KEY_DYNAMIC_TYPE, FIELD_TYPE, listener);
        } else if (mode == MODE_PERSON) {
            addRow(context, content, "时间", TIMEDIFF_NAMES, TIMEDIFF_VALUES, KEY_PERSON_TIMEDIFF, FIELD_TIMEDIFF, listener);
        }
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight());
    }

    private static final int FIELD_GENDER = 0;
    private static final int FIELD_TYPE = 1;
    private static final int FIELD_TIMEDIFF = 2;

    private void addRow(Context context, LinearLayout content, String title, String[] names, final int[] values,
                        final String key, final int field, final OnFilterClickListener listener) {
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.DKGRAY);
        row.addView(titleView);
        int current = PreferenceManagerLite.getIntValue(key, 0);
        for (int i = 0; i < names.length; i++) {
            final int value = values[i];
            TextView option = new TextView(context);
            option.setText(names[i]);
            option.setPadding(padding, padding / 2, padding, padding / 2);
            // The saved choice shows in white on the app's pink, the others in dark grey.
            option.setTextColor(value == current ? Color.WHITE : Color.DKGRAY);
            option.setBackgroundColor(value == current ? Color.rgb(0xFF, 0x50, 0x7F) : Color.TRANSPARENT);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManagerLite.setIntValue(key, value);
                    FilterParamBean bean = new FilterParamBean();
                    if (field == FIELD_GENDER) {
                        bean.gender = value;
                    } else if (field == FIELD_TYPE) {
                        bean.type = value;
                    } else {
                        bean.timediff = value;
                    }
                    if (listener != null) {
                        listener.onFilterApplied(bean);
                    }
                    popupWindow.dismiss();
                }
            });
            row.addView(option);
        }
        content.addView(row);
    }

    public interface OnFilterClickListener {
        void onFilterApplied(FilterParamBean filterParamBean);

        void onDismiss();
    }
}
