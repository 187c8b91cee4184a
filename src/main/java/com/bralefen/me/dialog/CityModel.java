/*
 * Holds one city name, which the XML handler fills from a city element's first attribute and the
 * picker later copies into its city arrays.
 */
package com.bralefen.me.dialog;

public class CityModel {

	private String name;

	public CityModel() {
		super();
	}

	public CityModel(String name) {
		super();
		this.name = name;
	}

	/**
	 * 获取城市名称
	 *
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置城市名称
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return "CityModel [name=" + name + ",]";
	}

}
