/*
 * Fetches just the status description of one order from the configured order service and shows it
 * in a pair of status views. The constructor stores the header, the context and weak references to
 * three views. doInBackground sends the request only while the customer view's text still matches
 * the header's customer, ignoring case and surrounding spaces. getOrderDetailsStatusOnly posts the
 * form built by getNameValuePair and parses the JSON reply, and onPostExecute then shows the
 * status views with the text or hides both. Failures inside the request method end in an empty
 * string rather than an exception reaching the caller.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquirySummary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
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

public class GetOrderDetailTask extends AsyncTask<OrderHeader, Void, String> {

    public static final String LOG_TAG = "GetOrderDetailStatusOnly";
    /**
     * The connect timeout is 5 seconds, while the socket read timeout and the wait for a pooled
     * connection are both 60 seconds, so a slow server can hold the background thread for about a
     * minute.
     */
    private static final int REGISTRATION_TIMEOUT = 5 * 1000;
    private static final int WAIT_TIMEOUT = 60 * 1000;
    /**
     * The views are held weakly so a pending task does not keep a closed screen's views alive;
     * each get() may return null once they are collected.
     */
    private final WeakReference<TextView> statusViewReference;
    private final WeakReference<TextView> statusTextViewReference;
    private final WeakReference<TextView> customerTextViewReference;
    private OrderHeader orderHeader;
    private MyPreferences myPreferences;
    private Context myContext;

    public GetOrderDetailTask(TextView textView, TextView statusTextView, TextView customerView, OrderHeader header, Context context) {
        Log.v(LOG_TAG, "in get order details only status class");
        statusViewReference = new WeakReference<>(textView);
        statusTextViewReference = new WeakReference<>(statusTextView);
        customerTextViewReference = new WeakReference<>(customerView);
        orderHeader = header;
        myContext = context;
        myPreferences = new MyPreferences(context);
    }

    /**
     * Runs on the worker thread. The varargs passed to execute are ignored, and the header given
     * to the constructor is the one queried. It returns null, which hides the status views, when
     * the customer view is gone or shows a different customer, so a result for a stale order is
     * not displayed.
     */
    @Override
    protected String doInBackground(OrderHeader... params) {

        if (customerTextViewReference.get() != null) {

            Log.v(LOG_TAG, "text is " + customerTextViewReference.get().getText().toString().trim());
            Log.v(LOG_TAG, "header is " + orderHeader.getCustomer());
            if (customerTextViewReference.get().getText().toString().trim().equalsIgnoreCase(orderHeader.getCustomer().trim())) {
                String responseString = getOrderDetailsStatusOnly(orderHeader, myContext);

                return responseString;
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (isCancelled()) {
            s = null;
        }
        if (statusViewReference != null) {
            final TextView statusTextView = statusTextViewReference.get();
            final TextView statusView = statusViewReference.get();
            if (statusView != null) {
                // Any non-null result shows both views, including the empty string the request
                // method returns on failure; only null hides them.
                if (s != null) {
                    statusTextView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(s);
                } else {
                    statusTextView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Returns the order's status description. It returns an empty string when the call throws, the
     * reply is not 200, the JSON lacks the expected fields, or the service reports success as
     * false.
     */
    private String getOrderDetailsStatusOnly(OrderHeader header, Context context) {
        String statusMsg = "";
        String getOrderDetailServiceUrl = myPreferences.getServiceUrl() + "/GetOrderDetails";
        boolean responseError = false;
        try {
            Log.v(LOG_TAG, "The request URL is " + getOrderDetailServiceUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpRequestParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpRequestParameters, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpRequestParameters, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(httpRequestParameters, WAIT_TIMEOUT);

            HttpPost httpPost = new HttpPost(getOrderDetailServiceUrl);
            ArrayList<NameValuePair> postParameters = getNameValuePair(header);
            httpPost.setEntity(new UrlEncodedFormEntity(postParameters));
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            Log.v(LOG_TAG, "HTTP Status: " + statusLine.getStatusCode());
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                String responseString = out.toString();

                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(responseString);
                    // getBoolean throws JSONException when success is absent or not a boolean;
                    // that is caught just below and leaves statusMsg empty.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Log.v(LOG_TAG, "response string " + responseString);
                        // The orderSummary value is taken out as JSON text by getString and then
                        // parsed a second time by Gson into OrderInquirySummary.
                        OrderInquirySummary orderSummary = gson.fromJson(jsonObject.getString("orderSummary"), OrderInquirySummary.class);
                        statusMsg = orderSummary.getStatusDescription();
                    } else {
                        // A reply with success false clears the stored session id and leaves the
                        // status empty.
                        myPreferences.setSessionId("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-200 status releases the response body and rethrows as IOException, so it
                // lands in the shared catch below, where the URL is logged.
                Log.w("HTTP1:", statusLine.getReasonPhrase());
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            responseError = true;
            Log.w(LOG_TAG, getOrderDetailServiceUrl);
            Log.w("HTTP2:", e);
        } catch (IOException e) {
            responseError = true;
            Log.w(LOG_TAG, getOrderDetailServiceUrl);
            Log.w("HTTP3:", e);
        } catch (Exception e) {
            responseError = true;
            Log.w(LOG_TAG, getOrderDetailServiceUrl);
            Log.w("HTTP4:", e);
        }
        if (responseError) {
            Log.v(LOG_TAG, "Error getting online price");
        }
        return statusMsg;
    }

    /**
     * Builds the form fields in this order from the stored session id and the header's company,
     * customer and order number; backOrderCode and statusOnly are the same constants on every
     * request.
     */
    private ArrayList<NameValuePair> getNameValuePair(OrderHeader header) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("sessionId", myPreferences.getSessionId()));
        nameValuePairs.add(new BasicNameValuePair("company", header.getCompany()));
        nameValuePairs.add(new BasicNameValuePair("customerId", header.getCustomer()));
        nameValuePairs.add(new BasicNameValuePair("orderNo", header.getS2kOrderNo()));
        nameValuePairs.add(new BasicNameValuePair("backOrderCode", "000"));
        nameValuePairs.add(new BasicNameValuePair("statusOnly", "true"));

        return nameValuePairs;
    }
}
