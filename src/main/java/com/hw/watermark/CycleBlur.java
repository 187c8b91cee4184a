package com.hw.watermark;

/** The transcoder's circular blur watermark; HwTrasCtrl holds a slot for it and sets none up. */
public class CycleBlur {
}
