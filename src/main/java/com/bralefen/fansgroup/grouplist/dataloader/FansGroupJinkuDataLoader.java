/*
 * Supplies the ranked fan list for one period by reusing the score loader's paging and callbacks,
 * changing only the request to requestUserFansTotal and the type label.
 */
package com.bralefen.fansgroup.grouplist.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

public class FansGroupJinkuDataLoader extends FansGroupScoreDataLoader {
    @Override
    protected void request(ModelRequestListener listener) {
        FansGroupManagerV2.requestUserFansTotal(UserUtils.getUserId(), rankPeriod, offset, listener);
    }

    @Override
    protected String getType() {
        return "jinku";
    }
}
