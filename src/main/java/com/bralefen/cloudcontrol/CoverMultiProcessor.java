/*
 * Stores the value as a string preference, as the default processor does, then parses it into
 * cover items and downloads all of them with a new CoverMultiManager.
 */
package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.cover.CoverMultiItem;
import com.bralefen.cover.CoverMultiManager;

import java.util.List;

// 多封面的下载处理器
public class CoverMultiProcessor extends DefaultControlProcessor {

    @Override
    public void applyInfo(ControlDBInfo dbInfo) {
        super.applyInfo(dbInfo);
        List<CoverMultiItem> infoList = CoverMultiItem.parse(dbInfo.value);
        CoverMultiManager manager = new CoverMultiManager();
        manager.downloadAll(infoList);
    }
}
