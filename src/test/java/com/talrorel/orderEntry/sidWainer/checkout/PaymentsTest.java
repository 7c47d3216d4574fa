/*
 * Checks payments taken on the order summary that Screens.summary() builds for customer 1001, with
 * 10.23 due. Each payment screen opens with next() and is filled and submitted. back() then
 * returns its result to the summary, whose paid total and balance are read. Deposits are checked
 * in the local Deposit table through DEPOSITS. Card and gift card submits need Host.runServices()
 * before their result shows.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.CashPayment;
import com.talrorel.orderEntry.sidWainer.activity.CheckPayment;
import com.talrorel.orderEntry.sidWainer.activity.CreditCardPayment;
import com.talrorel.orderEntry.sidWainer.activity.DepositInformation;
import com.talrorel.orderEntry.sidWainer.activity.GiftCardPayment;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import IDTech.MSR.uniMag.uniMagReader;

/** Payments taken on 1001's order summary (10.23 due): cash, check, card keyed or swiped, gift card. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * Selects the Deposit rows of 1001's current cart; most queries append a paymentType condition
	 * to pick out one payment.
	 */
	private static final String DEPOSITS = "customer='1001' and cart='@S2kShoppingCart'";

	private Screens s;
	private OrderSummary summary;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		summary = s.summary();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Sets an EditText's text directly, leaving it as typing would.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void cashGivesChangeAndCheckPaysPart() throws Exception {
		summary.findViewById(R.id.Check).performClick();
		CheckPayment check = s.next();
		type(check, R.id.tenderAmt, "4.00");
		type(check, R.id.checkNumber, "1234");
		check.findViewById(R.id.submit).performClick();
		s.back();
		assertEquals("4.00", Screens.text(summary, R.id.totalPaid));
		// The 4.00 check leaves 10.23 − 4.00 = 6.23 due.
		assertEquals("6.23", Screens.text(summary, R.id.balanceDue));

		summary.findViewById(R.id.Cash).performClick();
		CashPayment cash = s.next();
		assertEquals("$6.23", Screens.text(cash, R.id.balanceDue));
		type(cash, R.id.tenderAmt, "10");
		// A tender of 10 against the 6.23 left gives 10 − 6.23 = 3.77 in change.
		assertEquals("3.77", Screens.text(cash, R.id.change));
		cash.findViewById(R.id.submit).performClick();
		s.back();

		assertEquals("10.23", Screens.text(summary, R.id.totalPaid));
		assertEquals("0.00", Screens.text(summary, R.id.balanceDue));
		assertEquals("1234", Host.value("Deposit", "checkNumber", DEPOSITS + " and paymentType='Check'"));
		// The cash row records 6.23, the part applied to the balance, not the 10 handed over; it
		// is parsed to a double so its stored text format does not matter.
		assertEquals(6.23, Double.parseDouble(Host.value("Deposit", "tenderAmt", DEPOSITS + " and paymentType='Cash'")), 1e-9);

		summary.findViewById(R.id.totalPaid).performClick();
		DepositInformation deposits = s.next();
		ListView rows = deposits.findViewById(R.id.depositListView);
		// Two payment rows, check and cash, then a Total row at position 2.
		assertEquals(3, rows.getCount());
		assertEquals("Total", Screens.text(Screens.row(rows, 2), R.id.paymentType));
		assertEquals("$10.23", Screens.text(Screens.row(rows, 2), R.id.depositAmt));
	}

	/** Change: what is tendered over the balance; with overpay kept, none, and the whole tender is paid. */
	@Test
	public void cashChange() throws Exception {
		summary.findViewById(R.id.Cash).performClick();
		CashPayment cash = s.next();
		type(cash, R.id.tenderAmt, "5");
		// A tender of 5 is below the 10.23 balance, so the change stays 0.00 rather than going
		// negative.
		assertEquals("0.00", Screens.text(cash, R.id.change));
		type(cash, R.id.tenderAmt, "20");
		assertEquals("9.77", Screens.text(cash, R.id.change));
		((Switch) cash.findViewById(R.id.overPay)).setChecked(true);
		assertEquals("0.00", Screens.text(cash, R.id.change));
		cash.findViewById(R.id.submit).performClick();
		s.back();
		assertEquals("20.00", Screens.text(summary, R.id.totalPaid));
		// With overpay kept, the whole 20.00 counts as paid, so the balance becomes 10.23 − 20.00
		// = −9.77.
		assertEquals("-9.77", Screens.text(summary, R.id.balanceDue));
	}

	/** Keyed: a number that fails the check digit is declined, a good one approved. */
	@Test
	public void keyedCardDeclinedThenApproved() throws Exception {
		summary.findViewById(R.id.CreditCard).performClick();
		CreditCardPayment card = s.next();
		assertEquals(12, ((Spinner) card.findViewById(R.id.expiryMonth)).getCount());
		((Spinner) card.findViewById(R.id.expiryYear)).setSelection(1);
		// This number differs from the one typed after the decline only in its last digit.
		type(card, R.id.cardNumber, "4111111111111112");
		type(card, R.id.securityCode, "123");
		card.findViewById(R.id.submit).performClick();
		Host.runServices();
		assertEquals("Credit card authorization failed...", Screens.dialogMessage());
		// A decline stores no Deposit row for this cart.
		assertEquals(0, Host.count("Deposit", DEPOSITS));

		// Dismissing the dialog keeps the card screen on top, so the same screen is filled in and
		// submitted again.
		Screens.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		type(card, R.id.cardNumber, "4111111111111111");
		card.findViewById(R.id.submit).performClick();
		Host.runServices();
		s.back();

		assertEquals("0.00", Screens.text(summary, R.id.balanceDue));
		// The stored card number is masked to twelve asterisks followed by the last four digits.
		assertEquals("************1111", Host.value("Deposit", "lastFourDigits", DEPOSITS + " and paymentType='Credit Card'"));
		// After the two submits, the ERP's card authorization list holds two entries.
		assertEquals(2, s.erp.data().getAsJsonArray("cardAuthorizations").size());
	}

	@Test
	public void swipedCard() throws Exception {
		// The reader is in the audio jack.
		((AudioManager) summary.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		summary.findViewById(R.id.CreditCard).performClick();
		CreditCardPayment card = s.next();
		((Switch) card.findViewById(R.id.swipe)).setChecked(true);
		// Idling the main looper lets the screen post its swipe prompt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Order Total is $10.23, please swipe your card.", Screens.text(card, R.id.swipeMessage));

		// A misread ("%E") and a swipe without track 2 (";...?") are turned down; the reader waits again.
		for (String bad : new String[] {"%E?;E?", "%B4111111111111111^TEST/CARD^2912101?"}) {
			assertTrue(uniMagReader.swipeCard(bad));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Swipe error. Please try again.", Screens.text(card, R.id.cardReaderStatus));
			// No service is started for a rejected swipe.
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		}
		assertTrue(uniMagReader.swipeCard("%B4111111111111111^TEST/CARD^2912101?;4111111111111111=2912101?"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("%B4111111111111111^TEST/CARD^2912101?;4111111111111111=2912101?",
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getStringExtra("swipeData"));
		Host.runServices();
		s.back();

		assertEquals("0.00", Screens.text(summary, R.id.balanceDue));
		// The last four digits before the track-2 separator.
		assertEquals("************1111", Host.value("Deposit", "lastFourDigits", DEPOSITS + " and paymentType='Credit Card'"));
	}

	/** The 20.00 card can't cover 10.23 twice; the 150.00 one can. */
	@Test
	public void giftCards() throws Exception {
		summary.findViewById(R.id.giftCardPayment).performClick();
		GiftCardPayment gift = s.next();
		type(gift, R.id.tenderAmt, "25");
		type(gift, R.id.giftCard, "6000444455556666");
		gift.findViewById(R.id.submit).performClick();
		Host.runServices();
		assertEquals("Not enough balance", Screens.dialogMessage());
		// Card 6666 holds 20.00, short of the 25 tendered, so the payment is refused and the
		// card's balance is shown.
		assertEquals("$20.00", Screens.text(gift, R.id.remainAmt));

		Screens.answer(android.content.DialogInterface.BUTTON_POSITIVE);
		type(gift, R.id.tenderAmt, "10.23");
		type(gift, R.id.giftCard, "6000111122223333");
		gift.findViewById(R.id.submit).performClick();
		Host.runServices();
		s.back();
		assertEquals("0.00", Screens.text(summary, R.id.balanceDue));
		// The gift card number is kept in the Deposit row's checkNumber column.
		assertEquals("6000111122223333", Host.value("Deposit", "checkNumber", DEPOSITS + " and paymentType='GiftCard'"));
	}

	/** The 20.00 card pays this order; on the next order its 9.77 left can't pay 10. */
	@Test
	public void giftCardBalanceRunsOutOverTwoOrders() throws Exception {
		// Card 6666 pays the full 10.23, leaving 20.00 − 10.23 = 9.77 on it.
		payByGiftCard(summary, "10.23");
		s.back();
		s.submit("PO-1");
		s.next();
		s.pressBack();
		// accounts() taps the top screen's Accounts button, so these two back steps must leave
		// that screen on top for summary() to start a new order.
		s.pressBack();
		// 10 is more than the 9.77 left on the card.
		GiftCardPayment gift = payByGiftCard(s.summary(), "10");
		assertEquals("Not enough balance", Screens.dialogMessage());
		assertEquals("$9.77", Screens.text(gift, R.id.remainAmt));
	}

	/**
	 * Always uses card 6666 and leaves the gift card screen on top, so the caller reads its dialog
	 * or goes back itself.
	 */
	private GiftCardPayment payByGiftCard(OrderSummary order, String amount) throws Exception {
		order.findViewById(R.id.giftCardPayment).performClick();
		GiftCardPayment gift = s.next();
		type(gift, R.id.tenderAmt, amount);
		type(gift, R.id.giftCard, "6000444455556666");
		gift.findViewById(R.id.submit).performClick();
		Host.runServices();
		return gift;
	}
}
