package com.bralefen.lashou.model.list;

import android.text.TextUtils;

/**
 * The downloadable effect of an equipment: its resource url and the version that names its file
 * (or, for a mount, its unpacked folder).
 */
public class EquipmentEffectBean {
    public String url;
    public String ver;

    /** A border or medal PNG can be fetched only with both a url and a version to name the file. */
    public boolean isValidPng() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(ver);
    }

    /** A mount zip likewise needs a url and the version that names its folder. */
    public boolean isValidZip() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(ver);
    }
}
