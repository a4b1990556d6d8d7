/*
 * Keeps one helper per process, created from the application context so no activity is held; later
 * getInstance calls ignore their context. In index order as created, category is column 1 and
 * referrer column 10. onCreate runs only when events.db does not exist yet, so editing it leaves
 * existing databases with their old columns while the version stays 1.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events table, one helper for the process. FlushWorker reads the columns by index, in the
 * order in which they are created here.
 */
public class EventDatabase extends SQLiteOpenHelper {

	static EventDatabase instance;

	private EventDatabase(Context context) {
		super(context, "events.db", null, 1);
	}

	public static synchronized EventDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new EventDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		WappierLog.debug("Creating events table");
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, action TEXT, time TEXT, "
				+ "revenue TEXT, currencyCode TEXT, googleOrderId TEXT, downloadTimeStamp TEXT, firstRunTimeStamp TEXT, "
				+ "createdAt TEXT, referrer TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
