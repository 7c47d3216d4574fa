/*
 * Prints a document chosen by the "jobType" intent extra on a Bluetooth receipt printer and shows
 * progress in a status text view. For Star printers, a generator class for the job turns intent or
 * preference data into a List<Byte>, convertFromListByteArrayTobyteArray flattens it, and
 * startPOSPrintingJob writes it through a StarIOPort inside a checked block, all on the calling
 * thread. For the EM220II, a click only creates a MobilePrinter and connects; mHandler receives
 * its state messages and calls startMobilePrinting once connected, and onDestroy disconnects it.
 * The printer comes from stored POS or mobile settings, or from the bonded device that
 * displayPrinterList saves to preferences when picked in the spinner. The summary switch state is
 * handed to the generators that accept it.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.ARPaymentReceipt;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileARPaymentReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileDailySummary;
import com.talrorel.orderEntry.sidWainer.util.StarMobileLoadVerificationReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileOpenAR;
import com.talrorel.orderEntry.sidWainer.util.StarMobileOrderGuideList;
import com.talrorel.orderEntry.sidWainer.util.StarMobileOrderInquiryDetailReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileOrderReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobilePackingSlip;
import com.talrorel.orderEntry.sidWainer.util.StarMobilePhysicalCountReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileReceiveTransferReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileReturnWarehouseReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarMobileShoppingList;
import com.talrorel.orderEntry.sidWainer.util.StarMobileTruckTransferReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarPOSARPaymentReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarPOSDailySummary;
import com.talrorel.orderEntry.sidWainer.util.StarPOSOpenAR;
import com.talrorel.orderEntry.sidWainer.util.StarPOSOrderInquiryDetailReceipt;
import com.talrorel.orderEntry.sidWainer.util.StarPOSOrderRecipt;
import com.talrorel.orderEntry.sidWainer.util.StarPOSShoppingList;
import com.zebra.printer.MobilePrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ZebraPrinterActivity extends TrackedActivity {
    private static final String LOG_TAG = "ZebraPrinterActivity";
    /**
     * True only between a connected state message in mHandler and either a failure message or
     * onDestroy; onDestroy disconnects mMobilePrinter only while this is true.
     */
    private boolean mIsConnected = false;
    /**
     * Static so the static startPOSPrintingJob can post status text; it holds the view found by
     * the latest onCreate, and that method checks it for null before each write.
     */
    private static TextView printerStatus;
    /**
     * Intent extras, kept after onCreate because startMobilePrinting reads company, customer,
     * ship-to, cart and batch values from it again when the EM220II connects.
     */
    private Bundle bundle;
    private MyPreferences myPreferences;
    private Spinner printersList;
    private ArrayAdapter<String> printerAdapter;
    /**
     * Selects the switch label and the generator used for each print. onCreate and
     * checkButtonClick compare it trimmed and ignoring case; startMobilePrinting compares it
     * ignoring case but untrimmed.
     */
    private String jobType;
    private Button posPrinterBtn;
    private Button mobilePrinterBtn;
    /**
     * Star port name, built as "BT:" plus a MAC address before each Star print; together with
     * portSetting it is passed to startPOSPrintingJob.
     */
    private String portName;
    private String portSetting;
    /**
     * Replaced with a new instance on each EM220II connect attempt from the mobile or print
     * button, and set to null in onDestroy after disconnecting.
     */
    public static MobilePrinter mMobilePrinter;
    private String mobileMacaddrdata;
    private String mobilePrinterName;


    private String date;
    private String company;
    private String customer;
    private String cartId;
    private String batchId;
    private String syncKey;
    private String shipto;
    private Button printBtn;
    private TextView summaryOnly;
    private Switch SummaryOnlySwitchBtn;
    /**
     * Mirrors the switch through its listener. Its meaning follows the label onCreate shows:
     * summary only, discrepancy only for load verification, print price for shopping and order
     * guide lists, print return for the daily summary.
     */
    private boolean summaryOnlyState = false;
    /**
     * Reads the job and its identifiers from the intent extras, then sets the switch label and
     * default and enables only the printer buttons that have stored settings. The jobType extra
     * must be present, because a null value makes the first trim call throw. Last, it fills the
     * device spinner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_status);
        bundle = getIntent().getExtras();
        jobType = bundle.getString("jobType");
        myPreferences = new MyPreferences(this);
        company = bundle.getString("company");
        customer = bundle.getString("customerId");
        shipto = bundle.getString("shiptoId");
        cartId = bundle.getString("cartId");
        batchId = bundle.getString("batchId");
        date = bundle.getString("date");

        printerStatus = (TextView) findViewById(R.id.printerStatus);
        printersList = (Spinner) findViewById(R.id.printerSpinner);
        posPrinterBtn = (Button) findViewById(R.id.POSPrinterBtn);
        mobilePrinterBtn = (Button) findViewById(R.id.MobilePrinterBtn);
        printBtn = (Button) findViewById(R.id.PrintBtn);
        // Both start hidden here even though displayPrinterList still fills the spinner below.
        printBtn.setVisibility(View.GONE);
        printersList.setVisibility(View.GONE);
        summaryOnly = (TextView)findViewById(R.id.summaryOnly);
        SummaryOnlySwitchBtn = (Switch)findViewById(R.id.SummaryOnlySwitchBtn);

        // Registered before the setChecked(true) calls below, so those calls reach the listener
        // and leave summaryOnlyState true for the job types that preset the switch.
        SummaryOnlySwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    summaryOnlyState = true;
                } else {
                    summaryOnlyState = false;
                }
            }
        });
        // Only these three jobs show the switch with the layout's label; load verification renames
        // it, so "loadVerificationRecepit" shows "Discrepancy Only". The switch stays unchecked
        // here, so the state starts false.
        if(jobType.trim().equalsIgnoreCase("openAR") || jobType.trim().equalsIgnoreCase("loadVerificationRecepit") || jobType.trim().equalsIgnoreCase("orderReceipt")){
            summaryOnly.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setVisibility(View.VISIBLE);
            if(jobType.trim().equalsIgnoreCase("loadVerificationRecepit")) {
                summaryOnly.setText("Discrepancy Only");
            }
        }
        // When pricing is not hidden, shopping and order guide lists default to printing prices;
        // with pricing hidden the switch stays out of view and summaryOnlyState stays false.
        if(jobType.trim().equalsIgnoreCase("shoppingList") && !myPreferences.isHidePricing()){
            summaryOnly.setText("Print Price");
            summaryOnly.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setChecked(true);
        }
        if(jobType.trim().equalsIgnoreCase("orderGuideList") && !myPreferences.isHidePricing()){
            summaryOnly.setText("Print Price");
            summaryOnly.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setChecked(true);
        }
        // Daily summary always shows the switch checked. Only the Star mobile generator receives
        // the state; StarPOSDailySummary is built without it.
        if(jobType.trim().equalsIgnoreCase("dailySummary")){
            summaryOnly.setText("Print Return");
            summaryOnly.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setVisibility(View.VISIBLE);
            SummaryOnlySwitchBtn.setChecked(true);
        }
        // syncKey is read only for receipt jobs and stays null otherwise; only the receipt
        // generators take it.
        if(jobType.trim().equalsIgnoreCase("receipt")){
            syncKey =  bundle.getString("syncKey");
        }

        // A printer button is disabled only when both its stored MAC address and port name are
        // empty strings; one non-empty value keeps it enabled.
        if(myPreferences.getMobilePrinterMacAddress().isEmpty() && myPreferences.getMobilePrinterPortName().isEmpty()){
            mobilePrinterBtn.setEnabled(false);
        }

        if(myPreferences.getPosPrinterMacAddress().isEmpty() && myPreferences.getPosPrinterPortName().isEmpty()){
            posPrinterBtn.setEnabled(false);
        }

        // Needs printersList and printerStatus assigned above, since the spinner adapter and the
        // selection listener use both.
        displayPrinterList();

    }

    /**
     * Closes the EM220II connection when mHandler has marked it connected, before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (mIsConnected == true) {
            mIsConnected = false;
            mMobilePrinter.disconnect();
            mMobilePrinter = null;
        }
        super.onDestroy();
    }

    /**
     * Routes clicks by view id. The POS and mobile buttons use stored printer settings, and
     * PrintBtn uses the device last chosen in the spinner. Each Star branch builds the port name
     * and settings, generates commands for jobType and prints synchronously.
     */
    public void checkButtonClick(View v) {

        switch (v.getId()) {
            case R.id.goback:

                finish();
                break;

            case R.id.POSPrinterBtn:

                // The POS path always uses the Star port with the stored POS MAC and non-mobile
                // settings, so portName "BT:00:11:22:33:44:55" gives portSetting ";l".
                portName = "BT:" + myPreferences.getPosPrinterMacAddress();
                portSetting = getPortSettingsOption(portName, false);
                // Set before the job check, so a job type with no POS branch leaves this text and
                // sends nothing.
                printerStatus.setText("Printing process started...");
                // Only six job types have POS generators; load verification, transfer, packing
                // slip and the other remaining jobs print only through the Star mobile branches.
                if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSOrderRecipt(this).generatePrintCommand
                                    (company, customer,shipto,cartId,summaryOnlyState));
                    // startPOSPrintingJob returns only after the port is released, so this click
                    // handler waits for the port open (10 s limit) and the end-of-block check (30
                    // s limit).
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }else if (jobType.trim().equalsIgnoreCase("receipt")) {
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSOrderInquiryDetailReceipt(this).generatePrintCommand
                                    (syncKey));
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }
                else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSARPaymentReceipt(this).generatePrintCommand
                                    (company, customer, batchId));
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }
                else if (jobType.trim().equalsIgnoreCase("dailySummary")) {
                    // The POS daily summary is built without summaryOnlyState, so the Print Return
                    // switch has no effect on this path.
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSDailySummary(this).generatePrintCommand(date));
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }else if (jobType.trim().equalsIgnoreCase("shoppingList")) {
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSShoppingList(this,summaryOnlyState).generatePrintCommand());
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }else if (jobType.trim().equalsIgnoreCase("openAR")) {
                    byte[] commands = convertFromListByteArrayTobyteArray
                            (new StarPOSOpenAR(this,summaryOnlyState).generatePrintCommand());
                    startPOSPrintingJob(portSetting, portName, commands,this);
                }

                break;

            case R.id.MobilePrinterBtn:

                // The stored mobile port name picks the driver: "EM220II" uses MobilePrinter,
                // "Star Micronics" uses StarIO with mobile settings, and any other name makes the
                // click do nothing.
                mobilePrinterName = myPreferences.getMobilePrinterPortName();
                mobileMacaddrdata = myPreferences.getMobilePrinterMacAddress();

                if(mobilePrinterName.equalsIgnoreCase("EM220II")){
                    // Nothing is printed here; printing starts from mHandler when MobilePrinter
                    // reports the connected state, which calls startMobilePrinting.
                    mMobilePrinter = new MobilePrinter(this, mHandler,
                            null);
                    try {
                        mMobilePrinter.connect(mobileMacaddrdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only exceptions thrown by connect itself land here; a connection failure
                        // reported afterwards arrives as a state message in mHandler.
                        printerStatus.setText("Error connecting to Printer");
                    }
                }else if(mobilePrinterName.equalsIgnoreCase("Star Micronics")){
                    // Same generators as the POS path plus the warehouse and transfer jobs;
                    // getPortSettingsOption with true gives "mini;l" for this Bluetooth port.
                    portName = "BT:" + mobileMacaddrdata;
                    portSetting = getPortSettingsOption(portName, true);
                    printerStatus.setText("Printing process started...");
                    if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileOrderReceipt(this).generatePrintCommand
                                        (company, customer,shipto,cartId,summaryOnlyState));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }

                    if (jobType.trim().equalsIgnoreCase("receipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileOrderInquiryDetailReceipt(this).generatePrintCommand
                                        (syncKey));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileARPaymentReceipt(this).generatePrintCommand
                                        (company, customer, batchId));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("dailySummary")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileDailySummary(this,summaryOnlyState).generatePrintCommand(date));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("shoppingList")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileShoppingList(this,summaryOnlyState).generatePrintCommand());
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("openAR")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileOpenAR(this,summaryOnlyState).generatePrintCommand());
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("loadVerificationRecepit")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileLoadVerificationReceipt(this,summaryOnlyState).generatePrintCommand(myPreferences.getUserId(), cartId));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                    else if (jobType.trim().equalsIgnoreCase("PhysicalCountReceipt") || jobType.trim().equalsIgnoreCase("LoadRequestReceipt")) {
                        // Physical count and load request share one generator; jobType is passed
                        // through so the generator receives which of the two was asked for.
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobilePhysicalCountReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    } else if (jobType.trim().equalsIgnoreCase("TruckTransferReceipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileTruckTransferReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    } else if (jobType.trim().equalsIgnoreCase("ReceiveTransferReceipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileReceiveTransferReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }else if (jobType.trim().equalsIgnoreCase("PackingSlip")) {
                        // Unlike the other jobs, the packing slip takes company, customer and
                        // ship-to from preferences rather than from the intent extras.
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobilePackingSlip(this).generatePrintingCommand(myPreferences.getCompany(),
                                        myPreferences.getCustomerId(), myPreferences.getShiptoId()));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    } else if (jobType.trim().equalsIgnoreCase("ReturnToWarehouseReceipt")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileReturnWarehouseReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId));
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }else if (jobType.trim().equalsIgnoreCase("orderGuideList")) {
                        byte[] commands = convertFromListByteArrayTobyteArray
                                (new StarMobileOrderGuideList(this,summaryOnlyState).generatePrintCommand());
                        startPOSPrintingJob(portSetting, portName, commands,this);
                    }
                }
                break;

            case R.id.PrintBtn:
                // These preferences are written by the spinner listener in displayPrinterList: the
                // bonded device's address and its Bluetooth name, which then acts as the port
                // name.
                String macAddress = myPreferences.getPrinterMacAddress();
                String mobilePrinterName = myPreferences.getPrinterPortName();

                // A selected address must be at least 17 characters, the length of a
                // colon-separated MAC such as "00:11:22:33:44:55"; the spinner's prompt row stores
                // "", which fails and shows "Printer not Selected!".
                if (macAddress.length() >= 0 && macAddress.length() >= 17) {
                    // Here the Bluetooth device name from the spinner decides the driver, so the
                    // device must be named "EM220II" or "Star Micronics" (any case) to print.
                    if (mobilePrinterName.equalsIgnoreCase("EM220II")) {

                        mobileMacaddrdata = macAddress;
                        mMobilePrinter = new MobilePrinter(this, mHandler,
                                null);
                        try {
                            mMobilePrinter.connect(mobileMacaddrdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                            printerStatus.setText("Error connecting to Printer");
                            // Returns at once after showing the error; on success printing instead
                            // waits for mHandler to report the connection.
                            return;
                        }
                    } else if (mobilePrinterName.equalsIgnoreCase("Star Micronics")) {
                        // A Star device is printed to as POS or mobile by matching its address,
                        // ignoring case, first against the stored POS MAC and then against the
                        // mobile MAC; an address matching neither prints nothing.
                        if(macAddress.equalsIgnoreCase(myPreferences.getPosPrinterMacAddress())) {
                            portName = "BT:" + macAddress;
                            portSetting = getPortSettingsOption(portName, false);
                            printerStatus.setText("Printing process started...");
                            if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSOrderRecipt(this).generatePrintCommand
                                                (company, customer,shipto,cartId,summaryOnlyState));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }else if (jobType.trim().equalsIgnoreCase("receipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSOrderInquiryDetailReceipt(this).generatePrintCommand
                                                (syncKey));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                            else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSARPaymentReceipt(this).generatePrintCommand
                                                (company, customer, batchId));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                            else if (jobType.trim().equalsIgnoreCase("dailySummary")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSDailySummary(this).generatePrintCommand(date));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                            else if (jobType.trim().equalsIgnoreCase("shoppingList")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSShoppingList(this,summaryOnlyState).generatePrintCommand());
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                            else if (jobType.trim().equalsIgnoreCase("openAR")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarPOSOpenAR(this,summaryOnlyState).generatePrintCommand());
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                        }else if(macAddress.equalsIgnoreCase(myPreferences.getMobilePrinterMacAddress())){
                            // The mobile match uses "mini;l" settings and the Star mobile
                            // generators, the same choices as the Star branch of the mobile
                            // button.
                            portName = "BT:" + macAddress;
                            portSetting = getPortSettingsOption(portName, true);
                            printerStatus.setText("Printing process started...");
                            if (jobType.trim().equalsIgnoreCase("orderReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileOrderReceipt(this).generatePrintCommand
                                                (company, customer, shipto, cartId, summaryOnlyState));
                                startPOSPrintingJob(portSetting, portName, commands, this);
                            }
                            if (jobType.trim().equalsIgnoreCase("receipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileOrderInquiryDetailReceipt(this).generatePrintCommand
                                                (syncKey));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("paymentReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileARPaymentReceipt(this).generatePrintCommand
                                                (company, customer, batchId));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("dailySummary")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileDailySummary(this,summaryOnlyState).generatePrintCommand(date));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("shoppingList")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileShoppingList(this,summaryOnlyState).generatePrintCommand());
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("openAR")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileOpenAR(this,summaryOnlyState).generatePrintCommand());
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("loadVerificationRecepit")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileLoadVerificationReceipt(this,summaryOnlyState).generatePrintCommand(myPreferences.getUserId(), cartId));
                                startPOSPrintingJob(portSetting, portName, commands, this);
                            } else if (jobType.trim().equalsIgnoreCase("PhysicalCountReceipt") || jobType.trim().equalsIgnoreCase("LoadRequestReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobilePhysicalCountReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("TruckTransferReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileTruckTransferReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            } else if (jobType.trim().equalsIgnoreCase("ReceiveTransferReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileReceiveTransferReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId, jobType));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }else if (jobType.trim().equalsIgnoreCase("PackingSlip")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobilePackingSlip(this).generatePrintingCommand(myPreferences.getCompany(),
                                                myPreferences.getCustomerId(), myPreferences.getShiptoId()));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }else if (jobType.trim().equalsIgnoreCase("PackingSlip")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobilePackingSlip(this).generatePrintingCommand(myPreferences.getCompany(),
                                                myPreferences.getCustomerId(), myPreferences.getShiptoId()));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }else if (jobType.trim().equalsIgnoreCase("ReturnToWarehouseReceipt")) {
                                byte[] commands = convertFromListByteArrayTobyteArray
                                        (new StarMobileReturnWarehouseReceipt(this).generatePrintCommand(myPreferences.getUserId(), cartId));
                                startPOSPrintingJob(portSetting, portName, commands,this);
                            }
                        }
                    }
                } else printerStatus.setText("Printer not Selected!");

                break;
        }
    }

    /**
     * Receives MobilePrinter events, since it is passed to each MobilePrinter constructor. Built
     * with the no-argument constructor while the activity is constructed, it is bound to the
     * looper of the thread creating the activity, which also owns the views it updates.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what 1 carries a connection state in arg1, and msg.what 2 with arg1 23 carries
            // swipe data in its bundle; other values are ignored.
            switch (msg.what) {

                case 1: // connection state change
                    switch (msg.arg1) {
                        case 1: // connecting
                            printerStatus.setText("Connecting to Printer...");
                            break;
                        case 2: // connected
                            printerStatus.setText("Printer is now connected");
                            mIsConnected = true;
                            // This is the only call of startMobilePrinting here; mIsConnected is
                            // set first so onDestroy, reached through finish in
                            // startMobilePrinting, disconnects the printer.
                            startMobilePrinting();
                            break;

                        case 0: // connection failed
                            // Cleared so onDestroy skips disconnect for a printer that never
                            // connected.
                            mIsConnected = false;
                            printerStatus.setText("Connection to Printer Failed");
                            break;
                    }
                    break;

                case 2:
                    if (msg.arg1 == 23) // Swipe
                    {
                        // The message's own data bundle; this local shadows the field of the same
                        // name that holds the intent extras.
                        Bundle bundle = msg.getData();
                        collectSwipeData(bundle);
                    }
                    break;
            }
        }
    };

    /**
     * Runs the EM220II job after mHandler sees a connected state. Payment and order receipts are
     * printed with values re-read from the intent extras, then the activity finishes, which
     * disconnects in onDestroy; a card swipe job only prompts and waits for swipe data. Any other
     * job type leaves the printer connected and the activity open.
     */
    public void startMobilePrinting(){
        if(jobType.equalsIgnoreCase("paymentReceipt"))
        {
            printerStatus.setText("Printing process started...");
            ARPaymentReceipt receipt = new ARPaymentReceipt(
                    this);
            // Reads the extras again instead of the fields set in onCreate; both come from the
            // same intent bundle.
            receipt.print(bundle.getString("company"),
                    bundle.getString("customerId"),
                    bundle.getString("batchId"));
            printerStatus.setText("Printing process is now complete");
            finish();

        }  else if (jobType.equalsIgnoreCase("orderReceipt")) {
            printerStatus.setText("Printing process started...");
            OrderReceipt receipt = new OrderReceipt(this);
            receipt.print(bundle.getString("company"),
                    bundle.getString("customerId"),
                    bundle.getString("shiptoId"),
                    bundle.getString("cartId"));
            printerStatus.setText("Printing process is now complete");
            finish();
        }  else if (jobType.equalsIgnoreCase("swipeCreditCard")) {
            // Nothing is printed; collectSwipeData, called from mHandler, finishes the activity
            // once track 2 data arrives.
            printerStatus.setText("Printer is now connected, please swipe your credit card now !");
        }

    }


    /**
     * Raw track bytes from the last swipe message, kept on the activity until it finishes; only
     * mTrack2Data is checked.
     */
    private byte[] mTrack1Data;
    private byte[] mTrack2Data;
    private byte[] mTrack3Data;

    /**
     * Stores the three tracks from a swipe message and finishes the activity when track 2 is
     * present; without track 2 the activity stays open for another swipe.
     */
    private void collectSwipeData(Bundle bundle) {
        // track1, track2 or track3 may be each null if there was an error
        // attempting to read.

        mTrack1Data = bundle.getByteArray("msr_track1");
        mTrack2Data = bundle.getByteArray("msr_track2");
        mTrack3Data = bundle.getByteArray("msr_track3");


        if (mTrack2Data != null) {
            // card data is not written to the log
            Log.v(LOG_TAG, "track2 data received");
            finish();
        }

    }

    /**
     * Sends commands through a StarIOPort with the same open, checked-block and release steps as
     * startPOSPrintingJob, but updates no view; any StarIO failure, including the status checks,
     * is only logged.
     */
    public static void startPOSOpenCashDrawerJob(String portSettings, String portName, byte[] commands, Context context) {
        Log.v(LOG_TAG, "port name " + portName + " port setting " + portSettings);
        StarIOPort port = null;
        try {

            // getPort gives up after 10000 ms; a failure here throws before port is set, so the
            // finally block has nothing to release.
            port = StarIOPort.getPort(portName, portSettings, 10000,context);
            try {Thread.sleep(100);} catch (InterruptedException e) {}


            // Status is read before writing so an offline printer aborts with nothing sent.
            StarPrinterStatus printerStatus = port.beginCheckedBlock();
            if (printerStatus.offline) {throw new StarIOPortException("Printer is offline");}
            port.writePort(commands, 0, commands.length);
            // endCheckedBlock waits up to 30000 ms for the printer; the returned status is checked
            // in the order cover open, paper empty, offline, and the first match becomes the
            // exception message.
            port.setEndCheckedBlockTimeoutMillis(30000);// 30000mS!!!
            printerStatus = port.endCheckedBlock();
            if (printerStatus.coverOpen == true) {throw new StarIOPortException("Printer cover is open");}
            else if (printerStatus.receiptPaperEmpty == true) {throw new StarIOPortException("Receipt paper is empty");}
            else if (printerStatus.offline == true) {throw new StarIOPortException("Printer is offline");}
        } catch (StarIOPortException e) {
            e.printStackTrace();

            String messageToBeDisplayed = e.getMessage();
            Log.v(LOG_TAG,"exception is " + e.getMessage());
        } finally {
            // Releases the port on every path once getPort succeeded; an error during release is
            // swallowed so it cannot replace the earlier outcome.
            if (port != null) {
                try {StarIOPort.releasePort(port);} catch (StarIOPortException e) {}
                port = null;
            }
        }
    }

    /**
     * Opens the Star port, checks the printer is online, writes all command bytes, then waits for
     * the end-of-block status and reports it. Progress and errors go to the static printerStatus
     * view when one exists, and the port is released at the end. For example, a full write
     * followed by an open cover shows "Printing process is now complete" and then "Printer cover
     * is open".
     */
    public static void startPOSPrintingJob(String portSettings, String portName, byte[] commands, Context context) {
        Log.v(LOG_TAG, "port name " + portName + " port setting " + portSettings);
        StarIOPort port = null;

        try {
            port = StarIOPort.getPort(portName, portSettings, 10000,context); // 10000mS!!!
            // Logs the name and settings read back from the opened port, which can be compared
            // with the requested values logged above.
            Log.v(LOG_TAG,"port Name = "+port.getPortName().toString() + "port Setting = "+port.getPortSettings().toString());

            // A 100 ms pause between opening the port and the first status query; an interrupt
            // only ends the pause early.
            try{Thread.sleep(100);}
            catch(InterruptedException e){}

            /*
             *   Using Begin / End Checked Block method
             */
            StarPrinterStatus status = port.beginCheckedBlock();
            // An offline printer is rejected before any bytes are written, and the catch block
            // shows "Printer is offline".
            if (status.offline) {throw new StarIOPortException("Printer is offline");}
            if(ZebraPrinterActivity.printerStatus!=null)
                printerStatus.setText("Printing process started...");

            port.writePort(commands, 0, commands.length);
            // Shown as soon as writePort returns, before endCheckedBlock; a failure found by that
            // check overwrites this text with its message.
            if(ZebraPrinterActivity.printerStatus!=null)
                printerStatus.setText("Printing process is now complete");
            port.setEndCheckedBlockTimeoutMillis(30000);// 30000mS!!!
            status = port.endCheckedBlock();
            if (status.coverOpen == true) {throw new StarIOPortException("Printer cover is open");}
            else if (status.receiptPaperEmpty == true) {throw new StarIOPortException("Receipt paper is empty");}
            else if (status.offline == true) {throw new StarIOPortException("Printer is offline");}
        } catch (StarIOPortException e) {
            e.printStackTrace();
            String message = e.getMessage();
            // A null port means getPort itself threw, so the timeout text is shown; otherwise the
            // exception message, such as "Receipt paper is empty", is shown.
            if (port == null) {
                if(ZebraPrinterActivity.printerStatus!=null)
                    printerStatus.setText("Fail to connect printer within the timeout period.");
            } else {
                if(ZebraPrinterActivity.printerStatus!=null)
                    printerStatus.setText(message);
            }
            Log.v(LOG_TAG,"exception is " + e.getMessage());
        } finally {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {}

                port = null;
            }
        }
    }

    /**
     * Fills the spinner with the bonded Bluetooth devices and saves the picked one to preferences
     * for PrintBtn. Without a Bluetooth adapter it only logs, and the spinner gets no adapter.
     */
    private void displayPrinterList() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.v(LOG_TAG,"not support");
        } else {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            ArrayList<String> deviceNames = new ArrayList<String>();
            // Three lists kept parallel so one spinner position indexes the label, the MAC address
            // and the device name alike.
            final ArrayList<String> macAddresStrings = new ArrayList<String>();
            final ArrayList<String> portNameStrings = new ArrayList<String>();

            // Position 0 is a prompt row with empty address and name; picking it stores empty
            // strings, which the 17-character check in checkButtonClick rejects.
            deviceNames.add("Please choose your printer");
            macAddresStrings.add("");
            portNameStrings.add("");

            for (BluetoothDevice device : bondedDevices) {
                // Label is the address then the name in parentheses, for example
                // "00:11:22:33:44:55 (Star Micronics)"; the name alone is stored as the port name.
                deviceNames.add(device.getAddress() + " (" + device.getName() + ")");
                macAddresStrings.add(device.getAddress());
                portNameStrings.add(device.getName());
            }

            printerAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_list_item_1, deviceNames);

            printersList.setAdapter(printerAdapter);

            printersList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(
                        AdapterView<?> adapterView, View view, int position, long id) {
                    // Clears any earlier status, then overwrites the stored selection so the next
                    // PrintBtn click reads it.
                    printerStatus.setText("");
                    myPreferences.setPrinterMacAddress(macAddresStrings.get(position));
                    myPreferences.setPrinterPortName(portNameStrings.get(position));
                }

                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        }
    }

    /**
     * Unboxes a command list element by element into a primitive array of the same length, so [1,
     * 2, 3] becomes {1, 2, 3} and an empty list gives an empty array. A null element throws
     * NullPointerException when unboxed.
     */
    public static byte[] convertFromListByteArrayTobyteArray(
            List<Byte> ByteArray) {
        byte[] byteArray = new byte[ByteArray.size()];
        for (int index = 0; index < byteArray.length; index++) {
            byte b = ByteArray.get(index);
            byteArray[index] = b;
        }

        return byteArray;
    }

    /**
     * Only names starting with "BT:" (any case) get settings: "mini;l" for mobile printers and
     * ";l" for POS printers. Any other name gives "".
     */
    public static String getPortSettingsOption(String portName, boolean isMobilePrinter) {
        String portSettings = "";

        // Callers choose the flag: the POS button passes false, the Star branch of the mobile
        // button passes true, and PrintBtn passes whichever matches the selected address.
        if(isMobilePrinter){
            if (portName.toUpperCase().startsWith("BT:")) {
                portSettings += "mini";
                portSettings += ";l";
            }
        }else {
            if (portName.toUpperCase().startsWith("BT:")) {
                portSettings += "";
                portSettings += ";l";
            }
        }
        return portSettings;
    }
}
