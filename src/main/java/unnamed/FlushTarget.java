/*
 * Implementations receive a Context through init and report each flush to the FlushListener.
 */
package unnamed;

import android.content.Context;

/**
 * Sends the stored events to the event server.
 */
public interface FlushTarget {
	public void init(Context context);

	public void flush(FlushListener listener);
}
