/*
 * Shows a full-screen popup list of map regions, remembers the picked region and a gender filter
 * in preferences, and reports each pick to a HotOptionSelectListener. Static methods turn
 * free-text location strings into an Option (findOption, loadSavedOption, saveOption). Each
 * instance builds its popup on first show. Every show then reloads the saved choice, marks it
 * selected, flags options that match the current city or district as local, and moves the selected
 * row to the top. The gender value and the last location are static, so all instances and callers
 * share them.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapOptionMenu implements View.OnClickListener {

	public static final int GENDER_ALL = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	public static final String GENDER_PREF_KEY = "my_map_option_gender";
	public static final String UNKNOWN = "未知";
	public static final String UNKNOWN_PLANET = "未知星球";
	/**
	 * Shared by every instance and static caller. It is read from the "MY_MAP_OPTION_GENDER"
	 * preference when the class loads, changed by setGender and refreshList, and used by
	 * loadSavedOption and onOptionPicked.
	 */
	private static int gender = PreferenceManager.getInt("MY_MAP_OPTION_GENDER", GENDER_ALL);

	private MenuAdapter adapter;
	private ListView listView;
	private Context context;
	private PopupWindow popupWindow;
	private HotOptionSelectListener listener;
	private View contentView;
	/**
	 * Position of the selected row in the adapter list, or -1 when the saved option is not in the
	 * list, such as the unknown option.
	 */
	private int selectedIndex;
	private int selectedGender = 0;
	private String selectedName = UNKNOWN_PLANET;
	static {
		gender = PreferenceManager.getInt("MY_MAP_OPTION_GENDER", GENDER_ALL);
	}

	public MapOptionMenu(Context context, HotOptionSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Any value other than GENDER_ALL or GENDER_FEMALE is reported as male.
	 */
	public static void reportGender(Context context) {
		if (gender == GENDER_ALL) {
			EventAgentWrapper.enterGenderAll(context);
		} else if (gender == GENDER_FEMALE) {
			EventAgentWrapper.enterGenderFemale(context);
		} else {
			EventAgentWrapper.enterGenderMale(context);
		}
	}

	/**
	 * After a row tap, onOptionSelected runs once the pick is saved, and onDismissed follows from
	 * the dismissal right after it.
	 */
	public interface HotOptionSelectListener {
		void onOptionSelected(String name, int gender, String displayName);

		void onDismissed();
	}

	/**
	 * The popup is built on first use because refreshList needs the adapter and list view that
	 * createPopup creates.
	 */
	public void showAtCenter() {
		if (popupWindow == null) {
			createPopup(context);
		}
		refreshList();
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		showing = this;
	}

	/**
	 * Holds the menu most recently shown by either show method; dismissAll clears it.
	 */
	private static MapOptionMenu showing;

	/** Closes the menu that was shown last, if it is still open. */
	public static void dismissAll() {
		if (showing != null && showing.popupWindow != null && showing.popupWindow.isShowing()) {
			showing.popupWindow.dismiss();
		}
		showing = null;
	}

	public void showDropDown(View anchor) {
		if (popupWindow == null) {
			createPopup(context);
		}
		refreshList();
		// For this one device value, the top view gets a top margin of DisplayUtils.dip2px(85.0f) and
		// the popup is centered instead of dropped below the anchor.
		if ("nxt-al10".equals(DeviceUtils.deviceModelLowerCase)) {
			ViewGroup.LayoutParams topParams = topView.getLayoutParams();
			if(topParams!=null&&topParams instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)topParams;
				params.setMargins(params.leftMargin, DisplayUtils.dip2px(85.0f), params.rightMargin,params.bottomMargin);
			}
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		}else{
			popupWindow.showAsDropDown(anchor);
		}
		showing = this;
	}

	private View topView;
	/**
	 * Builds a full-screen, focusable popup and fills the adapter with the fixed option list. It
	 * runs once per instance, because both show methods call it only while popupWindow is null.
	 */
	private void createPopup(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.hx, null);
		topView=contentView.findViewById(R.id.yy);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(context.getResources().getColor(R.color.H));
		popupWindow.setBackgroundDrawable(cd);
		contentView.setOnClickListener(this);

		//动态设置fl_container rightmargin值
		View fl_container = contentView.findViewById(R.id.rr);
		// The right margin is 23% of DisplayUtils.getScreenWidth(), truncated. For example, 1080 gives 248.
		RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams)fl_container.getLayoutParams();
		int margin = (int) (DisplayUtils.getScreenWidth() * 0.23f);
		if (llParams != null) {
			llParams.rightMargin = margin;
			fl_container.setLayoutParams(llParams);
		}

		// Every dismissal is passed on to the listener, whether it comes from a row tap, a
		// background tap or dismissAll.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onDismissed();
				}
			}
		});
		listView = (ListView) contentView.findViewById(R.id.rq);
		adapter = new MenuAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Option option = (Option) adapter.getItem(position);
				// Tapping the row that is already selected skips the flag swap but still saves and
				// reports the pick. The bounds check covers selectedIndex being -1.
				if (!option.selected) {
					if (selectedIndex > -1 && selectedIndex < adapter.getCount()) {
						((Option) adapter.getItem(selectedIndex)).selected = false;
					}
					option.selected = true;
					selectedIndex = position;
					adapter.notifyDataSetChanged();
				}
				// Reports the option at selectedIndex; the dismiss that follows triggers
				// onDismissed.
				if (listener != null) {
					Option selected = (Option) adapter.getItem(selectedIndex);
					onOptionPicked(selected.name, selected.displayName);
				}
				popupWindow.dismiss();
			}
		});
		List<Option> options = getOptions();
		adapter.setOptions(options);
		// This replaces the earlier setOnClickListener(this), and a background tap still dismisses
		// the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Syncs the list with the saved choice on each show. Sorting by index first restores the
	 * getOptions order and undoes the previous move to the top. Example: with 上海 saved, it is
	 * found at position 1, removed and reinserted at 0, 北京 moves to 1, and selectedIndex becomes
	 * 0.
	 */
	private void refreshList() {
		MyMapOption option = loadSavedOption();
		selectedGender = option.gender;
		selectedName = option.name;
		gender = selectedGender;
		List<Option> localOptions = adapter.getOptions();
		Collections.sort(localOptions, new OptionCompare());
		int count = localOptions.size();
		selectedIndex = -1;
		for (int i = 0; i < count; i++) {
			Option localOption = localOptions.get(i);
			if (localOption.name.equals(selectedName)) {
				localOption.selected = true;
				selectedIndex = i;
			} else {
				localOption.selected = false;
			}
			// An option is local when its full name appears inside the current city or district
			// text.
			if (Location.getCity().contains(localOption.name) || Location.getDistrict().contains(localOption.name)) {
				localOption.isLocal = true;
			} else {
				localOption.isLocal = false;
			}
		}

		// Index 0 needs no move, and -1 means nothing matched, so neither case enters this block.
		if (selectedIndex > 0) {
			//changed to first position
			Option selectedOption = localOptions.remove(selectedIndex);
			localOptions.add(0, selectedOption);
			selectedIndex = 0;
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the top, where the selected row now sits.
		listView.setSelection(0);
	}

    /**
     * Returns null until the popup has been created, and the unknown option's display name when no
     * row is selected.
     */
    public String getSelectedDisplayName() {
        if (adapter != null) {
            if (selectedIndex < 0 || selectedIndex >= adapter.getCount()) {
                return Option.unknownOption().displayName;
            }
            return ((Option) adapter.getItem(selectedIndex)).displayName;
        }
        return null;
    }

	/**
	 * Saves before notifying and uses the shared static gender. Callers check listener for null
	 * first.
	 */
	private void onOptionPicked(String optionName, String optionDisplay) {
		saveOption(optionName, gender, optionDisplay);
		listener.onOptionSelected(optionName, gender, optionDisplay);
	}

	/**
	 * Builds a new list on each call. The first argument is the short name that findOption
	 * matches, and the second is the full name that refreshList and saveMatchingOption compare.
	 * The loop overwrites each index with the list position, so indexes run from 0 to 28 in this
	 * order.
	 */
	public static List<Option> getOptions() {
		List<Option> options = new ArrayList<Option>();
		options.add(new Option("北京", "北京市", 0));
		options.add(new Option("上海", "上海市", 2));
		options.add(new Option("广州", "广州", 2));
		options.add(new Option("深圳", "深圳", 2));
		options.add(new Option("天津", "天津市", 1));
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
		options.add(new Option("四川", "四川省", 20));
		options.add(new Option("云南", "云南省", 22));
		options.add(new Option("陕西", "陕西省", 23));
		options.add(new Option("广西", "广西壮族自治区", 26));
		options.add(new Option("新疆", "新疆维吾尔自治区", 27));
		options.add(new Option("港澳台", "港澳台", 28));
		options.add(new Option("其他", "其他", 32));
		options.add(new Option("海外", "海外", 33));

		for (int i = 0; i < options.size(); i++) {
			options.get(i).index = i;
		}
		return options;
	}

	/**
	 * Clears only the in-memory copy; the stored preference stays.
	 */
	public void resetSavedOption() {
		savedOption = null;
	}


	/**
	 * City text followed by district text. refreshLocationCache and updateCachedLocation set it,
	 * and loadSavedOption uses it when nothing is stored.
	 */
	public static String lastLocation;

	/**
	 * Captures the location right away. Then, on an IO worker, it removes a stored line that
	 * contains UNKNOWN, so the next loadSavedOption resolves from the new location. A stored
	 * unknown option contains UNKNOWN in both its name and its display name.
	 */
	public static void refreshLocationCache() {
		lastLocation = Location.getCity() + Location.getDistrict();
		JobWorker.submit_IO(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(lastLocation)) {
					String locationCache = PreferenceManager.getStringValue("my_map_option");
					if (!TextUtils.isEmpty(locationCache) && locationCache.contains(UNKNOWN)) {
						PreferenceManager.remove("my_map_option");
					}
				}
			}
		});
	}

	/**
	 * Resolves the stored line, or lastLocation when nothing is stored, and writes the result
	 * back, so each call rewrites the preference with the current user key and the shared gender.
	 * The whole stored line goes through findOption's substring matching. For "youke,上海市,0,上海",
	 * the first list entry whose short name appears in the line is 上海. A null name yields null,
	 * which falls back to the unknown option.
	 */
	public static MyMapOption loadSavedOption() {
		String localOptionInPref = PreferenceManager.getStringValue("my_map_option");
		String foundName = TextUtils.isEmpty(localOptionInPref) ? lastLocation : localOptionInPref;
		Option found = findOption(foundName);
		if (found == null) {
			found = Option.unknownOption();
		}
		MyMapOption myMapOption = new MyMapOption(found.name, gender, found.displayName);
		saveOption(myMapOption.name, myMapOption.gender, myMapOption.displayName);
		return myMapOption;
	}

	public static int getGender() {
		return gender;
	}

	/**
	 * Persists under the same key that the static field is loaded from.
	 */
	public static void setGender(int gender) {
		MapOptionMenu.gender = gender;
		PreferenceManager.putInt("MY_MAP_OPTION_GENDER", gender);
	}

	/**
	 * Checks isForeign, then isHkTwMo, then isMinorityRegion, each by substring, before scanning
	 * the list. The scan matches an option's short name and keeps the first hit in list order:
	 * "广东省广州市" contains 广州, which comes before 广东 in the list, so it resolves to 广州. Non-null
	 * input with no match returns the unknown option.
	 */
	public static Option findOption(String name) {
		if (name == null) {
			return null;
		}
		if (isForeign(name)) {
			return Option.overseasOption();
		} else if (isHkTwMo(name)) {
			return getHongKongOption();
		} else if (isMinorityRegion(name)) {
			return Option.otherOption();
		}
		List<Option> options = getOptions();
		Option found = Option.unknownOption();
		for (Option option : options) {
			if (name != null && name.contains(option.displayName)) {
				found = option;
				break;
			}
		}
		return found;
	}

	private static boolean isForeign(String location) {
		if (location == null) {
			return false;
		}
		for (String foreign : FOREIGN_COUNTRIES) {
			if (location.contains(foreign)) {
				return true;
			}
		}
        return false;
    }

    private static boolean isMinorityRegion(String location) {
        if(location == null) {
            return false;
        }
        for (String minority : MINORITY_REGIONS) {
            if(location.contains(minority)) {
                return true;
            }
        }
        return false;
    }

	public static String[] FOREIGN_COUNTRIES = {"美国", "加拿大", "澳大利亚", "日本", "韩国", "英国", "法国", "德国",
			"意大利", "西班牙", "新西兰", "马来西亚", "泰国", "越南"};

    public static String[] MINORITY_REGIONS = {"内蒙古", "海南", "贵州", "西藏", "甘肃", "青海", "宁夏"};

	/**
	 * Returns a new instance on each call. Its name matches the list's 港澳台 entry, so refreshList
	 * can select it.
	 */
	public static Option getHongKongOption() {
		return new Option("港澳台", "港澳台", 26);
	}

	public static boolean isHkTwMo(String lastLocation) {
		return TextUtils.isEmpty(lastLocation) ? false : (lastLocation.contains("香港") || lastLocation.contains("台湾") || lastLocation
                .contains("澳门"));
	}

	/**
	 * Returns true and updates lastLocation only when the new non-empty city-plus-district text
	 * differs from the cached value.
	 */
	public static boolean updateCachedLocation() {
		String locationName = Location.getCity() + Location.getDistrict();
		if (!TextUtils.isEmpty(locationName) && !locationName.equals(lastLocation)) {
			lastLocation = locationName;
			return true;
		}
		return false;
	}

	/**
	 * Stores one comma-joined line of user key, name, gender and display name, and also keeps it
	 * in savedOption.
	 */
	public static void saveOption(String name, int gender, String displayName) {
		savedOption = currentUserKey() + "," + name + "," + gender + "," + displayName;
		PreferenceManager.setStringValue("my_map_option", savedOption);
	}

	/**
	 * Saves, with GENDER_ALL, the first option in list order whose full name contains locationName
	 * or is contained in it. Empty input or no match saves nothing. For example, "上海市浦东新区" matches
	 * the 上海市 entry.
	 */
	public static void saveMatchingOption(String locationName) {
		List<Option> options = getOptions();
		for (Option option : options) {
			if (!TextUtils.isEmpty(locationName) && (locationName.contains(option.name) || option.name.contains(locationName))) {
				saveOption(option.name, GENDER_ALL, option.displayName);
				break;
			}
		}
	}

	private static String savedOption = null;

	@Override
	public void onClick(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Orders options by ascending index; refreshList uses it to restore the getOptions order.
	 */
	static class OptionCompare implements Comparator {

		@Override
		public int compare(Object obj1, Object obj2) {
			return compareByIndex((Option) obj1, (Option) obj2);
		}

		public int compareByIndex(Option o1, Option o2) {
			if (o1.index < o2.index) {
				return -1;
			} else if (o1.index > o2.index) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Falls back to a fixed guest key when there is no user id, so saved lines always start with a
	 * non-empty key.
	 */
	private static String currentUserKey() {
		String uid = UserUtils.getUid();
		return TextUtils.isEmpty(uid) ? "youke" : uid;
	}
}
