package com.qihoo360.replugin.base;

/** Stand-in of the maker's plug-in framework's process table: a() gives a process's pid, -1 when none runs (no plug-in process runs here). */
public class IPC {
    public static int a(String processName) {
        return -1;
    }
}
