// Stand-in for the ipaynow payment plugin (not served by any registry here): payment SDK; a payment never completes (unpaid).
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
