/*
 * Chooses the sung-music list behaviour for a SungMusicFragment by style number. Callers set
 * compereId and selectedId first, because createManager passes their current values into the
 * manager's constructor.
 */
package com.bralefen.kmusic.helper;

import com.bralefen.kmusic.fragment.CompereSungMusicImpl;
import com.bralefen.kmusic.fragment.SpectatorSelectedMusicImpl;
import com.bralefen.kmusic.fragment.SungMusicFragment;
import com.bralefen.kmusic.fragment.UserCompereSungMusicImpl;
import com.bralefen.kmusic.fragment.UserSelectedUserMusicImpl;

public class SungMusicFactory {

    public String compereId;
    public String selectedId;

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void setCompereId(String compereId) {
        this.compereId = compereId;
    }

    SungMusicFragment fragment = null;

    public SungMusicFactory(SungMusicFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Styles 0 to 3 map to the four implementations; styles 0 and 3 ignore selectedId, and any
     * other value falls back to the style 0 manager.
     */
    public SungMusicManager createManager(int styleType) {
        switch (styleType) {
            case 0:
                return new CompereSungMusicImpl(fragment, compereId);
            case 1:
                return new SpectatorSelectedMusicImpl(fragment, compereId,selectedId);
            case 2:
                return new UserCompereSungMusicImpl(fragment, compereId,selectedId);
            case 3:
                return new UserSelectedUserMusicImpl(fragment,compereId);
        }
        return new CompereSungMusicImpl(fragment, compereId);
    }
}
