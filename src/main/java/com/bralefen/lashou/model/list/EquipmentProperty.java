package com.bralefen.lashou.model.list;

/**
 * What the equipment pack list says of one mount, border, medal or title card.
 */
public class EquipmentProperty {
    public String name;
    public String desc;
    public EquipmentEffectBean effect;

    public EquipmentEffectBean getEffect() {
        return effect;
    }
}
