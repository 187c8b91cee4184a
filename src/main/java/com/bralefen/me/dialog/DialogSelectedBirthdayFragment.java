/*
 * Shows a dialog pinned to the bottom of the screen with three wheels for year, month and day, and
 * turns the chosen wheel positions into a yyyy-MM-dd string. onViewCreated loads the unit suffixes
 * from resources and fills the wheels through initDate. onActivityCreated then registers the
 * change listeners and installs the day adapter that updateDays later refills. Moving the year or
 * month wheel reparses both labels into the year and month fields and resizes the day list to that
 * month's length. The host sets a confirm listener before the view is created and can call
 * getBirthday from it to read the selection.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.bralefen.R;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DialogSelectedBirthdayFragment extends DialogFragment implements OnWheelChangedListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private String title;
    private String birthday;

    /**
     * This year is selected when no usable birthday argument is given; initDate sets it to the
     * same value again.
     */
    private int year = 2000;
    private int month;
    private int day;

    /**
     * These suffixes are appended to every wheel label and cut off again when parsing;
     * onViewCreated replaces the defaults with resource strings before any labels are built.
     */
    public String yearUnit = "年";
    public String monthUnit = "月";
    public String dayUnit = "日";

    private View.OnClickListener confirmListener;

    // 日期适配器引用（用于动态更新）
    private ArrayWheelAdapter<String> dayAdapter;

    /**
     * The birthday should be yyyy-MM-dd. An empty value, or one that does not split into three
     * dash-separated parts, leaves the default selection.
     */
    public static DialogSelectedBirthdayFragment newInstance(String title, String birthday) {
        DialogSelectedBirthdayFragment f = new DialogSelectedBirthdayFragment();

        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        args.putString("birthday", birthday);
        f.setArguments(args);

        return f;
    }

    public DialogSelectedBirthdayFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dj);
        // getArguments must not be null here, so the fragment needs arguments set the way
        // newInstance sets them.
        title = getArguments().getString("dialogTitle");
        birthday = getArguments().getString("birthday");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflater.inflate(R.layout.dE, container, false);
        v.setMinimumWidth(10000);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yearWheel = (WheelView) view.findViewById(R.id.rN);
        monthWheel = (WheelView) view.findViewById(R.id.rK);
        dayWheel = (WheelView) view.findViewById(R.id.rJ);

        //取消日期选择按钮
        TextView cancelText = (TextView) view.findViewById(R.id.kX);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSelectedBirthdayFragment.this.dismiss();
            }
        });

        //日期选确定按钮
        TextView confirmText = (TextView) view.findViewById(R.id.kY);
        if (confirmListener != null) {
            confirmText.setOnClickListener(confirmListener);
        }

        // The units are loaded before initDate, so the labels built there and the parsing in
        // updateDays and getBirthday all use the same suffix.
        yearUnit = StringUtils.getFormattedString(R.string.qA);
        monthUnit = StringUtils.getFormattedString(R.string.qz);
        dayUnit = StringUtils.getFormattedString(R.string.qy);
        //初始化日期
        initDate();
        //设置弹窗属性
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0; // 居中
        attributes.y = -1000; // 紧贴底部
        attributes.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(attributes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only here, after initDate has positioned the wheels, so the
        // initial setCurrentItem calls do not reach onChanged and updateDays cannot run before
        // dayAdapter exists.
        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(this);

        // 初始化日期适配器
        String[] days = getDays(getDaysInMonth(year, month)).toArray(new String[0]);
        dayAdapter = new ArrayWheelAdapter<>(getActivity(), days);
        dayAdapter.setItemResource(R.layout.lV);
        dayAdapter.setItemTextResource(R.id.Ru);
        dayWheel.setViewAdapter(dayAdapter);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only year and month changes can alter the month length; a change on the day wheel needs
        // no work here.
        if (wheel == yearWheel || wheel == monthWheel) {
            updateDays();
        }
    }

    /**
     * 根据年月更新日期数量
     */
    private void updateDays() {
        // The year is read back from the label, not from the index: a label of 2000 followed by
        // the year unit is cut to 2000. The unit must appear in the label, or substring receives a
        // negative end and throws.
        int yearIndex = yearWheel.getCurrentItem();
        String yearText = ((ArrayWheelAdapter<?>) yearWheel.getViewAdapter())
                .getItemText(yearIndex).toString();
        year = Integer.parseInt(yearText.substring(0, yearText.indexOf(yearUnit)));

        int monthIndex = monthWheel.getCurrentItem();
        String monthText = ((ArrayWheelAdapter<?>) monthWheel.getViewAdapter())
                .getItemText(monthIndex).toString();
        month = Integer.parseInt(monthText.substring(0, monthText.indexOf(monthUnit)));

        int maxDays = getDaysInMonth(year, month);
        String[] days = getDays(maxDays).toArray(new String[0]);
        // The adapter object stays the same and only its items change, so the wheel has to be
        // invalidated to redraw them.
        dayAdapter.setItems(days);  // 更新日期数据
        dayWheel.invalidateWheel(true);  // 刷新视图

        // When the new month is shorter, the day is clamped: index 30 (the 31st) in a 30-day month
        // moves to index 29.
        if (dayWheel.getCurrentItem() >= days.length) {
            dayWheel.setCurrentItem(days.length - 1);
        }
    }

    public View.OnClickListener getConfirmListener() {
        return confirmListener;
    }

    /**
     * Call this before the view is created, because onViewCreated attaches the listener to the
     * confirm button only once.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Builds the three adapters and selects the starting date. Without a usable birthday, the
     * selection is year 2000 with today's month and day. The day list here is sized for the
     * current month, not the selected one.
     */
    private void initDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String[] dateArr = sdf.format(new Date()).split("-");
        int curYear = Integer.parseInt(dateArr[0]);
        int curMonth = Integer.parseInt(dateArr[1]);
        int curDay = Integer.parseInt(dateArr[2]);

        //默认选中的日期
        year = 2000;
        month = curMonth;
        day = curDay;

        //年份
        String[] years = getYears(curYear).toArray(new String[0]);
        ArrayWheelAdapter<String> yearsAdapter = new ArrayWheelAdapter<String>(getActivity(), years);
        yearsAdapter.setItemResource(R.layout.lV);
        yearsAdapter.setItemTextResource(R.id.Ru);
        yearWheel.setViewAdapter(yearsAdapter);
        //月份
        String[] months = getMonths().toArray(new String[0]);
        ArrayWheelAdapter<String> monthsAdapter = new ArrayWheelAdapter<String>(getActivity(), months);
        monthsAdapter.setItemResource(R.layout.lV);
        monthsAdapter.setItemTextResource(R.id.Ru);
        monthWheel.setViewAdapter(monthsAdapter);
        //日期
        String[] days = getDays(getDaysInMonth(curYear, curMonth)).toArray(new String[0]);
        ArrayWheelAdapter<String> daysAdapter = new ArrayWheelAdapter<String>(getActivity(), days);
        daysAdapter.setItemResource(R.layout.lV);
        daysAdapter.setItemTextResource(R.id.Ru);
        dayWheel.setViewAdapter(daysAdapter);

        yearWheel.setVisibleItems(5);
        monthWheel.setVisibleItems(5);
        dayWheel.setVisibleItems(5);

        // The three parts each go through Integer.parseInt, so a non-numeric part throws
        // NumberFormatException out of this method.
        if (!TextUtils.isEmpty(birthday) && birthday.split("-") != null && birthday.split("-").length == 3) {
            String[] split = birthday.split("-");
            int birthdayYear = Integer.parseInt(split[0]);
            int birthdayMonth = Integer.parseInt(split[1]);
            int birthdayDay = Integer.parseInt(split[2]);
            year = birthdayYear;
            month = birthdayMonth;
            day = birthdayDay;
        }

        // Years are listed newest first, so the index is the distance from the current year: 2024
        // and 1995 give index 29. Month and day indices are one less than their values.
        yearWheel.setCurrentItem(curYear - year);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * Lists years from curYear down to 1900 inclusive, which is 125 labels when curYear is 2024.
     */
    private ArrayList<String> getYears(int curYear) {
        ArrayList<String> list = new ArrayList<String>();
        for (int year = curYear; year >= 1900; year--) {
            list.add(year + yearUnit);
        }
        return list;
    }

    private ArrayList<String> getMonths() {
        ArrayList<String> list = new ArrayList<String>();
        for (int month = 1; month <= 12; month++) {
            list.add(month + monthUnit);
        }
        return list;
    }

    private ArrayList<String> getDays(int maxDays) {
        ArrayList<String> list = new ArrayList<String>();
        for (int day = 1; day <= maxDays; day++) {
            list.add(day + dayUnit);
        }
        return list;
    }

    // 判断闰年
    private boolean isLeapYear(int year) {
        // 2024 and 2000 are leap years; 1900 is not, because it is divisible by 100 but not by
        // 400.
        return (year % 100 != 0 && year % 4 == 0) || (year % 400 == 0);
    }

    // 获取某年某月的天数
    private int getDaysInMonth(int year, int month) {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        } else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            return 31;
        } else {
            return 30;
        }
    }

    /**
     * Builds the result from the visible labels and zero-pads single-digit months and days: year
     * 2000, month 3 and day 7 give 2000-03-07.
     */
    public String getBirthday() {
        int yearIndex = yearWheel.getCurrentItem();
        String yearText = ((ArrayWheelAdapter<?>) yearWheel.getViewAdapter())
                .getItemText(yearIndex).toString();
        String birthdayYear = yearText.substring(0, yearText.indexOf(yearUnit));

        int monthIndex = monthWheel.getCurrentItem();
        String monthText = ((ArrayWheelAdapter<?>) monthWheel.getViewAdapter())
                .getItemText(monthIndex).toString();
        String birthdayMonth = monthText.substring(0, monthText.indexOf(monthUnit));
        // The startsWith check keeps a value that is already padded from gaining a second zero.
        if (NumberUtils.parseIntOr(birthdayMonth, 1) < 10 && !birthdayMonth.startsWith("0")) {
            birthdayMonth = "0" + birthdayMonth;
        }

        int dayIndex = dayWheel.getCurrentItem();
        String dayText = ((ArrayWheelAdapter<?>) dayWheel.getViewAdapter()).getItemText(dayIndex)
                .toString();
        String birthdayDay = dayText.substring(0, dayText.indexOf(dayUnit));
        if (NumberUtils.parseIntOr(birthdayDay, 1) < 10 && !birthdayDay.startsWith("0")) {
            birthdayDay = "0" + birthdayDay;
        }

        return birthdayYear + "-" + birthdayMonth + "-" + birthdayDay;
    }
}
