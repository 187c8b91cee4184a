/*
 * Keeps one process-wide time, in seconds, that only moves forward. It turns an expiry date-time
 * string into a display text and color. getInstance creates the single instance lazily and raises
 * the stored time to the device clock on every call. notifyExpireStatus measures the parsed expiry
 * against that stored time.
 */
package com.bralefen.fansgroup.viewv2;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.bralefen.fansgroup.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;

/**
 * 用于在粉丝团中更新服务器时间
 * 这个对象通过 FansGroupServerTimestamp.getInstance() 来获取
 * 需要使用的地方调用方法 notifyExpireStatus(String expireTime, CallBack callBack);
 */
public class FansGroupServerTimestamp {

  private static FansGroupServerTimestamp instance;
  /** 单位是秒 */
  private static long serverTime = 0;

  /**
   * The stored time only moves forward; a smaller time never lowers it. Values are in seconds.
   */
  static void updateServerTime(long time) {
    serverTime = Math.max(time, serverTime);
  }

  public static FansGroupServerTimestamp getInstance() {
    if (instance == null) {
      synchronized (FansGroupServerTimestamp.class) {
        if (instance == null) {
          instance = new FansGroupServerTimestamp();
        }
      }
    }
    // Calling this on each access keeps the stored time at least the current device time. A larger
    // value set earlier through updateServerTime is kept.
    instance.updateServerTime(System.currentTimeMillis() / 1000);
    return instance;
  }

  /**
   * @return 记录的服务器时间，单位是秒
   */
  static long getServerTime() {
    return serverTime;
  }

  public void notifyExpireStatus(String expireTimeStamp, CallBack callback) {
    // The parse result is in milliseconds, which is why it is divided by 1000 below.
    long t2 = TimeUtils.parseDateTimeMillis(expireTimeStamp);
    // 计算服务器当前时间与过期时间的差值
    long serverTimestamp = t2 / 1000 - getServerTime();
    // 计算显示时长的天数
    final int serverTimestamp2ShowDay = (int)(serverTimestamp / 3600 / 24);
    if (callback == null) {
      return;
    }
    // 过期日期
    String expireDateStr = TimeUtils.formatMillisWithPattern(t2 / 1000 * 1000, "yyyy-MM-dd");
    String finalInfo = "";
    int finalColor;
    // Zero or fewer seconds left shows as expired in red. From 1 second to under 7 whole days also
    // shows in red; for example, 259200 seconds is 3 days. Seven days or more shows in gray.
    if (serverTimestamp <= 0) { // 日期已经过期
      finalInfo = StringUtilsLite.getAppString(R.string.fans_group_has_expire);
      finalColor = Color.parseColor("#FF0000");
    } else if (serverTimestamp2ShowDay < 7) { // 不足7天过期
      finalInfo = expireDateStr  + " " + StringUtilsLite.getAppString(R.string.fans_group_will_expire);
      finalColor = Color.parseColor("#FF0000");
    } else {
      finalInfo = expireDateStr  + " " + StringUtilsLite.getAppString(R.string.fans_group_expire);
      finalColor = Color.parseColor("#919191");
    }
    callback.onExpireInfo(finalInfo, finalColor);
  }

  public interface CallBack {
    void onExpireInfo(String info, @ColorInt int color);
  }
}
