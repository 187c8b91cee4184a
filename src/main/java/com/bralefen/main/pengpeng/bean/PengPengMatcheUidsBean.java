package com.bralefen.main.pengpeng.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The uids the user is matched with; callers use only its envelope.
 */
public class PengPengMatcheUidsBean extends BaseBean {
}
