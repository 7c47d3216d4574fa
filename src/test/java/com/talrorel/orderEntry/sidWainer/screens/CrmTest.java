package com.talrorel.orderEntry.sidWainer.screens;

import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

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
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.StoreSelection;
import com.talrorel.orderEntry.sidWainer.activity.SurveyForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** The customer's contacts, account notes and survey forms. */
@RunWith(RobolectricTestRunner.class)
public class CrmTest {

	private ErpServer erp;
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

	private static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Hands the finished screen's result back to the screen that started it, and runs what that starts. */
	static void back(ActivityController<? extends Activity> from, Activity to) throws Exception {
		Activity done = from.get();
		assertTrue(done.isFinishing());
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		from.pause().stop().destroy();
		Host.runServices();
	}

	private JsonObject erpRecord(String list, String key, String value) {
		for (JsonElement e : erp.data().getAsJsonArray(list)) {
			if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void contactsAreDownloadedAndANewOneReachesTheErp() throws Exception {
		AccountInformation info = Path.accountInfo(home, "1001");
		ActivityController<Contacts> contacts = Path.open(info.findViewById(R.id.contacts));
		ListView list = (ListView) contacts.get().findViewById(R.id.contactList);
		assertEquals(1, list.getCount());
		assertEquals("Anna Reyes", text(list.getAdapter().getView(0, null, list), R.id.name));

		shadowOf(contacts.get()).clickMenuItem(R.id.newContact);
		ActivityController<ContactEdit> edit = Host.startNext();
		ContactEdit e = edit.get();
		((EditText) e.findViewById(R.id.firstName)).setText("Sam");
		shadowOf(e).clickMenuItem(R.id.save);
		assertEquals("Last name is empty", lastMessage());
		((EditText) e.findViewById(R.id.lastName)).setText("Ortiz");
		((EditText) e.findViewById(R.id.phone)).setText("217-555-0199");
		((EditText) e.findViewById(R.id.email)).setText("sam@cornermarket.example");
		shadowOf(e).clickMenuItem(R.id.save);
		back(edit, contacts.get());
		contacts.pause().resume();
		Host.runServices();

		assertEquals(2, list.getCount());
		JsonObject sent = erpRecord("contactList", "firstName", "Sam");
		assertEquals("Ortiz", sent.get("lastName").getAsString());
		assertEquals("1001", sent.get("access").getAsString());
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
		assertEquals(0, list.getCount());
		((SearchView) notes.get().findViewById(R.id.search)).setQuery("", true);

		// Reading one note.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AccountNoteDetail read = Host.<AccountNoteDetail>startNext().get();
		assertEquals("Prefers delivery before 9 am.", text(read, R.id.comment));
		assertEquals(View.GONE, read.findViewById(R.id.accountNoteInput).getVisibility());

		// Adding one: an empty note is refused.
		shadowOf(notes.get()).clickMenuItem(R.id.addNote);
		ActivityController<AccountNoteDetail> add = Host.startNext();
		shadowOf(add.get()).clickMenuItem(R.id.saveButton);
		assertEquals("Please enter your note", lastMessage());
		assertFalse(add.get().isFinishing());
		((EditText) add.get().findViewById(R.id.accountNoteInput)).setText("Wants a cooler rack.");
		shadowOf(add.get()).clickMenuItem(R.id.saveButton);
		back(add, notes.get());

		assertEquals(2, list.getCount());
		JsonObject sent = erpRecord("accountNotesList", "comment", "Wants a cooler rack.");
		assertEquals("1001", sent.get("customer").getAsString());
		assertEquals("RSMITH", sent.get("user").getAsString());
	}

	@Test
	public void surveyFormIsAnsweredSubmittedAndReadBackInHistory() throws Exception {
		StoreSelection stores = Path.accountMenu(home, "1001", "");
		ActivityController<SurveyForm> form = Path.pick(stores, R.id.surveyForm);
		LinearLayout layout = (LinearLayout) form.get().findViewById(R.id.formLayout);
		// Text, Phone and Numeric questions are text boxes; the Score question offers N/A and 1 to 5.
		EditText name = (EditText) layout.getChildAt(2);
		EditText phone = (EditText) layout.getChildAt(4);
		EditText facings = (EditText) layout.getChildAt(7);
		RadioGroup score = (RadioGroup) layout.getChildAt(9);
		assertEquals(6, score.getChildCount());
		facings.setText("12.5");
		assertEquals("", facings.getText().toString());
		facings.setText("12");

		shadowOf(form.get()).clickMenuItem(R.id.submit);
		assertEquals("You have not finished questions yet!", lastMessage());
		name.setText("Ann Lee");
		phone.setText("217-555-0111");
		shadowOf(form.get()).clickMenuItem(R.id.submit);
		assertEquals("You have not finished questions yet!", lastMessage());
		((RadioButton) score.getChildAt(4)).setChecked(true);
		shadowOf(form.get()).clickMenuItem(R.id.submit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
		AlertDialog reference = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reference", shadowOf(reference).getTitle().toString());
		reference.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReceivablesTest.idle();
		Host.runServices();
		assertTrue(form.get().isFinishing());

		JsonObject sent = erp.data().getAsJsonArray("completedForms").get(0).getAsJsonObject();
		assertEquals("1001", sent.getAsJsonObject("header").get("customer").getAsString());
		assertTrue(sent.toString(), sent.toString().contains("Ann Lee"));

		// History: the form opens read-only with its answers.
		shadowOf(stores).clickMenuItem(R.id.surveyFormHistory);
		FormHistory history = Host.<FormHistory>startNext().get();
		ListView list = (ListView) history.findViewById(R.id.historyList);
		assertEquals(1, list.getCount());
		assertEquals("1-Corner Market", text(list.getAdapter().getView(0, null, list), R.id.ref));
		assertFalse(text(list.getAdapter().getView(0, null, list), R.id.syncDate).equals("NEVER"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SurveyForm old = Host.<SurveyForm>startNext().get();
		LinearLayout answers = (LinearLayout) old.findViewById(R.id.formLayout);
		assertEquals("Ann Lee", ((EditText) answers.getChildAt(2)).getText().toString());
		assertFalse(answers.getChildAt(2).isFocusable());
		assertTrue(((RadioButton) ((RadioGroup) answers.getChildAt(9)).getChildAt(4)).isChecked());
	}
}
