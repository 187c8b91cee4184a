// Stand-in for the ByteDance effect SDK (not served by any registry here): the intensity type ids that the callers pass.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {

    public enum IntensityType {
        Filter(12);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
