/*
 * Holds test and online host lists keyed by string, passed to HttpConstant.setHostMaps.
 */
package com.bralefen.cover;

import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.List;

public class DoMainHostBean extends BaseBean {
    public HashMap<String, List<String>> test;
    public HashMap<String, List<String>> online;
}
