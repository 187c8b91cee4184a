package com.bralefen.lashou.model.list;

/**
 * One entry of the equipment pack list: its id and its property.
 */
public class EquipmentPackBean {
    public String id;
    public EquipmentProperty property;
}
