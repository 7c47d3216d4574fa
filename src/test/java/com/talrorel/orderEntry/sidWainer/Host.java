package com.talrorel.orderEntry.sidWainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import erp.ErpServer;

/**
 * The host's part of a run under Robolectric, shared by the tests and the start runner: start the
 * ERP stand-in, start an activity from an intent the app (or the launcher) made, run the services
 * the app started through their real classes, log in on the login screen, save a screen as a PNG,
 * and read the app's tables.
 */
public final class Host {

	private Host() {
	}

	/** The ERP stand-in on the port of R.string.serviceURL, with its data file loaded fresh. */
	public static ErpServer startErp() throws Exception {
		return ErpServer.start(8765);
	}

	/** The manifest's launcher intent, on a device that has an ANDROID_ID (Robolectric's has none). */
	public static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Starts the activity the app asked for last (null when it asked for none). */
	public static <T extends Activity> ActivityController<T> startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : Host.<T>start(intent);
	}

	/** Runs each service the app started through its real class, delivering the broadcasts after each. */
	public static void runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).destroy();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Types the user id and password on the login screen, taps Login and runs the login service. */
	public static void login(Activity main, String userId, String password) throws Exception {
		((EditText) main.findViewById(R.id.userId)).setText(userId);
		((EditText) main.findViewById(R.id.password)).setText(password);
		main.findViewById(R.id.login).performClick();
		runServices();
	}

	/** Draws a window's root view at the screen's size into target/screens/NAME.png (needs GraphicsMode NATIVE). */
	public static File saveScreen(View root, String name) throws Exception {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Logged in as the route rep (RSMITH) with the data downloaded, on Home. */
	public static Home home() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "RSMITH", "route123");
		Home home = Host.<Home>startNext().get();
		home.findViewById(R.id.dataSyncBtn).performClick();
		ActivityController<Activity> sync = Host.startNext();
		Host.runServices();
		// Data Sync closes itself when all is loaded, and Android destroys it with its receiver.
		sync.pause().stop().destroy();
		return home;
	}

	/** A value of the first row the query gives, in whichever of the app's databases holds the table. */
	public static String value(String table, String column, String where, String... args) {
		Application app = RuntimeEnvironment.getApplication();
		for (String name : app.databaseList()) {
			if (name.endsWith("-journal")) {
				continue;
			}
			SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try (Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] {table})) {
				if (!t.moveToFirst()) {
					continue;
				}
				try (Cursor c = db.rawQuery("SELECT " + column + " FROM " + table + (where == null ? "" : " WHERE " + where), args)) {
					return c.moveToFirst() ? c.getString(0) : null;
				}
			} finally {
				db.close();
			}
		}
		throw new AssertionError("no table " + table);
	}

	public static int count(String table, String where, String... args) {
		return Integer.parseInt(value(table, "count(*)", where, args));
	}
}
