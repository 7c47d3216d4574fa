/*
 * Shows the installed app's version name, read from the package manager, and returns a cancelled
 * result when the go-back button is clicked.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;

public class AboutMe extends TrackedActivity {
    private static final String LOG_TAG = AboutMe.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutme);

        PackageInfo listPInfo = null;
        try {
            listPInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionNumber = listPInfo.versionName;

        TextView versionView = (TextView)findViewById(R.id.versionText);
        versionView.setText("Version: "+versionNumber);


    }

    /**
     * Only the goback button is acted on: it hands RESULT_CANCELED with an empty intent back to
     * the caller and closes the screen.
     */
    public void checkButtonClick(View view) {

        Intent myIntent = new Intent();

        if (view.getId() == R.id.goback){
            setResult(RESULT_CANCELED, myIntent);
            finish();
        }
    }
}
