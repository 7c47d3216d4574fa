/*
 * Stand-in for the mobile printer SDK (com.zebra.printer) of the EM220II Bluetooth printer, which
 * no registry serves. Only what the app calls; written from the app's callers.
 *
 * Replies go to the app's Handler as the app reads them: what 1 = connection state in arg1
 * (0 none/failed, 1 connecting, 2 connected), what 2 = a reply (arg1 2 sensor status with the
 * bits in arg2: 0x04 cover open, 0x60 paper end; arg1 25 battery level 48..51 in arg2;
 * arg1 23 a card swipe with the tracks as byte arrays "msr_track1".."msr_track3"),
 * what 4 = the connected device's name ("device_name"), what 7 = the paired devices.
 * A printer connects when a Bluetooth device with its address is paired with this device.
 * What a connected printer is asked to print is kept as text, by printer address, so that a run or
 * a test can read it back (getPrinted); with its cover open or out of paper it prints nothing, and a
 * job (initialize) gets the sensor status reply. The static fields hold the printer's state; a test may set
 * them, and calls swipeCard to pass a card through the printer's reader.
 */
package com.zebra.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MobilePrinter {

    /** The printer's cover is open. */
    public static boolean coverOpen = false;
    /** The printer has no paper. */
    public static boolean paperEmpty = false;
    /** Battery level as the printer reports it: 48 full, 49 high, 50 middle, 51 low. */
    public static int batteryLevel = 48;

    private static final Map<String, StringBuilder> printed = new HashMap<String, StringBuilder>();

    private final Handler handler;
    private BluetoothDevice device;

    /** looper is not used: replies go through the handler. */
    public MobilePrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
        handler.obtainMessage(7, paired == null || paired.isEmpty() ? null : paired).sendToTarget();
    }

    public void connect(String address) {
        handler.obtainMessage(1, 1, 0).sendToTarget();
        device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = adapter == null ? null : adapter.getBondedDevices();
        if (paired != null) {
            for (BluetoothDevice d : paired) {
                if (d.getAddress().equalsIgnoreCase(address)) {
                    device = d;
                }
            }
        }
        if (device == null) {
            handler.obtainMessage(1, 0, 0).sendToTarget();
            return;
        }
        Message name = handler.obtainMessage(4);
        Bundle data = new Bundle();
        data.putString("device_name", device.getName());
        name.setData(data);
        name.sendToTarget();
        handler.obtainMessage(1, 2, 0).sendToTarget();
    }

    public void disconnect() {
        device = null;
        handler.obtainMessage(1, 0, 0).sendToTarget();
    }

    public void getStatus() {
        if (device != null) {
            handler.obtainMessage(2, 2, (coverOpen ? 0x04 : 0) | (paperEmpty ? 0x60 : 0)).sendToTarget();
        }
    }

    public void getBatteryStatus() {
        if (device != null) {
            handler.obtainMessage(2, 25, batteryLevel).sendToTarget();
        }
    }

    /** A print job starts here: a printer with its cover open or out of paper answers as getStatus does. */
    public void initialize() {
        if (coverOpen || paperEmpty) {
            getStatus();
        }
    }

    /**
     * Prints the text as a line of its own (the receipts print one line a call). alignment 0 left,
     * 1 centre, 2 right; attribute and size select the font. Kept as the text and a line end.
     */
    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        print(text + "\n");
    }

    public void lineFeed(int lines, boolean getResponse) {
        for (int i = 0; i < lines; i++) {
            print("\n");
        }
    }

    /** Kept as a line "[barcode <data>]". */
    public void print1dBarcode(String data, int symbology, int alignment, int width, int height, int hriPosition,
                               boolean getResponse) {
        print("[barcode " + data + "]\n");
    }

    /** Kept as a line "[image <width> x <height>]"; a null bitmap prints nothing. */
    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        if (bitmap != null) {
            print("[image " + bitmap.getWidth() + " x " + bitmap.getHeight() + "]\n");
        }
    }

    /** Kept as a line "[qr <data>]". */
    public void printQrCode(String data, int alignment, int model, int size, boolean getResponse) {
        print("[qr " + data + "]\n");
    }

    /** Nothing prints unless the printer is connected. */
    private void print(String text) {
        if (device == null || coverOpen || paperEmpty) {
            return;
        }
        synchronized (printed) {
            String address = device.getAddress().toUpperCase();
            StringBuilder out = printed.get(address);
            if (out == null) {
                out = new StringBuilder();
                printed.put(address, out);
            }
            out.append(text);
        }
    }

    /**
     * A card passed through the printer's reader: the tracks reach the app as a swipe reply.
     * Only a connected printer reads cards; a track that was not read is null.
     */
    public void swipeCard(String track1, String track2, String track3) {
        if (device == null) {
            return;
        }
        Message msg = handler.obtainMessage(2, 23, 0);
        Bundle data = new Bundle();
        data.putByteArray("msr_track1", track1 == null ? null : track1.getBytes());
        data.putByteArray("msr_track2", track2 == null ? null : track2.getBytes());
        data.putByteArray("msr_track3", track3 == null ? null : track3.getBytes());
        msg.setData(data);
        msg.sendToTarget();
    }

    /** Everything the printer of that address (any case) printed since the last clearPrinted; "" if nothing. */
    public static String getPrinted(String address) {
        synchronized (printed) {
            StringBuilder out = printed.get(address.toUpperCase());
            return out == null ? "" : out.toString();
        }
    }

    public static void clearPrinted() {
        synchronized (printed) {
            printed.clear();
        }
    }
}
