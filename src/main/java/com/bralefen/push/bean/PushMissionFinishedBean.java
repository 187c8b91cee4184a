package com.bralefen.push.bean;

/**
 * Push of type 158: a task of the user's is finished. It carries only the common push fields.
 */
public class PushMissionFinishedBean extends BasePushMessage {
}
