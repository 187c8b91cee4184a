package com.qihoo360.replugin.model;

/** Stand-in of the maker's plug-in framework: what it knows of one installed plug-in. */
public class PluginInfo {
    private final String name;
    private final int version;
    private final boolean dexExtracted;

    public PluginInfo(String name, int version, boolean dexExtracted) {
        this.name = name;
        this.version = version;
        this.dexExtracted = dexExtracted;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDexExtracted() {
        return dexExtracted;
    }
}
