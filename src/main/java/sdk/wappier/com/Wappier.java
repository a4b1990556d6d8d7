/*
 * Singleton that records app analytics events (first run, open, custom action, purchase,
 * foreground time) through mDatabaseLayer and sends them through mFlushLayer. startSession must
 * run first. It sets the shared static context, the preferences store, the device identifiers and
 * both layers, then starts a sync thread. Most track methods save at once when the device is
 * registered. Otherwise they save only if timeElapsed finds that the resend period stored in
 * preferences has passed since the last send timestamp. onResume and onPause mark the bounds of
 * foreground time, and every onPause also flushes.
 */
package sdk.wappier.com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class Wappier implements unnamed.FlushListener {

    /**
     * In milliseconds; onPause writes foreground time only once the accumulated total exceeds
     * this, that is, more than 15 seconds.
     */
    public static final int MIN_TIME = 15000;
    public static unnamed.EventFlusher mFlushLayer;
    public static unnamed.EventRecorder mDatabaseLayer;
    private static Wappier instance = null;
    public static String mUUID;
    public String mPackageName;

    /**
     * Defaults to true and is overwritten from preferences by initialize. When it is false, flush
     * and the track methods (except trackFirstRun) wait for timeElapsed.
     */
    public static boolean sDeviceRegistered = true;
    public static String sAndroidId;
    public static String sDeviceId;
    public static String sMACAddress;
    public static String sCountryCode;
    public static Context sContext;
    public static String sLanguage;
    public static double sLongitude;
    public static double sLatitude;
    public static String sAppVersion;

    public static String sCampaign;
    public static String sReferrer;
    public static String sCarrier;
    public static unnamed.PrefsStore sSessionHandler;

    /**
     * Start of the current foreground stretch, set by onResume and by initialize.
     */
    private static long onResumeTime;
    /**
     * Foreground milliseconds not yet written. The total carries across pauses until it exceeds
     * MIN_TIME.
     */
    private static long time;

    protected Wappier() {}

    public static Wappier getInstance() {

        if (instance == null)
            instance = new Wappier();

        return instance;
    }

    /**
     * Returns false as well when the app's own package info cannot be looked up.
     */
    private boolean getMetaDataBoolean(String key) {

        boolean config = false;

        try {

            ApplicationInfo appInfo;

            appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);

            // A key that is missing from meta-data, or a manifest with no meta-data, gives false.
            config = appInfo.metaData != null && appInfo.metaData.getBoolean(key);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * A numeric manifest value is stored as an int, so when getString finds no string the int is
     * read and turned into text. A missing key therefore gives "0", because getInt returns 0. A
     * manifest with no meta-data bundle throws inside the try and gives null.
     */
    private String getMetaDataString(String key) {

        String value = null;

        try {

            ApplicationInfo appInfo = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;

            if ((value = bundle.getString(key)) == null)
                value = String.valueOf(bundle.getInt(key));

        } catch (PackageManager.NameNotFoundException e) {

            unnamed.WappierLog.error("Failed to load meta-data, NameNotFound: " + e.getMessage());

        } catch (NullPointerException e) {

            unnamed.WappierLog.error("Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        return value;
    }

    /**
     * With a null context nothing is set, so later track calls only log "Context is null".
     */
    private void initialize(Context context) {

        unnamed.WappierLog.info("Initialization timestamp: " + String.valueOf(System.currentTimeMillis()));

        if (context == null) {
            unnamed.WappierLog.info("Application context is null");
        } else {

            sContext = context;

            sSessionHandler = new unnamed.PrefsStore(sContext.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));

            android.location.Location location;

            // Timing restarts at initialization, so the first foreground stretch counts from here
            // even without an onResume call.
            onResumeTime = System.currentTimeMillis();
            time = 0;

            unnamed.WappierLog.setEnabled(getMetaDataBoolean("wappier_debug"));

            sDeviceRegistered = sSessionHandler.getBoolean("is device registered", true);

            sReferrer = sSessionHandler.getString("referrer");

            // The UUID is generated once, stored in preferences and reused on later starts.
            String uuid = sSessionHandler.getString("uuid");

            if (uuid == null) {
                mUUID = new unnamed.DeviceIdentity(context).getDeviceUuid().toString();
                sSessionHandler.putString("uuid", mUUID);
            } else {
                mUUID = uuid;
            }

            mPackageName = sContext.getPackageName();
            location = ((android.location.LocationManager) sContext.getSystemService(sContext.LOCATION_SERVICE)).getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            // With no last known network location, both coordinates fall back to 0.
            sLongitude   = (location == null) ? 0 : location.getLongitude();
            sLatitude    = (location == null) ? 0 : location.getLatitude();
            sCarrier     = ((android.telephony.TelephonyManager)sContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            sLanguage    = java.util.Locale.getDefault().getLanguage();
            sCountryCode = java.util.Locale.getDefault().getCountry();
            sAndroidId   = android.provider.Settings.Secure.getString(sContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            try {
                sDeviceId    = ((android.telephony.TelephonyManager)sContext.getSystemService(sContext.TELEPHONY_SERVICE)).getDeviceId();
            } catch (SecurityException e) {
                // Without the phone-state permission, recent Android versions give no device id.
                sDeviceId    = null;
            }
            sMACAddress  = ((android.net.wifi.WifiManager) sContext.getSystemService(sContext.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            sAppVersion  = unnamed.AppInfo.getAppVersion(sContext);

            mDatabaseLayer = new unnamed.EventRecorder();
            mDatabaseLayer.init(sContext);

            mFlushLayer = new unnamed.EventFlusher();
            mFlushLayer.init(sContext);

            // The sync thread starts last, so every static field set above is visible to it.
            new Thread(new unnamed.SyncTask(this)).start();
        }
    }

    /**
     * When the device is not registered, the flush is held back by timeElapsed and connectivity is
     * not checked. When it is registered, the flush runs only while connected. This object is
     * passed as the listener, so onCompletedFlush logs the finish.
     */
    public void flush() {

        unnamed.WappierLog.info("******* Flush events *******");

        if (sContext == null) {
            unnamed.WappierLog.info("Context is null");
        } else if (!sDeviceRegistered) {

            unnamed.WappierLog.info("Device is not registered");

            if (timeElapsed()) {
                mFlushLayer.flush(this);
            }

        } else if (unnamed.AppInfo.isConnected(sContext)) {
                mFlushLayer.flush(this);
        }
    }

    @Override
    public void onCompletedFlush() {
        unnamed.WappierLog.info("******* Flushed events *******");
    }

    /**
     * Example: a 10000 ms stretch stays below MIN_TIME and is kept. A following 6000 ms stretch
     * raises the total to 16000, which calls trackTime(16000) and resets the total. The flush runs
     * on every pause, whether or not time was written.
     */
    public void onPause() {

        time = (System.currentTimeMillis() - onResumeTime) + time;

        if (time > MIN_TIME) {
            trackTime(time);
            time = 0;
        } else {
            unnamed.WappierLog.info("Tracked time: " + String.valueOf(time));
            unnamed.WappierLog.info("Tracked time is less than 15 seconds so isn't written to database");
        }

        flush();
    }

    /**
     * Each onPause measures from the latest call here, so the two need to come in pairs to count
     * only foreground time.
     */
    public void onResume() {
        onResumeTime = System.currentTimeMillis();
        unnamed.WappierLog.info("onResume: " + String.valueOf(onResumeTime));
    }

    /**
     *
     * @param campaign
     * Sets the name of the campaign.
     */
    public void setCampaign(String campaign) {
        unnamed.WappierLog.info("Setting campaign to " + campaign);
        sCampaign = campaign;
    }

    /**
     * Every call runs the full initialization again, which replaces the layers and starts another
     * sync thread.
     */
    public void startSession(Context context) {

        unnamed.WappierLog.debug("Environment: " + "https://live.wappier.com/sdk/events" + " -- " + "Version: " + "1.2.2");
        unnamed.WappierLog.debug("Starting session...");

        initialize(context);

    }

    /**
     * Example: with a period of 60000 and a last send at 100000, a call at 130000 measures 30000,
     * which is not greater than 60000, so it returns false and logs 30 sec remaining. At 170000 it
     * measures 70000 and returns true. Needs sSessionHandler, so startSession must have run.
     */
    public boolean timeElapsed() {

        long currTime, resendPeriod, lastTime;

        boolean time_elapsed = false;

        resendPeriod = sSessionHandler.getLong("resend after period");
        unnamed.WappierLog.info("Resend after period: " + String.valueOf(resendPeriod / 1000) + " sec");
        lastTime = sSessionHandler.getLong("sent timestamp");

        currTime = (System.currentTimeMillis() - lastTime);

        if (currTime > resendPeriod) {
            time_elapsed = true;
        } else {
            unnamed.WappierLog.info("Event won't be saved. SDK will save events after " + String.valueOf((resendPeriod - currTime) / 1000) + " sec.");
        }

        return time_elapsed;
    }

    /**
     *
     * @param action
     * Tracks custom action.
     */
    public void trackAction(String action) {

        unnamed.WappierLog.info("******* Tracking INAPP_ACTION *******");

        if (sContext == null) {
            unnamed.WappierLog.info("Context is null");
        } else if (!sDeviceRegistered) {

            unnamed.WappierLog.info("Device is not registered");

            if (timeElapsed()) {
                if (!TextUtils.isEmpty(action)) {
                    mDatabaseLayer.saveInAppActionEvent(action, sReferrer);
                } else unnamed.WappierLog.info("Action is empty");
            }

        } else {
            if (!TextUtils.isEmpty(action)) {
                mDatabaseLayer.saveInAppActionEvent(action, sReferrer);
            } else unnamed.WappierLog.info("Action is empty");
        }
    }

    /**
     * Tracks first run.
     */
    public void trackFirstRun() {

        unnamed.WappierLog.info("******* Tracking FIRST_RUN *******");

        if (sSessionHandler.getBoolean("is first launched", true)) {

            String downloadTimestamp = sSessionHandler.getString("downloaded timestamp");
            String timeStamp = String.valueOf(System.currentTimeMillis());

            unnamed.WappierLog.info("Download TimeStamp: " + downloadTimestamp);
            unnamed.WappierLog.info("First run Timestamp: " + timeStamp);

            sSessionHandler.putBoolean("is first launched", false);
            mDatabaseLayer.saveFirstRunEvent(downloadTimestamp, timeStamp, sReferrer);

        } else unnamed.WappierLog.info("FIRST_RUN already tracked. No FIRST_RUN is stored.");
    }

    /**
     * Tracks open event.
     */
    public void trackOpen() {

        unnamed.WappierLog.info("******* Tracking OPEN *******");

        if (sContext == null) {
            unnamed.WappierLog.info("Context is null");
        } else if (!sDeviceRegistered) {

            unnamed.WappierLog.info("Device is not registered");

            if (timeElapsed()) {
                mDatabaseLayer.saveOpenEvent(sReferrer);
            }

        } else {
            mDatabaseLayer.saveOpenEvent(sReferrer);
        }
    }

    /**
     *
     * @param revenue
     * Purchase revenue
     * @param currencyCode
     * Purchase currency code
     * @param gnOrderId
     * Google Play order id
     *
     * Tracks purchase event
     */
    public void trackPurchase(double revenue, String currencyCode, String gnOrderId) {

        unnamed.WappierLog.info("******* Tracking PURCHASE *******");

        if (sContext == null) {
            unnamed.WappierLog.info("Context is null");
        } else if (revenue == 0 || TextUtils.isEmpty(currencyCode) || TextUtils.isEmpty(gnOrderId)) {
            if (revenue <= 0) {
                unnamed.WappierLog.info("Revenue should be a positive int value.");
            }
            if (TextUtils.isEmpty(currencyCode)) {
                unnamed.WappierLog.info("Currency code is empty.");
            }
            if (TextUtils.isEmpty(gnOrderId)) {
                unnamed.WappierLog.info("Google order id is empty.");
            }
        }

        else if (!unnamed.CurrencyUtils.isCurrencyCode(currencyCode)) {
            unnamed.WappierLog.info("Currency code is not valid.");
        }

        else if (!sDeviceRegistered) {

            unnamed.WappierLog.info("Device is not registered");

            if (timeElapsed()) {
                mDatabaseLayer.savePurchaseEvent(revenue, currencyCode, gnOrderId, sReferrer);
            }

        } else {
            mDatabaseLayer.savePurchaseEvent(revenue, currencyCode, gnOrderId, sReferrer);
        }
    }

    /**
     *
     * @param time
     *
     * Tracks the time the app was in the foreground for the duration of one session.
     */
    public void trackTime(long time) {

        unnamed.WappierLog.info("******* Tracking TIME_SPENT *******");

        if (sContext == null) {
            unnamed.WappierLog.info("Context is null");
        } else if (!sDeviceRegistered) {

            unnamed.WappierLog.info("Device is not registered");

            if (timeElapsed()) {
                unnamed.WappierLog.info("Tracking time");
                unnamed.WappierLog.info("Tracked time: " + String.valueOf(time));
                mDatabaseLayer.saveTimeSpentEvent(String.valueOf(time), sReferrer);
            }

        } else {
            unnamed.WappierLog.info("Tracked time: " + String.valueOf(time));
            mDatabaseLayer.saveTimeSpentEvent(String.valueOf(time), sReferrer);
        }
    }
}
