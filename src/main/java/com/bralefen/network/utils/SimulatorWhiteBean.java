package com.bralefen.network.utils;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The emulator white list: with status false, a device whose id is in list is not checked.
 */
public class SimulatorWhiteBean extends BaseBean {

    public boolean status;
    public List<ListBean> list;

    public static class ListBean {
        public String id;
    }
}
