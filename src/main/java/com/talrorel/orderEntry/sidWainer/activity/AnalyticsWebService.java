/*
 * Fetches rep or customer sales data on the IntentService worker thread and broadcasts the
 * outcome. onHandleIntent reads the request type from the intent and calls processWebRequest. That
 * method builds the endpoint with getRequestURL and the form body with getNameValuePair, then
 * posts the request. On HTTP 200, loadDatabase streams the JSON body into RepSalesDb or
 * CustomerSalesDb. The returned string, or "error" on any failure, is sent back in a broadcast
 * that also carries the request type.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.CustomerSalesDb;
import com.talrorel.orderEntry.sidWainer.util.RepSalesDb;

import java.io.IOException;
import java.io.InputStreamReader;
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

public class AnalyticsWebService extends IntentService {
	
	/**
	 * Intent extra keys: callers supply URL_STRING, REQUEST_TYPE and a "sessionId" extra, and
	 * broadcast receivers read REQUEST_TYPE and RESPONSE_STRING.
	 */
	public static final String URL_STRING= "requestURL";
	public static final String RESPONSE_STRING= "response";
	public static final String LOG_TAG = "AnalyticsWebService";
	public static final String REQUEST_TYPE = "requestType";

    private String PROCESS_RESPONSE = "";
	/**
	 * Timeouts are in milliseconds: 60 s for socket reads and for waiting on a pooled connection,
	 * and 5 s to connect.
	 */
	private static final int WAIT_TIMEOUT = 60000;
	private static final int REGISTRATION_TIMEOUT = 5000;
	/**
	 * Kept as a field so each catch block in processWebRequest can log the URL that failed.
	 */
	private String URL= null ;

	public AnalyticsWebService() {
        super("AnalyticsWebService");
  	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		String response = "";	
		
		// Only the exact trimmed names start a request; any other type skips the network and
		// broadcasts an empty response.
		if (requestType.trim().equals("getRepSales")){
			response = processWebRequest(intent, "");
		} else if (requestType.trim().equals("getCustomerSales")){
			response = processWebRequest(intent, "");
		} 
        Intent broadcastIntent = new Intent();

        Resources resources = getBaseContext().getResources();
        // The action comes from a string resource, so receivers must register for the same
        // serviceResponse string and the default category.
        PROCESS_RESPONSE = resources.getString(R.string.serviceResponse);
        broadcastIntent.setAction(PROCESS_RESPONSE);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(REQUEST_TYPE, requestType);
        broadcastIntent.putExtra(RESPONSE_STRING, response);
        sendBroadcast(broadcastIntent);
	}

	private String processWebRequest(Intent intent, String requestBody){

		HttpClient httpclient;
		boolean processingError = false;
		HttpResponse httpResponse ;
		StatusLine statusLine;
		String responseString = "";
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		
		try {

			URL = getRequestURL(intent);
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT); 
			HttpPost httpPostRequest = new HttpPost(URL);
			// The form body carries a single sessionId pair for either request type.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(getNameValuePair(intent, requestBody));
			httpPostRequest.setEntity(entity);
			httpResponse = httpclient.execute(httpPostRequest);
			statusLine = httpResponse.getStatusLine();
        	if (statusLine.getStatusCode() == HttpStatus.SC_OK){
        		responseString = loadDatabase(requestType,  httpResponse);
        	} else{
        		Log.w("HTTP1:", statusLine.getReasonPhrase());
                // The response content is closed before throwing, and the IOException lands in the
                // catch below, so a non-200 status also returns "error".
                httpResponse.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
        	}
		} catch(ClientProtocolException e){
			processingError = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP2:", e);
		} catch (IOException e2) {
			processingError = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP3:", e2);
		} catch (Exception e3){
			processingError = true;
			Log.w(LOG_TAG, URL);
			Log.w("HTTP4:", e3);		
		}
	
		if (processingError == true){
			return "error";
		}		
		else{
			return responseString;
		}
	}
	
	/**
	 * Appends the endpoint to the base URL, for example base "X" with "getRepSales" gives
	 * "X/GetRepSales"; unknown types give an empty string.
	 */
	private String getRequestURL(Intent intent){
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		
		if (requestType.trim().equalsIgnoreCase("getRepSales")){
			return intent.getStringExtra(URL_STRING) + "/GetRepSales";
		}
		else if (requestType.trim().equalsIgnoreCase("getCustomerSales")){
			return intent.getStringExtra(URL_STRING) +  "/GetCustomerSales";
		}
		else{
			return "";
		}
	}
	
	private ArrayList<NameValuePair> getNameValuePair(Intent intent, String requestBody){

		String requestType = intent.getStringExtra(REQUEST_TYPE);
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(); 
		
		if (requestType.trim().equalsIgnoreCase("getRepSales")){
			nameValuePair.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim() ));
		} else if ( requestType.trim().equalsIgnoreCase("getCustomerSales")) {
			nameValuePair.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim() ));
		}
		
		return nameValuePair;
	}
	
	/**
	 * Wraps the response stream in a UTF-8 JsonReader and hands it to the matching table's
	 * loadBulkData, whose string becomes the result; the finally block closes the database even if
	 * loading throws.
	 */
	public String loadDatabase(String requestType, HttpResponse response) {
		JsonReader reader;
		String outMsg = "";

		try {
			if ( requestType.trim().equalsIgnoreCase("getRepSales") ){
				reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				RepSalesDb rs = new RepSalesDb(getBaseContext());
				rs.open();
				try {
					outMsg = rs.loadBulkData(reader);
				} finally {
					rs.close();
				}
			} else if (requestType.trim().equalsIgnoreCase("getCustomerSales")){
				reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				CustomerSalesDb cs = new CustomerSalesDb(getBaseContext());
				cs.open();
				try {
					outMsg = cs.loadBulkData(reader);
				} finally {
					cs.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return outMsg;		
	}
}
