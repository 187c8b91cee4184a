/*
 * Data holder for a report flag and a type string, read and written through accessors named after
 * the fields, with the rest of its behaviour inherited from BaseBean.
 */
package com.bralefen.statistics.bean;

import com.lidroid.xutils.BaseBean;

public class NeedReport extends BaseBean{
    private boolean need_report;
    private String type;

    public boolean isNeed_report() {
        return need_report;
    }

    public void setNeed_report(boolean need_report) {
        this.need_report = need_report;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
