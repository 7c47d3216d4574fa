/*
 * Fetches a live price and stock level for one order line from a remote service on a background
 * thread, then shows them in a set of text views. doInBackground first checks that the item view
 * still shows this line's item number. It then calls checkOnLinePrice, which posts the form fields
 * built by getNameValuePair, parses the JSON reply into an ItemInfo and writes price and on-hand
 * back into the OrderDetail. onPostExecute formats the result on the UI thread according to the
 * display-inventory preference. The views are held through weak references, so the task does not
 * keep them from being collected.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePriceTask extends AsyncTask<OrderDetail, Void, ItemInfo> {
    public static final String LOG_TAG = "OnlinePriceTask";
    /**
     * Used both as the socket read timeout and as the wait for a pooled connection;
     * REGISTRATION_TIMEOUT below is only the 5 second connect timeout.
     */
    private static final int WAIT_TIMEOUT = 60 * 1000; //60 sec time out
    private static final int REGISTRATION_TIMEOUT = 5 * 1000;
    /**
     * Each get() on these references can return null once the view has been collected, so every
     * use has to check the result.
     */
    private final WeakReference<TextView> priceTextViewReference;
    private final WeakReference<TextView> slashTextViewReference;
    private final WeakReference<TextView> uomTextViewReference;
    private final WeakReference<TextView> itemTextViewReference;
    private final WeakReference<TextView> qtyAvailTextViewReference;
    private Context myContext;
    private DecimalFormat priceFormat;
    private DecimalFormat qtyFormat;
    private MyPreferences myPreferences;
    private OrderDetail orderDetail;

    public OnlinePriceTask(TextView priceTextView, TextView slashTextView, TextView uomTextView,
                           TextView itemTextView, TextView qtyAvailTextView, OrderDetail currItem, Context context) {
        Log.v(LOG_TAG, "in online price class");
        priceTextViewReference = new WeakReference<TextView>(priceTextView);
        slashTextViewReference = new WeakReference<TextView>(slashTextView);
        uomTextViewReference = new WeakReference<TextView>(uomTextView);
        itemTextViewReference = new WeakReference<TextView>(itemTextView);
        qtyAvailTextViewReference = new WeakReference<TextView>(qtyAvailTextView);
        // This stored line is what gets priced; doInBackground ignores the varargs passed to
        // execute().
        orderDetail = currItem;
        myContext = context;

        myPreferences = new MyPreferences(context);
        priceFormat =
                new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        // HALF_UP makes a value exactly halfway between two steps of the resource pattern round
        // away from zero, instead of DecimalFormat's default HALF_EVEN.
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        qtyFormat =
                new DecimalFormat(context.getResources().getString(R.string.qtyFormat));
    }

    @Override
    protected ItemInfo doInBackground(OrderDetail... itemDetail) {

        // If the item view is gone, the request is skipped and null goes to onPostExecute.
        if (itemTextViewReference.get() != null) {

            String itemNumberForPO = orderDetail.getItemNumber().trim();
            // A non-blank customer item number takes precedence. For example, with item "1234" and
            // customer item " ABC ", the view text must equal "abc" or "ABC" after trimming,
            // ignoring case.
            if (!orderDetail.getCustomerItem().trim().isEmpty()) {
                itemNumberForPO = orderDetail.getCustomerItem().trim();
            }
            if (itemTextViewReference.get().getText().toString()
                    .trim().equalsIgnoreCase(itemNumberForPO)) { //check if it's same order detail line item #!
                // Runs the blocking HTTP call here, off the UI thread; on success it also changes
                // orderDetail's price and on-hand.
                return checkOnLinePrice(orderDetail, myContext);
            }

        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ItemInfo resultItemInfo) {
        super.onPostExecute(resultItemInfo);

        // A cancelled task is shown the same way as a failed lookup.
        if (isCancelled()) {
            resultItemInfo = null;
        }

        if (priceTextViewReference != null) {
            TextView priceText = priceTextViewReference.get();
            TextView uomText = uomTextViewReference.get();
            TextView slashText = slashTextViewReference.get();
            TextView qtyAvailText = qtyAvailTextViewReference.get();
            if (priceText != null) {

                    Log.v(LOG_TAG, "result is " + resultItemInfo);
                    if (resultItemInfo != null) {
                        priceText.setVisibility(View.VISIBLE);
                        uomText.setVisibility(View.VISIBLE);
                        slashText.setVisibility(View.VISIBLE);
                        // The rounded price is always shown with a "$" prefix, whatever the
                        // locale.
                        priceText.setText("$" + priceFormat.
                                format(resultItemInfo.getPrice()));
                        // "A" shows quantities, "Y" shows only in or out of stock, and "N" hides
                        // the field. Any other value leaves the quantity view untouched.
                        String displayInventory = myPreferences.getDisplayInventoryOriginal().trim();
                        if (displayInventory.equalsIgnoreCase("A")){
                            // Case items show the case quantity and unit quantity side by side.
                            // For example, case availability 3 with "CS" and availability 36 with
                            // "EA" gives "3CS/36EA" when qtyFormat prints whole numbers plainly.
                            if (orderDetail.getBcItemType().equalsIgnoreCase("C")) {
                                qtyAvailText.setText(qtyFormat.format(resultItemInfo.getCaseAvailability()) + resultItemInfo.getCaseUom() +
                                        "/" + qtyFormat.format(resultItemInfo.getAvailability()) + resultItemInfo.getUom());
                            }else {
                                qtyAvailText.setText(qtyFormat.format(resultItemInfo.getAvailability()));
                            }
                        }
                        else if (displayInventory.equalsIgnoreCase("Y")){
                            // Zero or negative availability counts as out of stock.
                            if (resultItemInfo.getAvailability()>0){
                                qtyAvailText.setText("In Stock");
                            }else qtyAvailText.setText("Out Stock");
                        }else if (displayInventory.equalsIgnoreCase("N")){
                            qtyAvailText.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        // With no result, the views are still made visible, but their text keeps
                        // whatever it held before.
                        priceText.setVisibility(View.VISIBLE);
                        uomText.setVisibility(View.VISIBLE);
                        slashText.setVisibility(View.VISIBLE);
                    }



            }

        }

    }

    /**
     * Returns null on any network, HTTP, parse or service-reported failure, and the item's price
     * and on-hand are then left unchanged.
     */
    private ItemInfo checkOnLinePrice(OrderDetail itemDetail, Context context) {
        // HTTP Post
        boolean isException = false;
        ItemInfo itemInfo = null;
        // The endpoint name is appended to the base URL from preferences, with no check for a
        // trailing slash.
        String serviceUrl = myPreferences.getServiceUrl() + "/GetPrice";
        try {
            Log.v(LOG_TAG, "The request URL is " + serviceUrl);
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
            HttpPost request = new HttpPost(serviceUrl);
            request.setEntity(new UrlEncodedFormEntity(getNameValuePair(itemDetail)));
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            Log.v(LOG_TAG, "HTTP Status: " + status.getStatusCode());
            switch (status.getStatusCode()) {
                case HttpStatus.SC_OK:
                    // The whole body is buffered in memory; toString() decodes it with the
                    // platform default charset.
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    response.getEntity().writeTo(ostream);
                    ostream.close();
                    String result = ostream.toString();
                    try {
                        Gson gson = new Gson();
                        JSONObject jobj = new JSONObject(result);
                        Boolean success = jobj.getBoolean("success");
                        // A false success flag clears the stored session id, so the next request
                        // sends an empty sessionId, and this call returns null.
                        if (success) {
                            String itemDetails = jobj.getString("productInfo");
                            // productInfo is read as a string and parsed again by Gson. Price and
                            // availability are copied onto the OrderDetail so the line keeps the
                            // fetched values.
                            itemInfo = gson.fromJson(itemDetails, ItemInfo.class);
                            itemDetail.setPrice(itemInfo.getPrice().doubleValue());
                            itemDetail.setOnHand(itemInfo.getAvailability());
                        } else {
                            myPreferences.setSessionId("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Log.w("HTTP1:", status.getReasonPhrase());
                    // The body is closed to release the connection before the IOException is
                    // thrown. That exception is caught below and logged like any other network
                    // failure.
                    response.getEntity().getContent().close();
                    isException = true;
                    throw new IOException(status.getReasonPhrase());
            }

        } catch (ClientProtocolException e) {
            isException = true;
            Log.w(LOG_TAG, serviceUrl);
            Log.w("HTTP2:", e);
        } catch (IOException e) {
            isException = true;
            Log.w(LOG_TAG, serviceUrl);
            Log.w("HTTP3:", e);
        } catch (Exception e) {
            isException = true;
            Log.w(LOG_TAG, serviceUrl);
            Log.w("HTTP4:", e);
        }

        if (isException) {
            Log.v(LOG_TAG, "Error getting online price");
        }
        return itemInfo;
    }

    /**
     * Builds the form fields for the price request. The quantity is fixed at "1" and docid is sent
     * empty. The item number sent is always the internal one, even when the view matched on the
     * customer item.
     */
    private ArrayList<NameValuePair> getNameValuePair(OrderDetail item) {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("sessionId", myPreferences.getSessionId()));
        postParameters.add(new BasicNameValuePair("company", item.getCompany()));
        postParameters.add(new BasicNameValuePair("customerId", item.getCustomer()));
        postParameters.add(new BasicNameValuePair("shiptoId", item.getShipto()));
        postParameters.add(new BasicNameValuePair("department", item.getDepartment()));
        postParameters.add(new BasicNameValuePair("itemNumber", item.getItemNumber()));
        postParameters.add(new BasicNameValuePair("quantity", "1"));
        postParameters.add(new BasicNameValuePair("location", item.getLocation()));
        postParameters.add(new BasicNameValuePair("uom", item.getUom()));
        postParameters.add(new BasicNameValuePair("docid", ""));
        return postParameters;
    }
}
