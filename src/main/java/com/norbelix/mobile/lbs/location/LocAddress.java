/*
 * Holds the structured address attached to a QHLocation and converts it to and from JSON using
 * snake_case keys such as street_number and aoi_category. LocationRequest builds one with fromJson
 * directly from the server's result object, so the address keys sit beside fields like location
 * and radius. toJson writes the same fifteen keys back, which makes the two methods a round trip.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain mutable bean with no validation: setters accept null or empty strings. fromJson stores
 * empty strings rather than null, so a caller testing whether a part is present should check for
 * both.
 */
public class LocAddress implements Serializable {
    /**
     * Pinned so that compatible field changes do not alter the serialized class identity.
     */
    private static final long serialVersionUID = 8834962483656049175L;

    private String country;
    private String countryCode;
    private String province;
    private String city;
    private String district;
    private String township;
    private String village;
    private String street;
    private String adcode;
    private String streetNumber;
    private String area;
    private String aoi;
    private String aoiCategory;
    private String building;
    /**
     * Free-text description; QHLocation.getAddrStr returns this value, or an empty string when no
     * address is attached.
     */
    private String addrDesc;

    /**
     * Leaves every field null, which toJson then omits.
     */
    public LocAddress() {
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAoi() {
        return aoi;
    }

    public void setAoi(String aoi) {
        this.aoi = aoi;
    }

    public String getAoiCategory() {
        return aoiCategory;
    }

    public void setAoiCategory(String aoiCategory) {
        this.aoiCategory = aoiCategory;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getAddrDesc() {
        return addrDesc;
    }

    public void setAddrDesc(String addrDesc) {
        this.addrDesc = addrDesc;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    @Override
    public String toString() {
        return "QHAddress [country=" + country + ", province=" + province + ", city=" + city + ", district="
                + district + ", township=" + township + ", village=" + village + ", street=" + street
                + ", street_number=" + streetNumber + ", area=" + area + ", aoi=" + aoi + ", aoi_category="
                + aoiCategory + ", building=" + building + ", addr_desc=" + addrDesc
                + ", adcode=" + adcode + ",country_code" + countryCode + "]";
    }

    /**
     * Expects a non-null object; a null argument throws NullPointerException at the first
     * optString call. optString yields an empty string for absent keys, so every field of the
     * result is non-null. For example, {"city":"X"} gives city "X" and "" for the other fourteen
     * fields.
     */
    public static LocAddress fromJson(JSONObject object) {
        LocAddress address = new LocAddress();
        // Keys map one to one onto setters. A new field needs a matching line here and in toJson
        // to survive the round trip.
        address.setCountry(object.optString("country"));
        address.setCountryCode(object.optString("country_code"));
        address.setProvince(object.optString("province"));
        address.setCity(object.optString("city"));
        address.setDistrict(object.optString("district"));
        address.setTownship(object.optString("township"));
        address.setVillage(object.optString("village"));
        address.setStreet(object.optString("street"));
        address.setStreetNumber(object.optString("street_number"));
        address.setArea(object.optString("area"));
        address.setAoi(object.optString("aoi"));
        address.setAoiCategory(object.optString("aoi_category"));
        address.setBuilding(object.optString("building"));
        address.setAddrDesc(object.optString("addr_desc"));
        address.setAdcode(object.optString("adcode"));
        return address;
    }

    /**
     * Fields that are still null, as in a freshly constructed instance, are dropped, because
     * Android's JSONObject.put removes the key for a null value. An address produced by fromJson
     * writes all fifteen keys.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("country", getCountry());
            object.put("country_code", getCountryCode());
            object.put("province", getProvince());
            object.put("city", getCity());
            object.put("district", getDistrict());
            object.put("township", getTownship());
            object.put("village", getVillage());
            object.put("street", getStreet());
            object.put("street_number", getStreetNumber());
            object.put("area", getArea());
            object.put("aoi", getAoi());
            object.put("aoi_category", getAoiCategory());
            object.put("building", getBuilding());
            object.put("addr_desc", getAddrDesc());
            object.put("adcode", getAdcode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
