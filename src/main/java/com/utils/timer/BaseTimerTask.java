package com.utils.timer;

import java.util.TimerTask;

/**
 * What a {@link BaseTimer} runs on each tick.
 */
public abstract class BaseTimerTask extends TimerTask {
}
