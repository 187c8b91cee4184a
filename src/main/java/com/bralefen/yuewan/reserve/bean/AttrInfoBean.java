/*
 * Holds one attribute value, an integer id paired with its text, with plain accessors and a
 * factory that returns a fixed sample.
 */
package com.bralefen.yuewan.reserve.bean;

public class AttrInfoBean{

    private int attr_value_id;
    private String value;

    /**
     * Each call builds a new instance, so changing one sample does not affect another.
     */
    public static AttrInfoBean createMock(){
        AttrInfoBean attrInfoBean = new AttrInfoBean();
        attrInfoBean.attr_value_id = 12;
        attrInfoBean.value = "坑";
        return attrInfoBean;
    }

    public int getAttr_value_id() {
        return attr_value_id;
    }

    public void setAttr_value_id(int attr_value_id) {
        this.attr_value_id = attr_value_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
