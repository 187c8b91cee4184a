package com.qihoo.livecloudrefactor.hostin.main;

public class HostInConstant {
    /** How the co-hosting engine gets camera frames: from the GPU texture, or from the camera's preview callback. */
    public enum VideoCapture {
        RECORD_GPU, RECORD_ONPREVIEWFRAME
    }
}
