/*
 * Helpers that act as the phone's user for the tests: they make JPEGs in the save folder, register
 * them in the media store, pick them through MainMenu's gallery flow and open the editor.
 * waitUntilDone spins the main looper until the editor's processing ends, and cleanSaveFolder
 * empties the folder between tests. The folder path comes from the savePath string, the same
 * folder in which the camera test expects its capture file.
 */
package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** What the tests do as the phone's user: pictures in the media store, the gallery, waiting. */
class Phone {

	static File saveFolder() {
		return new File(RuntimeEnvironment.getApplication().getString(R.string.savePath));
	}

	/** A JPEG in the save folder: dark, middle and bright thirds, with an EXIF orientation. */
	static File picture(String name, int width, int height, int orientation) throws IOException {
		// mkdirs comes first because a test may have deleted the folder.
		saveFolder().mkdirs();
		File file = new File(saveFolder(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(60, 50, 40));
		Paint paint = new Paint();
		paint.setColor(Color.rgb(120, 110, 100));
		// The middle band starts at width/3 and the bright band, drawn over it, starts at
		// 2*width/3; at 640 wide the thirds begin at 0, 213 and 426.
		canvas.drawRect(width / 3, 0, width, height, paint);
		paint.setColor(Color.rgb(200, 180, 160));
		canvas.drawRect(width * 2 / 3, 0, width, height, paint);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// EXIF is written after the JPEG is on disk, because ExifInterface saves its attributes
		// into that file.
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	static Uri toMediaStore(File file) {
		ContentValues values = new ContentValues();
		// Only the path and MIME type are set; the returned content URI is what the app is handed.
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Picks the picture in MainMenu's gallery and returns the intent that opens the editor. */
	static Intent pickFromGallery(MainMenu menu, Uri picture) {
		menu.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer: RESULT_OK with the picture as the data URI.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return shadowOf(menu).getNextStartedActivity();
	}

	static ActivityController<EditorActivity> openEditor(Intent intent) {
		// setup runs the activity through resume, but processing goes on after that, hence the
		// wait.
		ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
		waitUntilDone(editor.get());
		return editor;
	}

	/** A picture from the gallery, opened in the editor and processed. */
	static ActivityController<EditorActivity> openPicture(int width, int height) throws IOException {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		return openEditor(pickFromGallery(menu, toMediaStore(picture("photo.jpg", width, height, 1))));
	}

	static PhotoFactory photoFactory(EditorActivity editor) {
		return ReflectionHelpers.getField(editor, "photoFactory");
	}

	/** Idles the main looper until the editor's full image is processed and its menu is ready. */
	static void waitUntilDone(EditorActivity editor) {
		// Polls for up to 60 seconds, idling the main looper each round so posted work runs.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			PhotoFactory pf = photoFactory(editor);
			// Done requires both a factory with STATUS_DONE and a non-null colourStyleSelector
			// field on the editor.
			if (pf != null && pf.processStatus == PhotoFactory.STATUS_DONE
					&& ReflectionHelpers.getField(editor, "colourStyleSelector") != null)
				return;
			sleep(20);
		}
		// Fails the test when time runs out.
		assertTrue("the picture was not processed in time", false);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static void cleanSaveFolder() {
		File[] files = saveFolder().listFiles();
		// listFiles gives null when the folder is missing, and any directory inside is removed
		// only if it is empty.
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
