package com.bralefen.user.safety;

/**
 * A device the account has logged in on: its name, when it was added, its id, and whether it is
 * ticked for removal in the edit list.
 */
public class DeviceBean {

    public String name;
    public String addTime;
    public boolean checked;
    public String deviceId;

    public DeviceBean(String name, String addTime, String deviceId) {
        this(name, addTime, false, deviceId);
    }

    public DeviceBean(String name, String addTime, boolean checked, String deviceId) {
        this.name = name;
        this.addTime = addTime;
        this.checked = checked;
        this.deviceId = deviceId;
    }
}
