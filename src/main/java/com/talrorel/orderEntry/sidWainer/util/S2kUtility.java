/*
 * Static helpers for an Android order-entry app: they cache the current account, order summary and
 * barcode reader on the application object, queue background sync requests to web services through
 * intents, format and convert date strings, size popup activity windows, and shrink or
 * Base64-encode photos. Barcode scans go through scanProcess or loadVerificationScanProcessing.
 * Each tries to read the code as GS1-128 data and looks the result up in a local product or truck
 * table. It returns an item, a quantity and, for truck or load-verification scans, catch-weight
 * details. Cached values stay until the matching set method clears them, and the next get call
 * then rebuilds them.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.MyWebService;
import com.talrorel.orderEntry.sidWainer.activity.MyWebService2;
import com.talrorel.orderEntry.sidWainer.activity.S2kApp;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.ItemQuantityCatchWeightPair;
import com.talrorel.orderEntry.sidWainer.objects.ShipToAddress;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pelvatia.kdc.sdk.KDCBarcodeDataReceivedListener;
import pelvatia.kdc.sdk.KDCConnectionListener;
import pelvatia.kdc.sdk.KDCConstants;
import pelvatia.kdc.sdk.KDCReader;

import org.joda.time.DateMidnight;

/**
 * All members are static and the class holds no state of its own. Shared values live on the S2kApp
 * instance reached through each context's application context, so every Context passed in must
 * belong to an app whose application class is S2kApp, or the cast throws ClassCastException.
 */
public class S2kUtility {

    public static final String LOG_TAG = "S2kUtility";
    /**
     * checkUserSyncExist uses this half-hour window for most request types. The 24-hour window
     * below applies only to getRepSales and getCustomerSales, so through that check those two are
     * repeated at most once per 24 hours.
     */
    public static final double TIMESTAMP_UPDATE_DURATION = 0.5; // in hours
    public static final double TIMESTAMP_UPDATE_DURATION2 = 24; // in hours

    /**
     * Returns the account cached on the app. On a miss it loads the account by the document id
     * saved in preferences and caches it. With no saved id the result is null and nothing is
     * cached, so callers must handle a null account.
     */
    public static Account getAccount(Context context, AccountDb adb) {
        Account ret = ((S2kApp) context.getApplicationContext()).getAccount();

        if (ret == null) {
            MyPreferences pref = new MyPreferences(context);
            if (pref.getAccountDocid() != null) {
                ret = adb.getInfoById(pref.getAccountDocid());
                ((S2kApp) context.getApplicationContext()).setAccount(ret);
            }
        }

        return ret;
    }

    /**
     * Despite its name, this only clears the cached account, so the next getAccount call reloads
     * it from preferences and the database.
     */
    public static void setAccount(Context context) {
        ((S2kApp) context.getApplicationContext()).setAccount(null);
    }

    /**
     * Lazily builds the order summary for acct through getOrderSummary with an empty second
     * argument and caches it. Later calls return that cached summary even for a different acct,
     * until setSummaryInfo clears it.
     */
    public static SummaryInfo getSummaryInfo(Context context, Account acct, OrderDetailDb db) {
        SummaryInfo ret = ((S2kApp) context.getApplicationContext()).getSummaryInfo();
        if (ret == null) {
            ret = db.getOrderSummary(acct, "");

            ((S2kApp) context.getApplicationContext()).setSummaryInfo(ret);

        }
        return ret;
    }

    /**
     * Clears the cached summary and blanks the stored tax amount as a pair, so the next
     * getSummaryInfo rebuilds the summary from the database.
     */
    public static void setSummaryInfo(Context context) {
        ((S2kApp) context.getApplicationContext()).setSummaryInfo(null);
        MyPreferences pref = new MyPreferences(context);
        pref.setTaxAmount("");
    }

    /**
     * Only drops the cached reader and does not disconnect it; disconnecting is done separately
     * through disConnectKDCReader.
     */
    public static void setKDCReader(Context context) {
        ((S2kApp) context.getApplicationContext()).set_kdcReader(null);
    }

    /**
     * Creates the reader once per app. If one is already cached it is returned as is, and the
     * listeners passed in this call are ignored, so a later screen's listeners are not attached. A
     * new reader gets only the barcode-data and connection listeners, with false as the last
     * constructor argument.
     */
    public static KDCReader getKDCReader(KDCBarcodeDataReceivedListener barcodeDataReceivedListener, KDCConnectionListener connectionListner, Context c) {
        KDCReader ret = ((S2kApp) c.getApplicationContext()).get_kdcReader();
        if (ret == null) {
            ret = new KDCReader(null, null, barcodeDataReceivedListener, null, null, null, connectionListner, false);

            ((S2kApp) c.getApplicationContext()).set_kdcReader(ret);
        }
        return ret;
    }

    /**
     * Walks every network ConnectivityManager reports and returns true at the first one in
     * CONNECTED state. It returns false when the service is missing, the list is null or empty, or
     * nothing is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArray = connectivityManager.getAllNetworkInfo();
            if (netInfoArray != null) {
                for (int i = 0; i < netInfoArray.length; i++) {
                    if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * This and the other methods here that start MyWebService each queue one request through
     * startService. requestType selects the work, and the server URL and session id travel with
     * it. The call returns at once, and nothing here reports whether the request succeeded.
     */
    public static void sendOrdersNow(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start Order Data Sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncOrders");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);

    }

    public static void sendPaymentsNow(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start Payment Data Sync");
        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncPayments");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);

    }

    public static void sendAccountNotes(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start Account notes Sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "updateAccountNotes");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    /**
     * Unlike most of these requests, this one also carries the company and access id, and it logs
     * nothing before starting.
     */
    public static void sendContacts(Context context, String serverURL, String sessionId, String accessId, String company) {
        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncContacts");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("company", company);
        service.putExtra("sessionId", sessionId);
        service.putExtra("accessId", accessId);
        context.startService(service);
    }

    /**
     * For the setDeviceToken request, puts the push token under "token" and the fixed platform tag
     * "android" under "os".
     */
    public static void sendRegistrationIdNow(Context context, String serverURL, String sessionId, String REG_ID) {
        Log.v(LOG_TAG, "Start registration id sending");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "setDeviceToken");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        service.putExtra("token", REG_ID);
        service.putExtra("os", "android");
        Log.v(LOG_TAG, "session id and token set");
        context.startService(service);

    }

    /**
     * Carries no location values itself; the intent holds only the request type, URL and session.
     */
    public static void sendGPSLocationDataNow(Context context, String serverURL, String sessionId) {
        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "logGPSLocation");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    /**
     * type is passed through unchanged as the "type" extra, and its value is not checked here.
     */
    public static void sendTruckLoad(Context context, String serverURL, String sessionId, String type) {
        Log.v(LOG_TAG, "Start truck load sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncTruckLoad");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        service.putExtra("type", type);
        context.startService(service);
    }

    public static void sendNewAccounts(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start new account sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncNewAccounts");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    public static void sendNoOrderReasonNow(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start No order reason Sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncNoOrders");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    public static void sendCrashLog(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start crash log sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncErrorLog");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    public static void sendOrderGuide(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start send order guide");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncOrderGuide");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    public static void logGoogleEvent(Context context, String category, String action, String label, Long timeStamp) {

    }

    /**
     * Formats the current moment with a long weekday, an abbreviated month and a 12-hour clock, in
     * US English and the device's default time zone. getLatestTime parses strings of this pattern
     * as its first argument.
     */
    public static String getCurrentTime() {
        // get the time
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);
    }

    /**
     * format must be a valid SimpleDateFormat pattern, or the constructor throws
     * IllegalArgumentException.
     */
    public static String getCurrentTime(String format) {
        // get the time
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);
    }

    // method to set the Sipto address
    public static ShipToAddress getShipToAddress(Account acct) {
        // Copies both the master ship-to fields and the override fields without choosing between
        // them, leaving that choice to whoever reads the ShipToAddress. acct must not be null.
        ShipToAddress shipToAddress = new ShipToAddress();

        //ShipToMaster
        shipToAddress.setSname(acct.getSname());
        shipToAddress.setSaddress1(acct.getSaddress1());
        shipToAddress.setSaddress2(acct.getSaddress2());
        shipToAddress.setSaddress3(acct.getSaddress3());
        shipToAddress.setScity(acct.getScity());
        shipToAddress.setSstate(acct.getSstate());
        shipToAddress.setSzip(acct.getSzip());
        shipToAddress.setScountry(acct.getScountry());
        //Overrides
        shipToAddress.setOverrideName(acct.getOverrideName());
        shipToAddress.setOverrideAddr1(acct.getOverrideAddr1());
        shipToAddress.setOverrideAddr2(acct.getOverrideAddr2());
        shipToAddress.setOverrideAddr3(acct.getOverrideAddr3());
        shipToAddress.setOverrideCity(acct.getOverrideCity());
        shipToAddress.setOverrideState(acct.getOverrideState());
        shipToAddress.setOverrideZipcode(acct.getOverrideZipcode());
        shipToAddress.setOverrideCountry(acct.getOverrideCountry());

        return shipToAddress;

    }

    /**
     * Builds a list of key:value terms separated by spaces, skipping blank arguments and trimming
     * the rest. Each term ends in a space, so the result has a trailing space, and all-blank input
     * gives "". In itemNumber and cartId, hyphens and double quotes become spaces before a final
     * trim, so company "01" with itemNumber "-AB-12" gives "company:01 itemNumber:AB 12 ". No
     * argument may be null, since each is trimmed.
     */
    public static String getCartQueryString(String company, String customer, String shipTo, String itemNumber, String cartId, String department) {

        String cartQueryString = "";

        if (!company.trim().equals("")) {
            cartQueryString = cartQueryString + "company:" + company.trim() + " ";
        }
        if (!customer.trim().equals("")) {
            cartQueryString = cartQueryString + "customer:" + customer.trim() + " ";
        }
        if (!shipTo.trim().equals("")) {
            cartQueryString = cartQueryString + "shipto:" + shipTo.trim() + " ";
        }
        if (!itemNumber.trim().equals("")) {
            itemNumber = itemNumber.trim().replaceAll("-", " ");
            itemNumber = itemNumber.trim().replaceAll("\"", " ");

            cartQueryString = cartQueryString + "itemNumber:" + itemNumber.trim() + " ";
        }
        if (!cartId.trim().equals("")) {
            cartId = cartId.trim().replaceAll("-", " ");
            cartId = cartId.trim().replaceAll("\"", " ");
            cartQueryString = cartQueryString + "cartId:" + cartId.trim() + " ";
        }
        if (!department.trim().equals("")) {
            cartQueryString = cartQueryString + "department:" + department.trim() + " ";
        }
        return cartQueryString;

    }

    /**
     * Returns a condition fragment that limits rows to an empty shipto when shipTo is blank, and
     * "" otherwise, so the result can be appended to a query in both cases.
     */
    public static String getShiptoQueryString(String shipTo) {

        return (shipTo.trim().equals("") ? " and shipto='' " : "");

    }

    /**
     * Zero-pads to at least three digits: "7" becomes "007", "42" becomes "042", and "1234" stays
     * "1234". Input with spaces, signs beyond a leading minus, or non-digits throws
     * NumberFormatException.
     */
    public static String convertBackOrderNumber(String backOrderNumber) {

        String ret = String.format("%03d", Integer.parseInt(backOrderNumber));
        return ret;
    }

    public static String generateTimeWithInputFormat(String format) {
        // get the time
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);
    }

    /**
     * The id is the current time to the millisecond, with the zone offset, in the pattern the
     * two-argument convertDateWithFormat parses back. Two ids made in the same millisecond would
     * be equal.
     */
    public static String generateCartId() {
        // get the time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);

    }

    /**
     * Today's date as eight digits, year first, which is the form convertDate and
     * convertInvReceiptDate take as input.
     */
    public static String generateDailySummaryDate() {
        // get the time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);

    }

    /**
     * Reads dateTime in the pattern generateCartId produces and reformats it with outputFormat. On
     * a parse failure the stack trace is printed and "" is returned, so callers see an empty
     * string instead of an exception.
     */
    public static String convertDateWithFormat(String dateTime, String outputFormat) {
        String ret = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US);

        try {
            Date dateObj = sdf.parse(dateTime);
            SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat, Locale.US);
            ret = sdf2.format(dateObj);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return ret;
    }

    /**
     * Same as the method above, but with a caller-given input pattern. A ParseException yields "",
     * while an invalid pattern still throws IllegalArgumentException.
     */
    public static String convertDateWithFormat(String dateTime, String inputFormat, String outputFormat) {
        String ret = "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.US);

        try {
            Date dateObj = sdf.parse(dateTime);
            SimpleDateFormat sdf2 = new SimpleDateFormat(outputFormat, Locale.US);
            ret = sdf2.format(dateObj);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return ret;
    }


    /**
     * Turns an eight-digit year-month-day string into a long weekday form with no clock, and
     * returns "" if the string cannot be parsed. SimpleDateFormat is lenient by default, so an
     * out-of-range month or day rolls forward instead of failing.
     */
    public static String convertDate(String dateTime) {
        String ret = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        try {
            Date dateObj = sdf.parse(dateTime);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
            ret = sdf2.format(dateObj);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return ret;
    }


    /**
     * Takes the same input as convertDate but drops the weekday from the output.
     */
    public static String convertInvReceiptDate(String dateTime) {
        String ret = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        try {
            Date dateObj = sdf.parse(dateTime);
            SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            ret = sdf2.format(dateObj);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return ret;
    }

    /**
     * milliSeconds is an epoch time in milliseconds. Passing null makes format throw
     * IllegalArgumentException.
     */
    public static String getDisplayableTime(Long milliSeconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm aaa", Locale.US);
        return sdf.format(milliSeconds);

    }

    /**
     * Returns true when a request should be sent: when no sync record exists for syncKey and
     * requestType, or when the stored timeStamp is at least the window old. For example, a record
     * written 20 minutes ago is 1,200,000 ms old, below the 1,800,000 ms half-hour window, so the
     * result is false.
     */
    public static boolean checkUserSyncExist(String syncKey, OrderInquiryDb dbOrderInquiryDb, String requestType) {
        boolean needToSendRequest = true; // default behavior
        double timeStampUpdateDuration = TIMESTAMP_UPDATE_DURATION;
        if (requestType.trim().equalsIgnoreCase("getRepSales") || requestType.trim().equalsIgnoreCase("getCustomerSales")) {
            timeStampUpdateDuration = TIMESTAMP_UPDATE_DURATION2;
        }
        Cursor dataSyncCursor = dbOrderInquiryDb.checkUserSyncEntryExist(syncKey, requestType);


        // The row is read at the cursor's current position, so checkUserSyncEntryExist must return
        // the cursor already placed on the record.
        if (dataSyncCursor != null && dataSyncCursor.getCount() > 0) {
            Long timeStamp = dataSyncCursor.getLong(dataSyncCursor.getColumnIndexOrThrow("timeStamp"));
            Long timeStampNow = System.currentTimeMillis();

            // 0.5 hour gives 1,800,000 ms and 24 hours gives 86,400,000 ms.
            Long durationInMilliSeconds = (long) (timeStampUpdateDuration * 60 /* minutes */ * 60 /* seconds */ * 1000)/*milli seconds*/;

            // A gap exactly equal to the window counts as stale, and the request is sent.
            if ((timeStampNow - timeStamp) >= durationInMilliSeconds) {
                needToSendRequest = true;
            } else {
                needToSendRequest = false;
            }
        }
        if (dataSyncCursor != null) {
            dataSyncCursor.close();
        }
        Log.v(LOG_TAG, "need to send request " + needToSendRequest);
        return needToSendRequest;

    }

    /**
     * The input uses dashes (yyyy-MM-dd), unlike convertDate's eight digits, while the output
     * matches convertDate's.
     */
    public static String convertMessageDate(String dateTime) {
        String ret = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            Date dateObj = sdf.parse(dateTime);
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
            ret = sdf2.format(dateObj);

        } catch (ParseException e) {
            e.printStackTrace();

        }

        return ret;
    }

    //Send all data sync history
    public static void sendDataSyncHistory(Context context, String serverURL, String sessionId) {

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncHistoryData");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);
    }

    //Send sync history
    public static void startWriteSyncHistoryService(String tableName, String transType, int count, boolean partialSync, Context context) {
        // Goes to MyWebService2 rather than MyWebService and carries no URL or session. It holds
        // only the table name, transaction type, record count and partial-sync flag to be logged.
        Intent service = new Intent(context, MyWebService2.class);
        service.putExtra("requestType", "logSyncHistory");
        service.putExtra("tableName", tableName);
        service.putExtra("transType", transType);
        service.putExtra("count", count);
        service.putExtra("partialSync", partialSync);
        context.startService(service);
    }


    //Get App version name
    public static String getAppVersionName(Context context) {
        // Looks up the running package itself, and turns the checked NameNotFoundException into an
        // unchecked RuntimeException so callers need no try block.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    //Get App version code
    public static int getAppVersionCode(Context context) {
        // Same lookup as getAppVersionName, returning the integer version code.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    //Get App Type
    public static String getAppType(Context context) {
        // showHalfPopup compares this resource string with "POS", and scanProcess, after trimming,
        // with "RouteSales", both ignoring case.
        return context.getResources().getString(R.string.app_type);
    }

    //Show dialog as pop up
    public static void showAsPopup(Activity popUpActivity, int parentGravity) {

        // Acts only in landscape; in any other orientation the window is left as it was.
        // requestWindowFeature must run before the activity sets its content view, so this has to
        // be called early in onCreate. The window is anchored to the bottom plus parentGravity and
        // dims what is behind it by half. It takes half the display width and 96.5% of its height,
        // so a 1920 by 1200 display gives 960 by 1158.
        int orientation = popUpActivity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            popUpActivity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            popUpActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams layoutParams = popUpActivity
                    .getWindow().getAttributes();
            Display display = popUpActivity.getWindowManager()
                    .getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            layoutParams.gravity = Gravity.BOTTOM | parentGravity;

            layoutParams.height = (int) (0.965 * height);
            layoutParams.width = width / 2;

            layoutParams.alpha = 1.0f;
            layoutParams.dimAmount = 0.5f;
            popUpActivity.getWindow().setAttributes(layoutParams);
        }

    }

    //Get pop up dialog half screen
    public static void showHalfPopup(Activity popUpActivity, int parentGravity) {
        // Unlike showAsPopup, this always removes the title and dims the background, whatever the
        // orientation.
        int orientation = popUpActivity.getResources().getConfiguration().orientation;
        popUpActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams layoutParams = popUpActivity.getWindow()
                .getAttributes();
        Display display = popUpActivity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        // In portrait only the height is halved and the width stays as the window had it. In
        // landscape a POS build halves both, so 1920 by 1200 gives 960 by 600, while other builds
        // halve only the height. In any other orientation neither size changes.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = height / 2;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getAppType(popUpActivity.getBaseContext()).equalsIgnoreCase("POS")) {
                layoutParams.width = width / 2;
                layoutParams.height = height / 2;
            } else {

                layoutParams.height = height / 2;
            }
        }
        // Gravity is replaced by parentGravity alone, without the BOTTOM flag that showAsPopup
        // adds.
        layoutParams.gravity = parentGravity;

        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;
        popUpActivity.getWindow().setAttributes(layoutParams);
    }

    public static String getDateWithFormat(String outputFormat) {

        // Gives the current time in the given pattern with US English names, like
        // getCurrentTime(String).
        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat, Locale.US);
        long millis = System.currentTimeMillis();
        return sdf.format(millis);

    }

    //Compare two times and get latest time
    public static String getLatestTime(String timeFromServer, String timeFromDatabase) {
        // timeFromServer must be in getCurrentTime's weekday pattern, and timeFromDatabase in
        // getDisplayableTime's pattern without a weekday. The later of the two is returned in the
        // weekday pattern, and equal times print the same. If either string fails to parse, "" is
        // returned.
        String latestTime = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa", Locale.US);

        try {
            Date dateFromServer = inputFormat.parse(timeFromServer);
            Date dateFromDB = outputFormat.parse(timeFromDatabase);

            if (dateFromServer.after(dateFromDB)) {
                latestTime = inputFormat.format(dateFromServer);
            } else {
                latestTime = inputFormat.format(dateFromDB);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return latestTime;
    }

    //Scanner connection status string
    public static String getScannerConnStatus(String deviceName, int connStatus) {

        // Maps a scanner connection code to a label. Codes 3 and 2 include deviceName, codes 5 and
        // 4 give fixed messages, and any other code gives "", so callers can show nothing.
        String scannerConnectionStatus = "";
        switch (connStatus) {

            case 3:
                scannerConnectionStatus = deviceName + " Connected";
                break;

            case 2:
                scannerConnectionStatus = "Connecting " + deviceName;
                break;

            case 5:
                scannerConnectionStatus = "Connection Failed";
                break;

            case 4:
                scannerConnectionStatus = "Connection Lost";
                break;

            default:
                scannerConnectionStatus = "";
                break;
        }

        return scannerConnectionStatus;
    }

    /**
     * Enables attaching type, serial number, timestamp and location to each scan. It sets a
     * semicolon as the data delimiter and CR LF as the record delimiter. pKDCReader must not be
     * null.
     */
    public static void ConfigureSyncOptions(KDCReader pKDCReader) {
        Log.v(LOG_TAG, "here kdc " + pKDCReader);
        pKDCReader.EnableAttachType(true);

        pKDCReader.EnableAttachSerialNumber(true);

        pKDCReader.EnableAttachTimestamp(true);

        pKDCReader.EnableAttachLocation(true);

        pKDCReader.SetDataDelimiter(KDCConstants.DataDelimiter.SEMICOLON);

        pKDCReader.SetRecordDelimiter(KDCConstants.RecordDelimiter.CRnLF);
    }

    /**
     * Safe to call with null, for example when getKDCReader was never used. It does not clear the
     * cached reader; setKDCReader does that.
     */
    public static void disConnectKDCReader(KDCReader kdcReader) {
        if (kdcReader != null) {
            kdcReader.Disconnect();
        }

    }

    // process returns {itemCode, quantity}
    public static ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> scanProcess(String barCode, Context context, Account acct, String modeOfCreation) {

        String upc, weight;
        DateMidnight dueDate;
        String dueDateForSending;
        String prodDate, packingDate, bestBeforeDate, expDate, serialNo;
        GS1Code128Data c;
        Cursor bcCursor;

        ProductDb db = new ProductDb(context);
        db.open();

        try {
            // An exception from parsing, or from the lookups inside this try, sends control to the
            // catch below, which retries with the raw barcode.
            c = new GS1Code128Data(barCode, '\f');

            // Querying the attributes
            Log.v(LOG_TAG, "Serial Shipping Container Code:" + c.get00());
            Log.v(LOG_TAG, "Global Trade Item Number/UPC:" + c.get01());
            Log.v(LOG_TAG, "Production Date:" + c.get11());
            Log.v(LOG_TAG, "Due Date:" + c.getDueDate());
            Log.v(LOG_TAG, "Packaging Date:" + c.get13());
            Log.v(LOG_TAG, "Best Before Date (YYMMDD)" + c.get15());
            Log.v(LOG_TAG, "Expiration Date: " + c.get17());
            Log.v(LOG_TAG, "Serial Number :" + c.get21());
            Log.v(LOG_TAG, "Product Net Weight, in pounds :" + c.get3202());

            if (c.get01() != null) {
                bcCursor = db.getBCItem(c.get01(), acct.getCompany());

                // A GTIN with no matching row ends the scan with null rather than the raw barcode,
                // so callers must treat null as an unknown item.
                if (bcCursor == null || bcCursor.getCount() <= 0) {
                    if (bcCursor != null) {
                        bcCursor.close();
                    }
                    db.close();
                    return null;
                }

            } else {
                // With no GTIN in the data, the whole barcode is looked up. An unmatched code is
                // returned as the item itself with quantity "1.00".
                bcCursor = db.getBCItem(barCode, acct.getCompany());

                if (bcCursor != null && bcCursor.getCount() > 0) {

                    String itemCode = bcCursor.getString(bcCursor.getColumnIndexOrThrow("bcItem"));
                    bcCursor.close();

                    db.close();
                    return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(itemCode, "1.00", null);

                }
                if (bcCursor != null) {
                    bcCursor.close();
                }
                db.close();
                return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(barCode, "1.00", null);

            }

        } catch (Exception e) {

            // barcode could not be read as GS1-128 data, look it up as it is
            String modifiedBarcode = barCode;

            // Also reached when a lookup inside the try threw; the result matches the no-GTIN
            // path.
            Cursor bcCursor2 = db.getBCItem(modifiedBarcode, acct.getCompany());
            if (bcCursor2 != null && bcCursor2.getCount() > 0) {
                String itemCode = bcCursor2.getString(bcCursor2.getColumnIndexOrThrow("bcItem"));
                bcCursor2.close();
                db.close();
                return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(itemCode, "1.00", null);

            }

            if (bcCursor2 != null) {
                bcCursor2.close();
            }
            db.close();
            return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(barCode, "1.00", null);

        }

        try {

            // Reaching this point means a GS1 GTIN matched, and bcCursor is still open on that
            // row.
            String itemCode = bcCursor.getString(bcCursor.getColumnIndexOrThrow("bcItem"));

            String item = bcCursor.getString(bcCursor.getColumnIndexOrThrow("itemNumber"));

            String quantity = bcCursor.getString(bcCursor.getColumnIndexOrThrow("bcPcs"));
            bcCursor.close();


            MyPreferences pref = new MyPreferences(context);

            boolean truckPickZone = false;

            // The truck pick zone applies when the build is RouteSales and the account's location
            // matches the truck location saved in preferences. acct.getLocation() must not be
            // null.
            if (S2kUtility.getAppType(context).trim().equalsIgnoreCase("RouteSales")
                    && acct.getLocation().trim().equalsIgnoreCase(pref.getTruckLocation())) {
                truckPickZone = true;


            }


            if (modeOfCreation.trim().equalsIgnoreCase("LoadVerification")) {
                truckPickZone = true;
            }


            // Outside the pick zone, the itemNumber column, not bcItem, is returned, with no
            // catch-weight details.
            if (!truckPickZone) {
                db.close();
                return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(item, "1.00", null);
            }

            upc = c.get01();
            weight = c.get3202();
            dueDate = c.getDueDate();
            if (dueDate != null) {
                dueDateForSending = dueDate.toString();
            } else {
                dueDateForSending = "";

            }

            prodDate = c.get11();
            packingDate = c.get13();
            bestBeforeDate = c.get15();
            expDate = c.get17();
            serialNo = c.get21();

            CatchWeightInfo cwInfo = new CatchWeightInfo();

            cwInfo.setCompany(acct.getCompany());
            cwInfo.setCustomer(acct.getCustomer());
            cwInfo.setShipto(acct.getShipto());

            // A blank bcItem falls back to itemNumber, and LoadVerification mode always uses
            // itemNumber.
            if (itemCode.trim().isEmpty()) {
                itemCode = item;
            }

            itemCode = (modeOfCreation.trim().equalsIgnoreCase("LoadVerification") ? item : itemCode);

            cwInfo.setItem(itemCode);

            // A stored piece count of zero becomes "1.00". A null or non-numeric count throws, and
            // the method then returns null.
            if (Double.valueOf(quantity) == 0.0) {
                quantity = "1.00";
            }

            cwInfo.setTotalQty(Double.valueOf(quantity));
            // The weight field is read as hundredths: "001250" parses to 1250.0 and is stored as
            // 12.5. If the barcode has no weight field, Double.valueOf(null) throws, and the catch
            // below makes the method return null.
            cwInfo.setTotalWeight(Double.valueOf(weight) / 100);
            cwInfo.setUpc(upc);
            cwInfo.setCartonNo(barCode);
            cwInfo.setSerialNo(serialNo == null ? "" : serialNo);
            cwInfo.setRowId("");


            // Only one date is kept, checked in this order: due, packaging, best-before (labelled
            // Sell by Date), production, expiration. With none present, the date fields stay
            // unset. The due date is sent as DateMidnight's toString text, and the others as the
            // strings GS1Code128Data returns.
            if (dueDate != null) {

                cwInfo.setDate(dueDateForSending);
                cwInfo.setDateType("Due Date");
            } else if (packingDate != null) {
                cwInfo.setDate(packingDate);
                cwInfo.setDateType("Packaging Date");

            } else if (bestBeforeDate != null) {
                cwInfo.setDate(bestBeforeDate);
                cwInfo.setDateType("Sell by Date");

            } else if (prodDate != null) {
                cwInfo.setDate(prodDate);
                cwInfo.setDateType("Production Date");
            } else if (expDate != null) {
                cwInfo.setDate(expDate);
                cwInfo.setDateType("Expiration Date");

            }

            db.close();
            return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(itemCode, quantity, cwInfo);

        } catch (Exception e) {


        }

        db.close();
        return null;

    }

    //Truck Load Verification
    public static ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> loadVerificationScanProcessing(String barCode, Context context, MyPreferences pref, TruckTransferDb db) {

        String upc, weight;
        DateMidnight dueDate;
        String dueDateForSending;
        String prodDate, packingDate, bestBeforeDate, expDate, serialNo;

        try {
            GS1Code128Data c = new GS1Code128Data(barCode, '\f');
            Cursor bcCursor;

            // Querying the attributes
            Log.v(LOG_TAG, "Serial Shipping Container Code:" + c.get00());
            Log.v(LOG_TAG, "Global Trade Item Number/UPC:" + c.get01());
            Log.v(LOG_TAG, "Production Date:" + c.get11());
            Log.v(LOG_TAG, "Due Date:" + c.getDueDate());
            Log.v(LOG_TAG, "Packaging Date:" + c.get13());
            Log.v(LOG_TAG, "Best Before Date (YYMMDD)" + c.get15());
            Log.v(LOG_TAG, "Expiration Date: " + c.get17());
            Log.v(LOG_TAG, "Serial Number :" + c.get21());
            Log.v(LOG_TAG, "Product Net Weight, in pounds :" + c.get3202());

            if (c.get01() != null) {
                bcCursor = db.getLoadVerificationItemInfo(c.get01());

                if (bcCursor != null && bcCursor.getCount() > 0) {

                    String itemNumber = bcCursor.getString(bcCursor.getColumnIndexOrThrow("item"));
                    bcCursor.close();

                    upc = c.get01();
                    weight = c.get3202();
                    dueDate = c.getDueDate();
                    if (dueDate != null) {
                        dueDateForSending = dueDate.toString();
                    } else {
                        dueDateForSending = "";

                    }

                    prodDate = c.get11();
                    packingDate = c.get13();
                    bestBeforeDate = c.get15();
                    expDate = c.get17();
                    serialNo = c.get21();
                    CatchWeightInfo cwInfo = new CatchWeightInfo();

                    cwInfo.setCompany(pref.getCompany());
                    cwInfo.setCustomer(pref.getCustomerId());
                    cwInfo.setShipto(pref.getShiptoId());
                    cwInfo.setItem(itemNumber);
                    cwInfo.setTotalQty(Double.valueOf(1));
                    // Same hundredths reading as in scanProcess; a missing weight field makes the
                    // method return null.
                    cwInfo.setTotalWeight(Double.valueOf(weight) / 100);
                    cwInfo.setUpc(upc);
                    cwInfo.setCartonNo(barCode);
                    cwInfo.setSerialNo(serialNo == null ? "" : serialNo);
                    cwInfo.setRowId("");


                    if (dueDate != null) {

                        cwInfo.setDate(dueDateForSending);
                        cwInfo.setDateType("Due Date");
                    } else if (packingDate != null) {
                        cwInfo.setDate(packingDate);
                        cwInfo.setDateType("Packaging Date");

                    } else if (bestBeforeDate != null) {
                        cwInfo.setDate(bestBeforeDate);
                        cwInfo.setDateType("Sell by Date");

                    } else if (prodDate != null) {
                        cwInfo.setDate(prodDate);
                        cwInfo.setDateType("Production Date");
                    } else if (expDate != null) {
                        cwInfo.setDate(expDate);
                        cwInfo.setDateType("Expiration Date");


                    }

                    return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(itemNumber, "1.00", cwInfo);

                }
                if (bcCursor != null) {
                    bcCursor.close();
                }
            }

            // Reached when there was no GTIN or the GTIN had no row; the whole scanned string is
            // tried next, and an unmatched code comes back as the item itself.
            bcCursor = db.getLoadVerificationItemInfo(barCode);
            if (bcCursor != null && bcCursor.getCount() > 0) {
                String itemCode = bcCursor.getString(bcCursor.getColumnIndexOrThrow("item"));
                bcCursor.close();
                return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(itemCode, "1.00", null);
            }
            if (bcCursor != null) {
                bcCursor.close();
            }
            String modifiedBarcode = barCode;
            return new ItemQuantityCatchWeightPair<String, String, CatchWeightInfo>(modifiedBarcode, "1.00", null);


        } catch (Exception e) {


        }

        return null;

    }

    /**
     * The boolean result of delete is ignored, so a missing or undeletable file passes silently.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overwrites the file at filePath with a JPEG at quality 50, decoded at inSampleSize 2, which
     * halves width and height. A 4000 by 3000 photo becomes 2000 by 1500. A missing file leaves
     * everything untouched. If the data cannot be decoded, decodeStream gives null, and the
     * NullPointerException from compress is caught and printed.
     */
    public static void scaleAndCompressFile(String filePath) {

        Bitmap bitTemp = null;

        FileOutputStream fOut = null;

        try {


            File f = new File(filePath);

            if (f.exists()) {

                Log.v(LOG_TAG, "Before compress file size is " + f.length());
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inJustDecodeBounds = true;

                Log.v(LOG_TAG, "Before resize W:H" + bfo.outWidth + ":" + bfo.outHeight);

                bfo.inJustDecodeBounds = false; // finally load the bitmap
                bfo.inSampleSize = 2;
                bfo.inPurgeable = true;
                bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;

                FileInputStream fIn = new FileInputStream(f);
                bitTemp = BitmapFactory.decodeStream(fIn, null, bfo);
                closeStream(fIn);

                // The input stream is closed before this output stream opens, so the same path is
                // read in full and then rewritten.
                fOut = new FileOutputStream(f);
                bitTemp.compress(Bitmap.CompressFormat.JPEG, 50, fOut);

                Log.v(LOG_TAG, "After compress file size is " + f.length());
                Log.v(LOG_TAG, "after resize W:H" + bfo.outWidth + ":" + bfo.outHeight);


            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Flushes and closes the output whenever it was opened, including after a caught
            // exception.
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * filePath and f must name the same image, since bounds come from filePath and pixels from f.
     * scaleFactor is the smaller integer ratio of image to target: 4000 by 3000 into 800 by 600
     * gives min(5, 5) = 5. The decoder rounds that down to the power of two 4. A target larger
     * than the image gives 0, which decodes at full size. A zero projected size throws
     * ArithmeticException.
     */
    public static Bitmap getScaledBitMap(String filePath, File f, int projectedWidth, int projectedHeight) throws FileNotFoundException {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true; // this is needed to read width height without load the file
        BitmapFactory.decodeFile(filePath, bfo);

        int photoW = bfo.outWidth;
        int photoH = bfo.outHeight;

        Log.v(LOG_TAG, "photoH:W " + photoH + ":" + photoW);
        int scaleFactor = Math.min(photoW / projectedWidth, photoH / projectedHeight);

        bfo.inJustDecodeBounds = false; // finally load the bitmap
        bfo.inSampleSize = scaleFactor;
        bfo.inPurgeable = true;

        // A missing f throws FileNotFoundException here. Otherwise the stream is closed in
        // finally, even if decoding throws.
        FileInputStream fIn = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fIn, null, bfo);
        } finally {
            closeStream(fIn);
        }

    }

    /**
     * An IOException from close is printed and dropped; in must not be null.
     */
    private static void closeStream(FileInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // base64 encode image
    public static String encodeToBase64String(String photoPath) {

        Bitmap bm = null;
        String encodedImage = "";

        try {

            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFile(photoPath, bfo);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();

            encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return encodedImage;
    }

    /**
     * Follows the same pattern as the other MyWebService requests, with syncCompletedForms as the
     * request type.
     */
    public static void syncCompletedForms(Context context, String serverURL, String sessionId) {
        Log.v(LOG_TAG, "Start completed forms Sync");

        Intent service = new Intent(context, MyWebService.class);
        service.putExtra("requestType", "syncCompletedForms");
        service.putExtra("requestURL", serverURL); // url to send to.
        service.putExtra("sessionId", sessionId);
        context.startService(service);

    }


}
