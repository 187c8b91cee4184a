/*
 * A SAX handler that turns province elements and the city elements nested in them into
 * ProvinceModel objects, taking each name from the element's first attribute by position. A
 * province is added to the result when its end tag is seen, after all its cities have been
 * appended. getProvinces is therefore complete only after parsing finishes.
 */
package com.bralefen.me.dialog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {

	/**
	 * 默认构造方法
	 */
	public XmlParserHandler() {

	}

	// 存储所有的解析对象
	private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();

	public List<ProvinceModel> getProvinces() {
		return provinces;
	}

	/**
	 * Both objects are replaced on the first matching start tag. A city element must sit inside a
	 * province element, because this initial ProvinceModel has no city list.
	 */
	ProvinceModel currentProvince = new ProvinceModel();
	CityModel currentCity = new CityModel();

	// 开始解析xml文档
	@Override
	public void startDocument() throws SAXException {

	}

	// 元素开始时调用，创建省或市对象
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			// 创建一个新的province对象
			currentProvince = new ProvinceModel();
			currentProvince.setName(attributes.getValue(0));
			currentProvince.setCityList(new ArrayList<CityModel>());
		} else if (qName.equals("city")) {
			currentCity = new CityModel();
			currentCity.setName(attributes.getValue(0));
		}
	}

	/**
	 * 元素内的字符数据，不做处理
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	/**
	 * 元素结束时调用
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (qName.equals("city")) {
			// 该城市添加完成后，给省添加数据
			currentProvince.getCityList().add(currentCity);

		} else if (qName.equals("province")) {
			// 该省添加完成后，给所有的省添加数据
			provinces.add(currentProvince);
		}
	}
}
