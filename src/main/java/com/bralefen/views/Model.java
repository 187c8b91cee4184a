/*
 * Plain holder pairing a name with a list of strings; the setter stores the given list reference
 * as it is.
 */
package com.bralefen.views;

import java.util.List;

public class Model {
    private String name;
    private List<String> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
