/*
 * The intent's action is not read, so every broadcast routed here runs the same check. With no
 * active network, or one that is not connected, nothing is started, and each connected broadcast
 * calls startService again.
 */
package sdk.wappier.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sdk.wappier.com.services.WappierService;

import unnamed.AppInfo;

/**
 * Starts WappierService when a connectivity change leaves the active network connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      if (AppInfo.isConnected(context)) {
         context.startService(new Intent(context, WappierService.class));
      }
   }
}
