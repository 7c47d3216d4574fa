/*
 * Takes a credit card payment for a balance handed in through the launching intent, either typed
 * in by hand or read from a uniMag swipe reader. The submit path runs through checkButtonOnClick
 * and creditCardInfoCapture, which either saves an offline Deposit at once or sends a card
 * authorization to MyWebService. A card swipe takes the same route through onReceiveMsgCardData.
 * The result comes back as a broadcast to MyRequestReceiver, which saves the Deposit and daily
 * summary, or returns card details to the caller for an open AR payment, and then closes the
 * screen. The paymentSubmit flag is shared across these steps so that only one authorization is in
 * flight at a time.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.PaymentTypeDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own uniMag reader listener, swipe switch listener, text watcher for three fields and
 * key listener for the security code field, so every callback reads and changes the same view
 * fields.
 */
public class CreditCardPayment extends TrackedActivity implements uniMagReaderMsg,
		CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnKeyListener {

    private static final String LOG_TAG = "CreditCardPayment";

	/**
	 * Formats every amount shown or sent with exactly two decimals and a period, whatever the
	 * device locale; for example 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	private PaymentTypeDb paymentTypeDb;
	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it receives the web service replies
	 * for this screen.
	 */
	private MyRequestReceiver myWebRequestReceiver;
	private String serviceURL, sessionId;
	private MyPreferences myPreferences;
	private Account account;

	/**
	 * Parsed from the "balance" string extra; a missing or non-numeric extra makes onCreate throw.
	 */
	private double balance;
	/**
	 * Read from a string resource in onCreate and used as the broadcast action the receiver
	 * listens for.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * When true, a saved Deposit is tied to PODOrderNo instead of the fixed cart id literal.
	 */
	private boolean POD;
	private String PODOrderNo;
	/**
	 * True only when the allowOfflineCreditCard string resource equals "True", ignoring case and
	 * surrounding spaces.
	 */
	private boolean allowOfflineCreditCard;
    /**
     * An open AR payment locks the tender amount, sends sale "s" and hands card details back to
     * the caller rather than saving a Deposit.
     */
    private boolean isOpenARPayment = false;

	private EditText tenderAmt;
	private Switch swipeSwitch, offlineProcessSwitch;
	private Spinner cardTypeSpinner, expireMonth, expireYear;
	private SimpleCursorAdapter cardTypeAdapter;
	private EditText cardNumber, cvv;
	private TextView balanceDue, validationMsg, expMonthText, expYearText, cardNumberText,
			cardTypeWarningText, cvvText, processText, cardReaderStatus, swipeMsg, internetMsg, offlineProcessText;
	private Button doneBtn;

	/** For uniMag **/
	private boolean cardReaderConnect = false;
	/**
	 * Null until the swipe switch is turned on; it is released and set back to null when the
	 * switch is turned off, when configuration fails, or on destroy.
	 */
	private uniMagReader myUniMagReader;
	/**
	 * Last swipe as text; getLastFourDigitsFromSwipe reads it, so it must be set before a
	 * swipe-based payment is saved.
	 */
	private String strMsrData = null;
	private byte[] msrData;
	private uniMagReader.ReaderType readerType = uniMagReader.ReaderType.UM_OR_PRO;

	/**
	 * Set from the selected card type row just before authorization or offline save, and reused
	 * when the Deposit or result bundle is built.
	 */
	private String cardType;
	/**
	 * A new id is made for each authorization request; the same value is stored as the Deposit
	 * reference number or returned to the caller.
	 */
	private String refId;
    /**
     * Gate for creditCardAuthorization: set by creditCardInfoCapture, cleared once a request is
     * sent, and set again when a reply arrives, so extra swipes while a request is pending send
     * nothing.
     */
    private boolean paymentSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts the thread policy so disk and network work done on the main thread does not
		// trigger StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.credit_card_payment);

        String allowOfflineOption = getResources().getString(R.string.allowOfflineCreditCard).trim();
        allowOfflineCreditCard = allowOfflineOption.equalsIgnoreCase("True");

		// getExtras returns null if the intent has no extras, so this screen expects to be started
		// with at least the "balance" extra.
		Bundle myBundle = getIntent().getExtras();
		balance = Double.parseDouble(myBundle.getString("balance"));
		POD = myBundle.getBoolean("POD", false);
		if (POD) {
			PODOrderNo = myBundle.getString("PODOrderNo");
		}

        // A missing "ARPayment" extra reads as false.
        isOpenARPayment = myBundle.getBoolean("ARPayment");

		myPreferences = new MyPreferences(this);
		sessionId = myPreferences.getSessionId();
        serviceURL = myPreferences.getServiceUrl();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

		IntentFilter myWebRequestFilter = new IntentFilter(PROCESS_RESPONSE);
		myWebRequestFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		// Registered as not exported, so only broadcasts from within the app reach it.
		ContextCompat.registerReceiver(this, myWebRequestReceiver, myWebRequestFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The databases must be open before the account lookup here and before viewSetup, whose
		// card type list queries paymentTypeDb.
		openDatabases();
		account = S2kUtility.getAccount(this, accountDb);

		viewSetup();

        // With no network at start the swipe path is turned off and locked, leaving manual entry
        // or offline processing.
        if (!S2kUtility.isNetworkAvailable(this)) {
            swipeSwitch.setChecked(false);
            swipeSwitch.setEnabled(false);
            internetMsg.setVisibility(View.VISIBLE);
        }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor adapter does not close its cursor on its own, so it is closed here before the
		// databases.
		if (cardTypeAdapter != null && cardTypeAdapter.getCursor() != null) {
			cardTypeAdapter.getCursor().close();
		}
		closeDatabases();

		closeDatabases();

		unregisterReceiver(myWebRequestReceiver);

		// Stops any pending swipe and frees the reader so it stops listening after the screen is
		// gone.
		if (myUniMagReader != null) {
			myUniMagReader.unregisterListen();
			myUniMagReader.stopSwipeCard();
			myUniMagReader.release();
		}
	}

	private void viewSetup() {
		balanceDue = (TextView) findViewById(R.id.balanceDue);
		// The balance shown and the default tender amount both use the two-decimal format, for
		// example 40 shows as "$40.00".
		balanceDue.setText("$" + df.format(balance));
		tenderAmt = (EditText) findViewById(R.id.tenderAmt);
		swipeSwitch = (Switch) findViewById(R.id.swipe);

		cardTypeSpinner = (Spinner) findViewById(R.id.cardType);
		cardNumber = (EditText) findViewById(R.id.cardNumber);
		expireMonth = (Spinner) findViewById(R.id.expiryMonth);
		expireYear = (Spinner) findViewById(R.id.expiryYear);
		cvv = (EditText) findViewById(R.id.securityCode);
        processText = (TextView)findViewById(R.id.textView10);
        processText.setVisibility(View.INVISIBLE);

		// The tender amount starts at the full balance; for an open AR payment it cannot be
		// edited.
		tenderAmt.setText(df.format(balance));
        if (isOpenARPayment) {
            tenderAmt.setEnabled(false);
        }

		cvvText = (TextView)findViewById(R.id.textView9);
		expMonthText = (TextView)findViewById(R.id.textView7);
		expYearText = (TextView)findViewById(R.id.textView8);
		cardNumberText = (TextView)findViewById(R.id.textView6);
		doneBtn = (Button)findViewById(R.id.submit);
		cardReaderStatus = (TextView)findViewById(R.id.cardReaderStatus);
		swipeMsg = (TextView)findViewById(R.id.swipeMessage);
		validationMsg = (TextView)findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);
		internetMsg = (TextView)findViewById(R.id.InternetMsg);
		internetMsg.setVisibility(View.INVISIBLE);
		offlineProcessText = (TextView)findViewById(R.id.offlineCreditSwitchText);
		offlineProcessSwitch = (Switch)findViewById(R.id.offlineCreditSwitch);
		if (!allowOfflineCreditCard) {
			offlineProcessSwitch.setVisibility(View.INVISIBLE);
			offlineProcessText.setVisibility(View.INVISIBLE);
		} else {
			offlineProcessSwitch.setVisibility(View.VISIBLE);
			offlineProcessText.setVisibility(View.VISIBLE);
		}

		cardTypeWarningText = (TextView)findViewById(R.id.cardTypeWarning);
		cardTypeWarningText.setVisibility(View.INVISIBLE);

		// One text watcher serves three fields, so afterTextChanged runs on edits to any of them.
		swipeSwitch.setOnCheckedChangeListener(this);
		tenderAmt.addTextChangedListener(this);
		cvv.addTextChangedListener(this);
		cardNumber.addTextChangedListener(this);
		cvv.setOnKeyListener(this);

		// If no card types exist, cardTypeAdapter stays null and the warning is shown;
		// creditCardInfoCapture later refuses to submit in that case.
		displayCardType();

		displayExpiryYear();

	}

	/**
	 * Fills the card type spinner from the payment types of the current company, showing the
	 * "description" column of each row.
	 */
	private void displayCardType() {

		Cursor cursor = paymentTypeDb.getAll(myPreferences.getCompany());
		// A cursor with rows is handed to the adapter, which keeps it until onDestroy; an empty
		// one is closed here.
		if(cursor!= null && cursor.getCount() > 0) {
			String[] from = { "description" };
			int[] to = { android.R.id.text1 };

			cardTypeAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor,
					from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			cardTypeSpinner.setAdapter(cardTypeAdapter);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			cardTypeWarningText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Offers ten consecutive years starting at the current one; if the current year is N, the
	 * choices run from N through N+9.
	 */
	private void displayExpiryYear() {
		int year = Integer.parseInt(getCurrentYear());
		List<String> years = new ArrayList<String>();
		for( int i=0;i<10;i++) {
			years.add(String.valueOf(year));
			year = year + 1;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		expireYear.setAdapter(adapter);
	}

	/**
	 * Uses the device clock, formatted as a four-digit year with US digits.
	 */
	private String getCurrentYear() {
		String dateString = new SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis());
		return dateString;
	}



	/**
	 * Each table helper is created on the base context and opened here; closeDatabases closes the
	 * same four.
	 */
	private void openDatabases() {
		paymentTypeDb = new PaymentTypeDb(getBaseContext());
		paymentTypeDb.open();
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
        dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
        dailyOrderSummaryDb.open();
	}

	private void closeDatabases() {
		paymentTypeDb.close();
		accountDb.close();
		depositDb.close();
        dailyOrderSummaryDb.close();
	}

	/**
	 * Handles clicks for the submit and cancel views, matching on the clicked view's id.
	 */
	public void checkButtonOnClick(View v) {
		switch (v.getId()) {
			case R.id.submit:
				// Checks tender amount, card number and security code in that order and stops at
				// the first blank one, focusing it and showing the message.
				if (tenderAmt.getText().toString().trim().isEmpty()) {
					tenderAmt.requestFocus();
					validationMsg.setText("Tender amount is required");
					validationMsg.setVisibility(View.VISIBLE);
				} else if (cardNumber.getText().toString().trim().isEmpty()) {
					cardNumber.requestFocus();
					validationMsg.setText("card number is required");
					validationMsg.setVisibility(View.VISIBLE);
				} else if (cvv.getText().toString().trim().isEmpty()) {
					cvv.requestFocus();
					validationMsg.setText("security code is required");
					validationMsg.setVisibility(View.VISIBLE);
				} else {
                    creditCardInfoCapture();
				}
				break;
			// Cancel releases the reader first when the swipe path is active, then closes the
			// screen with no result set.
			case R.id.cancel:
				if (swipeSwitch.isChecked()) {
					cancelUniMagReader();
				}
				finish();
				break;
		}
	}

	/** For uniMag card reader **/
	private void cardReaderInitialization() {
		// Any earlier reader is released first so that only one instance is registered for the
		// audio callbacks.
		if (myUniMagReader != null) {
			myUniMagReader.unregisterListen();
			myUniMagReader.release();
			myUniMagReader = null;
		}

		myUniMagReader = new uniMagReader(this, this, readerType);
		if (myUniMagReader == null) return;
		myUniMagReader.registerListen();                                    // register the broadcast receiver and interface with audio

		// Copies the bundled reader configuration into app storage before loading it.
		String commandSetFileName = getConfigurationFileFromRaw();
		isFileExist(commandSetFileName);
		myUniMagReader.setXMLFileNameWithPath(null);
		try {
			// If loading the configuration throws, the reader is dropped, so a later submit on the
			// swipe path starts no swipe.
			myUniMagReader.loadingConfigurationXMLFile(true);// load reader configuration
			Log.v(LOG_TAG, "card reader initial good");
		} catch(Exception  unsupport) {
			cardReaderStatus.setText("Your tablet model is not supported yet");
			if (myUniMagReader != null) {
				myUniMagReader.unregisterListen();
				myUniMagReader.release();
				myUniMagReader = null;
			}
		}
	}

	//Get the default configuration file
	private String getConfigurationFileFromRaw() {
		// Copies the raw configuration resource to a private file under the given name and returns
		// its full path, or null if the copy fails.
		return getXMLFileFromRaw("idt_unimagcfg_default.xml");
	}

	private String getXMLFileFromRaw(String fileName) {
		String commandSetFileName = null;
		int bufferSize;
		try {
			// The raw resource read here is always the same one, whatever fileName is passed;
			// fileName only sets the name of the copy that is deleted and written.
			InputStream rawIn = this.getResources().openRawResource(R.raw.idt_unimagcfg_default);
			bufferSize = rawIn.available();
			byte[] buffer = new byte[bufferSize];
			rawIn.read(buffer);
			rawIn.close();

			// Removing the old copy first means each call writes a fresh file with the current
			// resource bytes.
			deleteFile(fileName);
			FileOutputStream fout = this.openFileOutput(fileName, MODE_PRIVATE);
			fout.write(buffer);
			fout.close();

			// The path is built from the files directory's parent and name, which yields the files
			// directory path itself, plus the fixed file name.
			File fileDir = this.getFilesDir();
			commandSetFileName = fileDir.getParent() + File.separator + fileDir.getName();
			commandSetFileName += File.separator + "idt_unimagcfg_default.xml";
		} catch(Exception a) {
			a.printStackTrace();
		}

		return commandSetFileName;
	}

	/**
	 * Returns false for a null path or a path with no file, true otherwise.
	 */
	private boolean isFileExist(String filePathName) {
		if(filePathName == null) return false;
		File f = new File(filePathName);
		if(f.exists() == false)	return false;
		return true;
	}

	// get user permission
	@Override
	public boolean getUserGrant(int iSDCardPermission, String strMessage) {
		Log.d("Demo Info >>>>> getUserGrant:", strMessage);
		// Grants the request only for the four permission codes listed; any other code is refused.
		return (iSDCardPermission == 0
				|| iSDCardPermission == 1 || iSDCardPermission == 2
				|| iSDCardPermission == 4);
	}

	/**
	 * The uniMag listener callbacks from here to onReceiveMsgFailureInfo only log or do nothing;
	 * they exist to satisfy the interface.
	 */
	@Override
	public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
		//Auto configuration finished
		Log.v(LOG_TAG, "auto config done");
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int progressValue) {
		//Auto configuration in progress
		Log.v(LOG_TAG, "auto config process1");
	}

	@Override
	public void onReceiveMsgAutoConfigProgress(int progressState,  double timeoutValue, String value) {
		//Auto configuration in progress
		Log.v(LOG_TAG, "auto config process2");
	}

	@Override
	public void onReceiveMsgFailureInfo(int errState, String strInfo) {
		//There's device failure!
	}

	/**
	 * On a good swipe this copies the data and starts authorization; on a bad one it shows an
	 * error and rearms the reader for another swipe.
	 */
	@Override
	public void onReceiveMsgCardData( byte flagOfCardData, byte[] msrData ) {
		//Notice of receiving MSR card data from secured card reader
		if (msrData.length > 5 && msrData[0] == 0x25 && msrData[1] == 0x45) {
			// A reply longer than five bytes that starts with these two bytes counts as a failed
			// swipe.
			cardReaderStatus.setText("Swipe error. Please try again.");
			if (myUniMagReader != null) {
				myUniMagReader.startSwipeCard();
			}
			return;
		}

		// Only the 0x04 bit is kept, so the flag is either 0 or 0x04 and the raw bytes are turned
		// into text in both cases.
		byte flag = (byte)(flagOfCardData & 0x04);
		if (flag == 0) {
			strMsrData = new String(msrData);
		}
		if (flag == 0x04) {
			strMsrData = new String(msrData);
		}
		// The callback's array is copied into a new array of the same length rather than kept by
		// reference.
		this.msrData = new byte[msrData.length];
		System.arraycopy(msrData,0,this.msrData,0, msrData.length);

		Log.v(LOG_TAG, "credit card data received");

		// Data without both the ";" and "?" markers is treated as a failed swipe and the reader is
		// rearmed.
		boolean isTrackSeparated = getTrack2DataFromSwipeData(strMsrData);
		if (!isTrackSeparated) {
			cardReaderStatus.setText("Swipe error. Please try again.");
			if (myUniMagReader != null) {
				myUniMagReader.startSwipeCard();
			}
			return;
		}
		creditCardAuthorization(strMsrData);
		Log.v(LOG_TAG, "credit card data received");
	}

	/**
	 * Checks that the swipe data contains the track 2 start and end sentinels.
	 */
	private boolean getTrack2DataFromSwipeData(String rawData) {
		// indexOf and lastIndexOf return -1 when the character is absent, so both must be found
		// for the data to pass.
		int start = rawData.indexOf(";");
		int end = rawData.lastIndexOf("?");

		boolean ret = false;
		if(start >= 0 && end >= 0) ret = true;
		return ret;
	}

	@Override
	public void onReceiveMsgCommandResult(int commandID, byte[] result  )	{
		//After sent the command to device, then received the command operated result from secured card reader
		Log.v(LOG_TAG, "receive command result");
	}

	/**
	 * A connected reader immediately runs creditCardInfoCapture, which validates the form and
	 * starts listening for a swipe.
	 */
	@Override
	public void onReceiveMsgConnected() {
		cardReaderConnect = true;
		Log.v(LOG_TAG, "card reader connected");
		cardReaderStatus.setText("");
		creditCardInfoCapture();

	}

	/**
	 * Only the flag changes here; it decides which timeout message onReceiveMsgTimeout shows.
	 */
	@Override
    public void onReceiveMsgDisconnected() {
		cardReaderConnect = false;
		Log.v(LOG_TAG, "card reader disconnected");

	}

	@Override
	public void onReceiveMsgTimeout(String timeoutMsg) {

		// The message tells the user to swipe again if the reader is connected, or to check the
		// connection if it is not.
		if (cardReaderConnect) {
			cardReaderStatus.setText("Time out, please swipe your card again.");
		} else {
			cardReaderStatus.setText("Time out, please check your reader connection.");
		}

		// The reader is rearmed after every timeout, so it keeps listening until a swipe arrives
		// or the reader is released.
		if (myUniMagReader != null) {
			myUniMagReader.startSwipeCard();
		}

		Log.v(LOG_TAG, "time out message " + timeoutMsg);
	}

	@Override
	public void onReceiveMsgToCalibrateReader()  {
		//Card Reader starts to calibrate
	}

	/**
	 * Clears any earlier swipe prompt while the reader powers up.
	 */
	@Override
	public void onReceiveMsgToConnect() {
		cardReaderStatus.setText("Powering up uniMag...");
		swipeMsg.setText("");

	}

	/**
	 * Shows the prompt with the current tender amount, formatted to two decimals, or with no
	 * amount when the field is blank.
	 */
	@Override
	public void onReceiveMsgToSwipeCard()  {
		//Card Reader starts to listen for a card swipe
		String amount = "";
		if (!tenderAmt.getText().toString().trim().equals("")) {
			Double balanceValue = Double.parseDouble(tenderAmt.getText().toString().trim());
			amount = df.format(balanceValue);
		}

		swipeMsg.setText("Order Total is $" + amount + ", please swipe your card.");

	}

	@Override
	public void onReceiveMsgProcessingCardData() {
		//Card Reader is processing card data

	}

	/**
	 * Reports the result of an SD card copy operation; not used here.
	 */
	@Override
	@Deprecated
	public void onReceiveMsgSDCardDFailed(String info) {
	}


	/**
	 * Validates the card type and tender amount, then picks one of three paths: swipe, offline
	 * save, or online authorization.
	 */
	private void creditCardInfoCapture()  {
		// A null adapter means no card types were loaded in displayCardType.
		if (cardTypeAdapter == null) {
			validationMsg.setText("card type is required");
			validationMsg.setVisibility(View.VISIBLE);
			return;
		}
		// A blank tender passes this check; only text that Double.parseDouble rejects, such as
		// "1.2.3", stops submission.
		String tender = tenderAmt.getText().toString().trim();
		if (!tender.isEmpty()) {
			try {
				Double.parseDouble(tender);
			} catch (NumberFormatException e) {
				tenderAmt.requestFocus();
				validationMsg.setText("Tender amount is invalid");
				validationMsg.setVisibility(View.VISIBLE);
				return;
			}
		}
        // Must be set before any path below, because creditCardAuthorization sends nothing while
        // this flag is false.
        paymentSubmit = true;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// On the swipe path authorization waits for the swipe callback; here the reader is only
		// armed, and only if it exists and the network is up.
		if(swipeSwitch.isChecked()) {
			if(S2kUtility.isNetworkAvailable(this)) {
				if (myUniMagReader != null) {
					myUniMagReader.startSwipeCard();
				}
			} else {
				// need to prompt message
				dialog.setMessage("No network connection, please check your internet connection.").setPositiveButton(
						"OK", null);
				dialog.create().show();
			}

		} else {
			// Offline save is offered only when the resource allows it and this is not an open AR
			// payment; otherwise an online authorization is always needed.
			if (allowOfflineCreditCard && !isOpenARPayment) {
				if (offlineProcessSwitch.isChecked()) {
					// offline process
					submitOfflineProcessPayment();
					finish();
				} else {
					if (S2kUtility.isNetworkAvailable(this)) {
						creditCardAuthorization("");
					} else {
						// need to prompt message
						dialog.setMessage("No network connection, please check your internet connection.").setPositiveButton(
								"OK", null);
						dialog.create().show();
					}
				}
			} else {
				if (S2kUtility.isNetworkAvailable(this)) {
					creditCardAuthorization("");
				} else {
					// need to prompt message
					dialog.setMessage("No network connection, please check your internet connection.").setPositiveButton(
							"OK", null);
					dialog.create().show();
				}
			}
		}
	}

	/**
	 * Sends one authorization request to MyWebService; the reply arrives later as a broadcast
	 * handled by MyRequestReceiver.
	 */
	private void creditCardAuthorization(String cardSwipeData) {
        // Returns at once unless creditCardInfoCapture has set the flag and no request is already
        // pending.
        if (!paymentSubmit) {
            return;
        }
        Log.v(LOG_TAG, "Credit Card Authorization");
		// Reads the "type" column from the selected card type row; getColumnIndexOrThrow throws if
		// that column is absent.
		Cursor row = (Cursor)cardTypeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
		cardType = row.getString(row.getColumnIndexOrThrow("type"));

        // A fresh reference id per attempt, so each authorization retry carries a new id.
        refId = S2kUtility.generateCartId();

		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "cardAuthorization");
		intent.putExtra("requestURL", serviceURL);
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("company", account.getCompany());
		intent.putExtra("customerId", account.getCustomer());
		intent.putExtra("name", account.getCname());
		intent.putExtra("address", account.getCaddress1());
		intent.putExtra("zip", account.getCzip());
		if (isOpenARPayment) {
            intent.putExtra("sale", "s");
        } else {
            intent.putExtra("sale", "");
        }
		intent.putExtra("paymentType", cardType);
		intent.putExtra("cardNumber", cardNumber.getText().toString().trim());
		// The expiry is the selected year text followed by the selected month text, with no
		// separator.
		intent.putExtra("expiryDate", expireYear.getSelectedItem().toString() + expireMonth.getSelectedItem().toString());
		intent.putExtra("cvv2", cvv.getText().toString().trim());
        // Swipe data is sent only on the swipe path; a manual entry always sends an empty string.
        if (swipeSwitch.isChecked()) {
            intent.putExtra("swipeData", cardSwipeData);
        } else {
            intent.putExtra("swipeData", "");
        }

		// A blank tender sends an empty amount; otherwise the value is sent with two decimals, for
		// example "7.5" becomes "7.50".
		String amount = "";
		if (!tenderAmt.getText().toString().trim().equals("")) {
			Double balanceValue = Double.parseDouble(tenderAmt.getText().toString().trim());
			amount = df.format(balanceValue);
		}

		intent.putExtra("amount", amount);
		intent.putExtra("cartId", refId);

		startService(intent);
		processText.setText("Credit card authorization in progress...");
		processText.setVisibility(View.VISIBLE);

        // Cleared after sending so that repeat swipes or connects do nothing until the reply
        // resets it.
        paymentSubmit = false;
	}

	/**
	 * Handles replies broadcast by MyWebService and reacts only to card authorization replies.
	 */
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both extras are read before the type check, and requestType is used without a null
			// check.
			String requestType = intent.getStringExtra("requestType");
			String responseString = intent.getStringExtra("response");
			AlertDialog.Builder dialog = new AlertDialog.Builder(CreditCardPayment.this);

			// The match ignores case and surrounding spaces; any other request type is ignored and
			// leaves paymentSubmit as it was.
			if (requestType.trim().equalsIgnoreCase("cardAuthorization")){
				processText.setVisibility(View.INVISIBLE);
				try {
					JSONObject responseObject = new JSONObject(responseString);
					// A reply that is not valid JSON or lacks a boolean "success" throws
					// JSONException and ends in the failure dialog below.
					boolean success = responseObject.getBoolean("success");
					if(success) {
                        // On success an open AR payment returns its details to the caller, any
                        // other payment is saved as a Deposit, and the screen closes.
                        if (isOpenARPayment) {
                            submitOpenARPayment();
                        } else {
                            submitCreditCardPayment();
                        }
                        finish();
					} else {
						// On a declined authorization the screen stays open; on the swipe path,
						// pressing Ok arms the reader for another swipe.
						dialog.setMessage("Credit card authorization failed...").setPositiveButton(
								"Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										if (swipeSwitch.isChecked()) {
											if (myUniMagReader != null) {
												myUniMagReader.startSwipeCard();
											}
										}
									}
								});
						dialog.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply shows the same failure message but does not rearm the
					// reader.
					dialog.setMessage("Credit card authorization failed...").setPositiveButton("Ok", null);
					dialog.create().show();
				}
                // Reopens the gate after any authorization reply, success or not, so the user can
                // try again.
                paymentSubmit = true;
			}
		}

	}

	/**
	 * Saves an authorized card payment as a Deposit and adds its amount to the daily summary.
	 */
	private void submitCreditCardPayment() {
		Deposit payment = new Deposit();
		payment.setCompany(account.getCompany());
		payment.setCustomer(account.getCustomer());
		payment.setShipto(account.getShipto());
		payment.setPaymentType("Credit Card");
        payment.setDisplayPayment("Credit Card");
		// The tender was checked as numeric before submission; a blank field at this point would
		// make parseDouble throw.
		double tenderValue = Double.parseDouble(tenderAmt.getText().toString().trim());
        // A zero tender returns early, so neither a Deposit nor a summary update is written.
        if (tenderValue == 0) {
            return;
        }
        payment.setTenderAmt(tenderValue);
		payment.setCardType(cardType);
		// Only a masked card number is stored and the security code is left empty; a swipe also
		// stores no expiry date.
		if(swipeSwitch.isChecked()) {
			payment.setCardNumber(getLastFourDigitsFromSwipe());
			payment.setExpDate("");
			payment.setCvv("");
			payment.setLast4Digits(getLastFourDigitsFromSwipe());
		} else {
			payment.setCardNumber(getLastFourDigitsFromCreditCard());
			payment.setExpDate(expireYear.getSelectedItem().toString() + expireMonth.getSelectedItem().toString());
			payment.setCvv("");
			payment.setLast4Digits(getLastFourDigitsFromCreditCard());
		}
        payment.setRefNumber(refId);
		// A POD payment is tied to its order number, anything else to the fixed cart id literal.
		if(POD) {
			payment.setCartId(PODOrderNo);
		} else {
			payment.setCartId("@S2kShoppingCart");
		}
		depositDb.submitPayment(payment);

        // Runs only after the Deposit is submitted, with the same tender value.
        updateDailySalesSummary(tenderValue);
	}

	/**
	 * Saves a card payment without authorization, marked for offline processing, and adds it to
	 * the daily summary.
	 */
	private void submitOfflineProcessPayment() {
		Deposit payment = new Deposit();
		payment.setCompany(account.getCompany());
		payment.setCustomer(account.getCustomer());
		payment.setShipto(account.getShipto());
		payment.setPaymentType("Credit Card");
        payment.setDisplayPayment("Credit Card");
		// As with the online save, a zero tender writes nothing.
		double tenderValue = Double.parseDouble(tenderAmt.getText().toString().trim());
        if (tenderValue == 0) {
            return;
        }
        payment.setTenderAmt(tenderValue);

		// The card type is read here because this path never goes through creditCardAuthorization.
		Cursor row = (Cursor)cardTypeAdapter.getItem(cardTypeSpinner.getSelectedItemPosition());
		cardType = row.getString(row.getColumnIndexOrThrow("type"));

		payment.setCardType(cardType);
		// Unlike the online save, this path stores the full card number and the security code as
		// entered.
		payment.setCardNumber(cardNumber.getText().toString().trim());
		payment.setLast4Digits(getLastFourDigitsFromCreditCard());
		payment.setExpDate(expireYear.getSelectedItem().toString() + expireMonth.getSelectedItem().toString());
		payment.setCvv(cvv.getText().toString().trim());

		// Makes its own reference id, since no authorization request produced one.
		refId = S2kUtility.generateCartId();

		payment.setRefNumber(refId);
		payment.setOfflineProcess("Y");
		if(POD) {
			payment.setCartId(PODOrderNo);
		} else {
			payment.setCartId("@S2kShoppingCart");
		}
		depositDb.submitPayment(payment);

        updateDailySalesSummary(tenderValue);
	}

	/**
	 * Masks the typed number as twelve asterisks plus its last four characters; for example
	 * "1234567890123456" gives "************3456", and four or fewer characters give an empty
	 * string.
	 */
	private String getLastFourDigitsFromCreditCard() {
		String creditNumber = cardNumber.getText().toString().trim();
		String numbers = "";
		if (creditNumber.length() > 4) {
			int length = creditNumber.length();
			numbers = "************" + creditNumber.substring(length-4);

		}
		return numbers;
	}

	private String getLastFourDigitsFromSwipe() {
		// Takes everything before the last "=" in the swipe text; for example
		// ";1234567890123456=9912?" gives ";1234567890123456", which masks to "************3456".
		int end = strMsrData.lastIndexOf("=");
		String creditNumber = strMsrData.substring(0, end);
		String numbers = "";
		if (creditNumber.length() > 4) {
			int length = creditNumber.length();
			numbers = "************" + creditNumber.substring(length-4);

		}
		return numbers;
	}

    /**
     * Builds a summary entry for today's summary date with the credit card payment type and this
     * amount, and passes it to the summary table.
     */
    private void updateDailySalesSummary(double salePrice) {

        String currentDateString = S2kUtility.generateDailySummaryDate();

        DailyOrderSummary dailyOrderSummary = new DailyOrderSummary();
        dailyOrderSummary.setDate(currentDateString);
        dailyOrderSummary.setPaymentType("Credit Card");
        dailyOrderSummary.setOrderCreditTotal(salePrice);
        dailyOrderSummaryDb.updateOrderSummary(dailyOrderSummary);
    }

	/**
	 * Switches between the manual entry form and the swipe reader, toggling which views are
	 * visible.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Turning swipe on hides the manual fields, the submit button and the offline switch, then
		// starts the reader; submission then goes through reader callbacks.
		if (isChecked) {
			cardNumber.setVisibility(View.INVISIBLE);
			expireMonth.setVisibility(View.INVISIBLE);
			expireYear.setVisibility(View.INVISIBLE);
			cvv.setVisibility(View.INVISIBLE);
			cardNumberText.setVisibility(View.INVISIBLE);
			expMonthText.setVisibility(View.INVISIBLE);
			expYearText.setVisibility(View.INVISIBLE);
			cvvText.setVisibility(View.INVISIBLE);
			doneBtn.setVisibility(View.INVISIBLE);
			validationMsg.setVisibility(View.INVISIBLE);
			swipeMsg.setVisibility(View.VISIBLE);
			cardReaderStatus.setVisibility(View.VISIBLE);
			validationMsg.setVisibility(View.INVISIBLE);
			cardReaderStatus.setText("Intialize Card Reader...");
			offlineProcessSwitch.setVisibility(View.INVISIBLE);
			offlineProcessText.setVisibility(View.INVISIBLE);
			cardReaderInitialization();
		} else {
			// Turning swipe off restores the manual form and the offline switch and releases the
			// reader.
			cardNumber.setVisibility(View.VISIBLE);
			expireMonth.setVisibility(View.VISIBLE);
			expireYear.setVisibility(View.VISIBLE);
			cvv.setVisibility(View.VISIBLE);
			cardNumberText.setVisibility(View.VISIBLE);
			expMonthText.setVisibility(View.VISIBLE);
			expYearText.setVisibility(View.VISIBLE);
			cvvText.setVisibility(View.VISIBLE);
			doneBtn.setVisibility(View.VISIBLE);
			swipeMsg.setVisibility(View.INVISIBLE);
			cardReaderStatus.setVisibility(View.INVISIBLE);
			offlineProcessSwitch.setVisibility(View.VISIBLE);
			offlineProcessText.setVisibility(View.VISIBLE);
			cancelUniMagReader();
		}
	}

	/**
	 * Stops the reader listening and frees it; calling it with no reader does nothing.
	 */
	private void cancelUniMagReader() {
		if (myUniMagReader != null) {

			myUniMagReader.unregisterListen();
			myUniMagReader.release();
			myUniMagReader = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
	}

	/**
	 * Runs on edits to the tender amount, card number or security code, but always reads the
	 * tender amount field.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		validationMsg.setVisibility(View.INVISIBLE);
		// A lone "." or "-" would make parseDouble throw, so the prompt is left as it was while
		// such text is typed.
		if (tenderAmt.getText().toString().trim().equals(".") || tenderAmt.getText().toString().trim().equals("-")) {

		} else {
			String amount = "";
			if (!tenderAmt.getText().toString().trim().equals("")) {
				Double balanceValue = Double.parseDouble(tenderAmt.getText().toString().trim());
				amount = df.format(balanceValue);
			}
			swipeMsg.setText("Order Total is $" + amount + ", please swipe your card.");
		}
	}

	/**
	 * Lets the Enter key in the security code field submit the form.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Because && binds tighter than ||, this matches either action code alone, or a key-down
		// event that is Enter.
		if (keyCode == EditorInfo.IME_ACTION_DONE
				|| keyCode == EditorInfo.IME_ACTION_SEARCH
				|| event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// Shift+Enter is left to the field; a plain match fires the submit button's click
			// handling and consumes the key.
			if (!event.isShiftPressed()) {
				// the user is done typing.
				doneBtn.performClick();
				handled = true; // consume.
			}
		}
		return handled;
	}

    /**
     * Returns card type, reference id, masked last four digits and expiry to the caller instead of
     * saving a Deposit; the receiver then closes the screen.
     */
    private void submitOpenARPayment() {
        Intent returnIntent = new Intent();
        Bundle myBundle = new Bundle();
        myBundle.putString("cardType", cardType);
        myBundle.putString("cCardRefId", refId);
        // A swipe returns the last four digits from the swipe text and an empty expiry; manual
        // entry returns the selected year followed by the month.
        if(swipeSwitch.isChecked()) {
            myBundle.putString("last4Digits", getLastFourDigitsFromSwipe());
            myBundle.putString("expDate", "");
        } else {
            myBundle.putString("last4Digits", getLastFourDigitsFromCreditCard());
            myBundle.putString("expDate", expireYear.getSelectedItem().toString() + expireMonth.getSelectedItem().toString());
        }
        returnIntent.putExtras(myBundle);
        setResult(RESULT_OK, returnIntent);
    }
}
