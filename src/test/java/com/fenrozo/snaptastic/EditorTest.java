package com.fenrozo.snaptastic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private ActivityController<EditorActivity> editor;

	@After
	public void close() {
		if (editor != null)
			editor.pause().stop().destroy();
		Phone.cleanSaveFolder();
	}

	@Test
	public void opensAPictureBehindTheRefusedLicence() throws Exception {
		editor = Phone.openPicture(1280, 960);
		PhotoFactory pf = Phone.photoFactory(editor.get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Could not verify license", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle());
		assertFalse(editor.get().findViewById(R.id.save).isEnabled());
		assertFalse(editor.get().findViewById(R.id.share).isEnabled());
		assertEquals(640, pf.imageView.imgw);
		assertEquals(480, pf.imageView.imgh);
	}
}
