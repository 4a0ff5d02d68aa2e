/*
 * Runs the app as the launcher would and prints what appears after each step: new toasts, a newly
 * shown dialog, activities or links opened, and whether the screen closes. Taps come from the taps
 * property, separated by commas. Each tap is a view id name or, when no id has that name, the text
 * of a button on the last dialog printed. look lets the app settle, and it keeps count of the
 * toasts already printed so each toast is printed once.
 */
package com.my.Stickdefenders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Starts the app from its launcher entry and prints what a person sees; -Dtaps=linear2,... taps views or dialog buttons. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	
	/**
	 * Index of the first toast that has not been printed yet.
	 */
	private int toasts;
	/**
	 * The last dialog printed; compared by identity, so the same dialog is never printed twice.
	 */
	private AlertDialog dialog;
	
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		System.out.println("launcher opens " + launch.getComponent().getClassName());
		// Builds whichever activity the manifest marks as the launcher and passes it the launch
		// intent.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		look(activity);
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty()) continue;
			System.out.println("tap " + tap);
			// getIdentifier gives 0 when no view id has this name, which switches the tap to a
			// dialog button.
			int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
			if (id != 0) activity.findViewById(id).performClick();
			else for (int which = AlertDialog.BUTTON_POSITIVE; which >= AlertDialog.BUTTON_NEGATIVE; which--) {
				if (tap.equals(dialog.getButton(which).getText().toString())) dialog.getButton(which).performClick();
			}
			look(activity);
		}
	}
	
	private void look(Activity activity) throws Exception {
		// 20 rounds of 50 ms is about one second of sleeping, with the main looper run after each
		// round.
		for (int k = 0; k < 20; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			// The toast text is read from the shadow's text field by reflection.
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
		}
		// Drains every queued intent; an intent without a component, such as a link, is printed as
		// its action and data.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("opens: " + (next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData()) + " url=" + next.getStringExtra("url"));
		}
		if (activity.isFinishing()) System.out.println("the app closes");
	}
}
