package com.bralefen.main.media.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the device's media, as the gallery lists it: its name, its items newest first,
 * and how many of them are picked.
 */
public class LocalMediaFolder {
    public String name;
    public List<LocalMediaData> mediaList = new ArrayList<>();
    public int selectedCount;

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public int getCount() {
        return mediaList.size();
    }
}
