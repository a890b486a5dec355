/*
 * Drives the start screen under Robolectric and checks its buttons, the changing tips, the gallery
 * and camera flows and the settings launch. Results are read through views, started intents,
 * shared preferences and media store rows. A picked or captured picture comes back as an activity
 * result, which must open the editor with the picture's URI and store it for resume. Phone
 * supplies the pictures and the gallery pick, and the save folder is emptied after each test.
 */
package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * The five tip images in order; tip() returns the shown tip's position in this list.
	 */
	private static final List<Integer> TIPS = Arrays.asList(R.drawable.menu_tip_1, R.drawable.menu_tip_2,
			R.drawable.menu_tip_3, R.drawable.menu_tip_4, R.drawable.menu_tip_5);

	@After
	public void clean() {
		Phone.cleanSaveFolder();
	}

	private static int tip(MainMenu menu) {
		// Gives -1 when the shown drawable is none of the five.
		return TIPS.indexOf(shadowOf(((ImageView) menu.findViewById(R.id.imgtipview)).getDrawable())
				.getCreatedFromResId());
	}

	@Test
	public void startScreenShowsButtonsTipLogoAndWritesPresets() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertTrue(menu.findViewById(R.id.gallery).isEnabled());
		assertTrue(menu.findViewById(R.id.camera).isEnabled());
		assertTrue(menu.findViewById(R.id.mmsettings).isEnabled());
		// Resume stays disabled when no picture was opened before.
		assertFalse(menu.findViewById(R.id.resume).isEnabled());
		assertTrue(tip(menu) >= 0);
		assertTrue(shadowOf((ImageView) menu.findViewById(R.id.imgtipview)).getAnimations().get(0) instanceof TranslateAnimation);
		assertTrue(shadowOf((ImageView) menu.findViewById(R.id.menulogo)).getAnimations().get(0) instanceof AlphaAnimation);
		// Opening the menu leaves 19 presets stored.
		assertEquals(19, Utils.readPresets(menu).size());
	}

	@Test
	public void resumeIsEnabledOncePictureWasOpened() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).create().get();
		// A URI stored by one activity enables resume in the next one built.
		menu.getSharedPreferences("snaptasticlitePrefs", 0).edit().putString("resumeUri", "content://media/1")
				.commit();
		assertTrue(Robolectric.buildActivity(MainMenu.class).setup().get().findViewById(R.id.resume).isEnabled());
	}

	@Test
	public void tappingTheTipShowsTheNextOne() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ImageView tip = (ImageView) menu.findViewById(R.id.imgtipview);
		int first = tip(menu);
		// After one second on the main looper's clock, the tip accepts taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(tip.isClickable());
		tip.performClick();
		// A tap blocks further taps until the next tip is in place.
		assertFalse(tip.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next tip wraps around after the last one, so index 4 goes to 0.
		assertEquals((first + 1) % 5, tip(menu));
	}

	@Test
	public void galleryPickOpensTheEditorAndCancelOpensNothing() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Uri picture = Phone.toMediaStore(Phone.picture("photo.jpg", 64, 48, 1));
		Intent edit = Phone.pickFromGallery(menu, picture);
		assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
		// The editor intent carries the picture as ImgUri, and the same URI is stored for resume.
		assertEquals(picture.toString(), edit.getStringExtra("ImgUri"));
		assertEquals(picture.toString(), menu.getSharedPreferences("snaptasticlitePrefs", 0).getString("resumeUri", ""));

		menu.findViewById(R.id.gallery).performClick();
		// A second press is blocked while the gallery is open.
		assertFalse(menu.findViewById(R.id.gallery).isClickable());
		Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(menu).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// After a cancel, only pick intents may have started, so no editor opens.
		for (Intent started = shadowOf(menu).getNextStartedActivity(); started != null; started = shadowOf(menu)
				.getNextStartedActivity())
			assertEquals(Intent.ACTION_PICK, started.getAction());
		assertTrue(menu.findViewById(R.id.gallery).isClickable());
	}

	@Test
	public void cameraCaptureSurvivesRecreationAndOpensTheEditor() throws Exception {
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		controller.get().findViewById(R.id.camera).performClick();
		// The capture intent names a media store row for the camera to fill, and that row's file
		// sits in the save folder.
		Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor row = controller.get().getContentResolver().query(output, new String[] { "_data" }, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		assertEquals(Phone.saveFolder(), file.getParentFile());
		// The name is a date and time: year, then month and day without padding, then hour, minute
		// and second joined by dots. The month is Calendar.MONTH + 1 because that field counts
		// from 0.
		assertTrue(file.getName().matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}\\.\\d{1,2}\\.\\d{1,2}\\.jpg"));
		Calendar today = Calendar.getInstance();
		assertTrue(file.getName().startsWith(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"));

		// The activity is rebuilt between launching the camera and getting its result, so the
		// output URI must outlive it.
		controller.recreate();
		// the camera writes its picture through the media store row
		OutputStream out = controller.get().getContentResolver().openOutputStream(output);
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
		Intent edit = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(output.toString(), edit.getStringExtra("ImgUri"));
		assertEquals(output.toString(),
				controller.get().getSharedPreferences("snaptasticlitePrefs", 0).getString("resumeUri", ""));
		assertTrue(file.length() > 0);

		// cancelled: the row made for the picture goes again
		controller.get().findViewById(R.id.camera).performClick();
		Intent cancelled = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		shadowOf(controller.get()).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		// A cancelled capture leaves no row behind.
		assertFalse(controller.get().getContentResolver().query((Uri) cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { "_data" }, null, null, null).moveToFirst());
	}

	@Test
	public void lostCaptureShowsAPlainDialog() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Called directly with request code 600, a success result and no data: no editor starts,
		// and a dialog shows instead.
		menu.onActivityResult(600, Activity.RESULT_OK, null);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsOpenWithEveryOptionEnabled() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.mmsettings).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		PreferenceActivity settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// Opened from the main menu, every option listed is enabled, including the three that the
		// editor disables.
		for (String key : new String[] { "sharecaptionPref", "imageSizePref", "imageQualityPref", "autolevelPref",
				"autocropPref", "autoquitPref", "feedbackPref" })
			assertTrue(key, settings.findPreference(key).isEnabled());
	}
}
