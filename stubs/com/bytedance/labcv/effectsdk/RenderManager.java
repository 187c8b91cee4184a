// Stand-in for the ByteDance effect SDK's render manager (not served by any registry here): keeps the composer nodes, their values and the filter that the callers set; it draws no effect. The one-letter methods are the forms the callers use.
package com.bytedance.labcv.effectsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderManager {

    private final Map<Integer, Float> intensities = new HashMap<>();
    private final List<String> composerNodes = new ArrayList<>();
    private final Map<String, Float> nodeValues = new HashMap<>();
    private String filterPath = "";
    private boolean released;

    /** Sets the intensity of the given type; true when it was taken. */
    public boolean a(int intensityType, float intensity) {
        if (released) {
            return false;
        }
        intensities.put(intensityType, intensity);
        return true;
    }

    /** Sets the composer node paths; 0 on success. */
    public int b(String[] nodePaths) {
        if (released || nodePaths == null) {
            return -1;
        }
        composerNodes.clear();
        composerNodes.addAll(Arrays.asList(nodePaths));
        return 0;
    }

    /** Sets the value of one key of a composer node; 0 on success. */
    public int a(String nodePath, String key, float value) {
        if (released || !composerNodes.contains(nodePath)) {
            return -1;
        }
        nodeValues.put(nodePath + ":" + key, value);
        return 0;
    }

    /** Sets the filter resource path; an empty path means no filter. */
    public void c(String path) {
        filterPath = path == null ? "" : path;
    }

    /** Releases the manager. */
    public void b() {
        released = true;
        composerNodes.clear();
        nodeValues.clear();
        intensities.clear();
    }
}
