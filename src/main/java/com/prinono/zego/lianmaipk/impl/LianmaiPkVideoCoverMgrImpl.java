/*
 * Holds a list of per-user video cover controllers and runs bulk operations over it.
 * bindController shows each cover whose uid the PK controller reports as in a PK and hides the
 * rest, startAll hides every cover, and stopAll stops every cover. unbindController releases the
 * covers of users in a PK and stops the others. pauseAll does the same with the controller given
 * to setPkController, and does nothing if none was set.
 */
package com.prinono.zego.lianmaipk.impl;

import android.text.TextUtils;

import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;

import java.util.ArrayList;
import java.util.List;

public class LianmaiPkVideoCoverMgrImpl implements LianmaiPkVideoCoverManager {

    public static final String TAG = "LianmaiPkVideoCover";
    private List<LianmaiPkVideoCoverController> covers = new ArrayList<>();

    public LianmaiPkVideoCoverMgrImpl() {
    }

    @Override
    public void addCover(LianmaiPkVideoCoverController cover) {
        // Null covers are dropped, but the same cover can be added more than once; removeCover,
        // using List.remove, drops only its first occurrence.
        if (cover == null) {
            return;
        }
        covers.add(cover);
    }

    @Override
    public LianmaiPkVideoCoverController getCoverByUid(String uid) {
        for (LianmaiPkVideoCoverController cover : covers) {
            // Returns the first cover whose non-empty uid equals the given one; an empty or null
            // uid, or no match, gives null.
            if (!TextUtils.isEmpty(cover.getUid())) {
                if (!TextUtils.isEmpty(uid)) {
                    if (TextUtils.equals(cover.getUid(), uid)) {
                        return cover;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void removeCover(LianmaiPkVideoCoverController cover) {
        covers.remove(cover);
    }

    @Override
    public void clearCovers() {
    }

    @Override
    public void bindController(LianmaiPkController controller) {
        if (controller == null) {
            return;
        }
        for (LianmaiPkVideoCoverController cover : covers) {
            if (cover == null) {
                continue;
            }
            // A cover is shown only if the controller reports its uid as in a PK, so a cover whose
            // user has left the PK is hidden on rebind.
            boolean playerInPk = controller.isPlayerInPk(cover.getUid());
            cover.setCoverVisible(playerInPk);
        }
    }

    @Override
    public void startAll() {
        for (LianmaiPkVideoCoverController cover : covers) {
            if (cover == null) {
                continue;
            }
            cover.setCoverVisible(false);
        }
    }

    @Override
    public void stopAll() {
        for (LianmaiPkVideoCoverController cover : covers) {
            if (cover == null) {
                continue;
            }
            cover.stopCover();
        }
    }

    private LianmaiPkController pkController;

    public void setPkController(LianmaiPkController pkController) {
        this.pkController = pkController;
    }

    @Override
    public void pauseAll() {
        unbindController(pkController);
    }

    @Override
    public void unbindController(LianmaiPkController controller) {
        if (controller == null) {
            return;
        }
        for (LianmaiPkVideoCoverController cover : covers) {
            if (cover == null) {
                continue;
            }
            boolean playerInPk = controller.isPlayerInPk(cover.getUid());
            if (playerInPk) {
                cover.releaseCover();
            } else {
                cover.stopCover();
            }
        }
    }

}
