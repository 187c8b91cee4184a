package com.bralefen.lashou.model.list;

/**
 * The "data" of the equipment pack list response: the list and its version.
 */
public class LaShouListBean {
    public String version;
    public EquipmentPackList equipment_pack_list;
}
