/*
 * Drives the customer screens against an ERP server started for each test: contacts, account notes
 * and survey forms. It checks both what the screens show and which records the ERP holds
 * afterwards. setUp starts the ERP and Home, and tearDown stops the ERP. Screens are reached
 * through Path, each newly started screen is taken with Host.startNext, and back hands a finished
 * screen's result to the screen that started it. The tests run Host.runServices before reading
 * erp.data(). erpRecord, form, confirm and history are steps shared by several tests.
 */
package com.talrorel.orderEntry.sidWainer.screens;

import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.AccountInformation;
import com.talrorel.orderEntry.sidWainer.activity.AccountNoteDetail;
import com.talrorel.orderEntry.sidWainer.activity.AccountNotes;
import com.talrorel.orderEntry.sidWainer.activity.ContactEdit;
import com.talrorel.orderEntry.sidWainer.activity.Contacts;
import com.talrorel.orderEntry.sidWainer.activity.FormHistory;
import com.talrorel.orderEntry.sidWainer.activity.FormSelection;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.SignatureCapture;
import com.talrorel.orderEntry.sidWainer.activity.StoreSelection;
import com.talrorel.orderEntry.sidWainer.activity.SurveyForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import erp.ErpServer;

/** The customer's contacts, account notes and survey forms. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

	/**
	 * The ERP started fresh in setUp; erpRecord and the survey tests read what the app sent
	 * through its data().
	 */
	private ErpServer erp;
	/**
	 * Home screen every Path walk starts from.
	 */
	private Home home;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
		home = Host.home();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/**
	 * Message of the most recent alert dialog, used to read the validation text after a refused
	 * save or submit.
	 */
	private static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Hands the finished screen's result back to the screen that started it, and runs what that starts. */
	static void back(ActivityController<? extends Activity> from, Activity to) throws Exception {
		Activity done = from.get();
		// The screen must already be finishing, or it has set no final result to hand back.
		assertTrue(done.isFinishing());
		// Delivers the finished screen's starting intent, result code and result intent to the
		// caller, as the platform would on return.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		// The finished screen is then taken through the rest of its lifecycle so it no longer
		// counts as open.
		from.pause().stop().destroy();
		Host.runServices();
	}

	private JsonObject erpRecord(String list, String key, String value) {
		for (JsonElement e : erp.data().getAsJsonArray(list)) {
			// The has check skips records without the key, so get never returns null here; the
			// first match wins and null comes back when nothing matches.
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The account's Survey Form: FormSelection lists the two forms, and the one picked opens. */
	private static ActivityController<SurveyForm> form(StoreSelection stores, String description) throws Exception {
		ListView forms = (ListView) Path.<FormSelection>pick(stores, R.id.surveyForm).get().findViewById(R.id.formList);
		// Exactly two forms must be offered to this account.
		assertEquals(2, forms.getCount());
		// Index 0 if the first row's label equals the description, otherwise 1. For example,
		// "Delivery Check" is not the first row's label, so the second row is clicked.
		int i = text(forms.getAdapter().getView(0, null, forms), R.id.selectOption).equals(description) ? 0 : 1;
		forms.performItemClick(forms.getAdapter().getView(i, null, forms), i, 0);
		return Host.startNext();
	}

	/** Confirms the submit and takes the offered reference. */
	private static void confirm(SurveyForm form) {
		shadowOf(form).clickMenuItem(R.id.submit);
		// Positive button of the submit confirmation; idle lets its posted work run so the
		// Reference dialog exists before it is looked up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
		AlertDialog reference = ShadowAlertDialog.getLatestAlertDialog();
		// The second dialog must be titled Reference; accepting it completes the submit.
		assertEquals("Reference", shadowOf(reference).getTitle().toString());
		reference.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
	}

	/** The store's Form History: its one form, opened read-only. */
	private static LinearLayout history(StoreSelection stores) throws Exception {
		shadowOf(stores).clickMenuItem(R.id.surveyFormHistory);
		FormHistory history = Host.<FormHistory>startNext().get();
		ListView list = (ListView) history.findViewById(R.id.historyList);
		assertEquals(1, list.getCount());
		// One entry only, the form just submitted, with its reference text.
		assertEquals("1-Corner Market", text(list.getAdapter().getView(0, null, list), R.id.ref));
		// A sync date other than NEVER shows the form was sent before history is read.
		assertFalse(text(list.getAdapter().getView(0, null, list), R.id.syncDate).equals("NEVER"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Opening the entry starts a SurveyForm; its form layout holds the saved answers.
		return (LinearLayout) Host.<SurveyForm>startNext().get().findViewById(R.id.formLayout);
	}

	@Test
	public void contactsAreDownloadedAndANewOneReachesTheErp() throws Exception {
		AccountInformation info = Path.accountInfo(home, "1001");
		ActivityController<Contacts> contacts = Path.open(info.findViewById(R.id.contacts));
		ListView list = (ListView) contacts.get().findViewById(R.id.contactList);
		// One contact comes from the download.
		assertEquals(1, list.getCount());
		assertEquals("Anna Reyes", text(list.getAdapter().getView(0, null, list), R.id.name));

		shadowOf(contacts.get()).clickMenuItem(R.id.newContact);
		ActivityController<ContactEdit> edit = Host.startNext();
		ContactEdit e = edit.get();
		((EditText) e.findViewById(R.id.firstName)).setText("Sam");
		shadowOf(e).clickMenuItem(R.id.save);
		// Saving with only a first name is refused with this message, and the screen stays open
		// for the rest of the fields.
		assertEquals("Last name is empty", lastMessage());
		((EditText) e.findViewById(R.id.lastName)).setText("Ortiz");
		((EditText) e.findViewById(R.id.phone)).setText("217-555-0199");
		((EditText) e.findViewById(R.id.email)).setText("sam@cornermarket.example");
		((Spinner) e.findViewById(R.id.contactMethodSpinner)).setSelection(2);
		// Second save, now with every field filled.
		shadowOf(e).clickMenuItem(R.id.save);
		back(edit, contacts.get());
		// The list screen is paused and resumed, then services run; the same list view is then
		// expected to show two rows and the ERP to hold the new contact.
		contacts.pause().resume();
		Host.runServices();

		assertEquals(2, list.getCount());
		JsonObject sent = erpRecord("contactList", "firstName", "Sam");
		assertEquals("Ortiz", sent.get("lastName").getAsString());
		// Spinner position 2 was sent as Email.
		assertEquals("Email", sent.get("contactMethod").getAsString());
		assertEquals("1001", sent.get("access").getAsString());
		// The new contact gets sequence 2, following the one downloaded contact.
		assertEquals("2", sent.get("contactSeq").getAsString());
	}

	@Test
	public void accountNotesAreReadSearchedAndAdded() throws Exception {
		AccountInformation info = Path.accountInfo(home, "1001");
		ActivityController<AccountNotes> notes = Path.open(info.findViewById(R.id.accountNote));
		ListView list = (ListView) notes.get().findViewById(R.id.noteList);
		assertEquals(1, list.getCount());
		assertEquals("Prefers delivery before 9 am.", text(list.getAdapter().getView(0, null, list), R.id.note));
		((SearchView) notes.get().findViewById(R.id.search)).setQuery("oat", true);
		// No note contains "oat", so the filtered list is empty; the empty query below restores
		// the full list.
		assertEquals(0, list.getCount());
		((SearchView) notes.get().findViewById(R.id.search)).setQuery("", true);

		// Reading one note.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AccountNoteDetail read = Host.<AccountNoteDetail>startNext().get();
		assertEquals("Prefers delivery before 9 am.", text(read, R.id.comment));
		// A note opened for reading hides the input box.
		assertEquals(View.GONE, read.findViewById(R.id.accountNoteInput).getVisibility());

		// Adding one: an empty note is refused.
		shadowOf(notes.get()).clickMenuItem(R.id.addNote);
		ActivityController<AccountNoteDetail> add = Host.startNext();
		shadowOf(add.get()).clickMenuItem(R.id.saveButton);
		// Saving an empty note is refused with this message, and the screen does not finish.
		assertEquals("Please enter your note", lastMessage());
		assertFalse(add.get().isFinishing());
		((EditText) add.get().findViewById(R.id.accountNoteInput)).setText("Wants a cooler rack.");
		shadowOf(add.get()).clickMenuItem(R.id.saveButton);
		// Hands the saved note back to the notes list, which then shows two rows.
		back(add, notes.get());

		assertEquals(2, list.getCount());
		JsonObject sent = erpRecord("accountNotesList", "comment", "Wants a cooler rack.");
		assertEquals("1001", sent.get("customer").getAsString());
		// The note reaches the ERP under the account's customer and the user RSMITH.
		assertEquals("RSMITH", sent.get("user").getAsString());
	}

	/** Opening the notes of 1003, which has none, leaves the other customers' notes on the device. */
	@Test
	public void notesOfACustomerWithoutNotesLeaveTheOthers() throws Exception {
		AccountInformation info = Path.accountInfo(home, "1003");
		ActivityController<AccountNotes> notes = Path.open(info.findViewById(R.id.accountNote));
		assertEquals(0, ((ListView) notes.get().findViewById(R.id.noteList)).getCount());
		// Notes stored for 1001 and 1002 must still number two after 1003's empty notes screen has
		// loaded.
		assertEquals(2, Host.count("AccountNote", "customer IN ('1001', '1002')"));
	}

	@Test
	public void surveyFormIsAnsweredSubmittedAndReadBackInHistory() throws Exception {
		StoreSelection stores = Path.accountMenu(home, "1001", "");
		ActivityController<SurveyForm> form = form(stores, "Store Visit Survey");
		LinearLayout layout = (LinearLayout) form.get().findViewById(R.id.formLayout);
		// Text, Phone and Numeric questions are text boxes; the Score question offers N/A and 1 to 5.
		EditText name = (EditText) layout.getChildAt(2);
		EditText phone = (EditText) layout.getChildAt(4);
		EditText facings = (EditText) layout.getChildAt(7);
		RadioGroup score = (RadioGroup) layout.getChildAt(9);
		// Six radio buttons: N/A plus the five scores.
		assertEquals(6, score.getChildCount());
		facings.setText("12.5");
		// A decimal value is not kept: the Numeric box is left empty, so only whole numbers are
		// taken.
		assertEquals("", facings.getText().toString());
		facings.setText("12");

		shadowOf(form.get()).clickMenuItem(R.id.submit);
		// Refused while name, phone and score are unanswered.
		assertEquals("You have not finished questions yet!", lastMessage());
		name.setText("Ann Lee");
		phone.setText("217-555-0111");
		shadowOf(form.get()).clickMenuItem(R.id.submit);
		// Still refused with name and phone filled, because the score is unanswered.
		assertEquals("You have not finished questions yet!", lastMessage());
		((RadioButton) score.getChildAt(4)).setChecked(true);
		// With the score checked, the submit goes through and the Reference step is accepted.
		confirm(form.get());
		Host.runServices();
		// The form finishes once the services have sent it.
		assertTrue(form.get().isFinishing());

		// The first completed form in the ERP carries the customer in its header and the typed
		// answer in its body.
		JsonObject sent = erp.data().getAsJsonArray("completedForms").get(0).getAsJsonObject();
		assertEquals("1001", sent.getAsJsonObject("header").get("customer").getAsString());
		assertTrue(sent.toString(), sent.toString().contains("Ann Lee"));

		// History: the form opens read-only with its answers.
		LinearLayout answers = history(stores);
		assertEquals("Ann Lee", ((EditText) answers.getChildAt(2)).getText().toString());
		// An answer that cannot take focus cannot be edited: history opens the form read-only.
		assertFalse(answers.getChildAt(2).isFocusable());
		assertTrue(((RadioButton) ((RadioGroup) answers.getChildAt(9)).getChildAt(4)).isChecked());
	}

	@Test
	public void secondFormTakesEveryOtherQuestionTypeAndASignature() throws Exception {
		StoreSelection stores = Path.accountMenu(home, "1001", "");
		ActivityController<SurveyForm> form = form(stores, "Delivery Check");
		LinearLayout layout = (LinearLayout) form.get().findViewById(R.id.formLayout);
		// Yes/No (no N/A), Date, Time, State, Country and Email, each after its label.
		((RadioButton) ((RadioGroup) layout.getChildAt(2)).getChildAt(0)).setChecked(true);
		// Tapping the Date field opens a date picker. Month 0 is January, so 2099, 0, 15 is shown
		// in history as Thursday, Jan 15, 2099.
		layout.getChildAt(4).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2099, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
		// Tapping the Time field opens a time picker; 14:30 is shown as 02:30 PM.
		layout.getChildAt(6).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
		((Spinner) layout.getChildAt(8)).setSelection(3);
		((Spinner) layout.getChildAt(10)).setSelection(1);
		((EditText) layout.getChildAt(12)).setText("anna@cornermarket.example");
		// After the Reference step this form does not finish yet.
		confirm(form.get());

		// The form asks for the signature before it is saved and sent.
		Intent sign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignatureCapture.class.getName(), sign.getComponent().getClassName());
		// Returning RESULT_OK with a signatureData extra gives the form its signature; the same
		// string arrives in the ERP header unchanged.
		shadowOf(form.get()).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("signatureData", "c2lnbmVk"));
		Host.runServices();
		// Only after the signature and the services does the form finish and reach the ERP.
		assertTrue(form.get().isFinishing());
		JsonObject sent = erp.data().getAsJsonArray("completedForms").get(0).getAsJsonObject();
		assertEquals("c2lnbmVk", sent.getAsJsonObject("header").get("signature").getAsString());
		assertTrue(sent.toString(), sent.toString().contains("\"answer\":\"WI\""));

		// History: the form opens read-only with its answers.
		LinearLayout answers = history(stores);
		assertTrue(((RadioButton) ((RadioGroup) answers.getChildAt(2)).getChildAt(0)).isChecked());
		assertEquals("Thursday, Jan 15, 2099", ((TextView) answers.getChildAt(4)).getText().toString());
		assertEquals("02:30 PM", ((TextView) answers.getChildAt(6)).getText().toString());
		assertEquals("Wisconsin", ((Spinner) answers.getChildAt(8)).getSelectedItem());
		assertEquals("United States", ((Spinner) answers.getChildAt(10)).getSelectedItem());
		assertEquals("anna@cornermarket.example", ((EditText) answers.getChildAt(12)).getText().toString());
	}
}
