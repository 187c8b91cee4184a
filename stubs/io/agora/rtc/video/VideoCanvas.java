// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.video;

public class VideoCanvas {
}
