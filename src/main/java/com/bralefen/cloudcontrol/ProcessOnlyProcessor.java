/*
 * Leaves applyInfo to subclasses and makes afterApply do nothing, so cached entries passed to
 * afterApply are not applied again.
 */
package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

public abstract class ProcessOnlyProcessor extends BaseControlProcessor{
    @Override
    protected abstract void applyInfo(ControlDBInfo dbInfo);
    @Override
    public void afterApply(ControlDBInfo dbInfo) {
    }
}
