package com.bralefen.ogre.model;

import org.json.JSONObject;

/**
 * One step of a 3D gift's animate schedule: after time seconds, the gift switches to track.
 */
public class Ogre3DAnimate {
    public float time;
    public int track;

    public static Ogre3DAnimate fromJson(JSONObject json) {
        Ogre3DAnimate animate = new Ogre3DAnimate();
        animate.time = (float) json.optDouble("time", 0);
        animate.track = json.optInt("track");
        return animate;
    }
}
