/*
 * Keeps an Account, a SummaryInfo and a KDCReader at application level so every activity can reach
 * the same objects while the process lives; they are lost when the process restarts. onCreate sets
 * up Stetho, the shared image loader and the platform security provider before any activity runs.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import pelvatia.kdc.sdk.KDCReader;

public class S2kApp extends Application{
    /*
        this application class is for storing data that used through out the program
        when the PDA restart or program crash, it will reset the value
    */

    private Account account;
    private SummaryInfo summaryInfo;
    /**
     * One reader instance held here so activities share it through the getter and setter.
     */
    private KDCReader _kdcReader;

    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(SummaryInfo info){
        summaryInfo = info;
    }
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public KDCReader get_kdcReader() {
        return _kdcReader;
    }

    public void set_kdcReader(KDCReader _kdcReader) {
        this._kdcReader = _kdcReader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);

        // create image options
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .build();

        // create image loader configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // initialize image loader
        ImageLoader.getInstance().init(config);

        // installIfNeeded runs synchronously; any of the listed failures is only printed and
        // start-up carries on.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
    }

}
