/*
 * Edits the general and internal comments of one order line in a half-screen popup. onCreate takes
 * the OrderDetail parcel from the intent, opens OrderDetailDb and fills both fields.
 * checkButtonClick either cancels or saves the trimmed texts; on save it updates the database when
 * the line has a document id and returns the changed OrderDetail to the caller. The database is
 * closed in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class ProductComments extends TrackedActivity {
	
	
	private EditText generalNote;
	private EditText internalNote;
	private TextView internalNoteText;
	private OrderDetailDb orderDetailDb;
	private OrderDetail orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		S2kUtility.showHalfPopup(ProductComments.this, Gravity.TOP | Gravity.RIGHT);

		setContentView(R.layout.product_comments);

		Bundle b = getIntent().getExtras();
		orderDetail = b.getParcelable("orderDetail");

		openDatabases();

		generalNote = (EditText) findViewById(R.id.generalNote);
		internalNote = (EditText) findViewById(R.id.internalNote);
		internalNoteText = (TextView) findViewById(R.id.internalNoteText);
		
		generalNote.setText(orderDetail.getGeneralComments());
		internalNote.setText(orderDetail.getInternalComments());

		// Limit the length to 256
		generalNote.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });
		internalNote.setFilters(new InputFilter[] { new InputFilter.LengthFilter(256) });
		// The internal field and its label are hidden but still hold the loaded value, so OK
		// writes that value back changed only by trimming.
		internalNote.setVisibility(View.GONE);
		internalNoteText.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	/**
	 * Open databases
	 */
	private void openDatabases() {
		// open order detail database
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
	}

	/**
	 * Close database
	 */
	private void closeDatabases() {
		orderDetailDb.close();
	}

	/**
	 * Saves the edited comments and returns the order detail to the caller
	 */
	public void checkButtonClick(View v) {
		switch (v.getId()) {
		// Cancel finishes without setting a result, so the caller gets RESULT_CANCELED and no
		// changes.
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			
			orderDetail.setInternalComments(internalNote.getText().toString().trim());
			orderDetail.setGeneralComments(generalNote.getText().toString().trim());

			// Only lines with a non-empty document id are updated in the database. Other lines are
			// only returned to the caller.
			if (!orderDetail.getDocid().isEmpty()) {
				orderDetailDb.updateProductComment(orderDetail);
			}

			// The edited OrderDetail goes back under the same orderDetail key it arrived with.
			Bundle bundle = new Bundle();
			bundle.putParcelable("orderDetail", orderDetail);
			returnIntent.putExtras(bundle);
			finish();
			break;

		default:
			break;
		}
	}
}
