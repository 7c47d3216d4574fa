/*
 * Logs in through the app's web service against a local ERP server and checks what the login
 * leaves behind. A good login stores the session, the user id in upper case, the user type and the
 * company name, and starts Home for route sales. Failed logins leave the session empty and start
 * nothing.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import erp.ErpServer;

/** Login through the real MyWebService against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyWebServiceLoginTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	@Test
	public void rightPasswordLogsInAndOpensHome() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		// The user id is typed in lower case. The stored id below is RSMITH, so the lower-case id
		// is accepted.
		Host.login(main, "rsmith", "route123");

		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		assertFalse(prefs.getSessionId().isEmpty());
		assertEquals("RSMITH", prefs.getUserId());
		assertEquals("S", prefs.getUserType());
		assertEquals("Harbor Fresh Foods", prefs.getCompanyInfo().getName());
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("RouteSales", false));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsTurnedDown() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		// A wrong password and an unknown user are tried one after the other on the same screen.
		Host.login(main, "RSMITH", "route124");
		Host.login(main, "NOBODY", "route123");

		assertEquals("", new MyPreferences(RuntimeEnvironment.getApplication()).getSessionId());
		// getNextStartedActivity is null because neither login started Home.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
