// The start: runs the app under Robolectric as a user would on the phone, with the host's parts
// played by the stand-ins beside this file. Without a picture it shows the main menu; with one
// (-Dpicture=path.jpg) it also plays the gallery: the picture goes into the media store stand-in and
// the gallery answers MainMenu's pick with it, so the editor opens, loads and processes it. It
// writes a PNG screenshot of each screen under target/screens and says which dialog is showing.
// Not named as a test: a plain `mvn test` skips it; `mvn test -Dtest=Start` runs it.
package com.fenrozo.snaptastic.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenrozo.snaptastic.EditorActivity;
import com.fenrozo.snaptastic.MainMenu;
import com.fenrozo.snaptastic.PhotoFactory;
import com.fenrozo.snaptastic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private final File screens = new File("target/screens");

	@Test
	public void run() throws Exception {
		screens.mkdirs();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screenshot(menu, "mainmenu.png");
		String picture = System.getProperty("picture", "");
		if (picture.isEmpty())
			return;

		// the gallery holds the picture and answers the pick with it
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, new File(picture).getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = menu.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		menu.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		ActivityController<EditorActivity> editor =
				Robolectric.buildActivity(EditorActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		long end = System.currentTimeMillis() + 180000;
		PhotoFactory photoFactory = null;
		while (System.currentTimeMillis() < end
				&& (photoFactory == null || photoFactory.processStatus != PhotoFactory.STATUS_DONE)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			photoFactory = ReflectionHelpers.getField(editor.get(), "photoFactory");
		}
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screenshot(editor.get(), "editor.png");
		editor.pause().stop().destroy();
	}

	private void screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		View viewer = activity.findViewById(R.id.photoviewer);
		if (viewer != null) {
			// the surface's last frame, then the views that lie over it
			Bitmap frame = ((ScreenShadow.Screen) ((SurfaceView) viewer).getHolder()).getFrame();
			if (frame != null)
				canvas.drawBitmap(frame, location(viewer)[0], location(viewer)[1], null);
			ViewGroup parent = (ViewGroup) viewer.getParent();
			for (int i = parent.indexOfChild(viewer) + 1; i < parent.getChildCount(); i++)
				drawAt(canvas, parent.getChildAt(i), location(parent.getChildAt(i)));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			drawAt(canvas, window, new int[] { (shot.getWidth() - window.getWidth()) / 2,
					(shot.getHeight() - window.getHeight()) / 2 });
		}
		File file = new File(screens, name);
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + file.getAbsolutePath());
		System.out.println("Dialog showing: " + describe(dialog));
	}

	private static String describe(Dialog dialog) {
		if (dialog == null || !dialog.isShowing())
			return "none";
		if (dialog instanceof ProgressDialog)
			return "progress";
		if (dialog instanceof AlertDialog)
			return ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString();
		return dialog.getClass().getSimpleName();
	}

	private static int[] location(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	private static void drawAt(Canvas canvas, View view, int[] location) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		canvas.save();
		canvas.translate(location[0], location[1]);
		view.draw(canvas);
		canvas.restore();
	}
}
