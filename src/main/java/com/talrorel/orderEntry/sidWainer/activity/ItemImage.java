/*
 * Shows one item's picture with its item number, two descriptions and pack text, all passed as
 * intent extras, in a popup window with an up button that closes it. Universal Image Loader
 * fetches the picture from the given URL into a zoomable view, and when loading completes the
 * listener swaps in a rescaled copy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class ItemImage extends Activity {
	private ZoomableImageView itemImageView;
	private TextView itemNumberTextView, desc1TextView, desc2TextView, packTextView;
	private String imageURL, itemNo, desc1, desc2, packageDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.item_image);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Assumes the window has an action bar; the home arrow is handled in onOptionsItemSelected
		// by finishing the activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		this.imageURL = extras.getString("url");
		this.itemNo = extras.getString("itemNumber");
		this.desc1 = extras.getString("desc1");
		this.desc2 = extras.getString("desc2");
		this.packageDesc = extras.getString("packageDesc");

		viewSetup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The settings item is consumed without any action.
			case R.id.action_settings:
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void viewSetup() {
		this.itemImageView = (ZoomableImageView)findViewById(R.id.imageView);
		this.itemNumberTextView = (TextView) findViewById(R.id.itemNo);
		this.desc1TextView = (TextView) findViewById(R.id.desc1);
		this.desc2TextView = (TextView) findViewById(R.id.desc2);
		this.packTextView = (TextView) findViewById(R.id.packageDesc);

		this.itemNumberTextView.setText(this.itemNo);
		this.desc1TextView.setText(this.desc1);
		this.desc2TextView.setText(this.desc2);
		this.packTextView.setText(this.packageDesc);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader sets its own bitmap first; the listener then replaces it, so what the user
		// ends up seeing is the scaled copy.
		imageLoader.displayImage(this.imageURL, this.itemImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				//Resizing the imageView
				// Scales to a fixed 600 x 600 with filtering, whatever the source shape. For example, a
				// 1200 x 800 source loses its aspect ratio.
				Bitmap finalBitmap = Bitmap.createScaledBitmap(loadedImage, 600, 600, true);
				itemImageView.setImageBitmap(finalBitmap);
			}
		});
	}
}
