package unnamed;

import android.content.Context;

public class EventFlusher implements FlushTarget {

    EventDatabase database;
    String endpointUrl;

    public void init(Context context) {
       this.database = EventDatabase.getInstance(context);
       this.endpointUrl = "https://live.acme.example/sdk/events";
    }

    public void flush(FlushListener listener) {
		new Thread(new FlushWorker(this, listener)).start();
    }
}
