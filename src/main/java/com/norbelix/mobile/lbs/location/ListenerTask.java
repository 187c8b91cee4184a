package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.ap.LocationParam;

/**
 * One listener's requests. Network fixes are asked on the manager's location thread, once or
 * every location interval; with GPS on, GPS fixes come as well. Results reach the listener on
 * its looper, or the main looper when none is given.
 */
class ListenerTask implements Runnable {
    boolean singleShot;

    private final IQHLocationListener listener;
    private final QHLocationClientOption option;
    private final QHLocationManager manager;
    private final Handler callbackHandler;
    private final LocationRequest request = new LocationRequest();
    private volatile boolean stopped;
    private LocationListener gpsListener;

    ListenerTask(IQHLocationListener listener, QHLocationClientOption option, QHLocationManager manager, Looper looper) {
        this.listener = listener;
        this.option = option;
        this.manager = manager;
        this.callbackHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    void start() {
        manager.getHandler().post(this);
        if (!singleShot && option.isUseGps() && manager.systemLocationManager != null) {
            gpsListener = new GpsListener();
            try {
                manager.systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        option.getGpsInterval(), option.getMinDistance(), gpsListener, manager.getHandler().getLooper());
            } catch (Exception e) {
                // No location permission: network fixes only.
                gpsListener = null;
                e.printStackTrace();
            }
        }
    }

    void stop() {
        stopped = true;
        manager.getHandler().removeCallbacks(this);
        if (gpsListener != null) {
            manager.systemLocationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        manager.init();
        LocationParam param = manager.getHotspotManager().getLocationParam();
        QHLocation location;
        if (option.isUseCache() && manager.getCurrentLocation() != null && param.equals(manager.getLocationParam())) {
            location = new QHLocation(manager.getCurrentLocation());
        } else {
            location = request.requestLocation(param, option.isNeedAddress(), true);
            if (location != null) {
                manager.setCurrentLocation(location, param);
            }
        }
        if (location != null) {
            deliver(location);
        } else {
            final int code = request.errorCode;
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped || singleShot) {
                        listener.onLocationError(code);
                    }
                }
            });
        }
        if (!singleShot && !stopped) {
            manager.getHandler().postDelayed(this, option.getLocationInterval());
        }
    }

    private void deliver(final QHLocation location) {
        manager.setLastLocation(location);
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped || singleShot) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private class GpsListener implements LocationListener {
        @Override
        public void onLocationChanged(Location fix) {
            QHLocation location = new QHLocation(LocationManager.GPS_PROVIDER);
            location.set(fix);
            location.setType(QHLocation.eLocation_Type_Gps);
            location.setCoorType("WGS84");
            if ("GCJ02".equals(option.getCoorType())) {
                InnLooperThread.convertWgs84ToGcj02(location);
            }
            deliver(location);
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChanged(provider, status, extras);
                }
            });
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
