/*
 * Shows the route's accounts as green markers on a map, with a yellow marker at the last stored
 * GPS fix, and hands the chosen account back to the caller. onCreate opens the account database
 * and starts map setup. initializeMap runs once before the map exists and again from the map-ready
 * callback, and only the second pass draws markers. displayAccountLocation fills hashMap from
 * marker position to account id, and onInfoWindowClick reads it back to return a "docId" result
 * and finish. The database stays open until onDestroy closes it.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import java.util.HashMap;

public class AccountMap extends TrackedActivity implements GoogleMap.OnInfoWindowClickListener{

    private final static String LOG_TAG = "AccountMap";

    /**
     * Maps each drawn account marker's position to its account id. Two accounts with identical
     * coordinates share one key, so the later row overwrites the earlier one.
     */
    private HashMap<LatLng, String> hashMap;
    private MyPreferences myPre;
    private AccountDb accountDb;
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_map);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Account Map");
        myPre = new MyPreferences(AccountMap.this);
        hashMap = new HashMap<>();
        openDatabases();
        initializeMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // Up finishes the screen, but the call still falls through to the superclass handler
        // instead of returning true.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    private void openDatabases() {
        accountDb = new AccountDb(getBaseContext());
        accountDb.open();
    }

    private void closeDatabases() {
        if (null != accountDb) {
            accountDb.close();
        }
    }

    /**
     * Entered twice. From onCreate googleMap is null, so only the async request is registered and
     * every drawing step is skipped. When the map is ready, the callback stores it and calls this
     * method again, which then enables the location layer and draws the markers.
     */
    private void initializeMap() {
        if (googleMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    initializeMap();
                }
            });
        }
        if (googleMap != null) {
            // If neither fine nor coarse location permission is granted, the method returns here
            // before any marker is drawn, so the map shows no markers.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);
        }
        // The current-location marker uses the last fix saved in preferences, not a live reading.
        Location location = myPre.getLastGPSLocation();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("Current Location");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            googleMap.addMarker(markerOptions);
            // Centres the camera on that stored position at zoom level 10.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
            displayAccountLocation();
        }
    }

    private void displayAccountLocation() {
        // The cursor rows supply only account ids; each account's full record is then loaded by
        // id.
        Cursor cursor = accountDb.accountRouteSearch("@@@@", false, myPre.getRouteDate(), myPre.getCompany());
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String docId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    Account account = accountDb.getInfoById(docId);
                    // Blank coordinates fall back to 0.0, so an account with no latitude or
                    // longitude is placed at 0,0.
                    double lat = 0.00;
                    double lng = 0.00;
                    if (!account.getLatitude().trim().isEmpty()) {
                        lat = Double.valueOf(account.getLatitude());
                    }
                    if (!account.getLongitude().trim().isEmpty()) {
                        lng = Double.valueOf(account.getLongitude());
                    }
                    LatLng position = new LatLng(lat, lng);
                    // Non-blank address parts are trimmed and joined with commas into the
                    // info-window snippet. For example, "12 Main", city "Springfield" and zip
                    // "12345" give "12 Main,Springfield,12345".
                    String address = "";
                    if (!account.getSaddress1().trim().isEmpty()) {
                        address += account.getSaddress1().trim() + ",";
                    }

                    if (!account.getSaddress2().trim().isEmpty()) {
                        address += account.getSaddress2().trim() + ",";
                    }
                    if (!account.getSaddress3().trim().isEmpty()) {
                        address += account.getSaddress3().trim() + ",";
                    }

                    if (!account.getScity().trim().isEmpty()) {
                        address += account.getScity().trim() + ",";
                    }
                    if (!account.getSstate().trim().isEmpty()) {
                        address += account.getSstate().trim() + ",";
                    }
                    if (!account.getSzip().trim().isEmpty()) {
                        address += account.getSzip().trim();
                    }
                    MarkerOptions markerOptions = new MarkerOptions().position(position).snippet(address).title(account.getSname());
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    if (googleMap != null) {
                        googleMap.addMarker(markerOptions);
                        // The position is recorded only when a marker was actually added, so every
                        // key in hashMap belongs to a drawn marker.
                        hashMap.put(position, docId);
                    }
                    googleMap.setOnInfoWindowClickListener(this);

                } while (cursor.moveToNext());

            }
            cursor.close();

        }
    }

    /**
     * Looks up the account by the tapped marker's position. The yellow current-location marker has
     * no entry unless an account shares its exact position, so tapping it returns a null docId.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        LatLng latLng = marker.getPosition();
        String accountId = hashMap.get(latLng);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("docId", accountId);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
