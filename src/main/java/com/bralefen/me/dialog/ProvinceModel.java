/*
 * Holds one province name and its cities; the XML handler gives each province element an empty
 * list and appends cities to it as their end tags arrive.
 */
package com.bralefen.me.dialog;

import java.util.List;

public class ProvinceModel {

	private String name; // 省的名字
	private List<CityModel> cityList; // 包含的所有市的集合

	public ProvinceModel() {
		super();
	}

	public ProvinceModel(String name, List<CityModel> cityList) {
		super();
		this.name = name;
		this.cityList = cityList;
	}

	/**
	 * 省名称
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置省名称
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取市列表
	 * @return
	 */
	public List<CityModel> getCityList() {
		return cityList;
	}

	/**
	 * 设置市列表
	 * @param cityList
	 */
	public void setCityList(List<CityModel> cityList) {
		// Stores the given list itself, so items added to it later show up through getCityList.
		this.cityList = cityList;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}

}
