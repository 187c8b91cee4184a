package com.badlogic.gdx;

public class Common {

    /**
     * Passed to audTimeCtrl.init when norratro opens.
     */
    public static final int TIME_COUNT = 100;

}
