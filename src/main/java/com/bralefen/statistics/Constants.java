/*
 * Holds the string keys and values used by the statistics code: request parameter names for the
 * room report calls, plus the event action and mic status strings. The two StringDef annotations
 * let lint check that a String parameter holds one of the listed values.
 */
package com.bralefen.statistics;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    public static final String KEY_PRID = "prid";
    public static final String KEY_UID = "uid";
    public static final String KEY_OP = "op";
    public static final String KEY_STATUS = "status";

    public static final class Event{
        public static class Status {
            //麦克风开
            public static final String MIC_ON = "mic_on";
            //麦克风关
            public static final String MIC_OFF = "mic_off";
        }
        /**
         * MIC_ON and MIC_OFF here are the same strings as in Status, so a value tested against
         * either constant matches both.
         */
        public static class Action {
            public static final String IN_ROOM = "in_room";
            //进入房间
            public static final String ENTER_ROOM = "enter_room";
            //离开房间
            public static final String LEAVE_ROOM = "leave_room";
            //正在连麦
            public static final String LINKING = "linking";
            //进入连麦
            public static final String LINK_IN = "link_in";
            //终止连麦
            public static final String LINK_END = "link_end";
            //麦克风开
            public static final String MIC_ON = Status.MIC_ON;
            //麦克风关
            public static final String MIC_OFF = Status.MIC_OFF;
        }
    }

    /**
     * Source retention only: the check happens at build time and the annotation is not kept in
     * compiled classes.
     */
    @StringDef({Event.Status.MIC_ON, Event.Status.MIC_OFF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Statuses{}

    @StringDef({Event.Action.IN_ROOM, Event.Action.ENTER_ROOM, Event.Action.LEAVE_ROOM, Event.Action.LINKING, Event.Action.LINK_IN
            , Event.Action.LINK_END, Event.Action.MIC_ON, Event.Action.MIC_OFF})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Actions{}
}
