/*
 * A Runnable so it can be handed to a thread or handler; each run logs and calls flush on the
 * instance it was given.
 */
package unnamed;

import sdk.wappier.com.Wappier;

/**
 * Syncs the stored events with the server when a session starts.
 */
public class SyncTask implements Runnable {

	private final Wappier wappier;

	public SyncTask(Wappier wappier) {
		this.wappier = wappier;
	}

	@Override
	public void run() {
		WappierLog.debug("Syncing stored events");
		wappier.flush();
	}
}
