package com.norbelix.mobile.lbs.location.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Gathers the Wi-Fi access points and cells around the device. Each snapshot asks for a new
 * Wi-Fi scan, so the next one sees fresher results. Without the location permission the lists
 * stay empty.
 */
public class HotspotManager {
    /** The hotspot the app says the device is on; sent with each request. */
    public String hotspotId;

    private final WifiManager wifiManager;
    private final TelephonyManager telephonyManager;
    private volatile boolean started;

    public HotspotManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void start() {
        started = true;
        scan();
    }

    public void stop() {
        started = false;
    }

    public LocationParam getLocationParam() {
        LocationParam param = new LocationParam();
        param.hotspotId = hotspotId;
        try {
            List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    param.wifis.add(r.BSSID + "," + r.level);
                }
            }
        } catch (Exception e) {
            Util.log("wifi scan results: " + e.getMessage());
        }
        try {
            List<CellInfo> infos = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
            if (infos != null) {
                for (CellInfo info : infos) {
                    String cell = cellOf(info);
                    if (cell != null) {
                        param.cells.add(cell);
                    }
                }
            }
        } catch (Exception e) {
            Util.log("cell info: " + e.getMessage());
        }
        scan();
        return param;
    }

    private void scan() {
        try {
            if (started && wifiManager != null) {
                wifiManager.startScan();
            }
        } catch (Exception e) {
            Util.log("wifi scan: " + e.getMessage());
        }
    }

    private static String cellOf(CellInfo info) {
        if (info instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
            return id.getMcc() + "," + id.getMnc() + "," + id.getLac() + "," + id.getCid() + ","
                    + ((CellInfoGsm) info).getCellSignalStrength().getDbm();
        }
        if (info instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
            return id.getMcc() + "," + id.getMnc() + "," + id.getLac() + "," + id.getCid() + ","
                    + ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
        }
        if (info instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
            return id.getMcc() + "," + id.getMnc() + "," + id.getTac() + "," + id.getCi() + ","
                    + ((CellInfoLte) info).getCellSignalStrength().getDbm();
        }
        return null;
    }
}
