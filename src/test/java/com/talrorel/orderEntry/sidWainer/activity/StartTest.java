/*
 * Tests launch, login, logout and Home's navigation with Robolectric while an ErpServer answers
 * requests. Outcomes are read from MyPreferences, rebuilt from the application on each prefs call,
 * and from Robolectric's records of toasts, started activities and services. loginToHome and open
 * chain the same steps: a tap, Host.startNext to create the screen that tap requested, and
 * Host.runServices so that screen's service work is done before the asserts run. Each screen that
 * eachHomeEntryOpensItsScreen opens is destroyed before the next tap.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import erp.ErpServer;

/** The start: login screen, Home and the screens Home opens, with the real MyWebService and the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	private static MyPreferences prefs() {
		return new MyPreferences(RuntimeEnvironment.getApplication());
	}

	private static Home loginToHome() throws Exception {
		// A correct login requests Home, which startNext then creates.
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "RSMITH", "route123");
		return Host.<Home>startNext().get();
	}

	/** Taps a view and starts the screen it asked for. */
	private static <T extends android.app.Activity> ActivityController<T> open(View view) throws Exception {
		view.performClick();
		// startNext creates the activity the tap asked for. runServices then lets services that
		// screen started finish before callers inspect it.
		ActivityController<T> screen = Host.startNext();
		Host.runServices();
		return screen;
	}

	@Test
	public void rightPasswordStoresSessionAndShowsHome() throws Exception {
		Home home = loginToHome();

		// A successful login leaves a non-blank session id in preferences.
		assertFalse(prefs().getSessionId().trim().isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.routeSales).getVisibility());
	}

	@Test
	public void wrongPasswordOrEmptyUserIdKeepsLoginScreen() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "RSMITH", "wrong");
		assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
		Host.login(main, "", "route123");

		// Both failures showed the same toast, two in all. The session id stays empty and no
		// activity was started, so the login screen stays up.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Authentication Failed!", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getSessionId());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void startWhileLoggedInShowsHomeWithoutLogin() throws Exception {
		loginToHome();

		// With the session from the earlier login, the launcher's MainActivity forwards straight
		// to Home and starts no service.
		Host.start(Host.launcher());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void logoutClosesTheAppAndNextStartShowsLogin() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "RSMITH", "route123");
		Home home = Host.<Home>startNext().get();

		home.findViewById(R.id.logoutBtn).performClick();
		// Idling the main looper runs the work the logout tap posted. Only after that are Home and
		// the login screen finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(main.isFinishing());
		assertTrue(prefs().isLoggedOut());

		MainActivity again = Host.<MainActivity>start(Host.launcher()).get();
		// After logout, the launcher keeps the login screen and forwards nowhere.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	@Test
	public void eachHomeEntryOpensItsScreen() throws Exception {
		Home home = loginToHome();
		// buttons and screens are parallel arrays: buttons[i] must open screens[i], so entries are
		// added in pairs.
		int[] buttons = {R.id.accountsBtn, R.id.createAccountBtn, R.id.dataSyncBtn, R.id.salesSummaryBtn,
				R.id.messageBtn, R.id.preferencesBtn, R.id.printerSetupBtn, R.id.aboutBtn};
		Class<?>[] screens = {StoreSelection.class, CreateAccount.class, DataSync.class, SalesSummary.class,
				Message.class, UserPreferences.class, ZebraPrinterSetup.class, AboutMe.class};
		for (int i = 0; i < buttons.length; i++) {
			ActivityController<?> screen = open(home.findViewById(buttons[i]));
			assertEquals(screens[i], screen.get().getClass());
			// The while loop below drains every pending start request. This keeps a later
			// getNextStartedActivity in this test from seeing one left over.
			screen.pause().stop().destroy();
			// drop what the screen started in turn (StoreSelection starts DataSync)
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}

		// Each truck row: the screen and its history, with the row's type.
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.routeSales);
		// Index 0 of routeSales is skipped. Each later row has a load button at child 0, whose tag
		// holds the type, and a history button at child 1, and both screens must receive that type
		// as the intent extra.
		for (int i = 1; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			String type = (String) row.getChildAt(0).getTag();
			ActivityController<?> load = open(row.getChildAt(0));
			assertEquals(LoadVerification.class, load.get().getClass());
			assertEquals(type, load.get().getIntent().getStringExtra("type"));
			load.pause().stop().destroy();
			ActivityController<?> history = open(row.getChildAt(1));
			assertEquals(LoadHistory.class, history.get().getClass());
			assertEquals(type, history.get().getIntent().getStringExtra("type"));
			history.pause().stop().destroy();
		}
	}

	@Test
	public void preferenceIsKeptAfterLeavingTheScreen() throws Exception {
		Home home = loginToHome();
		ActivityController<UserPreferences> preferences = open(home.findViewById(R.id.preferencesBtn));
		// Tapping radio30 stores 30 days of history to keep. Reopening the screen must show it
		// checked again.
		preferences.get().findViewById(R.id.radio30).performClick();
		preferences.pause().stop().destroy();

		assertEquals(30, prefs().getDaysKeepHistory());
		preferences = open(home.findViewById(R.id.preferencesBtn));
		assertTrue(((RadioButton) preferences.get().findViewById(R.id.radio30)).isChecked());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Home home = loginToHome();
		ActivityController<AboutMe> about = open(home.findViewById(R.id.aboutBtn));

		assertEquals("Version: 3.4.7", ((TextView) about.get().findViewById(R.id.versionText)).getText().toString());
	}
}
