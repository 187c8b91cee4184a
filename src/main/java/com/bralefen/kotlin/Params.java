package com.bralefen.kotlin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters: subclasses put the query values into the map (getParams()[key] = value,
 * paramMap[key] or paramMap()[key]) and the services send asMap() with the request. All the getters give
 * the same map.
 */
public class Params {
    private final Map<String, String> params = new LinkedHashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getParamMap() {
        return params;
    }

    public Map<String, String> paramMap() {
        return params;
    }

    public Map<String, String> getMap() {
        return params;
    }

    public Map<String, String> asMap() {
        return params;
    }
}
