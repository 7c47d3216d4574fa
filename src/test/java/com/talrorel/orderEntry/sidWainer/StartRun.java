package com.talrorel.orderEntry.sidWainer;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import erp.ErpServer;

/**
 * The start runner (README): the ERP stand-in, then the app from the manifest's launcher intent,
 * login as the stand-in's first user, Home and each screen Home opens, then logout and a new
 * start. Each screen shown is saved as target/screens/NN-name.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	private int shot = 0;
	private Dialog lastDialog;

	@Test
	public void run() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			ActivityController<Activity> main = Host.start(Host.launcher());
			show(main.get());

			JsonObject user = erp.data().getAsJsonArray("users").get(0).getAsJsonObject();
			Host.login(main.get(), user.get("userId").getAsString(), user.get("password").getAsString());
			ActivityController<Activity> home = Host.startNext();
			show(home.get());

			for (View button : buttons(home.get().findViewById(R.id.routeSales).getRootView())) {
				if (button.getVisibility() != View.VISIBLE || button.getId() == R.id.logoutBtn) {
					continue;
				}
				button.performClick();
				// The screen, and any screen it starts in turn, with the services they start.
				ActivityController<Activity> screen;
				while ((screen = Host.startNext()) != null) {
					Host.runServices();
					show(screen.get());
					screen.pause().stop().destroy();
				}
			}

			home.get().findViewById(R.id.logoutBtn).performClick();
			Host.runServices();
			show(Host.start(Host.launcher()).get());
		} finally {
			erp.stop();
		}
	}

	/** Saves the activity's screen, and the dialog over it when a new one shows. */
	private void show(Activity activity) throws Exception {
		String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
		Host.saveScreen(activity.getWindow().getDecorView(), name);
		System.out.println("screen " + name + ": " + (activity.getActionBar() == null ? activity.getTitle() : activity.getActionBar().getTitle()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
			lastDialog = dialog;
			Host.saveScreen(dialog.getWindow().getDecorView(), name + "-dialog");
		}
	}

	private static java.util.List<View> buttons(View root) {
		java.util.List<View> list = new java.util.ArrayList<View>();
		if (root instanceof android.widget.Button) {
			list.add(root);
		} else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(buttons(((ViewGroup) root).getChildAt(i)));
			}
		}
		return list;
	}
}
