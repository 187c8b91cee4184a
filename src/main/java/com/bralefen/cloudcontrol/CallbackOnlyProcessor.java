/*
 * Fixes applyInfo as a final no-op, so subclasses react to a record only through onCallback.
 */
package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * 只有处理回调的处理器，对应方法{@code onCallback(ControlDBInfo info)}
 */
public abstract class CallbackOnlyProcessor extends BaseControlProcessor {
    @Override
    protected final void applyInfo(ControlDBInfo info){
    }
}
