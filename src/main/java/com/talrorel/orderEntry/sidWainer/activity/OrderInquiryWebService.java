/*
 * Posts one of four form requests to the order service off the main thread and broadcasts the
 * outcome. onHandleIntent accepts getOrders, getOrderDetails, sendS2kEmail and cancelOrder.
 * processWebRequest builds the URL with getRequestURL and the form fields with getNameValuePair,
 * sends the POST, and passes a 200 reply to loadDatabase. getOrders replies are streamed as JSON
 * into OrderInquiryDb and the loader's return value becomes the result; getOrderDetails and
 * cancelOrder return the raw body, and sendS2kEmail only logs it. The result, or "error" on a
 * non-200 status or an exception, is broadcast together with the request type.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;

import java.io.ByteArrayOutputStream;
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

public class OrderInquiryWebService extends IntentService {

    /**
     * Extra keys shared with the caller; OrderInquiry reads the broadcast extras by the literal
     * values "requestType" and "response".
     */
    public static final String REQUEST_TYPE = "requestType";
    public static final String URL_STRING = "requestURL";
    public static final String RESPONSE_STRING = "response";
	public static final String LOG_TAG = "OrderInquiryService";
	private String PROCESS_RESPONSE = "";
	/**
	 * Five seconds to establish the connection.
	 */
	private static final int REGISTRATION_TIMEOUT = 5 * 1000;
    /**
     * Sixty seconds for socket reads and for getting a connection from the connection manager.
     */
    private static final int WAIT_TIMEOUT = 60 * 1000;
    private String URL = null;
	  
	public OrderInquiryWebService() {
	    super("OrderInquiryService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
	        
		    String result = "";
			String requestType = intent.getStringExtra(REQUEST_TYPE);
			
		    // The match here is case-sensitive and ignores nothing but surrounding spaces. Any
		    // other type skips the network, and an empty result is still broadcast.
		    if(requestType.trim().equals("getOrders")||requestType.trim().equals("getOrderDetails")||
		    	requestType.trim().equals("sendS2kEmail")||requestType.trim().equals("cancelOrder"))
		    {
		  		result = processWebRequest(intent, "");
		    }
			
			Intent broadcastIntent = new Intent();
	        // The action comes from the same string resource that OrderInquiry uses for its
	        // receiver filter, so the two stay in step.
	        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
	        broadcastIntent.setAction(PROCESS_RESPONSE);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcastIntent.putExtra(REQUEST_TYPE, requestType);
	        broadcastIntent.putExtra(RESPONSE_STRING, result);
	        
	        sendBroadcast(broadcastIntent);
	}
	
	private String processWebRequest(Intent intent, String action)
    {    
		    String requestType = intent.getStringExtra(REQUEST_TYPE);
		    boolean failed = false;
		    HttpClient httpClient = null;
		    String result = "";
		     
    		try 
    		{
   	    		URL = getRequestURL(intent);
   	    		
    	    	httpClient = new DefaultHttpClient();
    	    	HttpParams httpParameters = httpClient.getParams(); 

    	    	// Applies the connect, read and connection-manager timeouts to this client only,
    	    	// since a new client is made per request.
    	    	HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT); 
    	    	HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT); 
    	    	ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
    	    	
    	    	HttpPost request;
    	    	
    	    	request = new HttpPost(URL);
    	    	// Fields are sent as a form-encoded POST body.
    	    	request.setEntity(new UrlEncodedFormEntity(getNameValuePair(intent, action)));
    	    		    	    	

    	    	HttpResponse response = httpClient.execute(request);  
    	    	StatusLine statusLine = response.getStatusLine();
    	    	
    	    	// On any status other than 200, the body stream is closed and an IOException is
    	    	// thrown, so the catch below marks the request as failed.
    	    	if (statusLine.getStatusCode() == HttpStatus.SC_OK)
    	    	{
    	    		result = loadDatabase(requestType, response);
    	    	}
    	    	else
    	    	{
    	    			//Closes the connection.
    	    			Log.w("HTTP1:", statusLine.getReasonPhrase());
    	    			response.getEntity().getContent().close();
    	    			throw new IOException(statusLine.getReasonPhrase());
    	    	}
    	    		
    		}
    		catch (ClientProtocolException e) 
 			{
    			Log.w(LOG_TAG, URL);
 				Log.w("HTTP2:",  e);
 				failed = true;
 	    	} 
    		catch (IOException e) 
 			{
    			Log.w(LOG_TAG, URL);
    			Log.w("HTTP3:",  e);
    			failed = true;
 	    	}
    		catch (Exception e) 
    		{
    			Log.w(LOG_TAG, URL);
    			Log.w("HTTP4:",  e);
    			failed = true;
    		}
    		finally
    		{
    			// Each call creates its own client, so its connection manager is shut down here on
    			// every path.
    			if (httpClient != null)
    			{
    				httpClient.getConnectionManager().shutdown();
    			}
    		}
    		
    		// Any exception gives "error". A 200 reply gives whatever loadDatabase returned, which
    		// may be an empty string.
    		return failed ? "error" : result;
    }
	
	private String getRequestURL(Intent intent)
	{
		String requestURL = "";
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		   
		if(requestType.trim().equalsIgnoreCase("getOrders"))
		{
			// The endpoint is the supplied base URL plus a fixed suffix per type, e.g. a base
			// ending in "/svc" becomes ".../svc/GetOrders".
			requestURL = intent.getStringExtra(URL_STRING) + "/GetOrders";
		}
		else if(requestType.trim().equalsIgnoreCase("getOrderDetails"))
		{
			requestURL = intent.getStringExtra(URL_STRING) + "/GetOrderDetails";
		}
		else if(requestType.trim().equalsIgnoreCase("sendS2kEmail"))
		{
			requestURL = intent.getStringExtra(URL_STRING) + "/SendS2kEmail";
		}
		else if(requestType.trim().equalsIgnoreCase("cancelOrder"))
		{
			requestURL = intent.getStringExtra(URL_STRING) + "/CancelOrder";
		}
		
		return requestURL;
	}

	/**
	 * Every field value is trimmed. A missing extra yields null and trim throws, which
	 * processWebRequest's generic catch turns into "error".
	 */
	private ArrayList<NameValuePair> getNameValuePair(Intent intent, String action)
	{
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		if(requestType.trim().equalsIgnoreCase("getOrders"))
		{
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("shiptoId", intent.getStringExtra("shiptoId").trim()));
		}
		else if(requestType.trim().equalsIgnoreCase("getOrderDetails"))
		{
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderNo", intent.getStringExtra("orderNo").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrderCode", intent.getStringExtra("backOrderCode").trim()));
		}
		else if(requestType.trim().equalsIgnoreCase("sendS2kEmail"))
		{
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("customerId", intent.getStringExtra("customerId").trim()));
			nameValuePairs.add(new BasicNameValuePair("shiptoId", intent.getStringExtra("shiptoId").trim()));
			nameValuePairs.add(new BasicNameValuePair("order", intent.getStringExtra("order").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrder", intent.getStringExtra("backOrder").trim()));
			nameValuePairs.add(new BasicNameValuePair("updMail", intent.getStringExtra("updMail").trim()));
			nameValuePairs.add(new BasicNameValuePair("docType", intent.getStringExtra("docType").trim()));
			nameValuePairs.add(new BasicNameValuePair("emailId", intent.getStringExtra("emailId").trim()));
		}
		else if(requestType.trim().equalsIgnoreCase("cancelOrder"))
		{
			nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
			nameValuePairs.add(new BasicNameValuePair("company", intent.getStringExtra("company").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderNo", intent.getStringExtra("orderNo").trim()));
			nameValuePairs.add(new BasicNameValuePair("backOrderCode", intent.getStringExtra("backOrderCode").trim()));
			nameValuePairs.add(new BasicNameValuePair("reason", intent.getStringExtra("reason").trim()));
			nameValuePairs.add(new BasicNameValuePair("orderType", intent.getStringExtra("orderType").trim()));
		}
		
		return nameValuePairs;
	}
    
    public String loadDatabase(String requestType, HttpResponse response)
    {	   
		  String responseString = "";
    			
		  try
		  {
			   
		      if(requestType.trim().equalsIgnoreCase("getOrders"))
			  {
    	    	   // The body is parsed as a UTF-8 JSON stream directly into the database. The
    	    	   // string loadBulkData returns is what OrderInquiry compares with "true".
    	    	   JsonReader reader = new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
    	    			
    	    	   OrderInquiryDb mDB = new OrderInquiryDb(getBaseContext());
    	    	   mDB.open();
    	    	   try
    	    	   {
    	    			
    	    	   responseString = mDB.loadBulkData(reader);
    	    			
    	    	   }
    	    	   finally
    	    	   {
    	    	   	mDB.close();
    	    	   	reader.close();
    	    	   }
			  }
		      else if(requestType.trim().equalsIgnoreCase("getOrderDetails"))
			  { 
	    		   // The whole body is buffered in memory. toString decodes it with the platform
	    		   // default charset.
	    		   ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    		    	   
	    		   response.getEntity().writeTo(ostream);
	    		   ostream.close();
    	    		
	    		   responseString = ostream.toString();
			  }
		      else if(requestType.trim().equalsIgnoreCase("sendS2kEmail"))
			  { 
	    		   ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    		    	   
	    		   response.getEntity().writeTo(ostream);
	    		   ostream.close();
	    		   
	    		   // The email reply is only logged; responseString stays "", so the broadcast
	    		   // carries an empty response.
	    		   Log.v(LOG_TAG, "send email response " + ostream.toString());
	    		}
		      else if(requestType.trim().equalsIgnoreCase("cancelOrder"))
			  {
		    	   ByteArrayOutputStream ostream = new ByteArrayOutputStream();
   		    	   
	    		   response.getEntity().writeTo(ostream);
	    		   ostream.close();
	    		   
	    		   responseString = ostream.toString();
			  }
		  }		  
		  catch (IOException e) 
		  {
			  e.printStackTrace();
		  }
		  
		 
		  return responseString;
	}
}
