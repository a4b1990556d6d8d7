/*
 * Holds the event database and the events endpoint that FlushWorker reads directly from these
 * fields. init must run before flush, and flush only starts a new worker thread and returns at
 * once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class EventFlusher implements FlushTarget {

    EventDatabase database;
    String endpointUrl;

    public void init(Context context) {
       this.database = EventDatabase.getInstance(context);
       this.endpointUrl = "https://live.acme.example/sdk/events";
       try {
          // The host app may name another event server in its manifest's meta-data
          Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
          if (metaData != null) {
             // If the key is missing, the built-in default URL stays.
             this.endpointUrl = metaData.getString("wappier_events_url", this.endpointUrl);
          }
       } catch (PackageManager.NameNotFoundException e) {
          WappierLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());
       }
    }

    public void flush(FlushListener listener) {
		new Thread(new FlushWorker(this, listener)).start();
    }
}
