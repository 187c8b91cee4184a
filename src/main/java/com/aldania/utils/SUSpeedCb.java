package com.aldania.utils;

/** The speed at a time: its numerator (tempo) and denominator (tempo ratio). */
public interface SUSpeedCb {
    int GetSpeedTempo(long timeMS);

    int GetSpeedTempoRatio(long timeMS);
}
