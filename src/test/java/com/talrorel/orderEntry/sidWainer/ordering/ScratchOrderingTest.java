package com.talrorel.orderEntry.sidWainer.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchOrderingTest {
	@Test
	public void explore() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
			Host.login(main, "RSMITH", "route123");
			Home home = Host.<Home>startNext().get();
			home.findViewById(R.id.dataSyncBtn).performClick();
			Host.startNext();
			Host.runServices();
			home.findViewById(R.id.accountsBtn).performClick();
			StoreSelection ss = Host.<StoreSelection>startNext().get();
			Host.runServices();
			System.out.println("NEXT after SS: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			ListView list = (ListView) ss.findViewById(R.id.accountList);
			System.out.println("rows=" + list.getCount() + " date=" + ((TextView) ss.findViewById(R.id.date)).getText());
			android.widget.Switch all = (android.widget.Switch) ss.findViewById(R.id.showTodayAccount);
			all.setChecked(true);
			System.out.println("all rows=" + list.getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Host.runServices();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog=" + (d == null ? null : shadowOf(d).getMessage()));
			System.out.println("NEXT: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		} finally {
			erp.stop();
		}
	}
}
