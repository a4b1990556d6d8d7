/*
 * When started, it starts the SDK session and hands the stored events to an EventFlusher, which
 * posts them on its own thread; the service then stops itself at once. The flush keeps running
 * after stopSelf and reports back through onCompletedFlush, which only logs.
 */
package sdk.wappier.com.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import sdk.wappier.com.Wappier;

import unnamed.EventFlusher;
import unnamed.FlushListener;
import unnamed.WappierLog;

public class WappierService extends Service implements FlushListener {

   private EventFlusher mFlushLayer;

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCompletedFlush() {
      WappierLog.info("******* Flushed events *******");
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.d("acme SDK", "Connected to network. Flushing database events (if any)");

      // Start the SDK session once the device is connected
      Wappier.getInstance().startSession(this);

      // Send train of events from db to server
      mFlushLayer = new EventFlusher();
      // init must run before flush, which reads the database and URL that init sets.
      mFlushLayer.init(this);
      mFlushLayer.flush(this);
      stopSelf();
      return super.onStartCommand(intent, flags, startId);
   }

}
