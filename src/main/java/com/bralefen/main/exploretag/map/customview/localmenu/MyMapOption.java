/*
 * Holds a resolved map choice, made up of a name, a display name and a gender, as returned by
 * MapOptionMenu.loadSavedOption. It has factories for the unknown and other choices and checks for
 * the unknown state.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

public class MyMapOption {
    public String name;
    public String displayName;
    public int gender;

    public MyMapOption(String name, int gender, String displayName) {
        this.name = name;
        this.gender = gender;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return "MyMapOption{" +
                "name='" + name + '\'' +
                ", display='" + displayName + '\'' +
                ", gender=" + gender +
                '}';
    }

    public static MyMapOption createDefault() {
        Option option = Option.unknownOption();
        return new MyMapOption(option.name, MapOptionMenu.GENDER_ALL, option.displayName);
    }

    /**
     * Prefixes the name, for example "local_北京市".
     */
    public String getKey() {
        return LOCAL_PREFIX + name;
    }

    public static final String LOCAL_PREFIX = "local_";

    /**
     * True only when both fields match the unknown option; isDisplayUnknown checks the display
     * name alone.
     */
    public boolean isUnknownPlanet() {
        return MapOptionMenu.UNKNOWN_PLANET.equals(name) && MapOptionMenu.UNKNOWN.equals(displayName);
    }

    public static MyMapOption createOther() {
        Option option = Option.otherOption();
        return new MyMapOption(option.name, MapOptionMenu.GENDER_ALL, option.displayName);
    }

    public boolean isDisplayUnknown() {
        return MapOptionMenu.UNKNOWN.equals(displayName);
    }
}
