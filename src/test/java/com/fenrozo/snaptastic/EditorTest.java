/*
 * Drives the picture editor activity under Robolectric the way a user would. It checks the results
 * through views, dialogs, media store rows, written files, and the PhotoFactory and Viewer fields
 * read by reflection. Most tests open a generated picture through Phone.openPicture, which returns
 * only after processing is done, so edits act on a finished image. Saving and reprocessing finish
 * asynchronously, so tests poll with short sleeps and idle the main looper to run anything posted
 * there. The controller lives in a field so the teardown can destroy the activity and empty the
 * save folder after every test.
 */
package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrozo.snaptastic.host.ScreenShadow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * Set by each test and read by the teardown, so a test that rebuilds the activity must store
	 * the new controller here.
	 */
	private ActivityController<EditorActivity> editor;

	@After
	public void close() {
		// The lifecycle calls are skipped when the activity is already destroyed, so teardown
		// never drives a dead activity again.
		if (editor != null && !editor.get().isDestroyed())
			editor.pause().stop().destroy();
		// Emptying the folder keeps files from one test from turning a later save into a 'File
		// already exists!' case.
		Phone.cleanSaveFolder();
	}

	private View view(int id) {
		return editor.get().findViewById(id);
	}

	/**
	 * The private field is read on every call, so after a recreation this returns the new
	 * activity's instance.
	 */
	private PhotoFactory photoFactory() {
		return Phone.photoFactory(editor.get());
	}

	/**
	 * This is the most recently shown AlertDialog, which may already be dismissed; tests check
	 * isShowing where that matters.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog dialog) {
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString();
	}

	// a dialog button: its listener runs from the main looper
	private static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Picks a list entry by its position, as a tap on that row would.
	 */
	private static void clickItem(int item) {
		((ShadowAlertDialog) Shadow.extract(dialog())).clickOnItem(item);
	}

	// a pixel of the edited picture, as saving would write it
	private int pixel(int x, int y) {
		return photoFactory().genBitmap(null).getPixel(x, y);
	}

	private static void touch(View view, int action, float x, float y) {
		// One pointer and no modifier keys, with down time and event time both set to now, so taps
		// sent close together count as quick repeats.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static File saved(String name) {
		// Output files are looked up under the same save folder the test pictures are made in.
		return new File(Phone.saveFolder(), name);
	}

	private void waitFor(File file) {
		// Polls for up to 30 seconds for the file to get content.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && file.length() == 0)
			Phone.sleep(20);
		// A file that has just become non-empty may still be growing, so this waits a little
		// longer and then idles the main looper.
		Phone.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.getName(), file.length() > 0);
	}

	@Test
	public void opensAPictureBehindTheRefusedLicence() throws Exception {
		editor = Phone.openPicture(1280, 960);
		assertTrue(dialog().isShowing());
		// A refused licence shows its dialog and disables save and share, yet the picture still
		// loads behind it.
		assertEquals("Could not verify license", title(dialog()));
		assertFalse(view(R.id.save).isEnabled());
		assertFalse(view(R.id.share).isEnabled());
		// scaled to the image size setting, auto levels on
		assertEquals(640, photoFactory().imageView.imgw);
		assertEquals(480, photoFactory().imageView.imgh);
		assertTrue(photoFactory().getFilterValue(PhotoFactory.ADJUSTMENT_BLACKPOINT) > 0);
		// genBitmap, which is what saving writes, keeps the 640 width, so the 1280 by 960 source
		// halved to 640 by 480 carries through to output.
		assertEquals(640, photoFactory().genBitmap(null).getWidth());
	}

	@Test
	public void exifOrientationSixTurnsThePicture() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// EXIF orientation 6 means the stored image is shown after a quarter turn clockwise.
		Uri picture = Phone.toMediaStore(Phone.picture("turned.jpg", 1280, 960, 6));
		editor = Phone.openEditor(Phone.pickFromGallery(menu, picture));
		// The turn appears as rt=1 at the head of the factory's settings string, and the scaled
		// 640 by 480 picture becomes 480 wide and 640 tall.
		assertTrue(photoFactory().toString().startsWith("rt=1;"));
		assertEquals(480, photoFactory().imageView.imgw);
		assertEquals(640, photoFactory().imageView.imgh);
	}

	@Test
	public void opensAPictureSharedFromAnotherApp() throws Exception {
		// a picture from elsewhere, and the app's folder not made yet
		File elsewhere = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
		// Moving the picture out of the save folder lets that folder be emptied and then deleted.
		Files.move(Phone.picture("shared.jpg", 800, 600, 1).toPath(), elsewhere.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Phone.cleanSaveFolder();
		// File.delete removes a directory only when it is empty, so this passing also proves
		// nothing was left inside.
		assertTrue(Phone.saveFolder().delete());
		Uri picture = Phone.toMediaStore(elsewhere);
		// An ACTION_SEND intent with the picture as EXTRA_STREAM, aimed at the editor by class
		// name, which is how a share from another app arrives.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture)
				.setClassName("com.fenrozo.snaptastic", EditorActivity.class.getName());
		// left while the picture loads (the loading thread held at the settings), then back
		synchronized (RuntimeEnvironment.getApplication().getBaseContext().getClass()) {
			// The lock is held until the block ends, so the editor pauses, saves its state and
			// resumes before loading can go on.
			editor = Robolectric.buildActivity(EditorActivity.class, send).setup();
			editor.pause().saveInstanceState(new Bundle()).resume();
		}
		// Only after the lock is released can processing finish.
		Phone.waitUntilDone(editor.get());
		assertEquals(640, photoFactory().imageView.imgw);
		// no presets file could be made: the pick dialog opens empty
		view(R.id.selectpreset).performClick();
		assertEquals(0, dialog().getListView().getAdapter().getCount());
	}

	@Test
	public void dragOnABarChangesTheImageAndDoubleTapResetsIt() throws Exception {
		editor = Phone.openPicture(640, 480);
		// Opening the adjustments group first puts the brightness bar on screen, where the touches
		// below can reach it.
		view(R.id.menu_adjustments).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdjustmentSeekBar bar = (AdjustmentSeekBar) view(R.id.adjustment_brightness);
		int before = Color.red(pixel(320, 240));
		touch(bar, MotionEvent.ACTION_DOWN, 10, 20);
		touch(bar, MotionEvent.ACTION_MOVE, 10 + bar.getWidth() / 4f, 20);
		touch(bar, MotionEvent.ACTION_UP, 10 + bar.getWidth() / 4f, 20);
		// A quarter of the bar's width moved the value 64 steps, from the 128 that a double tap
		// restores up to 192, so the full width spans 256 steps.
		assertEquals(192, bar.getProgress());
		assertEquals(192, photoFactory().getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));
		Phone.waitUntilDone(editor.get());
		// Once reprocessed, the picture's centre must be at least 11 red levels brighter than
		// before.
		assertTrue(Color.red(pixel(320, 240)) > before + 10);

		// A tap and then a second press soon after count as a double tap, which resets the bar.
		touch(bar, MotionEvent.ACTION_DOWN, 10, 20);
		touch(bar, MotionEvent.ACTION_UP, 10, 20);
		touch(bar, MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals(128, bar.getProgress());
		assertEquals(128, photoFactory().getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));

		// a slow drag, a quarter step each move, adds up to ten steps
		for (int i = 1; i <= 40; i++)
			touch(bar, MotionEvent.ACTION_MOVE, 10 + i * bar.getWidth() / 1024f, 20);
		// These moves continue the gesture begun by the resetting press. Each move is width/1024,
		// a quarter of one 256th of the width, and 40 quarter steps make 10 steps, so 128 becomes
		// 138.
		assertEquals(138, bar.getProgress());
		assertEquals(138, photoFactory().getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));
	}

	@Test
	public void colourStyleAppliesItsColoursAndLabel() throws Exception {
		editor = Phone.openPicture(640, 480);
		view(R.id.menu_colorselect).performClick();
		assertEquals("Pick color preset", title(dialog()));
		// Five colour presets are offered; item 4 is the last of them.
		assertEquals(5, dialog().getListView().getAdapter().getCount());
		clickItem(4);
		assertFalse(dialog().isShowing());
		// Once the preset is applied, the factory's settings string must end with exactly this
		// text.
		assertTrue(photoFactory().toString().endsWith("rr=5066061;gg=9934743;bb=1842204;xx=0;co=1"));
		Phone.waitUntilDone(editor.get());
		// x 480 lies in the picture's bright third, where the test requires red, green and blue to
		// be equal.
		int mono = pixel(480, 240);
		assertEquals(Color.red(mono), Color.green(mono));
		assertEquals(Color.green(mono), Color.blue(mono));
		// label2 is a private bitmap on the colour button; after this preset it is 10 pixels wide.
		Bitmap label2 = ReflectionHelpers.getField(view(R.id.menu_colorselect), "label2");
		assertEquals(10, label2.getWidth());
	}

	@Test
	public void presetsAreListedAppliedAndSaved() throws Exception {
		editor = Phone.openPicture(640, 480);
		view(R.id.selectpreset).performClick();
		assertEquals("Pick preset", title(dialog()));
		ListAdapter presets = dialog().getListView().getAdapter();
		// Nineteen presets are listed, and row 4 is HDR with its own icon.
		assertEquals(19, presets.getCount());
		View row = presets.getView(4, null, null);
		assertEquals("HDR", ((TextView) row.findViewById(R.id.preset_row_name)).getText().toString());
		assertEquals(R.drawable.preset_hdr,
				shadowOf(((ImageView) row.findViewById(R.id.preset_row_img)).getDrawable()).getCreatedFromResId());
		clickItem(4);
		assertEquals(172, photoFactory().getFilterValue(PhotoFactory.ADJUSTMENT_BRIGHTNESS));

		view(R.id.savepreset).performClick();
		assertEquals("Give preset a name", title(dialog()));
		// Cancelling the name dialog stores nothing, so the count stays at 19.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertEquals(19, Utils.readPresets(editor.get()).size());

		view(R.id.savepreset).performClick();
		EditText name = (EditText) ((ShadowAlertDialog) Shadow.extract(dialog())).getView();
		// The name field is filled with the name of the last applied preset, HDR.
		assertEquals("HDR", name.getText().toString());
		name.setText("Mine");
		press(DialogInterface.BUTTON_POSITIVE);
		// The value stored under Mine is the string that toStringPreset(0) gives for the current
		// edits.
		assertEquals(photoFactory().toStringPreset(0), Utils.readPresets(editor.get()).get("Mine"));
		view(R.id.selectpreset).performClick();
		// The new preset is the twentieth row, index 19, and it shows the custom icon.
		row = dialog().getListView().getAdapter().getView(19, null, null);
		assertEquals(R.drawable.preset_custom,
				shadowOf(((ImageView) row.findViewById(R.id.preset_row_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void modifyShowsOriginalRotatesCropsAndFrames() throws Exception {
		editor = Phone.openPicture(640, 480);
		// Show source flips on each press, so two presses restore the edited view.
		view(R.id.show_source).performClick();
		assertTrue(photoFactory().showSourceImage);
		view(R.id.show_source).performClick();
		assertFalse(photoFactory().showSourceImage);

		// A turn makes the 640 by 480 picture 480 wide.
		view(R.id.rotate).performClick();
		assertTrue(photoFactory().toString().startsWith("rt=1;"));
		assertEquals(480, photoFactory().imageView.imgw);

		view(R.id.crop).performClick();
		Viewer viewer = photoFactory().imageView;
		// Crop starts in mode 1 with its box inside the image.
		assertTrue(photoFactory().getCrop());
		assertEquals(1, viewer.crop);
		assertTrue(viewer.crop2x <= viewer.imgw && viewer.crop2y <= viewer.imgh && viewer.crop1x >= 0);
		// handle 1 dragged slowly, a pixel a move: it follows the finger
		long end = System.currentTimeMillis() + 10000;
		// Waits up to ten seconds for the viewer to set a zoom other than 0.1f, then 200 ms more.
		while (System.currentTimeMillis() < end && (Float) ReflectionHelpers.getField(viewer, "zoom") == 0.1f)
			Phone.sleep(20);
		Phone.sleep(200);
		float zoom = ReflectionHelpers.getField(viewer, "zoom");
		// The drag starts at the image origin in screen pixels, which is the image offset times
		// the zoom.
		float x = (Float) ReflectionHelpers.getField(viewer, "imgx") * zoom;
		float y = (Float) ReflectionHelpers.getField(viewer, "imgy") * zoom;
		touch(viewer, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 30; i++)
			touch(viewer, MotionEvent.ACTION_MOVE, x + i, y);
		touch(viewer, MotionEvent.ACTION_UP, x + 30, y);
		// Thirty screen pixels are 30/zoom image pixels, so at zoom 0.5 the crop's left edge moves
		// to 60.
		assertEquals(30 / zoom, viewer.crop1x, 0.01f);
		// what saving writes: the turned picture from the crop's corner to its right edge
		Bitmap out = photoFactory().genBitmap(null);
		// The output runs from that edge to the right side of the 480-wide picture, within one
		// pixel for rounding; at zoom 0.5 that is 480 - 60 = 420.
		assertEquals(480 - (int) (30 / zoom), out.getWidth(), 1);
		// The output is fully opaque near its right edge.
		assertEquals(255, Color.alpha(out.getPixel(out.getWidth() - 3, out.getHeight() / 2)));
		view(R.id.crop).performClick();
		assertFalse(photoFactory().getCrop());

		view(R.id.border).performClick();
		assertEquals("Select border color", title(dialog()));
		// Seven border choices are offered. Item 2 sets border 2 in both the factory and its
		// viewer, and item 0 sets it back to 0.
		assertEquals(7, dialog().getListView().getAdapter().getCount());
		clickItem(2);
		assertEquals(2, photoFactory().getBorder());
		assertEquals(2, viewer.border);
		view(R.id.border).performClick();
		clickItem(0);
		assertEquals(0, photoFactory().getBorder());
	}

	@Test
	public void viewerDrawsPansZoomsAndFills() throws Exception {
		editor = Phone.openPicture(640, 480);
		Viewer viewer = (Viewer) view(R.id.photoviewer);
		view(R.id.crop).performClick();
		// Turning crop on and waiting 300 ms gives the viewer time to draw a frame.
		Phone.sleep(300);
		// The holder is the test screen, which hands back the drawn frame as a bitmap whose pixels
		// can be checked.
		Bitmap frame = ((ScreenShadow.Screen) viewer.getHolder()).getFrame();
		float zoom = ReflectionHelpers.getField(viewer, "zoom");
		float imgy = ReflectionHelpers.getField(viewer, "imgy");
		// The picture first fits the viewer's width, so zoom is wi/640.
		assertEquals((float) viewer.wi / 640, zoom, 0.001f);
		// the picture's bright right half, shaded outside nothing, the crop handle at its corner
		int bright = frame.getPixel(viewer.wi * 3 / 4, (int) ((imgy + 240) * zoom));
		// The sampled point is three quarters of the way across and on the picture's middle row,
		// inside its bright third.
		assertTrue(Color.red(bright) > 150);
		assertEquals(0xFFB300, frame.getPixel(2, (int) (imgy * zoom) + 2) & 0xFFFFFF);
		// the brightness curve's box at the bottom left
		assertNotEquals(frame.getPixel(viewer.wi - 5, viewer.he - 5), frame.getPixel(30, viewer.he - 30));

		// pinch: zoom grows, never past 3x
		long now = SystemClock.uptimeMillis();
		// Two pointers, with ids 0 and 1.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 100; at[0].y = 100; at[1].x = 110; at[1].y = 100;
		// OR-ing in 1 << 8 marks pointer index 1 as the one going down.
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The fingers move from 10 px apart to 1000 px apart, a hundredfold spread, yet the zoom
		// stops at 3.
		at[1].x = 1100;
		viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(3f, (Float) ReflectionHelpers.getField(viewer, "zoom"), 0.001f);

		// a drag pans
		touch(viewer, MotionEvent.ACTION_DOWN, 200, 200);
		float imgx = ReflectionHelpers.getField(viewer, "imgx");
		// A 30 px move at zoom 3 shifts the image offset by 30 / 3 = 10 image pixels.
		touch(viewer, MotionEvent.ACTION_MOVE, 170, 200);
		assertEquals(imgx - 10, (Float) ReflectionHelpers.getField(viewer, "imgx"), 0.01f);
		touch(viewer, MotionEvent.ACTION_UP, 170, 200);

		// double tap fills the screen
		touch(viewer, MotionEvent.ACTION_DOWN, 200, 200);
		// The fill zoom is the larger of the width and height ratios, so the picture covers the
		// viewer in both directions.
		float fill = Math.max((float) viewer.wi / viewer.imgw, (float) viewer.he / viewer.imgh);
		assertEquals(fill, (Float) ReflectionHelpers.getField(viewer, "zoom"), 0.001f);
	}

	@Test
	public void menuAndItsGroupsShowAndHide() throws Exception {
		editor = Phone.openPicture(640, 480);
		view(R.id.menu_hide_button).performClick();
		assertEquals(View.GONE, view(R.id.content).getVisibility());
		view(R.id.menu_hide_button).performClick();
		assertEquals(View.VISIBLE, view(R.id.content).getVisibility());
		// The menu key hides the content just as the hide button does.
		editor.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, view(R.id.content).getVisibility());
		// Each menu button toggles its group: the first press shows it and the second hides it.
		for (int[] group : new int[][] { { R.id.menu_modify, R.id.menu_group_modify },
				{ R.id.menu_adjustments, R.id.menu_group_adjustments }, { R.id.menu_color, R.id.menu_group_color } }) {
			view(group[0]).performClick();
			assertEquals(View.VISIBLE, view(group[1]).getVisibility());
			view(group[0]).performClick();
			assertEquals(View.GONE, view(group[1]).getVisibility());
		}
	}

	@Test
	public void quitAsksFirst() throws Exception {
		editor = Phone.openPicture(640, 480);
		// Back asks before quitting, and the negative choice keeps the editor running.
		editor.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Are you sure you want to exit?", title(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(editor.get().isFinishing());
		// Home raises the same question, and confirming finishes the activity.
		editor.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertTrue(dialog().isShowing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.get().isFinishing());
	}

	@Test
	public void saveWritesTheEditedPictureBehindTheLicence() throws Exception {
		editor = Phone.openPicture(640, 480);
		view(R.id.border).performClick();
		clickItem(1);
		// performClick runs the click listener even on a disabled view, so saving still runs while
		// the licence is refused.
		assertFalse(view(R.id.save).isEnabled());
		view(R.id.save).performClick();
		File file = saved("photo_edited.jpg");
		waitFor(file);
		Bitmap written = BitmapFactory.decodeFile(file.getAbsolutePath());
		// Border 1 grows each dimension by 60 in all: 640 + 60 = 700 and 480 + 60 = 540.
		assertEquals(700, written.getWidth());
		assertEquals(540, written.getHeight());
		// Masking the top four bits of each channel checks that the corner is near black, with
		// every channel below 16.
		assertEquals(0, written.getPixel(5, 5) & 0xF0F0F0);
		// Sorting the media store newest first finds the row that the save added.
		Cursor rows = editor.get().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data", "title" }, null, null, "_id DESC");
		rows.moveToFirst();
		assertEquals(file.getAbsolutePath(), rows.getString(0));
		assertEquals("photo_edited.jpg", rows.getString(1));

		// Saving again under the same name asks first, and the negative choice writes a numbered
		// copy instead.
		view(R.id.save).performClick();
		assertEquals("File already exists!", title(dialog()));
		press(DialogInterface.BUTTON_NEGATIVE);
		waitFor(saved("photo_edited_2.jpg"));

		// A turn makes the next output differ from the file already written.
		view(R.id.rotate).performClick();
		Phone.waitUntilDone(editor.get());
		view(R.id.save).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The file already has content, so this poll waits for the overwrite to change its width
		// to 540, the turned 700 by 540 output.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end
				&& BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth() != 540)
			Phone.sleep(50);
		assertEquals(540, BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth());
		// Overwriting made no third copy.
		assertFalse(saved("photo_edited_3.jpg").exists());
	}

	@Test
	public void shareSavesFirstThenOffersTheChooserAndAutoQuits() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// auto quit on, stored as the settings screen stores it
		menu.getSharedPreferences("snaptasticlitePrefs", 0).edit().putBoolean("autoquitPref", true).commit();
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("autoquitPref", true).commit();
		editor = Phone.openEditor(Phone.pickFromGallery(menu, Phone.toMediaStore(Phone.picture("photo.jpg", 640, 480, 1))));
		// a folder where the picture goes: the write fails and nothing is shared
		assertTrue(saved("photo_edited.jpg").mkdir());
		view(R.id.share).performClick();
		assertEquals("File already exists!", title(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		((Thread) ReflectionHelpers.getField(editor.get(), "progressThread")).join();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every intent started for a result; none of them may be a chooser.
		for (ShadowActivity.IntentForResult next = shadowOf(editor.get()).getNextStartedActivityForResult(); next != null;
				next = shadowOf(editor.get()).getNextStartedActivityForResult())
			assertNotEquals(Intent.ACTION_CHOOSER, next.intent.getAction());
		// This delete succeeds only because the directory stayed empty.
		assertTrue(saved("photo_edited.jpg").delete());
		// saved twice, then edited: sharing asks to overwrite, saves, then shares
		view(R.id.save).performClick();
		waitFor(saved("photo_edited.jpg"));
		view(R.id.save).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// A pause lets the overwrite go through before the next edit.
		Phone.sleep(500);
		view(R.id.rotate).performClick();
		Phone.waitUntilDone(editor.get());
		view(R.id.share).performClick();
		assertEquals("File already exists!", title(dialog()));
		press(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = null;
		// Sharing now overwrites the file, saves the turned picture and then starts the chooser;
		// this polls up to 30 seconds for it.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && chooser == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Phone.sleep(20);
			ShadowActivity.IntentForResult next = shadowOf(editor.get()).getNextStartedActivityForResult();
			if (next != null && Intent.ACTION_CHOOSER.equals(next.intent.getAction()))
				chooser = next.intent;
		}
		// The chooser wraps the send intent, whose subject, text and stream are checked below.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("snaptasticlite photo", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Shared from snaptasticlite for Android", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Cursor row = editor.get().getContentResolver().query(stream, new String[] { "_data" }, null, null, null);
		row.moveToFirst();
		assertEquals(saved("photo_edited.jpg").getAbsolutePath(), row.getString(0));
		// The turned 640 by 480 picture is 480 wide.
		assertEquals(480, BitmapFactory.decodeFile(saved("photo_edited.jpg").getAbsolutePath()).getWidth());
		// A finished chooser with auto quit on makes the editor finish.
		shadowOf(editor.get()).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(editor.get().isFinishing());
	}

	@Test
	public void settingsFromTheEditorDisableTheImageOptions() throws Exception {
		editor = Phone.openPicture(640, 480);
		// Opened from the editor, settings disables the size, auto level and auto crop options
		// with the pref_onlyFromMainmenu summary, while image quality stays enabled.
		view(R.id.settings).performClick();
		Intent intent = shadowOf(editor.get()).getNextStartedActivity();
		PreferenceActivity settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		String only = settings.getString(R.string.pref_onlyFromMainmenu);
		for (String key : new String[] { "imageSizePref", "autolevelPref", "autocropPref" }) {
			assertFalse(key, settings.findPreference(key).isEnabled());
			assertEquals(only, settings.findPreference(key).getSummary());
		}
		assertTrue(settings.findPreference("imageQualityPref").isEnabled());
	}

	@Test
	public void resumeReopensThePictureWithItsEdits() throws Exception {
		editor = Phone.openPicture(640, 480);
		view(R.id.rotate).performClick();
		// Once the editor is gone, the main menu's resume button reopens the same picture with the
		// turn kept.
		editor.pause().stop().destroy();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertTrue(menu.findViewById(R.id.resume).isEnabled());
		menu.findViewById(R.id.resume).performClick();
		editor = Phone.openEditor(shadowOf(menu).getNextStartedActivity());
		assertTrue(photoFactory().toString().startsWith("rt=1;"));
		assertEquals(480, photoFactory().imageView.imgw);
	}

	@Test
	public void keepsTheWorkWhenTurnedOrRecreated() throws Exception {
		editor = Phone.openPicture(640, 480);
		// A copy of the opening intent, kept so the editor can be rebuilt later.
		Intent picked = new Intent(editor.get().getIntent());
		// the preset and border dialogs used once: a recreation must not build them again
		view(R.id.selectpreset).performClick();
		clickItem(4);
		view(R.id.border).performClick();
		clickItem(2);
		view(R.id.menu_modify).performClick();
		view(R.id.rotate).performClick();
		Phone.waitUntilDone(editor.get());
		// A landscape copy of the current configuration makes the controller apply a configuration
		// change.
		Configuration landscape = new Configuration(editor.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		editor.configurationChange(landscape);
		// the licence refusal outlasts the turn
		assertFalse(view(R.id.save).isEnabled());
		assertFalse(view(R.id.share).isEnabled());
		// The open modify group stays open, and the closed adjustments group stays closed.
		assertEquals(View.VISIBLE, view(R.id.menu_group_modify).getVisibility());
		assertEquals(View.GONE, view(R.id.menu_group_adjustments).getVisibility());
		Viewer viewer = (Viewer) view(R.id.photoviewer);
		// After the change, the factory points at the viewer of the new layout.
		assertTrue(photoFactory().imageView == viewer);
		assertEquals(480, viewer.imgw);
		assertTrue(photoFactory().toString().startsWith("rt=1;"));

		// The settings and resume entries are read and then cleared, to see whether recreation
		// writes them again.
		SharedPreferences prefs = editor.get().getSharedPreferences("snaptasticlitePrefs", 0);
		String uri = prefs.getString("resumeUri", "");
		String work = photoFactory().toString();
		prefs.edit().clear().commit();
		// the loading thread held at the settings (ContextImpl's lock) until the dialogs are restored
		synchronized (editor.get().getBaseContext().getClass()) {
			editor.recreate();
		}
		// Both entries are written again during recreation, before processing is awaited.
		assertTrue(prefs.getString("photoFactorySettings", "").startsWith("rt=1;"));
		assertEquals(uri, prefs.getString("resumeUri", ""));
		Phone.waitUntilDone(editor.get());
		assertEquals(work, photoFactory().toString());

		// recreated again, the picture loaded before the state is restored: the edits still come back
		Bundle state = new Bundle();
		editor.saveInstanceState(state).pause().stop().destroy();
		// The activity is only created here, with the saved bundle. Joining progressThread lets
		// loading finish before the state is restored, the opposite order to the recreation above.
		editor = Robolectric.buildActivity(EditorActivity.class, picked).create(state);
		((Thread) ReflectionHelpers.getField(editor.get(), "progressThread")).join();
		editor.start().restoreInstanceState(state).postCreate(state).resume().visible();
		Phone.waitUntilDone(editor.get());
		assertEquals(work, photoFactory().toString());
	}
}
