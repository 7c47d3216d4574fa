package erp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the company's ERP web service, which can't be had here. It serves on 127.0.0.1 the
 * endpoints the app posts to (requestURL + "/" + request type with its first letter in upper case,
 * form parameters named like the intent extras). Every answer is worked out from the data file
 * stubs/erp/erp-data.json, loaded into memory afresh at each start, and everything the app
 * uploads is kept in that live data (see data()), so what was sent can be read back.
 */
public class ErpServer {

	private static final String DATA_FILE = "stubs/erp/erp-data.json";
	private static final String IMAGE_FILE = "stubs/erp/placeholder.png";
	private static final String BASE = "/S2kMobile/";

	private final HttpServer server;
	private final JsonObject data;
	private final Gson gson = new Gson();
	/** sessionId -> userId. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** sessionId/requestType -> index of the next page of a paged download. */
	private final Map<String, Integer> pageNext = new HashMap<String, Integer>();
	private final Map<String, String> pageStart = new HashMap<String, String>();

	private ErpServer(int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(BASE, this::handle);
	}

	public static ErpServer start(int port) throws IOException {
		ErpServer erp = new ErpServer(port);
		erp.server.start();
		return erp;
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data, with what the app uploaded. */
	public JsonObject data() {
		return data;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("ERP stand-in listening on http://127.0.0.1:" + port + BASE);
	}

	// ------------------------------------------------------------------ dispatch

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring(BASE.length());
		if (endpoint.startsWith("images/")) {
			image(exchange, endpoint.substring("images/".length()));
			return;
		}
		Map<String, String> p = readForm(exchange);
		JsonObject answer;
		int status = 200;
		try {
			if (endpoint.equals("Login")) {
				answer = login(p);
			} else {
				JsonObject user = user(p.get("sessionId"));
				if (user == null) {
					answer = fail("Session expired, please log in");
				} else {
					answer = dispatch(endpoint, p, user);
					if (answer == null) {
						status = 404;
						answer = fail("Unknown request " + endpoint);
					}
				}
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = fail(String.valueOf(e));
		}
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * An item's picture by the name the app asks for (R.string.imageURL + the item and its small or
	 * big image suffix, or an image name the product gives): the placeholder for every product's.
	 */
	private void image(HttpExchange exchange, String name) throws IOException {
		Set<String> names = new HashSet<String>();
		for (JsonObject product : objects("productList")) {
			Collections.addAll(names, s(product, "item") + "_s.jpg", s(product, "item") + "_b.jpg", s(product, "smallImage"), s(product, "largeImage"));
		}
		names.remove("");
		byte[] body = names.contains(name) ? Files.readAllBytes(Paths.get(IMAGE_FILE)) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject dispatch(String endpoint, Map<String, String> p, JsonObject u) {
		switch (endpoint) {
			case "SyncAccounts": return syncAccounts(u);
			case "SyncSingleAccount": return syncSingleAccount(p, u);
			case "SyncAccountNotes": return syncAccountNotes(p, u);
			case "SyncForms": return syncForms();
			case "SyncDepartments": return syncDepartments();
			case "SyncProducts": return syncProducts(p, u);
			case "SyncOrderGuide": return syncOrderGuide(p, u);
			case "SyncListPrice": return syncListPrice(p);
			case "SyncCustPrice": return priceList("custPriceList", u, true);
			case "SyncPromoPrice": return priceList("promoPriceList", u, false);
			case "SyncCustDivPrice": return priceList("custDivPriceList", u, false);
			case "SyncDivPromoPrice": return priceList("divPromoPriceList", u, false);
			case "SyncInventory": return syncInventory(p);
			case "SyncOpenAR": return syncOpenAR(u);
			case "SyncShoppingList": return syncShoppingList(p, u);
			case "SyncTruckTransfer": return syncTruckTransfer(p);
			case "SyncARHistory": return syncARHistory(p);
			case "SyncARPaymentHistory": return syncARPaymentHistory(p);
			case "SyncCustOpenAR": return syncCustOpenAR(p);
			case "GetMessage": return getMessage(u);
			case "CheckAppVersion": return checkAppVersion(p);
			case "GetNextCustomerOrder": return getNextCustomerOrder();
			case "CardAuthorization": return cardAuthorization(p, u);
			case "GiftCardAuthorization": return giftCardAuthorization(p);
			case "GetPrice":
			case "AddToCart": return getPrice(p);
			case "GetProductInfo": return getProductInfo(p);
			case "CartReprice": return cartReprice(p);
			case "SyncOrders": return syncOrders(p, u);
			case "SyncPayments": return syncPayments(p, u);
			case "UpdateAccountNotes": return updateAccountNotes(p, u);
			case "SyncContacts": return syncContacts(p);
			case "SetDeviceToken": return setDeviceToken(p, u);
			case "LogGPSLocation": return logGPSLocation(p, u);
			case "SyncNoOrders": return store(p, u, "noOrders", "cartList", "cartId");
			case "SyncErrorLog": return store(p, u, "errorLog", "rowIdList", "rowId");
			case "SyncCompletedForms": return syncCompletedForms(p, u);
			case "SyncHistoryData": return syncHistoryData(p, u);
			case "SyncTruckLoad": return syncTruckLoad(p, u);
			case "SyncNewAccounts": return syncNewAccounts(p, u);
			case "GetOrders": return getOrders(p);
			case "GetOrderDetails": return getOrderDetails(p);
			case "SendS2kEmail": return sendEmail(p, u);
			case "CancelOrder": return cancelOrder(p, u);
			case "GetRepSales": return sales(u, false);
			case "GetCustomerSales": return sales(u, true);
			default: return null;
		}
	}

	// ------------------------------------------------------------------ login and users

	private JsonObject login(Map<String, String> p) {
		for (JsonElement e : arr("users")) {
			JsonObject user = e.getAsJsonObject();
			if (s(user, "userId").equalsIgnoreCase(p.getOrDefault("userId", "").trim())) {
				boolean appAllowed = false;
				for (JsonElement a : user.getAsJsonArray("appTypes")) {
					appAllowed |= a.getAsString().equalsIgnoreCase(p.getOrDefault("appType", ""));
				}
				if (!s(user, "password").equals(p.get("password")) || !appAllowed) {
					break;
				}
				String sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, s(user, "userId"));
				JsonObject info = user.deepCopy();
				info.remove("password");
				info.remove("appTypes");
				info.remove("routes");
				info.addProperty("company", s(data, "company"));
				info.add("companyInfo", data.get("companyInfo").deepCopy());
				info.add("location", new JsonObject());
				JsonObject answer = ok();
				answer.addProperty("sessionId", sessionId);
				answer.add("userInfo", info);
				return answer;
			}
		}
		return fail("Invalid user id or password");
	}

	private JsonObject user(String sessionId) {
		String userId = sessionId == null ? null : sessions.get(sessionId);
		if (userId != null) {
			for (JsonElement e : arr("users")) {
				if (s(e.getAsJsonObject(), "userId").equals(userId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A rep sees the accounts of the reps linked to the login, a customer user its own account. */
	private boolean isMine(JsonObject u, JsonObject account) {
		String type = s(u, "userType");
		if (type.equals("A") || type.equals("O")) {
			return true;
		}
		if (type.equals("C")) {
			return s(account, "customer").equals(s(u, "dftAccount"));
		}
		for (JsonElement r : u.getAsJsonArray("linkedReps")) {
			if (String.format("%05d", r.getAsJsonObject().get("salesrep").getAsInt()).equals(s(account, "salesrep"))) {
				return true;
			}
		}
		return false;
	}

	private Set<String> myCustomers(JsonObject u) {
		Set<String> customers = new HashSet<String>();
		for (JsonObject a : objects("accountsList")) {
			if (isMine(u, a)) {
				customers.add(s(a, "customer"));
			}
		}
		return customers;
	}

	private JsonObject account(String customer, String shipto) {
		for (JsonObject a : objects("accountsList")) {
			if (s(a, "customer").equals(customer) && s(a, "shipto").equals(shipto == null ? "" : shipto)) {
				return a;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ master data

	private JsonObject syncAccounts(JsonObject u) {
		JsonObject answer = ok();
		answer.addProperty("syncDate", 0);
		JsonArray accounts = new JsonArray();
		for (JsonObject a : objects("accountsList")) {
			if (isMine(u, a)) {
				accounts.add(withDeliveryDates(a));
			}
		}
		answer.add("accountsList", accounts);
		for (String key : new String[] {"payTypeList", "countryList", "stateList", "creditReasonList", "taxRateList", "shipviaList",
				"crmDepartmentList", "crmAddressTypeList", "crmApplicationList", "crmJobTitleList", "routeMasterList"}) {
			answer.add(key, data.get(key));
		}
		Set<String> customers = myCustomers(u);
		JsonArray bids = new JsonArray();
		for (JsonObject b : objects("bidList")) {
			if (customers.contains(s(b, "customer"))) {
				bids.add(b);
			}
		}
		answer.add("bidList", bids);

		// The rep's trucks and routes, with the dates the routes run.
		boolean all = s(u, "userType").equals("A");
		JsonArray trucks = new JsonArray();
		for (JsonObject t : objects("driverTruckList")) {
			if (all || s(t, "driver").equals(s(u, "userId"))) {
				trucks.add(t);
			}
		}
		answer.add("driverTruckList", trucks);
		Set<String> routes = new HashSet<String>();
		JsonArray repRoutes = new JsonArray();
		for (JsonObject r : objects("salesRepRouteList")) {
			if (all || contains(u.getAsJsonArray("routes"), s(r, "route"))) {
				JsonObject route = r.deepCopy();
				route.addProperty("fromDate", date(-30));
				route.addProperty("toDate", date(365));
				repRoutes.add(route);
				routes.add(s(r, "route"));
			}
		}
		answer.add("salesRepRouteList", repRoutes);
		JsonArray calendar = new JsonArray();
		JsonArray stops = new JsonArray();
		for (int day = -7; day <= 28; day++) {
			String dayRoute = dayRoute(day);
			JsonObject c = new JsonObject();
			c.addProperty("company", s(data, "company"));
			c.addProperty("routeDate", date(day));
			c.addProperty("dayOfWeek", dayOfWeek(day));
			c.addProperty("day", date(day).substring(6));
			c.addProperty("dayRoute", dayRoute);
			calendar.add(c);
			for (JsonElement e : accounts) {
				JsonObject a = e.getAsJsonObject();
				for (JsonElement st : arrayOf(a, "routeList")) {
					JsonObject stop = st.getAsJsonObject();
					if (day >= 0 && day < 7 && routes.contains(s(stop, "route")) && s(stop, "dayRoute").equals(dayRoute)) {
						JsonObject d = new JsonObject();
						d.addProperty("company", s(a, "company"));
						d.addProperty("driver", s(u, "userId"));
						d.addProperty("route", s(stop, "route"));
						d.addProperty("routeDesc", routeDesc(s(stop, "route")));
						d.addProperty("stop", s(stop, "stop"));
						d.addProperty("delvDate", date(day));
						d.addProperty("customer", s(a, "customer"));
						d.addProperty("shipto", s(a, "shipto"));
						stops.add(d);
					}
				}
			}
		}
		answer.add("routeCalendar", calendar);
		answer.add("driverRouteList", stops);
		answer.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
		return answer;
	}

	/**
	 * The dates (MMddyyyy) of the next four weeks the account is delivered: the week days of its
	 * delivery routes, or every working day for an account on no route.
	 */
	private JsonObject withDeliveryDates(JsonObject a) {
		Set<String> days = new HashSet<String>();
		for (JsonElement stop : arrayOf(a, "deliveryList")) {
			days.add(s(stop.getAsJsonObject(), "dayRoute"));
		}
		JsonArray dates = new JsonArray();
		for (int day = 0; day < 28; day++) {
			String dayRoute = dayRoute(day);
			if (days.isEmpty() ? dayRoute.charAt(1) < '6' : days.contains(dayRoute)) {
				dates.add(date(day).substring(4) + date(day).substring(0, 4));
			}
		}
		JsonObject account = a.deepCopy();
		account.add("deliveryDates", dates);
		return account;
	}

	private JsonObject syncSingleAccount(Map<String, String> p, JsonObject u) {
		JsonObject a = account(p.get("customer"), p.get("shipTo"));
		if (a == null || !isMine(u, a)) {
			return fail("No such account");
		}
		JsonObject answer = ok();
		JsonArray list = new JsonArray();
		list.add(withDeliveryDates(a));
		answer.add("accountsList", list);
		return answer;
	}

	/** Notes after the one numbered syncDate; the master download asks for all the rep's customers, and only it gets a syncDate back. */
	private JsonObject syncAccountNotes(Map<String, String> p, JsonObject u) {
		String customer = p.get("customer");
		long after = (long) num(p.get("syncDate"));
		Set<String> customers = myCustomers(u);
		JsonArray notes = new JsonArray();
		long last = 0;
		for (JsonObject n : objects("accountNotesList")) {
			long id = (long) num(s(n, "notesId"));
			if (customers.contains(s(n, "customer")) && (customer == null || customer.equals(s(n, "customer"))) && id > after) {
				notes.add(n);
			}
			last = Math.max(last, id);
		}
		JsonObject answer = ok();
		if (customer == null) {
			answer.addProperty("syncDate", p.getOrDefault("syncDate", "0"));
			answer.addProperty("startTime", String.valueOf(last));
		}
		answer.add("accountNotesList", notes);
		return answer;
	}

	private JsonObject syncForms() {
		JsonObject answer = ok();
		answer.add("formHeaderList", data.get("formHeaderList"));
		answer.add("formSectionList", data.get("formSectionList"));
		answer.add("formQuestionList", data.get("formQuestionList"));
		return answer;
	}

	private JsonObject syncDepartments() {
		JsonObject answer = ok();
		answer.add("departmentList", data.get("departmentList"));
		return answer;
	}

	/** Ten items a page, until "done"; the item side tables come with the last page. */
	private JsonObject syncProducts(Map<String, String> p, JsonObject u) {
		JsonObject answer = ok();
		JsonArray active = new JsonArray();
		for (JsonObject product : objects("productList")) {
			if (s(product, "status").equals("A")) {
				active.add(product);
			}
		}
		answer.add("productList", page(p, "syncProducts", active, 10, answer));
		if (answer.get("done").getAsBoolean()) {
			Set<String> customers = myCustomers(u);
			JsonArray restrictions = new JsonArray();
			for (JsonObject r : objects("productRestrictions")) {
				if (customers.contains(s(r, "customer"))) {
					restrictions.add(r);
				}
			}
			answer.add("productRestrictions", restrictions);
			for (String key : new String[] {"productMessages", "productUPCList", "productTaxList", "multiStateTaxList", "promoBuyList", "promoGetList"}) {
				answer.add(key, data.get(key));
			}
		}
		return answer;
	}

	private JsonObject syncListPrice(Map<String, String> p) {
		JsonObject answer = ok();
		answer.add("priceList", page(p, "syncListPrice", arr("priceList"), 10, answer));
		return answer;
	}

	/** Prices for everyone, for a price group of the rep's customers, or for one of them. */
	private JsonObject priceList(String key, JsonObject u, boolean paged) {
		Set<String> customers = myCustomers(u);
		Set<String> groups = new HashSet<String>();
		for (JsonObject a : objects("accountsList")) {
			if (customers.contains(s(a, "customer"))) {
				groups.add(s(a, "prcgroup"));
			}
		}
		for (JsonObject b : objects("bidList")) {
			if (customers.contains(s(b, "customer"))) {
				groups.add(s(b, "prcgroup"));
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject price : objects(key)) {
			String cust = s(price, "cust");
			String group = s(price, "prcgroup");
			if ((cust.isEmpty() && group.isEmpty()) || customers.contains(cust) || (cust.isEmpty() && groups.contains(group))) {
				list.add(price);
			}
		}
		JsonObject answer = ok();
		if (paged) {
			answer.addProperty("done", true);
			answer.addProperty("syncDate", 0);
			answer.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
		}
		answer.add(key, list);
		return answer;
	}

	private JsonObject syncInventory(Map<String, String> p) {
		JsonObject answer = ok();
		JsonArray list = new JsonArray();
		for (JsonObject i : objects("inventoryList")) {
			JsonObject inv = i.deepCopy();
			double all = 0;
			for (JsonObject other : objects("inventoryList")) {
				if (s(other, "item").equals(s(i, "item"))) {
					all += d(other, "onhand");
				}
			}
			inv.addProperty("allLocQty", all);
			inv.addProperty("locationName", locationName(s(i, "location")));
			list.add(inv);
		}
		// Data Sync pages with firstTime; the one request after a truck document gets every row.
		answer.add("inventoryList", page(p, "syncInventory", list, p.containsKey("firstTime") ? 30 : list.size(), answer));
		answer.add("locationList", data.get("locationList"));
		answer.add("inventoryLotsList", data.get("inventoryLotsList"));
		return answer;
	}

	private JsonObject syncOrderGuide(Map<String, String> p, JsonObject u) {
		// The customers' favorite lists become (or replace) their own order guides.
		if (p.containsKey("data")) {
			for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
				JsonObject header = e.getAsJsonObject().getAsJsonObject("header");
				String guide = "F" + s(header, "uniqueId").replaceAll("[^0-9]", "");
				removeWhere("favorites", "uniqueId", s(header, "uniqueId"));
				removeWhere("orderguideHeader", "guide", guide);
				removeWhere("orderguideItems", "guide", guide);
				arr("favorites").add(header);
				JsonObject h = new JsonObject();
				h.addProperty("company", s(header, "company"));
				h.addProperty("customer", s(header, "customer"));
				h.addProperty("guide", guide);
				h.addProperty("type", "F");
				h.addProperty("description", s(header, "listName"));
				h.addProperty("seq", "2");
				h.addProperty("version", "1");
				arr("orderguideHeader").add(h);
				int seq = 0;
				for (JsonElement de : e.getAsJsonObject().getAsJsonArray("detailArray")) {
					JsonObject item = new JsonObject();
					item.addProperty("company", s(header, "company"));
					item.addProperty("guide", guide);
					item.addProperty("item", s(de.getAsJsonObject(), "itemNumber"));
					item.addProperty("seq", String.valueOf(++seq));
					arr("orderguideItems").add(item);
				}
			}
		}
		Set<String> customers = myCustomers(u);
		Set<String> guides = new HashSet<String>();
		JsonArray headers = new JsonArray();
		for (JsonObject h : objects("orderguideHeader")) {
			if (customers.contains(s(h, "customer"))) {
				headers.add(h);
				guides.add(s(h, "guide"));
			}
		}
		JsonArray items = new JsonArray();
		for (JsonObject i : objects("orderguideItems")) {
			if (guides.contains(s(i, "guide"))) {
				items.add(i);
			}
		}
		JsonObject answer = ok();
		answer.add("orderguideItems", items);
		answer.add("orderguideHeader", headers);
		return answer;
	}

	// ------------------------------------------------------------------ receivables

	private JsonObject syncOpenAR(JsonObject u) {
		Set<String> customers = myCustomers(u);
		JsonArray list = new JsonArray();
		for (JsonObject ar : objects("openARList")) {
			if (customers.contains(s(ar, "customer")) && d(ar, "dueAmount") > 0) {
				list.add(withAgeCode(ar));
			}
		}
		JsonObject answer = ok();
		answer.add("openARList", list);
		return answer;
	}

	private JsonObject syncCustOpenAR(Map<String, String> p) {
		String customer = p.get("customerId");
		JsonObject info = new JsonObject();
		info.addProperty("company", s(data, "company"));
		info.addProperty("customer", customer);
		String[] buckets = {"future", "current", "age1", "age2", "age3", "age4"};
		double[] sums = new double[buckets.length];
		JsonArray list = new JsonArray();
		for (JsonObject ar : objects("openARList")) {
			if (s(ar, "customer").equals(customer) && d(ar, "dueAmount") > 0) {
				JsonObject item = withAgeCode(ar);
				sums[Integer.parseInt(s(item, "ageCode"))] += d(ar, "dueAmount");
				list.add(item);
			}
		}
		double balance = 0;
		for (int i = 0; i < buckets.length; i++) {
			info.addProperty(buckets[i], round(sums[i]));
			balance += sums[i];
		}
		info.addProperty("baldue", round(balance));
		JsonObject answer = ok();
		answer.add("openARInfo", info);
		answer.add("openARList", list);
		return answer;
	}

	/**
	 * Age code, in the order of the app's aging filter: 0 future (dated after today), 1 current
	 * (not yet due), 2 to 5 thirty-day buckets past the due date (the last one open-ended).
	 */
	private JsonObject withAgeCode(JsonObject ar) {
		JsonObject item = ar.deepCopy();
		long late = daysSince(s(ar, "dueDate"));
		item.addProperty("ageCode", String.valueOf(daysSince(s(ar, "invDate")) < 0 ? 0 : late <= 0 ? 1 : Math.min(5, 2 + (late - 1) / 30)));
		return item;
	}

	private JsonObject syncARHistory(Map<String, String> p) {
		String customer = p.get("customerId");
		JsonArray list = new JsonArray();
		for (JsonObject h : objects("ARHistoryList")) {
			if (s(h, "customer").equals(customer)) {
				list.add(h);
			}
		}
		// Invoices paid off since are history too.
		for (JsonObject ar : objects("openARList")) {
			if (s(ar, "customer").equals(customer) && d(ar, "dueAmount") <= 0) {
				JsonObject h = ar.deepCopy();
				h.addProperty("payDate", s(ar, "payDate"));
				h.addProperty("taxAmount", 0.0);
				list.add(h);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("company", s(data, "company"));
		info.addProperty("customer", customer);
		JsonObject answer = ok();
		answer.add("openARInfo", info);
		answer.add("ARHistoryList", list);
		return answer;
	}

	private JsonObject syncARPaymentHistory(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (JsonObject h : objects("paymentHistoryList")) {
			if (s(h, "customer").equals(p.get("customer"))) {
				list.add(h);
			}
		}
		JsonObject answer = ok();
		answer.add("paymentHistoryList", list);
		return answer;
	}

	// ------------------------------------------------------------------ history, messages, trucks

	private JsonObject syncShoppingList(Map<String, String> p, JsonObject u) {
		Set<String> customers = myCustomers(u);
		String customer = p.get("customer");
		String shipto = p.get("shipto");
		JsonArray lines = new JsonArray();
		Map<String, JsonObject> latest = new LinkedHashMap<String, JsonObject>();
		for (JsonObject line : objects("salesDetailList")) {
			if (customers.contains(s(line, "customer")) && (customer == null || customer.equals(s(line, "customer")))
					&& (shipto == null || shipto.equals(s(line, "shipTo")))) {
				lines.add(line);
				String key = s(line, "customer") + "/" + s(line, "shipTo") + "/" + s(line, "item");
				if (!latest.containsKey(key) || d(latest.get(key), "invoiceDate") <= d(line, "invoiceDate")) {
					latest.put(key, line);
				}
			}
		}
		JsonArray last = new JsonArray();
		for (JsonObject line : latest.values()) {
			last.add(line);
		}
		JsonObject answer = ok();
		answer.addProperty("customer", customer == null ? "" : customer);
		answer.addProperty("shipto", shipto == null ? "" : shipto);
		answer.addProperty("done", true);
		answer.addProperty("syncDate", 0);
		answer.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
		answer.add("shoppingList", last);
		answer.add("salesDetailList", lines);
		return answer;
	}

	private JsonObject getMessage(JsonObject u) {
		JsonArray list = new JsonArray();
		for (JsonObject m : objects("messageList")) {
			if (s(m, "toUser").isEmpty() || s(m, "toUser").equals(s(u, "userId"))) {
				list.add(m);
			}
		}
		JsonObject answer = ok();
		answer.addProperty("syncDate", 0);
		answer.addProperty("startTime", String.valueOf(System.currentTimeMillis()));
		answer.add("messageList", list);
		return answer;
	}

	private JsonObject syncTruckTransfer(Map<String, String> p) {
		String truck = p.getOrDefault("truck", "");
		String type = p.getOrDefault("type", "");
		String from = p.getOrDefault("fromLocation", "");
		JsonArray lines = new JsonArray();
		for (JsonObject t : objects("truckTransfers")) {
			if (s(t, "truck").equals(truck) && s(t, "type").equalsIgnoreCase(type) && s(t, "status").isEmpty()
					&& (from.isEmpty() || s(t, "fromLocation").equals(from))) {
				lines.addAll(t.getAsJsonArray("transferList"));
			}
		}
		JsonObject answer = ok();
		answer.addProperty("truck", truck);
		answer.addProperty("truckName", locationName(truck));
		answer.addProperty("verifyType", type);
		answer.add("transferList", lines);
		return answer;
	}

	/**
	 * A posted truck document moves its loaded quantities: onto the truck for a load or a
	 * received transfer (from the open transfer's location when the document names none), off it
	 * for a transfer or a return, and a physical count sets them to the sum of the item's lines; a
	 * load request moves nothing. A line's quantity is in its uom, moved in stocking units.
	 */
	private JsonObject syncTruckLoad(Map<String, String> p, JsonObject u) {
		JsonArray headers = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject load = e.getAsJsonObject().deepCopy();
			JsonObject header = load.getAsJsonObject("loadHeader");
			String number = String.valueOf(next("nextTransferNo"));
			header.addProperty("transferNumber", number);
			String type = s(header, "transType");
			String truck = s(header, "truck");
			String from = s(header, "fromLocation");
			for (JsonObject t : objects("truckTransfers")) {
				if (s(t, "truck").equals(truck) && s(t, "type").equalsIgnoreCase(type) && s(t, "status").isEmpty()) {
					t.addProperty("status", "P");
					from = from.isEmpty() ? s(t, "fromLocation") : from;
				}
			}
			Set<String> counted = new HashSet<>();
			for (JsonElement de : load.getAsJsonArray("loadDetailList")) {
				JsonObject line = de.getAsJsonObject();
				String other = s(line, "fromLocation").isEmpty() ? from : s(line, "fromLocation");
				double qty = d(line, "loadQty") * perUom(s(line, "item"), s(line, "uom"));
				if (type.equalsIgnoreCase("PhysicalCount")) {
					JsonObject stock = inventory(truck, s(line, "item"));
					stock.addProperty("onhand", (counted.add(s(line, "item")) ? 0 : d(stock, "onhand")) + qty);
				} else if (type.equalsIgnoreCase("LoadVerification") || type.equalsIgnoreCase("ReceiveTransfer")) {
					move(s(line, "item"), other, truck, qty);
				} else if (!type.equalsIgnoreCase("LoadRequest")) {
					move(s(line, "item"), truck, other, qty);
				}
			}
			load.addProperty("userId", s(u, "userId"));
			arr("truckLoads").add(load);
			headers.add(header);
		}
		JsonObject answer = ok();
		answer.add("loadHeaderList", headers);
		return answer;
	}

	// ------------------------------------------------------------------ pricing

	private JsonObject getPrice(Map<String, String> p) {
		JsonObject a = account(p.get("customerId"), p.get("shiptoId"));
		if (a == null) {
			return fail("No such account");
		}
		String location = p.getOrDefault("location", "").isEmpty() ? s(a, "location") : p.get("location");
		JsonObject info = price(a, p.get("itemNumber"), p.getOrDefault("uom", ""), num(p.get("quantity")));
		info.addProperty("company", s(a, "company"));
		info.addProperty("customer", s(a, "customer"));
		info.addProperty("shipto", s(a, "shipto"));
		info.addProperty("department", p.getOrDefault("department", ""));
		info.addProperty("location", location);
		info.addProperty("itemNumber", p.get("itemNumber"));
		info.addProperty("uom", p.getOrDefault("uom", ""));
		info.addProperty("uomCnv", perUom(p));
		info.addProperty("docid", p.getOrDefault("docid", ""));
		info.addProperty("availability", round(d(inventory(location, p.get("itemNumber")), "onhand") / perUom(p)));
		JsonObject answer = ok();
		answer.add("productInfo", info);
		return answer;
	}

	/**
	 * The ERP's price for one unit of the uom: a promotion (when the account takes them), then a
	 * customer or group price, then a division discount, else the list price of the account's price
	 * level. A stocking unit's price is times the uom's conversion, unless a row for that very uom
	 * stands; a catch-weight item is priced per standard weight unit, so its prices are times that weight.
	 */
	private JsonObject price(JsonObject a, String item, String uom, double qty) {
		JsonObject product = product(item);
		double weight = s(product, "weightType").isEmpty() ? 1 : d(product, "stdWeight");
		double list = round(listPrice(a, item) * weight * perUom(item, uom));
		JsonObject result = null;
		if (s(a, "promoFlag").equals("Y")) {
			result = match(a, "promoPriceList", product, uom, qty, list, weight, "Pro/Cust & Item", "Pro/Group&Item", "Pro/Comp & Item");
			if (result == null) {
				result = match(a, "divPromoPriceList", product, uom, qty, list, weight, "Pro/Cust & Div", "Pro/Group & Div", "Pro/Comp & Div");
			}
		}
		if (result == null) {
			result = match(a, "custPriceList", product, uom, qty, list, weight, "Customer & Item", "Group and Item", "Company & Item");
		}
		if (result == null) {
			result = match(a, "custDivPriceList", product, uom, qty, list, weight, "Customer & Div", "Group & Div", "Company & Div");
		}
		if (result == null) {
			result = new JsonObject();
			result.addProperty("price", list);
			result.addProperty("linePrice", list);
			result.addProperty("lineDiscount", 0.0);
			result.addProperty("priceSource", "Price Level " + s(a, "priceclass"));
		}
		result.addProperty("priceCode", s(a, "priceclass"));
		return result;
	}

	private JsonObject match(JsonObject a, String key, JsonObject product, String uom, double qty, double list, double weight, String byCustomer, String byGroup, String byCompany) {
		int today = Integer.parseInt(date(0));
		JsonObject best = null;
		int bestRank = -1;
		for (JsonObject price : objects(key)) {
			boolean forItem = price.has("item") ? s(price, "item").equals(s(product, "item")) && (uom.isEmpty() || s(price, "uom").equals(uom) || s(price, "uom").equals(s(product, "uom")))
					: s(price, "div").equals(s(product, "div")) && (s(price, "cls").isEmpty() || s(price, "cls").equals(s(product, "cls")));
			String cust = s(price, "cust");
			String group = s(price, "prcgroup");
			// A row for the very uom comes before the stocking unit's row of the same source.
			int rank = (cust.equals(s(a, "customer")) ? 2 : cust.isEmpty() && !group.isEmpty() && groups(a).contains(group) ? 1 : cust.isEmpty() && group.isEmpty() ? 0 : -1) * 2
					+ (s(price, "uom").equals(uom) ? 1 : 0);
			if (forItem && rank > bestRank && d(price, "fromDate") <= today && d(price, "toDate") >= today && d(price, "sqty") <= qty) {
				best = price;
				bestRank = rank;
			}
		}
		if (best == null) {
			return null;
		}
		JsonObject result = new JsonObject();
		double unit = d(best, "price") > 0 ? round(d(best, "price") * weight * (s(best, "uom").equals(uom) ? 1 : perUom(s(product, "item"), uom))) : round(list * (1 - d(best, "discRate")));
		result.addProperty("price", unit);
		result.addProperty("linePrice", d(best, "price") > 0 ? unit : list);
		result.addProperty("lineDiscount", d(best, "price") > 0 ? 0.0 : d(best, "discRate"));
		result.addProperty("priceSource", bestRank / 2 == 2 ? byCustomer : bestRank / 2 == 1 ? byGroup : byCompany);
		return result;
	}

	private Set<String> groups(JsonObject a) {
		Set<String> groups = new HashSet<String>();
		groups.add(s(a, "prcgroup"));
		for (JsonObject b : objects("bidList")) {
			if (s(b, "customer").equals(s(a, "customer"))) {
				groups.add(s(b, "prcgroup"));
			}
		}
		groups.remove("");
		return groups;
	}

	private double listPrice(JsonObject a, String item) {
		for (JsonObject price : objects("priceList")) {
			if (s(price, "item").equals(item) && s(price, "prcmatrix").equals(s(a, "prcmatix"))) {
				String level = "listprice" + s(a, "priceclass");
				return price.has(level) ? d(price, level) : d(price, "listprice1");
			}
		}
		return 0;
	}

	private JsonObject getProductInfo(Map<String, String> p) {
		String item = p.get("itemNumber");
		JsonObject info = new JsonObject();
		info.addProperty("itemNumber", item);
		JsonArray history = new JsonArray();
		for (JsonObject line : objects("salesDetailList")) {
			if (s(line, "item").equals(item) && s(line, "customer").equals(p.get("customerId"))) {
				history.add(line);
			}
		}
		info.add("shoppingList", history);
		// The rep's cost is given per unit of the UOM asked for; the stock stays in stocking units.
		double perUom = perUom(p);
		JsonArray stock = new JsonArray();
		for (JsonObject i : objects("inventoryList")) {
			if (s(i, "item").equals(item)) {
				JsonObject inv = i.deepCopy();
				inv.addProperty("locationName", locationName(s(i, "location")));
				inv.addProperty("salemanCost", round(d(i, "salemanCost") * perUom));
				stock.add(inv);
			}
		}
		info.add("inventoryList", stock);
		double open = 0;
		for (JsonObject order : objects("orders")) {
			if (s(order, "status").equals("O")) {
				for (JsonElement l : order.getAsJsonArray("lines")) {
					if (s(l.getAsJsonObject(), "itemNumber").equals(item)) {
						open += d(l.getAsJsonObject(), "qtyShip");
					}
				}
			}
		}
		info.addProperty("openOrdQty", open);
		JsonArray lots = new JsonArray();
		for (JsonObject lot : objects("inventoryLotsList")) {
			if (s(lot, "item").equals(item)) {
				lots.add(lot);
			}
		}
		info.add("lotsList", lots);
		JsonObject answer = ok();
		answer.add("productInfo", info);
		return answer;
	}

	/** Reprices every cart line for its quantity and works out the tax on the taxable lines. */
	private JsonObject cartReprice(Map<String, String> p) {
		JsonObject a = account(p.get("customerId"), p.get("shiptoId"));
		if (a == null) {
			return fail("No such account");
		}
		JsonObject shipTo = JsonParser.parseString(p.getOrDefault("shiptoAddress", "{}")).getAsJsonObject();
		String state = !s(shipTo, "overrideState").isEmpty() ? s(shipTo, "overrideState") : !s(shipTo, "sstate").isEmpty() ? s(shipTo, "sstate") : s(a, "sstate");
		double rate = d(a, "taxPercent");
		for (JsonObject t : objects("taxRateList")) {
			if (s(t, "state").equals(state)) {
				rate = d(t, "taxPercent");
			}
		}
		double taxable = 0;
		JsonArray lines = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.getOrDefault("orderDetailList", "[]")).getAsJsonArray()) {
			JsonObject line = e.getAsJsonObject();
			double qty = num(s(line, "quantity"));
			JsonObject price = price(a, s(line, "itemNumber"), s(line, "uom"), qty);
			JsonObject repriced = new JsonObject();
			repriced.addProperty("docid", s(line, "docid"));
			for (String key : new String[] {"price", "linePrice", "lineDiscount", "priceCode", "priceSource"}) {
				repriced.add(key, price.get(key));
			}
			String tax = s(product(s(line, "itemNumber")), "taxItem").equals("Y") ? "Y" : "N";
			repriced.addProperty("taxable", tax);
			if (tax.equals("Y")) {
				taxable += d(price, "price") * qty;
			}
			lines.add(repriced);
		}
		double discount = num(p.get("discountPct"));
		JsonObject answer = ok();
		// Rates and the order discount are fractions, as the app keeps them (8.75 % is 0.0875).
		answer.addProperty("taxAmount", String.format(Locale.US, "%.2f", taxable * (1 - discount) * rate));
		answer.add("orderDetailList", lines);
		return answer;
	}

	// ------------------------------------------------------------------ payments

	private JsonObject getNextCustomerOrder() {
		JsonObject answer = ok();
		answer.addProperty("nextOrder", String.valueOf(next("nextOrderNo")));
		return answer;
	}

	/**
	 * Payment gateway stand-in: approves a card whose number passes the Luhn check (typed or read
	 * from the swipe), that has not expired, for an amount above 0 and up to 2,500.
	 */
	private JsonObject cardAuthorization(Map<String, String> p, JsonObject u) {
		String number = p.getOrDefault("cardNumber", "").replaceAll("[ -]", "");
		String swipe = p.getOrDefault("swipeData", "");
		if (number.isEmpty() && swipe.matches("(?s).*[%;]B?(\\d{13,19})[=^].*")) {
			number = swipe.replaceAll("(?s).*?[%;]B?(\\d{13,19})[=^].*", "$1");
		}
		String expiry = p.getOrDefault("expiryDate", "");
		double amount = num(p.get("amount"));
		String reason = "";
		if (!luhn(number)) {
			reason = "Invalid card number";
		} else if (swipe.isEmpty() && !expiryValid(expiry)) {
			reason = "Card expired";
		} else if (amount <= 0 || amount > 2500) {
			reason = "Amount not approved";
		}
		JsonObject record = new JsonObject();
		record.addProperty("userId", s(u, "userId"));
		record.addProperty("cartId", p.getOrDefault("cartId", ""));
		record.addProperty("customer", p.getOrDefault("customerId", ""));
		record.addProperty("card", number.length() > 4 ? number.substring(number.length() - 4) : number);
		record.addProperty("amount", amount);
		record.addProperty("approved", reason.isEmpty());
		arr("cardAuthorizations").add(record);
		if (!reason.isEmpty()) {
			return fail(reason);
		}
		JsonObject answer = ok();
		answer.addProperty("authCode", String.format("%06d", arr("cardAuthorizations").size()));
		return answer;
	}

	private static boolean luhn(String number) {
		if (!number.matches("\\d{13,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/** Year then month, "202705" or "2705". */
	private static boolean expiryValid(String expiry) {
		if (!expiry.matches("\\d{4}|\\d{6}")) {
			return false;
		}
		int year = Integer.parseInt(expiry.substring(0, expiry.length() - 2));
		year = year < 100 ? 2000 + year : year;
		int month = Integer.parseInt(expiry.substring(expiry.length() - 2));
		return month >= 1 && month <= 12 && year * 100 + month >= Integer.parseInt(date(0).substring(0, 6));
	}

	/** The balance left on a gift card: its value less what orders sent so far paid with it. */
	private JsonObject giftCardAuthorization(Map<String, String> p) {
		String card = p.getOrDefault("card", "");
		for (JsonObject g : objects("giftCards")) {
			if (s(g, "card").equals(card)) {
				double used = 0;
				for (JsonObject order : objects("orders")) {
					for (JsonElement dep : order.getAsJsonArray("deposits")) {
						if (s(dep.getAsJsonObject(), "checkNumber").equals(card)) {
							used += d(dep.getAsJsonObject(), "tenderAmt");
						}
					}
				}
				JsonObject answer = ok();
				answer.addProperty("Amount", round(d(g, "balance") - used));
				return answer;
			}
		}
		JsonObject answer = fail("Invalid gift card number");
		answer.addProperty("Amount", 0.0);
		return answer;
	}

	/** Payments go against the invoices they name and show in the payment history. */
	private JsonObject syncPayments(Map<String, String> p, JsonObject u) {
		JsonArray done = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject payment = e.getAsJsonObject();
			JsonArray details = new JsonArray();
			if (payment.has("openARList") && payment.get("openARList").isJsonArray()) {
				for (JsonElement ie : payment.getAsJsonArray("openARList")) {
					JsonObject paid = ie.getAsJsonObject();
					double amount = d(paid, "currentAmount");
					for (JsonObject ar : objects("openARList")) {
						if (s(ar, "customer").equals(s(payment, "customer")) && s(ar, "inv").equals(s(paid, "inv"))) {
							ar.addProperty("paidAmt", round(d(ar, "paidAmt") + amount));
							ar.addProperty("dueAmount", round(d(ar, "dueAmount") - amount));
							ar.addProperty("payDate", date(0));
						}
					}
					JsonObject detail = new JsonObject();
					detail.addProperty("invoice", s(paid, "inv"));
					detail.addProperty("invDate", s(paid, "invDate"));
					detail.addProperty("reference", s(paid, "cuspo"));
					detail.addProperty("checkAmount", String.format(Locale.US, "%.2f", amount));
					details.add(detail);
				}
			}
			JsonObject history = new JsonObject();
			history.addProperty("company", s(payment, "company"));
			history.addProperty("customer", s(payment, "customer"));
			history.addProperty("check", s(payment, "checkNumber").isEmpty() ? s(payment, "batchId") : s(payment, "checkNumber"));
			history.addProperty("checkDate", date(0));
			history.addProperty("checkAmount", s(payment, "paymentTotal"));
			history.add("detaiList", details);
			arr("paymentHistoryList").add(history);
			JsonObject stored = payment.deepCopy();
			stored.addProperty("cardNumber", "");
			arr("payments").add(stored);
			JsonObject key = new JsonObject();
			key.addProperty("company", s(payment, "company"));
			key.addProperty("customer", s(payment, "customer"));
			key.addProperty("batchId", s(payment, "batchId"));
			done.add(key);
		}
		JsonObject answer = ok();
		answer.add("paymentList", done);
		return answer;
	}

	// ------------------------------------------------------------------ orders

	/** Orders get their ERP number, take stock at their location and show in order inquiry. */
	private JsonObject syncOrders(Map<String, String> p, JsonObject u) {
		JsonArray done = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject order = e.getAsJsonObject().deepCopy();
			JsonObject header = order.getAsJsonObject("orderHeader");
			String customer = s(header, "customer");
			boolean created = false;
			for (JsonObject n : objects("newAccounts")) {
				if (s(n, "tempCustomer").equals(customer) && s(n, "userId").equals(s(header, "userId"))) {
					customer = s(n, "customer");
					created = true;
				}
			}
			String orderNo = s(header, "s2kOrderNo").trim().matches("\\d+") ? s(header, "s2kOrderNo").trim() : String.valueOf(next("nextOrderNo"));
			JsonObject erpOrder = new JsonObject();
			erpOrder.addProperty("company", s(header, "company"));
			erpOrder.addProperty("customer", customer);
			erpOrder.addProperty("shipto", s(header, "shipto"));
			erpOrder.addProperty("orderNo", Integer.parseInt(orderNo));
			erpOrder.addProperty("backOrderCode", 0);
			String type = s(header, "orderType");
			erpOrder.addProperty("status", type.equals("Q") ? "Q" : "O");
			erpOrder.addProperty("statusDescription", type.equals("Q") ? "Quote" : "Open");
			erpOrder.addProperty("type", type.isEmpty() ? "O" : type);
			erpOrder.addProperty("typeDescription", type.equals("R") ? "Credit" : type.equals("Q") ? "Quote" : "Order");
			erpOrder.addProperty("poNumber", s(header, "poNumber"));
			erpOrder.addProperty("shiptoName", s(header, "shiptoName"));
			erpOrder.addProperty("shipVia", s(header, "shipVia"));
			erpOrder.addProperty("orderDate", Integer.parseInt(date(0)));
			erpOrder.addProperty("pickDate", 0);
			erpOrder.addProperty("shipDate", 0);
			erpOrder.addProperty("invoiceNo", 0);
			erpOrder.addProperty("specialInstruction", s(header, "specialNote"));
			erpOrder.addProperty("comment1", s(header, "comment1"));
			erpOrder.addProperty("comment2", s(header, "comment2"));
			erpOrder.addProperty("comment3", s(header, "comments"));
			erpOrder.addProperty("signature", s(header, "signature"));
			erpOrder.addProperty("tax", num(s(header, "tax")));
			erpOrder.addProperty("userId", s(header, "userId"));
			JsonArray lines = new JsonArray();
			int lineNo = 0;
			for (JsonElement le : arrayOf(order, "orderDetailList")) {
				JsonObject detail = le.getAsJsonObject();
				double qty = num(s(detail, "quantity"));
				String location = s(detail, "location").isEmpty() ? s(header, "location") : s(detail, "location");
				JsonObject line = new JsonObject();
				line.addProperty("lineNo", ++lineNo);
				line.addProperty("comment", false);
				line.addProperty("itemNumber", s(detail, "itemNumber"));
				line.addProperty("location", location);
				line.addProperty("description1", s(detail, "desc1"));
				line.addProperty("description2", s(detail, "desc2"));
				line.addProperty("qtyShip", qty);
				line.addProperty("qtyBo", 0.0);
				line.addProperty("uom", s(detail, "uom"));
				line.addProperty("price", d(detail, "price"));
				line.addProperty("linePrice", d(detail, "linePrice"));
				line.addProperty("discount", d(detail, "lineDiscount"));
				line.addProperty("priceCode", s(detail, "priceCode"));
				line.addProperty("taxable", s(detail, "taxable"));
				line.addProperty("etaDate", "");
				line.addProperty("extPrice", round(d(detail, "price") * qty));
				lines.add(line);
				if (!type.equals("Q")) {
					double units = qty * (d(detail, "uomCnv") > 0 ? d(detail, "uomCnv") : 1);
					JsonObject stock = inventory(location, s(detail, "itemNumber"));
					stock.addProperty("onhand", d(stock, "onhand") + (type.equals("R") ? units : -units));
				}
			}
			erpOrder.add("lines", lines);
			erpOrder.add("deposits", arrayOf(order, "depositList"));
			erpOrder.add("trackingInfo", new JsonArray());
			arr("orders").add(erpOrder);
			header.addProperty("s2kOrderNo", orderNo);
			arr("receivedOrders").add(order);

			JsonObject processed = new JsonObject();
			processed.addProperty("company", s(header, "company"));
			processed.addProperty("customer", customer);
			processed.addProperty("shipto", s(header, "shipto"));
			processed.addProperty("cartId", s(header, "cartId"));
			processed.addProperty("orderType", type);
			processed.addProperty("s2kOrderNo", orderNo);
			processed.addProperty("accountCreated", created);
			done.add(processed);
		}
		JsonObject answer = ok();
		answer.add("orderList", done);
		return answer;
	}

	private JsonObject getOrders(Map<String, String> p) {
		String shipto = p.getOrDefault("shiptoId", "");
		JsonArray list = new JsonArray();
		for (JsonObject order : objects("orders")) {
			if (s(order, "customer").equals(p.get("customerId")) && (shipto.isEmpty() || s(order, "shipto").equals(shipto))) {
				JsonObject header = new JsonObject();
				for (String key : new String[] {"status", "statusDescription", "type", "typeDescription", "company", "customer", "shipto", "orderNo",
						"backOrderCode", "poNumber", "shiptoName", "orderDate", "pickDate", "shipDate", "invoiceNo"}) {
					header.add(key, order.get(key));
				}
				header.addProperty("orderTotal", orderTotal(order));
				list.add(header);
			}
		}
		JsonObject answer = ok();
		answer.addProperty("company", p.getOrDefault("company", ""));
		answer.addProperty("customerId", p.getOrDefault("customerId", ""));
		answer.addProperty("shiptoId", shipto);
		answer.add("orderList", list);
		return answer;
	}

	private JsonObject getOrderDetails(Map<String, String> p) {
		JsonObject order = order(p.get("orderNo"), p.get("backOrderCode"));
		if (order == null) {
			return fail("No such order");
		}
		JsonObject info = new JsonObject();
		info.add("billTo", address(account(s(order, "customer"), "")));
		info.add("shipTo", address(account(s(order, "customer"), s(order, "shipto"))));
		// The ship-to's id is its own code: none for an order shipped to the customer's address.
		info.getAsJsonObject("shipTo").addProperty("id", s(order, "shipto"));
		JsonObject summary = new JsonObject();
		for (String key : new String[] {"status", "statusDescription", "type", "typeDescription", "specialInstruction", "comment1", "comment2",
				"comment3", "company", "orderNo", "backOrderCode", "signature"}) {
			summary.add(key, order.get(key));
		}
		// The figures of the order's summary tab (OrderInquirySummary).
		for (String key : new String[] {"orderDate", "shipDate", "poNumber", "invoiceNo"}) {
			summary.add(key, order.get(key));
		}
		JsonObject a = account(s(order, "customer"), s(order, "shipto"));
		summary.addProperty("invoiceDate", d(order, "invoiceNo") > 0 ? (long) d(order, "shipDate") : 0L);
		summary.addProperty("shipVia", order.has("shipVia") ? s(order, "shipVia") : a == null ? "" : s(a, "shipVia"));
		summary.addProperty("terms", a == null ? "" : s(a, "termsDesc"));
		double deposit = 0;
		JsonArray deposits = new JsonArray();
		for (JsonElement dep : order.getAsJsonArray("deposits")) {
			deposit += d(dep.getAsJsonObject(), "tenderAmt");
			JsonObject shown = dep.getAsJsonObject().deepCopy();
			shown.addProperty("displayPayment", payDesc(shown));
			deposits.add(shown);
		}
		summary.addProperty("materialTotal", round(orderTotal(order) - d(order, "tax")));
		summary.addProperty("tax", d(order, "tax"));
		summary.addProperty("orderTotal", orderTotal(order));
		summary.addProperty("orderDeposit", round(deposit));
		for (String key : new String[] {"discountPct1", "discountPct2", "discountPct3", "discount1", "discount2", "discount3", "handlingCharge",
				"freight", "miscCharge"}) {
			summary.addProperty(key, 0.0);
		}
		info.add("orderSummary", summary);
		JsonArray lines = new JsonArray();
		for (JsonElement l : order.getAsJsonArray("lines")) {
			JsonObject line = l.getAsJsonObject().deepCopy();
			if (!line.has("lotList")) {
				line.add("lotList", new JsonArray());
			}
			// A line not priced by a piece unit says so with an empty pcUOM.
			if (!line.has("pcUOM")) {
				line.addProperty("pcUOM", "");
				line.addProperty("pricePcUOM", 0.0);
				line.addProperty("totalCatchWeight", 0.0);
			}
			lines.add(line);
		}
		info.add("orderDetailList", lines);
		info.add("trackingInfo", order.get("trackingInfo"));
		info.add("depositSummary", deposits);
		JsonObject answer = ok();
		answer.add("order", info);
		answer.add("orderSummary", summary);
		return answer;
	}

	/** The description of the pay type that a deposit names (spaces aside: the app sends "GiftCard"). */
	private String payDesc(JsonObject deposit) {
		for (JsonObject t : objects("payTypeList")) {
			if (s(t, "payDesc").replace(" ", "").equalsIgnoreCase(s(deposit, "paymentType").replace(" ", ""))) {
				return s(t, "payDesc");
			}
		}
		return s(deposit, "displayPayment").isEmpty() ? s(deposit, "paymentType") : s(deposit, "displayPayment");
	}

	private JsonObject address(JsonObject a) {
		JsonObject address = new JsonObject();
		if (a != null) {
			boolean billTo = s(a, "shipto").isEmpty();
			address.addProperty("id", billTo ? s(a, "customer") : s(a, "shipto"));
			address.addProperty("name", s(a, billTo ? "cname" : "sname"));
			address.addProperty("address1", s(a, billTo ? "caddress1" : "saddress1"));
			address.addProperty("address2", s(a, billTo ? "caddress2" : "saddress2"));
			address.addProperty("address3", s(a, billTo ? "caddress3" : "saddress3"));
			address.addProperty("city", s(a, billTo ? "ccity" : "scity"));
			address.addProperty("state", s(a, billTo ? "cstate" : "sstate"));
			address.addProperty("zip", s(a, billTo ? "czip" : "szip"));
			address.addProperty("country", s(a, billTo ? "ccountry" : "scountry"));
		}
		return address;
	}

	/** Only an order that has not been picked or shipped can be cancelled. */
	private JsonObject cancelOrder(Map<String, String> p, JsonObject u) {
		JsonObject order = order(p.get("orderNo"), p.get("backOrderCode"));
		if (order == null || !s(order, "status").equals("O")) {
			return fail(order == null ? "No such order" : "Order is " + s(order, "statusDescription") + " and can't be cancelled");
		}
		order.addProperty("status", "X");
		order.addProperty("statusDescription", "Cancelled");
		order.addProperty("cancelReason", p.getOrDefault("reason", ""));
		order.addProperty("cancelledBy", s(u, "userId"));
		for (JsonElement l : order.getAsJsonArray("lines")) {
			JsonObject line = l.getAsJsonObject();
			JsonObject stock = inventory(s(line, "location"), s(line, "itemNumber"));
			stock.addProperty("onhand", d(stock, "onhand") + d(line, "qtyShip"));
		}
		return ok();
	}

	private JsonObject sendEmail(Map<String, String> p, JsonObject u) {
		JsonObject mail = new JsonObject();
		for (String key : new String[] {"company", "customerId", "shiptoId", "order", "backOrder", "updMail", "docType", "emailId"}) {
			mail.addProperty(key, p.getOrDefault(key, ""));
		}
		mail.addProperty("userId", s(u, "userId"));
		mail.addProperty("sent", date(0));
		arr("emails").add(mail);
		if (p.getOrDefault("updMail", "").equalsIgnoreCase("Y")) {
			JsonObject a = account(p.get("customerId"), p.getOrDefault("shiptoId", ""));
			if (a != null) {
				a.addProperty("email", p.getOrDefault("emailId", ""));
			}
		}
		return ok();
	}

	private JsonObject order(String orderNo, String backOrderCode) {
		for (JsonObject order : objects("orders")) {
			if (order.get("orderNo").getAsLong() == (long) num(orderNo) && order.get("backOrderCode").getAsLong() == (long) num(backOrderCode)) {
				return order;
			}
		}
		return null;
	}

	private double orderTotal(JsonObject order) {
		double total = 0;
		for (JsonElement l : order.getAsJsonArray("lines")) {
			total += d(l.getAsJsonObject(), "extPrice");
		}
		return round(total + d(order, "tax"));
	}

	// ------------------------------------------------------------------ sales analytics

	/**
	 * Sales by rep, year and month (or by customer and year): invoiced lines from the sales
	 * history, plus the orders received and not cancelled.
	 */
	private JsonObject sales(JsonObject u, boolean byCustomer) {
		Map<String, double[]> totals = new LinkedHashMap<String, double[]>();
		for (JsonObject line : objects("salesDetailList")) {
			double qty = num(s(line, "soldQty"));
			add(totals, u, byCustomer, s(line, "customer"), String.valueOf((long) d(line, "invoiceDate")),
					d(line, "linePrice") * qty, d(line, "lineDiscount") * qty);
		}
		for (JsonObject order : objects("orders")) {
			if (order.has("userId") && !s(order, "status").equals("X") && !s(order, "status").equals("Q")) {
				for (JsonElement l : order.getAsJsonArray("lines")) {
					JsonObject line = l.getAsJsonObject();
					add(totals, u, byCustomer, s(order, "customer"), String.valueOf(order.get("orderDate").getAsInt()),
							d(line, "linePrice") * d(line, "qtyShip"), (d(line, "linePrice") - d(line, "price")) * d(line, "qtyShip"));
				}
			}
		}
		JsonArray list = new JsonArray();
		for (Map.Entry<String, double[]> t : totals.entrySet()) {
			String[] key = t.getKey().split("/");
			JsonObject row = new JsonObject();
			row.addProperty("company", s(data, "company"));
			row.addProperty("salesrep", key[0]);
			row.addProperty("customer", byCustomer ? key[2] : "");
			row.addProperty("year", key[1]);
			row.addProperty("month", byCustomer ? "" : key[2]);
			row.addProperty("salesAmount", round(t.getValue()[0]));
			row.addProperty("discountAmount", round(t.getValue()[1]));
			row.addProperty("netAmount", round(t.getValue()[0] - t.getValue()[1]));
			list.add(row);
		}
		JsonObject answer = ok();
		answer.add("salesData", list);
		answer.add("repList", u.get("linkedReps"));
		return answer;
	}

	private void add(Map<String, double[]> totals, JsonObject u, boolean byCustomer, String customer, String date, double amount, double discount) {
		JsonObject a = account(customer, "");
		if (a == null || !isMine(u, a) || date.length() < 8) {
			return;
		}
		String rep = String.valueOf(Integer.parseInt(s(a, "salesrep")));
		String key = rep + "/" + date.substring(0, 4) + "/" + (byCustomer ? customer : date.substring(4, 6));
		double[] sum = totals.computeIfAbsent(key, k -> new double[2]);
		sum[0] += amount;
		sum[1] += discount;
	}

	// ------------------------------------------------------------------ other uploads

	private JsonObject updateAccountNotes(Map<String, String> p, JsonObject u) {
		JsonArray notes = JsonParser.parseString(p.get("data")).getAsJsonArray();
		for (JsonElement e : notes) {
			JsonObject note = e.getAsJsonObject().deepCopy();
			note.remove("rowId");
			note.addProperty("status", "");
			note.addProperty("notesId", String.valueOf(next("nextNoteId")));
			arr("accountNotesList").add(note);
		}
		JsonObject answer = ok();
		answer.add("accountNotesList", notes);
		return answer;
	}

	/** Contacts sent are kept (a new one gets the next sequence); the account's contacts come back. */
	private JsonObject syncContacts(Map<String, String> p) {
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject contact = e.getAsJsonObject();
			if (s(contact, "contactSeq").isEmpty()) {
				int seq = 0;
				for (JsonObject c : objects("contactList")) {
					if (s(c, "company").equals(s(contact, "company")) && s(c, "access").equals(s(contact, "access"))) {
						seq = Math.max(seq, (int) num(s(c, "contactSeq")));
					}
				}
				contact.addProperty("contactSeq", String.valueOf(seq + 1));
			}
			JsonArray list = arr("contactList");
			for (int i = list.size() - 1; i >= 0; i--) {
				JsonObject c = list.get(i).getAsJsonObject();
				if (s(c, "company").equals(s(contact, "company")) && s(c, "access").equals(s(contact, "access"))
						&& s(c, "contactSeq").equals(s(contact, "contactSeq"))) {
					list.remove(i);
				}
			}
			list.add(contact);
		}
		JsonArray contacts = new JsonArray();
		for (JsonObject c : objects("contactList")) {
			if (s(c, "company").equals(p.get("company")) && s(c, "access").equals(p.get("accessId"))) {
				contacts.add(c);
			}
		}
		JsonObject answer = ok();
		answer.add("contactList", contacts);
		return answer;
	}

	private JsonObject setDeviceToken(Map<String, String> p, JsonObject u) {
		removeWhere("deviceTokens", "userId", s(u, "userId"));
		JsonObject token = new JsonObject();
		token.addProperty("userId", s(u, "userId"));
		token.addProperty("token", p.getOrDefault("token", ""));
		token.addProperty("os", p.getOrDefault("os", ""));
		arr("deviceTokens").add(token);
		return ok();
	}

	private JsonObject logGPSLocation(Map<String, String> p, JsonObject u) {
		long last = 0;
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject fix = e.getAsJsonObject();
			fix.addProperty("userId", s(u, "userId"));
			arr("gpsLog").add(fix);
			last = Math.max(last, fix.get("utcTime").getAsLong());
		}
		JsonObject answer = ok();
		answer.addProperty("syncTime", last);
		return answer;
	}

	/** Keeps the records sent and answers with the key of each, under replyKey. */
	private JsonObject store(Map<String, String> p, JsonObject u, String key, String replyKey, String idKey) {
		JsonArray ids = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject record = e.getAsJsonObject();
			record.addProperty("sentBy", s(u, "userId"));
			arr(key).add(record);
			ids.add(s(record, idKey));
		}
		JsonObject answer = ok();
		answer.add(replyKey, ids);
		return answer;
	}

	private JsonObject syncCompletedForms(Map<String, String> p, JsonObject u) {
		JsonArray headers = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			arr("completedForms").add(e);
			headers.add(e.getAsJsonObject().get("header"));
		}
		JsonObject answer = ok();
		answer.add("formList", headers);
		return answer;
	}

	private JsonObject syncHistoryData(Map<String, String> p, JsonObject u) {
		JsonArray list = JsonParser.parseString(p.get("data")).getAsJsonArray();
		arr("syncHistory").addAll(list);
		JsonObject answer = ok();
		answer.add("syncHistoryList", list);
		return answer;
	}

	/** A new account gets the next customer number; orders sent under its "@NEW" number follow it. */
	private JsonObject syncNewAccounts(Map<String, String> p, JsonObject u) {
		JsonArray created = new JsonArray();
		for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonArray()) {
			JsonObject account = e.getAsJsonObject().deepCopy();
			String temp = s(account, "customer");
			String customer = String.valueOf(next("nextCustomer"));
			account.addProperty("customer", customer);
			account.addProperty("accessId", customer);
			account.addProperty("status", "A");
			account.addProperty("salesrep", s(u, "primaryRep"));
			// What the device left empty takes the company's defaults for a new account (cut-off times, no route).
			for (Map.Entry<String, JsonElement> d : data.getAsJsonObject("newAccountDefaults").entrySet()) {
				JsonElement v = account.get(d.getKey());
				if (v == null || v.isJsonNull() || v.isJsonPrimitive() && v.getAsString().isEmpty()) {
					account.add(d.getKey(), d.getValue());
				}
			}
			// No invoices yet: the sales summary in the form of the other accounts'.
			account.addProperty("lastInvoiceDate", "{\"lastInvoiceDate\":\"\",\"sales\":0,\"cost\":0,\"lastSales\":0,\"lastCost\":0}");
			arr("accountsList").add(account);
			JsonObject record = new JsonObject();
			record.addProperty("userId", s(u, "userId"));
			record.addProperty("tempCustomer", temp);
			record.addProperty("newAccountId", s(account, "newAccountId"));
			record.addProperty("customer", customer);
			arr("newAccounts").add(record);
			created.add(withDeliveryDates(account));
		}
		JsonObject answer = ok();
		answer.add("accountsList", created);
		return answer;
	}

	private JsonObject checkAppVersion(Map<String, String> p) {
		JsonObject answer = ok();
		answer.addProperty("myApp", p.getOrDefault("myApp", ""));
		answer.addProperty("version", s(data, "appVersion"));
		return answer;
	}

	// ------------------------------------------------------------------ stock

	private JsonObject inventory(String location, String item) {
		for (JsonObject i : objects("inventoryList")) {
			if (s(i, "location").equals(location) && s(i, "item").equals(item)) {
				return i;
			}
		}
		JsonObject i = new JsonObject();
		i.addProperty("company", s(data, "company"));
		i.addProperty("location", location);
		i.addProperty("item", item);
		i.addProperty("onhand", 0.0);
		arr("inventoryList").add(i);
		return i;
	}

	private void move(String item, String from, String to, double qty) {
		JsonObject source = inventory(from, item);
		source.addProperty("onhand", d(source, "onhand") - qty);
		JsonObject target = inventory(to, item);
		target.addProperty("onhand", d(target, "onhand") + qty);
	}

	/** How many stocking units one unit of the request's "uom" holds (1 when not given). */
	private double perUom(Map<String, String> p) {
		return perUom(p.get("itemNumber"), p.getOrDefault("uom", ""));
	}

	private double perUom(String item, String uom) {
		for (JsonElement u : arrayOf(product(item), "uomList")) {
			if (s(u.getAsJsonObject(), "uom").equals(uom)) {
				return d(u.getAsJsonObject(), "cnvFactor");
			}
		}
		return 1;
	}

	private JsonObject product(String item) {
		for (JsonObject product : objects("productList")) {
			if (s(product, "item").equals(item)) {
				return product;
			}
		}
		return new JsonObject();
	}

	private String locationName(String code) {
		for (JsonObject l : objects("locationList")) {
			if (s(l, "code").equals(code)) {
				return s(l, "desc");
			}
		}
		return "";
	}

	private String routeDesc(String code) {
		for (JsonObject r : objects("routeMasterList")) {
			if (s(r, "code").equals(code)) {
				return s(r, "desc");
			}
		}
		return "";
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * One page of a paged download. A request with firstTime "false" continues where the last page
	 * of this session ended (after the last page, with nothing); any other starts over (and clears
	 * the table with syncDate 0).
	 */
	private JsonArray page(Map<String, String> p, String type, JsonArray all, int size, JsonObject answer) {
		String key = p.get("sessionId") + "/" + type;
		int from = "false".equalsIgnoreCase(p.get("firstTime")) ? pageNext.getOrDefault(key, all.size()) : 0;
		if (from == 0) {
			pageStart.put(key, String.valueOf(System.currentTimeMillis()));
		}
		int to = Math.min(all.size(), from + size);
		boolean done = to >= all.size();
		if (done) {
			pageNext.remove(key);
		} else {
			pageNext.put(key, to);
		}
		answer.addProperty("done", done);
		answer.addProperty("syncDate", from == 0 ? 0 : Long.parseLong(pageStart.get(key)));
		answer.addProperty("startTime", pageStart.get(key));
		JsonArray page = new JsonArray();
		for (int i = from; i < to; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private long next(String counter) {
		long value = data.has(counter) ? data.get(counter).getAsLong() : 1;
		data.addProperty(counter, value + 1);
		return value;
	}

	private JsonArray arr(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	private List<JsonObject> objects(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static JsonArray arrayOf(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private void removeWhere(String key, String field, String value) {
		JsonArray list = arr(key);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (s(list.get(i).getAsJsonObject(), field).equals(value)) {
				list.remove(i);
			}
		}
	}

	private static boolean contains(JsonArray list, String value) {
		for (JsonElement e : list) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String s(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static double d(JsonObject o, String key) {
		return num(s(o, key));
	}

	private static double num(String value) {
		try {
			return value == null || value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** yyyyMMdd of today plus days. */
	private static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
	}

	/**
	 * The route day of a date as the app reads it (DeliverySchedule): the week of the two-week
	 * route cycle, A or B, then the week day, 1 Monday to 7 Sunday; e.g. "A1".
	 */
	private static String dayRoute(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		long epochDay = Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), 24L * 60 * 60 * 1000);
		// 1 January 1970 was a Thursday.
		return (Math.floorMod(epochDay + 3, 14) < 7 ? "A" : "B") + (Math.floorMod(epochDay + 3, 7) + 1);
	}

	private static String dayOfWeek(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("EEEE", Locale.US).format(c.getTime());
	}

	private static long daysSince(String yyyymmdd) {
		try {
			Date then = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(yyyymmdd);
			Date today = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date(0));
			return (today.getTime() - then.getTime()) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		return o;
	}

	private static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("message", message);
		return o;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
		}
		Map<String, String> form = new HashMap<String, String>();
		String text = body.toString("UTF-8");
		if (exchange.getRequestURI().getRawQuery() != null) {
			text = exchange.getRequestURI().getRawQuery() + "&" + text;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
