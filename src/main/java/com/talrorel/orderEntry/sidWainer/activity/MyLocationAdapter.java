/*
 * Shows each Inventory item of one list as a location row with name, code, on-hand quantity and an
 * editable order quantity, and writes what the user types back into that same list. getView fills
 * recycled rows through a ViewHolder stored as the row's tag. Each inflated row gets a
 * MyTextWatcher, which finds its item by the row's location code. The binding flag is set around
 * the adapter's own setText so the watcher ignores it. A key listener on the quantity field calls
 * submitOrderConfirmMsg on the context, so the context must be a SplitByLocation. That listener
 * compares against lastLocationCode, which only getView sets.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyLocationAdapter extends ArrayAdapter<Inventory>
{
	/**
	 * Same list object the constructor passes to the superclass, so setOrderQty on an element
	 * changes the data the adapter displays.
	 */
	private ArrayList<Inventory> inventoryList;
	private Context mContext;
	private String lastLocationCode;
	/**
	 * True only around the programmatic setText in getView, so MyTextWatcher.afterTextChanged
	 * returns at once for that change.
	 */
	private boolean binding;
	/**
	 * Up to two optional decimals, so 3.0 shows as "3" and, with HALF_UP, 1.125 shows as "1.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.##");
	
	public MyLocationAdapter(Context context, int textViewResourceId, ArrayList<Inventory> objects) {
		super(context, textViewResourceId, objects);
		this.inventoryList = objects;
		this.mContext = context;
		df.setRoundingMode(RoundingMode.HALF_UP);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		final ViewHolder holder;
		// Listeners are attached only when a row is first inflated; recycled rows keep them, and
		// the watcher reads the row's tag at edit time, so it updates whichever item the row shows
		// now.
		if (convertView == null) 
		{

		   LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   v = vi.inflate(R.layout.location_row, null);
		   holder = new ViewHolder();
		   holder.locationName = (TextView) v.findViewById(R.id.locName);
		   holder.locationCode = (TextView) v.findViewById(R.id.locCode);
		   holder.qty = (TextView) v.findViewById(R.id.qtyAvailable);
		   holder.splitQty = (EditText) v.findViewById(R.id.updateQty);
		   // The watcher is tied to the row view, not to a position, because one row view serves
		   // many positions as the list scrolls.
		   holder.splitQty.addTextChangedListener(new MyTextWatcher(v));
		   holder.splitQty.setOnKeyListener(this.myListener);
		   holder.bracket1 = (TextView) v.findViewById(R.id.textView3);
		   holder.bracket2 = (TextView) v.findViewById(R.id.textView4);
	       v.setTag(holder);
	    } 
		else 
		{
		   holder = (ViewHolder) v.getTag();
	    }
		
		Inventory inventory = inventoryList.get(position);
		if (inventory != null) 
		{
			holder.locationName.setText(inventory.getLocationName());
		    holder.locationCode.setText(inventory.getLocation());
		    // This holds the location of the last row in the list.
		    // The key listener submits only from that row.
		    this.lastLocationCode = inventoryList.get(inventoryList.size() - 1).getLocation();
		    holder.qty.setText(df.format(inventory.getOnhand()));
		    if (inventory.getOrderQty() > 0)
		    {
		    	// MyTextWatcher skips this setText, so the stored quantity keeps its full precision.
		    	// The cursor then goes to the end of the text.
		    	binding = true;
		    	holder.splitQty.setText(df.format(inventory.getOrderQty()));
		    	binding = false;
		    	holder.splitQty.setSelection(holder.splitQty.getText().length());
		    }
		    else
		    {
		    	// This setText is not guarded by binding, so the watcher runs and stores 0 for
		    	// this row's location, whose quantity was already 0 or less.
		    	holder.splitQty.setText("");
		    }
		}
		
		//request focus for first item
		if (position == 0)
		{
			// Only the row at position 0 asks for focus, so the first location's quantity field
			// starts active.
			holder.splitQty.requestFocus();
		}
		// Even positions get a light grey-pink background and odd positions white, giving
		// alternating stripes.
		if (position%2==0){
			v.setBackgroundColor(Color.rgb(238, 233, 233));
		}
		else{
			v.setBackgroundColor(Color.rgb(255,255,255));
		}
		
		// Both branches set colour and typeface because a recycled row may still carry the other
		// branch's styling.
		if (inventory.isDefaultLoc())
		{
			holder.locationName.setTextColor(getContext().getResources().getColor(R.color.blue));
			holder.locationCode.setTextColor(getContext().getResources().getColor(R.color.blue));
			holder.bracket1.setTextColor(getContext().getResources().getColor(R.color.blue));
			holder.bracket2.setTextColor(getContext().getResources().getColor(R.color.blue));
			holder.bracket1.setTypeface(null, Typeface.BOLD);
			holder.bracket2.setTypeface(null, Typeface.BOLD);
			holder.locationName.setTypeface(null, Typeface.BOLD);
			holder.locationCode.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			holder.locationName.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.locationCode.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.bracket1.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.bracket2.setTextColor(getContext().getResources().getColor(R.color.black));
			holder.bracket1.setTypeface(null, Typeface.NORMAL);
			holder.bracket2.setTypeface(null, Typeface.NORMAL);
			holder.locationName.setTypeface(null, Typeface.NORMAL);
			holder.locationCode.setTypeface(null, Typeface.NORMAL);			
		}
		
		return v;
	}
	
	/**
	 * Cached child views of one row, stored with setTag so findViewById runs once per inflated
	 * row.
	 */
	public static class ViewHolder 
	{
		public TextView locationName;
		public TextView locationCode;
		public TextView qty;
		public EditText splitQty;
		public TextView bracket1;
		public TextView bracket2;
	}
	
	private class MyTextWatcher implements TextWatcher 
	{
		 
	    private View view;
	 
	    private MyTextWatcher(View view)
	    {
	        this.view = view;
	    }
	 
	    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
	    {
	    }
	 
	    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
	    {
	    }
	 
	    /**
	     * Empty or blank text counts as 0, as does text that is not a number.
	     */
	    public void afterTextChanged(Editable editable)
	    {
	    	if (binding)
	    	{
	    		return;
	    	}
	    	String orderQtyTextView = editable.toString().trim();
	    	double orderQty = 0;
	    	if (!orderQtyTextView.equals(""))
	    	{
	    		try
	    		{
	    			orderQty = Double.valueOf(orderQtyTextView);
	    		}
	    		catch (NumberFormatException e)
	    		{
	    			orderQty = 0;
	    		}
	    	}
	    	// Matches case-insensitively on the row's code and updates only the first item with
	    	// that location.
	    	String locCodeTextView = ((ViewHolder) view.getTag()).locationCode.getText().toString().trim();
            Inventory inventory = new Inventory();
            
            int i = 0;
            // On a match, i keeps the matched index, and set writes back the same object
            // setOrderQty already changed.
            for (i = 0; i < inventoryList.size(); i++)
            {
            	inventory = inventoryList.get(i);
            	if (inventory.getLocation().equalsIgnoreCase(locCodeTextView))
            	{
            		inventory.setOrderQty(orderQty);
            		break;
            	}
            }
            inventoryList.set(i, inventory);
	    }
	}
	
	private View.OnKeyListener myListener = new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Expects the quantity field's direct parent to be the row view that carries the
			// ViewHolder tag.
			ViewHolder holder = (ViewHolder) ((View)v.getParent()).getTag();
			// Submits only from the last row, never while Shift is held. Key codes 3 and 6
			// count on any action, and Enter only on ACTION_DOWN.
			if (lastLocationCode.equals(holder.locationCode.getText().toString()) && (keyCode == 3 || keyCode == 6 || (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) && !event.isShiftPressed())
			{
				//submit confirm msg
				((SplitByLocation)mContext).submitOrderConfirmMsg();
			}
			// Returning false leaves the key to the EditText's normal handling, even after a
			// submit.
			return false;
		}
	};
}
