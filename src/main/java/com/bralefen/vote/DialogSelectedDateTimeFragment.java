/*
 * Shows a dialog pinned to the bottom of the screen with five wheels for year, month, day, hour
 * and minute, and reads the picked value back as a Date or as a yyyy-MM-dd string. newInstance
 * stores the title and an optional start time as arguments, and onCreate reads them back.
 * onViewCreated fills every wheel through initWheels. onActivityCreated then loads the unit
 * suffixes, installs the day adapter kept in dayAdapter and registers the change listeners. A year
 * or month change calls updateDays, which parses the labels on those two wheels and rebuilds the
 * day list to that month's length. Wheel indexes map to values by offset: year index 0 is
 * currentYear, month and day index 0 is 1, and for hour and minute the index equals the value.
 */
package com.bralefen.vote;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.wheel.widget.OnWheelChangedListener;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DialogSelectedDateTimeFragment extends DialogFragment implements OnWheelChangedListener {
    public static final String TAG = "DialogSelectedDateTimeF";
    private WheelView yearView ;
    private WheelView monthView;
    private WheelView dayView;
    private WheelView hourView;
    private WheelView minuteView;
    /**
     * Set only in onActivityCreated, in the same call that registers the listeners; updateDays
     * swaps its items in place.
     */
    private ArrayWheelAdapter<String> dayAdapter;
    /**
     * Year at index 0 of the year wheel; getSelectedDate adds the year index to it.
     */
    private int currentYear = 0;
    /**
     * Last chosen values: month and day count from 1, while hour and minute count from 0 and equal
     * their wheel index.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private String dialogTitle;
    /**
     * Start value from the arguments; null means the wheels open at the current time.
     */
    private Date initDate;


    /**
     * Attached to the confirm button only in onViewCreated, so it must be set before the view is
     * created; a listener set later never reaches the button.
     */
    private View.OnClickListener okClickListener;

    /**
     * The time goes in as epoch milliseconds, and only when a date is given; onCreate treats a
     * missing key the same as 0.
     */
    public static DialogSelectedDateTimeFragment newInstance(final String dialogTitle, final Date initDate) {
        final DialogSelectedDateTimeFragment dialogSelectedDateFragment = new DialogSelectedDateTimeFragment();

        final Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        if (null != initDate) {
            args.putLong("initTime", initDate.getTime());
        }
        dialogSelectedDateFragment.setArguments(args);
        
        return dialogSelectedDateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MMTheme_DataSheet);
        
        this.dialogTitle = getArguments().getString("dialogTitle");

        // Defaults to 0 when the key is absent. Only a positive time creates initDate, so a date
        // at or before the epoch also opens at the current time.
        final long initTime = getArguments().getLong("initTime", 0);

        if (initTime > 0) {
            this.initDate = new Date(initTime);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_selected_date_time_view, container, false);
        // Asks for a minimum width far beyond the content, so the view takes as much width as the
        // dialog window gives it.
        view.setMinimumWidth(10000);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.yearView = (WheelView) rootView.findViewById(R.id.id_year);
        this.monthView = (WheelView) rootView.findViewById(R.id.id_month);
        this.dayView = (WheelView) rootView.findViewById(R.id.id_day);
        this.hourView = (WheelView) rootView.findViewById(R.id.id_hour);
        this.minuteView = (WheelView) rootView.findViewById(R.id.id_minute);

        final TextView cancelTextView = (TextView) rootView.findViewById(R.id.dialog_selected_cancle_tv);

        // 设置取消的点击事件
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final TextView positiveTextView = (TextView) rootView.findViewById(R.id.dialog_selected_ok_tv);

        if (this.okClickListener != null) {
            positiveTextView.setOnClickListener(this.okClickListener);
        }

        // Runs before onActivityCreated, so the labels built here use the unit strings from the
        // field initializers.
        initWheels();

        // 将对话框放在底部
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Bottom gravity with these offsets is pushed to the window through
        // onWindowAttributesChanged, and a touch outside then dismisses the dialog.
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        getDialog().onWindowAttributesChanged(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the year, month and day suffixes with resource strings; hour and minute keep
        // the field defaults.
        yearUnit = StringUtils.getString(R.string.tabindiactor_format_year);
        monthUnit = StringUtils.getString(R.string.tabindiactor_format_month);
        dayUnit = StringUtils.getString(R.string.tabindiactor_format_day);

        // All three wheels report to onChanged, but only year and month changes lead to a rebuild.
        this.yearView.addChangingListener(this);
        this.monthView.addChangingListener(this);
        this.dayView.addChangingListener(this);

        // Uses selectedYear and selectedMonth as initWheels left them, so a start date in February
        // or in a 30-day month gets a day list of that length. The new adapter replaces the one
        // set in initWheels.
        final ArrayList<String> dayItems = buildDayItems(getDaysInMonth(this.selectedYear, this.selectedMonth));
        final String[] dItems = dayItems.toArray(new String[0]);

        this.dayAdapter = new ArrayWheelAdapter<>(getActivity(), dItems);
        this.dayAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        this.dayAdapter.setItemTextResource(R.id.text_center);

        this.dayView.setViewAdapter(this.dayAdapter);
    }

    /**
     * 回调的方法。yearView 和 monthView被改变之后回调
     * 主要是为了联动
     *
     * @param wheel    变化的WheelView
     * @param oldValue 原值
     * @param newValue 新值
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The day list depends only on year and month, so a day wheel change needs no rebuild.
        if (wheel == this.yearView || wheel == this.monthView) {
            updateDays();
        }
    }

    /**
     * Reads year and month from the label text rather than the indexes, parsing the part before
     * the unit suffix: a label "Y年" gives Y and "2月" gives 2, and if Y is a leap year the day list
     * gets 29 labels.
     */
    private void updateDays() {
        final int selectedYearIndex = this.yearView.getCurrentItem();
        String selectedYear = ((ArrayWheelAdapter<String>) this.yearView.getViewAdapter()).getItemText(selectedYearIndex).toString();

        selectedYear = selectedYear.substring(0, selectedYear.indexOf(yearUnit));

        this.selectedYear = Integer.parseInt(selectedYear);

        final int selectedMonthIndex = this.monthView.getCurrentItem();
        String selectedMonth = ((ArrayWheelAdapter<String>) this.monthView.getViewAdapter()).getItemText(selectedMonthIndex).toString();

        selectedMonth = selectedMonth.substring(0, selectedMonth.indexOf(monthUnit));

        this.selectedMonth = Integer.parseInt(selectedMonth);

        final ArrayList<String> dayItems = buildDayItems(getDaysInMonth(this.selectedYear, this.selectedMonth));
        final String[] dItems = dayItems.toArray(new String[0]);

        this.dayAdapter.setItems(dItems);

        this.dayView.invalidateWheel(true);
        // Keeps the day index inside the new list. With index 30 (day 31) selected and a 30-day
        // month chosen, the index drops to 29, which is day 30.
        if (this.dayView.getCurrentItem() >= dItems.length) {
            this.dayView.setCurrentItem(dItems.length - 1);
        }
    }

    public View.OnClickListener getOkClickListener() {
        return okClickListener;
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * Sets every selected value from the current time and installs an adapter on each wheel. If
     * initDate is present, its values overwrite the selected ones, and each wheel then moves to
     * the matching index.
     */
    private void initWheels() {
        final SimpleDateFormat sdf;

        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final String currentDateTimeStr = sdf.format(new Date());
        final String[] dateArray = currentDateTimeStr.split("-");

        final Calendar calendar = Calendar.getInstance();
        // Fixes the year wheel's first entry; the wheel then spans currentYear to currentYear +
        // 50.
        this.currentYear = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        this.selectedYear = this.currentYear;
        this.selectedMonth = month;
        this.selectedDay = day;
        this.selectedHour = hour;
        this.selectedMinute = minute;


        final ArrayList<String> yearsList = buildYearItems(this.currentYear);
        final String[] years = yearsList.toArray(new String[0]);
        final ArrayWheelAdapter<String> yearsAdapter = new ArrayWheelAdapter<>(getActivity(), years);
        yearsAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        yearsAdapter.setItemTextResource(R.id.text_center);
        this.yearView.setViewAdapter(yearsAdapter);

        final ArrayList<String> monthsList = buildMonthItems();
        final String[] months = monthsList.toArray(new String[0]);
        final ArrayWheelAdapter<String> monthsAdapter = new ArrayWheelAdapter<>(getActivity(), months);
        monthsAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        monthsAdapter.setItemTextResource(R.id.text_center);
        this.monthView.setViewAdapter(monthsAdapter);


        final ArrayList<String> dayItems = buildDayItems(getDaysInMonth(this.currentYear, month));
        final String[] days = dayItems.toArray(new String[0]);
        final ArrayWheelAdapter<String> dayAdapter = new ArrayWheelAdapter<>(getActivity(), days);
        dayAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        dayAdapter.setItemTextResource(R.id.text_center);
        this.dayView.setViewAdapter(dayAdapter);

        final String[] hours = buildHourItems();
        final ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<>(getActivity(), hours);
        hourAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        hourAdapter.setItemTextResource(R.id.text_center);
        this.hourView.setViewAdapter(hourAdapter);

        final String[] minutes = buildMinuteItems();
        final ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<>(getActivity(), minutes);
        minuteAdapter.setItemResource(R.layout.wheel_text_address_center_layout);
        minuteAdapter.setItemTextResource(R.id.text_center);
        this.minuteView.setViewAdapter(minuteAdapter);


        this.yearView.setVisibleItems(5);
        this.monthView.setVisibleItems(5);
        this.dayView.setVisibleItems(5);
        this.hourView.setVisibleItems(5);
        this.minuteView.setVisibleItems(5);
        if (this.initDate != null) {
            final Calendar initCalendar = Calendar.getInstance();

            initCalendar.setTime(this.initDate);

            this.selectedYear = initCalendar.get(Calendar.YEAR);
            this.selectedMonth = initCalendar.get(Calendar.MONTH) + 1;
            this.selectedDay = initCalendar.get(Calendar.DAY_OF_MONTH);
            this.selectedHour = initCalendar.get(Calendar.HOUR_OF_DAY);
            this.selectedMinute = initCalendar.get(Calendar.MINUTE);
        }

        // Rebuilds the day list for the selected month before the day index is set. For example, a
        // start date of 29 February in a leap year needs 29 labels for index 28 to exist.
        dayAdapter.setItems(buildDayItems(getDaysInMonth(this.selectedYear, this.selectedMonth)).toArray(new String[0]));
        // Index is the offset from currentYear: year currentYear + 2 selects index 2.
        this.yearView.setCurrentItem(this.selectedYear - this.currentYear);
        // Month and day labels start at 1, so 1 is subtracted; hour and minute labels start at 0,
        // so their values are used as indexes directly.
        this.monthView.setCurrentItem(this.selectedMonth - 1);
        this.dayView.setCurrentItem(this.selectedDay - 1);
        this.hourView.setCurrentItem(this.selectedHour);
        this.minuteView.setCurrentItem(this.selectedMinute);
    }

    /**
     * Index i is labelled i plus the unit, so the minute value equals the index that
     * getSelectedDate reads back.
     */
    private String[] buildMinuteItems() {
        final String[] minutes = new String[60];

        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = i + minuteUnit;
        }

        return minutes;
    }

    /**
     * 24 labels from 0 to 23; as with minutes, the index equals the hour.
     */
    private String[] buildHourItems() {
        final String[] hours = new String[24];

        for (int i = 0; i < hours.length; i++) {
            hours[i] = i + hourUnit;
        }

        return hours;
    }


    /**
     * 51 labels, from currentYear through currentYear + 50; no earlier year is offered.
     */
    private ArrayList<String> buildYearItems(final int currentYear) {
        final ArrayList<String> yearList = new ArrayList<>();

        for (int i = 0; i <= 50; i++) {
            yearList.add(String.valueOf((currentYear + i)) + yearUnit);
        }

        return yearList;
    }

    private ArrayList<String> buildMonthItems() {
        final ArrayList<String> monthList = new ArrayList<>();

        for (int i = 1; i <= 12; i++) {
            monthList.add(String.valueOf(i) + monthUnit);
        }

        return monthList;
    }

    /**
     * size comes from getDaysInMonth, so it is 28 to 31.
     */
    private ArrayList<String> buildDayItems(final int size) {
        final ArrayList<String> dayList = new ArrayList<>();

        for (int i = 1; i <= size; i++) {
            dayList.add(String.valueOf(i) + dayUnit);
        }

        return dayList;
    }

    /**
     * Suffixes appended to every label. updateDays and formatSelectedDate cut each label at the
     * first occurrence of its suffix to get the number back.
     */
    public String yearUnit = "年";
    public String monthUnit = "月";
    public String dayUnit = "日";
    public String hourUnit = "时";
    public String minuteUnit = "分";

    /**
     * A year is a leap year if it divides by 4 but not by 100, or if it divides by 400. Year 100
     * fails the second step and stays false; year 400 fails it too but the last step restores
     * true; year 8 passes the first two steps.
     */
    private boolean isLeapYear(int year) {
        boolean isLeapYear;

        isLeapYear = (year % 4 == 0);
        isLeapYear = isLeapYear && (year % 100 != 0);
        isLeapYear = isLeapYear || (year % 400 == 0);

        return isLeapYear;
    }

    // month 为 1 到 12
    private int getDaysInMonth(final int year, final int month) {
        final int days;

        // Any month outside 1 to 12 falls through to the default and gets 30 days.
        switch (month) {
            case 2:
                days = isLeapYear(year) ? 29 : 28;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            default:
                days = 30;
        }

        return days;
    }

    /**
     * 返回选中的日期,例如2017-07-09
     */
    public String formatSelectedDate() {
        // Builds the string from the wheels' current label text, not from the selected fields.
        final int selectedYearIndex = this.yearView.getCurrentItem();
        String selectedYear = ((ArrayWheelAdapter<String>) this.yearView.getViewAdapter()).getItemText(selectedYearIndex).toString();
        final String year = selectedYear.substring(0, selectedYear.indexOf(yearUnit));

        final int selectedMonthIndex = this.monthView.getCurrentItem();
        String selectedMonth = ((ArrayWheelAdapter<String>) this.monthView.getViewAdapter()).getItemText(selectedMonthIndex).toString();

        selectedMonth = selectedMonth.substring(0, selectedMonth.indexOf(monthUnit));

        // A value below 10 without a leading zero gets one: "7" becomes "07" and "12" stays as is.
        // The day is padded the same way, so a result looks like "Y-07-09".
        final String month =
                (NumberUtils.parseIntOr(selectedMonth, 1) < 10 && !selectedMonth.startsWith("0")) ? "0" + selectedMonth : selectedMonth;

        final int selectedDayIndex = this.dayView.getCurrentItem();
        String selectedDay = ((ArrayWheelAdapter<String>) this.dayView.getViewAdapter()).getItemText(selectedDayIndex).toString();

        selectedDay = selectedDay.substring(0, selectedDay.indexOf(this.dayUnit));

        final String day =
                (NumberUtils.parseIntOr(selectedDay, 1) < 10 && !selectedDay.startsWith("0")) ? "0" + selectedDay : selectedDay;
        final StringBuilder formatDate = new StringBuilder();

        formatDate.append(year);
        formatDate.append("-");
        formatDate.append(month);
        formatDate.append("-");
        formatDate.append(day);

        return formatDate.toString();
    }

    /**
     * 获取当前选中的日期
     */
    public Date getSelectedDate() {
        // The month index goes straight to Calendar because index 0 is month 1 and Calendar months
        // count from 0. Day index 0 is day 1, hence day+1.
        final int year = this.yearView.getCurrentItem() + this.currentYear;
        final int month = this.monthView.getCurrentItem() ;
        final int day = this.dayView.getCurrentItem();
        final int hour = this.hourView.getCurrentItem();
        final int minute = this.minuteView.getCurrentItem();
        final Calendar calendar = Calendar.getInstance();

        // set leaves the seconds and milliseconds of the current time unchanged, so only the
        // fields down to the minute come from the wheels.
        calendar.set(year, month, day+1, hour, minute);
        return calendar.getTime();
    }
}
