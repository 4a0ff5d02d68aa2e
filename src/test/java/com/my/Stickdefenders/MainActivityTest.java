/*
 * Robolectric tests that drive MainActivity against a database node written to a temporary folder
 * and the local UnityAds and UnityBanners classes. Each test writes update.json, points the
 * firebase.database.url property at the folder and then builds the activity, so start must run
 * before any assertion. The tests check the update dialog for older installs and the credit toast
 * otherwise. They also check that ads are shown on taps and on return, that this leads to
 * HomeActivity with the game URL, that the banner lives in linear2, and that the activity's
 * helpers work. waitFor lets background work and posted main-thread tasks land before a result is
 * read.
 */
package com.my.Stickdefenders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * The exact url extra MainActivity is expected to hand HomeActivity;
	 * homeActivityShowsTheGamePage also uses it as the page to load.
	 */
	private static final String GAME = "https://poki.com/en/g/stick-defenders#fullscreen";
	
	/**
	 * JUnit makes a fresh folder before each test and deletes it after, so each start reads only
	 * the node its own test wrote.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Before
	public void setUp() {
		// The ad stand-in keeps its ready placements in static state, which outlives one test's app.
		ReflectionHelpers.<HashSet<String>>getStaticField(UnityAds.class, "ready").clear();
	}
	
	/** Starts the app with the database's update node holding one child published at the given version. */
	private ActivityController<MainActivity> start(String _version) throws Exception {
		// DatabaseReference opens <property>/<path>.json, so this file answers the reference named
		// update; its single child u holds version, message and link.
		Files.writeString(new File(folder.getRoot(), "update.json").toPath(), "{\"u\": {\"version\": \"" + _version + "\", \"message\": \"More levels\", \"link\": \"https://example.com/get\"}}");
		// The property is read each time a listener is added, so it must be set before setup runs
		// the lifecycle; it stays set in the JVM until the next test overwrites it.
		System.setProperty("firebase.database.url", folder.getRoot().toURI().toString());
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
	
	/**
	 * Polls at most 200 times, 20 ms apart, which is about 4 s. Each round runs the queued
	 * main-looper tasks so that callbacks posted from other threads are delivered. The final
	 * assert fails the test if the condition never becomes true.
	 */
	static void waitFor(BooleanSupplier _done) throws Exception {
		for (int _k = 0; _k < 200 && !_done.getAsBoolean(); _k++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(_done.getAsBoolean());
	}
	
	@Test
	public void startScreenShowsBothImages() throws Exception {
		MainActivity activity = start("1.0").get();
		ImageView images = activity.findViewById(R.id.images);
		ImageView imagess = activity.findViewById(R.id.imagess);
		// Waits instead of asserting at once, so drawables that arrive through posted or
		// background work still count.
		waitFor(() -> images.getDrawable() != null && imagess.getDrawable() != null);
	}
	
	@Test
	public void olderInstallGetsTheUpdateDialogAndUpdateNowOpensTheLink() throws Exception {
		MainActivity activity = start("1.5").get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("!! New Version is Available !!", shadowOf(dialog).getTitle());
		assertEquals("*WHATS NEW*\n\nMore levels", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog passes a button click to its listener through a posted message, so the
		// looper must run before the started intent can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/get"), view.getData());
		// 1.10 is newer than 1.9, though not as a decimal number.
		ShadowAlertDialog.reset();
		// Edits the package record the app reads, so the next start sees versionName 1.9 without
		// building a new package.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
		start("1.10");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
	
	@Test
	public void laterClosesTheApp() throws Exception {
		MainActivity activity = start("2").get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// As above, the click reaches the dialog's listener only once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void equalOrNewerInstallGetsOnlyTheToast() throws Exception {
		// ShadowAlertDialog is never reset in this loop, so the null check for 0.9 also proves
		// that the 1.0 round left no dialog behind.
		for (String version : Arrays.asList("1.0", "0.9")) {
			ShadowToast.reset();
			start(version);
			// showedToast compares the text exactly, so the line break, the run of spaces and the
			// trailing space all have to match.
			assertTrue(ShadowToast.showedToast("Powered by\n                  Alex Rowan "));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}
	
	@Test
	public void readyAdsShowOnTapsAndAFinishedAdOpensTheGame() throws Exception {
		MainActivity activity = start("1.0").get();
		assertTrue(ShadowToast.showedToast("Play Now "));
		// UnityAds.show removes the placement from the ready set and reports COMPLETED inside the
		// same call, so the toast and the HomeActivity intent exist right after the click.
		activity.findViewById(R.id.linear4).performClick();
		assertTrue(ShadowToast.showedToast("Complete"));
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(GAME, game.getStringExtra("url"));
		// This tap uses the other placement, which is still ready, so it also ends with a started
		// activity.
		activity.findViewById(R.id.imageview1).performClick();
		assertTrue(ShadowToast.showedToast("Please wait"));
		assertNotNull(shadowOf(activity).getNextStartedActivity());
		// Both placements are shown now, so a tap shows nothing.
		activity.findViewById(R.id.linear3).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	@Test
	public void returningOrBackShowsWhatIsReadyAndAnAdErrorToastsItsMessage() throws Exception {
		ActivityController<MainActivity> controller = start("1.0");
		// Coming back to the screen is expected to show each ready placement, so the two
		// assertions expect one started activity per placement.
		controller.pause().stop().restart().start().resume();
		assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
		assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
		// Both placements were used up on return, so Interstitial_Android is loaded again for the
		// back press; its ready callback is posted, so the looper has to run.
		UnityAds.load("Interstitial_Android");
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().onBackPressed();
		assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(controller.get().isFinishing());
		// Rewarded_Android was used up on return and never loaded again, so show takes the
		// not-ready branch, and the activity is expected to toast that message.
		UnityAds.show(controller.get(), "Rewarded_Android");
		assertEquals("Placement Rewarded_Android is not ready", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void homeActivityShowsTheGamePage() {
		// Built on its own with only the url extra, so only HomeActivity is tested;
		// getLastLoadedUrl records the argument passed to loadUrl.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("url", GAME)).setup().get();
		WebView web = home.findViewById(R.id.webview1);
		assertEquals(GAME, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
	
	@Test
	public void bannerIsAddedToLinear2AndReleasedOnDestroy() throws Exception {
		ActivityController<MainActivity> controller = start("1.0");
		ViewGroup linear2 = controller.get().findViewById(R.id.linear2);
		// Exactly one child, the banner view handed over by the posted loadBanner callback.
		assertEquals(1, linear2.getChildCount());
		controller.destroy();
		// UnityBanners.destroy takes the banner out of its parent, which is what empties linear2
		// here.
		assertEquals(0, linear2.getChildCount());
	}
	
	@Test
	public void helpers() throws Exception {
		MainActivity activity = start("1.0").get();
		activity.showMessage("hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// With equal bounds the only possible result is 4.
		assertEquals(4, activity.getRandom(4, 4));
		assertEquals(16 * activity.getResources().getDisplayMetrics().density, activity.getDip(16), 0.001);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getDisplayWidthPixels());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity.getDisplayHeightPixels());
		// linear3 stands right of linear2, linear4 below them.
		assertTrue(activity.getLocationX(activity.findViewById(R.id.linear3)) > 0);
		assertTrue(activity.getLocationY(activity.findViewById(R.id.linear4)) > activity.getLocationY(activity.findViewById(R.id.linear3)));
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemChecked(0, true);
		list.setItemChecked(1, true);
		list.setItemChecked(2, true);
		list.setItemChecked(1, false);
		// After 1 is unchecked, positions 0 and 2 stay checked; the helper returns them as
		// Doubles, so the expected list holds 0.0 and 2.0.
		assertEquals(Arrays.asList(0.0, 2.0), activity.getCheckedItemPositionsToArray(list));
	}
}
