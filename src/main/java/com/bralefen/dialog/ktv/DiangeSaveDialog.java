/*
 * Save dialog whose save and delete buttons are relabelled with save-and-begin and
 * delete-and-begin text right after construction. DiangeSaveListener holds a Songs object for its
 * owner, and its onSave and onDelete do nothing unless overridden.
 */
package com.bralefen.dialog.ktv;

import android.content.Context;

import com.bralefen.R;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.utils.StringUtils;

public class DiangeSaveDialog extends SaveKTVDialog {

    public static class DiangeSaveListener implements SaveKTVListener {

        public Songs song;

        public void setSong(Songs song) {
            this.song = song;
        }

        @Override
        public void onSave() {
        }

        @Override
        public void onDelete() {
        }
    }

    public DiangeSaveDialog(Context context) {
        super(context);
        setSaveText(StringUtils.getString(R.string.dialog_save_and_begin, new Object[0]));
        setDeleteText(StringUtils.getString(R.string.dialog_delete_and_begin, new Object[0]));
    }
}
