package com.bralefen.screenrecorder;

import java.util.List;

/**
 * Told by SelectTagDialog which tags the user picked.
 */
public interface TagSelectedListener {
    void onTagsSelected(List<String> tags);
}
