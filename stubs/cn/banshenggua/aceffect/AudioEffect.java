// Stand-in for the banshenggua audio effect core (not served by any registry here): a pass-through that leaves the PCM samples unchanged.
package cn.banshenggua.aceffect;

public class AudioEffect {

    private boolean attached;
    private int effectParam;

    public void attachEffect() {
        attached = true;
    }

    public void detachEffect() {
        attached = false;
    }

    public void setEffectParam(int value) {
        effectParam = value;
    }

    public void setEffectParamByName(String name, float param) {
    }

    /** Processes in_samples samples of data in place and returns how many were processed. */
    public int doEffect(byte[] data, int in_samples, int samples_byte, int channels) {
        return attached ? in_samples : 0;
    }
}
