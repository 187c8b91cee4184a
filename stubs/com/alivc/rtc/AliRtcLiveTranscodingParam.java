// Stand-in for the Alibaba RTC SDK (not served by any registry here): how a channel is pushed to a live stream.
package com.alivc.rtc;

public class AliRtcLiveTranscodingParam {
    public AliRtcEngine.AliRtcLiveTranscodingMixMode mixMode;
    public AliRtcLiveTranscodingSingleParam singleParam;
}
