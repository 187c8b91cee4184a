/*
 * Jinzhu-rank loader that reuses the score loader's offset paging and callbacks, but sends each
 * request to the club member rank endpoint and reports the type jinzhu.
 */
package com.bralefen.fansgroup.fanslistnew.dataloader;

import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

/**
 * 粉丝团内排行，金主排行数据加载器
 */

public class FansJinzhuDataLoader extends FansScoreDataLoader {
    @Override
    protected void requestData(ModelRequestListener listener) {
        FansGroupManagerV2.requestClubMemberRank(UserUtils.getUserId(), authorId, clubId, rankType, offset, listener);
    }

    @Override
    protected String getType() {
        return "jinzhu";
    }
}
