/*
 * Shows a full-width dialog where the user picks an area and a gender filter, and stores that
 * choice per user in preferences. `show()` builds the views once, then `refreshSelection()`
 * reloads the saved choice before each display, marks the matching row and moves it to the top of
 * the list. Tapping a row or the OK button dismisses the dialog and goes through
 * `notifySelected()`, which saves and reports only a changed choice. Static helpers do the same
 * work without a dialog: they map a located province name or the device location to an area option
 * and save it. They share `currentLocation` and the single preference key.
 */
package com.bralefen.main.exploretag;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotOptionMenu implements View.OnClickListener {

    /**
     * One preference entry shared by all users, stored as "uid,name,gender,displayName".
     * `loadSavedOption()` accepts it only when the uid part equals the current user id.
     */
    public static final String HOT_OPTION_PREF_KEY = "my_hot_option_new";
    public static final String UNKNOWN_AREA_NAME = "未知";
    public static final String DEFAULT_AREA_CODE = "未知星球";

    public static final int GENDER_ALL = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private Context context;

    private HotOptionSelectListener selectListener;
    private View menuView;
    private Dialog dialog;

    //弹框下部性化设置项item
    private View maleView;
    private LinearLayout maleLayout;
    private ImageView maleIcon;
    private View femaleView;
    private LinearLayout femaleLayout;
    private ImageView femaleIcon;
    private View allView;
    private LinearLayout allLayout;
    private ImageView allIcon;

    private ListView areaList;
    private OptionAdapter adapter;
    /**
     * `gender` is the pending choice changed by the gender buttons. `originalGender` is the value
     * loaded by `refreshSelection()`. `notifySelected()` compares the two to tell whether anything
     * changed.
     */
    private int gender = GENDER_ALL;
    private int originalGender = GENDER_ALL;
    /**
     * Province plus city text from `Location`, written by `updateCurrentLocation()` and
     * `checkLocationChanged()`. A row gets the current-location label when this text contains that
     * row's key.
     */
    public static String currentLocation;
    static boolean locationChanged;
    /**
     * Key of the area loaded from preferences. `selectedPosition` indexes the adapter's list, not
     * the original creation order.
     */
    private String selectedArea = DEFAULT_AREA_CODE;
    private int selectedPosition;

    /**
     * Same values as the fallback that `loadSavedOption()` builds and saves when nothing usable is
     * stored.
     */
    public static final MyHotOption DEFAULT_OPTION = new MyHotOption("live", 0, "热门");
    /**
     * Matched by substring against a province name in `resolveOption()`. A hit maps the name to
     * the "other" option.
     */
    public static String[] WEST_REGION_KEYWORDS = {"内蒙古", "海南", "贵州", "西藏", "甘肃", "青海", "宁夏"};
    /**
     * Any substring hit here makes `resolveOption()` return the overseas option. This check runs
     * before all the other checks.
     */
    public static String[] FOREIGN_COUNTRY_KEYWORDS = {"美国", "加拿大", "澳大利亚", "日本", "韩国", "英国", "法国", "德国", "意大利", "西班牙", "新西兰", "马来西亚", "泰国", "越南"};

    public HotOptionMenu(Context context, HotOptionSelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /**
     * The dialog is built lazily on the first call. The saved choice is re-read on every call, so
     * edits made elsewhere through `saveOption()` show up the next time the menu opens.
     */
    public void show() {
        if (dialog == null) {
            initView(context);
        }
        refreshSelection();
        dialog.show();
        showing = this;
    }

    /**
     * Only the last shown instance is tracked, so `dismissAll()` can close at most one dialog.
     */
    private static HotOptionMenu showing;

    /** Closes the menu that was shown last, if it is still open. */
    public static void dismissAll() {
        if (showing != null && showing.dialog != null && showing.dialog.isShowing()) {
            showing.dialog.dismiss();
        }
        showing = null;
    }

    /**
     * Inflates the layout, wires the gender rows, the OK button and the area list to this
     * listener, and fills the adapter with the fixed area list. This runs once per instance.
     */
    private void initView(Context context) {
        menuView = LayoutInflater.from(context).inflate(R.layout.hot_option_menu, null);
        dialog = new Dialog(this.context, R.style.AnimationPopupWindowHotCountry);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(menuView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets the window width to the full screen width in pixels.
        lp.width = this.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);

        //性别选择区域的初始化
        femaleView = menuView.findViewById(R.id.hot_gender_female);
        allView = menuView.findViewById(R.id.hot_gender_all);
        maleView = menuView.findViewById(R.id.hot_gender_male);
        femaleLayout = (LinearLayout) menuView.findViewById(R.id.hot_layout_gender_female);
        allLayout = (LinearLayout) menuView.findViewById(R.id.hot_layout_gender_all);
        maleLayout = (LinearLayout) menuView.findViewById(R.id.hot_layout_gender_male);
        femaleLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);

        femaleIcon = (ImageView) menuView.findViewById(R.id.hot_imageview_gender_female);
        allIcon = (ImageView) menuView.findViewById(R.id.hot_imageview_gender_all);
        maleIcon = (ImageView) menuView.findViewById(R.id.hot_imageview_gender_male);

        menuView.findViewById(R.id.hot_area_ok_btn).setOnClickListener(this);

        areaList = (ListView) menuView.findViewById(R.id.hot_area_list);
        adapter = new OptionAdapter(context);
        areaList.setAdapter(adapter);

        // Tapping the row that is already selected still dismisses and notifies, so a gender
        // change alone can be applied. Tapping another row moves the selection mark to it first.
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Option option = (Option) adapter.getItem(pos);
                if (option.isSelected) {
                    dialog.dismiss();
                    if (selectListener != null) {
                        notifySelected(option.key, option.label);
                    }
                    return;
                }
                // Bounds check before clearing the old mark, because the old index comes from an
                // earlier refresh.
                if (selectedPosition > -1 && selectedPosition < adapter.getCount()) {
                    ((Option) adapter.getItem(selectedPosition)).isSelected = false;
                }

                option.isSelected = true;
                selectedPosition = pos;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                if (selectListener != null) {
                    notifySelected(option.key, option.label);
                }
            }
        });
        // The list is copied into the adapter's own list, which `refreshSelection()` later sorts
        // and reorders in place.
        List<Option> options = createAreaOptions();
        adapter.setOptions(options);

        menuView.setOnClickListener(this);
    }

    /**
     * Reloads the saved area and gender and resets the pending gender to match. The list is sorted
     * back into creation order, because an earlier call may have moved a row to the top. The row
     * whose key equals the saved name is marked, and each row's current-location flag is
     * recomputed.
     */
    private void refreshSelection() {
        //通过偏好设置（sharedPreference）中保存的上一次的选项，决定地域和性别的选中，刷新列表
        MyHotOption myMapOption = loadSavedOption();
        originalGender = myMapOption.gender;
        selectedArea = myMapOption.name;
        gender = originalGender;
        List<Option> options = adapter.getOptions();
        // Sorts by ascending `order`, so the hot row (order -1) comes first, then order 0 to 27.
        Collections.sort(options, new OptionCompare());
        int size = options.size();
        for (int i = 0; i < size; i++) {
            Option option = options.get(i);
            if (option.key.equals(selectedArea)) {
                option.isSelected = true;
                selectedPosition = i;
            } else {
                option.isSelected = false;
            }
            option.isCurrentLocation = (currentLocation != null) && (currentLocation.contains(option.key));
        }

        // The selected row is moved to the top. For example, a saved key at sorted index 3 (order
        // 2) is removed and re-inserted at index 0, and `selectedPosition` becomes 0. This keeps
        // the later OK-button lookup pointing at the selected row.
        if (selectedPosition > 0) {
            Option option = options.remove(selectedPosition);
            options.add(0, option);
            selectedPosition = 0;
        }
        adapter.notifyDataSetChanged();
        // Scrolls the list back to its first row, which after the move above holds the selected
        // area when one matched.
        areaList.setSelection(0);
        updateGenderState();
    }

    @Override
    public void onClick(View v) {
        // The gender rows only change the pending gender and its highlight. Nothing is saved or
        // reported until a row or the OK button is tapped.
        switch (v.getId()) {
            case R.id.hot_layout_gender_female:
                gender = GENDER_FEMALE;
                updateGenderState();
                break;
            case R.id.hot_layout_gender_all:
                gender = GENDER_ALL;
                updateGenderState();
                break;
            case R.id.hot_layout_gender_male:
                gender = GENDER_MALE;
                updateGenderState();
                break;
            // Handles clicks on a view with id `out_container`. `menuView` itself is registered as
            // a click source in `initView()`.
            case R.id.out_container:
                dialog.dismiss();
                break;
            case R.id.hot_area_ok_btn:
                dialog.dismiss();
                if (selectListener != null) {
                    // Reports the row at `selectedPosition` together with whatever gender is
                    // currently pending.
                    Option option = (Option) adapter.getItem(selectedPosition);
                    notifySelected(option.key, option.label);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips saving and the callback when both the area and the gender equal what was loaded. For
     * example, loaded ("live", 0) with male then chosen on the same row saves "uid,live,1,<label>"
     * and calls the listener with gender 1. Callers check that `selectListener` is not null before
     * calling.
     */
    private void notifySelected(String name, String displayName) {
        if ((selectedArea.equals(name)) && (originalGender == gender)) {
            return;
        }
        saveOption(name, gender, displayName);
        selectListener.onHotOptionSelected(name, gender, displayName);
    }

    /**
     * Keeps the three gender rows exclusive. Both the row view and its icon get the selected
     * state, for the layout's selectors.
     */
    private void updateGenderState() {
        allView.setSelected(gender == GENDER_ALL);
        femaleView.setSelected(gender == GENDER_FEMALE);
        maleView.setSelected(gender == GENDER_MALE);
        allIcon.setSelected(gender == GENDER_ALL);
        femaleIcon.setSelected(gender == GENDER_FEMALE);
        maleIcon.setSelected(gender == GENDER_MALE);
    }

    /**
     * Builds a new list on every call. The first argument is the display label, the second is the
     * key that gets saved and matched, and the third is the sort order. Each entry starts
     * unselected.
     */
    public static List<Option> createAreaOptions() {
        List<Option> options = new ArrayList<Option>();

        options.add(new Option("热门", "live", -1));
        options.add(new Option("北京", "北京市", 0));
        options.add(new Option("天津", "天津市", 1));
        options.add(new Option("上海", "上海市", 2));
        options.add(new Option("重庆", "重庆市", 3));
        options.add(new Option("河北", "河北省", 4));
        options.add(new Option("山西", "山西省", 5));
        options.add(new Option("辽宁", "辽宁省", 6));
        options.add(new Option("吉林", "吉林省", 7));
        options.add(new Option("黑龙江", "黑龙江省", 8));
        options.add(new Option("江苏", "江苏省", 9));
        options.add(new Option("浙江", "浙江省", 10));
        options.add(new Option("安徽", "安徽省", 11));
        options.add(new Option("福建", "福建省", 12));
        options.add(new Option("江西", "江西省", 13));
        options.add(new Option("山东", "山东省", 14));
        options.add(new Option("河南", "河南省", 15));
        options.add(new Option("湖北", "湖北省", 16));
        options.add(new Option("湖南", "湖南省", 17));
        options.add(new Option("广东", "广东省", 18));
        options.add(new Option("四川", "四川省", 19));
        options.add(new Option("云南", "云南省", 20));
        options.add(new Option("陕西", "陕西省", 21));
        options.add(new Option("广西", "广西壮族自治区", 22));
        options.add(new Option("新疆", "新疆维吾尔自治区", 23));
        options.add(new Option("港澳台", "港澳台", 24));
        options.add(new Option("海外", "海外", 25));
        options.add(new Option("其他", "其他", 26));
        options.add(new Option("未知", "未知星球", 27));
        return options;
    }

    /**
     * Returns the saved option only when the entry splits into exactly four comma-separated parts
     * and the first part is the current user id; the third part must parse as an int. Otherwise
     * the default hot option (gender 0) is returned and immediately saved under the current user.
     */
    public static MyHotOption loadSavedOption() {
        String saved = PreferenceManager.getString(HOT_OPTION_PREF_KEY);
        if (!TextUtils.isEmpty(saved)) {
            //发现上一次选中的选项不为空，直接拿出来用
            String[] ss = saved.split(",");
            String uid = currentUserId();
            // A display name containing a comma gives more than four parts, so that entry falls
            // back to the default.
            if (ss != null && ss.length == 4 && uid.equals(ss[0])) {
                return new MyHotOption(ss[1], Integer.parseInt(ss[2]), ss[3]);
            }
        }
        //上一次未保存任何选项，使用默认选项
        createAreaOptions();
        MyHotOption option = new MyHotOption("live", 0, "热门");
        saveOption(option.name, option.gender, option.displayName);
        return option;
    }

    //更新此刻的用户定位信息
    public static void updateCurrentLocation() {
        currentLocation = Location.getProvince() + Location.getCity();
    }

    /**
     * Re-reads the device location and takes the first area, in creation order, whose key occurs
     * in it. The caller's object is changed in place. If nothing matches, its name and display
     * name stay as they were. The result is always saved.
     */
    public static MyHotOption resolveLocationOption(MyHotOption option) {
        List<Option> options = createAreaOptions();
        updateCurrentLocation();
        for (Option opt : options) {
            //用户定位信息包含热门选项中某个地域的key
            if ((currentLocation != null) && (currentLocation.contains(opt.key))) {
                //令user地域等于该Option的地域
                option.name = opt.key;
                option.displayName = opt.label;
                break;
            }
        }
        //赋予用户此地域的选择
        saveOption(option.name, option.gender, option.displayName);
        return option;
    }

    /**
     * Maps a located province name to an option. The checks run in this order: null gives null,
     * then foreign country gives overseas, then Hong Kong, Macau or Taiwan, then the west-region
     * keywords give other. Anything else is matched by label. Gender is 0 in each new option.
     */
    public static MyHotOption resolveOption(String province_name) {
        MyHotOption option;
        if (province_name == null) {
            option = null;
        } else if (isForeignCountry(province_name)) {
            option = MyHotOption.createOverseas();
        } else if (isHongKongOrTaiwan(province_name)) {
            //定位为香港、台湾、澳门的 对应选项为港澳台 地域
            Option hongKongOption = createHongKongOption();
            option = new MyHotOption(hongKongOption.key, 0, hongKongOption.label);
        } else if(isWestRegion(province_name)) {
            option = MyHotOption.createOther();
        } else {
            // Starts as the unknown area and is replaced by the first area whose label occurs in
            // the name. For example, a name containing a province label gets that row's key and
            // label.
            option = MyHotOption.createUnknown();
            List<Option> options = createAreaOptions();
            for (Option opt : options) {
                if ((province_name == null) || (!province_name.contains(opt.label))) continue;
                option.name = opt.key;
                option.displayName = opt.label;
                break;
            }
        }
        return option;
    }

    private static boolean isWestRegion(String locationProvinceName) {
        if (locationProvinceName == null)
            return false;

        for (String keyword : WEST_REGION_KEYWORDS) {
            if (locationProvinceName.contains(keyword))
                return true;
        }
        return false;
    }

    //返回定位信息是否是国外地区
    public static boolean isForeignCountry(String locationProvinceName) {
        if (locationProvinceName == null)
            return false;

        for (String keyword: FOREIGN_COUNTRY_KEYWORDS) {
            if (locationProvinceName.contains(keyword))
                return true;
        }
        return false;
    }

    private static Option createHongKongOption() {
        return new Option("港澳台", "港澳台", 24);
    }

    /**
     * Does not check for null. `resolveOption()` calls it only after its own null check.
     */
    public static boolean isHongKongOrTaiwan(String location) {
        return (location.contains("香港")) || (location.contains("台湾")) || (location.contains("澳门"));
    }

    /**
     * Returns true and updates `currentLocation` only when the new province-plus-city text is
     * non-empty and differs from the stored one.
     */
    public static boolean checkLocationChanged() {
        String location = Location.getProvince() + Location.getCity();
        boolean changed = false;
        if (!TextUtils.isEmpty(location) && !location.equals(currentLocation)) {
            currentLocation = location;
            changed = true;
        }
        return changed;
    }

    /**
     * Overwrites the single shared entry with the current user's choice. `loadSavedOption()`
     * splits the same format on commas.
     */
    public static void saveOption(String name, int gender, String displayName) {
        String saved = currentUserId() + "," + name + "," + gender + "," + displayName;
        //保存当前用户在选项框中的选中
        PreferenceManager.putString(HOT_OPTION_PREF_KEY, saved);
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //当前的用户id
    private static String currentUserId() {
        String uid = UserUtils.getUserId();
        if (TextUtils.isEmpty(uid)) {
            //用户没登录的用游客id
            uid = "youke";
        }
        return uid;
    }

    static class ViewHolder {
        View rowView;
        TextView nameText;
        ImageView radioIcon;
    }

    /**
     * List adapter over the area rows. The list it holds is the one `getOptions()` returns, and
     * `refreshSelection()` and the item click listener mutate it directly before calling
     * `notifyDataSetChanged()`.
     */
    static class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Option> options;

        public OptionAdapter(Context context) {
            options = new ArrayList<Option>();
            inflater = LayoutInflater.from(context);
        }

        public List<Option> getOptions() {
            return options;
        }

        /**
         * Null or empty input is ignored, leaving the current rows in place.
         */
        public void setOptions(List<Option> options) {
            if ((options != null) && (options.size() > 0)) {
                this.options.clear();
                this.options.addAll(options);
            }
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.hot_option_item, parent, false);
                holder = new ViewHolder();
                holder.rowView = convertView.findViewById(R.id.hot_option_item_view);
                holder.nameText = ((TextView) convertView.findViewById(R.id.hot_option_name));
                holder.radioIcon = ((ImageView) convertView.findViewById(R.id.hot_option_radio));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Option option = options.get(position);
            if (option.isCurrentLocation) {
                holder.nameText.setText(StringUtils.getString(R.string.exploretag_current_location, new Object[]{option.label}));
            } else {
                holder.nameText.setText(option.label);
            }

            holder.radioIcon.setImageResource(R.drawable.ic_choose_bingbing);
            holder.radioIcon.setSelected(option.isSelected);

            return convertView;
        }

    }

    /**
     * One area row. The same type is used as a plain value by the static helpers, which read only
     * `key` and `label`.
     */
    static class Option {
        public String key;
        public String label;
        public int order;
        public boolean isSelected;
        public boolean isCurrentLocation;

        public Option(String label, String key, int order) {
            this(label, key, order, false, false);
        }

        public Option(String label, String key, int order, boolean isCurrentLocation, boolean isSelected) {
            this.label = label;
            this.key = key;
            this.order = order;
            this.isCurrentLocation = isCurrentLocation;
            this.isSelected = isSelected;
        }

        /**
         * Each factory repeats the label, key and order of its matching row in
         * `createAreaOptions()`, so `resolveOption()` results line up with the rows of the list.
         */
        public static Option createUnknown() {
            return new Option(UNKNOWN_AREA_NAME, DEFAULT_AREA_CODE, 27);
        }

        public static Option createOverseas() {
            return new Option("海外", "海外", 25);
        }

        public static Option createOther() {
            return new Option("其他", "其他", 26);
        }
    }

    /**
     * Orders rows by ascending `order`. Both arguments must be `Option` instances.
     */
    static class OptionCompare implements Comparator {

        public int compareGender(Option opt1, Option opt2) {
            if (opt1.order < opt2.order) {
                return -1;
            }
            return opt1.order > opt2.order ? 1 : 0;
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareGender((Option) object1, (Option) object2);
        }
    }

    public static class MyHotOption {
        public String name;
        public String displayName;
        public int gender;

        public MyHotOption(String name, int gender, String displayName) {
            this.name = name;
            this.gender = gender;
            this.displayName = displayName;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            return toString().equals(o.toString());
        }

        @Override
        public String toString() {
            return "MyMapOption{name='" + name + "', display='" + displayName + '\'' + ", gender=" + gender + '}';
        }

        public static MyHotOption createUnknown() {
            Option option = HotOptionMenu.Option.createUnknown();
            return new MyHotOption(option.key, 0, option.label);
        }

        public static MyHotOption createOverseas() {
            Option option = HotOptionMenu.Option.createOverseas();
            return new MyHotOption(option.key, 0, option.label);
        }

        public static MyHotOption createOther() {
            Option option = HotOptionMenu.Option.createOther();
            return new MyHotOption(option.key, 0, option.label);
        }
    }

    public interface HotOptionSelectListener {
        //选择地域后的回调传参
        void onHotOptionSelected(String name, int gender, String displayName);
    }

}
