/*
 * This activity is the last step before an order is placed for the account that S2kUtility holds
 * as current. It shows the bill-to and ship-to fragments, the cart totals, the paid amount and
 * balance due, the order-type radio buttons, the requested ship date and route, and the payment
 * buttons. onCreate opens the local databases, reads feature flags from string resources, works
 * out the valid delivery dates and restores fields from a temp header. Submitting runs
 * submitOrderClick, then orderConfirmMessage, then an optional signature screen. When online, a
 * MyWebService request for the next order number follows, and its broadcast reply reaches
 * MyRequestReceiver, which calls submitOrder. When offline, submitOrder is called with an empty
 * number. If the activity ends with no finished order, onDestroy saves the entered header fields
 * so findView can restore them next time.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyARInterface;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeaderTemp;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.InvoiceDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderTempDb;
import com.talrorel.orderEntry.sidWainer.util.PaymentTypeDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.PromoBuyProductDb;
import com.talrorel.orderEntry.sidWainer.util.RouteMasterDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummary extends TrackedActivity implements View.OnKeyListener {
	private TextView materialtTextView ;
	private TextView discountTextView;
	private TextView taxTextView;
	private TextView orderTotalTextView;
	private TextView termsDesc;
	private AccountDb mDb;
	private OrderDetailDb orderDetailDb;
	private OrderHeaderTempDb orderHeaderTempDb;
	private ProductDb productDb;
	private EditText poNumber;
	private EditText comments;
	private EditText comment1;
	private EditText comment2;
	private EditText contactName;
	private EditText contactPhone; 
	private EditText contactEmail;
	private EditText specialNote;
	private Button cashButton;
	private Button checkButton;
	private Button creditCardButton;
	private Button offlineButton;
	private Button giftCardButton;
	/**
	 * Shown by displayExceedCreditLimitMsg when this order would push the account past its credit
	 * limit.
	 */
	private ImageButton creditWarningButton;

	private MyPreferences myPreferences;
	/**
	 * Unsaved header fields for this company, customer and ship-to. findView loads them from
	 * orderHeaderTempDb and submitTempHeader writes them back.
	 */
	private OrderHeaderTemp tempHeader;
	private PromoBuyProductDb promoBuyProductDb;
	
	/**
	 * Single-letter order type: O regular, Q quote, F future, R return, S sale. It is set by the
	 * radio handlers, findView, returnModeTextChange and prospectModeScreenChange. It is copied
	 * into the order header, the temp header and the daily summary.
	 */
	private String orderType;
	private RadioButton regularRadioButton;
	private RadioButton quoteRadioButton;
	private RadioButton futureRadioButton;
	private RadioButton returRadioButton;
	private RadioButton saleRadioButton;
	private Spinner routeSpinner;
	private Spinner deliveryDateSpinner;
	private TextView cutOffTime;
	
	/**
	 * Seed values for the DatePickerDialog, kept in step with selectedFutureDate. month is
	 * zero-based, as in Calendar.
	 */
	private int day;
	private int month;
	private int year;
	private TextView calendarDate;
	private TextView calendarDateText;
	
	private TextView paidAmt;
	private TextView balanceDue;
	
	private InvoiceDb invoiceDb;
	private OrderHeaderDb orderHeaderDb;
	private PaymentTypeDb paymentTypeDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private DepositDb depositDb;
	private OrderCartonDb orderCartonDb;
	private TruckTransferDb truckTransferDb;
	private RouteMasterDb routeMasterDb;
	private String shipViaCode;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Stays empty unless SignatureCapture returns RESULT_OK, and goes trimmed into the order
	 * header.
	 */
	private String signatureData = "";
	private boolean allowPrint;
	private boolean allowFutureOrder;
	private boolean allowOfflinePayment;
	private boolean allowCreditCard;
	private boolean allowGiftCardPayment;
	private boolean allowCheckPayment;
	private boolean allowCashPayment;
	/**
	 * Request codes for startActivityForResult. onActivityResult acts on SIGNATURE_CAPTURE alone.
	 */
	private static final int PRINTER_JOB = 1;
	private static final int SIGNATURE_CAPTURE = 3;
	private static final int CASH_PAYMENT = 4;
	private static final int CHECK_PAYMENT = 5;
	private static final int CREDIT_PAYMENT = 6;
	private static final int DEPOSIT_INFO = 7;	
	private static final int GIFTCARD_PAYMENT = 8;
	private static final int DELIVERY_SCHEDULE = 9;
	private boolean allowGPSLocation;

	/**
	 * Becomes true in submitOrder. While it is false, onDestroy saves the screen fields as a temp
	 * header.
	 */
	private boolean orderFinished;
	private boolean poRequired;
	private boolean useRouting;
	private boolean showSaleOrderType;
	private boolean returnMode;
	private DatePickerDialog dialog;
	private boolean gpValidation;
	/**
	 * Cleared before each submit and replaced by the id that orderHeaderDb.submitOrder returns.
	 * That id then relabels the cart lines, deposits and cartons.
	 */
	private String cartId;
	private static final String LOG_TAG = "OrderSummary";
	private boolean displaySummary = true;
	/**
	 * Blocks a second submit from the menu while a confirm, signature or web request is pending.
	 * It is cleared when the signature screen is cancelled or when no request is started.
	 */
	private boolean isSubmitOrderOngoing = false;
	/**
	 * True when the account has no delivery list. The date-set handler validates a picked date
	 * only when this is false.
	 */
	private boolean deliveryAnyDay = true;
	private boolean deliveryDateValidation;//allow user to select a later date and use alert to validate the date
	private boolean delayDeliveryDate = false;//check current time is over the cutoff time.
	private Account account = null;
	private ShiptoFragment shiptoFragment;
	private BilltoFragment billtoFragment;
	/**
	 * False when the account's exclTerms is "Y". In that case submitOrderClick requires a zero
	 * balance for regular and sale orders.
	 */
	private boolean onAccountAllow;
	/**
	 * Broadcast action read from resources in onCreate. The receiver filter is built from it.
	 */
	private String PROCESS_RESPONSE = "";
	private MyRequestReceiver myWebRequestReceiver;
	private String serviceUrl;
	private String sessionId = "";
	private SummaryInfo summaryInfo;
	private String appType = "";
	/**
	 * Requested ship date as an eight-digit yyyyMMdd string. The picker, the delivery-date
	 * spinner, the delivery defaults and the temp header all write it, and the last write wins.
	 */
	private String selectedFutureDate = "";
	private String selectedRoute = "";
	/**
	 * Cut-off time as an HHmmss string, picked in setupDeliveryDateArrayList and shown by
	 * findView.
	 */
	private String cutOffTimeString = "";
	/**
	 * Set on Confirm and consumed by sendNextCustomerOrderRequest, so at most one order-number
	 * request starts per confirmation.
	 */
	private boolean submitOrder;
	private String exclTerms;
	/**
	 * routeCodeList and routeDescList are parallel. A spinner position in the description list
	 * picks the code at the same index.
	 */
	private ArrayList<String> routeCodeList = new ArrayList<String>();
	private ArrayList<String> routeDescList = new ArrayList<String>();
	/**
	 * Valid delivery dates as yyyyMMdd strings, read from AccountDb and trimmed of dates before
	 * the first valid one.
	 */
	private ArrayList<String> deliveryDateList = new ArrayList<String>();

    /**
     * Fires when a date is picked in the dialog. The picker's month is zero-based, so month 2 and
     * day 5 become "03" and "05" after the year.
     */
    private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
            
            selectedFutureDate = year+String.format("%02d", month+1)+String.format("%02d", dayOfMonth);
            String displayDate = S2kUtility.convertDateWithFormat(selectedFutureDate, "yyyyMMdd", "MMM d, yyyy");
            calendarDate.setText(Html.fromHtml("<u>" + displayDate + "</u>"));

            // Runs only when validation is on and the account has a delivery list.
            // getValidDeliveryDate returns the first valid date on or after the picked one at
            // index 0. If that is not the picked date, an alert names it.
            if (deliveryDateValidation && deliveryAnyDay == false){

                ArrayList<String> deliveryDateList = mDb.getValidDeliveryDate(account.getCompany(), account.getCustomer(), account.getShipto(), selectedFutureDate);
                String nextValidDate = deliveryDateList.size()>0 ? deliveryDateList.get(0) : "";
                if (nextValidDate.equals(selectedFutureDate) == false){
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummary.this);
                    builder.setMessage("Invalid delivery date, next available delivery date is " + S2kUtility.convertDate(nextValidDate))

                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int id) {
                            // After the alert is dismissed, performClick runs the date view's
                            // click handler again so the user can pick another date.
                            OrderSummary.this.dialog.setButton(DialogInterface.BUTTON_POSITIVE,"Button Text", OrderSummary.this.dialog);
                            //open date picker it for user.
                            calendarDate.performClick();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();                	
                }
            }            
		}
		
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the POS app type the activity is drawn as a popup anchored at the bottom right.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
        	S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);

        if (getResources().getBoolean(R.bool.portrait_only)){
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        setContentView(R.layout.order_summary);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
        	//hide the billto & shipto fragments in landscape.
        	RelativeLayout billShipToFragment = (RelativeLayout) findViewById(R.id.billshipto);
        	billShipToFragment.setVisibility(View.GONE);  
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.order_summary_title);

        appType = getResources().getString(R.string.app_type);

        df.setRoundingMode(RoundingMode.HALF_UP);
        // The ship-via code from the launching intent is only copied into the order header on
        // submit.
        shipViaCode = getIntent().getExtras().getString("shipViaCode", "");
        // The databases must be open before S2kUtility.getAccount and the delivery-date setup
        // below, because both read through mDb.
        openDatabase();
        orderFinished = false;
    	myPreferences = new MyPreferences(this);
    	serviceUrl = myPreferences.getServiceUrl();
    	sessionId = myPreferences.getSessionId();
        returnMode = myPreferences.isReturnMode();
        // Each flag is true when its string resource equals "True", ignoring case.
        // allowGPSLocation is the exception and needs the exact case after trimming.
        allowPrint = getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True")? true : false;
        allowFutureOrder = getResources().getString(R.string.FutureOrder).equalsIgnoreCase("True") ?  true : false;
        allowOfflinePayment = getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True") ? true : false;
        allowCreditCard= getResources().getString(R.string.allowCreditCard).equalsIgnoreCase("True") ? true : false;
        allowGiftCardPayment= getResources().getString(R.string.giftCardPayment).equalsIgnoreCase("True") ? true : false;
        allowCheckPayment= getResources().getString(R.string.checkPayment).equalsIgnoreCase("True") ? true : false;
        allowCashPayment = getResources().getString(R.string.cashPayment).equalsIgnoreCase("True") ? true : false;
        gpValidation = getResources().getString(R.string.GPValidation).equalsIgnoreCase("True") ?  true : false;
        allowGPSLocation =  getResources().getString(R.string.allowGPSLocation).trim().equals("True")? true : false;
        account = S2kUtility.getAccount(OrderSummary.this, mDb);
        useRouting = getBaseContext().getResources().getString(R.string.UseRouting).trim().equalsIgnoreCase("True")? true : false;

        // Sale orders are offered only in the RouteSales app type, and only when the account's
        // location equals the truck location from preferences.
        showSaleOrderType = appType.trim().equalsIgnoreCase("RouteSales") && account.getLocation().trim().equalsIgnoreCase(myPreferences.getTruckLocation()) ? true : false;
		// exclTerms must be set before findView, which hides the non-cash payment buttons when it
		// is "C".
		exclTerms = account.getExclTerms().trim();

        // This runs before findView because findView shows the cutOffTimeString computed here.
        // findView also binds routeSpinner and calendarDate, which the following calls use.
        setupDeliveryDateArrayList();        
        findView();

		deliveryDateValidation = getResources().getString(R.string.deliverDateValidation).equalsIgnoreCase("True") ?  true : false;
        calendarDate = (TextView) findViewById(R.id.futureDate);
        calendarDateText = (TextView) findViewById(R.id.futureDateText);

        // Picks a default date and route from the account's delivery list and applies the
        // time-of-day cut-off. displayPreviousSelectedRouteAndDate then lets a saved temp header
        // replace both.
        if (deliveryDateValidation){        
            defaultValidDeliveryDate();        
        }

        displayPreviousSelectedRouteAndDate();

		// A PO number is required when the account's pomn flag is "Y". Otherwise the field's hint
		// is cleared.
		poRequired = account.getPomn().trim().equals("Y") ? true : false;
		if (poRequired == false){
			poNumber.setHint("");
		}
		onAccountAllow = account.getExclTerms().trim().equals("Y") ? false : true;	
    	Log.v(LOG_TAG, S2kUtility.getCurrentTime());	
        displayBillto();
        displayShipto();
        // displayCost fills summaryInfo, so it has to run before orderGPValidation reads the cost
        // and subtotal.
        displayCost();
        displayDeliveryDateSpinner();
        // Return mode forces type R and hides the date and payment controls. The gross-profit
        // check below is skipped for returns.
        if (returnMode){
        	returnModeTextChange();
        }
        if (gpValidation && !returnMode){
        	orderGPValidation();
        }
        
        // Prospect accounts (type "P") can only produce quotes.
        if (account.getAccountType().trim().equalsIgnoreCase("P")){
        	prospectModeScreenChange();
        }

        Log.v(LOG_TAG, S2kUtility.getCurrentTime());	
        
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		// register a broadCast reveiver
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		// Unregistered in onDestroy. Only broadcasts from this app with the service-response
		// action reach this receiver.
		ContextCompat.registerReceiver(this, myWebRequestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        if (appType.trim().equals("POS")){
        }
    }    
    
    /**
     * Gross profit is a percent of the subtotal. With a subtotal of 200 and a cost of 150, GP = 50
     * / 200 * 100 = 25. A value outside the company's min and max only raises a warning and does
     * not block the order.
     */
    private void orderGPValidation(){
		double totalCost = summaryInfo.getTotalCost();
		double subTotal = summaryInfo.getSubTotal();
		double GP = (subTotal-totalCost) /subTotal * 100;
		Log.v(LOG_TAG, "total cost is " + totalCost + " GP is " + GP);
		CompanyARInterface arInterface = myPreferences.getCompanyInfo().getArInterface();
		double gpMinPct = arInterface.getOrderGpMinPct();
		double gpMaxPct = arInterface.getOrderGpMaxPct();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (GP < gpMinPct){
        	builder.setMessage("Gross profit below minimal gp.").setPositiveButton("OK", null);
        	AlertDialog alert = builder.create();
        	alert.show();
        }
        else if (GP > gpMaxPct){
        	builder.setMessage("Gross profit above maximum gp.").setPositiveButton("OK", null);
        	AlertDialog alert = builder.create();
        	alert.show();           
        }
    }
    
    /**
     * Switches the screen to returns: the title changes, only the return radio shows and is
     * checked, and the date picker and payment buttons are hidden.
     */
    private void returnModeTextChange(){
    	getActionBar().setTitle("Return Summary");
    	orderType = "R";
    	returRadioButton.setVisibility(View.VISIBLE);
    	regularRadioButton.setVisibility(View.GONE);
    	futureRadioButton.setVisibility(View.GONE);
        quoteRadioButton.setVisibility(View.GONE);
        returRadioButton.setChecked(true);
        hideDatePicker();
        hidePaymentBtn();
    }
    
    /**
     * Leaves only the quote radio visible and checked, and sets the type to Q.
     */
    private void prospectModeScreenChange(){
    	orderType = "Q";
    	returRadioButton.setVisibility(View.GONE);
    	regularRadioButton.setVisibility(View.GONE);
    	futureRadioButton.setVisibility(View.GONE);
        quoteRadioButton.setVisibility(View.VISIBLE);
        quoteRadioButton.setChecked(true);
    }

	/**
	 * Only these four ids change orderType. Regular and sale show the payment buttons, while quote
	 * and future hide them.
	 */
	public void onRadioButtonClicked(View view) {
	    // Is the button now checked?
	    boolean checked = ((RadioButton) view).isChecked();
	    
	    // Check which radio button was clicked
	    int id = view.getId();
	    if (id == R.id.regular) {
	        if (checked){
	        	orderType = "O";
	        	displayDatePicker();
	        	showPaymentBtn();
	        }
	    }
	    else if (id == R.id.quote) {
	        if (checked) {
	        	orderType = "Q";
	        	displayDatePicker();
	        	hidePaymentBtn();
	        }
	    }
	    else if (id == R.id.future) {
	    	if (checked) {
	    		orderType = "F";
	    		displayDatePicker();
	        	hidePaymentBtn();
	        }
	    }
	    else if (id == R.id.sale) {
	    	if (checked){
	    		orderType = "S";
	    		displayDatePicker();
	        	showPaymentBtn();
	    	}
	    }
	}
	
    private void hidePaymentBtn(){
    	cashButton.setVisibility(View.GONE);
    	checkButton.setVisibility(View.GONE);
    	creditCardButton.setVisibility(View.GONE);
    	offlineButton.setVisibility(View.GONE);
    	giftCardButton.setVisibility(View.GONE);         	    	
    }
    
    /**
     * When pricing is hidden, the buttons stay as findView left them. For exclTerms "C", every
     * payment button except cash becomes INVISIBLE, which keeps its layout space, whereas findView
     * uses GONE.
     */
    private void showPaymentBtn(){
    	if (myPreferences.isHidePricing()){
    		return;
    	}
    	
    	if (allowCashPayment)
    		cashButton.setVisibility(View.VISIBLE); 
    	if (allowCheckPayment)
    		checkButton.setVisibility(View.VISIBLE);
    	if (allowCreditCard)
    		creditCardButton.setVisibility(View.VISIBLE);  
    	if (allowOfflinePayment)
    		offlineButton.setVisibility(View.VISIBLE);  	
    	if (allowGiftCardPayment)
    		giftCardButton.setVisibility(View.VISIBLE);  
    	if (exclTerms.trim().equalsIgnoreCase("C")){
    		checkButton.setVisibility(View.INVISIBLE);
    		creditCardButton.setVisibility(View.INVISIBLE);  
    		offlineButton.setVisibility(View.INVISIBLE);
    		giftCardButton.setVisibility(View.INVISIBLE);     		
    	}
    }
    
    /**
     * Shared click handler that dispatches on the clicked view's id.
     */
    public void checkButtonClick(View view){
    	int id = view.getId();
    	if (id == R.id.futureDate){
    		// Refreshes year, month and day from selectedFutureDate, so the dialog opens on the
    		// current choice.
    		displayDatePicker();
    		dialog = new DatePickerDialog(OrderSummary.this, onDateSetHandeler, year, month, day);
    		
    		DatePicker dp = dialog.getDatePicker();
    		dp.setCalendarViewShown(false);
    		// If selectedFutureDate does not parse as yyyyMMdd, the catch skips showing the
    		// dialog.
    		try {
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    				Calendar cal = Calendar.getInstance();
    				cal.setTime(sdf.parse(selectedFutureDate));

    				// After the cut-off, the earliest pickable moment is now plus 24 hours minus
    				// one second. Otherwise it is one second ago, which keeps today selectable.
    				if (delayDeliveryDate){
    					long tomorrow = System.currentTimeMillis() + 1000*60*60*24;
    					dp.setMinDate(tomorrow-1000);
    				}
	    			else{
	    				dp.setMinDate(System.currentTimeMillis() -1000);//can select today
					}

	        		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", dialog);
	        		dialog.show();
	        		
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
    	}
    	else if (id == R.id.totalPaid){
    		displayDepositInformation();  			
    	}
    	else if (id == R.id.Cash){
    		displayCashPayment();  
    	}
    	else if (id == R.id.Check){
    		displayCheckPayment("Check");
    	}
    	else if (id == R.id.CreditCard){
    		displayCreditCardPayment();  
    	}
    	else if (id == R.id.offlinePayment){
    		displayCheckPayment("Offline");    		
    	}
    	else if (id == R.id.giftCardPayment){
    		displayGiftCardPayment();
    	}
    	else if (id == R.id.scheduleBtn){
    		Intent deliveryScheduleIntent = new Intent(this, DeliverySchedule.class);
        	Bundle deliveryScheduleBundle = new Bundle();
        	deliveryScheduleBundle.putString("company", account.getCompany());
        	deliveryScheduleBundle.putString("customer", account.getCustomer());
        	deliveryScheduleBundle.putString("shipto", account.getShipto());
        	deliveryScheduleIntent.putExtras(deliveryScheduleBundle);
        	startActivityForResult(deliveryScheduleIntent, DELIVERY_SCHEDULE);        	
    	}    	
    }

	
	private void displayDepositInformation(){
		Intent depositIntent = new Intent(this, DepositInformation.class);
		Bundle bundle = new Bundle();
		bundle.putString("company", account.getCompany());
		bundle.putString("customer", account.getCustomer());
		bundle.putString("shipto", account.getShipto());
		bundle.putString("cartId", "@S2kShoppingCart");
		depositIntent.putExtras(bundle);
		startActivityForResult(depositIntent, DEPOSIT_INFO);			
	}
	
	/**
	 * The payment screens receive the balance as the text shown in balanceDue, two decimals from
	 * df.
	 */
	private void displayCashPayment(){
		Intent cashPaymentIntent = new Intent(this, CashPayment.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("balance", balanceDue.getText().toString());
		cashPaymentIntent.putExtras(bundle);
    	startActivityForResult(cashPaymentIntent, CASH_PAYMENT);		    		
	}
	
	/**
	 * A single CheckPayment screen serves both checks and offline payments, with paymentType
	 * telling them apart.
	 */
	private void displayCheckPayment(String payType){
		Intent checkPaymentIntent = new Intent(this, CheckPayment.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("balance", balanceDue.getText().toString());
    	bundle.putString("paymentType", payType);
		checkPaymentIntent.putExtras(bundle);
    	startActivityForResult(checkPaymentIntent, CHECK_PAYMENT);			
	}
	
	private void displayCreditCardPayment(){
		Intent creditCardPaymentIntent = new Intent(this, CreditCardPayment.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("balance", balanceDue.getText().toString());
    	creditCardPaymentIntent.putExtras(bundle);
    	startActivityForResult(creditCardPaymentIntent, CREDIT_PAYMENT);					
	}

	
	private void displayGiftCardPayment(){
		Intent intent = new Intent(this, GiftCardPayment.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("balance", balanceDue.getText().toString());
    	intent.putExtras(bundle);
    	startActivityForResult(intent, GIFTCARD_PAYMENT);					
	}	
	
	/**
	 * The label reads "Cancel Date" for quotes and "Req Ship Date" otherwise. orderType must
	 * already be set, which findView does before its first call.
	 */
	private void displayDatePicker(){
		if (orderType.equalsIgnoreCase("Q")){
			calendarDateText.setText("Cancel Date");
		}
		else{
			calendarDateText.setText("Req Ship Date");
		}
		
		calendarDate.setVisibility(View.GONE);
		calendarDateText.setVisibility(View.VISIBLE);
		// An empty date becomes today. A stored date is split back into fields, for example "07"
		// at positions 4 to 6 gives month 6 zero-based, and then rebuilt in the same format.
		if (selectedFutureDate.isEmpty()){
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			selectedFutureDate = year+String.format("%02d", month+1)+String.format("%02d", day);
		}
		else{
			year = Integer.parseInt(selectedFutureDate.substring(0, 4));
			month = Integer.parseInt(selectedFutureDate.substring(4, 6))-1;
			day = Integer.parseInt(selectedFutureDate.substring(6, 8));
			selectedFutureDate = year+String.format("%02d", month+1)+String.format("%02d", day);				
		}
		String displayDate = S2kUtility.convertDateWithFormat(selectedFutureDate, "yyyyMMdd", "MMM d, yyyy");
		calendarDate.setText(Html.fromHtml("<u>" + displayDate + "</u>"));
	}
	
	/**
	 * When the account has a delivery list, getValidDeliveryDate from today gives the first valid
	 * date at index 0 and its route at index 1. Without a list, any day is allowed and today is
	 * the default.
	 */
	private void defaultValidDeliveryDate(){
		String currentDate = S2kUtility.generateDailySummaryDate();
		String defaultDate = "";
		String defaultRoute = "";
        if (mDb.checkDeliveryListExist(account.getCompany(), account.getCustomer(), account.getShipto())){
	        deliveryAnyDay = false;
	        ArrayList<String> deliveryDateList = mDb.getValidDeliveryDate(account.getCompany(), account.getCustomer(), account.getShipto(), currentDate);
	        if (deliveryDateList.size() > 0){
	        	defaultDate = deliveryDateList.get(0);
	        	defaultRoute = deliveryDateList.get(1);
	        }
	        if (!defaultDate.isEmpty()){
	        	selectedFutureDate = defaultDate;
	        }
	        if (!defaultRoute.isEmpty()){
	        	selectedRoute = defaultRoute;
		    	// Fills the route spinner only when a default route was found, and preselects that
		    	// route.
		    	displayRouteMasterList(defaultRoute);	        	
	        }
        }
        else{//if no delivery list just use current date
        	deliveryAnyDay = true;
        	selectedFutureDate = currentDate;
        }

        // The clock is read in the America/New_York zone. Zero-padded 24-hour strings sort like
        // times, so "07:59:59" is before "08:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String nowTime = sdf.format(new Date());        
        // From 08:00:00 on, delayDeliveryDate is set and a default of today moves to tomorrow. A
        // later default from the delivery list is kept and only re-formatted.
        if (nowTime.compareTo("08:00:00") >= 0){
        	//use tomorrow as valid date instead of today.
        	delayDeliveryDate = true;
        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
    		Calendar cal = Calendar.getInstance();
    		try {
	    		cal.setTime(sdf2.parse(selectedFutureDate));
	    		if (selectedFutureDate.equals(currentDate))
	    			cal.add(Calendar.DATE, 1);
	    		Date date = new Date(cal.getTimeInMillis());
	    		selectedFutureDate = sdf2.format(date);    			
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}    	        
        }
        // Only an eight-character date seeds the picker fields and the underlined display.
        if (selectedFutureDate.length() == 8){
	        year = Integer.parseInt(selectedFutureDate.substring(0, 4));
	        month = Integer.parseInt(selectedFutureDate.substring(4, 6))-1;
	        day = Integer.parseInt(selectedFutureDate.substring(6, 8));
			String displayDate = S2kUtility.convertDateWithFormat(selectedFutureDate, "yyyyMMdd", "MMM d, yyyy");
			calendarDate.setText(Html.fromHtml("<u>" + displayDate + "</u>"));
        }
	}
	
	/**
	 * Finds the first date an order can still make and drops earlier entries from
	 * deliveryDateList. Times are compared as HHmmss integers, so 14:30:00 is 143000. The
	 * account's cut-off strings must be numeric, or parseInt throws.
	 */
	private void setupDeliveryDateArrayList(){
        String firstValidDate = "";
		deliveryDateList = mDb.getDeliveryDateList(account.getCompany(), account.getCustomer(), account.getShipto());

		int nowTime = Integer.parseInt(S2kUtility.getCurrentTime("HHmmss"));
		int lateCutOff = Integer.parseInt(account.getLateCutOffTime());
		int standardCutOff = Integer.parseInt(account.getStandardcutOffTime());
		// For same-day delivery, a late cut-off of 235959 means tomorrow. Otherwise today is
		// allowed up to and including the late cut-off, and tomorrow after it.
		if (account.getSameDayDelivery().trim().equalsIgnoreCase("Y")){
			if (lateCutOff == 235959){
				firstValidDate = getFutureDateWithDaysToAdd(1);
			}
			else if (nowTime <= lateCutOff){
				firstValidDate = S2kUtility.getCurrentTime("yyyyMMdd");
			}
			else{
				firstValidDate = getFutureDateWithDaysToAdd(1);
			}
			cutOffTimeString = account.getLateCutOffTime();
		}
		else{
			// Without same-day delivery, the first date is tomorrow up to the standard cut-off and
			// the day after tomorrow past it.
			if (nowTime <= standardCutOff){
				firstValidDate = getFutureDateWithDaysToAdd(1);					
			}
			else{
				firstValidDate = getFutureDateWithDaysToAdd(2);	
			}
			cutOffTimeString = account.getStandardcutOffTime();
		}
		ArrayList<String> removeList = new ArrayList<String>();
		// The loop stops at the first list date on or after firstValidDate, so only the leading
		// earlier dates are dropped. For example, a list of today, tomorrow and three days out
		// with a first valid date of tomorrow loses only today.
		for (String date: deliveryDateList){
			if (Integer.parseInt(firstValidDate) == Integer.parseInt(date)){
				break;
			}
			else if (Integer.parseInt(firstValidDate) <= Integer.parseInt(date)){
				firstValidDate = date;
				break;
			}
			else{
				removeList.add(date);//cannot remove deliveryDateList item while using foreach loop
			}
		}
		if (removeList.size()>0){
			deliveryDateList.removeAll(removeList);
		}
		
		Log.v(LOG_TAG, "firstValidDeliveryDate = " + firstValidDate);
	}
	
	/**
	 * Parses today's yyyyMMdd string, so the time is midnight, then adds days through Calendar,
	 * which handles month and year rollovers. If parsing fails, the Calendar keeps the current
	 * time, which is still today.
	 */
	private String getFutureDateWithDaysToAdd(int daysInFuture){
		String futureDate = "";
		String currentDate = S2kUtility.getCurrentTime("yyyyMMdd");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(currentDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DATE, daysInFuture);
		Date date = new Date(cal.getTimeInMillis());
		futureDate = sdf.format(date);   
		return futureDate;
	}
	
	
	/**
	 * INVISIBLE keeps the date controls' space in the layout.
	 */
	private void hideDatePicker(){
    	calendarDate = (TextView) findViewById(R.id.futureDate);
    	calendarDateText = (TextView) findViewById(R.id.futureDateText);	 	
		calendarDate.setVisibility(View.INVISIBLE);
		calendarDateText.setVisibility(View.INVISIBLE);         		
	}
	
	/**
	 * Opens every database helper this screen uses. closeDatabases in onDestroy closes them again.
	 */
	private void openDatabase(){
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();
		
		paymentTypeDb = new PaymentTypeDb(getBaseContext());
		paymentTypeDb.open();
		
		mDb = new AccountDb(getBaseContext());
		mDb.open();		

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		
		orderHeaderTempDb = new OrderHeaderTempDb(getBaseContext());
		orderHeaderTempDb.open();	
		
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
		
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
		
		invoiceDb = new InvoiceDb(getBaseContext());
		invoiceDb.open();		
		
		promoBuyProductDb = new PromoBuyProductDb(getBaseContext());
		promoBuyProductDb.open();

		productDb = new ProductDb(getBaseContext());
		productDb.open();		
		
		orderCartonDb = new OrderCartonDb(getBaseContext());
		orderCartonDb.open();
		
		truckTransferDb = new TruckTransferDb(getBaseContext());
		truckTransferDb.open();
		
		routeMasterDb = new RouteMasterDb(getBaseContext());
		routeMasterDb.open();
	}


    /**
     * The account is re-read on each resume. Override ship-to and bill-to are in effect when their
     * name fields are non-empty.
     */
    @Override
    protected void onResume() {
        super.onResume();

        account = S2kUtility.getAccount(OrderSummary.this, mDb);
        boolean overrideShipTo = !account.getOverrideName().isEmpty();

        shiptoFragment.updateAccountInfo(account, overrideShipTo);

        boolean overrideBillTo = !account.getoBillToName().isEmpty();
        billtoFragment.updateAccountInfo(account, overrideBillTo);
    	TextView discountPct = (TextView) billtoFragment.getView().findViewById(R.id.discountPct);
    	TextView discountTitle = (TextView) billtoFragment.getView().findViewById(R.id.discountTextView);
    	// The discount fields in the bill-to fragment are made read-only on this screen.
    	discountPct.setClickable(false);
    	discountTitle.setClickable(false);
    	discountTitle.setText("Discount");
		// The discount percent is stored as a fraction, so 0.25 shows as "(25.0%)".
		discountPct.setText("(" + summaryInfo.getDiscountPct().doubleValue()*100 + "%)");
        
        // Also refreshes summaryInfo and the balance, so amounts paid on a payment screen show
        // after returning.
        displayPaymentAmount();

        // Offers to capture GPS only when the feature is on and no bill-to override coordinates
        // are stored yet.
        if (allowGPSLocation == true && account.getoBillToLatitude().isEmpty() && account.getoBillToLongitude().isEmpty()){
            Location location = getLastKnownLocation();
            if (location != null){
                captureGPSLocation(location);
            }
        }
    }
    
    /**
     * Among the enabled providers, returns the last fix with the smallest accuracy radius. It
     * returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
    	LocationManager mLocationManager = (LocationManager)getApplicationContext().getSystemService(LOCATION_SERVICE);
	    List<String> providers = mLocationManager.getProviders(true);
	    Location bestLocation = null;
	    for (String provider : providers) {
	        Location l = mLocationManager.getLastKnownLocation(provider);
	        if (l == null) continue;
	        if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
	            bestLocation = l;
	        }
	    }
	    return bestLocation;
	}  
    
    /**
     * The final copies let the dialog handlers use the fix. "Yes" stores it as the bill-to
     * override coordinates, saves the account and re-reads it.
     */
    private void captureGPSLocation(Location location){
    	final double latitude = location.getLatitude();
    	final double longitude = location.getLongitude();    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// An account with no stored coordinates is asked directly.
    	if (account.getLatitude().isEmpty() && account.getLongitude().isEmpty()){
            builder.setMessage("Do you want to capture current GPS location?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	account.setoBillToLatitude(String.valueOf(latitude));
                	account.setoBillToLongitude(String.valueOf(longitude));
                	mDb.updateBillToGPSLocation(account);
                	S2kUtility.setAccount(OrderSummary.this); 
                	account = S2kUtility.getAccount(OrderSummary.this, mDb);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();            	
    	}
    	else{
        	// Otherwise the fix is measured against the stored point, with a missing latitude or
        	// longitude taken as 0. The user is asked only when the distance is over 100 metres.
        	Location testLocation = new Location("");
        	if (!account.getLatitude().isEmpty()){
        		testLocation.setLatitude(Double.valueOf(account.getLatitude()));        		
        	}
        	else{
            	testLocation.setLatitude(0);
        	}
        	if (!account.getLongitude().isEmpty()){
        		testLocation.setLongitude(Double.valueOf(account.getLongitude()));        		
        	}
        	else{
            	testLocation.setLongitude(0);
        	}
        	
        	float distance = location.distanceTo(testLocation);
        	if (distance >100){
                builder.setMessage("Your current GPS location is not in 100 meters range,do you want to capture it?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	account.setoBillToLatitude(String.valueOf(latitude));
                    	account.setoBillToLongitude(String.valueOf(longitude));
                    	mDb.updateBillToGPSLocation(account);
                    	S2kUtility.setAccount(OrderSummary.this); 
                    	account = S2kUtility.getAccount(OrderSummary.this, mDb);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });        		
                AlertDialog alert = builder.create();
                alert.show();            	        		
        	}
    	}
    }
    
    /**
     * Balance due is the order total minus deposits on the cart, so a total of 120.50 with 100
     * paid leaves 20.50. With pricing hidden the balance is 0, which lets the paid-in-full check
     * pass.
     */
    private void displayPaymentAmount(){
    	double totalPaid = depositDb.getPaidAmount(account.getCompany(), account.getCustomer(), account.getShipto(), "@S2kShoppingCart");
    	paidAmt.setText(Html.fromHtml("<u>" + df.format(totalPaid) + "</u>"));
    	protectQuoteRadioButton(totalPaid);
    	summaryInfo = S2kUtility.getSummaryInfo(this, account, orderDetailDb);
    	double orderTotal = summaryInfo.getOrderTotal();
    	double balance = orderTotal - totalPaid;
    	if (myPreferences.isHidePricing()){
    		balance = 0;
    	}
    	balanceDue.setText(df.format(balance));         
	}
    
    /**
     * Any deposit locks the quote and future types, and a zero total unlocks them. Sale mode is
     * skipped because findView already disabled those buttons.
     */
    private void protectQuoteRadioButton(double paidAmount){
		if (showSaleOrderType){
			return;
		}
    	if (paidAmount != 0){
    		if (quoteRadioButton != null){
    			quoteRadioButton.setEnabled(false);
    		}
    		if (futureRadioButton != null){
    			futureRadioButton.setEnabled(false);
    		}
    	}
    	else{
    		if (quoteRadioButton != null){
    			quoteRadioButton.setEnabled(true);
    		}
    		if (futureRadioButton != null){
    			futureRadioButton.setEnabled(true);
    		}
    	}
    }

    //handles the result of the signature capture
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == SIGNATURE_CAPTURE){
    		// A captured signature continues the submit the same way Confirm does without a
    		// signature. A cancelled capture clears isSubmitOrderOngoing so the user can submit
    		// again.
    		if (resultCode == RESULT_OK){
    			signatureData = data.getExtras().getString("signatureData"); 
                if (S2kUtility.isNetworkAvailable(this)){
                    sendNextCustomerOrderRequest();
                }
                else{
                	submitOrder("", false);
                }
                
    		}
    		else{
    			isSubmitOrderOngoing = false;
    		}
    	}
    }
    
    /**
     * Asks MyWebService for the next order number, and the reply arrives in MyRequestReceiver.
     * Clearing submitOrder keeps a repeated call from sending a second request. With no request to
     * send, it releases the submit lock.
     */
    private void sendNextCustomerOrderRequest(){
    	if (submitOrder){
	    	Intent intent = new Intent(OrderSummary.this, MyWebService.class);
    		intent.putExtra("requestType", "getNextCustomerOrder");
    		intent.putExtra("requestURL", serviceUrl);
    		intent.putExtra("sessionId", sessionId);
    		startService(intent);
    		submitOrder = false;
    	}
    	else{
    		isSubmitOrderOngoing = false;
    	}
    }

	@Override
    protected void onDestroy() {
    	Log.v(LOG_TAG, "onDestory");
        // Saves the unsubmitted header before closing the databases, because submitTempHeader
        // writes through orderHeaderTempDb.
        if (orderFinished == false){
        	submitTempHeader();
        }
        closeDatabases();
        unregisterReceiver(myWebRequestReceiver);
        super.onDestroy();
    }
    
    /**
     * The entered text is trimmed before being stored as the temp header, together with the order
     * type, date and route.
     */
    private void submitTempHeader(){
        tempHeader.setCompany(account.getCompany());
        tempHeader.setCustomer(account.getCustomer());
        tempHeader.setShipTo(account.getShipto());
        tempHeader.setContractOrder(orderType);
        tempHeader.setPoNumber(poNumber.getText().toString().trim());
        tempHeader.setContactName(contactName.getText().toString().trim());
        tempHeader.setContactPhone(contactPhone.getText().toString().trim());
        tempHeader.setContactEmail(contactEmail.getText().toString().trim());
        tempHeader.setDeliveryNotes(specialNote.getText().toString().trim());
        tempHeader.setComments(comments.getText().toString().trim());
        tempHeader.setComment1(comment1.getText().toString().trim());
        tempHeader.setComment2(comment2.getText().toString().trim());
        tempHeader.setRequestedShipDate(selectedFutureDate);
        tempHeader.setRoute(selectedRoute);
        orderHeaderTempDb.submitOrderHeaderTemp(tempHeader);
    }
    
    private void closeDatabases(){
    	if (mDb != null)
            mDb.close();
        if (orderDetailDb != null)
        	orderDetailDb.close();
        if (orderHeaderDb != null)
        	orderHeaderDb.close();
        if (paymentTypeDb != null)
        	paymentTypeDb.close();
        if (orderHeaderTempDb != null)
        	orderHeaderTempDb.close();
        if (dailyOrderSummaryDb != null)
        	dailyOrderSummaryDb.close();
        if (depositDb != null)
        	depositDb.close();
        if (invoiceDb != null)
        	invoiceDb.close();
        if (promoBuyProductDb != null)
        	promoBuyProductDb.close();
        if (productDb != null)
        	productDb.close();
        if (orderCartonDb != null)
        	orderCartonDb.close();
        if (truckTransferDb != null)
        	truckTransferDb.close();
        if (routeMasterDb != null)
        	routeMasterDb.close();
    }

	/**
	 * Fetches the bill-to fragment, hides its address-change button and passes it the account, the
	 * order detail and summary state.
	 */
	private void displayBillto(){
		FragmentManager fm = getFragmentManager();
		billtoFragment = (BilltoFragment) fm.findFragmentById(R.id.billtoFragment);
		ImageButton changeAddressBtn = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
		changeAddressBtn.setVisibility(View.GONE);
	    if (billtoFragment != null){
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, mDb);
	    }
	}
	
	/**
	 * On phones the ship-to fragment gets true unless pricing is hidden. In that case it gets
	 * false and its flip button is hidden. Other devices always get false.
	 */
	private void displayShipto(){
		FragmentManager fm = getFragmentManager();
		shiptoFragment = (ShiptoFragment) fm.findFragmentById(R.id.shiptoFragment);
		ImageButton changeAddressBtn = (ImageButton) shiptoFragment.getView().findViewById(R.id.addrChange);
		changeAddressBtn.setVisibility(View.GONE);
		ImageButton flipShipToBtn;
	    if (shiptoFragment != null){	    	
	    	if (myPreferences.isPhoneDevice()){
				if (myPreferences.isHidePricing()){
					shiptoFragment.setAccountInfo(account, false, orderDetailDb);
					flipShipToBtn = (ImageButton) shiptoFragment.getView().findViewById(R.id.flipShipTo);					
					flipShipToBtn.setVisibility(View.GONE);						
				}
				else{
					shiptoFragment.setAccountInfo(account, true, orderDetailDb);
				}								
	    	}
	    	else{
				shiptoFragment.setAccountInfo(account, false, orderDetailDb);
	    	}

	    }

	}

    /**
     * Asks for final confirmation before submitting. On Confirm, a signature is captured first
     * when preferences ask for one or when the deposits include a credit card payment. Otherwise
     * the order goes straight to the order-number request, or to submitOrder when offline.
     */
    public void orderConfirmMessage() {
		cartId = "";
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Order will be submitted for processing. You cannot update the order after this, please confirm?")
           .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	submitOrder = true;
            	isSubmitOrderOngoing = true;
            	if (myPreferences.isAskSignature() == true){
               	  Intent signatureIntent = new Intent(OrderSummary.this, SignatureCapture.class);
               	  startActivityForResult(signatureIntent, SIGNATURE_CAPTURE);
            	}
            	else if (hasCreditCardPayment()){
                  Intent signatureIntent = new Intent(OrderSummary.this, SignatureCapture.class);
               	  startActivityForResult(signatureIntent, SIGNATURE_CAPTURE);
            	}
               else{
            	   if (S2kUtility.isNetworkAvailable(OrderSummary.this)){
            		   sendNextCustomerOrderRequest();
            	   }
            	   else{
            		   submitOrder("", false);
            	   }
               }
               
           }
       })
       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {

               }
           });
       AlertDialog alert = builder.create();
       alert.show();            
    }
    
    /**
     * Checks the deposit table for a credit card payment on this account's company, customer and
     * ship-to.
     */
    private boolean hasCreditCardPayment(){
    	return depositDb.hasCreditCardPayment(account.getCompany(), account.getCustomer(), account.getShipto());
    }

	/**
	 * Builds the order header from the screen, the summary and the account, then saves it and gets
	 * back a cart id. Without printing, the current cart is moved under that id and the activity
	 * finishes with RESULT_OK.
	 */
	public void submitOrder(String nextOrderNo, boolean printFlag){

        //upon submit add promotion free item to shopping cart as well.
		addPromotionItemToShoppingCart();
        // The temp header is removed and orderFinished is set, so onDestroy does not save the
        // fields again.
        orderHeaderTempDb.deleteTempHeader(account.getCompany(), account.getCustomer(), account.getShipto());
        orderFinished = true;
        OrderHeader orderHeader = new OrderHeader();
        orderHeader.setS2kOrderNo(nextOrderNo);
        orderHeader.setCompany(account.getCompany());
        orderHeader.setCustomer(account.getCustomer());
        orderHeader.setShipto(account.getShipto());
        orderHeader.setLocation(account.getLocation());
        orderHeader.setUserId(myPreferences.getUserId());
        orderHeader.setPoNumber(poNumber.getText().toString());
        orderHeader.setComments(comments.getText().toString());
        orderHeader.setComment1(comment1.getText().toString());
        orderHeader.setComment2(comment2.getText().toString());
        orderHeader.setSpecialNote(specialNote.getText().toString());
        orderHeader.setSignature(signatureData.trim());
        // Amounts are formatted by df with HALF_UP rounding, so 10.125 becomes "10.13".
        orderHeader.setSubTotal(df.format(summaryInfo.getSubTotal()));
        orderHeader.setDiscount(df.format(summaryInfo.getDiscount()));
        orderHeader.setDiscountPct(summaryInfo.getDiscountPct());
        orderHeader.setTotalUnit(df.format(summaryInfo.getTotalUnit()));
        orderHeader.setTax(df.format(summaryInfo.getTax()));
        orderHeader.setOrderTotal(df.format(summaryInfo.getOrderTotal()));
        orderHeader.setContactName(contactName.getText().toString());
        orderHeader.setContactPhone(contactPhone.getText().toString());
        orderHeader.setContactEmail(contactEmail.getText().toString());
        orderHeader.setOrderType(orderType);
        orderHeader.setShipVia(shipViaCode);
        orderHeader.setRoute(selectedRoute);
        String invoiceNo = "";
        // Routed sale orders in RouteSales get a per-day invoice number. If a prefix row exists
        // for today, its count is incremented and appended as two digits, so count 4 gives prefix
        // plus "04". Otherwise a new prefix starting at "01" is created.
        if (S2kUtility.getAppType(this).trim().equalsIgnoreCase("RouteSales") && useRouting && orderType.trim().equalsIgnoreCase("S")){
        	String invoiceDate = S2kUtility.generateTimeWithInputFormat("yyyyMMdd");
        	Cursor prefixCursor = invoiceDb.checkInvoiceDataExist(invoiceDate);
        	boolean existingPrefix = false;
        	if (prefixCursor != null){
        		if (prefixCursor.getCount()>0){
	        		if (prefixCursor.moveToFirst()){
	        			existingPrefix =true;
	        		}
        		}
        	}
        	if (existingPrefix){
        		// The cursor is still on the first row that moveToFirst reached. It is closed only
        		// after these values are read.
        		String invoicePrefix = prefixCursor.getString(prefixCursor.getColumnIndexOrThrow("invoicePrefix"));
        		int count = prefixCursor.getInt(prefixCursor.getColumnIndexOrThrow("count"))+1;
        		invoiceDb.updateCount(invoiceDate, count);
        		invoiceNo =  invoicePrefix + String.format("%02d", count);
        	}
        	else{
        		invoiceNo = generateRouteSalesInvoiceNo(invoiceDate);
        	}
        	if (prefixCursor != null){
        		prefixCursor.close();
        	}

        	// For these orders, the route chosen on screen is replaced by the route assigned to
        	// the preferences' route date.
        	orderHeader.setRoute(mDb.getRouteForInvoice(account.getCompany(), myPreferences.getRouteDate()));
        }
        else{
        	invoiceNo =	String.valueOf(generateInvoiceNo());
        }
        
		// Coordinates are added only with the feature on and either location permission granted.
		// The GPS provider's last fix is used, or the last fix saved in preferences when there is
		// none.
		if (allowGPSLocation == true && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED)){
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
	        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);  
	        if (location == null){
	        	location = myPreferences.getLastGPSLocation();
	        }
        	double longitude = location.getLongitude();
	        double latitude = location.getLatitude();
	        orderHeader.setLongitude(String.valueOf(longitude));
	        orderHeader.setLatitude(String.valueOf(latitude));
		}
        
        orderHeader.setInvoiceNumber(invoiceNo);
        orderHeader.setCardHolderName(account.getCname());
        orderHeader.setCardHolderZip(account.getCzip());
        orderHeader.setCardHolderAddr(account.getCaddress1());
        // Returns carry today's summary date rather than the chosen ship date.
        if (returnMode == false){
        	orderHeader.setRequestedShipDate(selectedFutureDate);        	
        }else{
        	orderHeader.setRequestedShipDate(S2kUtility.generateDailySummaryDate());
        }
        
        // The account is re-read so the override addresses copied below are the stored ones.
        account = S2kUtility.getAccount(OrderSummary.this, mDb);

        // An override ship-to, detected by a non-empty override name, replaces the account's
        // ship-to and is flagged "Y".
        if (!account.getOverrideName().isEmpty()){
        	//set override shipto
        	orderHeader.setShiptoName(account.getOverrideName());
        	orderHeader.setShiptoAddress1(account.getOverrideAddr1());
        	orderHeader.setShiptoAddress2(account.getOverrideAddr2());
        	orderHeader.setShiptoAddress3(account.getOverrideAddr3());
        	orderHeader.setShiptoCity(account.getOverrideCity());
        	orderHeader.setShiptoState(account.getOverrideState());
        	orderHeader.setShiptoZip(account.getOverrideZipcode());
        	orderHeader.setShiptoCountry(account.getOverrideCountry());
        	orderHeader.setOvrrideShipTo("Y");
        }
        else{
        	orderHeader.setShiptoName(account.getSname());
        	orderHeader.setShiptoAddress1(account.getSaddress1());
        	orderHeader.setShiptoAddress2(account.getSaddress2());
        	orderHeader.setShiptoAddress3(account.getSaddress3());
        	orderHeader.setShiptoCity(account.getScity());
        	orderHeader.setShiptoState(account.getSstate());
        	orderHeader.setShiptoZip(account.getSzip());
        	orderHeader.setShiptoCountry(account.getScountry());
        	orderHeader.setOvrrideShipTo("");
        }

        // Bill-to fields are filled only from an override bill-to, and are blanked otherwise.
        if (!account.getoBillToName().isEmpty()){
        	orderHeader.setBillToName(account.getoBillToName());
        	orderHeader.setBillToAddr1(account.getoBillToAddr1());
        	orderHeader.setBillToAddr2(account.getoBillToAddr2());
        	orderHeader.setBillToAddr3(account.getoBillToAddr3());
        	orderHeader.setBillToCity(account.getoBillToCity());
        	orderHeader.setBillToState(account.getoBillToState());
        	orderHeader.setBillToZip(account.getoBillToZipcode());
        	orderHeader.setBillToCountry(account.getoBillToCountry());
        	orderHeader.setBillToPhone(account.getoBillToPhone());
        	orderHeader.setBillToEmail(account.getoBillToEmail());
        	orderHeader.setTaxId(account.getoBillToTaxId());
            orderHeader.setCardHolderName(account.getCname());
            orderHeader.setCardHolderZip(account.getCzip());
            orderHeader.setCardHolderAddr(account.getCaddress1());
            orderHeader.setBillToLatitude(account.getoBillToLatitude());
            orderHeader.setBillToLongitude(account.getoBillToLongitude());
        }
        else{
        	orderHeader.setBillToName("");
        	orderHeader.setBillToAddr1("");
        	orderHeader.setBillToAddr2("");
        	orderHeader.setBillToAddr3("");
        	orderHeader.setBillToCity("");
        	orderHeader.setBillToState("");
        	orderHeader.setBillToZip("");
        	orderHeader.setBillToCountry("");
        	orderHeader.setTaxId("");
        }
        
        if (allowGPSLocation == true && (!account.getoBillToLatitude().isEmpty() || !account.getoBillToLongitude().isEmpty())){
        	orderHeader.setBillToLatitude(account.getoBillToLatitude());
        	orderHeader.setBillToLongitude(account.getoBillToLongitude());
        }

        // The returned cart id is the key under which the cart's lines, deposits and cartons are
        // filed below.
        cartId = orderHeaderDb.submitOrder(orderHeader, cartId, printFlag);
    	
        // The print path hands the saved order to ZebraPrinterActivity. The cart cleanup in the
        // else branch does not run here.
        if (printFlag){
        	Bundle bundle = new Bundle();
        	bundle.putString("jobType", "orderReceipt");
        	bundle.putString("company", orderHeader.getCompany());
        	bundle.putString("customerId", orderHeader.getCustomer());
        	bundle.putString("shiptoId", orderHeader.getShipto());
        	bundle.putString("cartId", cartId);
        	
    		Intent printerIntent = new Intent(this, ZebraPrinterActivity.class);
    		printerIntent.putExtras(bundle);
    		startActivityForResult(printerIntent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);    		
        }
        else{
            // Unverified lines are removed and inventory is adjusted. Then the lines, deposits and
            // cartons are moved from the shopping-cart key to the new cart id, and
            // return-to-warehouse entries are added.
            orderDetailDb.removeUnverifiedItems(account.getCompany(), account.getCustomer(), account.getShipto());
            orderDetailDb.adjustInventory(account.getCompany(), account.getCustomer(), account.getShipto());
            orderDetailDb.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), "@S2kShoppingCart", cartId);
            depositDb.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), cartId);
            orderCartonDb.updateCartId(account.getCompany(), account.getCustomer(), account.getShipto(), cartId);
            truckTransferDb.addToReturnToWarehouse(account.getCompany(), account.getCustomer(), account.getShipto(), cartId);

            updateDailySalesSummary(orderHeader, cartId);

            sendToAnalytics();
            
            if (S2kUtility.isNetworkAvailable(this)){//when print flag is false then call service to submit all orders to s2k immediately
    			S2kUtility.sendOrdersNow(this, serviceUrl, sessionId);
    			S2kUtility.sendAccountNotes(this, serviceUrl, sessionId);
            }
            // Override addresses apply to one order and are cleared once a cart id was produced.
            // Without this, the next order would reuse them.
            if (!cartId.isEmpty() && !account.getOverrideName().isEmpty()){
            	//reset override name
            	account.setOverrideName("");
            	account.setOverrideAddr1("");
            	account.setOverrideAddr2("");
            	account.setOverrideAddr3("");
            	account.setOverrideCity("");
            	account.setOverrideZipcode("");
            	account.setOverrideState("");
            	account.setOverrideCountry("");
            	mDb.updateAddress(account);
            }
            if (!cartId.isEmpty() && !account.getoBillToName().isEmpty()){
            	account.setoBillToName("");
            	account.setoBillToAddr1("");
            	account.setoBillToAddr2("");
            	account.setoBillToAddr3("");
            	account.setoBillToCity("");
            	account.setoBillToZipcode("");
            	account.setoBillToState("");
            	account.setoBillToCountry("");
            	account.setoBillToPhone("");
            	account.setoBillToEmail("");
            	mDb.updateBillToAddress(account);
            }
            // Stored bill-to coordinates are cleared after a successful submit, in the same way.
            if (allowGPSLocation == true && !cartId.isEmpty() &&  (!account.getoBillToLatitude().isEmpty() || !account.getoBillToLongitude().isEmpty())){
            	account.setoBillToLatitude("");
            	account.setoBillToLongitude("");
            	mDb.updateBillToGPSLocation(account);
            }

            // Tells the caller the order completed and passes the keys needed to find it.
            Bundle bundle = new Bundle();
        	bundle.putString("statusCode", "OrderComplete");
            bundle.putString("jobType", "orderReceipt");
        	bundle.putString("company", orderHeader.getCompany());
        	bundle.putString("customerId", orderHeader.getCustomer());
        	bundle.putString("shiptoId", orderHeader.getShipto());
        	bundle.putString("cartId", cartId);
            Intent data = new Intent();
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Builds a one-order delta for the daily summary: the overall total, plus a count of 1 and the
     * total in the bucket for its type. An unknown type fills only the overall total.
     */
    private void updateDailySalesSummary(OrderHeader orderHeader, String orderDate){
    	String validDate = S2kUtility.convertDateWithFormat(orderDate, "yyyyMMdd");
    	Log.v(LOG_TAG, "date is " + validDate);
    	DailyOrderSummary salesSummary = new DailyOrderSummary();
    	salesSummary.setDate(validDate);
    	salesSummary.setOrderType(orderHeader.getOrderType());
    	salesSummary.setOrderTotal(Double.valueOf(orderHeader.getOrderTotal()));
    	String orderType = orderHeader.getOrderType().trim(); 
    	if (orderType.equalsIgnoreCase("O")){
    		salesSummary.setRegularCount(1);
    		salesSummary.setRegularTotal(Double.valueOf(orderHeader.getOrderTotal()));
    	}
    	else if (orderType.equalsIgnoreCase("Q")){
    		salesSummary.setQuoteCount(1);
    		salesSummary.setQuoteTotal(Double.valueOf(orderHeader.getOrderTotal()));
    	}
    	else if (orderType.equalsIgnoreCase("F")){
    		salesSummary.setFutureCount(1);
    		salesSummary.setFutureTotal(Double.valueOf(orderHeader.getOrderTotal()));
    	}
        else if (orderType.equalsIgnoreCase("R")){
            salesSummary.setReturnCount(1);
            salesSummary.setReturnTotal(Double.valueOf(orderHeader.getOrderTotal()));
        }
        else if (orderType.equalsIgnoreCase("S")){
            salesSummary.setSaleCount(1);
            salesSummary.setSaleTotal(Double.valueOf(orderHeader.getOrderTotal()));
        }
    	dailyOrderSummaryDb.updateOrderSummary(salesSummary);
    }
    
    /**
     * Receives MyWebService replies and reacts only to getNextCustomerOrder.
     */
    private class MyRequestReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
	        if (requestType.trim().equalsIgnoreCase("getNextCustomerOrder")){
	        	Log.v(LOG_TAG, "response for order " + response);
	        	String cartId = "";

	        	// On an "error" reply, an unreadable one, or when success is false, the order is
	        	// still saved, but with an empty order number, just as in the offline path.
	        	if (response.trim().equalsIgnoreCase("error")){
	        		submitOrder(cartId, false);
	        	}
	        	else{
	        		try {
						JSONObject responseJSON = new JSONObject(response);
						boolean success = responseJSON.getBoolean("success");
						if (success){
			        		// On success, the server's nextOrder becomes the S2k order number.
			        		String nextOrder = responseJSON.getString("nextOrder");	        			
			        		submitOrder(nextOrder, false);
						}
						else{
			        		submitOrder(cartId, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						submitOrder(cartId, false);
					}	        		
	        	}
	        	// Re-arms the flag after a reply has been handled.
	        	submitOrder = true;
	        }
            }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_summary, menu);
	    // Removes the printer item from the inflated menu.
	    menu.removeItem(R.id.printer);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == R.id.submitOrder) {
			// Ignored while an earlier submit is still pending.
			if (isSubmitOrderOngoing == false){
				submitOrderClick();
			}
			return true;
		}
		else if (id == R.id.printer) {
			cartId = "";
			submitOrder("", true);
			return true;
		}
		else if (id == android.R.id.home) {
        	// Going back to edit the order is refused once any deposit exists for the cart.
        	double totalPaid = depositDb.getPaidAmount(account.getCompany(), account.getCustomer(), account.getShipto(), "@S2kShoppingCart");
            if (totalPaid >0){
    	        builder.setMessage("Order can not be edited after deposit.")
    	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	               public void onClick(DialogInterface dialog, int id) {
    	  
    	               }
    	           })
    	           ;
    	        AlertDialog alert = builder.create();
    	        alert.show();            	
            }
            else{
            	finish();
            }
            return true;
        }

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs the checks in order, and the first one that fails shows its alert: PO required, then
	 * paid in full for regular or sale orders on accounts without on-account terms, then the ship
	 * date still valid. Only when all pass is confirmation asked.
	 */
	private void submitOrderClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (poRequired && poNumber.getText().toString().equals("")){
            builder.setMessage("PO number is required").setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
            poNumber.requestFocus();
		}
		else if (Double.parseDouble(balanceDue.getText().toString().trim()) > 0 && (orderType == "O" || orderType == "S") && onAccountAllow == false){
            builder.setMessage("Order needs to be paid in full").setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();			
		}
		else if (finalCheckForDeliveryDate() == false){
            builder.setMessage("Your requested ship date is not valid any more, please select a valid ship date").setPositiveButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
            // Rebuilds the spinner from the date list that the failed check just refreshed.
            displayDeliveryDateSpinner();
		}
		else{
			orderConfirmMessage();
		}	
	}
	/**
	 * Recomputes the valid dates from the current time and accepts the order only if the chosen
	 * date is among them. A cut-off that passed since the screen opened can make the chosen date
	 * invalid.
	 */
	private boolean finalCheckForDeliveryDate(){
		boolean orderValid = false;
		
		setupDeliveryDateArrayList();
		int selectDate = Integer.parseInt(selectedFutureDate);
		for (String deliveryDate : deliveryDateList){
			if (selectDate == (Integer.parseInt(deliveryDate))){
				orderValid = true;
				break;
			}
		}
		return orderValid;
	}
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
        // The IME action constants are compared against the key code, alongside an Enter key press
        // without shift. Returning false leaves the event to other handlers.
        if ((keyCode == EditorInfo.IME_ACTION_SEARCH ||
                keyCode == EditorInfo.IME_ACTION_DONE ||
                (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            && !event.isShiftPressed()) {
        	submitOrderClick();
        }
		return false;
	}
	
	/**
	 * Binds the total views and fills them from orderDetailDb's summary for the account, then
	 * checks the credit limit. The summaryInfo set here is what orderGPValidation uses.
	 */
	private void displayCost(){
    	materialtTextView = (TextView) findViewById(R.id.materialTotal);
    	discountTextView =  (TextView) findViewById(R.id.discountTotal);
    	taxTextView= (TextView) findViewById(R.id.taxTotal);
    	orderTotalTextView = (TextView) findViewById(R.id.orderTotal);
    	myPreferences = new MyPreferences(this);
    	account = S2kUtility.getAccount(OrderSummary.this, mDb);
       
    	summaryInfo = orderDetailDb.getOrderSummary(account, "");
   		discountTextView.setText(df.format(summaryInfo.getDiscount()));
    	taxTextView.setText(df.format(summaryInfo.getTax()));
    	materialtTextView.setText(df.format(summaryInfo.getSubTotal()));
    	orderTotalTextView.setText(df.format(summaryInfo.getOrderTotal()));
    	
    	displayExceedCreditLimitMsg(summaryInfo);
    	
 	}
	
	/**
	 * The warning applies only with company credit processing, an account credit check and a
	 * non-zero total. It shows when total plus open orders plus balance due exceeds the limit, for
	 * example 500 + 1000 + 2000 = 3500 against a limit of 3000. When the conditions do not hold,
	 * the visibility is left as it is.
	 */
	private void displayExceedCreditLimitMsg(SummaryInfo summaryInfo){
    	creditWarningButton = (ImageButton) findViewById(R.id.creditWarning);
    	CompanyInfo companyInfo = new CompanyInfo();
    	companyInfo = myPreferences.getCompanyInfo();
    	CompanyARInterface arInterface = companyInfo.getArInterface();
    	if (arInterface.isCreditProcessing() == true && account.isCreditCheck() == true && summaryInfo.getOrderTotal() != 0){
    		if (summaryInfo.getOrderTotal() + account.getOpenOrdAmt() + account.getBaldue() > account.getCreditLimit()){
    			creditWarningButton.setVisibility(View.VISIBLE);
    		}
    		else{
    			creditWarningButton.setVisibility(View.INVISIBLE);
    		}
    	}
	}

	public int generateInvoiceNo(){
		return 0;
	}

	/**
	 * The prefix is the route number to three digits, the last digit of the year and the day of
	 * the year to three digits. Route code "R12" gives "012", so day 45 of a year ending in 5
	 * gives prefix "0125045" and invoice "012504501". Route numbers longer than three digits keep
	 * their last three.
	 */
	public String generateRouteSalesInvoiceNo(String invoiceDate){
        String routeCode = mDb.getRouteForInvoice(account.getCompany(), myPreferences.getRouteDate());
        Calendar c = Calendar.getInstance();   
        String year = String.valueOf(c.get(Calendar.YEAR));
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        String routeNumber = routeCode.substring(1);
        if (routeNumber.length()>3){
        	routeNumber = routeNumber.substring(routeNumber.length()-3, routeNumber.length());
        }
        else{
        	routeNumber = String.format("%03d", Integer.parseInt(routeNumber));
        }
        // prefix: route number, last digit of the year, day of the year
        String invoicePrefix = routeNumber + year.charAt(year.length()-1) + String.format("%03d", dayOfYear);
       
        String invoiceNo = invoicePrefix + String.format("%02d", 1);
        // Records the prefix for the date, so later orders that day increment its count instead of
        // starting over.
        invoiceDb.addInvoicePrefixEntry(invoicePrefix, invoiceDate);
        return invoiceNo;
	}

	/**
	 * Binds the input and payment views, then applies the payment flags. Hidden pricing turns off
	 * every payment type, and exclTerms "C" leaves only cash.
	 */
	private void findView(){
    	poNumber = (EditText) findViewById(R.id.poNumber);
    	specialNote = (EditText) findViewById(R.id.specialNote);
    	comments = (EditText) findViewById(R.id.comments);
    	comment1 = (EditText) findViewById(R.id.comment1);
    	comment2 = (EditText) findViewById(R.id.comment2);
    	contactName = (EditText) findViewById(R.id.contactName);
    	contactPhone = (EditText) findViewById(R.id.contactPhone);
    	contactEmail = (EditText) findViewById(R.id.contactEmail);
    	
    	cashButton = (Button) findViewById(R.id.Cash);
    	checkButton = (Button) findViewById(R.id.Check);
    	creditCardButton = (Button) findViewById(R.id.CreditCard);
    	offlineButton = (Button) findViewById(R.id.offlinePayment);
    	giftCardButton = (Button) findViewById(R.id.giftCardPayment);
    	
    	paidAmt = (TextView) findViewById(R.id.totalPaid);
    	balanceDue = (TextView) findViewById(R.id.balanceDue);
    	termsDesc = (TextView) findViewById(R.id.terms);
    	
    	if (myPreferences.isHidePricing()){
    		allowOfflinePayment = false;
    		allowCreditCard = false;
    		allowGiftCardPayment = false;
    		allowCashPayment = false;
    		allowCheckPayment = false;
    	}
    	
    	if (!allowOfflinePayment){
    		offlineButton.setVisibility(View.GONE);
    	}
    	if (!allowCreditCard){
    		creditCardButton.setVisibility(View.GONE);
    	}
    	if (!allowGiftCardPayment){
    		giftCardButton.setVisibility(View.GONE);
    	}
    	if (!allowCashPayment){
    		cashButton.setVisibility(View.GONE);
    	}    	
    	if (!allowCheckPayment){
    		checkButton.setVisibility(View.GONE);
    	}
    	
    	if (exclTerms.trim().equalsIgnoreCase("C")){
    		offlineButton.setVisibility(View.GONE);
    		creditCardButton.setVisibility(View.GONE);
    		giftCardButton.setVisibility(View.GONE);
    		checkButton.setVisibility(View.GONE);
    	}

    	regularRadioButton = (RadioButton) findViewById(R.id.regular);
    	quoteRadioButton = (RadioButton) findViewById(R.id.quote);
    	futureRadioButton = (RadioButton) findViewById(R.id.future);
    	returRadioButton = (RadioButton) findViewById(R.id.returnType);
        saleRadioButton = (RadioButton) findViewById(R.id.sale);
        // The sale radio exists only in sale mode, and the quote radio starts hidden. Regular is
        // checked with type O by default.
        if (showSaleOrderType){
        	saleRadioButton.setVisibility(View.VISIBLE);
        }
        else{
        	saleRadioButton.setVisibility(View.GONE);
        }
        
        if (allowFutureOrder == false){
        	futureRadioButton.setVisibility(View.INVISIBLE);
        }
        quoteRadioButton.setVisibility(View.GONE);
    	regularRadioButton.setChecked(true);
    	orderType = "O";
  
        calendarDate = (TextView) findViewById(R.id.futureDate);
        calendarDateText = (TextView) findViewById(R.id.futureDateText);
       	displayDatePicker();
       		
     	// Saved temp-header values are restored into the radios and text fields. Only the radio's
     	// checked state is restored, and orderType is not reassigned in this block.
     	tempHeader = orderHeaderTempDb.getTempHeaderInfo(account.getCompany(), account.getCustomer(), account.getShipto());
    	String contractOrder = tempHeader.getContractOrder();
    	if (contractOrder.trim().equals("O")){
    		regularRadioButton.setChecked(true);
    	}
    	else if (contractOrder.trim().equals("Q")){
    		quoteRadioButton.setChecked(true);
    	}
    	else if (contractOrder.trim().equals("F")){
    		futureRadioButton.setChecked(true);
    	}
    	else if (contractOrder.trim().equals("R")){
    		returRadioButton.setChecked(true);
    	}
    	
    	// Sale mode forces type S and disables every other type.
    	if (showSaleOrderType){
    		saleRadioButton.setChecked(true);
    		orderType = "S";

    		regularRadioButton.setEnabled(false);
    		quoteRadioButton.setEnabled(false);
    		futureRadioButton.setEnabled(false);
    		returRadioButton.setEnabled(false); 
    	}

    	poNumber.setText(tempHeader.getPoNumber()); 
    	contactName.setText(tempHeader.getContactName());
    	contactPhone.setText(tempHeader.getContactPhone());
    	contactEmail.setText(tempHeader.getContactEmail());
    	specialNote.setText(tempHeader.getDeliveryNotes());
    	comments.setText(tempHeader.getComments());
    	comment1.setText(tempHeader.getComment1());
    	comment2.setText(tempHeader.getComment2());
    	      
    	termsDesc.setText(account.getTermsDesc().trim());
    	
        routeSpinner = (Spinner) findViewById(R.id.routeSpinner);
        deliveryDateSpinner = (Spinner) findViewById(R.id.futureDateSpinner);
        cutOffTime = (TextView) findViewById(R.id.cutOffTime);
        // The HHmmss cut-off is shown in 12-hour form, so "143000" appears as "02:30:00 PM".
        cutOffTime.setText(S2kUtility.convertDateWithFormat(cutOffTimeString, "HHmmss", "hh:mm:ss aaa"));
    }
    
    /**
     * Launches ZebraPrinterActivity with a swipeCreditCard job under the PRINTER_JOB request code.
     */
    private void creditCardSwipe(){
    	Bundle bundle = new Bundle();
    	bundle.putString("jobType", "swipeCreditCard");
    	
		Intent printerIntent = new Intent(this, ZebraPrinterActivity.class);
		printerIntent.putExtras(bundle);
		startActivityForResult(printerIntent, PRINTER_JOB);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);  
    }
    
	private void sendToAnalytics(){
	}
	
	/**
	 * Adds free promotion lines to the cart at submit time. getPromoQty derives them from the
	 * current cart rows. The cursor is rewound and advanced once per promo line, so each line's
	 * xRefDocId is the _id of the cart row at the same position. Each line is priced at an
	 * override of 0, and the summary is refreshed when any were added.
	 */
	private void addPromotionItemToShoppingCart(){
		ArrayList<OrderDetail> takeawayPromotionItem = new ArrayList<OrderDetail>();
		Cursor cursor = orderDetailDb.getItems(account, "","",false,true,false);
    	takeawayPromotionItem = promoBuyProductDb.getPromoQty(cursor, account.getCompany());
    	cursor.moveToFirst();
    	if (takeawayPromotionItem.size() >0){
    		for(OrderDetail orderLineDetail: takeawayPromotionItem){
    			Product product = productDb.getInfo(account.getCompany(), orderLineDetail.getItemNumber());
        		orderLineDetail.setCompany(account.getCompany());
        		orderLineDetail.setCustomer(account.getCustomer());
        		orderLineDetail.setShipto(account.getShipto());
        		orderLineDetail.setDepartment(product.getDept());
        		orderLineDetail.setLocation(account.getLocation());
        		orderLineDetail.setStockingUomCnv(product.getStockingUomCnv());
        		double uomFactor = getSelectedUomCnvFactor(orderLineDetail.getUom(), product);
        		orderLineDetail.setUomCnv(uomFactor);
        		orderLineDetail.setDesc1(product.getDesc1());
        		orderLineDetail.setDesc2(product.getDesc2());
        		orderLineDetail.setOverridePrice(0.0);
        		orderLineDetail.setOverridePriceFlag(true);
        		orderLineDetail.setPriceCode("");
        		orderLineDetail.setPriceSource("");
        		orderLineDetail.setTaxable(product.getTaxItem());
        		orderLineDetail.setxRefDocId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        		orderDetailDb.addToCart(account.getCompany(), account.getCustomer(), account.getShipto(), orderLineDetail, "", myPreferences.isAddToShoppingCart());
        		cursor.moveToNext();
    		}
    		S2kUtility.setSummaryInfo(this);
    		summaryInfo =S2kUtility.getSummaryInfo(this, account, orderDetailDb);  
    	}
    	cursor.close();
	}
	
	/**
	 * Matches the UOM ignoring case and returns that unit's conversion factor. It returns 0 when
	 * the product has no such unit.
	 */
	private double getSelectedUomCnvFactor(String selectedUom, Product product){
		double uomCnv = 0;
    	ArrayList<ProductUOM> uomList = product.getUomList();
    	for (ProductUOM productUom : uomList){
    		if (selectedUom.equalsIgnoreCase(productUom.getUom())){
    			uomCnv = productUom.getCnvFactor();
    			break;
    		}
    	}	
    	return uomCnv;
	}
	
	/**
	 * Appends the company's routes to the parallel code and description lists and remembers the
	 * cursor position of the default route. The spinner listener maps the chosen position back to
	 * a route code in selectedRoute.
	 */
	private void displayRouteMasterList(String defaultRoute){
		String routeCode = "";
		String routeDesc = "";
		int selectRouteIndex=0;
		Cursor routeCursor = routeMasterDb.getAll(account.getCompany());
		if (routeCursor != null && routeCursor.getCount()>0){		
			if (routeCursor.moveToFirst()){
				do {	        	
					routeCode =  routeCursor.getString(routeCursor.getColumnIndexOrThrow("code"));
					routeDesc =  routeCursor.getString(routeCursor.getColumnIndexOrThrow("desc"));
					routeCodeList.add(routeCode);
					routeDescList.add(routeDesc);
					if (routeCode.trim().equalsIgnoreCase(defaultRoute)){
						selectRouteIndex = routeCursor.getPosition();
					}
				}  while (routeCursor.moveToNext());
			}  
		}
		if (routeCursor != null){
			routeCursor.close();
		}
		ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, routeDescList);
		routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Log.v(LOG_TAG, "routeSpinner/routeAdapter " + routeSpinner + "/" +routeAdapter);
		routeSpinner.setAdapter(routeAdapter);
		routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
		        selectedRoute = routeCodeList.get(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
        routeSpinner.setSelection(selectRouteIndex);
	}
	
	/**
	 * A date or route saved in the temp header replaces the defaults. The route is matched against
	 * routeCodeList, which is filled only when displayRouteMasterList ran.
	 */
	private void displayPreviousSelectedRouteAndDate(){
		if (!tempHeader.getRequestedShipDate().trim().isEmpty()){
			selectedFutureDate = tempHeader.getRequestedShipDate().trim();
			String displayDate = S2kUtility.convertDateWithFormat(selectedFutureDate, "yyyyMMdd", "MMM d, yyyy");
			calendarDate.setText(Html.fromHtml("<u>" + displayDate + "</u>"));
		}
		if (!tempHeader.getRoute().trim().isEmpty()){
			selectedRoute = tempHeader.getRoute();
			for (int s=0; s < routeCodeList.size(); s++){
				String storedRoute = routeCodeList.get(s);
				if (storedRoute.trim().equalsIgnoreCase(selectedRoute)){
					routeSpinner.setSelection(s);
					break;
				}
			}
		}		
	}
	
	/**
	 * The spinner shows MM/dd/yyyy. Its listener converts the chosen entry back to yyyyMMdd in
	 * selectedFutureDate.
	 */
	private void displayDeliveryDateSpinner(){
		ArrayList<String> displayDateList = new ArrayList<String>();
		for (String deliverydate: deliveryDateList){
			displayDateList.add(S2kUtility.convertDateWithFormat(deliverydate, "yyyyMMdd", "MM/dd/yyyy"));
		}
		ArrayAdapter<String> deliveryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, displayDateList);
		deliveryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deliveryDateSpinner.setAdapter(deliveryAdapter);
		deliveryDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
		        selectedFutureDate = S2kUtility.convertDateWithFormat(displayDateList.get(position), "MM/dd/yyyy", "yyyyMMdd");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		deliveryDateSpinner.setSelection(0);
		deliveryAdapter.notifyDataSetChanged();
	}
}
