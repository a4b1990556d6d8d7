/*
 * Writes one row to the events table for each tracked action. Each row carries a category string,
 * the recording time and the referrer; any column a method does not set is left null. FlushWorker
 * later reads these rows back, posts them and deletes the ones the server accepts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EventRecorder {
	/**
	 * Set by init; every save method dereferences it, so init must be called first.
	 */
	private EventDatabase dbHelper;

	public EventRecorder() {
	}

	public void savePurchaseEvent(double revenue, String currencyCode, String googleOrderId, String referrer) {
		Log.d("acme SDK", "Saving in-app action event to db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("category", "PURCHASE");
		// Stored as text: String.valueOf(0.99) gives "0.99", and a whole amount such as 5 gives
		// "5.0".
		initialValues.put("revenue", String.valueOf(revenue));
      initialValues.put("currencyCode", currencyCode);
      initialValues.put("googleOrderId", googleOrderId);
		// Epoch milliseconds as text; it is sent later as the event timestamp "ts".
		initialValues.put("createdAt", String.valueOf(System.currentTimeMillis()));
		initialValues.put("referrer", referrer);

		// insert returns the new row id, or -1 if the row could not be written; the value is only
		// logged.
		long insert = db.insert("events", null, initialValues);
		Log.d("acme SDK", "Saved to db: " + String.valueOf(insert));
	}

	public void init(Context context) {
		dbHelper = EventDatabase.getInstance(context);
	}

	public void saveOpenEvent(String referrer) {
		Log.d("acme SDK", "Saving open event to db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("category", "OPEN");
		initialValues.put("createdAt", String.valueOf(System.currentTimeMillis()));
		initialValues.put("referrer", referrer);

		long insert = db.insert("events", null, initialValues);
		Log.d("acme SDK", "Saved to db: " + String.valueOf(insert));
	}

	public void saveTimeSpentEvent(String time, String referrer) {
		Log.d("acme SDK", "Saving track time event to db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("category", "TIME_SPENT");
		initialValues.put("time", time);
		initialValues.put("createdAt", String.valueOf(System.currentTimeMillis()));
		initialValues.put("referrer", referrer);

		long insert = db.insert("events", null, initialValues);
		Log.d("acme SDK", "Saved to db: " + String.valueOf(insert));
	}

	public void saveFirstRunEvent(String downloadTimestamp, String firstRunTimestamp, String referrer) {
		Log.d("acme SDK", "Saving first run event to db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("category", "FIRST_RUN");
		// The download and first-run values are stored as given; this class does not check or
		// format them.
		initialValues.put("downloadTimeStamp", downloadTimestamp);
		initialValues.put("firstRunTimeStamp", firstRunTimestamp);
		initialValues.put("createdAt", String.valueOf(System.currentTimeMillis()));
		initialValues.put("referrer", referrer);

		long insert = db.insert("events", null, initialValues);
		Log.d("acme SDK", "Saved to db: " + String.valueOf(insert));
	}

	public void saveInAppActionEvent(String action, String referrer) {
		Log.d("acme SDK", "Saving in-app action event to db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		// The caller's action name, sent later under "ac".
		initialValues.put("category", "INAPP_ACTION");
		initialValues.put("action", action);
		initialValues.put("createdAt", String.valueOf(System.currentTimeMillis()));
		initialValues.put("referrer", referrer);

		long insert = db.insert("events", null, initialValues);
		Log.d("acme SDK", "Saved to db: " + String.valueOf(insert));
	}
}
