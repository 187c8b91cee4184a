package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * 远程配置处理器：process 把一条配置解析成 ControlDBInfo，afterApply 在配置生效（新取到或用缓存）后调用
 */
public interface ControlProcessor {

    ControlDBInfo process(String key, String value);

    default void afterApply(ControlDBInfo info) {
        onCallback(info);
    }

    default void onCallback(ControlDBInfo info) {
    }
}
