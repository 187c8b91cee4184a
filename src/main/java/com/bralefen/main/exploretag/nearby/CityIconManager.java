/*
 * Keeps the process-wide list of configured cities and answers lookups against it. The lookups
 * match a location string to a city, find the overseas and Hong Kong/Macau/Taiwan entries by
 * title, supply a Beijing fallback and check membership by title. CityIconBean is the parcelable
 * city record used by the city screens, and ALL_CITY is an identity-compared sentinel for the
 * extra tile. The list starts empty, so lookups find nothing until setCities supplies one.
 */
package com.bralefen.main.exploretag.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.location.Location;
import com.bralefen.main.exploretag.HotOptionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityIconManager {
    private static final String OVERSEAS_TITLE = "海外";
    private static final String HK_MACAU_TAIWAN_TITLE = "港澳台";



    public static CityIconManager INSTANCE = new CityIconManager();
    private List<CityIconBean> cities = new ArrayList<>();

    public static CityIconManager getInstance(){
        return INSTANCE;
    }

    /**
     * Stores the given list itself rather than a copy, so changes the caller makes later show
     * through. Callers that edit the result of getCities therefore copy it first.
     */
    public void setCities(List<CityIconBean> cities) {
        this.cities = cities;
    }

    public List<CityIconBean> getCities() {
        return cities;
    }

    /**
     * Matches on exact equality between the title and OVERSEAS_TITLE and returns the first hit, or
     * null for a null list or no match.
     */
    public static CityIconBean findOverseasCity(List<CityIconBean> cities){
        if(cities == null)return null;
        for(CityIconBean city : cities){
            if(OVERSEAS_TITLE.equals(city.title)){
                return city;
            }
        }
        return null;
    }

    public static CityIconBean findHkMacauTaiwanCity(List<CityIconBean> cities){
        if(cities == null) return  null;
        for(CityIconBean city : cities){
            if(HK_MACAU_TAIWAN_TITLE.equals(city.title)){
                return city;
            }
        }
        return null;
    }

    /**
     * Returns the first city whose title appears anywhere in the given string, so list order
     * decides between several titles that fit. Only when none fits does it ask HotOptionMenu
     * whether the place is overseas or in Hong Kong/Macau/Taiwan and return that catch-all entry,
     * with overseas checked first. It returns null when nothing matches.
     */
    public CityIconBean findCityByName(String cityFullName) {
        CityIconBean currentCity = null;
        for (CityIconBean city : cities) {
            if (city != null && cityFullName.contains(city.title)) {
                currentCity = city;
                break;
            }
        }
        if(currentCity == null){
            boolean isHkMacauTaiwan = HotOptionMenu.isHongKongOrTaiwan(cityFullName);
            boolean isOverseas = HotOptionMenu.isForeignCountry(cityFullName);
            if (isOverseas) {
                currentCity = CityIconManager.findOverseasCity(cities);
            }else if (isHkMacauTaiwan) {
                currentCity = CityIconManager.findHkMacauTaiwanCity(cities);
            }
        }
        return currentCity;
    }

    /**
     * The configured city for the current location, else Beijing.
     */
    public static CityIconBean getLocatedCity() {
        CityIconBean city = INSTANCE.findCityByName(Location.getProvince() + Location.getCity());
        return city != null ? city : createBeijingCity();
    }

    /**
     * A new bean with an empty icon is built on each call, so it is never the same object as any
     * entry in the list.
     */
    public static CityIconBean createBeijingCity(){
        return new CityIconBean("北京","local_北京市","");
    }
    public CityIconBean findBeijingCity(){
        for (CityIconBean city : cities) {
            String pinyin = "北京";
            String name = city.title;
            if (name.contains(pinyin)) {
               return city;
            }
        }
        return null;
    }

    /**
     * Membership is decided by title alone, unlike equals, which also compares name and icon.
     */
    public boolean containsCity(CityIconBean city) {
        if(city == null||city.title == null)
            return false;
        String title = city.title;
        for(CityIconBean tempCity : cities){
            if(title.equals(tempCity.title))
                return true;
        }
        return false;
    }


    public static class CityIconBean implements Parcelable {
        private static final String ALL_TITLE = "更多";
        private static final String ALL_ICON = "location_all";
        private static final String ALL_NAME = "location_all";
        /**
         * Sentinel for the extra tile. Views compare against it with ==, so an equal copy rebuilt
         * from a Parcel does not count as this sentinel.
         */
        public static final CityIconBean ALL_CITY = new CityIconBean(ALL_TITLE, ALL_NAME, ALL_ICON);
        public static final String SELECT_CITY_PREFERENCE_KEY="select_city_preference_key";

        public String title;
        public String name;
        public String icon;
        public boolean is_hot;

        public CityIconBean() {
        }

        public CityIconBean(String title, String name, String icon) {
            this(title, name, icon, false);
        }

        public CityIconBean(String title, String name, String icon, boolean is_hot) {
            this.title = title;
            this.name = name;
            this.icon = icon;
            this.is_hot = is_hot;
        }

        /**
         * Equality covers title, name and icon but not is_hot, so a city whose hot flag changed
         * still equals the old one. hashCode uses the same three fields to stay consistent with
         * equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CityIconBean that = (CityIconBean) o;

            if (title != null ? !title.equals(that.title) : that.title != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return icon != null ? icon.equals(that.icon) : that.icon == null;
        }

        @Override
        public int hashCode() {
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (icon != null ? icon.hashCode() : 0);
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the Parcel constructor below, and is_hot is written as a
         * single byte.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeByte(this.is_hot ? (byte) 1 : (byte) 0);
        }

        protected CityIconBean(Parcel in) {
            this.title = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            this.is_hot = in.readByte() != 0;
        }

        public static final Parcelable.Creator<CityIconBean> CREATOR = new Parcelable.Creator<CityIconBean>() {
            @Override
            public CityIconBean createFromParcel(Parcel source) {
                return new CityIconBean(source);
            }

            @Override
            public CityIconBean[] newArray(int size) {
                return new CityIconBean[size];
            }
        };



        /**
         * The keys match the field names, and AllCityActivity serializes this map to JSON for the
         * saved selection.
         */
        public Object toMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("title",title);
            map.put("name",name);
            map.put("icon",icon);
            map.put("is_hot",is_hot);
            return map;
        }
    }
}
