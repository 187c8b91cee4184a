/*
 * Holds the four startup settings an app passes in, and converts them to and from a JSON string.
 * toJson writes each field under a prefixed key. restore reads the same keys back into a new
 * instance. Neither method throws: failures are swallowed.
 */
package com.qihoo.qchat.config;

import org.json.JSONObject;

public class InitConfig
{
    /**
     * 应用ID
     */
    public int appID = 1;

    /**
     * 应用包名
     */
    public String appPackageName = null;

    /**
     * 设备ID
     */
    public String deviceID = null;

    /**
     * log文件夹路径
     */
    public String logDirPath = null;

    /**
     * Fields are assigned as given, with no validation; null strings are allowed.
     */
    public InitConfig(int appID, String appPackageName, String deviceID, String logDirPath)
    {
        this.appID = appID;
        this.appPackageName = appPackageName;
        this.deviceID = deviceID;
        this.logDirPath = logDirPath;
    }

    @Override
    public String toString()
    {
        return String.format("InitConfig --> appID:%s, appPackageName:%s, deviceID:%s, logDirPath:%s",
                             appID, appPackageName, deviceID, logDirPath);
    }


    /**
     * org.json drops a key whose value is null, so null fields are left out of the output. Any
     * exception leaves a partial object that is still returned.
     */
    public String toJson()
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put(mKeyAppID, appID);
            jsonObject.put(mKeyAppPackageName, appPackageName);
            jsonObject.put(mKeyDeviceID, deviceID);
            jsonObject.put(mKeyLogDirPath, logDirPath);
        }
        catch (Throwable e)
        {

        }

        return jsonObject.toString();
    }

    /**
     * Returns null for null or malformed input, since any Throwable is caught. Missing keys read
     * back as 0 or "". Example: InitConfig(5, null, "d", null) serializes to only AppID and
     * DeviceID, and restores with appPackageName and logDirPath as "".
     */
    public static InitConfig restore(String jsonData)
    {
        InitConfig initConfig = null;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonData);

            int appID;
            String appPackageName;
            String deviceID;
            String logDirPath;

            appID = jsonObject.optInt(mKeyAppID);
            appPackageName = jsonObject.optString(mKeyAppPackageName);
            deviceID = jsonObject.optString(mKeyDeviceID);
            logDirPath = jsonObject.optString(mKeyLogDirPath);

            initConfig = new InitConfig(appID, appPackageName, deviceID, logDirPath);
        }
        catch (Throwable e)
        {

        }

        return initConfig;
    }


    /**
     * These key names must match between toJson and restore; JSON written earlier is read back
     * with them.
     */
    private static String mKeyAppID = "InitConfig_AppID";

    private static String mKeyAppPackageName = "InitConfig_AppPackageName";

    private static String mKeyDeviceID = "InitConfig_DeviceID";

    private static String mKeyLogDirPath = "InitConfig_LogDirPath";
}
