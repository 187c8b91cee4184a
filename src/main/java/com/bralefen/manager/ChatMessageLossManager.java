/*
 * Estimates chat message load from four independent rate counters and turns it into a random drop
 * policy, all held in static fields. onChatEvent, onSampleTick, onLowTick and onThirdTick each
 * count calls in their own window. Once more than 3 s have passed, each stores its count per whole
 * second and calls updateLossPercent. That method sets lossActive, lossPercent and passPercent,
 * which the shouldDrop methods read together with the current rates for each message.
 * refreshSwitch sets enabled, which the counting and drop methods check first.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.user.Robot;
import com.bralefen.utils.LivingLog;

import java.util.Random;

public class ChatMessageLossManager {

	private static final String TAG = "ChatMessageLossManager";

	// 第三类消息速率统计，每 3s 计算一次
	public static long thirdStartTime = 0;

	public static long thirdRate = 0;

	public static long thirdCount = 0;

	// 低频消息速率统计，每 3s 计算一次
	public static long lowStartTime = 0;
	public static long lowRate = 0;

	//弹幕推送消息率
	public static long windowStartTime = 0;
	public static long pushCount = 0;
	public static long pushPerSecond = 0;
	public static long lastCount = 0;
	public static long totalCount = 0;

	public static long recentMessageCount = 0;

	public static long lowCount = 0;

	// 采样消息速率统计，每 3s 计算一次
	public static long sampleStartTime = 0;
	public static long sampleRate = 0;

	public static long sampleCount = 0;

	// 额外丢弃加成，除以 100 后计入丢弃百分比
	public static long lossBonus = 0;
	/**
	 * Drop chance used by isLossHit. Rate-driven values stay below 100 before lossBonus / 100 is
	 * added, and passPercent is set to 100 minus it whenever it changes in updateLossPercent.
	 */
	public static int lossPercent = 0;
	 // 百分比
	public static int passPercent = 100;

	private static long lossMessageCount = 0;
	public static boolean lossActive = false;
	public static boolean enabled = true;
	public static String roomId;

	//收到的最小等级
	public static int minLevel = 0;
	/**
	 * Levels above this bypass shouldDropByLevel and shouldDropByRate entirely.
	 */
	public static final int MAX_LEVEL = 10;
	public static final int DEFAULT_LEVEL = MAX_LEVEL;

	// 弹幕推送消息率阈值
	public static int pushPerSecondLimit = 50;
	public static int lowRateLimit = 20;
	// 采样消息率阈值
	public static int sampleRateLimit = 30;
	// 第三类消息率阈值
	public static int thirdRateLimit =10;

	private static final Random random = new Random();

	public static void refreshSwitch() {
		String switchStr = PreferenceManagerLite.getString("chat_message_loss_switch");
		// Only the stored string "0" turns the feature off; a missing or any other value leaves it
		// on.
		if (!TextUtils.isEmpty(switchStr) && TextUtils.equals("0", switchStr)) {
			enabled = false;
		} else {
			enabled = true;
		}
	}

	public static void onChatEvent(long time) {
		if (!enabled) {
			return;
		}
		// A zero start marks an unopened window, so the first call only starts the clock and
		// counts itself.
		if(windowStartTime ==0){
			windowStartTime =time;
		}
		long delta = time - windowStartTime;
		pushCount++;
		totalCount++;
		// Example: 200 events with delta 3500 ms give 200 / 3 = 66 per second, because delta/1000
		// truncates to 3. Since delta exceeds 3000, the divisor is at least 3 and never zero.
		if (delta > 3 * 1000) {
			pushPerSecond = pushCount / (int)(delta/1000);
			updateLossPercent();
			String logStr = "ChatEvent = roomid:" + roomId
					+ " - pushPerSecond:" + pushPerSecond
					+ " - lossmessagecount:" + lossMessageCount
					+ " - count:" + totalCount
					+ " - precent:" + lossPercent;
			LivingLog.e(TAG,logStr);
			// LivingLog gets the line every window; the file log gets it only while dropping is
			// active.
			if (lossActive) {
				LogManagerLite.getInstance().e(logStr);
			}
			// Restarts the window from this event; totalCount is not cleared here, only by reset.
			windowStartTime = time;
			pushCount = 0;
		}
	}

	public static void onSampleTick(long time) {
		if (!enabled) {
			return;
		}
		if(sampleStartTime ==0){
			sampleStartTime =time;
		}
		long delta = time - sampleStartTime;
		sampleCount++;
		if (delta > 3 * 1000) {
			sampleRate = sampleCount / (int)(delta/1000);
			updateLossPercent();
			sampleStartTime = time;
			sampleCount = 0;
		}
	}

	public static void onLowTick(long time) {
		if (!enabled) {
			return;
		}
		if(lowStartTime ==0){
			lowStartTime =time;
		}
		long delta = time - lowStartTime;
		lowCount++;
		if (delta > 3 * 1000) {
			lowRate = lowCount / (int)(delta/1000);
			updateLossPercent();
			lowStartTime = time;
			lowCount = 0;
		}
	}

	public static void onThirdTick(long time) {
		if (!enabled) {
			return;
		}
		if(thirdStartTime ==0){
			thirdStartTime =time;
		}
		long delta = time - thirdStartTime;
		thirdCount++;
		if (delta > 3 * 1000) {
			thirdRate = thirdCount / (int)(delta/1000);
			updateLossPercent();
			thirdStartTime = time;
			thirdCount = 0;
		}
	}

	public static boolean updateLossPercent() {
		if (!enabled) {
			return false;
		}
		// Dropping turns on when any rate passes its limit or the bonus tops 1000. Otherwise all
		// loss state, including the bonus, is cleared.
		if (pushPerSecond > pushPerSecondLimit || lowRate > lowRateLimit || sampleRate > sampleRateLimit
				|| thirdRate > thirdRateLimit || lossBonus > 1000) {
			lossActive = true;
			long percent = lossBonus / 100;
			if (pushPerSecond > pushPerSecondLimit) {
				// With pushPerSecond 66 and limit 50, (66 - 50) * 100 / 66 = 24 by integer
				// division. So lossPercent is 24 plus the bonus share, and passPercent is 76 when
				// the bonus is below 100.
				lossPercent = (int) (percent + (pushPerSecond - pushPerSecondLimit) * 100/ pushPerSecond);
				passPercent = 100 - lossPercent;
				return true;
			}
		 // Only the first over-limit rate counts, in the order push, sample, low, third, even if a
		 // later one is further over its limit.
		 if(sampleRate > sampleRateLimit){
				lossPercent = (int) (percent + (sampleRate - sampleRateLimit) * 100/ sampleRate);
				passPercent = 100 - lossPercent;
				return true;
		} else if (lowRate > lowRateLimit) {
				lossPercent = (int) (percent + (lowRate - lowRateLimit) * 100/ lowRate);
				passPercent = 100 - lossPercent;
				return true;
			} else if (thirdRate > thirdRateLimit) {
				lossPercent = (int) (percent + (thirdRate - thirdRateLimit) * 100/ thirdRate);
				passPercent = 100 - lossPercent;
				return true;
			} else {
				// The bonus alone activates dropping but leaves lossPercent and passPercent at
				// their previous values.
				return true;
			}
		} else {
			lossActive = false;
			lossPercent = 0;
			passPercent = 100;
			lossBonus = 0;
			return false;
		}
	}

	//通过update event，执行过滤，每个level的分类
	public static boolean shouldDropByLevel(int level) {
		// Drops at random only while the low-frequency rate is over its limit; each drop is added
		// to lossMessageCount.
		if (!enabled) {
			return false;
		}
		if (!lossActive) {
			return false;
		} else {
			if (level > MAX_LEVEL) {
				return false;
			}
			if (lowRate > lowRateLimit) {
				boolean loss = isLossHit(level);
				if (loss) {
					lossMessageCount++;
				}
				return loss;
			}
			return false;
		}
	}

	/**
	 * While fewer than 200 recent messages are recorded, users at or above minLevel are kept.
	 * Otherwise uids passing Robot.isLuckyString are dropped, as is anyone below minLevel.
	 */
	public static boolean shouldDropForUser(int userLevel, String uid) {
		if (!enabled) {
			return false;
		}
		if (!lossActive) {
			return false;
		} else {
			if(recentMessageCount<200 && userLevel >= minLevel){
				return false;
			}
			if (Robot.isLuckyString(uid)) {
				return true;
			}

			if (userLevel < minLevel) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Same as shouldDropByLevel, but gated on the third-category rate instead of the low-frequency
	 * rate.
	 */
	public static boolean shouldDropByRate(int level) {
		if (!enabled) {
			return false;
		}
		if (!lossActive) {
			return false;
		} else {
			if (level > MAX_LEVEL) {
				return false;
			}
			if (thirdRate > thirdRateLimit) {
				boolean loss = isLossHit(level);
				if (loss) {
					lossMessageCount++;
				}
				return loss;
			}
			return false;
		}
	}

	public static boolean isLossHit(int level) {
		// randomInt gives 1..level+100, and a hit needs a value below lossPercent. At level 0 and
		// lossPercent 24 that is 23 of 100 values; at level 10 it is 23 of 110, so higher levels
		// drop slightly less. level must exceed -100, or nextInt rejects the bound.
		int levelPercent = randomInt(level+100);
		return levelPercent < lossPercent;
	}

	/**
	 * Leaves the window start times, the per-stream counts, the rates, passPercent and enabled
	 * untouched. Old rates therefore survive until each stream's next window closes.
	 */
	public static void reset() {
		roomId = "";
		lossActive = false;
		recentMessageCount = 0;
		minLevel = 0;
		lossBonus = 0;
		lossPercent = 0;
		lossMessageCount = 0;
		totalCount = 0;
	}

	public static int randomInt(int max) {
		// Shifts nextInt's 0..max-1 range to 1..max.
		return random.nextInt(max) + 1;
	}

}
