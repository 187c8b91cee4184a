package com.bralefen.location;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

public class Location {
	public static void setLongitude(double longitude) {
		PreferenceManagerLite.c("lng", String.valueOf(longitude));
	}
	public static void setLatitude(double latitude) {
		PreferenceManagerLite.c("lat", String.valueOf(latitude));
	}
	/**
	 * Returns 0.0 when the value is absent or unparsable, which is indistinguishable from a real
	 * zero coordinate.
	 */
	public static double getLongitude() {
		String longitude = PreferenceManagerLite.f("lng");
		double l = 0.0;
		try {
			l = Double.valueOf(longitude);
		} catch (Exception e) {
		}
		return l;
	}
	public static double getLatitude() {
		String latitude = PreferenceManagerLite.f("lat");
		double l = 0.0;
		try {
			l = Double.valueOf(latitude);
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * Null or empty parts are written as "", so an earlier value for that key is replaced rather
	 * than kept.
	 */
	public static void saveAddress(String p, String c, String d, String loc, String ip) {
		if (TextUtils.isEmpty(p)) {
			PreferenceManagerLite.c(provinceKey, "");
		} else {
			PreferenceManagerLite.c(provinceKey, p);
		}
		if (TextUtils.isEmpty(c)) {
			PreferenceManagerLite.c(cityKey, "");
		} else {
			PreferenceManagerLite.c(cityKey, c);
		}
		if (TextUtils.isEmpty(d)) {
			PreferenceManagerLite.c(districtKey, "");
		} else {
			PreferenceManagerLite.c(districtKey, d);
		}
		if (TextUtils.isEmpty(loc)) {
			PreferenceManagerLite.c(locKey, "");
		} else {
			PreferenceManagerLite.c(locKey, loc);
		}
		if (TextUtils.isEmpty(ip)) {
			PreferenceManagerLite.c(ipKey, "");
		} else {
			PreferenceManagerLite.c(ipKey, ip);
		}
	}

	public static String getIp() {
		return PreferenceManagerLite.f(ipKey);
	}



	public static void setDetail(String detail) {
		PreferenceManagerLite.c(detailKey, detail);
	}

	public static String getFormattedAddress() {
		String province = PreferenceManagerLite.f(provinceKey);
		String city = PreferenceManagerLite.f(cityKey);
		String district = PreferenceManagerLite.f(districtKey);
		String loc = PreferenceManagerLite.f(locKey);
		String result = "";
		// The province is left out when it contains any of these five names, so the result starts
		// with the city. Parts are joined with no separator.
		if (!province.contains("北京") && !province.contains("深圳") && !province.contains("上海") && !province.contains("重庆") && !province.contains("天津"))
			result += province;
		result += city;
		result += district;
		result += loc;
		return result;
	}

	public static String getProvince() {
		return PreferenceManagerLite.f(provinceKey);
	}

	public static String getCity() {
		return PreferenceManagerLite.f(cityKey);
	}

	public static String getDistrict() {
		return PreferenceManagerLite.f(districtKey);
	}

	public static String getLoc() {
		return PreferenceManagerLite.f(locKey);
	}
	
	public static String getDetail() {
		return PreferenceManagerLite.f(detailKey);
	}
	
	public static String getProvinceCity() {
		String province = PreferenceManagerLite.f(provinceKey);
		String city = PreferenceManagerLite.f(cityKey);
		String result = "";
		if (!province.contains("北京") && !province.contains("深圳") && !province.contains("上海") && !province.contains("重庆") && !province.contains("天津"))
			result += province;
		result += city;
		return result;
	}
	
	public static String getRegionText() {
		// Parts are always joined by single spaces, so empty parts leave extra spaces, e.g. "P  "
		// with no city or district.
		return PreferenceManagerLite.f(provinceKey) + " " + PreferenceManagerLite.f(cityKey) + " " + PreferenceManagerLite.f(districtKey);
	}

	/**
	 * Same literals that setLongitude and setLatitude use directly.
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
		String city = PreferenceManagerLite.f(cityKey);
		if (TextUtils.isEmpty(city)) {
			return PreferenceManagerLite.f(provinceKey);
		}
		return city;
	}
}
