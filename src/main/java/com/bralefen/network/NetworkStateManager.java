/*
 * Lazily created singleton that turns system connectivity broadcasts into NetWorkBean events on
 * the app's event bus. register3 subscribes a listener to the bus and registers the receiver on
 * the application context; on each CONNECTIVITY_CHANGE the receiver builds a NetWorkBean via
 * getNetworkState and posts it. unregister2 undoes both and clears the singleton, so the next
 * getInstance returns a new manager with its own receiver.
 */
package com.bralefen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;

public class NetworkStateManager {

  private static NetworkStateManager instance;

  private NetworkStateManager() {
  }

  public static synchronized NetworkStateManager getInstance() {
    if (instance == null) {
      instance = new NetworkStateManager();
    }
    return instance;
  }

  /**
   * Bus registration is skipped for a listener that is already registered; the receiver
   * registration has no such check and runs on each call.
   */
  public void register3(Object in) {
    if (!EventBusManager.getInstance().getEventBus().isRegistered(in)) {
      EventBusManager.getInstance().getEventBus().register(in);
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    AppEnvLite.getAppContext().registerReceiver(connectivityReceiver, filter);
    
  }

  /**
   * Exceptions, such as the IllegalArgumentException Android throws for a receiver that was never
   * registered, are swallowed, and instance is cleared either way.
   */
  public void unregister2(Object in) {
	  try{
		  if (EventBusManager.getInstance().getEventBus().isRegistered(in)) {
			  EventBusManager.getInstance().getEventBus().unregister(in);
		  }
			
		  if (connectivityReceiver != null) {
		      AppEnvLite.getAppContext().unregisterReceiver(connectivityReceiver);
		  }
	  }catch (Exception e) {
	  }
	  instance = null;
  }

  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        NetWorkBean snb = getNetworkState(context);
        EventBusManager.getInstance().getEventBus().post(snb);
      }
    }
  };

  /**
   * NETWORK_NONE keeps state 0. The other types map NETWORK_2G→1, NETWORK_3G→2, NETWORK_OTHER→4
   * and NETWORK_4G→3, and anything else gives -1.
   */
  public NetWorkBean getNetworkState(Context context) {
	  NetWorkBean snb = new NetWorkBean();
      // State 0 with the first name string is the result for NETWORK_NONE, since the switch is
      // then skipped.
      snb.state = 0;
      snb.name = StringUtils.getString(R.string.jK);
      // getNetworkType is reached through HttpUtils, which inherits it from HttpUtilsLite.
      int type = HttpUtils.getNetworkType(context);
      if (type != HttpUtils.NETWORK_NONE) {
        switch (type) {
          case HttpUtils.NETWORK_2G:
            snb.state = 1;
            snb.name = StringUtils.getString(R.string.jH);
            break;
          case HttpUtils.NETWORK_3G:
            snb.state = 2;
            snb.name = StringUtils.getString(R.string.jI);
            break;
          case HttpUtils.NETWORK_OTHER:
            snb.state = 4;
            snb.name = StringUtils.getString(R.string.jN);
            break;
          case HttpUtils.NETWORK_4G:
            snb.state = 3;
            snb.name = StringUtils.getString(R.string.jJ);
            break;
          default:
            snb.state = -1;
            snb.name = StringUtils.getString(R.string.jM);
            break;
        }
      }
    return snb;
  }
}
