// Stand-in for the SenseTime mobile SDK (not served by any registry here): one tracked body, its key points and their scores.
package com.sensetime.stmobile.model;

public class STMobileBodyInfo {
    public int id;
    public int keyPointsCount;
    public STPoint[] keyPoints = new STPoint[0];
    public float[] keyPointsScore = new float[0];
}
