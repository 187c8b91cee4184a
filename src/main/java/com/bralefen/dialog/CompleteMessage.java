/*
 * Maps a dynamic-loading completion type to a user-facing error string, through either an
 * instance's toString or the static describe, which use the same mapping. Both network types share
 * one message and lack of disk space has its own. Every other type falls back to the
 * initialization error.
 */
package com.bralefen.dialog;

import com.bralefen.R;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.utils.StringUtils;

public class CompleteMessage {
    private final DynamicLoadListener.CompleteType type;

    /**
     * Package-private, so only code in this package can wrap a type.
     */
    CompleteMessage(DynamicLoadListener.CompleteType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        switch (type) {
            case NETWORK_ERROR:
                return StringUtils.getString(R.string.dialog_net_error);
            case NO_NETWORK_ERROR:
                return StringUtils.getString(R.string.dialog_net_error);
            case NO_DISK_FREE_SPACE:
                return StringUtils.getString(R.string.dialog_no_disk);
            default:
                return StringUtils.getString(R.string.dialog_init_error);
        }
    }

    public static String describe(DynamicLoadListener.CompleteType type) {
        switch (type) {
            case NETWORK_ERROR:
                return StringUtils.getString(R.string.dialog_net_error);
            case NO_NETWORK_ERROR:
                return StringUtils.getString(R.string.dialog_net_error);
            case NO_DISK_FREE_SPACE:
                return StringUtils.getString(R.string.dialog_no_disk);
            default:
                return StringUtils.getString(R.string.dialog_init_error);
        }
    }
}
