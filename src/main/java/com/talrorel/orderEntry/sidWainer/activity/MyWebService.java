package com.talrorel.orderEntry.sidWainer.activity;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.AccountNote;
import com.talrorel.orderEntry.sidWainer.objects.CompletedFormHeader;
import com.talrorel.orderEntry.sidWainer.objects.Contact;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.OpenARInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.SyncHistory;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;
import com.talrorel.orderEntry.sidWainer.util.ARHistoryDb;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.AccountNoteDb;
import com.talrorel.orderEntry.sidWainer.util.CompletedFormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ContactDb;
import com.talrorel.orderEntry.sidWainer.util.CrashInfoDb;
import com.talrorel.orderEntry.sidWainer.util.CustomerDivPriceListDb;
import com.talrorel.orderEntry.sidWainer.util.CustomerPriceListDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepartmentDb;
import com.talrorel.orderEntry.sidWainer.util.DivPromoPriceDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.FormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.GPSLocationDb;
import com.talrorel.orderEntry.sidWainer.util.InventoryDb;
import com.talrorel.orderEntry.sidWainer.util.MobilePaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.NoOrderReasonDb;
import com.talrorel.orderEntry.sidWainer.util.OpenReceivableDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderGuideDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.OrderMessageDb;
import com.talrorel.orderEntry.sidWainer.util.PaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.PriceListDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.PromoPriceListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.ShoppingListDb;
import com.talrorel.orderEntry.sidWainer.util.SyncHistoryDb;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferHeaderDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's way to its server. An IntentService handles one intent at a time on a worker thread:
 * the request type picks the endpoint, the intent's extras are posted as form parameters of the
 * same names, and uploads add the unsent records as JSON. Downloads are loaded into the tables by
 * the Db loaders; uploads are marked sent from the server's answer. Every intent ends with a
 * broadcast of its request type and a result string, "error" when the call fails.
 */
public class MyWebService extends IntentService {

	public static final String REQUEST_TYPE = "requestType";
	public static final String URL_STRING = "requestURL";
	public static final String RESPONSE_STRING = "response";
	public static final String LOG_TAG = "MyWebService";
	private String PROCESS_RESPONSE = "";
	private static final int REGISTRATION_TIMEOUT = 5 * 1000;
	private static final int WAIT_TIMEOUT = 60 * 1000;
	private String URL = null;
	/**
	 * The new accounts posted by syncNewAccounts, kept until the server's answer gives their
	 * customer numbers.
	 */
	private ArrayList<Account> newAccounts = null;

	public MyWebService() {
		super("MyWebService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String result = "";
		String requestType = intent.getStringExtra(REQUEST_TYPE);

		if (requestType.trim().equals("logSyncHistory")) {
			writeSyncHistory(intent);
		} else {
			// An upload with nothing to send skips the network and broadcasts "".
			String uploadData = getUploadData(intent);
			if (uploadData == null || !uploadData.equals("")) {
				result = processWebRequest(intent, uploadData);
			}
			if (result.equals("error")) {
				setFailedSync(requestType);
			}
		}

		Intent broadcastIntent = new Intent();
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		broadcastIntent.setAction(PROCESS_RESPONSE);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra(REQUEST_TYPE, requestType);
		broadcastIntent.putExtra(RESPONSE_STRING, result);

		sendBroadcast(broadcastIntent);
	}

	private String processWebRequest(Intent intent, String uploadData) {
		String requestType = intent.getStringExtra(REQUEST_TYPE);
		boolean failed = false;
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		try {
			URL = getRequestURL(intent);

			HttpParams httpParameters = httpClient.getParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

			HttpPost request = new HttpPost(URL);
			request.setEntity(new UrlEncodedFormEntity(getNameValuePair(intent, uploadData), "UTF-8"));

			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();

			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				result = loadDatabase(intent, response);
				if (requestType.trim().equalsIgnoreCase("syncAccounts") && result.equals("true")) {
					// Account notes download with the master data, from the last note the device
					// holds on.
					syncAccountNotes(intent);
				}
			} else {
				Log.w("HTTP1:", statusLine.getReasonPhrase());
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			Log.w(LOG_TAG, URL);
			Log.w("HTTP2:", e);
			failed = true;
		} catch (IOException e) {
			Log.w(LOG_TAG, URL);
			Log.w("HTTP3:", e);
			failed = true;
		} catch (Exception e) {
			Log.w(LOG_TAG, URL);
			Log.w("HTTP4:", e);
			failed = true;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return failed ? "error" : result;
	}

	/**
	 * The endpoint is the request type with its first letter in upper case, for example
	 * "syncOrders" is posted to requestURL + "/SyncOrders".
	 */
	private String getRequestURL(Intent intent) {
		String requestType = intent.getStringExtra(REQUEST_TYPE).trim();
		return intent.getStringExtra(URL_STRING) + "/" + requestType.substring(0, 1).toUpperCase() + requestType.substring(1);
	}

	/**
	 * Every extra but the request type and URL is posted under its own name; an upload adds its
	 * records under the name the server reads them from.
	 */
	private ArrayList<NameValuePair> getNameValuePair(Intent intent, String uploadData) {
		String requestType = intent.getStringExtra(REQUEST_TYPE).trim();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Bundle extras = intent.getExtras();

		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (!key.equals(REQUEST_TYPE) && !key.equals(URL_STRING) && value != null) {
				nameValuePairs.add(new BasicNameValuePair(key, String.valueOf(value).trim()));
			}
		}
		if (requestType.equalsIgnoreCase("cartReprice")) {
			OrderHeaderDb db = new OrderHeaderDb(getBaseContext());
			db.open();
			nameValuePairs.add(new BasicNameValuePair("orderDetailList", new Gson().toJson(db.getOrderDetails(
					intent.getStringExtra("company"), intent.getStringExtra("customerId"), intent.getStringExtra("shiptoId"), "", "", false))));
			db.close();
		}
		if (uploadData != null) {
			nameValuePairs.add(new BasicNameValuePair("data", uploadData));
		}
		return nameValuePairs;
	}

	/**
	 * Returns null for a request that uploads nothing, "" when an upload has no unsent records,
	 * else the records as JSON.
	 */
	private String getUploadData(Intent intent) {
		String requestType = intent.getStringExtra(REQUEST_TYPE).trim();
		Gson gson = new Gson();
		String data = null;

		if (requestType.equalsIgnoreCase("syncOrders")) {
			OrderHeaderDb db = new OrderHeaderDb(getBaseContext());
			db.open();
			data = db.dataExists() ? gson.toJson(db.getOrders()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("syncPayments")) {
			MobilePaymentHeaderDb db = new MobilePaymentHeaderDb(getBaseContext());
			db.open();
			data = db.dataExists() ? gson.toJson(db.getPayments()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("updateAccountNotes")) {
			AccountNoteDb db = new AccountNoteDb(getBaseContext());
			db.open();
			data = db.checkUnsyncedNoteExist() ? gson.toJson(db.getUnsyncedAccountNotes()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("logGPSLocation")) {
			GPSLocationDb db = new GPSLocationDb(getBaseContext());
			db.open();
			data = db.dataExist() ? gson.toJson(db.getGPSLocationList()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("syncNoOrders")) {
			NoOrderReasonDb db = new NoOrderReasonDb(getBaseContext());
			db.open();
			data = toJsonOrEmpty(db.getNoOrderReasonArraylist());
			db.close();
		} else if (requestType.equalsIgnoreCase("syncErrorLog")) {
			CrashInfoDb db = new CrashInfoDb(getBaseContext());
			db.open();
			data = toJsonOrEmpty(db.getCrashInfoArray());
			db.close();
		} else if (requestType.equalsIgnoreCase("syncCompletedForms")) {
			CompletedFormHeaderDb db = new CompletedFormHeaderDb(getBaseContext());
			db.open();
			data = db.dataExists() ? toJsonOrEmpty(db.getCompletedForms()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("syncHistoryData")) {
			SyncHistoryDb db = new SyncHistoryDb(getBaseContext());
			db.open();
			data = db.dataExists() ? gson.toJson(db.getDataSyncHistory()) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("syncTruckLoad")) {
			TruckTransferHeaderDb db = new TruckTransferHeaderDb(getBaseContext());
			db.open();
			String type = intent.getStringExtra("type");
			data = db.truckLoadExist(type) ? gson.toJson(db.getTruckLoads(type)) : "";
			db.close();
		} else if (requestType.equalsIgnoreCase("syncNewAccounts")) {
			AccountDb db = new AccountDb(getBaseContext());
			db.open();
			newAccounts = db.getNewAccounts();
			data = toJsonOrEmpty(newAccounts);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncContacts")) {
			// The account's contacts come back in the answer and replace its rows, so only its own
			// unsent contacts go up; the call is made even with nothing to send.
			ContactDb db = new ContactDb(getBaseContext());
			db.open();
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			for (Contact contact : db.getUnsycnContacts()) {
				if (contact.getCompany().equals(intent.getStringExtra("company")) && contact.getAccess().equals(intent.getStringExtra("accessId"))) {
					contacts.add(contact);
				}
			}
			data = gson.toJson(contacts);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncOrderGuide")) {
			// The customers' favorite lists go up with the order guide download.
			FavoriteHeaderDb db = new FavoriteHeaderDb(getBaseContext());
			db.open();
			data = gson.toJson(db.getFavorites());
			db.close();
		}
		return data;
	}

	private String toJsonOrEmpty(ArrayList<?> list) {
		return list.isEmpty() ? "" : new Gson().toJson(list);
	}

	/**
	 * Loads a download with its Db loader and returns the loader's answer ("true", "login" or
	 * ""), marks an upload sent from the server's answer, or returns the body as it is to the
	 * screen that reads it.
	 */
	public String loadDatabase(Intent intent, HttpResponse response) {
		String requestType = intent.getStringExtra(REQUEST_TYPE).trim();
		String responseString = "";

		try {
			if (requestType.equalsIgnoreCase("login") || requestType.equalsIgnoreCase("getNextCustomerOrder")
					|| requestType.equalsIgnoreCase("cardAuthorization") || requestType.equalsIgnoreCase("giftCardAuthorization")
					|| requestType.equalsIgnoreCase("getPrice") || requestType.equalsIgnoreCase("getProductInfo")) {
				responseString = getBody(response);
			} else if (requestType.equalsIgnoreCase("checkAppVersion")) {
				responseString = getBody(response);
				new MyPreferences(getBaseContext()).setLastAppVersionCheck(S2kUtility.getCurrentTime());
			} else if (requestType.equalsIgnoreCase("setDeviceToken")) {
				responseString = getResult(new JSONObject(getBody(response)));
			} else if (requestType.equalsIgnoreCase("addToCart") || requestType.equalsIgnoreCase("cartReprice")) {
				OrderDetailDb db = new OrderDetailDb(getBaseContext());
				db.open();
				if (requestType.equalsIgnoreCase("addToCart")) {
					responseString = db.updatePrice(getBody(response));
				} else {
					responseString = db.onlineCartReprice(getBody(response));
				}
				db.close();
			} else if (requestType.equalsIgnoreCase("syncCustOpenAR")) {
				responseString = loadCustOpenAR(getBody(response));
			} else if (requestType.equalsIgnoreCase("syncSingleAccount")) {
				responseString = loadSingleAccount(getBody(response));
			} else if (requestType.equalsIgnoreCase("syncPayments")) {
				MobilePaymentHeaderDb db = new MobilePaymentHeaderDb(getBaseContext());
				db.open();
				responseString = db.theEnd(getBody(response));
				db.close();
			} else if (requestType.equalsIgnoreCase("logGPSLocation")) {
				GPSLocationDb db = new GPSLocationDb(getBaseContext());
				db.open();
				db.deleteSyncedGPSData(getReader(response));
				db.close();
				responseString = "true";
			} else if (requestType.equalsIgnoreCase("syncOrders") || requestType.equalsIgnoreCase("updateAccountNotes")
					|| requestType.equalsIgnoreCase("syncContacts") || requestType.equalsIgnoreCase("syncNoOrders")
					|| requestType.equalsIgnoreCase("syncErrorLog") || requestType.equalsIgnoreCase("syncCompletedForms")
					|| requestType.equalsIgnoreCase("syncHistoryData") || requestType.equalsIgnoreCase("syncTruckLoad")
					|| requestType.equalsIgnoreCase("syncNewAccounts")) {
				responseString = markSent(intent, getBody(response));
			} else {
				responseString = loadBulkData(requestType, getReader(response));
			}
		} catch (IOException e) {
			e.printStackTrace();
			responseString = "error";
		} catch (JSONException e) {
			e.printStackTrace();
			responseString = "error";
		}

		return responseString;
	}

	private String loadBulkData(String requestType, JsonReader reader) {
		String responseString = "";

		if (requestType.equalsIgnoreCase("syncAccounts")) {
			AccountDb db = new AccountDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
			// The cached current account is read again from the table.
			S2kUtility.setAccount(getBaseContext());
		} else if (requestType.equalsIgnoreCase("syncAccountNotes")) {
			AccountNoteDb db = new AccountNoteDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncForms")) {
			FormHeaderDb db = new FormHeaderDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncDepartments")) {
			DepartmentDb db = new DepartmentDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncProducts")) {
			ProductDb db = new ProductDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncOrderGuide")) {
			OrderGuideDb db = new OrderGuideDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncListPrice")) {
			PriceListDb db = new PriceListDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncCustPrice")) {
			CustomerPriceListDb db = new CustomerPriceListDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncPromoPrice")) {
			PromoPriceListDb db = new PromoPriceListDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncCustDivPrice")) {
			CustomerDivPriceListDb db = new CustomerDivPriceListDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncDivPromoPrice")) {
			DivPromoPriceDb db = new DivPromoPriceDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncInventory")) {
			InventoryDb db = new InventoryDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncOpenAR")) {
			OpenReceivableDb db = new OpenReceivableDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncShoppingList")) {
			ShoppingListDb db = new ShoppingListDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncTruckTransfer")) {
			TruckTransferDb db = new TruckTransferDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncARHistory")) {
			ARHistoryDb db = new ARHistoryDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("syncARPaymentHistory")) {
			PaymentHeaderDb db = new PaymentHeaderDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		} else if (requestType.equalsIgnoreCase("getMessage")) {
			OrderMessageDb db = new OrderMessageDb(getBaseContext());
			db.open();
			responseString = db.loadBulkData(reader);
			db.close();
		}
		return responseString;
	}

	/**
	 * Marks what the server stored as sent, with the records it gives back. Returns "true", or
	 * "login" when the server turned the session down.
	 */
	private String markSent(Intent intent, String body) throws JSONException {
		String requestType = intent.getStringExtra(REQUEST_TYPE).trim();
		Gson gson = new Gson();
		JSONObject jObject = new JSONObject(body);

		if (!jObject.getBoolean("success")) {
			return "login";
		}
		if (requestType.equalsIgnoreCase("syncOrders")) {
			Type type = new TypeToken<ArrayList<OrderHeader>>() {}.getType();
			OrderHeaderDb db = new OrderHeaderDb(getBaseContext());
			db.open();
			ArrayList<OrderHeader> sent = gson.fromJson(jObject.getString("orderList"), type);
			db.theEnd(sent);
			db.close();
			// The day's sales summary counts the orders sent.
			DailyOrderSummaryDb summaryDb = new DailyOrderSummaryDb(getBaseContext());
			summaryDb.open();
			summaryDb.updateOrderSyncCount(sent);
			summaryDb.close();
		} else if (requestType.equalsIgnoreCase("updateAccountNotes")) {
			Type type = new TypeToken<ArrayList<AccountNote>>() {}.getType();
			AccountNoteDb db = new AccountNoteDb(getBaseContext());
			db.open();
			db.updateSyncedNotesStatus((ArrayList<AccountNote>) gson.fromJson(jObject.getString("accountNotesList"), type));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncContacts")) {
			Type type = new TypeToken<ArrayList<Contact>>() {}.getType();
			ContactDb db = new ContactDb(getBaseContext());
			db.open();
			db.loadContactData(intent.getStringExtra("company"), intent.getStringExtra("accessId"),
					(ArrayList<Contact>) gson.fromJson(jObject.getString("contactList"), type));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncNoOrders")) {
			NoOrderReasonDb db = new NoOrderReasonDb(getBaseContext());
			db.open();
			db.theEnd(getStringList(jObject.getJSONArray("cartList")));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncErrorLog")) {
			CrashInfoDb db = new CrashInfoDb(getBaseContext());
			db.open();
			db.deleteSyncedLog(getStringList(jObject.getJSONArray("rowIdList")));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncCompletedForms")) {
			Type type = new TypeToken<ArrayList<CompletedFormHeader>>() {}.getType();
			CompletedFormHeaderDb db = new CompletedFormHeaderDb(getBaseContext());
			db.open();
			db.theEnd((ArrayList<CompletedFormHeader>) gson.fromJson(jObject.getString("formList"), type));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncHistoryData")) {
			Type type = new TypeToken<ArrayList<SyncHistory>>() {}.getType();
			SyncHistoryDb db = new SyncHistoryDb(getBaseContext());
			db.open();
			db.theEnd((ArrayList<SyncHistory>) gson.fromJson(jObject.getString("syncHistoryList"), type));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncTruckLoad")) {
			Type type = new TypeToken<ArrayList<TruckTransferHeader>>() {}.getType();
			TruckTransferHeaderDb db = new TruckTransferHeaderDb(getBaseContext());
			db.open();
			db.theEnd((ArrayList<TruckTransferHeader>) gson.fromJson(jObject.getString("loadHeaderList"), type));
			db.close();
		} else if (requestType.equalsIgnoreCase("syncNewAccounts")) {
			// The device's "@NEW" rows give way to the accounts as the server stored them, and what
			// was entered under the placeholder numbers moves to the new numbers.
			AccountDb db = new AccountDb(getBaseContext());
			db.open();
			db.deleteCreatedAccounts(newAccounts);
			db.loadBulkData(new JsonReader(new StringReader(body)));
			ArrayList<ArrayList<String>> customerIds = db.getCreatedAccountCustomerId(newAccounts);
			ArrayList<ArrayList<String>> accessIds = db.getCreatedAccountAccessId(newAccounts);
			// Both lists come as (new, old); the update takes (from, to).
			Collections.reverse(customerIds);
			Collections.reverse(accessIds);
			db.updateCreateAccountCustomerId(customerIds, accessIds);
			db.close();
			S2kUtility.setAccount(getBaseContext());
		}
		return "true";
	}

	/**
	 * The refreshed account is written over the stored one (AccountDb's update for this sync), so
	 * its row id, which the preferences and the screens hold, stays the same.
	 */
	private String loadSingleAccount(String body) throws JSONException {
		JSONObject jObject = new JSONObject(body);

		if (!jObject.getBoolean("success")) {
			return "login";
		}
		JSONArray list = jObject.getJSONArray("accountsList");
		AccountDb db = new AccountDb(getBaseContext());
		db.open();
		for (int i = 0; i < list.length(); i++) {
			db.updateAccountInfoFromSyncAccountSync(new Gson().fromJson(list.getString(i), Account.class));
		}
		db.close();
		S2kUtility.setAccount(getBaseContext());
		return "true";
	}

	/**
	 * The customer's open invoices replace the ones on the device, and the account's aging
	 * buckets are updated from the summary that comes with them.
	 */
	private String loadCustOpenAR(String body) throws JSONException {
		Gson gson = new Gson();
		JSONObject jObject = new JSONObject(body);

		if (!jObject.getBoolean("success")) {
			return "login";
		}
		OpenARInfo info = gson.fromJson(jObject.getString("openARInfo"), OpenARInfo.class);
		Type type = new TypeToken<ArrayList<OpenAR>>() {}.getType();
		ArrayList<OpenAR> list = gson.fromJson(jObject.getString("openARList"), type);

		OpenReceivableDb db = new OpenReceivableDb(getBaseContext());
		db.open();
		boolean success = db.syncCustOpenARUpdateData(list, info);
		db.close();
		AccountDb accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		accountDb.updateOpenARInfo(info);
		accountDb.close();
		OrderInquiryDb inquiryDb = new OrderInquiryDb(getBaseContext());
		inquiryDb.open();
		inquiryDb.updateUserSync(new MyPreferences(getBaseContext()).getUserId(), info.getCompany() + "/" + info.getCustomer(), "openAR", info.getCustomer());
		inquiryDb.close();
		S2kUtility.setAccount(getBaseContext());
		return success ? "true" : "";
	}

	/**
	 * The second half of the master download: notes newer than the last one loaded.
	 */
	private void syncAccountNotes(Intent intent) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
		ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionId", intent.getStringExtra("sessionId").trim()));
		nameValuePairs.add(new BasicNameValuePair("syncDate", new MyPreferences(getBaseContext()).getAccountNoteSyncDate()));
		HttpPost request = new HttpPost(intent.getStringExtra(URL_STRING) + "/SyncAccountNotes");
		request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				loadBulkData("syncAccountNotes", getReader(response));
			} else {
				response.getEntity().getContent().close();
				throw new IOException(response.getStatusLine().getReasonPhrase());
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * A record of one table load (tableName, "End"/"Error"/"DataSync", count), kept until
	 * syncHistoryData sends it. Nothing goes to the server here.
	 */
	private void writeSyncHistory(Intent intent) {
		MyPreferences myPreferences = new MyPreferences(getBaseContext());
		SyncHistory data = new SyncHistory();
		data.setUserId(myPreferences.getUserId());
		data.setFilename(intent.getStringExtra("tableName"));
		data.setTransactionType(intent.getStringExtra("transType"));
		data.setTimeStamp(S2kUtility.generateCartId());
		data.setNotes(intent.getIntExtra("count", 0) + (intent.getBooleanExtra("partialSync", false) ? " partial" : ""));

		SyncHistoryDb db = new SyncHistoryDb(getBaseContext());
		db.open();
		db.writeDataSyncHistory(data);
		db.close();
	}

	/**
	 * DataSync reads a section's outcome only from these flags, so a call that failed before any
	 * loader ran must clear them itself, and end a paged download.
	 */
	private void setFailedSync(String requestType) {
		MyPreferences myPreferences = new MyPreferences(getBaseContext());
		requestType = requestType.trim();

		if (requestType.equalsIgnoreCase("syncForms")) {
			myPreferences.setFormsSyncSuccuess(false);
		} else if (requestType.equalsIgnoreCase("syncAccounts")) {
			myPreferences.setMasterSyncSuccess(false);
		} else if (requestType.equalsIgnoreCase("syncProducts")) {
			myPreferences.setProductSyncSuccess(false);
			myPreferences.setDoneSyncProductList(true);
		} else if (requestType.equalsIgnoreCase("syncDepartments") || requestType.equalsIgnoreCase("syncOrderGuide")) {
			myPreferences.setProductSyncSuccess(false);
		} else if (requestType.equalsIgnoreCase("syncListPrice")) {
			myPreferences.setPriceSyncSuccess(false);
			myPreferences.setDoneSyncListPrice(true);
		} else if (requestType.equalsIgnoreCase("syncCustPrice")) {
			myPreferences.setPriceSyncSuccess(false);
			myPreferences.setDoneSyncCustPrice(true);
		} else if (requestType.equalsIgnoreCase("syncPromoPrice") || requestType.equalsIgnoreCase("syncCustDivPrice")
				|| requestType.equalsIgnoreCase("syncDivPromoPrice")) {
			myPreferences.setPriceSyncSuccess(false);
		} else if (requestType.equalsIgnoreCase("syncInventory")) {
			myPreferences.setInventorySyncSuccess(false);
			myPreferences.setDoneSyncInventoryList(true);
		} else if (requestType.equalsIgnoreCase("syncOpenAR")) {
			myPreferences.setOpenARSyncSuccess(false);
		} else if (requestType.equalsIgnoreCase("syncShoppingList")) {
			myPreferences.setSalesHistorySyncSuccess(false);
			myPreferences.setShoppingListSyncSuccess(true);
		}
	}

	private String getResult(JSONObject jObject) throws JSONException {
		return jObject.getBoolean("success") ? "true" : "";
	}

	private ArrayList<String> getStringList(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	private JsonReader getReader(HttpResponse response) throws IOException {
		return new JsonReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	}

	private String getBody(HttpResponse response) throws IOException {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		response.getEntity().writeTo(ostream);
		ostream.close();
		return ostream.toString("UTF-8");
	}
}
