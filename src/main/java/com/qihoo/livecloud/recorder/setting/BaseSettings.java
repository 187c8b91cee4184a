package com.qihoo.livecloud.recorder.setting;

/** The settings that a live recording session is given (its media and its publishing). */
public interface BaseSettings {
}
