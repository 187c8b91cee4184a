package com.qihoo.livecloud.sdk;

/** The live-cloud SDK's debug switches, handed to it with its settings. */
public class DebugUtils {
}
