/*
 * FlushWorker calls this on its own thread when a flush ends.
 */
package unnamed;

/**
 * Called when the event dispatch has been completed. 
 *
 */
public interface FlushListener {
	public void onCompletedFlush(); 
}
