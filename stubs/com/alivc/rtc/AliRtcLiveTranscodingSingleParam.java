// Stand-in for the Alibaba RTC SDK (not served by any registry here): the one user and stream that a single-mode live push carries.
package com.alivc.rtc;

public class AliRtcLiveTranscodingSingleParam {
    public String userId;
    public AliRtcEngine.AliRtcLiveTranscodingStreamType streamType;
}
