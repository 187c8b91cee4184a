package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * 过期配置重新拉取时使用：缓存值已经回调过一次，新值只解析保存，不再回调
 */
public class EmptyCallBackControlProcessor implements ControlProcessor {
    private final ControlProcessor processor;

    public EmptyCallBackControlProcessor(ControlProcessor processor) {
        this.processor = processor;
    }

    @Override
    public ControlDBInfo process(String key, String value) {
        return processor.process(key, value);
    }

    @Override
    public void afterApply(ControlDBInfo info) {
    }
}
