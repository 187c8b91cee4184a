/*
 * Stores the last known coordinates and address parts as string preferences through
 * PreferenceManagerLite, and builds display text from them. Setters write under fixed keys, and
 * getters read them back. The coordinate getters parse the stored text into doubles, and the
 * address getters join the province, city, district and loc values in a few formats.
 */
package com.bralefen.location;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

public class Location {
	public static void setLongitude(double longitude) {
		PreferenceManagerLite.setStringValue("lng", String.valueOf(longitude));
	}
	public static void setLatitude(double latitude) {
		PreferenceManagerLite.setStringValue("lat", String.valueOf(latitude));
	}
	/**
	 * Returns 0.0 when the stored text is absent or not a number, because the parse exception is
	 * swallowed.
	 */
	public static double getLongitude() {
		String longitude = PreferenceManagerLite.getStringValue("lng");
		double l = 0.0;
		try {
			l = Double.valueOf(longitude);
		} catch (Exception e) {
		}
		return l;
	}
	/**
	 * Same fallback as getLongitude: a failed parse yields 0.0.
	 */
	public static double getLatitude() {
		String latitude = PreferenceManagerLite.getStringValue("lat");
		double l = 0.0;
		try {
			l = Double.valueOf(latitude);
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * Writes all five keys on every call, storing "" for a null or empty argument, so values from
	 * an earlier call never survive.
	 */
	public static void saveAddress(String p, String c, String d, String loc, String ip) {
		if (TextUtils.isEmpty(p)) {
			PreferenceManagerLite.setStringValue(provinceKey, "");
		} else {
			PreferenceManagerLite.setStringValue(provinceKey, p);
		}
		if (TextUtils.isEmpty(c)) {
			PreferenceManagerLite.setStringValue(cityKey, "");
		} else {
			PreferenceManagerLite.setStringValue(cityKey, c);
		}
		if (TextUtils.isEmpty(d)) {
			PreferenceManagerLite.setStringValue(districtKey, "");
		} else {
			PreferenceManagerLite.setStringValue(districtKey, d);
		}
		if (TextUtils.isEmpty(loc)) {
			PreferenceManagerLite.setStringValue(locKey, "");
		} else {
			PreferenceManagerLite.setStringValue(locKey, loc);
		}
		if (TextUtils.isEmpty(ip)) {
			PreferenceManagerLite.setStringValue(ipKey, "");
		} else {
			PreferenceManagerLite.setStringValue(ipKey, ip);
		}
	}

	public static String getIp() {
		return PreferenceManagerLite.getStringValue(ipKey);
	}



	/**
	 * Unlike saveAddress, this passes the value through unchanged, without mapping null to "".
	 */
	public static void setDetail(String detail) {
		PreferenceManagerLite.setStringValue(detailKey, detail);
	}

	/**
	 * Joins the parts with no separator. The province is dropped when it contains any of the five
	 * listed names, so province "X", city "Y", district "Z" and loc "W" give "XYZW".
	 */
	public static String getFormattedAddress() {
		String province = PreferenceManagerLite.getStringValue(provinceKey);
		String city = PreferenceManagerLite.getStringValue(cityKey);
		String district = PreferenceManagerLite.getStringValue(districtKey);
		String loc = PreferenceManagerLite.getStringValue(locKey);
		String result = "";
		if (!province.contains("北京") && !province.contains("深圳") && !province.contains("上海") && !province.contains("重庆") && !province.contains("天津"))
			result += province;
		result += city;
		result += district;
		result += loc;
		return result;
	}

	public static String getProvince() {
		return PreferenceManagerLite.getStringValue(provinceKey);
	}

	public static String getCity() {
		return PreferenceManagerLite.getStringValue(cityKey);
	}

	public static String getDistrict() {
		return PreferenceManagerLite.getStringValue(districtKey);
	}

	public static String getLoc() {
		return PreferenceManagerLite.getStringValue(locKey);
	}
	
	public static String getDetail() {
		return PreferenceManagerLite.getStringValue(detailKey);
	}
	
	/**
	 * Uses the same province rule as getFormattedAddress, but only the province and city.
	 */
	public static String getProvinceCity() {
		String province = PreferenceManagerLite.getStringValue(provinceKey);
		String city = PreferenceManagerLite.getStringValue(cityKey);
		String result = "";
		if (!province.contains("北京") && !province.contains("深圳") && !province.contains("上海") && !province.contains("重庆") && !province.contains("天津"))
			result += province;
		result += city;
		return result;
	}
	
	/**
	 * Always joins province, city and district with single spaces, even when a part is empty, so
	 * it can give "P  ".
	 */
	public static String getRegionText() {
		return PreferenceManagerLite.getStringValue(provinceKey) + " " + PreferenceManagerLite.getStringValue(cityKey) + " " + PreferenceManagerLite.getStringValue(districtKey);
	}

	/**
	 * The coordinate methods above write and read these same two key strings as literals.
	 */
	public static final String longitudeKey = "lng";
	public static final String latitudeKey = "lat";
	public static final String provinceKey = "Location_province";
	public static final String cityKey = "Location_city";
	public static final String districtKey = "Location_district";
	public static final String locKey = "Location_loc";
	public static final String ipKey = "Location_ip";
	public static final String detailKey = "Location_detail";

	public static String getCityOrProvince() {   // falls back to the province when no city is stored
		String city = PreferenceManagerLite.getStringValue(cityKey);
		if (TextUtils.isEmpty(city)) {
			return PreferenceManagerLite.getStringValue(provinceKey);
		}
		return city;
	}
}
