/*
 * Lets the user pick a paired Bluetooth printer, connect to it, check its status, print a test
 * line and save it as the mobile or POS printer. onCreate builds the screen with the action
 * buttons disabled, shows the saved printers and asks MobilePrinter for paired devices; that list
 * comes back as message 7 on mHandler, which fills the spinner through displayPrinterList. A
 * spinner choice writes the current MAC and device name to MyPreferences, and checkButtonClick
 * reads them back to choose a path. Devices named EM220II go through MobilePrinter, with state
 * reported through mHandler; devices named Star Micronics go through the port field, opened in
 * starPrinterConnect and released in disconnectStarPrinter.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StarPrinterUtility;
import com.zebra.printer.MobilePrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class ZebraPrinterSetup extends TrackedActivity {

    private static final String LOG_TAG = "ZebraPrinterSetup";
    private String mConnectedDeviceName = null;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy disconnects it and
     * sets it to null.
     */
    static MobilePrinter mMobilePrinter;
    /**
     * Set on the connected state message and cleared on disconnect, so the "disconnected" toast
     * appears only after a real connection.
     */
    private boolean mIsConnected = false;
    /**
     * Open Star connection, or null when none is held; printing and status calls use it directly.
     */
    private StarIOPort port = null;
    private TextView warningText;
    private TextView posPrinter, mobilePrinter;
    private Spinner printersList;
    private Button btConnect, btGetPrinterStatus, btGetBatteryStatus, btDisconnect, btTestPrint,
            printerSaveBtn;
    private Switch mobilePrinterSwitch;
    private ArrayAdapter<String> printerAdapter;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appType = S2kUtility.getAppType(getBaseContext());
        if (appType.equalsIgnoreCase("POS")) {
            S2kUtility.showAsPopup(this, Gravity.RIGHT);
        }
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.printer_setup_title);
        setContentView(R.layout.printer_setup);
        myPreferences = new MyPreferences(this);
        printersList = (Spinner) findViewById(R.id.printerSpinner);
        btConnect = (Button) findViewById(R.id.testButton);
        btGetPrinterStatus = (Button) findViewById(R.id.PrinterStatus);
        btGetBatteryStatus = (Button) findViewById(R.id.testBattery);
        btDisconnect = (Button) findViewById(R.id.Disconnect);
        btTestPrint = (Button) findViewById(R.id.testPrint);
        warningText = (TextView) findViewById(R.id.PrinterSelectText);
        posPrinter = (TextView) findViewById(R.id.posPrinter);
        mobilePrinter = (TextView) findViewById(R.id.mobilePrinter);
        printerSaveBtn = (Button) findViewById(R.id.savePrinter);
        mobilePrinterSwitch = (Switch) findViewById(R.id.mobilePrinterSwtich);
        // Passing mHandler routes every MobilePrinter event into the handler below; this must
        // happen before findBluetoothPrinters at the end of onCreate.
        mMobilePrinter = new MobilePrinter(this, mHandler, null);
        // Every action starts disabled: connect is enabled by a spinner choice, and the rest after
        // a successful connection.
        btConnect.setEnabled(false);
        btGetPrinterStatus.setEnabled(false);
        btGetBatteryStatus.setEnabled(false);
        btDisconnect.setEnabled(false);
        btTestPrint.setEnabled(false);
        printerSaveBtn.setEnabled(false);
        // Checked and locked by default, so a save stores the mobile printer unless a Star printer
        // is chosen and the user turns the switch off.
        mobilePrinterSwitch.setChecked(true);
        mobilePrinterSwitch.setEnabled(false);
        String macAddressPosPrinter = myPreferences.getPosPrinterMacAddress().trim();
        String portNamePosPrinter = myPreferences.getPosPrinterPortName().trim();
        // A saved printer is shown as "MAC(name)" only when both parts are non-empty after
        // trimming; otherwise "Unknown".
        if (macAddressPosPrinter.isEmpty() || portNamePosPrinter.isEmpty()) {
            posPrinter.setText("Unknown");
        } else {
            posPrinter.setText(macAddressPosPrinter + "(" + portNamePosPrinter + ")");
        }
        String macAddressMobilePrinter = myPreferences.getMobilePrinterMacAddress().trim();
        String portNameMobilePrinter = myPreferences.getMobilePrinterPortName().trim();
        if (macAddressMobilePrinter.isEmpty() || portNameMobilePrinter.isEmpty()) {
            mobilePrinter.setText("Unknown");
        } else {
            mobilePrinter.setText(macAddressMobilePrinter + "(" + portNameMobilePrinter + ")");
        }
        warningText.setText("");
        // The result is asynchronous; the paired device set arrives later as message 7 in
        // mHandler.
        mMobilePrinter.findBluetoothPrinters();

    }

    /**
     * Decodes a read reply forwarded by mHandler (message 2); arg1 gives the reply kind and arg2
     * its value.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.arg1) {
            case 2: // sensor status
                if (msg.arg2 == 0) {
                    Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
                } else {
                    StringBuffer title = new StringBuffer();
                    // Bit tests on arg2: 0x4 marks the cover open, and the paper text needs both
                    // bits of 0x60. For example arg2 = 0x64 adds both lines, while 0x24 adds only
                    // the cover line.
                    if ((msg.arg2 & 0x4) == 0x4) // cover open
                    {
                        title.append("Cover is open.\n");
                    }
                    if ((msg.arg2 & 0x60) == 0x60) // paper end sensor
                    {
                        title.append("Paper end sensor: paper not present.\n");
                    }
                    Toast.makeText(getApplicationContext(), title.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case 25: // battery status
                // Only the codes 48 to 51 map to a voltage text; any other battery value shows
                // nothing.
                switch (msg.arg2) {
                    case 48:
                        Toast.makeText(getApplicationContext(), "Full voltage", Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case 49:
                        Toast.makeText(getApplicationContext(), "High voltage", Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case 50:
                        Toast.makeText(getApplicationContext(), "Middle voltage",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 51:
                        Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT)
                                .show();
                        break;

                }
                break;

            case 5:
                // Here the toast text is taken from msg.obj, not from the "toast" bundle key that
                // mHandler reads for its own message 5.
                Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
                        .show();
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds three parallel lists indexed by spinner position, with index 0 as a prompt that has
     * an empty MAC and name. With two paired devices, devices has length 3 and positions 1 and 2
     * select the matching entries in both lists.
     */
    private void displayPrinterList(Set<BluetoothDevice> pairedDevices) {
        int count = pairedDevices.size();
        int linenumber = 1;
        String[] devices = new String[count + 1];
        final ArrayList<String> macAddresStrings = new ArrayList<String>();
        final ArrayList<String> portNameArray = new ArrayList<String>();
        devices[0] = "Please choose your printer";
        macAddresStrings.add("");
        portNameArray.add("");
        for (BluetoothDevice device : pairedDevices) {
            devices[linenumber] = device.getAddress() + " (" + device.getName() + ")";
            macAddresStrings.add(device.getAddress());
            portNameArray.add(device.getName());
            linenumber++;
        }
        printerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, devices);
        printersList.setAdapter(printerAdapter);
        printersList
                .setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String oldPrinterMacAddress = myPreferences.getPrinterMacAddress();
                        // Only a change of printer tears down both the MobilePrinter and Star
                        // connections and disables every button; picking the same printer again
                        // keeps the current connection.
                        if (!oldPrinterMacAddress.equals(macAddresStrings.get(position))) {
                            mMobilePrinter.disconnect();
                            disconnectStarPrinter();
                            warningText.setText("");
                            btGetPrinterStatus.setEnabled(false);
                            btGetBatteryStatus.setEnabled(false);
                            btDisconnect.setEnabled(false);
                            btTestPrint.setEnabled(false);
                            printerSaveBtn.setEnabled(false);
                            btConnect.setEnabled(false);
                        }
                        String portName = portNameArray.get(position).trim();
                        // Names are matched case-insensitively. EM220II locks the switch to
                        // mobile, Star Micronics lets the user choose mobile or POS, and any other
                        // name leaves the connect button as it was.
                        if (portName.equalsIgnoreCase("EM220II")) {
                            btConnect.setEnabled(true);
                            mobilePrinterSwitch.setChecked(true);
                            mobilePrinterSwitch.setEnabled(false);
                        } else if (portName.equalsIgnoreCase("Star Micronics")) {
                            btConnect.setEnabled(true);
                            mobilePrinterSwitch.setChecked(true);
                            mobilePrinterSwitch.setEnabled(true);
                        }
                        // Stored for every position, including the prompt's empty values; the
                        // connect button's length check later rejects them.
                        myPreferences.setPrinterMacAddress(macAddresStrings.get(position));
                        myPreferences.setPrinterPortName(portNameArray.get(position));
                        Log.v(LOG_TAG, "portName " + myPreferences.getPrinterPortName()
                                + " mac addr " + myPreferences.getPrinterMacAddress());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // mMobilePrinter is disconnected and cleared whether or not a connection was reported; the
        // Star port is released either way.
        mIsConnected = false;
        if (mMobilePrinter != null) {
            mMobilePrinter.disconnect();
            mMobilePrinter = null;
        }
        disconnectStarPrinter();
        super.onDestroy();
    }

    /**
     * Shared click handler that branches on the view id. It reads the printer from preferences, so
     * every action applies to the last spinner choice.
     */
    public void checkButtonClick(View v) {
        String macAddress = myPreferences.getPrinterMacAddress();
        String selectedPrinter = myPreferences.getPrinterPortName();
        Log.v(LOG_TAG, "Printer is " + selectedPrinter);
        final int id = v.getId();
        if (id == R.id.goback) {
            this.finish();

        } else if (id == R.id.PrinterStatus) {
            Log.v("Test", "getStatus method called.");
            if (selectedPrinter.equalsIgnoreCase("EM220II")) {
                mMobilePrinter.getStatus();
            } else {
                // Any name other than EM220II goes to the Star status path, which reads from the
                // port field.
                getStarPrinterStatus();
            }

        } else if (id == R.id.testButton) {
            Log.d("Test", "Connect button clicked.");
            warningText.setText("");
            // Only a MAC with at least 17 characters passes, which is the length of a
            // colon-separated Bluetooth address such as 00:11:22:33:44:55. The empty value stored
            // for the prompt fails and shows the warning.
            if (macAddress.length() >= 0 && macAddress.length() >= 17) {
                Log.v(LOG_TAG, "port name " + selectedPrinter);
                if (selectedPrinter.equalsIgnoreCase("EM220II")) {
                    try {
                        // Success is reported later through mHandler; the buttons are enabled
                        // there when the connected state arrives, and only an exception thrown
                        // here gives the immediate error toast.
                        mMobilePrinter.connect(macAddress);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Connection Error",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (selectedPrinter.equalsIgnoreCase("Star Micronics")) {
                    starPrinterConnect(selectedPrinter, macAddress);
                }
            } else {
                warningText.setText("Printer not Selected!");
            }
        } else if (id == R.id.testBattery) {
            Log.v("Test", "getBatteryStatus called.");
            // Always uses MobilePrinter; this button is enabled only by the connected state
            // message in mHandler.
            mMobilePrinter.getBatteryStatus();
        } else if (id == R.id.Disconnect) {
            Log.v("Test", "Disconnect button clicked.");
            if (selectedPrinter.equalsIgnoreCase("EM220II")) {
                try {
                    mMobilePrinter.disconnect();
                } catch (Exception e) {
                }
            } else {
                disconnectStarPrinter();
            }
            // The buttons are disabled right away instead of waiting for the handler's disconnect
            // message; connect stays enabled for a new attempt.
            btGetPrinterStatus.setEnabled(false);
            btGetBatteryStatus.setEnabled(false);
            btDisconnect.setEnabled(false);
            btTestPrint.setEnabled(false);
            printerSaveBtn.setEnabled(false);
        } else if (id == R.id.testPrint) {
            if (selectedPrinter.equalsIgnoreCase("EM220II")) {
                mMobilePrinter.initialize();
                mMobilePrinter.printText("S2k Mobile Order Entry", 0, 0, 0, false);
                mMobilePrinter.lineFeed(4, false);
            } else if (selectedPrinter.equalsIgnoreCase("Star Micronics")) {
                // printSample writes to the port opened by starPrinterConnect; the name built here
                // only feeds the settings string and the log.
                String portName = "BT:" + selectedPrinter;
                String portSettings = getPortSettingsOption(portName);
                printSample(this, portName, portSettings);
            }

        } else if (id == R.id.savePrinter) {
            // The switch decides which saved slot receives the current choice; for EM220II it is
            // locked on, so those printers are always saved as mobile.
            if (mobilePrinterSwitch.isChecked()) {
                myPreferences.setMobilePrinterMacAddress(myPreferences.getPrinterMacAddress());
                myPreferences.setMobilePrinterPortName(myPreferences.getPrinterPortName());
                mobilePrinter.setText(myPreferences.getMobilePrinterMacAddress() + "("
                        + myPreferences.getMobilePrinterPortName() + ")");
            } else {
                myPreferences.setPosPrinterMacAddress(myPreferences.getPrinterMacAddress());
                myPreferences.setPosPrinterPortName(myPreferences.getPrinterPortName());
                posPrinter.setText(myPreferences.getPosPrinterMacAddress() + "("
                        + myPreferences.getPosPrinterPortName() + ")");
            }
        }
    }

    /**
     * Any held port is released first, so at most one Star connection is open. The port is opened
     * with a 10000 ms timeout, and the firmware ModelName is stored as the mobile printer model.
     * On success the print, status, disconnect and save buttons are enabled; on failure they are
     * disabled and a warning is shown.
     */
    private void starPrinterConnect(String selectedPrinter, String macAddress) {
        String portName = "BT:" + macAddress;
        String portSettings = getPortSettingsOption(portName);
        try {
            disconnectStarPrinter();
            warningText.setText("Trying to connect printer");
            // A blocking call on the calling thread that can wait up to the timeout.
            port = StarIOPort.getPort(portName, portSettings, 10000, this);
            String modelName = port.getFirmwareInformation().get("ModelName");
            Log.v(LOG_TAG, "model name is " + modelName);
            myPreferences.setMobilePrinterModelName(modelName);
            warningText.setText("");
            btTestPrint.setEnabled(true);
            btGetPrinterStatus.setEnabled(true);
            btDisconnect.setEnabled(true);
            printerSaveBtn.setEnabled(true);
        } catch (StarIOPortException e) {
            Log.v(LOG_TAG, "exception is " + e);
            warningText.setText("Failed to connect printer");
            btTestPrint.setEnabled(false);
            btGetPrinterStatus.setEnabled(false);
            btDisconnect.setEnabled(false);
            printerSaveBtn.setEnabled(false);
        }
    }

    /**
     * Does nothing when no port is held. Connect is disabled while the port is released, then the
     * thread waits 500 ms before connect is enabled again. If releasePort throws, port keeps its
     * value and connect stays disabled; if the sleep is interrupted, connect also stays disabled.
     */
    private void disconnectStarPrinter() {
        if (port != null) {
            try {
                btConnect.setEnabled(false);
                StarIOPort.releasePort(port);
                port = null;
                try {
                    Thread.sleep(500);
                    btConnect.setEnabled(true);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (StarIOPortException e) {
            }
        }
    }

    /**
     * Builds the test job as boxed bytes, which testPrinting converts back to a byte array. With
     * the switch on, it sends plain text framed by newlines. With the switch off, it sends a
     * raster job of begin commands, the text as raster data and end commands, using feed and full
     * cut page ends.
     */
    private void printSample(Context context, String portName, String portSettings) {
        ArrayList<Byte> commands = new ArrayList<Byte>();
        if (mobilePrinterSwitch.isChecked()) {

            String text = "\n" + "S2k Mobile Order Entry" + "\r\n";
            // Encoded with the platform default charset.
            byte[] textBytes = text.getBytes();
            Byte[] wrapperForCommand = new Byte[textBytes.length];
            StarPrinterUtility.CopyArray(textBytes, wrapperForCommand);
            commands.addAll(Arrays.asList(wrapperForCommand));
            byte[] cutbytes = "\n\n".getBytes();
            Byte[] cutCommand = new Byte[cutbytes.length];
            StarPrinterUtility.CopyArray(cutbytes, cutCommand);
            commands.addAll(Arrays.asList(cutCommand));
        } else {
            RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium,
                    RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut,
                    RasterDocument.RasTopMargin.Standard, 0, 0, 0);
            byte[] beginCommand = rasterDoc.BeginDocumentCommandData();
            Byte[] beginRasterCommand = new Byte[beginCommand.length];
            StarPrinterUtility.CopyArray(beginCommand, beginRasterCommand);
            commands.addAll(Arrays.asList(beginRasterCommand));
            byte[] rasterData = StarPrinterUtility
                    .createRasterCommand("S2k Mobile Order Entry", 13, 0);
            Byte[] rasterCommand = new Byte[rasterData.length];
            StarPrinterUtility.CopyArray(rasterData, rasterCommand);
            commands.addAll(Arrays.asList(rasterCommand));
            byte[] endCommand = rasterDoc.EndDocumentCommandData();
            Byte[] endRasterCommand = new Byte[endCommand.length];
            StarPrinterUtility.CopyArray(endCommand, endRasterCommand);
            commands.addAll(Arrays.asList(endRasterCommand));

        }
        Log.v(LOG_TAG, "send command port name " + portName);
        testPrinting(commands);
    }

    /**
     * Builds the StarIO settings from the switch and the port prefix. Only names starting with BT:
     * in any case get settings: "mini;l" in mobile mode and ";l" in POS mode, so
     * "bt:00:11:22:33:44:55" with the switch on gives "mini;l". Any other name gives "".
     */
    private String getPortSettingsOption(String portName) {
        String result = "";
        boolean isMobilePrinter = mobilePrinterSwitch.isChecked();
        if (isMobilePrinter) {
            if(portName.toUpperCase().startsWith("BT:")) {
                result += "mini";
                result += ";l";
            }
        } else {
            if (portName.toUpperCase().startsWith("BT:")) {
                result += "";
                result += ";l";
            }
        }
        return result;
    }

    /**
     * Writes to the port currently held. A write failure is printed as a stack trace and shown as
     * a toast.
     */
    private void testPrinting(ArrayList<Byte> commands) {
        try {
            byte[] printCommand = StarPrinterUtility.convertFromListByteArrayTobyteArray(commands);
            // Needs a non-null port, which exists only after a successful starPrinterConnect.
            port.writePort(printCommand, 0, printCommand.length);
        } catch (StarIOPortException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Print failed", Toast.LENGTH_SHORT).show();
        }

    }

    private void getStarPrinterStatus() {
        try {
            // Online gives a single message. Offline lists the empty paper and open cover flags on
            // separate lines after "Printer is offline". Both dialogs cannot be cancelled, so the
            // user must press Ok.
            StarPrinterStatus status = port.retreiveStatus();
            if (status.offline == false) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setNegativeButton("Ok", null);
                AlertDialog alertDialog = alert.create();

                alertDialog.setTitle("Printer");
                alertDialog.setMessage("Printer is Online");
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                String s = "Printer is offline";
                if (status.receiptPaperEmpty == true) {
                    s += "\nPaper is Empty";
                }
                if (status.coverOpen == true) {
                    s += "\nCover is Open";
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setNegativeButton("Ok", null);
                AlertDialog alertDialog = alert.create();

                alertDialog.setTitle("Printer");
                alertDialog.setMessage(s);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (StarIOPortException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to get printer status",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during activity construction on the main thread, so MobilePrinter events are handled
     * there and can update the views directly. The what codes used here are 1 for connection
     * state, 2 for a read reply, 4 for the device name, 5 for a toast and 7 for the paired device
     * list.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    break;
                case 1: // connection state change
                    switch (msg.arg1) {
                        // State 2 (connected) is the only place that enables the battery button
                        // and the other EM220II actions.
                        case 2:
                            warningText.setText("Printer is now connected");
                            mIsConnected = true;
                            btGetPrinterStatus.setEnabled(true);
                            btGetBatteryStatus.setEnabled(true);
                            btDisconnect.setEnabled(true);
                            btTestPrint.setEnabled(true);
                            printerSaveBtn.setEnabled(true);
                            break;
                        case 1:
                            warningText.setText("Printer connection is starting");
                            Toast.makeText(getApplicationContext(), "EM220 II connecting",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            warningText.setText("Printer is now disconnected");
                            // The toast is shown only when leaving a connected state, so a failed
                            // first attempt only updates the warning text.
                            if (mIsConnected) {
                                mIsConnected = false;
                                Toast.makeText(getApplicationContext(), "EM220 II is disconnected",
                                        Toast.LENGTH_SHORT).show();

                            }
                            break;
                    }
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Log.v("Test", "MobilePrinter.MESSAGE_READ.");
                    ZebraPrinterSetup.this.dispatchMessage(msg);
                    break;

                case 7: // list of paired printers
                    // With no paired devices the spinner gets no adapter, so no printer can be
                    // selected and connect stays disabled.
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No paired device",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Log.v(LOG_TAG, "here in the printerlist");
                        // Unchecked cast; msg.obj is expected to hold the set of paired Bluetooth
                        // devices.
                        displayPrinterList((Set<BluetoothDevice>) msg.obj);

                    }
                    break;
            }
        }
    };
}
