/*
 * Collects a signature drawn with a finger and returns it as text. The activity's buttons clear
 * the pad, cancel, or, once something has been drawn, ask the Pad to render itself to a PNG. The
 * Pad adds every stroke to a single Path and records whether any line segment has been added, and
 * the Done check relies on that flag.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talrorel.orderEntry.sidWainer.R;

import java.io.ByteArrayOutputStream;

/**
 * The customer signs on the pad with a finger. Done returns RESULT_OK with "signatureData", the
 * signature as a PNG in Base64 (DEFAULT), which the receipts decode with BitmapFactory. Cancel or
 * Back returns RESULT_CANCELED.
 */
public class SignatureCapture extends TrackedActivity {

	private Pad signaturePad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_capture);
		signaturePad = (Pad) findViewById(R.id.signaturePad);
	}

	public void checkButtonClick(View v) {
		int id = v.getId();
		if (id == R.id.clear) {
			signaturePad.clear();
		} else if (id == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.done) {
			// While the pad is empty, Done only shows a prompt, so an empty signature is never
			// returned.
			if (signaturePad.isEmpty()) {
				Toast.makeText(this, "Please sign first.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("signatureData", signaturePad.getSignaturePng());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * The drawing surface: black strokes on white, kept as one path.
	 */
	public static class Pad extends View {

		private final Path path = new Path();
		private final Paint paint = new Paint();
		/**
		 * Set to false by the first line segment and set back to true only by clear().
		 */
		private boolean empty = true;

		public Pad(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(4f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A down event starts a new stroke without drawing anything; move and up events extend
			// it, so even a tap (down then up) leaves a dot and counts as signed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_UP) {
				path.lineTo(event.getX(), event.getY());
				empty = false;
			}
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			empty = true;
			invalidate();
		}

		boolean isEmpty() {
			return empty;
		}

		String getSignaturePng() {
			// The bitmap takes the view's current size, and draw() paints the white background as
			// well, so the PNG is opaque; the quality value of 100 has no effect because PNG is
			// lossless.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		}
	}
}
