/*
 * Drains the events table to the server on a background thread started by EventFlusher, in batches
 * of up to 50 rows, oldest first. Each batch is serialized and posted, then pruned by the
 * per-event results in the reply. Rows the server does not answer for stay stored and are picked
 * again by the next batch or the next flush. The loop stops once the table is empty, a post fails
 * or a reply looks wrong, and then the listener is told.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.wappier.com.Wappier;

class FlushWorker implements Runnable {

	final EventFlusher flusher;
	final FlushListener listener;

	FlushWorker(EventFlusher flusher, FlushListener listener) {
		this.flusher = flusher;
		this.listener = listener;
	}

	/**
	 * Recounted before every batch, so rows deleted after the last reply shrink the loop
	 * condition.
	 */
	private int countEvents() {
		SQLiteDatabase db = flusher.database.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT count(*) FROM events", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		WappierLog.debug("Total events stored at database: " + String.valueOf(count));
		return count;
	}

	@Override
	public void run() {
		// One flush at a time in the process, so that each stored event is posted once
		synchronized (FlushWorker.class) {
			flushStoredEvents();
		}
	}

	private void flushStoredEvents() {
		// Any failure sets this and ends the loop after the current batch; without it, an
		// unanswered batch would be selected and posted again at once.
		boolean deliveryHadProblems = false;
		int batchNumber = 0;

      // Keep sending while there are events in SQL database and no batch has failed
      while (countEvents() > 0 && !deliveryHadProblems) {

				// Increment batch number
				batchNumber += 1;
				WappierLog.info("Batch number " + String.valueOf(batchNumber));
				// Pick first 50 records from db
				List<EventRecord> list = new ArrayList<EventRecord>();
				EventRecord listItem;
				SQLiteDatabase db = flusher.database.getWritableDatabase();
				// The oldest 50 rows by id; rows not deleted below come back first in the next
				// round.
				String selectQuery = "SELECT  * FROM events ORDER BY id ASC LIMIT 50";
				Cursor cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {
					do {
						listItem = new EventRecord();
						// Columns are read by position, so this relies on the events table keeping
						// the order id, category, action, time, revenue, currencyCode,
						// googleOrderId, download and first-run timestamps, createdAt, referrer.
						listItem.setId(Integer.parseInt(cursor.getString(0)));
						listItem.setCategory(cursor.getString(1));
						listItem.setAction(cursor.getString(2));
						listItem.setTime(cursor.getString(3));
						listItem.setRevenue(cursor.getString(4));
              listItem.setCurrencyCode(cursor.getString(5));
              listItem.setGoogleOrderId (cursor.getString(6));
						listItem.setDownloadTimestamp(cursor.getString(7));
						listItem.setFirstRunTimestamp(cursor.getString(8));
						listItem.setCreatedAt(cursor.getString(9));
						listItem.setReferrer(cursor.getString(10));

						list.add(listItem);
					} while (cursor.moveToNext());
				}
				cursor.close();
				EventRecord[] events = list.toArray(new EventRecord[0]);

				WappierLog.info("Sending database events...");
				// Empty only if the rows counted above were gone by the time of the select.
				if (events != null && events.length > 0) {

					// Create JSON array and endpoint url
					JSONArray array = new JSONArray();
					for (EventRecord record : events) {
						// Add package id and uuid to each event
						record.setAppPackage(Wappier.getInstance().mPackageName);
						record.setUuid(Wappier.mUUID);
						array.put(EventSerializer.toJson(record));
					}
					String endpointUrl = flusher.endpointUrl;

					// Post array to server
					WappierLog.info(endpointUrl);
					ServerResponse response = HttpPoster.post(endpointUrl, array.toString());
					// null means HttpPoster caught an exception; the rows stay stored and the
					// listener is still called.
					if (response == null) {
						WappierLog.debug("Network response is null");
						break;
					}

					int status = response.statusCode;
					// Any other status, including other 2xx codes, counts as a failed batch and
					// deletes nothing.
					if (status == 200) {

						String responseData = response.body;
						int deleted = 0;
						if (!TextUtils.isEmpty(responseData)) {
							try {
								// The reply must be a JSON array with one entry per event, each
								// holding either success.clientId, or error.code together with
								// error.clientId.
								JSONArray responseDataArray = new JSONArray(responseData);
								for (int i = 0; i < responseDataArray.length(); i++) {
									JSONObject eventResult = responseDataArray.getJSONObject(i);
									if (eventResult.has("success")) {
										JSONObject successData = eventResult.getJSONObject("success");
										if (successData.has("clientId")) {
											String id = successData.getString("clientId");
											// Delete event from db by ID
											if (!TextUtils.isEmpty(id)) {
												WappierLog.info("Deleting event with id: " + id);
												deleted += db.delete("events", "id = ?", new String[]{id});
                                         // Mark device as registered
                                          if (!Wappier.sDeviceRegistered) {
                                             Wappier.sDeviceRegistered = true;
                                             Wappier.sSessionHandler.putBoolean("is device registered", true);
                                          }
											} else {
												deliveryHadProblems = true;
											}
										} else {
											deliveryHadProblems = true;
										}
									} else if (eventResult.has("error")) {
										JSONObject errorData = eventResult.getJSONObject("error");
										if (errorData.has("code") && errorData.has("clientId")) {
											int code = errorData.getInt("code");
											String id = errorData.getString("clientId");
											// Code 904 clears the registered flag and stores the
											// server's resendAfter (or one hour) along with the
											// current time. It then deletes the event without
											// counting it and stops the flush after this reply.
											if (code == 904) {
                                             WappierLog.info("User not found. Deleting event with id: " + id);
                                             Wappier.sDeviceRegistered = false;
                                             Wappier.sSessionHandler.putBoolean("is device registered", false);
                                             if (errorData.has("resendAfter")) {
                                                long resendAfter = errorData.getLong("resendAfter");
                                                Wappier.sSessionHandler.putLong("resend after period", resendAfter);
                                             } else {
                                                Wappier.sSessionHandler.putLong("resend after period", 3600000L); // Default: 1 hour
                                             }
                                             Wappier.sSessionHandler.putLong("sent timestamp", System.currentTimeMillis());
											   db.delete("events", "id = ?", new String[]{id});
											   deliveryHadProblems = true;
											} else {
                                             // Any other error code deletes the event and counts
                                             // it, so that event is not retried.
                                             WappierLog.info("Deleting event with id: " + id);
                                             deleted += db.delete("events", "id = ?", new String[]{id});
                                          }
										} else {
											deliveryHadProblems = true;
										}
									} else {
										// An entry with neither key stops the flush, but the
										// remaining entries are still processed.
										deliveryHadProblems = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Rows deleted before the parse error stay deleted.
								deliveryHadProblems = true;
							}
						}
						// A reply that deletes no stored event ends the flush, so the batch isn't posted again
						if (deleted == 0) {
							deliveryHadProblems = true;
						}
					} else {
						WappierLog.info("acme server is unavailable. Is it up?");
						deliveryHadProblems = true;
					}
				} else {
					WappierLog.debug("No more events to send");
				}

		}
		// Runs after every exit from the loop, including the null-response break, even when
		// nothing was sent.
		listener.onCompletedFlush();
	}

}
