package com.pelmevio.privacy;

import com.lidroid.xutils.BaseBean;

/**
 * A newer privacy policy: its version, the page that shows it and a summary. Posted on the bus
 * with isFinish set when the user declines it, which closes the home.
 */
public class ModifyPrivacyBean extends BaseBean {
    public String version;
    public String url;
    public String content;
    public boolean isFinish;
}
